/*
 * Scans the device for image files on a background task, groups them by parent folder and shows
 * one grid cell per folder with its name, image count and the first image's thumbnail. prepareData
 * builds allImages from GetImageFiles' folder and file lists, placing each file into the child
 * list of the folder whose path equals the file's parent; onPostExecute then attaches the adapter.
 * Tapping a folder shows the interstitial ad if it has loaded and opens ImageChildListActivity
 * with that folder's child list. A pause that no tap caused finishes the screen with result 1234,
 * and child results 1111 or 1234 also close it.
 */
package kk.imagelocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privonex.videolocker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

import kk.datasources.AllImageListBean;
import kk.datasources.ImageListBean;
import kk.utils.Common;
import kk.utils.DBCommunicator;
import kk.utils.GetImageFiles;
import kk.utils.Utils;

public class ImageListActivity extends Activity{

	final String TAG = "ImageListActivity";
	GetImageFiles getImageFiles;
	GridView imageGrid;
	/**
	 * Folder paths and image file paths from GetImageFiles; allImages follows the order of
	 * allFolders.
	 */
	ArrayList<String> allFolders, allFiles;
	ImageListAdapter adapter;
	/**
	 * One bean per folder, at the same index as its path in allFolders, which the lookup in
	 * prepareData relies on.
	 */
	ArrayList<AllImageListBean> allImages = new ArrayList<AllImageListBean>();
	
	DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    DBCommunicator dbCommunicator;
    boolean isHomePress;
	AdView mAdView;
	AdRequest adRequest;
    private InterstitialAd interstitial;
   
    /**
     * Shows the ad only when it has finished loading; otherwise nothing happens.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.imagelist_activity);	
    	
	    // Requested once when the screen is created, so it can be shown only after this load
	    // completes.
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    AdRequest adRequest = new AdRequest.Builder().build();
	    
	    interstitial.loadAd(adRequest);
    	
    	imageGrid = (GridView)findViewById(R.id.imageGrid);
    	imageGrid.setOnItemClickListener(new GridItemClickListener());
    	
    	
    	//Google Ad
    	
    	mAdView = (AdView) findViewById(R.id.adView);
    	adRequest = new AdRequest.Builder().build();
         mAdView.loadAd(adRequest);
    	
    	
    	
    	dbCommunicator = new DBCommunicator(this);
    	
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.placeholder)
			.showImageForEmptyUri(R.drawable.placeholder)
			.showImageOnFail(R.drawable.placeholder)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.resetViewBeforeLoading(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		getImageFiles = new GetImageFiles();
		
		// Creates the hidden storage folder and its ".thumbnails" subfolder; mkdirs simply returns
		// false when they already exist.
		new File(Common.sysPath).mkdirs();
		new File(Common.sysPath+"/.thumbnails").mkdirs();
		
		// The scan runs off the UI thread, and the task is kept in a field so onDestroy can reach
		// its dialog.
		loadingTask = new loading_task();
		loadingTask.execute();
    }
    
    loading_task loadingTask;
    
    @Override
    protected void onStart() {
    	super.onStart();
    	isHomePress = true;
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	if(isHomePress){
    		Intent in = new Intent();
    		setResult(1234, in);
    		finish();
    	}
    	isHomePress = true;
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	imageLoader.clearMemoryCache();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// A scan still running when the screen closes would leave its dialog on a finished window.
    	loadingTask.progressDialog.dismiss();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 1111 from the folder screen just closes this one, while 1234 is also passed on to this
    	// screen's caller.
    	if(resultCode == 1111){
    		finish();
    	}
    	if(resultCode == 1234){
    		Intent in = new Intent();
    		setResult(1234, in);
    		finish();
    	}
    }
    
    public void hiddenFilesClick(View view){
    	finish();
    	
    }
    
    private void prepareData(){
    	allFiles = getImageFiles.getFileList();
    	allFolders = getImageFiles.getAllFolders();
    	
    	
    	// Cleared so that running the scan again does not add each folder twice.
    	allImages.clear();
    	
    	for (String path : allFolders) {
    		AllImageListBean allbean = new AllImageListBean();
    		// Keeps the last path segment, so "/sdcard/DCIM/Camera" becomes "Camera".
    		String nameofFolder = path.substring(path.lastIndexOf("/")+1);
    		allbean.setFoldername(nameofFolder);
    		allbean.setChildList(new ArrayList<ImageListBean>());
    		allImages.add(allbean);
		}
    	
    	for (String path : allFiles) {
    		
    		File f = new File(path);
    		ImageListBean ListBean = new ImageListBean();
    		ListBean.setFilepath(path);
    		
    		
    		String fileid = path.substring(0, path.lastIndexOf(".")).replace("/", "");
    		
    		// Resolves the file's media content Uri and then asks Utils for the matching thumbnail
    		// path.
    		Uri u = Utils.getImageContentUri(ImageListActivity.this, new File(path));
    		Log.d("ImageListActivity", "file path: " + u.getPath());
    		String thumbnailpath = Utils.getThumbnailPathForLocalFile(this, u);
    		
    		ListBean.setThumbnailpath(thumbnailpath);
    			
    		ListBean.setFilename(f.getName());
    		
    		// The parent path must match a folder string exactly; "/sdcard/DCIM/Camera/a.jpg" goes
    		// into the bean for "/sdcard/DCIM/Camera".
    		int idx = allFolders.indexOf(f.getParent());
    		
    		allImages.get(idx).getChildList().add(ListBean);
		}
    }
    
    private void updateGridView(){
    	if(adapter == null){
    		adapter = new ImageListAdapter(this);
    		imageGrid.setAdapter(adapter);
    	}else{
    		adapter.notifyDataSetChanged();
    	}
    }
    
    class GridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 if (interstitial.isLoaded()) {
			        interstitial.show();
			    }	
				// Cleared so the pause caused by opening the folder screen does not finish this
				// one.
				isHomePress = false;
				AllImageListBean allListBean = allImages.get(position);
				Intent in = new Intent(ImageListActivity.this , ImageChildListActivity.class);
				// The child list travels as a serializable extra; the receiving screen reads it
				// back as an ArrayList of ImageListBean.
				in.putExtra("childlist", allListBean.getChildList());
				in.putExtra("foldername", allListBean.getFoldername());
				startActivityForResult(in, 0);
		}
    }
    
    class ImageListAdapter extends BaseAdapter {

		public LayoutInflater inflater;
		public Activity context;

		private class ViewHolder {
			ImageView imgView1, imgView2, imgView3, imgView4;
			TextView txtFolder;
			
		}

		public ImageListAdapter(Activity context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return allImages.size();
		}

		@Override
		public Object getItem(int position) {
			return allImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when none can be recycled; reused rows carry their ViewHolder
			// in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.imagelist_items, null);
				
				holder.imgView1 = (ImageView) convertView.findViewById(R.id.imageview1);
				holder.imgView2 = (ImageView) convertView.findViewById(R.id.imageview2);
				holder.imgView3 = (ImageView) convertView.findViewById(R.id.imageview3);
				holder.imgView4 = (ImageView) convertView.findViewById(R.id.imageview4);
				holder.txtFolder = (TextView) convertView.findViewById(R.id.folderNameDisplay);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
						
			AllImageListBean allListBean = allImages.get(position);
			
			// For example, a folder named Camera with 12 images reads "Camera(12)".
			holder.txtFolder.setText(allListBean.getFoldername() +"("+allListBean.getChildList().size()+")");
			// The folder cover shows the thumbnail of its first image
			Uri u = Utils.getImageContentUri(context, new File(allListBean.getChildList().get(0).getFilepath()));
			Log.d("ImageListActivity", "file path: " + u.getPath());
			String thumbnailpath = Utils.getThumbnailPathForLocalFile(context, u);
			
			imageLoader.displayImage("file://"+thumbnailpath, holder.imgView1, options);
			
			// All three extra views are hidden first because recycled rows keep their earlier
			// visibility; then 4 or more images show views 2 to 4, 3 shows 2 and 3, and anything
			// fewer shows only view 2.
			holder.imgView2.setVisibility(View.GONE);
			holder.imgView3.setVisibility(View.GONE);
			holder.imgView4.setVisibility(View.GONE);
			
			if(allListBean.getChildList().size() >= 4){
				holder.imgView2.setVisibility(View.VISIBLE);
				holder.imgView3.setVisibility(View.VISIBLE);
				holder.imgView4.setVisibility(View.VISIBLE);
			}else if(allListBean.getChildList().size() >= 3){
				holder.imgView2.setVisibility(View.VISIBLE);
				holder.imgView3.setVisibility(View.VISIBLE);
			}else{
				holder.imgView2.setVisibility(View.VISIBLE);
			}
			

			return convertView;
		}
	}
    
    class loading_task extends AsyncTask<Void, Void, Void>{
		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ImageListActivity.this, null, "Loading...");
		}
		
		@Override
		protected Void doInBackground(Void... args) {
			// Fills allImages on the worker thread; the adapter is attached only afterwards, in
			// onPostExecute.
			prepareData();
			return null;
		}
		@Override
		protected void onPostExecute(Void feed) {
			super.onPostExecute(feed);
			progressDialog.dismiss();
			// On the UI thread after the scan, so the first call creates the adapter over the
			// finished list.
			updateGridView();
		}
		
	}
}
