package kk.utils;

import android.os.Environment;
import android.util.Log;

import com.privonex.videolocker.BuildConfig;

public class Common
{
	// Dot-named, so GetImageFiles skips the locked files and thumbnails kept here.
	public static String sysPath = Environment.getExternalStorageDirectory() + "/.videolocker";
	
	/**
	 * Writes to the log only in debug builds and drops the message in release builds.
	 */
	public static void logI(String tag, String msg)
	{
		if(BuildConfig.DEBUG)
		{
			Log.i(tag, msg);
		}
	}
}
