/*
 * Shows the locked files recorded in the database as a grid of folders, with each cell giving a
 * folder's name, its file count and a thumbnail of its first file. Every start runs loading_task,
 * which reads the lockedfiles table off the UI thread into folder beans, hands the finished list
 * to allImages and then refreshes the grid through the adapter. Tapping a folder opens its file
 * list, and the buttons open the device image list or the settings. Leaving by any other path
 * finishes the screen, and a child returning 1234 finishes it too. Each creation also advances a
 * launch counter that decides when to ask for a rating.
 */
package kk.imagelocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kk.datasources.AllImageListBean;
import kk.datasources.ImageListBean;
import kk.utils.Common;
import kk.utils.DBCommunicator;

public class ImageListHiddenActivity extends Activity
{
	final String TAG = "ImageListHiddenActivity";
	
	GridView imageGrid;
	ImageListAdapter adapter;
	TextView txtNoFiles;
	TextView txtFileCount;
	
	ArrayList<String> allFiles;
	ArrayList<String> allFolders;

	DBCommunicator dbCommunicator;
	
	AdView mAdView;
	AdRequest adRequest;
	
	SharedPreferences prefs;
	
	/**
	 * Shared singleton, so clearing its memory cache in onStop affects every screen that uses it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelist_hidden_activity);
		
		imageGrid = (GridView)findViewById(R.id.imageGrid);
		imageGrid.setOnItemClickListener(new GridItemClickListener());
		
		txtNoFiles = (TextView)findViewById(R.id.txtNoFiles);
		txtFileCount = (TextView)findViewById(R.id.txtFileCount);
		
		txtFileCount.setText("");
		
		mAdView = (AdView) findViewById(R.id.adView);
	    adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
		dbCommunicator = new DBCommunicator(ImageListHiddenActivity.this);
		
		prefs = getSharedPreferences("kk", MODE_PRIVATE);
	    
	    // Grid thumbnails are decoded at a power-of-two sample size in RGB_565 (2 bytes per pixel
	    // instead of 4) and kept in memory, with the placeholder shown while loading, for empty
	    // URIs and on failure.
	    options = new DisplayImageOptions.Builder()
	    .showStubImage(R.drawable.placeholder)
			.showImageForEmptyUri(R.drawable.placeholder)
			.showImageOnFail(R.drawable.placeholder)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.resetViewBeforeLoading(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	    allFiles = new ArrayList<String>();
	    allFolders = new ArrayList<String>();

	    // Creates the storage folder and any missing parents; nothing changes if it already
	    // exists.
	    new File(Common.sysPath).mkdirs();
	    // Runs once per creation, so the counter advances per creation and not per return to the
	    // screen.
	    manualRating();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Reset on every start, so a pause counts as leaving unless a click handler clears the
		// flag first.
		isHomePress = true;
		// A new task is needed on each start because an AsyncTask can execute only once; the grid
		// is reloaded every time the screen becomes visible again.
		loadingTask = new loading_task();
		loadingTask.execute();
	}

	/**
	 * Latest loading task; onDestroy reaches its dialog through this.
	 */
	loading_task loadingTask;

	/**
	 * True means a pause closes the screen: onStart sets it, and each handler that opens one of
	 * this app's screens clears it before starting that screen.
	 */
	boolean isHomePress;
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Leaving the screen other than through one of our own activities closes it
		if(isHomePress) 
		{
			Common.logI(TAG, "onPause");
			finish();	
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Frees decoded thumbnails while the screen is hidden; they are decoded again when the
		// grid is redrawn.
		imageLoader.clearMemoryCache();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A load still running when the screen closes would leave its dialog on a finished window.
		loadingTask.progressDialog.dismiss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode==1234)
		{
			finish();	
		}
	}
	
	/**
	 * Cleared before starting the image list so the pause this causes does not finish this screen.
	 */
	public void memoryCardClick(View view)
	{
		isHomePress = false;
		Intent in = new Intent(ImageListHiddenActivity.this, ImageListActivity.class);
		startActivityForResult(in, 0);
	}

	/**
	 * Same as memoryCardClick, for the settings screen.
	 */
	public void settingClick(View view)
	{
		isHomePress = false;
		Intent in = new Intent(ImageListHiddenActivity.this, PreferenceAct.class);
		startActivityForResult(in, 0);
	}

	/**
	 * The list the adapter shows; it is only ever replaced, never changed in place, and only on
	 * the UI thread.
	 */
	ArrayList<AllImageListBean> allImages = new ArrayList<AllImageListBean>();
	/**
	 * Built anew by each load on the background thread and handed over by loading_task.
	 */
	ArrayList<AllImageListBean> loadedImages;
	
	/**
	 * Runs on the background thread. Fills allFiles, allFolders and a new loadedImages list from the
	 * lockedfiles table, with loadedImages in the same order as allFolders; the grid's allImages is
	 * only replaced by it on the UI thread. Any exception is only logged and leaves the lists partly
	 * filled.
	 */
	private void loadHiddenFilesFromDB()
	{
	     allFiles.clear();
	     allFolders.clear();
	     loadedImages = new ArrayList<AllImageListBean>();

	     String selectQuery;

	     // Maps a file path to its bean so files can be grouped once folders are known; a path
	     // seen twice keeps only the later row's bean, and that bean is then added twice.
	     HashMap<String, ImageListBean> beanMap = new HashMap<String, ImageListBean>();
	     
	     SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
	  
		try
		{
		// Columns are read by position: 0 id, 1 path, 2 name, 3 thumbnail path.
		selectQuery = "select * from lockedfiles";
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.getCount() > 0) 
		{
	        c.moveToFirst();
	        do
	        {
	        	ImageListBean imageBean = new ImageListBean();
	        	
	        	imageBean.setFileid(c.getString(0));
	        	imageBean.setFilepath(c.getString(1));
	        	imageBean.setFilename(c.getString(2));
	        	imageBean.setThumbnailpath(c.getString(3));

	        	allFiles.add(c.getString(1));
	        	
	        	// Folders keep first-seen order, e.g. paths /a/x/1, /b/y/2, /a/x/3 give folders
	        	// /a/x then /b/y.
	        	if(!allFolders.contains(new File(c.getString(1)).getParent()))
	        	{
	        		allFolders.add(new File(c.getString(1)).getParent());
	        	}

	        	beanMap.put(c.getString(1), imageBean);
	        } 
			while (c.moveToNext());
		}
		
		  c.close();
		  db.close();
		
		for(String folder : allFolders)
		{
			AllImageListBean folderBean = new AllImageListBean();
			
			// Keeps only the last path segment, so /a/x becomes x; two folders ending in the same
			// segment show the same name in separate cells.
			folder = folder.substring(folder.lastIndexOf("/")+1);
			
			folderBean.setFoldername(folder);
			folderBean.setChildList(new ArrayList<ImageListBean>());
			
			loadedImages.add(folderBean);
		}
		
		// Files join their folder's child list in table order, so /a/x/1 and /a/x/3 become x's
		// children in that order.
		for(String path : allFiles)
		{
			File f = new File(path);

			// The index always exists because every parent in allFiles was added to allFolders
			// above, and loadedImages was built in that same order.
			int index = allFolders.indexOf(f.getParent());

			loadedImages.get(index).getChildList().add(beanMap.get(path));
		} 
		
		} catch (Exception e)
		{
			Log.i("DB Error", e.toString());
		}
		
	}
	
	/**
	 * Must run on the UI thread, after loading. The adapter is created once and notified on every
	 * later reload, empty ones included.
	 */
	private void updateGridView()
	{
		if(allImages != null && allImages.size()>0)
		{
			if(adapter==null)
			{
				adapter = new ImageListAdapter(ImageListHiddenActivity.this);
				imageGrid.setAdapter(adapter);	
			}
			else
			{
				adapter.notifyDataSetChanged();
			}

			txtNoFiles.setVisibility(View.GONE);
		}
		else
		{
			if(adapter!=null)
			{
				adapter.notifyDataSetChanged();
			}
			txtNoFiles.setVisibility(View.VISIBLE);
		}
		
		// Counts every file row loaded across all folders, not the number of cells.
		txtFileCount.setText("Total Videos - "+allFiles.size());
	}
	
    private void manualRating()
    {
		 // Once status is true, no prompt ever appears again; otherwise value starts at 1 and
		 // rises once per creation until it reaches 5.
		 boolean status = prefs.getBoolean("status", false);		 
		 if(!status)
		 {
				int value = prefs.getInt("value", 1);
			 
				// Example: a stored 1 is saved as 2 on the first creation, the fourth creation
				// saves 5, and the fifth reads 5 and shows the dialog; dismissing it without a
				// button keeps 5, so the dialog shows again on the next creation.
				if(value==5)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(ImageListHiddenActivity.this);
					dialog.setMessage("If you like Image Locker Pro, Share your comments for our reference. Thanks for your support!");
					dialog.setPositiveButton("Rate It", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String appPackageName = getApplicationContext().getPackageName(); // getPackageName() from Context or Activity object 
							// Opens a store page for this app's own package; NO_HISTORY keeps that
							// page off the back stack once the user leaves it.
							Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+appPackageName));
							marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							startActivity(marketIntent);
							
							// Stops all later prompts.
							prefs.edit().putBoolean("status", true).commit();
						}
					});
					dialog.setNegativeButton("Not Now", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Restarts the count, so the prompt returns on the fifth creation
							// after this one.
							prefs.edit().putInt("value", 1).commit();
						}
					});
					dialog.show(); 
				}
				else
				{
						value = value + 1;
						prefs.edit().putInt("value", value).commit();
				}
		 }
    }
    
  //******************** GRIDVIEW ADAPTER CLASS ********************************
	class ImageListAdapter extends BaseAdapter
	{
		public Activity context;
		public LayoutInflater inflater;
		
		public ImageListAdapter(Activity context) 
		{
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			// Reads the activity's list directly, so the adapter changes whenever allImages is
			// replaced.
			return allImages.size();
		}

		@Override
		public Object getItem(int pos)
		{
			return allImages.get(pos);
		}

		@Override
		public long getItemId(int pos)
		{
			// Every id is 0; the click listener works from the position instead.
			return 0;
		}

		@Override
		public View getView(final int pos, View v, ViewGroup parent)
		{
			ViewHolder holder;

			// Rows are inflated once and their views kept in the tag, so recycled rows skip
			// findViewById.
			if(v==null)
			{
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.imagelist_items, null);

				holder.imgView1 = (ImageView) v.findViewById(R.id.imageview1);
				holder.imgView2 = (ImageView) v.findViewById(R.id.imageview2);
				holder.imgView3 = (ImageView) v.findViewById(R.id.imageview3);
				holder.imgView4 = (ImageView) v.findViewById(R.id.imageview4);
				holder.txtFolder = (TextView) v.findViewById(R.id.folderNameDisplay);

				
				v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) v.getTag();
			}
			
			AllImageListBean bean = allImages.get(pos);
			
			holder.txtFolder.setText(bean.getFoldername());
			
			// Shows the name with its child count, e.g. x(2).
			holder.txtFolder.setText(bean.getFoldername()+"("+bean.getChildList().size()+")");
			
			// Only the first child's thumbnail is loaded, as a file URI; every bean has at least
			// one child because folders are derived from file paths.
			imageLoader.displayImage("file://"+bean.getChildList().get(0).getThumbnailpath(),holder.imgView1, options);
						
			// The extra slots are hidden first so a recycled cell drops the previous folder's
			// slots; then 4 or more children show three slots, exactly 3 show two, and fewer show
			// one.
			holder.imgView2.setVisibility(View.GONE);
			holder.imgView3.setVisibility(View.GONE);
			holder.imgView4.setVisibility(View.GONE);
			
			if(bean.getChildList().size()>=4)
			{
				holder.imgView2.setVisibility(View.VISIBLE);
				holder.imgView3.setVisibility(View.VISIBLE);
				holder.imgView4.setVisibility(View.VISIBLE);
			}
			else if(bean.getChildList().size()>=3)
			{
				holder.imgView2.setVisibility(View.VISIBLE);
				holder.imgView3.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.imgView2.setVisibility(View.VISIBLE);
			}
			
			return v;
		}
		
	/**
	 * Views of one inflated cell, stored in its tag.
	 */
	private class ViewHolder 
	{
		ImageView imgView1,imgView2,imgView3,imgView4;
		TextView txtFolder;
	}
}
	
//******************** ASYNC__________TASK *****************************
class loading_task extends AsyncTask<Void, Void, Void>
{
	/**
	 * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
	 */
	ProgressDialog progressDialog;
	/**
	 * Holds the list this run built, so onPostExecute publishes exactly that list.
	 */
	ArrayList<AllImageListBean> images;
	
	@Override
	protected void onPreExecute()
	{
		progressDialog = ProgressDialog.show(ImageListHiddenActivity.this, null, "Loading...");
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		loadHiddenFilesFromDB();
		images = loadedImages;
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		progressDialog.dismiss();
		// Swapped in only here on the UI thread, so the adapter never reads a list while it is
		// still being filled.
		allImages = images;
		updateGridView();
	}
}	

class GridItemClickListener implements AdapterView.OnItemClickListener
{
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
	{
		// Keeps the pause caused by opening the folder from finishing this screen.
		isHomePress = false;
		AllImageListBean bean = allImages.get(position);
		Intent in = new Intent(ImageListHiddenActivity.this, ImageChildListHiddenActivity.class);
		// The folder's beans travel as a serializable list under childlist, alongside the folder's
		// display name.
		in.putExtra("childlist", bean.getChildList());
		in.putExtra("foldername", bean.getFoldername());
		startActivityForResult(in, 0);
	}
}	
	
}
