/*
 * Shows the splash layout while a background thread deletes the .thumbnails folder under
 * Common.sysPath, waits 750 ms, then opens LoginActivity and finishes. An exception in either step
 * is ignored, so login still opens.
 */
package kk.imagelocker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.privonex.videolocker.R;

import java.io.File;

import kk.utils.Common;
import kk.utils.DeleteDir;

public class SplashScreen extends Activity
{
	Thread splashThread;
	SharedPreferences prefs;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashxml);
		prefs = getSharedPreferences("kk", MODE_PRIVATE);
		
		splashThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					synchronized (this) {
						new DeleteDir().deleteAll(new File(Common.sysPath + "/.thumbnails"));
						// wait() requires holding this thread object's monitor, hence the
						// synchronized block; here it only pauses.
						wait(750);
					}
				}
				catch (Exception ex) {}
				Intent in = new Intent();
				in.setClass(SplashScreen.this, LoginActivity.class);
				startActivity(in);
				finish();
			};
		};
		splashThread.start();
	}
}
