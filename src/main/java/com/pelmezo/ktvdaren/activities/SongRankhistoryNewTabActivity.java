/*
 * Shows a paged list of song entries for one bzId, in either the newest or the popular order
 * depending on the "ActivityStatus" extra. Pages of 30 are fetched through an ApiRequest2 handled
 * by SongRankHistoryCallback. The list refreshes on pull-to-refresh, shortly after creation, and
 * again on window selection once five minutes have passed. It appends pages when scrolled to the
 * footer. Scroll direction is turned into stack push and pop calls forwarded to the parent group.
 * Phone-call handlers stop a playing Mp3StreamPlayer on a call and resume it once the phone
 * returns to idle.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.SongHistoryNewItemView;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.SongNewTopInfoEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class SongRankhistoryNewTabActivity extends BasicActivity implements
		AbsListView.OnScrollListener {
	PullToRefreshListView listView;
	RankAdapter adapter;
	LoadingDataProgress loadingProgress;
	private int userId;
	private Bundle intentExtras;
	private boolean navigating = false;
	private int topHeight = 0;
	private int bzId = 0;
	private long lastClickTime;
	private long lastRefreshTime = 0;
	/**
	 * 5 * 60 * 1000 = 300000 ms; onWindowSelected compares SystemClock.uptimeMillis() deltas
	 * against this value.
	 */
	private final long refreshIntervalMillis = 5 * 60 * 1000; // 5分钟

	/**
	 * Selects both the request key in loadPage and which activity id onScroll pushes or pops.
	 */
	private int activityStatus = 0; // 列表类型，0=最新 1=人气
	private int extraStatus = 0; // 保有值
	private String extraName = ""; // 保有值

	private boolean initialized = false;
	/**
	 * Created during construction, so it is bound to the looper of the thread building the
	 * activity; scheduleRefresh posts the load task on it.
	 */
	private Handler handler = new Handler(); // in UI-Thread context

	/** 呼出电话处理 */
	private boolean outgoingCallPending = false;
	private Mp3StreamPlayer musicPlayer;
	private boolean resumePlayAfterCall = false;
	OutgoingCallReceiver outgoingCallReceiver;
	/** 来电处理 */
	TelephonyManager telephonyManager;
	PhoneCallListener phoneCallListener = null;

	CommonPopupWindow contentLoader = null;
	Handler mainHandler = new Handler(Looper.getMainLooper());
	ListFooterLoadView footerView;

	private int firstVisibleItem;
	private int firstItemOffset;

	/**
	 * Written by onScrollStateChanged and read in onScroll, so gestures are ignored while a fling
	 * is in progress.
	 */
	volatile int scrollState;
	volatile boolean scrollingDown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attentionfans_activity);
		initViews();

		firstVisibleItem = 0;
		firstItemOffset = 0;
	}

	private String userName = ""; // ownerName

	/**
	 * Reads the current user and the intent extras, then wires the list, header hint, footer and
	 * adapter before scheduling the first load.
	 */
	private void initViews() {

		UserInfoEntity user = AccountManager.getInstance().getCurrentUser(
				this);
		if (user != null ) {
			userId = user.getUserid();// owner
			userName = user.getUsername();
		}
		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			// Without extras, bzId and activityStatus keep their field defaults of 0.
			bzId = intentExtras.getInt("bzid", 0);
			activityStatus = intentExtras.getInt("ActivityStatus", 0);
		} else {
			extraStatus = 0;
			extraName = "";
			activityStatus = 0; // 新增歌曲
		}

		// The list needs the combined height of the top bar and its submenu so its header sits
		// below both.
		topHeight = ScreenUtil2.getTopBarFullHeight(this)
				+ ScreenUtil2.getTopBarSubmenuHeight(this);

		listView = (PullToRefreshListView) findViewById(R.id.attentionfans_listview);
		listView.setTopHeadHeight(topHeight);
		listView.setBottomFooterHeight(0);
		listView.setHeaderDividersEnabled(false);

		SongRankHistoryRefreshTask refreshTask = new SongRankHistoryRefreshTask(
				this);
		listView.setTask(refreshTask);

		LayoutInflater inflater = LayoutInflater.from(this);
		View headerHintView = inflater.inflate(R.layout.list_header_hint, null);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(
						R.dimen.list_hintview_height));
		headerHintView.setLayoutParams(lp);
		listView.setPullnReleaseHintView(headerHintView);

		footerView = (ListFooterLoadView) inflater.inflate(
				R.layout.list_footer_loader_view, null);
		// The footer starts hidden; onScroll shows its loading state when the user reaches the
		// bottom while its status is 0.
		footerView.hideAll();
		footerView.setOnClickListener(new SongRankFooterClickListener(
				this));
		listView.addFooterView(footerView);

		adapter = new RankAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		loadingProgress = (LoadingDataProgress) findViewById(R.id.attentionfans_loading);
		loadingProgress.setVisibility(View.GONE);
		if (loadingProgress != null) {
			loadingProgress.setEnable(true);
			loadingProgress.showLoading("移动练歌房", 0);
		}

		// The first page is loaded through the same delayed runnable used by later refreshes.
		scheduleRefresh();
	}

	/**
	 * Built in a field initializer, so it exists before onCreate calls scheduleRefresh.
	 */
	private Runnable refreshRunnable =new SongRankHistoryLoadTask(this);

	public void scheduleRefresh() {
		if (refreshRunnable != null) {
			// Removing before posting collapses repeated calls into a single run 200 ms after the
			// last call.
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, 200);
		}
	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		
		long now = SystemClock.uptimeMillis();
		// lastRefreshTime starts at 0, so with an uptime of 400000 ms the check 400000 - 0 >=
		// 300000 triggers a refresh; a second selection 60000 ms later is skipped.
		if (now - lastRefreshTime >= refreshIntervalMillis) {
			if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
				loadingProgress.showLoading("移动练歌房", 0);
			}
			scheduleRefresh();
			lastRefreshTime = SystemClock.uptimeMillis();
		}
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Bottom is reached when the footer is attached and the last child's bottom is at or below
		// the list height.
		if (footerView.getParent() == listView
				&& listView
						.getChildAt(listView.getChildCount() - 1)
						.getBottom() >= listView.getHeight()) { // 滑到底部了
			if (footerView.getStatus() == 0) {

				footerView.showLoading();
				// Append mode requests the page after the items already held; see loadPage.
				adapter.loadPage(null, RankAdapter.LOADMODE_APPEND);
			}
		} else if (footerView.getStatus() == 2
				|| footerView.getStatus() == 3) {

			footerView.hideAll();
		}

		// Direction comes from comparing the first visible position and its top offset with the
		// values saved on the previous call. For example, item 3 moving from offset -10 to -40
		// counts as scrolling down.
		int firstItem = view.getFirstVisiblePosition(); // 第一条可见的item编号
		View firstItemView = view.getChildAt(0);
		Logger2.log("SongRankhistoryNewTabActivityLOG",
				"onscrolling");
		if (firstItemView != null) {
			int offset = firstItemView.getTop();
			Logger2.log("SongRankhistoryNewTabActivityLOG",
					"diangeonscroll curFirstItem = " + firstItem
							+ "   firstItem = " + this.firstVisibleItem
							+ "   curOffset = " + offset + "   offset = "
							+ firstItemOffset);
			if (firstItem > this.firstVisibleItem
					|| (firstItem == this.firstVisibleItem && offset < this.firstItemOffset)) {
				scrollingDown = true;
				// While the list is shifted down, it pops and returns without saving the position,
				// so the next call still compares against the older values.
				if (listView.getTop() > 0) { // listview不在原先的位置
					// Push and pop calls are skipped during a fling and only made for touch
					// scrolling or idle states.
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						if (this.activityStatus == 0) {

							this.onStackPop(R.id.nowattion_activity_id);
						} else {

							this.onStackPop(R.id.popular_activity_id);
						}
					}
					return;
				} else {
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						if (this.activityStatus == 0) {
							this.onStackPush(R.id.nowattion_activity_id); // 隐藏主界面底部brand
						} else {
							this.onStackPush(R.id.popular_activity_id);
						}
					}
				}
			}
			// Scrolling up is the mirror case: an earlier first item, or the same item with a
			// larger offset.
			if (firstItem < this.firstVisibleItem
					|| (firstItem == this.firstVisibleItem && offset > this.firstItemOffset)) {
				scrollingDown = false;
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					if (this.activityStatus == 0) {
						this.onStackPop(R.id.nowattion_activity_id); // 显示主界面底部brand
					} else {
						this.onStackPop(R.id.popular_activity_id);
					}
				}
			}
			// Saved only when a child exists, so an empty list keeps the previous values.
			this.firstVisibleItem = firstItem;
			this.firstItemOffset = offset;
		}
	}

	// 只处理本页面的id，交给父容器
	@Override
	public void onStackPush(int id) {
		if (id == getActivityId() && getParentGroup() != null)
			getParentGroup().onWindowCreated(id);
		
	}

	@Override
	protected void onStackPop(int id) {
		if (id == getActivityId() && getParentGroup() != null)
			getParentGroup().onWindowDestroyed(id);
	}

	@Override
	protected void onStackClear(int id) {
		if (id == getActivityId() && getParentGroup() != null)
			getParentGroup().onWindowPaused(id);
	}

	@Override
	protected void onStart() {
		Logger2.log("SongRankhistoryNewTabActivityLOG", "onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Logger2.log("SongRankhistoryNewTabActivityLOG", "onReStart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		Logger2.log("SongRankhistoryNewTabActivityLOG", "onPause");
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		navigating = true;
	}

	@Override
	protected void onDestroy() {
		Logger2.log("SongRankhistoryNewTabActivityLOG", "onDestroy");
		if (contentLoader != null) {
			contentLoader.forceDismiss();
			contentLoader = null;
		}
		super.onDestroy();
		if (phoneCallListener != null) {
			if (telephonyManager == null) {
				telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			}
			telephonyManager
					.listen(phoneCallListener, PhoneCallListener.LISTEN_NONE);
		}
		if (outgoingCallReceiver != null) {
			unregisterReceiver(outgoingCallReceiver);
			outgoingCallReceiver = null;
		}
	}

	@Override
	public void finish() {
		Logger2.log("SongRankhistoryNewTabActivityLOG", "finish");
		// finish only asks the popup to dismiss itself later, while onDestroy dismisses it at
		// once.
		if (contentLoader != null) {
			/** 寻求自动关闭 */
			contentLoader.scheduleTryDismiss();
		}
		super.finish();
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		View contentView = getWindow().getDecorView();
		BitmapViewHelper.restoreViewTree(contentView);
	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		View contentView = getWindow().getDecorView();
		BitmapViewHelper.recycleViewTree(contentView);
	}

	/**
	 * On RINGING it stops the player if it is playing and remembers to resume. On IDLE it resumes
	 * for an ended incoming call and, separately, for an ended outgoing call flagged by
	 * OutgoingCallReceiver.
	 */
	class PhoneCallListener extends PhoneStateListener {
		SongRankhistoryNewTabActivity activity;

		/** 是否有来电 */
		private boolean incomingCallActive;
		/** 来电结束后要继续播放 */
		private boolean resumeAfterCall;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Logger2.log("PhoneCall", "空闲");
				// 通话挂断
				if (incomingCallActive) {
					incomingCallActive = false;
					Logger2.log("PhoneCall", "来电后空闲");
					if (activity.musicPlayer != null
							&& activity.musicPlayer.isStoppedOrPaused()) {
						// 通话结束后，回复音乐播放
						if (resumeAfterCall) {
							resumeAfterCall = false;
							activity.musicPlayer.resume();
						}
					}
				}
				// Checked independently of the incoming branch, so one IDLE event can clear both
				// pending states.
				if (activity.outgoingCallPending) {

					activity.outgoingCallPending = false;
					Logger2.log("PlaysongActivity", "去电后空闲");
					if (activity.musicPlayer != null
							&& activity.musicPlayer.isStoppedOrPaused()) {

						// 通话结束后，回复音乐播放
						if (activity.resumePlayAfterCall) {
							activity.resumePlayAfterCall = false;
							activity.musicPlayer.resume();
						}
					}
				}

				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				Logger2.log("PhoneCall", "摘机");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Logger2.log("PhoneCall", "来电");
				incomingCallActive = true;
				if (activity.musicPlayer != null
						&& !activity.musicPlayer.isStoppedOrPaused()) {
					resumeAfterCall = true;
					activity.musicPlayer.stop();
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Marks an outgoing call as pending and stops playback if it is running, leaving the resume to
	 * PhoneCallListener's IDLE branch.
	 */
	class OutgoingCallReceiver extends BroadcastReceiver {
		SongRankhistoryNewTabActivity activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				activity.outgoingCallPending = true;
				Logger2.log("PlaysongActivity", "onReceive");
				if (activity.musicPlayer != null
						&& !activity.musicPlayer.isStoppedOrPaused()) {
					activity.resumePlayAfterCall = true;
					activity.musicPlayer.stop();
				}
			}
		}

	}

	public class RankAdapter extends BaseAdapter {
		final SongRankhistoryNewTabActivity activity = SongRankhistoryNewTabActivity.this;
		/**
		 * Kept only through getPage and setPage; loadPage works out the page from the item count
		 * instead.
		 */
		private int page = 0;
		private List<SongNewTopInfoEntity> items;
		private ApiRequest2<?> currentRequest; // nullable

		public int getPage() {
			return page;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public RankAdapter() {
			super();
			if (items == null) {
				items = new ArrayList<SongNewTopInfoEntity>();
			} else
				items.clear();
		}

		/**
		 * Appends values in order and notifies the list. A null argument returns the current size
		 * without notifying.
		 */
		public int addItems(List<SongNewTopInfoEntity> values) {
			if (items == null) {
				items = new ArrayList<SongNewTopInfoEntity>();
			}
			if (values == null) {
				return items.size();
			}
			for (int i = 0; i < values.size(); i++) {
				items.add(values.get(i));
			}
			notifyDataSetChanged();
			return items.size();
		}

		/**
		 * Does not call notifyDataSetChanged, so the caller must notify after clearing.
		 */
		public void clearItems() {
			if (items != null) {
				items.clear();
			} else {
				items = new ArrayList<SongNewTopInfoEntity>();

			}
		}

		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public int getCount() {
			if (items == null) {
				items = new ArrayList<SongNewTopInfoEntity>();
			}
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			if (items == null) {
				items = new ArrayList<SongNewTopInfoEntity>();
			}
			if (position >= 0 && position < items.size()) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public static final int LOADMODE_REFRESH = 0;
		public static final int LOADMODE_APPEND = 1;

		/**
		 * Any earlier in-flight request is cancelled first, so only the newest load reaches the
		 * callback. An unknown mode or status returns after that cancel without issuing a new
		 * request.
		 */
		final void loadPage(final Runnable successPostTask, final int loadMode) {
			if (currentRequest != null) {
				currentRequest.cancel();

			}
			int newpage = 1;
			if (loadMode == LOADMODE_REFRESH) {
				// refresh

				newpage = 1;
			} else if (loadMode == LOADMODE_APPEND) {
				// append

				newpage = 1 + (adapter.getItemCount() + 30 - 1)
						/ 30;
			} else {
				return;
			}
			int size = 30;
			String requestKey = "";
			// Status 0 uses "newumbybzno" and status 1 uses "topumbybzno"; any other value loads
			// nothing.
			if (activityStatus == 0) {
				requestKey = "newumbybzno";
			} else if (activityStatus == 1) {
				requestKey = "topumbybzno";
			} else {
				return;
			}
			// The callback receives the adapter, load mode and optional success task, so it
			// decides whether results replace or extend the items.
			ApiRequest2<REntity<List<SongNewTopInfoEntity>>> serviceRequest = new SongRankHistoryCallback(
					this, ApiRequests.requestMusicDetail(bzId, newpage, size, 90, requestKey),
					loadMode, successPostTask);

			// Volley policy with a 2500 ms timeout, 2 retries and a backoff multiplier of 1.0, so
			// every attempt keeps the same timeout.
			serviceRequest.setRetryPolicy(new DefaultRetryPolicy(2500,
					2, 1.0f));
			// Stored so the next loadPage call can cancel it.
			currentRequest = serviceRequest;
			serviceRequest.dispatch(getClass().getName());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SongHistoryNewItemView itemView = null;
			// A new view is inflated only when the recycled view is absent or of another type. Its
			// listener is attached once and reused across rebinds.
			if (convertView == null || !(convertView instanceof SongHistoryNewItemView)) {
				itemView = (SongHistoryNewItemView) LayoutInflater.from(
						SongRankhistoryNewTabActivity.this).inflate(
						R.layout.songhistorynew_listitem, null);
				ItemClickListener clickListener = new ItemClickListener(itemView);
				itemView.getmUserImage().setOnClickListener(clickListener);
				itemView.getmOperation().setOnClickListener(clickListener);
			} else {
				itemView = (SongHistoryNewItemView) convertView;
			}
			// activityStatus is passed so the item view can render according to the list type.
			itemView.bind((SongNewTopInfoEntity) getItem(position), position, activityStatus);
			return itemView;
		}

		public class ItemClickListener implements View.OnClickListener {
			SongHistoryNewItemView itemView;

			public ItemClickListener(SongHistoryNewItemView itemView) {
				super();
				this.itemView = itemView;
			}

			@Override
			public void onClick(View v) {
				long curClickTime = SystemClock.uptimeMillis();
				// One 500 ms debounce covers every item, since lastClickTime belongs to the
				// activity; a click within 500 ms of the last accepted one is dropped.
				if (curClickTime - lastClickTime >= 500) {
					lastClickTime = curClickTime;
				} else {
					return;
				}
				SongRankhistoryNewTabActivity.this.navigating = false;
				// Read from the item view at click time, so a recycled view acts on the entity it
				// is currently bound to.
				SongNewTopInfoEntity entity = itemView.getSongHistoryNewInfoEntity();
				if (entity != null) {
					switch (v.getId()) {
					// The avatar opens KongjianActivity with WoStatus 2 and the entry owner's id
					// and nickname.
					case R.id.history_new_item_headimage:
						Bundle b = new Bundle();
						b.putInt("WoStatus", 2);
						b.putInt("UserId", entity.getUserId());
						b.putString("UserName",  entity.getUserNick());
						Intent intent = new Intent(
								SongRankhistoryNewTabActivity.this,
								KongjianActivity.class);
						intent.putExtras(b);
						SongRankhistoryNewTabActivity.this
								.startActivity(intent);
						navigating = true;
						break;
					// The play button opens PlaySongAty carrying owner, song and chorus details
					// through its put*Extras helpers.
					case R.id.history_new_play:

						Intent songIntent = new Intent(
								SongRankhistoryNewTabActivity.this,
								PlaySongAty.class);

						// owner info
						PlaySongAty.putUserExtras(songIntent,
								entity.getUserId(),
								entity.getUserNick(),
								entity.getUserHeadPath());

						// song base info
						PlaySongAty.putSongExtras(
								songIntent,
								entity.getMusicId(),
								entity.getMusicName(),
								entity.getListenCount(),
								entity.getFlowerCount(),
								entity.getMusicSize(),
								entity.getMusicTime(),
								entity.getMusicBasicPath(), null);
						// chorus info
						PlaySongAty.putChorusExtras(
								songIntent,
								entity.getIsChorus(),
								entity.getChorusUserID(),
								entity.getChorusNick(),
								entity.getStartChorusUserHead200());

						// Null-checks the path object so logging works for entries without a music
						// path.
						Logger2.log(
								"ly_play",
								" song path路径tempUrl="
										+ (entity.getMusicBasicPath() == null ? ""
												: entity.getMusicBasicPath()
														.getFullUrl())
										+ "\nuniName="
										+ (entity.getMusicBasicPath() == null ? ""
												: entity.getMusicBasicPath()
														.getFileName()));
						navigating = true;
						SongRankhistoryNewTabActivity.this
								.startActivity(songIntent);
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
