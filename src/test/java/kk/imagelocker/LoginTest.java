/*
 * Robolectric tests of the splash and login screens. They cover the splash clearing the thumbnails
 * folder, creating a first password by typing it twice, logging in with a stored one, the help
 * offer after three wrong tries, and the sliding top panel. Keys are pressed through Harness.type,
 * and rows in logininfo and passwordrecovery are set beforehand or read afterwards to check what
 * the screens use or save.
 */
package kk.imagelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privonex.videolocker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import kk.utils.Common;

public class LoginTest extends Harness
{
	static String prompt(LoginActivity login)
	{
		return ((TextView) login.findViewById(R.id.txtDisplay)).getText().toString();
	}
	
	static String startedScreen(LoginActivity login)
	{
		Intent next = shadowOf(login).getNextStartedActivity();
		// Returns null when no screen was started, so tests can assert that login stayed put.
		return next == null ? null : next.getComponent().getClassName();
	}
	
	@Test
	public void splashEmptiesThumbnailsThenOpensLogin() throws Exception
	{
		File thumbnails = new File(Common.sysPath + "/.thumbnails");
		// A nested folder shows that the splash removes the thumbnails folder together with its
		// contents.
		new File(thumbnails, "old").mkdirs();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Once the thread is joined, the splash has started its next screen.
		splash.splashThread.join();
		assertFalse(thumbnails.exists());
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
	
	@Test
	public void firstPasswordIsTypedTwiceAndSaved()
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("Create Password [Length 4-8]", prompt(login));
		// K submits, and the same four digits entered again are saved.
		type(login, "1234K");
		assertEquals("Re-Enter Password", prompt(login));
		type(login, "1234K");
		assertEquals("Password Saved", ShadowToast.getTextOfLatestToast());
		// The password is the first column of logininfo.
		assertTrue(rows("logininfo").startsWith("1234,"));
		assertEquals(ImageListHiddenActivity.class.getName(), startedScreen(login));
	}
	
	@Test
	public void firstPasswordRules()
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText entry = (EditText) login.findViewById(R.id.editPwd);
		// Backspace takes off the last digit; a password of three digits is cleared.
		type(login, "1239D");
		assertEquals("123", entry.getText().toString());
		type(login, "K");
		assertEquals("", entry.getText().toString());
		assertEquals("Create Password [Length 4-8]", prompt(login));
		// A ninth digit is not taken.
		type(login, "123456789");
		assertEquals("12345678", entry.getText().toString());
		// A second entry that differs starts over.
		type(login, "K5678K");
		assertEquals("Incorrect", ShadowToast.getTextOfLatestToast());
		assertEquals("Create Password [Length 4-8]", prompt(login));
		// After a mismatch, nothing is saved and no screen starts.
		assertEquals("", rows("logininfo"));
		assertNull(startedScreen(login));
	}
	
	@Test
	public void storedPasswordLogsIn()
	{
		row("logininfo", "password", "4321");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("Enter password", prompt(login));
		type(login, "1111K");
		// A wrong password changes the prompt and starts nothing.
		assertEquals("Wrong Password", prompt(login));
		assertNull(startedScreen(login));
		type(login, "4321K");
		assertEquals(ImageListHiddenActivity.class.getName(), startedScreen(login));
	}
	
	@Test
	public void helpAfterThirdWrongTryOnlyWithRecoveryAnswers()
	{
		row("logininfo", "password", "4321");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no recovery rows, three wrong tries show no dialog.
		type(login, "1111K1111K1111K");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		
		// After three question and answer pairs are stored, a new login screen counts again: two
		// wrong tries show nothing, and the third shows Help.
		for(int i = 1; i <= 3; i++)
		{
			row("passwordrecovery", "question", "q" + i, "answer", "a" + i);
		}
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "1111K1111K");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		type(login, "1111K");
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Help", shadowOf(help).getTitle().toString());
		// Accepting Help opens ForgotDialog, and idling lets it show.
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		
		ForgotDialog forgot = (ForgotDialog) ShadowDialog.getLatestDialog();
		// The second field shows q2, so the questions appear in row order.
		assertEquals("q2", forgot.recovery2.getText().toString());
		forgot.rec1.setText("a1");
		forgot.rec2.setText("a2");
		// rec3 is still empty, so saving is refused.
		forgot.save.performClick();
		assertEquals("Answers should not be Empty", ShadowToast.getTextOfLatestToast());
		forgot.rec3.setText("wrong");
		forgot.save.performClick();
		// A wrong third answer is a mismatch; the stored password is revealed only when all three
		// answers match.
		assertEquals("Sorry mismatch", ShadowToast.getTextOfLatestToast());
		forgot.rec3.setText("a3");
		forgot.save.performClick();
		assertEquals("Your password is 4321", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
	
	@Test
	public void topPanelSlidesOpenAndBackAndOpensItsLink() throws Exception
	{
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final View panel1 = login.findViewById(R.id.toplayout1);
		final View panel2 = login.findViewById(R.id.toplayout2);
		assertEquals(View.GONE, panel2.getVisibility());
		// The waits advance the looper clock so the slide can finish before its visibility is
		// checked.
		login.doClick(panel1);
		waitFor(new java.util.concurrent.Callable<Boolean>()
		{
			public Boolean call()
			{
				return panel2.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, panel1.getVisibility());
		login.findViewById(R.id.top2).performClick();
		waitFor(new java.util.concurrent.Callable<Boolean>()
		{
			public Boolean call()
			{
				return panel2.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.VISIBLE, panel1.getVisibility());
		// The link starts a view intent with an http address.
		login.securenote_link_click(null);
		Intent link = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http", link.getData().getScheme());
	}
}
