/*
 * Base class for the Robolectric tests, run with native graphics so bitmaps carry real pixels that
 * can be read back. Before each test it deletes and recreates the lock folder and makes a new
 * DBCommunicator; after each test it destroys the ImageLoader singleton. Static helpers drive the
 * paused main looper, poll a condition, hold background tasks, press keypad keys and write red
 * pictures. Instance helpers read and insert rows through db.
 */
package kk.imagelocker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privonex.videolocker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import kk.utils.Common;
import kk.utils.DBCommunicator;
import kk.utils.DeleteDir;

/** What the tests share: a clean lock folder, waiting on the app's threads, keys, files and rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Harness
{
	/**
	 * Made anew before each test; rows reads through its dbhelper and row inserts through
	 * insertvalues.
	 */
	DBCommunicator db;
	
	@Before
	public void cleanLockFolder()
	{
		// Deleting first drops locked files and thumbnails left by an earlier test, and mkdirs
		// then recreates the folder the app writes into.
		new DeleteDir().deleteAll(new File(Common.sysPath));
		new File(Common.sysPath).mkdirs();
		db = new DBCommunicator(RuntimeEnvironment.getApplication());
	}
	
	@After
	public void destroyImageLoader()
	{
		// ImageLoader is a process-wide singleton, so destroying it keeps one test's configuration
		// and cache from carrying into the next.
		ImageLoader.getInstance().destroy();
	}
	
	static void idle()
	{
		// Runs the tasks already due on the paused main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/**
	 * Polls up to 300 times. Each round advances the looper clock by 50 ms, checks the condition,
	 * then sleeps 20 ms in real time so background threads can progress. That bounds the wait at
	 * 15 s of looper time and 6 s of real sleep before fail is called.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for(int i = 0; i < 300; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if(condition.call())
			{
				return;
			}
			Thread.sleep(20);
		}
		fail("the app did not get there");
	}
	
	static void waitForFinish(final Activity activity) throws Exception
	{
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return activity.isFinishing();
			}
		});
	}
	
	/** Waits until the view shows a red picture, the colour of every picture the tests make. */
	static void waitForRed(final ImageView view) throws Exception
	{
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// A missing drawable, or any drawable that is not a BitmapDrawable, counts as not
				// shown yet.
				if(!(view.getDrawable() instanceof BitmapDrawable))
				{
					return false;
				}
				Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
				// Only the centre pixel is sampled, so scaling or cropping at the edges does not
				// matter.
				int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
				// The thresholds allow for JPEG and scaling shifts away from pure red (255, 0, 0).
				return Color.red(pixel) > 200 && Color.green(pixel) < 60;
			}
		});
	}
	
	/** Holds the app's background tasks until the test runs them, so it can act while they load. */
	static ArrayList<Runnable> holdTasks()
	{
		final ArrayList<Runnable> held = new ArrayList<Runnable>();
		// From here on, each execute only appends the task to the list in order; a test starts one
		// by calling run on its entry.
		ShadowPausedAsyncTask.overrideExecutor(new Executor()
		{
			public void execute(Runnable task)
			{
				held.add(task);
			}
		});
		return held;
	}
	
	/** Presses keypad keys: digits, D for backspace, K for OK. */
	static void type(Activity activity, String keys)
	{
		RelativeLayout keyContainer = (RelativeLayout) activity.findViewById(R.id.keyContainer);
		for(char key : keys.toCharArray())
		{
			// D maps to 10, K to 12 and 0 to 11, while digits 1 to 9 map to themselves, so '7'
			// gives tag 7.
			int tag = key == 'D' ? 10 : key == 'K' ? 12 : key == '0' ? 11 : key - '0';
			// A key with no matching tag makes findViewWithTag return null, and the click then
			// throws.
			keyContainer.findViewWithTag(tag).performClick();
		}
	}
	
	/** A red picture in external storage. */
	static File picture(String path) throws Exception
	{
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// The parent folders are made first so that the stream can open the file.
		file.getParentFile().mkdirs();
		// A 120 by 120 red bitmap saved as JPEG at quality 100 keeps the centre pixel close enough
		// to red for waitForRed.
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}
	
	/** The table's rows, cells joined by commas and rows by semicolons. */
	String rows(String table)
	{
		StringBuilder text = new StringBuilder();
		SQLiteDatabase base = db.dbhelper.getReadableDatabase();
		// select * gives the cells in column order, so callers index by position: in lockedfiles,
		// row[0] is fileid and row[1] is filepath.
		Cursor c = base.rawQuery("select * from " + table, null);
		while(c.moveToNext())
		{
			for(int i = 0; i < c.getColumnCount(); i++)
			{
				// A SQL NULL comes back from getString as null, which is appended as the text
				// null; an empty table gives the empty string.
				text.append(i > 0 ? "," : "").append(c.getString(i));
			}
			text.append(";");
		}
		c.close();
		// Closes the database this method opened.
		base.close();
		return text.toString();
	}
	
	void row(String table, String... columnsAndValues)
	{
		ContentValues values = new ContentValues();
		// Arguments come in column and value pairs; an odd count makes i + 1 run past the end and
		// throw.
		for(int i = 0; i < columnsAndValues.length; i += 2)
		{
			values.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		// Every value is put as a string.
		db.insertvalues(values, table);
	}
}
