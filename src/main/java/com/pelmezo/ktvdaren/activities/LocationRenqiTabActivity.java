/*
 * Shows a city's popular songs in a list, two entries per row, loaded page by page through a
 * "getcitymusic" service request keyed by city id and name. The city is read from saved app state
 * when the activity is created and read again when a "CHANGETABINFO" or "BAIDU_AREA_FINISHED"
 * broadcast arrives. Setting flag 72 makes the next window selection refresh the list. Scrolling
 * to the footer fetches the next page, and a run of scroll events in one direction reports window
 * 72 to the parent group. Tapping an entry opens PlaySongAty, and the nested call classes pause
 * the player during phone calls and resume it once the line is idle.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.location.LocationProcessor;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.NewRenqiCommonItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.FlagSwitch;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.LocationHotMusicEntity;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LocationRenqiTabActivity extends BasicActivity implements
		AbsListView.OnScrollListener {

	static final String TAG = LocationRenqiTabActivity.class.getSimpleName();

	/**
	 * Static, so it is shared by every instance; onWindowSelected sets it true and
	 * onWindowDeselected sets it false.
	 */
	public static boolean isWindowSelected;

	/**
	 * Set true only after a tap has started PlaySongAty, so onPause and onResume report to
	 * MobclickAgent only around that screen; onResume clears it again.
	 */
	public static boolean needResumeRefresh = false;

	/**
	 * Marks an outgoing call as pending and pauses the player if it is playing, so the idle case
	 * in PhoneCallListener can later resume it.
	 */
	class NewOutgoingCallReceiver extends BroadcastReceiver {

		/**
		 * onReceive dereferences this without a null check, so it must be assigned before any
		 * broadcast arrives.
		 */
		LocationRenqiTabActivity activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				activity.outgoingCallPending = true;
				Logger2.log("PlaysongActivity", "onReceive");
				// The player is paused only if it is actually playing, so a song the user paused
				// is never resumed by the end of a call.
				if (activity.musicPlayer != null && !activity.musicPlayer.isStoppedOrPaused()) {
					activity.pausedByOutgoingCall = true;
					activity.musicPlayer.pause();
				}
			}
		}
	}

	private Mp3StreamPlayer musicPlayer;

	class PhoneCallListener extends PhoneStateListener {

		/**
		 * True only while this listener holds a pause it made itself on ringing.
		 */
		private boolean pausedByCall;

		/**
		 * Set on RINGING and cleared on the next IDLE, which distinguishes "idle after a ring"
		 * from a plain idle.
		 */
		private boolean ringing;

		LocationRenqiTabActivity activity;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Logger2.log("PhoneCall", "空闲");
				// The ring has ended, whether answered or missed; the player is resumed only if
				// this listener paused it and it is still paused.
				if (ringing) {
					ringing = false;
					Logger2.log("PhoneCall", "来电后空闲");
					if (activity.musicPlayer != null && activity.musicPlayer.isStoppedOrPaused() && pausedByCall) {
						pausedByCall = false;
						activity.musicPlayer.resume();
					}
				}
				// The same resume rule applies to outgoing calls, using the flags that
				// NewOutgoingCallReceiver set on the activity.
				if (activity.outgoingCallPending) {
					activity.outgoingCallPending = false;
					Logger2.log("PlaysongActivity", "去电后空闲");
					if (activity.musicPlayer != null && activity.musicPlayer.isStoppedOrPaused()
							&& activity.pausedByOutgoingCall) {
						activity.pausedByOutgoingCall = false;
						activity.musicPlayer.resume();
					}
				}
				break;

			// Phone call (incoming)
			case TelephonyManager.CALL_STATE_RINGING:
				Logger2.log("PhoneCall", "来电");
				ringing = true;
				if (activity.musicPlayer != null && !activity.musicPlayer.isStoppedOrPaused()) {
					pausedByCall = true;
					activity.musicPlayer.pause();
				}
				break;

			// Nothing is done here, so a paused player stays paused until the state returns to
			// IDLE.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Logger2.log("PhoneCall", "摘机");
				break;

			default:
				break;
			}

		}
	}

	class AreaChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				Log.d(TAG, "action = " + action);
				if ("CHANGETABINFO".equals(action)) {
					Log.d(TAG, "区域选择变更广播 LocationBroadcastReceiver");
					Bundle b = intent.getExtras();
					// "CHANGETABINFO" is acted on only when the intent has an extras bundle,
					// although the bundle's contents are not read; "BAIDU_AREA_FINISHED" needs no
					// extras.
					if (b != null) {
						SharedPrefsConfig config = new SharedPrefsConfig(
								context);
						LocationHolder.appState = config.loadAppState();
						LocationInfo info = LocationHolder.appState.getLocationInfo();
						cityName = LocationProcessor.getInstance()
								.resolveAreaName(info);
						cityId = info.getTargetArea();

						// Flag 72 forces a refresh on the next onWindowSelected regardless of the
						// 120 s interval; if the parent group already holds child 72, the refresh
						// runs right away.
						if (cityName != null) {
							FlagSwitch.setFlag(72, true);
							if (((BasicActivityGroup) getParentGroup()).hasChildWithTag(72)) {
								onWindowSelected();
							}
						}
					}
				} else if ("BAIDU_AREA_FINISHED".equals(action)) {
					SharedPrefsConfig config = new SharedPrefsConfig(context);
					LocationHolder.appState = config.loadAppState();
					LocationInfo info = LocationHolder.appState.getLocationInfo();
					cityName = LocationProcessor.getInstance()
							.resolveAreaName(info);
					cityId = info.getTargetArea();
					if (cityName != null) {
						FlagSwitch.setFlag(72, true);
						if (((BasicActivityGroup) getParentGroup()).hasChildWithTag(72)) {
							onWindowSelected();
						}
					}
				}
			}
		}
	}

	private AreaChangeReceiver areaReceiver;

	/**
	 * Uptime of the last accepted item tap; taps less than 500 ms after it are ignored.
	 */
	private long lastClickTime;

	/**
	 * Created in a field initializer, so posted tasks run on the looper of the thread that
	 * constructs the activity.
	 */
	Handler refreshHandler = new Handler();

	private boolean outgoingCallPending = false;

	private boolean pausedByOutgoingCall = false;

	PhoneCallListener phoneStateListener = null;

	NewOutgoingCallReceiver callReceiver;

	/**
	 * Taken from LocationInfo.getTargetArea() and sent as the CityID request parameter.
	 */
	int cityId = 0;

	private String cityName = "";

	/** The city whose list is shown; the ad banner asks for it. */
	public String getCityName() {
		return cityName;
	}

	/**
	 * This and lastFirstTop hold the previous scroll position, so onScroll can tell the scroll
	 * direction.
	 */
	private int lastFirstVisible;

	private int lastFirstTop;

	private int topBarHeight;

	/**
	 * Restored as the list's bottom footer height after a downward scroll run; an upward run sets
	 * that height to 0.
	 */
	private int bottomBarHeight;

	PullToRefreshListView listView;

	private LoadingDataProgress loadingProgress;

	ListFooterLoadView footerView;

	RenqiAdapter adapter;

	Handler pollHandler = new Handler();

	/**
	 * Keeps entries in one flat list and maps list row r to entries 2r and 2r+1.
	 */
	class RenqiAdapter extends BaseAdapter {
		final LocationRenqiTabActivity activity = LocationRenqiTabActivity.this;

		private static final int MODE_NORMAL = 0;

		final int VIEW_TYPE_FIRST = 0;

		final int VIEW_TYPE_OTHER = 1;

		private int mode = MODE_NORMAL;

		public void setMode(int m) {
			mode = m;
		}

		public int getMode() {
			return mode;
		}

		public class ItemClickListener implements View.OnClickListener {

			/**
			 * The list position of the row, used in onClick to find the row view by its tag.
			 */
			private int row = -1;
			private int viewType = -1;

			public ItemClickListener(int row, int type) {
				this.row = row;
				viewType = type;
			}

			@Override
			public void onClick(View v) {
				final long now = SystemClock.uptimeMillis();
				if (now - lastClickTime >= 500) {
					lastClickTime = now;
					// Cleared first so it ends up true only if an activity is actually started
					// below.
					needResumeRefresh = false;
					final int itemId = v.getId();
					int type = -1;
					// Maps the tapped half of the row to slot 0 (left) or 1 (right); any other
					// view id ends the click.
					switch (itemId) {
					case R.id.renqi_item_left:
						type = 0;
						break;
					case R.id.renqi_item_right:
						type = 1;
						break;
					default:
						return;
					}
					// Looks up the row by a tag equal to its position; if no view carries that
					// tag, or the view is of another type, the tap does nothing.
					View view = listView.findViewWithTag(row);
					if (view instanceof NewRenqiCommonItemView) {
						NewRenqiCommonItemView itemView = (NewRenqiCommonItemView) view;
						LocationHotMusicEntity data = itemView.getRenqiEntityAt(type);

						if (null != data) {
							// 用户id
							int userid = data.getUserid();
							String username = data.getUsernick();
							ImageSource head_pic128 = data.getUserHead();
							String song = data.getSongTitle();
							ImageSource userphoto = data.getThemePic320();
							int book_id = data.getMusicId();
							int musiclen = data.getMusictime();
							int musicsize = data.getMusicSize();
							ImageSource musicpath = data.getMusicPath();
							Intent i = new Intent(
									LocationRenqiTabActivity.this,
									PlaySongAty.class);
							PlaySongAty.putUserExtras(i, userid, username,
									head_pic128);
							PlaySongAty.putSongExtras(i, book_id, song,
									data.getListenCount(),
									data.getFlowerCount(), musicsize, musiclen,
									musicpath, data.getMusicTail());
							PlaySongAty.putChorusExtras(i, data.getIschorus(),
									data.getChorususerid(),
									data.getChorusNick(), data.getChorusHead());
							LocationRenqiTabActivity.this.startActivity(i);
							LocationRenqiTabActivity.needResumeRefresh = true;
						}
					}
				}
			}

		}

		ArrayList<LocationHotMusicEntity> items;

		private ServiceRequest.RequestHandle currentRequest;

		/**
		 * Appends the entries in order and returns the new total; a null list leaves items
		 * unchanged, and items is created lazily.
		 */
		public int addItems(List<LocationHotMusicEntity> list) {
			if (items == null) {
				items = new ArrayList<LocationHotMusicEntity>();
			}
			if (list == null) {
				return items.size();
			} else {
				for (int i = 0; i < list.size(); i++) {
					items.add(list.get(i));
				}
				return items.size();
			}
		}

		public void clearItems() {
			if (items != null) {
				items.clear();
			} else {
				items = new ArrayList<LocationHotMusicEntity>();
			}
		}

		public int getDataSize() {
			return items == null ? 0 : items.size();
		}

		@Override
		public int getItemViewType(int position) {
			// The first row gets its own view type, so it is recycled separately from all other
			// rows.
			return position == 0 ? VIEW_TYPE_FIRST : VIEW_TYPE_OTHER;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			if (items == null) {
				items = new ArrayList<LocationHotMusicEntity>();
			}

			// The row count rounds up: with 5 entries, (5 + 1) / 2 = 3 rows, and the last row
			// holds only one entry.
			return (items.size() + 1) / 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Any request still in flight is cancelled first. A direction of 0 asks for page 1, 1 asks
		 * for the page after those already loaded, and any other value returns without a request.
		 */
		final void requestPage(final Runnable callback,
				int directionForErrorMessage) {

			if (currentRequest != null) {
				currentRequest.cancel();
			}
			int p = 1;
			switch (directionForErrorMessage) {
			case 0:
				break;

			case 1:
				// With 60 entries loaded: (60 + 29) / 30 = 2, so page 3 is requested; the page
				// size of 30 must match the s parameter below.
				p = ((adapter.getDataSize() + 30 - 1) / 30) + 1;
				break;

			default:
				return;
			}

			String body = "";
			// UTF-8 is always supported in Java, so the catch is not reached in practice and body
			// is never left empty.
			try {
				body = "CityID=" + cityId + "&City="
						+ URLEncoder.encode(cityName == null?"":cityName, "UTF-8") + "&i=" + p + "&s="
						+ 30;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Log.d(TAG, body);

			// The handle is kept so the next call can cancel this request; the reply goes to
			// RenqiDataCallback2 together with the direction and callback.
			currentRequest = new ServiceRequest("NewUserMusic.aspx",
					"getcitymusic", body).execute(new RenqiDataCallback2(this,
					directionForErrorMessage, callback));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int viewType = getItemViewType(position);
			NewRenqiCommonItemView itemView;
			// A recycled view is reused only if it is a NewRenqiCommonItemView; otherwise a new
			// row view is built.
			if (convertView != null
					&& convertView instanceof NewRenqiCommonItemView) {
				itemView = (NewRenqiCommonItemView) convertView;
			} else {
				itemView = new NewRenqiCommonItemView(
						LocationRenqiTabActivity.this);
			}
			// Each row shows two entries
			itemView.bindEntities(items, position);

			// Bind listeners...
			for (int i = 0; i < 2; i++) {
				if (position * 2 + i < items.size()) {
					itemView.getRenqiImageAt(i).setOnClickListener(
							new ItemClickListener(position, viewType));
				}
			}

			return itemView;
		}
	}

	/**
	 * Posted by startRefresh to reload the list.
	 */
	private Runnable refreshTask = new RenqiLoadRunnable(this);

	/**
	 * This and bottomLoadState start at 2; updateLoadingState shows the loading progress only when
	 * both are 0.
	 */
	int topLoadState = 2;

	int bottomLoadState = 2;

	/**
	 * These count consecutive scroll events in one direction; each counter is reset when the other
	 * one grows.
	 */
	private int scrollUpCount;

	private int scrollDownCount;

	private long lastRefreshTime;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roket_music_fragment);
		initViews();

		if (areaReceiver == null) {
			areaReceiver = new AreaChangeReceiver();
		}
		IntentFilter filter = new IntentFilter("CHANGETABINFO");
		// initViews has already run, so "BAIDU_AREA_FINISHED" is listened for only when no city
		// name could be resolved from saved state.
		if (cityName == null || "".equals(cityName.trim())) {
			filter.addAction("BAIDU_AREA_FINISHED");
		}
		registerReceiver(areaReceiver, filter);
	}

	private void startPreload() {
		new LocationHotMusicTask(this).executeParallel();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// The list counts as scrolled to the end when the footer is attached and the last child's
		// bottom reaches the list height. An idle footer (status 0) then shows loading and
		// requests the next page; status 2 or 3 hides the footer once the end is out of view.
		if (footerView.getParent() == listView
				&& listView.getChildAt(listView.getChildCount() - 1)
						.getBottom() >= listView.getHeight()) {
			if (footerView.getStatus() == 0) {
				footerView.showLoading();

				// no callback: the request result updates the footer
				adapter.requestPage(null, 1);
			}
		} else if (footerView.getStatus() == 2
				|| footerView.getStatus() == 3) {
			footerView.hideAll();
		}

		int firstVisiblePosition = view.getFirstVisiblePosition();
		View firstChild = view.getChildAt(0);

		if (firstChild != null) {
			int firstTop = firstChild.getTop();

			// 上滑动
			if (firstVisiblePosition > lastFirstVisible
					|| (firstVisiblePosition == lastFirstVisible && firstTop < lastFirstTop)) {
				scrollDownCount = 0;
				scrollUpCount++;
				if (scrollUpCount >= 3) {
					if (firstVisiblePosition > 0) {
						onStackPush(12);
						listView.setBottomFooterHeight(0);
						scrollUpCount = 0;
					}
				}
			}

			// 下滑动
			if (firstVisiblePosition < lastFirstVisible
					|| (firstVisiblePosition == lastFirstVisible && firstTop > lastFirstTop)) {
				scrollUpCount = 0;
				scrollDownCount++;
				if (scrollDownCount >= 3) {
					onStackPop(12);
					listView.setBottomFooterHeight(bottomBarHeight);
					scrollDownCount = 0;
				}
			}

			// The previous position is updated only when a first child exists, so an empty list
			// keeps the old values.
			lastFirstVisible = firstVisiblePosition;
			lastFirstTop = firstTop;
		}
	}

	final void updateLoadingState() {
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			if (topLoadState == 0
					&& bottomLoadState == 0) {
				loadingProgress.showLoadingBriefly("", 0);
			} else {
				loadingProgress.hideLoading();
			}
		}

	}

	/**
	 * Loads the city before building the list, and sets flag 72 at the end so the first
	 * onWindowSelected refreshes.
	 */
	private void initViews() {
		SharedPrefsConfig config = new SharedPrefsConfig(this);
		LocationHolder.appState = config.loadAppState();
		LocationInfo info = LocationHolder.appState.getLocationInfo();
		cityId = info.getTargetArea();
		cityName = LocationProcessor.getInstance().resolveAreaName(info);

		topBarHeight = getResources().getDimensionPixelSize(
				R.dimen.topbar_full_height_with_bound_music);
		bottomBarHeight = ScreenUtil2.getBottomBarHeight(this);

		listView = (PullToRefreshListView) findViewById(R.id.RenqiListview);
		listView.setShowRapidUpwardSlidingPanel(true);
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
		footerView.hideAll();

		// Taps on the footer are handled by RenqiRefreshClickListener2.
		footerView.setOnClickListener(new RenqiRefreshClickListener2(this));
		listView.addFooterView(footerView);

		View pullToRefreshHint = LayoutInflater.from(this).inflate(
				R.layout.list_header_hint, null);
		pullToRefreshHint.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(pullToRefreshHint);
		listView.setTopHeadHeight(topBarHeight);
		listView.setBottomFooterHeight(bottomBarHeight);
		adapter = new RenqiAdapter();
		listView.setAdapter(adapter);
		RenqiRefreshRunnable2 refresher = new RenqiRefreshRunnable2(this);
		// Pull-to-refresh runs RenqiRefreshRunnable2.
		listView.setTask(refresher);
		listView.setOnScrollListener(this);

		loadingProgress = (LoadingDataProgress) findViewById(R.id.renqi_loading);
		loadingProgress.setVisibility(View.GONE);
		startPreload();
		FlagSwitch.setFlag(72, true);
	}

	public void startRefresh() {

		if (refreshTask != null) {
			setRefreshing(true);
			// Removing pending posts first means calls in quick succession leave only one refresh
			// queued.
			refreshHandler.removeCallbacks(refreshTask);
			refreshHandler.post(refreshTask);
		}
	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		com.umeng.analytics.MobclickAgent.onResume(this);
		LocationRenqiTabActivity.isWindowSelected = true;
		Log.d("MobclickAgent", "地区人气onWindowsSelected = " + LocationRenqiTabActivity.isWindowSelected);
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			loadingProgress.showLoading("移动练歌房", 0);
		}
		// A refresh runs if at least 120 s have passed since the last one, or if flag 72 is set.
		// For example, a selection 90 s after a refresh with the flag clear does nothing.
		if (SystemClock.uptimeMillis() - lastRefreshTime >= 120000
				|| FlagSwitch.getFlag(72)) {
			startRefresh();
			lastRefreshTime = SystemClock.uptimeMillis();
			FlagSwitch.setFlag(72, false);
		}
	}

	public void setRefreshing(boolean refreshing) {

	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		isWindowSelected = false;
		Log.d("MobclickAgent", "地区人气onWindowsLostSelected = " + LocationRenqiTabActivity.isWindowSelected);

		com.umeng.analytics.MobclickAgent.onPause(this);
		// Stops any pull-to-refresh loading when the tab loses selection.
		listView.stopLoading();

	}

	@Override
	protected void onDestroy() {
		// Releases the call listener, the call receiver and the area receiver if each was set up;
		// the area receiver is nulled so it is not unregistered twice.
		if (phoneStateListener != null) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if (callReceiver != null) {
			unregisterReceiver(callReceiver);
		}
		if (areaReceiver != null) {
			unregisterReceiver(areaReceiver);
			areaReceiver = null;
		}
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		super.onPause();
		Log.d("MobclickAgent", "地区人气onPause");
		if(needResumeRefresh){
			com.umeng.analytics.MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		Log.d("MobclickAgent", "地区人气onResume");
		super.onResume();
		if(needResumeRefresh){
			com.umeng.analytics.MobclickAgent.onResume(this);
			needResumeRefresh = false;
		}
	}

	/**
	 * Ignores the position and always reports window 72; onStackPop and onStackClear below do the
	 * same.
	 */
	@Override
	protected void onStackPush(int position) {
		getParentGroup().onWindowCreated(72);
	}

	@Override
	protected void onStackPop(int position) {
		getParentGroup().onWindowDestroyed(72);
	}

	@Override
	protected void onStackClear(int position) {
		getParentGroup().onWindowPaused(72);
	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		// Recycles the bitmaps in the whole view tree; clearSelection restores them.
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}

	/**
	 * A null city name is encoded as the empty string, and the method returns null only if the
	 * encoding fails.
	 */
	public String getEncodedCityName() {
		String encodedCityName = null;
		try {
			encodedCityName = URLEncoder.encode(cityName == null ? "":cityName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return encodedCityName;
	}
}
