package kk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Utils
{
	/**
	 * Returns a file: uri for the file. The context is not used.
	 */
	public static Uri getImageContentUri(Context context, File file)
	{
		return Uri.fromFile(file);
	}
	
	/**
	 * Thumbnail of the media file at the uri's path, made once in sysPath under a name taken from
	 * that path. The path is returned even when no thumbnail could be made, so the loader shows its
	 * placeholder.
	 */
	public static String getThumbnailPathForLocalFile(Context context, Uri uri)
	{
		String path = uri.getPath();
		String thumbPath = null;
		try
		{
			// The name is the hex SHA-1 of the path, so the same path always gets the same
			// thumbnail and it is made only once. BigInteger drops leading zeros, so a name can
			// have fewer than 40 hex digits. A uri with no path throws before this line sets
			// thumbPath, so null is returned.
			thumbPath = Common.sysPath + "/thumb_" + new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(path.getBytes(StandardCharsets.UTF_8))).toString(16);
			if(!new File(thumbPath).exists())
			{
				// A null decode means the file is not a readable image, so it is tried as a video
				// next.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if(bitmap != null)
				{
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80);
				}
				else
				{
					bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
				}
				if(bitmap != null)
				{
					FileOutputStream fo = new FileOutputStream(thumbPath);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
					fo.close();
				}
			}
		}
		catch(Exception e)
		{
			// Failures are only logged, and whatever thumbPath holds is still returned.
			Common.logI("Utils", e.toString());
		}
		return thumbPath;
	}
}
