/*
 * Shows the image media of one item as a grid of thumbnails and opens a detail screen for
 * whichever thumbnail is tapped. The item arrives as a Serializable intent extra, and its image
 * list is read from DataAdapter before the grid's adapter is attached. In parallel,
 * DbItineraryTask loads the itineraries of the item's parent category into a field, showing the
 * NavBar spinner while it runs. A tap saves the tapped position in SharedPreferences and passes
 * the item and position to ImageDetailActivity. Each start reports a screen view labelled with the
 * item key.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.NavBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageGrid extends Activity {
	/**
	 * The caller stores the Serializable Item under this key, and the same key forwards it to
	 * ImageDetailActivity.
	 */
	public static final String EXTRA_ITEM = "com.fenlara.extra.galleryitem";
	private static final String TAG = "ImageGrid";

	private GalleryAdapter adapter;
	private int imageThumbSize;

	private Item item = null;
	private ArrayList<Itinerary> itineraries = null;
	private List<Media> imageList;
	private NavBar topBar;
	
	private Tracker mGaTracker;
	/**
	 * It starts empty, so a null item key gives the tracking label "[ImageGrid] ()".
	 */
	private String itemKey = "";
	
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		imageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_gallery);

		// The item is read only when the launching intent carries extras; otherwise it stays null.
		if (getIntent() != null && getIntent().getExtras() != null) {
			item = (Item) getIntent().getExtras().getSerializable(EXTRA_ITEM);
		}

		setContentView(R.layout.image_grid);
		GridView grid = (GridView) findViewById(R.id.grid);

		topBar = (NavBar) findViewById(R.id.topbar);
		topBar.setTitle(item.title);

		// load itinerary
		new DbItineraryTask().execute(item.parent);

		// The image list is read synchronously on the main thread before the adapter is set, so
		// getCount sees the full list from the first layout.
		DataAdapter db = DataAdapter.getInstance(this);
		imageList = db.getMedia(item.key, Media.TYPE_IMAGE);
		Log.d(TAG, "Media: " + imageList.size());

		adapter = new GalleryAdapter();
		grid.setAdapter(adapter);
		
        // This key is kept only for the screen label sent in onStart.
        if (item.key != null){
            itemKey = item.key;
        }
	}

	public ArrayList<Itinerary> getItineraries() {
		return this.itineraries;
	}
	
	public void setItinerary(ArrayList<Itinerary> itineraries) {
		this.itineraries = itineraries;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		M2aApp app = M2aApp.getInstance();
		// Tracking runs only when the application singleton exists.
		if (app != null){
			M2ATrackersBusiness trackersBS = new M2ATrackersBusiness();
			// For an item key "k1" the label is "[ImageGrid] (k1)".
			trackersBS.trackScreenWithAllTrackers(String.format("[ImageGrid] (%s)", itemKey));
		}
        
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-binding every visible view fetches the thumbnails again when the screen returns to
		// the front.
		if (adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	protected void onPause() {
		super.onPause();

		// TODO: Stop async tasks
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Grid positions map one-to-one to imageList indices, and getItemId simply echoes the
	 * position.
	 */
	private class GalleryAdapter extends BaseAdapter {
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// New cells get the thumbnail dimension as width and fill the row height; recycled
			// cells keep the settings they already had.
			if (convertView == null) {
				imageView = new ImageView(ImageGrid.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setAdjustViewBounds(true);
				imageView.setLayoutParams(new GridView.LayoutParams((int) getResources().getDimension(R.dimen.image_thumbnail_gallery), ViewGroup.LayoutParams.MATCH_PARENT));
			} 
			else {
				imageView = (ImageView) convertView;
			}

			Media media = imageList.get(position);
			
			// A null media entry or an empty thumb clears the drawable, so a recycled cell does
			// not keep showing the previous image.
			if (!(media==null) && !(TextUtils.isEmpty(media.thumb))) {
				AssetHelper.getInstance(ImageGrid.this).fetchBitmapOnThread(
						ImageGrid.this, media.thumb, imageView, null, null);
			} else {
				imageView.setImageDrawable(null);
			}

			// Click listener
			imageView.setOnClickListener(new View.OnClickListener() {
				// Because the position is captured as final, each listener opens the image it was
				// bound with, even after the view is recycled.
				@Override
				public void onClick(View v) {
					
					//Store the position items
					SharedPreferences settings = getSharedPreferences(PREF_GRIDINDEX, Activity.MODE_PRIVATE);
					// The same constant is used as both the preferences file name and the key;
					// commit writes synchronously, before the detail activity starts.
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt(PREF_GRIDINDEX, position);
					editor.commit();
					
					// The detail screen gets the whole item plus the start index, under
					// "com.fenlara.extra.galleryposition".
					Intent intent = new Intent(ImageGrid.this, ImageDetailActivity.class);
					intent.putExtra(EXTRA_ITEM, (Serializable) item);
					intent.putExtra("com.fenlara.extra.galleryposition", position);
					startActivity(intent);
				}
			});

			return imageView;
		}

		public final int getCount() {
			return imageList.size();
		}

		public final Object getItem(int position) {
			return imageList.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}
		
	}

	private static final String PREF_GRIDINDEX = "com.fenlara.lib.ImageGrid.index";

	public Item getItem(){
		return this.item;
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, where they turn the NavBar spinner on
	 * and off; only the database query runs in the background.
	 */
	public class DbItineraryTask extends AsyncTask<Object, Void, ArrayList<Itinerary>> {
		DataAdapter dataAdapter;

		public DbItineraryTask() {
			this.dataAdapter = DataAdapter.getInstance(ImageGrid.this);
		}

		@Override
		protected void onPreExecute() {
			topBar.showProgress(true);
		}

		@Override
		protected ArrayList<Itinerary> doInBackground(Object... params) {
			// The first parameter must be a String category key, or the cast throws.
			String catKey = (String) params[0];
			return dataAdapter.getItinerariesOfCategory(catKey);
		}

		@Override
		protected void onPostExecute(ArrayList<Itinerary> result) {
			setItinerary(result);
			topBar.showProgress(false);
		}
	}
	
}
