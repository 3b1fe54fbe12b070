/*
 * Writes an 80×80 center-cropped PNG thumbnail of an image into Common.sysPath. The file is named
 * after the image path without its extension and with every slash removed, so "/sdcard/a/b.jpg"
 * becomes "sdcardab". It skips images whose thumbnail already exists or that sit directly in
 * Common.sysPath, and only logs errors.
 */
package kk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ThumbnailCreator
{
	public static void imageThumnail(String imagepath)
	{
		try
		{
			String localThumb = imagepath.substring(0, imagepath.lastIndexOf(".")).replace("/", "");
			File thumbfile=new File(Common.sysPath +"/"+localThumb);
			if(!thumbfile.exists() && !(new File(imagepath).getParent().equals(Common.sysPath)))
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bitmap = BitmapFactory.decodeFile(imagepath, options);
				Bitmap bitmap2 = ThumbnailUtils.extractThumbnail(bitmap, 80, 80);
				FileOutputStream fo = new FileOutputStream(Common.sysPath +"/"+localThumb);
				bitmap2.compress(Bitmap.CompressFormat.PNG, 100, fo);
				fo.close();
				bitmap2.recycle();
			}
		}
		catch(Exception e)
		{
			Common.logI("ThumbnailCreator", e.toString());
		}
	}
}
