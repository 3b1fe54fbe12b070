/*
 * Robolectric tests of the settings screen and of how screens close. They cover changing the
 * password through PasswordChangeActivity, saving three recovery answers, and the result codes
 * 1234 and 1111. A screen that is left finishes with 1234, and parents that receive 1234 finish
 * and pass it up. Home closes on 1234 but not on 1111, while the browser closes on 1111.
 */
package kk.imagelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.widget.TextView;

import com.privonex.videolocker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import kk.datasources.ImageListBean;

public class SettingsTest extends Harness
{
	static void clickPreference(PreferenceAct settings, String key)
	{
		Preference preference = settings.findPreference(key);
		// Calls the preference's click listener directly instead of tapping its list row.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}
	
	static String prompt(Activity activity)
	{
		return ((TextView) activity.findViewById(R.id.txtDisplay)).getText().toString();
	}
	
	@Test
	public void changePasswordAsksTheOldOneThenTheNewOneTwice()
	{
		row("logininfo", "password", "1234");
		PreferenceAct settings = Robolectric.buildActivity(PreferenceAct.class).setup().get();
		clickPreference(settings, "changepassword");
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(PasswordChangeActivity.class.getName(), open.getComponent().getClassName());
		
		PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class, open).setup().get();
		assertEquals("Enter old-password", prompt(change));
		// A wrong old password leaves the prompt unchanged.
		type(change, "9999K");
		assertEquals("Enter old-password", prompt(change));
		type(change, "1234K");
		assertEquals("Enter new-password [Length 4-8]", prompt(change));
		// 5555 and 5556 differ, so the new entry starts over with the shorter prompt.
		type(change, "5555K5556K");
		assertEquals("Incorrect", ShadowToast.getTextOfLatestToast());
		assertEquals("Enter new-password", prompt(change));
		type(change, "5555K5555K");
		assertEquals("Password Saved", ShadowToast.getTextOfLatestToast());
		// The new password replaces the old one in the first column.
		assertTrue(rows("logininfo").startsWith("5555,"));
		assertTrue(change.isFinishing());
	}
	
	@Test
	public void recoveryNeedsAllThreeAnswersAndSavesThreeRows()
	{
		ActivityController<PreferenceAct> controller = Robolectric.buildActivity(PreferenceAct.class).setup();
		PreferenceAct settings = controller.get();
		clickPreference(settings, "passwordrecovery");
		RecoveryOptionDialog dialog = settings.recoveryOptionDialog;
		assertTrue(dialog.isShowing());
		// Picks position 3 of the second spinner; the saved rows show the question text it stands
		// for.
		dialog.recovery2.setSelection(3);
		dialog.rec1.setText("Tom");
		dialog.rec2.setText("9");
		// rec3 is still empty, so nothing is saved.
		dialog.save.performClick();
		assertEquals("Answers should not be Empty", ShadowToast.getTextOfLatestToast());
		assertEquals("", rows("passwordrecovery"));
		dialog.rec3.setText("Rome");
		dialog.save.performClick();
		// Three rows, one per field in entry order, each a question with its answer; the first and
		// third share a question.
		assertEquals("What is your best friends name?,Tom;What is your favorite food?,9;What is your best friends name?,Rome;",
				rows("passwordrecovery"));
		assertFalse(dialog.isShowing());
		// Closing the dialog, saved or cancelled, leaves the close-on-leave rule in force.
		assertTrue(controller.pause().get().isFinishing());
		ActivityController<PreferenceAct> other = Robolectric.buildActivity(PreferenceAct.class).setup();
		clickPreference(other.get(), "passwordrecovery");
		// Cancel instead of save, and pausing still finishes the screen.
		other.get().recoveryOptionDialog.cancel.performClick();
		assertTrue(other.pause().get().isFinishing());
	}
	
	static Intent childList()
	{
		// An empty list is enough for these screens to set up.
		return new Intent().putExtra("childlist", new ArrayList<ImageListBean>());
	}
	
	@Test
	public void leavingAScreenClosesItWith1234()
	{
		// Each screen is set up and then paused, and must finish with 1234; the class name is the
		// assertion message, so a failure names the screen.
		ArrayList<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
		screens.add(Robolectric.buildActivity(ImageListActivity.class));
		screens.add(Robolectric.buildActivity(ImageChildListActivity.class, childList()));
		screens.add(Robolectric.buildActivity(ImageChildListHiddenActivity.class, childList()));
		screens.add(Robolectric.buildActivity(ImageViewerActivity.class, childList()));
		screens.add(Robolectric.buildActivity(PasswordChangeActivity.class));
		screens.add(Robolectric.buildActivity(PreferenceAct.class));
		for(ActivityController<? extends Activity> screen : screens)
		{
			screen.setup().pause();
			assertTrue(screen.get().getClass().getName(), screen.get().isFinishing());
			assertEquals(1234, shadowOf(screen.get()).getResultCode());
		}
		// Home also finishes when paused; its result code is not checked.
		ImageListHiddenActivity home = Robolectric.buildActivity(ImageListHiddenActivity.class).setup().pause().get();
		assertTrue(home.isFinishing());
		
		// Left while still loading, home and the browser close their progress dialog with them.
		holdTasks();
		screens.clear();
		screens.add(Robolectric.buildActivity(ImageListHiddenActivity.class));
		screens.add(Robolectric.buildActivity(ImageListActivity.class));
		for(ActivityController<? extends Activity> screen : screens)
		{
			screen.setup();
			// The latest dialog is the one this screen has just opened.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			screen.pause().stop().destroy();
			assertFalse(screen.get().getClass().getName(), progress.isShowing());
		}
	}
	
	@Test
	public void parentsPass1234UpAndTheBrowserCloses1111()
	{
		ArrayList<Activity> parents = new ArrayList<Activity>();
		parents.add(Robolectric.buildActivity(ImageListActivity.class).setup().get());
		parents.add(Robolectric.buildActivity(ImageChildListHiddenActivity.class, childList()).setup().get());
		parents.add(Robolectric.buildActivity(PreferenceAct.class).setup().get());
		for(Activity parent : parents)
		{
			// Fed 1234 as a child's result, each parent finishes and sets 1234 as its own result.
			shadowOf(parent).callOnActivityResult(0, 1234, new Intent());
			assertTrue(parent.getClass().getName(), parent.isFinishing());
			assertEquals(1234, shadowOf(parent).getResultCode());
		}
		Activity home = Robolectric.buildActivity(ImageListHiddenActivity.class).setup().get();
		// Home ignores 1111, the code a lock returns, and finishes only on 1234.
		shadowOf(home).callOnActivityResult(0, 1111, new Intent());
		assertFalse(home.isFinishing());
		shadowOf(home).callOnActivityResult(0, 1234, new Intent());
		assertTrue(home.isFinishing());
		
		Activity browser = Robolectric.buildActivity(ImageListActivity.class).setup().get();
		// Unlike home, the browser finishes on 1111.
		shadowOf(browser).callOnActivityResult(0, 1111, new Intent());
		assertTrue(browser.isFinishing());
	}
}
