/*
 * Shows locked images in a swipeable pager, opening at the position passed in the intent. The list
 * arrives as the childlist extra, and each page displays the path
 * Utils.getThumbnailPathForLocalFile returns for the content Uri of the stored file. Every page is
 * tagged with its position so that a configuration change can find the visible page and reload its
 * image. Pausing finishes the screen with result 1234 whenever isHomePress is set.
 */
package kk.imagelocker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.privonex.videolocker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

import kk.datasources.ImageListBean;
import kk.utils.Common;
import kk.utils.Utils;

public class ImageViewerActivity extends Activity 
{
	DisplayImageOptions options;
	
	ViewPager pager;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Replaced in onCreate by the list from the intent, and the pager adapter holds the same
     * reference.
     */
    ArrayList<ImageListBean> allImages = new ArrayList<ImageListBean>();
	/**
	 * Position of the page instantiated last, or of the visible page after a configuration change.
	 */
	int currentImage;
    
    /**
     * ImageView of the page instantiated most recently, which is not always the visible one
     * because the pager builds neighbouring pages ahead.
     */
    ImageView imgView;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer_activity);
		
		mAdView = (AdView) findViewById(R.id.adView);
	    adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
		allImages = (ArrayList<ImageListBean>) getIntent().getSerializableExtra("childlist");
		// Falls back to the first image when no position was passed.
		currentImage = getIntent().getIntExtra("position", 0);
		
			// Stretches the decoded image to the view's size, caches it on disc and fades it in
			// over 300 ms.
			options = new DisplayImageOptions.Builder()
			 .showImageForEmptyUri(R.drawable.placeholder)
			 .showImageOnFail(R.drawable.placeholder)
			 .resetViewBeforeLoading(true)
			 .cacheOnDisc(true)
			 .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			 .bitmapConfig(Bitmap.Config.RGB_565)
			 .displayer(new FadeInBitmapDisplayer(300))
			 .build();
		
			pager = (ViewPager) findViewById(R.id.pager);
	        pager.setAdapter(new ImagePagerAdapter(allImages));
	        pager.setCurrentItem(currentImage);
	}
	
	boolean isHomePress;
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Set on each start; onPause reads it.
		isHomePress = true;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		// Result 1234 tells the calling list to close as well
		if(isHomePress) 
		{
			Intent in = new Intent();
			setResult(1234, in);
			finish();	
		}
		// Reset after each pause, so the next pause also counts as leaving.
		isHomePress = true;
	}
	
	/**
	 * Android calls this instead of recreating the activity only for changes the manifest declares
	 * as handled, so the pager and its pages survive and only the visible image is reloaded.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Common.logI("ImageView", "@@@@@@@@@@@@@ onConfig");

		// Uses the page on screen, found by the position each page is tagged with, with the file id
		// resolved under the storage folder as in instantiateItem.
		currentImage = pager.getCurrentItem();
		// The tag is an Integer, so the int here is boxed and matched by equals.
		imgView = (ImageView) pager.findViewWithTag(currentImage).findViewById(R.id.image);
		Uri fileUri = Utils.getImageContentUri(this,new File(Common.sysPath+"/"+allImages.get(currentImage).getFileid()));
		Log.d("TAG", "file path: " + fileUri.getPath());

		String thumbnailname = Utils.getThumbnailPathForLocalFile(ImageViewerActivity.this, fileUri);

		// Loaded without a listener, so the page's spinner does not change during this reload.
		imageLoader.displayImage("file://"+thumbnailname,imgView,options);
		
	}
	
	private class ImagePagerAdapter extends PagerAdapter 
	{
        /**
         * Same list as the activity's allImages, so a position indexes both.
         */
        private ArrayList<ImageListBean> allImages;
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<ImageListBean> allImages)
        {
            this.allImages = allImages;
            inflater = getLayoutInflater();
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The object is the page view that instantiateItem returned.
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View container)
        {
        }

        @Override
        public int getCount()
        {
            return allImages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) 
        {
            View imageLayout = inflater.inflate(R.layout.image_viewer_item, view, false);
            // onConfigurationChanged searches for this position tag.
            imageLayout.setTag(position);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
 
            currentImage = position;
            
            imgView = imageView;
            
    		// The stored file is named by its id under the storage folder, and its content Uri
    		// leads to the thumbnail path that is displayed.
    		Uri fileUri = Utils.getImageContentUri(ImageViewerActivity.this,new File(Common.sysPath+"/"+allImages.get(currentImage).getFileid()));
    		Log.d("TAG", "file path: " + fileUri.getPath());

    		String thumbnailname = Utils.getThumbnailPathForLocalFile(ImageViewerActivity.this, fileUri);

    		imageLoader.displayImage("file://"+thumbnailname,imageView, options, new SimpleImageLoadingListener()
    		        {
    		            @Override
    		            public void onLoadingStarted(String imageUri, View view)
    		            {
    		                spinner.setVisibility(View.VISIBLE);
    		            }
    		            @Override
    		            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
    		            {
    		                // Maps the failure type to a short toast text; any other type leaves
    		                // the message null.
    		                String message = null;
    		                switch (failReason.getType())
    		                {
    		                    case IO_ERROR:
    		                        message = "Input/Output error";
    		                        break;
    		                    case DECODING_ERROR:
    		                        message = "Image can't be decoded";
    		                        break;
    		                    case NETWORK_DENIED:
    		                        message = "Downloads are denied";
    		                        break;
    		                    case OUT_OF_MEMORY:
    		                        message = "Out Of Memory error";
    		                        break;
    		                    case UNKNOWN:
    		                        message = "Unknown error";
    		                        break;
								default:
									break;
    		                }
    		                Toast.makeText(ImageViewerActivity.this, message, Toast.LENGTH_SHORT).show();
    		                spinner.setVisibility(View.GONE);
    		            }
    		            @Override
    		            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    		            {
    		                spinner.setVisibility(View.GONE);
    		            }
    		        });
    		
            view.addView(imageLayout, 0);
            
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the page view itself, so a page matches only its own view.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
	
	AdView adView;
	AdView mAdView;
	AdRequest adRequest;
	
}
