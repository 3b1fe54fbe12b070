/*
 * Configures the Universal Image Loader singleton once, when the application process starts and
 * before any activity uses it.
 */
package kk.imagelocker;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class UILApplication extends Application
{
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate()
	{
		super.onCreate();

		initImageLoader(getApplicationContext());
	}

	public static void initImageLoader(Context context)
	{
		// A third of the heap limit; for example, a 96 MB maxMemory gives a 32 MB LRU cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 3);
		// Keeps a single size of each image in memory and loads images on five minimum-priority
		// threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
        .memoryCacheSize(cacheSize)
        .memoryCache(new LruMemoryCache(cacheSize))
        .denyCacheImageMultipleSizesInMemory()
		.threadPoolSize(5)
		.threadPriority(Thread.MIN_PRIORITY)
		.build();
		        
		ImageLoader.getInstance().init(config);
	}
}
