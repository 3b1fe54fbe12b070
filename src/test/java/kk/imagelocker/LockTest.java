/*
 * Robolectric tests of locking and unlocking media. They cover browsing external storage folders,
 * selecting files and moving them into the lock folder with a lockedfiles row, the home screen
 * that groups locked rows by folder, unlocking files back, the rating prompt and the viewer.
 * Helpers wait for a grid to lay out cells, read cell text, pop and check the next started screen,
 * and build a locked file by hand. Each test starts from the emptied lock folder that Harness
 * prepares.
 */
package kk.imagelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privonex.videolocker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kk.datasources.ImageListBean;
import kk.utils.Common;
import kk.utils.Utils;

public class LockTest extends Harness
{
	static GridView grid(Activity activity) throws Exception
	{
		// Callers use getChildAt after this returns, so it waits for at least one laid-out cell; a
		// grid that stays empty fails the wait.
		final GridView grid = (GridView) activity.findViewById(R.id.imageGrid);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return grid.getChildCount() > 0;
			}
		});
		return grid;
	}
	
	static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}
	
	static Intent started(Activity activity, Class<?> screen)
	{
		// getNextStartedActivity removes the intent it returns, so each call checks the next one;
		// with none left, next is null and the call throws.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}
	
	static void click(GridView grid, int position)
	{
		// Calls the item click listener with the visible child at that position and 0 as the row
		// id.
		grid.performItemClick(grid.getChildAt(position), position, 0);
	}
	
	static void confirm()
	{
		// Presses OK on the last shown alert, then idles so that anything the press posts gets to
		// run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
	
	/** A picture locked as the app locks it: moved into the lock folder with a row. */
	ImageListBean locked(String path, String id) throws Exception
	{
		File file = picture(path);
		ImageListBean bean = new ImageListBean();
		bean.setFileid(id);
		bean.setFilepath(file.getPath());
		bean.setFilename(file.getName());
		// The thumbnail is made while the file still sits at its path, before renameTo moves it
		// into sysPath under the id; Utils ignores its context, so null is enough.
		bean.setThumbnailpath(Utils.getThumbnailPathForLocalFile(null, Uri.fromFile(file)));
		// The columns are written in the order rows reads them back in.
		row("lockedfiles", "fileid", id, "filepath", file.getPath(), "filename", file.getName(), "thumbnailpath", bean.getThumbnailpath());
		assertTrue(file.renameTo(new File(Common.sysPath, id)));
		return bean;
	}
	
	@Test
	public void browsingShowsFoldersAndLockingMovesTheirFilesHome() throws Exception
	{
		// Two pictures in one folder make the browser list Pictures(2).
		File file = picture("Pictures/red.JPEG");
		File gone = picture("Pictures/gone.JPEG");
		ImageListActivity browser = Robolectric.buildActivity(ImageListActivity.class).setup().get();
		GridView folders = grid(browser);
		assertEquals(1, folders.getCount());
		assertEquals("Pictures(2)", text(folders.getChildAt(0), R.id.folderNameDisplay));
		waitForRed((ImageView) folders.getChildAt(0).findViewById(R.id.imageview1));
		click(folders, 0);
		Intent open = started(browser, ImageChildListActivity.class);
		
		// Robolectric does not launch the started intent, so a new activity is built from it.
		ImageChildListActivity child = Robolectric.buildActivity(ImageChildListActivity.class, open).setup().get();
		Button lock = (Button) child.findViewById(R.id.lockBut);
		GridView files = grid(child);
		waitForRed((ImageView) files.getChildAt(0).findViewById(R.id.imageview1));
		click(files, 0);
		click(files, 1);
		// Both taps select, and the button text counts them.
		assertEquals("Lock selected 2 Items", lock.getText().toString());
		// A file deleted before the lock is not listed as locked.
		assertTrue(gone.delete());
		// Lock asks first, and confirm presses the dialog's OK.
		child.lockClicked(lock);
		confirm();
		waitForFinish(child);
		assertEquals("Successfully Locked", ShadowToast.getTextOfLatestToast());
		// 1111 is what the child returns after a lock; SettingsTest shows that the browser closes
		// on it.
		assertEquals(1111, shadowOf(child).getResultCode());
		assertFalse(file.exists());
		// Only red.JPEG remains, because the deleted file gets no row.
		assertEquals(1, rows("lockedfiles").split(";").length);
		String[] row = rows("lockedfiles").split(",");
		assertEquals(file.getPath(), row[1]);
		// The first cell is the id under which the file is kept in the lock folder.
		assertTrue(new File(Common.sysPath, row[0]).exists());
		
		// Started again, the app still shows the locked file with its thumbnail.
		Robolectric.buildActivity(SplashScreen.class).setup().get().splashThread.join();
		ImageListHiddenActivity home = Robolectric.buildActivity(ImageListHiddenActivity.class).setup().get();
		GridView hidden = grid(home);
		assertEquals("Pictures(1)", text(hidden.getChildAt(0), R.id.folderNameDisplay));
		// Counts locked rows, here one.
		assertEquals("Total Videos - 1", text(home.getWindow().getDecorView(), R.id.txtFileCount));
		waitForRed((ImageView) hidden.getChildAt(0).findViewById(R.id.imageview1));
	}
	
	@Test
	public void selectionTicksAllAndClears() throws Exception
	{
		ArrayList<ImageListBean> list = new ArrayList<ImageListBean>();
		for(int i = 0; i < 3; i++)
		{
			ImageListBean bean = new ImageListBean();
			// Beans carry only a path and go straight to the child screen in the childlist extra,
			// skipping the browser.
			bean.setFilepath(picture("Pictures/" + i + ".JPEG").getPath());
			list.add(bean);
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageChildListActivity.class).putExtra("childlist", list);
		ImageChildListActivity child = Robolectric.buildActivity(ImageChildListActivity.class, open).setup().get();
		Button lock = (Button) child.findViewById(R.id.lockBut);
		GridView files = grid(child);
		click(files, 1);
		click(files, 2);
		// A second tap on 2 deselects it, leaving only 1 selected.
		click(files, 2);
		assertEquals("Lock selected 1 Items", lock.getText().toString());
		// The select-all button is found by tag "1"; its first press selects all three and its
		// second clears them.
		Button all = (Button) child.getWindow().getDecorView().findViewWithTag("1");
		child.selectAllClicked(all);
		assertEquals("Lock selected 3 Items", lock.getText().toString());
		child.selectAllClicked(all);
		assertEquals("Lock selected 0 Items", lock.getText().toString());
		click(files, 0);
		// Closing select mode also clears the tick that was just put on item 0.
		child.close_but_click(null);
		assertEquals("Lock selected 0 Items", lock.getText().toString());
		child.lockClicked(lock);
		// With nothing selected, lock shows no confirm dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
	
	@Test
	public void homeGroupsLockedFilesByFolderAndOpensScreens() throws Exception
	{
		// With no rows, home shows the no-files text once loading ends.
		ImageListHiddenActivity empty = Robolectric.buildActivity(ImageListHiddenActivity.class).setup().get();
		final View noFiles = empty.findViewById(R.id.txtNoFiles);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return noFiles.getVisibility() == View.VISIBLE;
			}
		});
		
		// The test expects folders in order of first appearance: Pictures holds ids 1 and 3 and
		// comes first, and Movies holds 2 and comes second.
		locked("Pictures/a.JPEG", "1");
		locked("Movies/b.JPEG", "2");
		locked("Pictures/c.JPEG", "3");
		ActivityController<ImageListHiddenActivity> controller = Robolectric.buildActivity(ImageListHiddenActivity.class).setup();
		ImageListHiddenActivity home = controller.get();
		GridView folders = grid(home);
		assertEquals("Pictures(2)", text(folders.getChildAt(0), R.id.folderNameDisplay));
		assertEquals("Movies(1)", text(folders.getChildAt(1), R.id.folderNameDisplay));
		// The total counts all three rows across both folders.
		assertEquals("Total Videos - 3", text(home.getWindow().getDecorView(), R.id.txtFileCount));
		assertEquals(View.GONE, home.findViewById(R.id.txtNoFiles).getVisibility());
		click(folders, 0);
		Intent open = started(home, ImageChildListHiddenActivity.class);
		assertEquals(2, ((ArrayList<?>) open.getSerializableExtra("childlist")).size());
		// The memory card button opens the browser, and settings opens PreferenceAct.
		home.memoryCardClick(null);
		started(home, ImageListActivity.class);
		home.settingClick(null);
		started(home, PreferenceAct.class);
		
		// A tap while a reload has read changed rows opens the folder the grid still shows.
		ArrayList<Runnable> held = holdTasks();
		db.deleteTableRow("lockedfiles", "2");
		controller.pause().stop().restart();
		// Runs the queued reload's work, which reads rows without Movies; its result waits on the
		// paused looper and is not yet in the grid.
		held.get(0).run();
		click(folders, 1);
		// The intent names the folder the tapped cell showed, Movies, not the folder at that
		// position in the newly read rows.
		assertEquals("Movies", started(home, ImageChildListHiddenActivity.class).getStringExtra("foldername"));
		// Idling delivers the reload's result, and the total drops to 2.
		idle();
		assertEquals("Total Videos - 2", text(home.getWindow().getDecorView(), R.id.txtFileCount));
	}
	
	@Test
	public void ratingIsAskedOnTheFifthVisit()
	{
		// Each visit is a new activity instance, so the count that brings the prompt on the fifth
		// creation outlives any single one.
		for(int visit = 1; visit <= 4; visit++)
		{
			Robolectric.buildActivity(ImageListHiddenActivity.class).create();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		Robolectric.buildActivity(ImageListHiddenActivity.class).create();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
	
	/**
	 * Opens the home screen's first folder, unlocks all its files but the one at keep, goes back
	 * home and waits until it shows the new total.
	 */
	static void unlockFromHome(ActivityController<ImageListHiddenActivity> home, int keep, final String shown) throws Exception
	{
		click(grid(home.get()), 0);
		Intent open = started(home.get(), ImageChildListHiddenActivity.class);
		// Home is paused and stopped as it would be behind the child, so that restart later
		// reloads it.
		home.pause().stop();
		ImageChildListHiddenActivity child = Robolectric.buildActivity(ImageChildListHiddenActivity.class, open).setup().get();
		View bottom = child.findViewById(R.id.bottomLayout);
		// The bottom bar stays hidden until the tag "1" button turns on select mode.
		assertEquals(View.GONE, bottom.getVisibility());
		child.selectClick(child.getWindow().getDecorView().findViewWithTag("1"));
		assertEquals(View.VISIBLE, bottom.getVisibility());
		// Select all ticks every file, and a tap on keep then unticks that one.
		child.selectAllClicked(bottom.findViewWithTag("1"));
		GridView files = grid(child);
		int count = files.getCount();
		// When keep is past the end, for example 1 with a single file, every file stays selected
		// and count is unchanged.
		if(keep < count)
		{
			click(files, keep);
			count--;
		}
		Button lock = (Button) child.findViewById(R.id.lockBut);
		assertEquals("Unlock selected " + count + " Items", lock.getText().toString());
		child.lockClicked(lock);
		confirm();
		waitForFinish(child);
		assertEquals("Successfully UnLocked", ShadowToast.getTextOfLatestToast());
		// Robolectric does not return results on its own, so the child's code and intent are
		// handed to home by hand.
		shadowOf(home.get()).receiveResult(open, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// restart and resume make home load again, and the wait ends when the total text equals
		// shown.
		home.restart().resume();
		final TextView total = (TextView) home.get().findViewById(R.id.txtFileCount);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return shown.equals(total.getText().toString());
			}
		});
	}
	
	@Test
	public void unlockMovesSelectedFilesBackUntilHomeIsEmpty() throws Exception
	{
		File a = new File(locked("Trip/a.JPEG", "1").getFilepath());
		File b = new File(locked("Trip/b.JPEG", "2").getFilepath());
		// Once both files have moved out, the empty Trip folder can be deleted.
		a.getParentFile().delete();
		ActivityController<ImageListHiddenActivity> home = Robolectric.buildActivity(ImageListHiddenActivity.class).setup();
		assertEquals("Trip(2)", text(grid(home.get()).getChildAt(0), R.id.folderNameDisplay));
		// While a file stands where the folder was, nothing can move back and nothing is lost.
		assertTrue(a.getParentFile().createNewFile());
		// keep 1 keeps b and tries to unlock a; a stays at id 1 in the lock folder, and both rows
		// remain.
		unlockFromHome(home, 1, "Total Videos - 2");
		assertTrue(new File(Common.sysPath, "1").exists());
		assertEquals(2, rows("lockedfiles").split(";").length);
		// With the blocking file gone, the same unlock now moves a back.
		a.getParentFile().delete();
		unlockFromHome(home, 1, "Total Videos - 1");
		assertTrue(a.exists());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast asks the media scanner to scan a at its restored path.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
		assertEquals(Uri.fromFile(a), sent.get(sent.size() - 1).getData());
		assertFalse(new File(Common.sysPath, "1").exists());
		assertTrue(new File(Common.sysPath, "2").exists());
		assertTrue(rows("lockedfiles").startsWith("2,"));
		assertEquals(1, rows("lockedfiles").split(";").length);
		assertEquals("Trip(1)", text(grid(home.get()).getChildAt(0), R.id.folderNameDisplay));
		
		// Unlocking the last file leaves the home screen with no cells.
		unlockFromHome(home, 1, "Total Videos - 0");
		assertTrue(b.exists());
		assertEquals("", rows("lockedfiles"));
		final GridView grid = (GridView) home.get().findViewById(R.id.imageGrid);
		// The adapter count is checked at once, while the laid-out children are waited for.
		assertEquals(0, grid.getCount());
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return grid.getChildCount() == 0;
			}
		});
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.txtNoFiles).getVisibility());
	}
	
	@Test
	public void tapOutsideSelectModeViewsTheLockedFile() throws Exception
	{
		ArrayList<ImageListBean> list = new ArrayList<ImageListBean>();
		list.add(locked("Pictures/a.JPEG", "1"));
		list.add(locked("Pictures/b.JPEG", "2"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageChildListHiddenActivity.class).putExtra("childlist", list);
		ImageChildListHiddenActivity child = Robolectric.buildActivity(ImageChildListHiddenActivity.class, open).setup().get();
		// Outside select mode, a tap opens the viewer at the tapped position, here 1.
		click(grid(child), 1);
		Intent view = started(child, ImageViewerActivity.class);
		assertEquals(1, view.getIntExtra("position", 0));
		
		ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class, view).setup();
		ImageViewerActivity viewer = controller.get();
		assertEquals(1, viewer.pager.getCurrentItem());
		// The test finds the page on screen by tag 1, so it expects each page to be tagged with
		// its position.
		ImageView shown = (ImageView) viewer.pager.findViewWithTag(1).findViewById(R.id.image);
		waitForRed(shown);
		// A rotation reloads the page on screen in place, and the viewer stays open.
		shown.setImageDrawable(null);
		Configuration rotated = new Configuration(viewer.getResources().getConfiguration());
		rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The test keeps using the same shown view, so it expects the viewer to handle the change
		// itself rather than be rebuilt.
		controller.configurationChange(rotated);
		assertFalse(viewer.isFinishing());
		waitForRed(shown);
	}
}
