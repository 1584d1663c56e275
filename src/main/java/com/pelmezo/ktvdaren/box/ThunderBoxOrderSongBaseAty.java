/*
 * Shows recommended songs in a pull-to-refresh list, with a header holding a search box, two
 * shortcut tiles and a divider, and loads further pages as the list reaches its end. loadData runs
 * OrderSongRecommendLoadTask for the first load. Later pages go through requestSongs, which picks
 * a cache mode from the shared page counter. The footer's status decides whether scrolling to the
 * end or tapping the footer sends another request. Subclasses override the protected hooks, such
 * as onSongSelected, openArtistList and openMvSearch, to change where taps lead.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseFragmentActivity;
import com.pelmezo.ktvdaren.activities.FenleidiangeTabActivity;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.RoundCornerImageView;
import com.pelmezo.ktvdaren.model.ScaleImageView;
import com.pelmezo.ktvdarenlib.model.TDBoxRecommendSongEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;

import java.util.ArrayList;
import java.util.List;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

public class ThunderBoxOrderSongBaseAty extends BaseFragmentActivity implements
		OnClickListener, AbsListView.OnScrollListener, OnTouchListener {

	/**
	 * Its refresh task is an OrderSongPageRunnable that holds this activity.
	 */
	PullToRefreshListView listView;

	/**
	 * Backing data for SongListAdapter; getCount reports 0 while this is still null.
	 */
	List<TDBoxRecommendSongEntity> songs;
	SongListAdapter adapter;
	LoadingDataProgress loadingProgress;
	ListFooterLoadView footerView;

	private ViewGroup searchBox;
	private Button rightButton;
	/**
	 * Page used by requestSongs. At 1 requests use CacheMode.OVERRIDE; above 1 they use NO_CACHE.
	 */
	private int page = 1;

	/**
	 * The two counts hold consecutive onScroll steps in one direction. They reset on a change of
	 * direction or at the third step. lastFirstVisible and lastTop keep the previous position for
	 * the comparison.
	 */
	private int upScrollCount;
	private int downScrollCount;
	private int lastFirstVisible;
	private int lastTop;

	@Override
	protected void initData() {
		// findViewById in initViews depends on this layout being set.
		setContentView(R.layout.activity_thunder_box_order_song_aty);
	}

	@Override
	protected void onDestroy() {
		Log.d("ThunderBoxOrderSongAty", "onDestroy");

		super.onDestroy();
	}

	@Override
	protected void loadData() {
		switchToOriginal();
	}

	@Override
	protected void setupContent() {
		// Replaces any earlier list with a new empty one; the adapter reads this field on each
		// call, so no adapter swap is needed.
		songs = new ArrayList<TDBoxRecommendSongEntity>();
	}

	@Override
	protected void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.lv);
		// The runnable is given this activity so it can reach the list, adapter and page methods.
		listView.setTask(new OrderSongPageRunnable(this));

		rightButton = (Button) findViewById(R.id.topbar_txtbtn_right);
		// Keeps the other paddings but triples the right one.
		rightButton.setPadding(rightButton.getPaddingLeft(),
				rightButton.getPaddingTop(), rightButton.getPaddingRight() * 3,
				rightButton.getPaddingBottom());
		rightButton.setText("已点");
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		rightButton.setBackgroundDrawable(null);
		String title = getIntent().getStringExtra("order_song_title");
		TextView titleBar = (TextView) findViewById(R.id.topbar_txt_title);
		// Falls back to "点歌" when the extra is missing or empty.
		titleBar.setText(TextUtils.isEmpty(title) ? "点歌" : title);
		titleBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		findViewById(R.id.topbar_btn_back).setOnClickListener(this);

		LayoutInflater inflater = LayoutInflater.from(ThunderBoxOrderSongBaseAty.this);
		
		View headerView = inflater.inflate(R.layout.list_header_hint2, null);
		LinearLayout.LayoutParams headerLayoutParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.list_hintview_height));
		headerView.setLayoutParams(headerLayoutParam);
		// Header shown while the list is pulled down, sized to list_hintview_height.
		listView.setPullnReleaseHintView(headerView);

		// add search box
		LinearLayout warpper = new LinearLayout(ThunderBoxOrderSongBaseAty.this);
		warpper.setOrientation(LinearLayout.VERTICAL);
		warpper.setLayoutParams(new ListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int padding = (int) getResources().getDimension(
				R.dimen.searchbox_margin_top);
		// With a root given, inflate attaches the layout to the new FrameLayout and returns that
		// FrameLayout. searchBox is therefore the wrapper around the inflated search box.
		searchBox = (ViewGroup) inflater.inflate(
				R.layout.search_searchbox, new FrameLayout(this));
		searchBox.findViewById(R.id.pinyinsearch_search_clear).setVisibility(
				View.GONE);
		// The search field does not take text input here; lifting a finger on it opens the MV
		// search through onTouch.
		searchBox.findViewById(R.id.pinyinsearch_search_py).setOnTouchListener(
				this);
		warpper.addView(searchBox);

		LinearLayout v = (LinearLayout) LayoutInflater.from(
				ThunderBoxOrderSongBaseAty.this).inflate(
				R.layout.thunderbox_diange_class, null);
		// No top padding because the search box sits directly above.
		v.setPadding(padding, 0, padding, padding);
		ScaleImageView artist = (ScaleImageView) v
				.findViewById(R.id.thunderbox_diange_artist);
		ScaleImageView mylist = (ScaleImageView) v
				.findViewById(R.id.thunderbox_diange_mylist);
		artist.loadUrlWithResource("", R.drawable.thunder_box_artists);
		mylist.loadUrlWithResource("", R.drawable.thunder_box_my_song_list);
		artist.setOnClickListener(this);
		mylist.setOnClickListener(this);
		warpper.addView(v);
		// add center line
		View vCenter = new View(ThunderBoxOrderSongBaseAty.this);
		vCenter.setBackgroundColor(0xffd7d7d7);
		// Divider height is padding / 8 in integer pixels. For example, 40 gives 5, and any
		// padding under 8 gives 0.
		vCenter.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, padding / 8));
		warpper.addView(vCenter);

		// Search box, tiles and divider are added as one header view, so they scroll with the
		// songs.
		listView.addHeaderView(warpper);

		footerView = (ListFooterLoadView) LayoutInflater.from(ThunderBoxOrderSongBaseAty.this)
				.inflate(R.layout.list_footer_loader_view, null);
		// Starts hidden; its status drives paging in onScroll and pausePlayback.
		footerView.hideAll();
		listView.addFooterView(footerView);

		adapter = new SongListAdapter();
		listView.setAdapter(adapter);
		loadingProgress = (LoadingDataProgress)findViewById(R.id.loading);
		loadingProgress.setEnabled(true);
		loadingProgress.showLoading("移动练歌房", 0);
	}
	
	/**
	 * rightButton is assigned in initViews, so calling this before then throws. INVISIBLE keeps
	 * the button's space in the top bar.
	 */
	protected void setRightButtonVisible(boolean visible) {
		rightButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void initListeners() {
		footerView.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		listView.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// The footer's parent is the list only while it is laid out, so the last child exists. Its
		// bottom reaching the list height means the end of the list is in view.
		if (footerView.getParent() == listView
				&& listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView
						.getHeight()) {
			// Only status 0 starts a request, and it asks for the current page. Statuses 2 and 3
			// are hidden again once the end is out of view.
			if (footerView.getStatus() == 0) {
				footerView.showLoading();
				requestSongs(getPage());
			}
		} else if (footerView.getStatus() == 2
				|| footerView.getStatus() == 3) {
			footerView.hideAll();
		}

		// track the scroll direction of the list
		int firstVisiPos = view.getFirstVisiblePosition();
		View firstVisibleView = view.getChildAt(0);

		if (firstVisibleView != null) {
			int firstVisiTop = firstVisibleView.getTop();
			// A larger first position, or the same one with a smaller top, counts as scrolling
			// further into the list. For example, position 5 with top -10, then 5 with -30, adds
			// one to upScrollCount.
			if ((firstVisiPos > lastFirstVisible)
					|| (firstVisiPos == lastFirstVisible && firstVisiTop < lastTop)) {
				downScrollCount = 0;
				upScrollCount++;
				// At the third step the count goes back to 0, unless the first visible row is
				// position 0.
				if (upScrollCount >= 3 && firstVisiPos != 0) {
					upScrollCount = 0;
				}
			}

			if ((firstVisiPos < lastFirstVisible)
					|| (firstVisiPos == lastFirstVisible && firstVisiTop > lastTop)) {
				upScrollCount = 0;
				downScrollCount++;
				if (downScrollCount >= 3) {
					downScrollCount = 0;
				}
			}

			// Saved only when a child exists, so an empty list keeps the old reference point.
			lastFirstVisible = firstVisiPos;
			lastTop = firstVisiTop;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			goBack();
			break;
		// A tap on the footer goes to pausePlayback, which resends the page request for statuses 2
		// and 3.
		case R.id.lv_footer:
			pausePlayback();
			break;
		case R.id.thunderbox_diange_artist:
			openArtistList();
			break;
		case R.id.thunderbox_diange_mylist:
			openPlaylist();
			break;
		case R.id.topbar_txtbtn_right:
			openOrderedSongs(v);
			break;
		default:
			break;
		}
	}

	protected void openOrderedSongs(View v) {
		Intent intent = new Intent(ThunderBoxOrderSongBaseAty.this, ThunderBoxYiDianAty.class);
		startActivity(intent);
	}

	/**
	 * Protected so subclasses can change what the back button does.
	 */
	protected void goBack() {
		finish();
	}

	/**
	 * The base opens the search with startActivity. The MV subclass instead expects a result.
	 */
	protected void openMvSearch() {
		Intent myIntent = new Intent(this, ThunderBoxMVSearchActivity.class);
		myIntent.putExtra("stb_type", 1);
		startActivity(myIntent);
	}

	/**
	 * Resends the request for the unchanged current page; resetOrderButton does the same.
	 */
	protected void updateOrderButton() {
		requestSongs(getPage());
	}

	protected void resetOrderButton() {
		requestSongs(getPage());
	}
	
	protected void openArtistList() {
		Intent intent = new Intent(this, FenleidiangeTabActivity.class);
    	intent.putExtra("class_id", 1);
    	intent.putExtra("class_title", "歌星");
    	intent.putExtra("for_box", true);
    	startActivity(intent);
	}

	protected void openPlaylist() {
		Intent intent = new Intent(this, ThunderBoxGedanActivity.class);
    	startActivity(intent);
	}
	
	/**
	 * Acts only when the footer's bottom reaches the list height. Status 2 goes to
	 * updateOrderButton and status 3 to resetOrderButton, and both show loading first. Any other
	 * status does nothing.
	 */
	private void pausePlayback() {
		int currentStatus = footerView.getStatus();
		
		if (footerView.getBottom() >= listView.getHeight()) {

			if (currentStatus == 2) {
				footerView.showLoading();
				updateOrderButton();
			} else if (currentStatus == 3) {
				footerView.showLoading();
				resetOrderButton();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.openMvSearch();
		}
		// Returning false leaves the event to the view's own handling as well.
		return false;
	}
	
	
	/**
	 * Empty in the base, so tapping a row's order button does nothing unless a subclass overrides
	 * this.
	 */
	protected void onSongSelected(TDBoxRecommendSongEntity item) {
		
	}
	

	/**
	 * Stored as the row view's tag, so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		RoundCornerImageView musicImage;
		TextView songName;
		TextView singerName;
		TextView songOrder;
	}

	
	class SongListAdapter extends BaseAdapter {
		private ItemClickListener clickListener;
		
		public SongListAdapter() {
			this.clickListener = new ItemClickListener();

		}
		
		/**
		 * BaseAdapter returns false here, which agrees with getItemId giving 0 for every row.
		 */
		@Override
		public boolean hasStableIds() {
			return super.hasStableIds();
		}

		private class ItemClickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				// The tag is set on each bind, so after recycling the button still reports the
				// song its row now shows.
				TDBoxRecommendSongEntity item = (TDBoxRecommendSongEntity) v.getTag();
				onSongSelected(item);
			}
		}

		@Override
		public int getCount() {
			return ThunderBoxOrderSongBaseAty.this.songs == null ? 0
					: ThunderBoxOrderSongBaseAty.this.songs.size();
		}

		@Override
		public Object getItem(int position) {
			return ThunderBoxOrderSongBaseAty.this.songs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only new rows are inflated and given a holder. A recycled row already has one in its
			// tag.
			if (convertView == null) {
				ViewHolder viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ThunderBoxOrderSongBaseAty.this).inflate(
						R.layout.td_box_recmd_song_item_view, null);
				viewHolder.musicImage = (RoundCornerImageView) convertView
						.findViewById(R.id.thunderbox_diange_item_music_image);
				viewHolder.songName = (TextView) convertView
						.findViewById(R.id.tv_td_box_recmd_song_name);
				viewHolder.singerName = (TextView) convertView
						.findViewById(R.id.tv_td_box_recmd_singer_name);
				viewHolder.songOrder = (TextView) convertView
						.findViewById(R.id.tv_td_box_recmd_song_order);
				convertView.setTag(viewHolder);
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			bindView(vh, (TDBoxRecommendSongEntity) getItem(position));
			return convertView;
		}

		private void bindView(ViewHolder vh, TDBoxRecommendSongEntity song) {
			
			vh.singerName.setText(song.getSinger());
			vh.songName.setText(song.getMusicName());
			// The drawable is used when the singer icon cannot be loaded.
			vh.musicImage.loadUrlWithResource(
					song.getSingerIcon(),
					R.drawable.personalinfo_defaultheadimage_style2);
			vh.songOrder.setTag(song);
			// One listener instance is shared by every row; the tag tells the songs apart.
			vh.songOrder.setOnClickListener(clickListener);
		}
	}

	/**
	 * Pre-increments, so from page 1 it returns 2. Called after each good reply; setPage is the
	 * only other writer.
	 */
	int nextPage() {
		return ++page;
	}

	void setPage(int page) {
		this.page = page;
	}

	int getPage() {
		return page;
	}

	private void switchToOriginal() {
		// Each call builds a new task; loadData uses this for the first load.
		OrderSongRecommendLoadTask runnable = new OrderSongRecommendLoadTask(ThunderBoxOrderSongBaseAty.this);
		runnable.executeParallel();
	}

	void requestSongs(int channleId) {

		// The cache mode follows the stored page, not the argument. For example, page 1 gives
		// OVERRIDE and page 2 gives NO_CACHE. channleId and a count of 30 go to
		// ApiRequests.getWxHot.
		NetworkManager.CacheMode cacheMode = getPage() == 1 ? NetworkManager.CacheMode.OVERRIDE
				: NetworkManager.CacheMode.NO_CACHE;
		OrderSongRecommendRequestListener listener = new OrderSongRecommendRequestListener(
				ThunderBoxOrderSongBaseAty.this, cacheMode, ApiRequests.getWxHot(
						channleId, 30));
		// getClass returns the runtime class, so a subclass dispatches under its own name, not the
		// base's.
		listener.dispatch(getClass().getName());

	}
	
}
