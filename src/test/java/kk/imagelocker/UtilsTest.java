/*
 * Checks the kk utilities against emulated external storage: that the image loader is set up at
 * start, which files and folders the media scan keeps, and database row insert, update and delete.
 * It also covers file moves, recursive folder deletion, thumbnail creation and cubic easing. The
 * row, rows, db and picture helpers come from Harness.
 */
package kk.imagelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import kk.imagezoom.Cubic;
import kk.utils.Common;
import kk.utils.DeleteDir;
import kk.utils.FileUtils;
import kk.utils.GetImageFiles;
import kk.utils.ThumbnailCreator;

public class UtilsTest extends Harness
{
	@Test
	public void appSetsUpTheImageLoaderAtStart()
	{
		// Nothing here sets up the loader, so it must already be initialised when the test runs.
		assertTrue(ImageLoader.getInstance().isInited());
	}
	
	@Test
	public void scanTakesListedExtensionsAndSkipsAndroidAndDotFolders() throws Exception
	{
		String root = Environment.getExternalStorageDirectory().getPath();
		// The list mixes upper-case extensions, a name with no dot, and files under Android, under
		// a dot folder and in a dot subfolder.
		for(String name : new String[] {"DCIM/a.mp4", "DCIM/b.3gp", "Music/c.m4a", "Music/d.wav", "Pictures/e.JPEG", "Movies/f.webm",
				"Movies/g.mkv", "Pictures/h.jpeg", "Movies/i.MP4", "Movies/mp4", "Android/data/j.mp4", ".hidden/k.mp4", "DCIM/.x/l.mp4"})
		{
			new File(root, name).getParentFile().mkdirs();
			new File(root, name).createNewFile();
		}
		GetImageFiles scan = new GetImageFiles();
		// The scan runs twice and only the second result is checked, so the size check below also
		// catches entries added again, such as 16 instead of 8.
		scan.getFileList();
		ArrayList<String> files = scan.getFileList();
		HashSet<String> expected = new HashSet<String>();
		// A name without a dot is matched as a whole.
		for(String name : new String[] {"DCIM/a.mp4", "DCIM/b.3gp", "Music/c.m4a", "Music/d.wav", "Pictures/e.JPEG", "Movies/f.webm", "Movies/g.mkv", "Movies/mp4"})
		{
			expected.add(root + "/" + name);
		}
		assertEquals(expected, new HashSet<String>(files));
		assertEquals(8, files.size());
		// Only the four folders that hold kept files are expected here, so Android/data, .hidden
		// and DCIM/.x are left out.
		assertEquals(new HashSet<String>(Arrays.asList(root + "/DCIM", root + "/Music", root + "/Pictures", root + "/Movies")),
				new HashSet<String>(scan.getAllFolders()));
		assertEquals(4, scan.getAllFolders().size());
	}
	
	@Test
	public void databaseRowsAreInsertedUpdatedAndDeletedByFileId()
	{
		row("lockedfiles", "fileid", "1", "filepath", "/a");
		row("lockedfiles", "fileid", "2", "filepath", "/b");
		// The id 1 is used again, so deleting id 1 must remove both /a and /c and leave only the
		// /b row.
		row("lockedfiles", "fileid", "1", "filepath", "/c");
		db.deleteTableRow("lockedfiles", "1");
		assertEquals("2,/b,null,null;", rows("lockedfiles"));
		row("logininfo", "password", "1111");
		row("logininfo", "password", "2222");
		ContentValues values = new ContentValues();
		values.put("password", "3333");
		// No condition is given, so both stored passwords, 1111 and 2222, are expected to become
		// 3333.
		db.updateValues(values, "logininfo");
		assertEquals("3333,null;3333,null;", rows("logininfo"));
		db.deleteTable("logininfo");
		assertEquals("", rows("logininfo"));
	}
	
	@Test
	public void filesAreMovedAndFoldersDeletedWithTheirContents() throws Exception
	{
		File folder = new File(Environment.getExternalStorageDirectory(), "top");
		new File(folder, "inner/deeper").mkdirs();
		File file = new File(folder, "inner/a.mp4");
		file.createNewFile();
		File moved = new File(folder, "b");
		assertTrue(new FileUtils().moveFile(file.getPath(), moved.getPath()));
		assertFalse(file.exists());
		assertTrue(moved.exists());
		// The source file is already gone, so this move is expected to fail and leave the first
		// moved file in place.
		assertFalse(new FileUtils().moveFile(file.getPath(), new File(folder, "c").getPath()));
		assertTrue(moved.exists());
		// The folder still holds the file b and the empty inner/deeper folder, and all of it must
		// be removed.
		new DeleteDir().deleteAll(folder);
		assertFalse(folder.exists());
	}
	
	@Test
	public void pictureThumbnailIsMadeOnceOutsideTheLockFolder() throws Exception
	{
		File source = picture("Pictures/red.JPEG");
		ThumbnailCreator.imageThumnail(source.getPath());
		// The thumbnail name is the path without its extension and without slashes, so
		// /storage/Pictures/red.JPEG gives storagePicturesred.
		String name = source.getPath().substring(0, source.getPath().lastIndexOf(".")).replace("/", "");
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Only the size is read, not the pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Common.sysPath + "/" + name, size);
		assertEquals(80, size.outWidth);
		assertEquals(80, size.outHeight);
		
		File locked = new File(Common.sysPath, "red.JPEG");
		assertTrue(source.renameTo(locked));
		ThumbnailCreator.imageThumnail(locked.getPath());
		// The folder now holds the first thumbnail and the locked picture, so two entries means no
		// thumbnail was made for the file inside it.
		assertEquals(2, new File(Common.sysPath).list().length);
	}
	
	@Test
	public void cubicEasesOutFromStartToEndPlusStart()
	{
		assertEquals(10f, Cubic.easeOut(0, 10, 100, 500), 0.001f);
		// The values fit c*((t/d-1)^3+1)+b: 250/500-1 is -0.5, which cubed is -0.125, plus 1 is
		// 0.875, times 100 is 87.5, plus 10 is 97.5.
		assertEquals(97.5f, Cubic.easeOut(250, 10, 100, 500), 0.001f);
		assertEquals(110f, Cubic.easeOut(500, 10, 100, 500), 0.001f);
	}
}
