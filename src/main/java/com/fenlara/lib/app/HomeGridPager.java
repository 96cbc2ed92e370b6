/*
 * Shows a category's items as a horizontally paged grid. onCreate sets up the nav bar from the
 * intent extras, then a background task turns the key into a category and loads its items. When it
 * finishes, MyAdapter slices the list into pages of itemsPerPage items, each drawn by an
 * ItemGridFragment whose GridView binds items through ItemGridAdapter. Taps on a cell go to the
 * parent MainActivity when one hosts this screen. The messages button follows the same
 * "newMessages" preference flag as HomeActivity and is rechecked on every resume.
 */
package com.fenlara.lib.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.android_adapters.BaseItemAdapter;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.ImageHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.MessagesCheckTask;
import com.fenlara.lib.widget.CirclePageIndicator;
import com.fenlara.lib.widget.GridCategory;
import com.fenlara.lib.widget.NavBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen showing the top-level items as a paged grid, one fragment per page.
 */
public class HomeGridPager extends FragmentActivity {

	private static final String TAG = "Home";
	MyAdapter mAdapter;

	ViewPager mPager;

	/**
	 * Static so the static MyAdapter can read it; the default of 6 is replaced in onCreate and
	 * shared by every instance.
	 */
	private static int itemsPerPage = 6;
	protected BaseItemList list = null;
	protected ArrayList<Itinerary> itineraries = null;
	protected String key = null;
	protected int listType;
	protected int sort;
	protected NavBar topBar;

	private SharedPreferences pref;
	private boolean clearstack = false;

	private AssetHelper assetHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_grid_pager);
		assetHelper = AssetHelper.getInstance(this);
		
		// For example 3 columns and 2 rows give 6 per page; this must be set before the load task
		// builds MyAdapter.
		itemsPerPage = getResources().getInteger(R.integer.layout_grid_columns) * getResources().getInteger(R.integer.layout_grid_rows);
		topBar = (NavBar) findViewById(R.id.topbar);
		pref = this.getSharedPreferences("messagePreferences", Context.MODE_PRIVATE);

		topBar.setLeftBtnAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});
		topBar.hideRightBtn();

		mPager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to three pages on each side of the current one alive, so their grids and icons
		// are not rebuilt on each swipe.
		mPager.setOffscreenPageLimit(3);

		Intent intent = getIntent();
		final Bundle extras = intent.getExtras();

		topBar.setTitle(getString(R.string.app_name));
		// Unlike HomeActivity, the messages button is set up on every launch, before the extras
		// are read.
		setupMessages();	
		listType = 0;

		if (extras != null) {
			if (extras.containsKey(HomeActivity.EXTRA_TYPE)) {
				listType = extras.getInt(HomeActivity.EXTRA_TYPE);
			}

			if (extras.containsKey(HomeActivity.EXTRA_TITLE)) {
				topBar.setTitle(extras.getString(HomeActivity.EXTRA_TITLE));
			}
			if (extras.containsKey(HomeActivity.EXTRA_KEY)) {
				key = extras.getString(HomeActivity.EXTRA_KEY);
			}
			if (extras.containsKey("com.fenlara.extra.clearstack")) {
				clearstack = extras.getBoolean("com.fenlara.extra.clearstack");
			}

			if (extras.containsKey("com.fenlara.extra.options")) {
				try {
					final JSONObject options = new JSONObject(extras.getString("com.fenlara.extra.options"));
					Log.d(TAG, "Got options: " + options.toString(2));

					// An EXTRA_KEY wins; the options' ref is used only when no key was passed, and
					// it is an empty string when ref is also absent.
					if (key == null) key = options.optString("ref");
					String styleId = options.optString("styleId");

					if (styleId.equals(getResources().getString(R.string.layout_hiddennavbar_style_id))) {
						topBar.setVisibility(View.GONE);
					}

					// Only whether showInfo is present is checked, so any value, "false" included,
					// shows the info button.
					if(options.optString("showInfo", null) != null) {
						topBar.setRightDrawableResource(R.drawable.btn_info);
						topBar.setRightBtnAction(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								HomeActivity.onInfoBtnClick(HomeGridPager.this);
							}
						});
						topBar.showRightBtn();
					}

				} catch (JSONException e) {
					Log.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
				}
			}
		}

		HomeGridLoadItemFromDbTask dbListTask = new HomeGridLoadItemFromDbTask();
		// With no key in the extras or options, null is passed to the task as it is.
		dbListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
	}


	@Override
	public void onResume() {
		super.onResume();

		// Only the first background image is used; each resume fetches it off the UI thread and
		// crops it to keep its bottom.
		String[] images = getResources().getStringArray(R.array.layout_grid_background_images);
		if(images.length > 0) {
			ImageView background = (ImageView) findViewById(R.id.grid_background_image);
			assetHelper.fetchBitmapOnThread(this, images[0], background, new AssetHelper.ImageSetter() {				
				@Override
				public void setImage(ImageView thumb, Drawable img) {
					ImageHelper.transformImageToCropBottom(thumb, img);
				}
			},null);
		}

		updateMessagesIcon();
		checkForMessages();
	}


	@Override
	public void onBackPressed() {
		if(this.getParent() != null)
			this.getParent().onBackPressed();
	}

	@Override
	protected void onStop()	{
		super.onStop();
		overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_in);
	}

	protected void setList(BaseItemList list) {
		this.list = list;
	}

	public static class MyAdapter extends FragmentPagerAdapter {
		BaseItemList items;

		public MyAdapter(FragmentManager fm, BaseItemList items) {
			super(fm);
			this.items = items;
		}

		@Override
		public int getCount() {
			// Rounds up so a partial last page still counts: 13 items at 6 per page give
			// ceil(2.17) = 3 pages, and an empty list gives 0.
			int count = (int) Math.ceil((double)items.size() / itemsPerPage);
			return count;
		}

		@Override
		public Fragment getItem(int position) {  
			// Page 1 at 6 per page asks for indices 6 up to 12, and page 2 of 13 items asks for 12
			// up to 18.
			int fromIndex = position * itemsPerPage;
			int toIndex = fromIndex + itemsPerPage;
			BaseItemList subList = items.subList(fromIndex, toIndex);
			return ItemGridFragment.newInstance(position, subList);
		}
	}

	/**
	 * The page number and items travel in the arguments bundle so the framework can recreate the
	 * fragment through its no-argument constructor.
	 */
	public static class ItemGridFragment extends Fragment {

		int mNum;
		private BaseItemList items;

		/**
		 * Create a new instance of ItemGridFragment, providing "num"
		 * and the page's items as arguments.
		 */
		static ItemGridFragment newInstance(int num, BaseItemList items) {
			ItemGridFragment f = new ItemGridFragment();

			// Supply num and items as arguments.
			Bundle args = new Bundle();
			args.putInt("num", num);
			args.putSerializable("items", items);
			f.setArguments(args);

			return f;
		}

		/**
		 * When creating, retrieve this instance's number and items from its arguments.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments the page number falls back to 1 and the items to an empty list.
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
			items = getArguments() != null ? (BaseItemList) getArguments().getSerializable("items"): new BaseItemList();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.home_grid, container, false);

			LinearLayout gridviewContainer = (LinearLayout) view.findViewById(R.id.gridview_container);
			// A single-row layout with exactly two items centres them rather than leaving them at
			// the start.
			if (items.size() == 2 && getResources().getInteger(R.integer.layout_grid_rows) == 1) {
				gridviewContainer.setGravity(Gravity.CENTER);
			}

			GridView gridview = (GridView) view.findViewById(R.id.gridview);
			gridview.setAdapter(new ItemGridAdapter(getActivity(), items));
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clicks act only when the cell is a GridCategory and the hosting activity
					// sits inside a MainActivity; otherwise they are ignored.
					if(view instanceof GridCategory && ItemGridFragment.this.getActivity().getParent() instanceof MainActivity){
						BaseItem item = ((GridCategory)view).getItem();
						MainActivity mainActivity = (MainActivity) ItemGridFragment.this.getActivity().getParent();
						mainActivity.showGenericItem(item);
					}
				}
			});

			return view;
		}
	}

	/**
	 * The DataAdapter is fetched from the enclosing activity when the task is built, on the UI
	 * thread. doInBackground turns the key into a category and loads its list off that thread,
	 * between the progress shown in onPreExecute and hidden in onPostExecute.
	 */
	public class HomeGridLoadItemFromDbTask extends AsyncTask<Object, Void, BaseItemList> {
		DataAdapter dataAdapter = DataAdapter.getInstance(getContext());
		private Category category = null;

		private Context getContext() {
			return HomeGridPager.this;
		}

		@Override
		protected void onPreExecute() {
			topBar.showProgress(true);
		}

		@Override
		protected BaseItemList doInBackground(Object... params) {
			String searchArg = (String) params[0];
			category = dataAdapter.getCategory(searchArg);
			BaseItemList list = dataAdapter.getList(category);
			return list;
		}

		@Override
		protected void onPostExecute(BaseItemList result) {
			mAdapter = new MyAdapter(getSupportFragmentManager(), result);
			mPager.setAdapter(mAdapter);
			// The page indicator is wired and made visible only when there is more than one page.
			if (mAdapter.getCount() > 1) {
				CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
				indicator.setViewPager(mPager);
				indicator.setVisibility(View.VISIBLE);
			}
			topBar.showProgress(false);
		}
	}

	/**
	 * Reuses recycled GridCategory cells, and each binding starts an asynchronous fetch of the
	 * item's square icon into the cell's icon view.
	 */
	public static class ItemGridAdapter extends BaseItemAdapter {		
		private AssetHelper assetHelper;
		
		public ItemGridAdapter(Context context, BaseItemList list){
			super(context, list);
			assetHelper = AssetHelper.getInstance(context);
		}

		@Override
		public int getCount() {
			return getList().size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = new GridCategory(getContext());
			}
			((GridCategory)convertView).setItem(getList().get(position));

			String iconUrl = getList().get(position).iconSquare;
			ImageView view = (ImageView)convertView.findViewById(R.id.icon);
			assetHelper.fetchBitmapOnThread(convertView.getContext(), iconUrl, view, null, null);

			return convertView;
		}
	}

	private void setupMessages() {
		String messagesUri = getString(R.string.messages_url);
		if (messagesUri != null && !messagesUri.isEmpty()) {
			topBar.setRightAltBtnAction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(HomeGridPager.this, MessagesActivity.class);
					startActivity(i);
				}
			});
			updateMessagesIcon();
			topBar.showRightAltBtn();
			checkForMessages();
		} else {
			topBar.hideRightAltBtn();
		}
	}

	private void checkForMessages() {
		String messagesUri = getResources().getString(R.string.messages_url);
		if (messagesUri != null) {
			MessagesCheckTask messagesCheckTask = new MessagesCheckTask(this, new MessagesCheckTask.MessageListener() {
				@Override
				public void onMessagesChecked() {
					updateMessagesIcon();
				}
			});
			// Uses the images pool executor rather than the default thread pool; the null check
			// tests only getString's result, so an empty URL still starts a check.
			messagesCheckTask.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR, messagesUri);
		}
	}

	private void updateMessagesIcon() {
		// A missing flag counts as false and picks the plain icon.
		boolean newMessages = pref.getBoolean("newMessages", false);
		if(newMessages){
			topBar.setRightAltDrawableResource(R.drawable.btn_message_new);
		} else {
			topBar.setRightAltDrawableResource(R.drawable.btn_message);
		}
	}
}
