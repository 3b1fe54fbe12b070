/*
 * Shows a grid of the images passed in the "childlist" intent extra and lets the user tick them
 * one at a time or all at once. Confirmed ones are moved into Common.sysPath under generated ids
 * and recorded in the "lockedfiles" table. Selection lives in two places, each bean's selected
 * flag and the selectedImages list, and every handler updates both before refreshing the grid and
 * the lock button count. LockingTask does the moves off the UI thread and then finishes with
 * result 1111. Any other pause finishes the activity with result 1234.
 */
package kk.imagelocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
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
import kk.utils.Utils;

public class ImageChildListActivity extends Activity {

	final String TAG = "ImageChildListActivity";
	GridView imageGrid;
	ImageListAdapter adapter;
	ArrayList<ImageListBean> allImages = new ArrayList<ImageListBean>();
	/**
	 * Holds the beans whose selected flag is true; its size drives the "Lock selected N Items"
	 * label.
	 */
	ArrayList<ImageListBean> selectedImages = new ArrayList<ImageListBean>();
	DBCommunicator dbCommunicator;
	/**
	 * Re-armed in onStart and after every onPause; only confirming a lock clears it.
	 */
	boolean isHomePress;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	FileUtils fileUtils;

	Button lockBut;
	TextView txtFolderName;

	AdView mAdView;
	AdRequest adRequest;

	OpenFilesInDefaultView openFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagechildlist_activity);
		imageGrid = (GridView) findViewById(R.id.imageGrid);
		imageGrid.setOnItemClickListener(new GridView_itemClick());

		lockBut = (Button) findViewById(R.id.lockBut);
		lockBut.setText("Lock selected 0 Items");
		txtFolderName = (TextView) findViewById(R.id.txtFolderName);
		mAdView = (AdView) findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		openFile = new OpenFilesInDefaultView();
		dbCommunicator = new DBCommunicator(ImageChildListActivity.this);
		fileUtils = new FileUtils();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.placeholder)
				.showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading()
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Replaces the empty initial list; the adapter and click handler index this same list
		// directly.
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
		super.onPause();
		// A pause from the home key, screen-off or another activity ends the screen with result
		// 1234 unless the lock confirmation cleared the flag.
		if (isHomePress) {
			Intent in = new Intent();
			setResult(1234, in);
			finish();
		}
		isHomePress = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Frees the loader's cached bitmaps while the activity is not visible.
		imageLoader.clearMemoryCache();
	}

	private void updateGridView() {
		// The first call creates and attaches the adapter; later calls only redraw from the
		// current beans.
		if (adapter == null) {
			adapter = new ImageListAdapter(ImageChildListActivity.this);
			imageGrid.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void backButClick(View view) {
		finish();
	}

	public void close_but_click(View view) {
		for (ImageListBean bean : allImages) {
			bean.setSelected(false);
			// remove is a no-op for beans that are not in the list, so this empties the selection
			// whatever its state.
			selectedImages.remove(bean);
		}
		adapter.notifyDataSetChanged();
		lockBut.setText("Lock selected " + Integer.toString(selectedImages.size()) + " Items");
	}

	public void selectAllClicked(View view) {
		Button b1 = (Button) view;
		// The tag toggles between 1 ("select all next") and 2 ("unselect all next"). The layout
		// must give an initial tag that parses as an int.
		int tag = Integer.parseInt(b1.getTag().toString());
		if (tag == 1) {
			// Clearing before adding prevents duplicates; with 3 of 10 already selected, the list
			// ends with 10 entries, not 13.
			selectedImages.clear();
			for (ImageListBean bean : allImages) {
				bean.setSelected(true);
				selectedImages.add(bean);
			}
			b1.setTag(2);
			b1.setBackgroundResource(R.drawable.unselect_all_button);
		} else {
			for (ImageListBean bean : allImages) {
				bean.setSelected(false);
				selectedImages.remove(bean);
			}
			b1.setTag(1);
			b1.setBackgroundResource(R.drawable.select_all_button);
		}

		adapter.notifyDataSetChanged();
		lockBut.setText("Lock selected " + Integer.toString(selectedImages.size()) + " Items");
	}

	public void lockClicked(View view) {
		if (selectedImages.size() > 0) {
			String title, msg, action;
			title = "Lock File(s)";
			action = "Lock";
			msg = "You are selected " + Integer.toString(selectedImages.size())
					+ " file(s)\nDo you want to Lock?";

			AlertDialog.Builder builder = new AlertDialog.Builder(ImageChildListActivity.this);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setNegativeButton("Cancel", null);
			builder.setPositiveButton(action, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new LockingTask().execute();
					// Stops the onPause that follows the task's finish() from also setting result
					// 1234; the task sets 1111 itself.
					isHomePress = false;
				}
			});
			builder.create().show();
		}
	}

	class GridView_itemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			// The position maps straight into allImages, because the adapter serves that same
			// list.
			ImageListBean bean = allImages.get(position);
			// Only the clicked cell's tick is updated in place; the whole grid is not redrawn.
			ImageView indicatorImg = (ImageView) v.findViewById(R.id.indicatorImg);
			if (bean.isSelected()) {
				bean.setSelected(false);
				indicatorImg.setImageResource(R.drawable.un_tick);
				selectedImages.remove(bean);
				lockBut.setText("Lock selected " + Integer.toString(selectedImages.size()) + " Items");
			} else {
				bean.setSelected(true);
				indicatorImg.setImageResource(R.drawable.tic);
				selectedImages.add(bean);
				lockBut.setText("Lock selected " + Integer.toString(selectedImages.size()) + " Items");
			}
		}
	}

	public class ImageListAdapter extends BaseAdapter {

		public Activity context;
		public LayoutInflater inflater;

		public ImageListAdapter(Activity context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// Recycles row views, caching their child lookups in a ViewHolder stored as the view
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.imagechildlist_items, null);
				holder.imgView = (ImageView) convertView.findViewById(R.id.imageview1);
				holder.indicatorImg = (ImageView) convertView.findViewById(R.id.indicatorImg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageListBean bean = allImages.get(position);
			Uri vid_uri = Utils.getImageContentUri(context, new File(bean.getFilepath()));
			Log.d(TAG, "file path: " + vid_uri.getPath());
			String thumbnailpath = Utils.getThumbnailPathForLocalFile(context, vid_uri);
			imageLoader.displayImage("file://" + thumbnailpath, holder.imgView, options);
			// Both branches set the tick, because a recycled view may still show the previous
			// row's state.
			if (bean.isSelected()) {
				holder.indicatorImg.setImageResource(R.drawable.tic);
			} else {
				holder.indicatorImg.setImageResource(R.drawable.un_tick);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView imgView;
			ImageView indicatorImg;
		}
	}

	class LockingTask extends AsyncTask<Void, String, Void> {
		ProgressDialog progressDialog;
		int currentValue;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            progressDialog = ProgressDialog.show(ImageChildListActivity.this, null, "Loading...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < selectedImages.size(); i++) {
				publishProgress("Locking "+(i+1)+" of " + selectedImages.size() + " images");
				ImageListBean bean = selectedImages.get(i);
				ContentValues conval = new ContentValues();
				// The id is the current milliseconds followed by the loop index; for example, 5000
				// with i = 2 gives "50002". The suffix separates files locked in the same
				// millisecond.
				String id = System.currentTimeMillis()+""+i+"";
				conval.put("fileid", id);
				conval.put("filepath", bean.getFilepath());
				conval.put("filename", bean.getFilename());
				conval.put("thumbnailpath", bean.getThumbnailpath());
				// A row is inserted only when the move succeeds, so a failed move leaves no
				// database entry.
				if (fileUtils.moveFile(bean.getFilepath(), Common.sysPath + "/" + id)) {
					dbCommunicator.insertvalues(conval, "lockedfiles");
				}
				// Asks the media scanner to rescan the original path so the media store reflects
				// that the file has moved.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(
						bean.getFilepath()))));
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Runs on the UI thread; values[0] is the "Locking i of n" text published in the loop.
			progressDialog.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			Toast.makeText(ImageChildListActivity.this, "Successfully Locked", Toast.LENGTH_LONG).show();
			Intent in = new Intent();
			// The result code 1111 lets the caller tell a completed lock apart from the 1234
			// returned on other pauses.
			setResult(1111, in);
			finish();
		}
	}

}
