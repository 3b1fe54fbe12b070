/*
 * Shows a grid of the hidden images of one folder, lets the user switch on a selection mode and
 * pick images, and restores the picked images to their original paths on a background task. The
 * folder's list comes from the "childlist" intent extra into allImages, which both the adapter and
 * the item click listener index by grid position, while the shared `selecting` flag decides
 * whether a tap toggles a tick or opens the viewer. selectedImages holds the same bean objects as
 * allImages and is kept in step with each bean's selected flag. The isHomePress flag is set again
 * in onStart and cleared only before a deliberate navigation or unlock; any other pause finishes
 * the screen with result 1234, and a 1234 result from the viewer is passed up the same way.
 */
package kk.imagelocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privonex.videolocker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

import kk.datasources.ImageListBean;
import kk.utils.Common;
import kk.utils.DBCommunicator;
import kk.utils.FileUtils;
import kk.utils.OpenFilesInDefaultView;

public class ImageChildListHiddenActivity extends Activity{
	
	final String TAG = "ImageChildListHiddenActivity";
	GridView imageGrid;
	ArrayList<ImageListBean> allImages = new ArrayList<ImageListBean>();
	/**
	 * Filled and emptied by selectAllClicked and by item taps; UnLockingTask walks it to decide
	 * which files to restore.
	 */
	ArrayList<ImageListBean> selectedImages = new ArrayList<ImageListBean>();
	ImageListAdapter adapter;
	OpenFilesInDefaultView openFile;
	TextView txtFolderName;
	
	DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DBCommunicator dbCommunicator;
    FileUtils fileUtils;
    /**
     * True means the next pause was not caused by this screen, so onPause closes it; deliberate
     * actions set it to false first.
     */
    boolean isHomePress;
    /**
     * Read by getView and by the item click listener, so it must change together with a
     * notifyDataSetChanged call.
     */
    boolean selecting;
    
    //Layout Template Controls
    RelativeLayout bottomLayout;
    Button lockBut;
	AdView mAdView;
	AdRequest adRequest;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.imagechildlist_hidden_activity);
    	    	
    	imageGrid = (GridView)findViewById(R.id.imageGrid);
    	imageGrid.setOnItemClickListener(new GridView_itemClick());
    	
    	lockBut = (Button)findViewById(R.id.lockBut);
    	// The label starts at zero to match the empty selectedImages list.
    	lockBut.setText("Unlock selected 0 Items");
    	
    	txtFolderName = (TextView)findViewById(R.id.txtFolderName);
    	bottomLayout = (RelativeLayout)findViewById(R.id.bottomLayout);
    	// The unlock bar stays hidden until selectClick starts selection mode.
    	bottomLayout.setVisibility(View.GONE);
    	
    	
    	//Google Ad
    	AdView mAdView = (AdView) findViewById(R.id.adView);
    	AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    	
    	openFile = new OpenFilesInDefaultView();
    	dbCommunicator = new DBCommunicator(this);
    	fileUtils = new FileUtils();
    	
    	options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.placeholder)
			.showImageForEmptyUri(R.drawable.placeholder)
			.showImageOnFail(R.drawable.placeholder)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.resetViewBeforeLoading(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
    	
    	// Replaces the initial empty list; it must be set before updateGridView because the
    	// adapter reads allImages directly rather than taking a copy.
    	allImages = (ArrayList<ImageListBean>) getIntent().getSerializableExtra("childlist");
    	txtFolderName.setText(getIntent().getStringExtra("foldername"));

    	updateGridView();
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	isHomePress = true;
    }
    @Override
    protected void onPause() {
    	if (mAdView != null) {
    		mAdView.pause();
    	}
    	super.onPause();
    	// Unless a deliberate action cleared the flag, pausing ends this screen and reports 1234
    	// to the caller.
    	if(isHomePress){
    		Intent in = new Intent();
    		setResult(1234, in);
    		finish();
    	}
    	// Set again so the next pause finishes the screen unless another deliberate action clears
    	// it first.
    	isHomePress = true;
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	imageLoader.clearMemoryCache();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Forwards 1234 from the viewer so every screen in the chain closes one after another.
    	if(resultCode == 1234){
    		Intent in = new Intent();
    		setResult(1234, in);
    		finish();
    	}
    }
    
    /**
     * Only the first call creates the adapter; later calls just redraw, since the adapter always
     * reads the current allImages.
     */
    private void updateGridView(){
    	if(adapter == null){
    		adapter = new ImageListAdapter(this);
    		imageGrid.setAdapter(adapter);
    	}else{
    		adapter.notifyDataSetChanged();
    	}
    }
    /** 
    Call this method to start or stop selection (check box) mode.
    */
    public void selectClick(View view){
    	Button button = (Button)view;
    	// The tag may be the layout's string "1" or the Integer set below, so it goes through
    	// toString and parseInt to handle both.
    	int tag =Integer.parseInt(button.getTag().toString());
    	/** 
         If tag == 1, it means start selection mode .
        */
    	if(tag == 1){
    		bottomLayout.setVisibility(View.VISIBLE);
    		selecting = true;
    		button.setBackgroundResource(R.drawable.close_button);
    		button.setTag( 2);
    	}
    	 /** 
         If tag != 1, it means stop selection mode .
        */
    	else{
    		bottomLayout.setVisibility(View.GONE);
    		selecting = false;
    		button.setBackgroundResource(R.drawable.unlock_button);
    		button.setTag( 1);
    	}
    	// Redraws every cell so getView shows or hides the tick icons according to the new mode.
    	adapter.notifyDataSetChanged();
    }
    
    /** 
    click event of back button to finish current activity .
    */
    public void backButClick(View view){
    	finish();
    }
    /** 
    Call this method when select all or unselect all function called.
    */
    public void selectAllClicked(View view){
    	Button button = (Button)view;
    	int tag =Integer.parseInt(button.getTag().toString());
    	/** 
         If tag == 1, select all items and set the [select all or unselect all] button's tag = 2, it will use for unselect all.
        */
    	if(tag == 1){
    		// Clearing first prevents duplicates: with 5 images and 2 already picked, select all
    		// leaves 5 entries, not 7.
    		selectedImages.clear();
    		for (ImageListBean ListBean : allImages) {
    			ListBean.setSelected(true);
				selectedImages.add(ListBean);
			}
    		button.setTag(2);
    	}
    	 /** 
         If tag != 1, unselect all items and set the [select all or unselect all] button's tag = 1, it will use again for select all.
        */
    	else{
    		for (ImageListBean ListBean : allImages) {
				ListBean.setSelected(false);
				// Every bean in selectedImages also comes from allImages, so after this loop the
				// list is empty.
				selectedImages.remove(ListBean);
			}
    		button.setTag(1);
    	}
    	adapter.notifyDataSetChanged();
    	// For example, selecting all of 5 images shows "Unlock selected 5 Items".
    	lockBut.setText("Unlock selected "+ selectedImages.size() + " Items");
    	
    }

    /** 
    Call this method when shows a popup alert of unlocking after clicking unlock button in bottom layout.
    */
    public void lockClicked(View view) {
		// With nothing selected the tap does nothing and no dialog appears.
		if(selectedImages.size() > 0){
			String title = "UnLock File(s)";
			String action = "UnLock";
	    	String msg = "You are selected " + selectedImages.size() + " file(s)\nDo you want to UnLock?";
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(title);
	    	builder.setMessage(msg);
	    	builder.setNegativeButton("Cancel", null);
	    	builder.setPositiveButton(action, new DialogInterface.OnClickListener(){
	    		public void onClick(DialogInterface dialog, int which) {
	    			new UnLockingTask().execute();
	    			// Cleared so that a pause while the task runs does not finish the screen and
	    			// report 1234 before the files are restored.
	    			isHomePress = false;
	    		}
	    	});
	    	builder.create().show();
			
		}
		
	}
    
    /** 
    When click event of adapter's item will occur
    */
    class GridView_itemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes allImages directly, the same list the adapter draws, so a
			// tapped cell maps to its bean.
			ImageListBean ListBean = allImages.get(position);
			// Only the tapped cell's icon and the button label are updated, so the rest of the
			// grid is not redrawn.
			ImageView indicatorImg = (ImageView)view.findViewById(R.id.indicatorImg);
            /** 
            shows a selection icon and the count of selected item on select button on the footer.
            */
			if(selecting){
				if(ListBean.isSelected()){
					ListBean.setSelected(false);
					indicatorImg.setImageResource(R.drawable.un_tick);
					selectedImages.remove(ListBean);
					lockBut.setText("Unlock selected "+ selectedImages.size() + " Items");
				}else{
					ListBean.setSelected(true);
					indicatorImg.setImageResource(R.drawable.tic);
					selectedImages.add(ListBean);
					lockBut.setText("Unlock selected "+ selectedImages.size() + " Items");
				}
			}
			else{
				// Cleared so the pause caused by opening the viewer does not finish this screen.
				isHomePress = false;
				Common.logI(TAG, "filepath = "+ Common.sysPath + "/" + ListBean.getFileid());
				Intent in = new Intent(ImageChildListHiddenActivity.this , ImageViewerActivity.class);
				// The viewer receives the whole folder list plus the tapped index, not just one
				// file.
				in.putExtra("childlist", allImages);
				in.putExtra("position", position);
				startActivityForResult(in, 0);
			}
		}
    	
    }
    /** 
    Class for setting listitems
    */
    public class ImageListAdapter extends BaseAdapter {

		public LayoutInflater inflater;
		public Activity context;

		private class ViewHolder {
			ImageView imgView, indicatorImg;
			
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
			// Item ids are not used by this screen, so every item reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when the grid has none to recycle; reused rows bring their
			// ViewHolder in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.imagechildlist_items, null);
				
				holder.imgView = (ImageView) convertView.findViewById(R.id.imageview1);
				holder.indicatorImg = (ImageView) convertView.findViewById(R.id.indicatorImg);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
						
			ImageListBean ListBean = allImages.get(position);
			
			// Loads the stored thumbnail from its local path; resetViewBeforeLoading clears a
			// recycled cell's previous picture, and the placeholder covers loading, an empty path
			// and a failure.
			imageLoader.displayImage("file://"+ListBean.getThumbnailpath(),  holder.imgView, options);
			
			// The icon's visibility and image are set again on every bind because recycled rows
			// keep whatever state they had before.
			if(selecting){
				holder.indicatorImg.setVisibility(View.VISIBLE);
				if(ListBean.isSelected()){
					holder.indicatorImg.setImageResource(R.drawable.tic);
				}else{
					holder.indicatorImg.setImageResource(R.drawable.un_tick);
				}
			}else{
				holder.indicatorImg.setVisibility(View.GONE);
			}
			

			return convertView;
		}
	}
    /** 
    Unlocking the selected image files runs in the background.
    */
	class UnLockingTask extends AsyncTask<Void, String, Void>{
		ProgressDialog progressDialog;
		/**
		 * A 1-based counter used only for the progress text.
		 */
		int i = 1;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog is already showing when
			// the first progress message arrives.
			progressDialog = ProgressDialog.show(ImageChildListHiddenActivity.this, null, "Loading...");
		}
		@Override
		protected Void doInBackground(Void... args) {
			for (ImageListBean ListBean : selectedImages) {
				// The message goes to onProgressUpdate on the UI thread; with 5 selected, the
				// second file shows "Locking 2 of 5 images".
				publishProgress("Locking "+(i++)+" of " + selectedImages.size()+ " images");
				String parentPath = new File(ListBean.getFilepath()).getParent();
				// Recreates the original parent folder so the move back has a destination
				// directory.
				new File(parentPath).mkdirs();
				// Hidden copies are stored under sysPath with the file id as their name. This
				// moves each one back to its recorded original path. The database row is removed
				// only once the file is back, so a failed move leaves the file locked and listed.
				if(fileUtils.moveFile( Common.sysPath +"/" + ListBean.getFileid(), ListBean.getFilepath())){
					dbCommunicator.deleteTableRow("lockedfiles", ListBean.getFileid());
				}
				// Asks the media scanner to scan the restored file so it shows up in galleries.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(ListBean.getFilepath()))));
			}
			return null;
		}
		@Override
        protected void onProgressUpdate(String... msg) {
			// Replaces the "Loading..." text with the latest per-file message.
			progressDialog.setMessage(msg[0]);
        }
		@Override
		protected void onPostExecute(Void feed) {
			super.onPostExecute(feed);
			progressDialog.dismiss();
			Toast.makeText(ImageChildListHiddenActivity.this, "Successfully UnLocked", Toast.LENGTH_LONG).show();
			Intent in = new Intent();
			// Finishes with result 1111 once the loop has run, after the dialog is dismissed and
			// the toast is shown.
			setResult(1111, in);
			finish();
		}
	}
}
