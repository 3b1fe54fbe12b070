/*
 * Starts the app through Robolectric from the package manager's launch intent and waits for the
 * splash thread to finish. It then builds whichever activity the splash screen asked to start,
 * draws that activity's window into a bitmap and writes it as a PNG.
 */
package kk.imagelocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would, with Robolectric as its host: the launcher activity from its
 * MAIN/LAUNCHER intent, then the screen it hands over to, pictured in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.privonex.videolocker");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		// The splash thread may start the next screen only when it ends, so joining first keeps
		// the check below from running too early.
		splash.splashThread.join();
		// Runs tasks queued on the main looper, so a start posted from the splash thread is
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();
		// This is null if nothing was started, and the next line then fails with a
		// NullPointerException.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		// Width and height come from the layout done during setup; if either is zero, createBitmap
		// throws IllegalArgumentException.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// This is a relative path from the working directory, and the target folder must exist or
		// FileOutputStream throws FileNotFoundException.
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + screen.getClass().getName() + ", pictured in " + file.getAbsolutePath());
	}
}
