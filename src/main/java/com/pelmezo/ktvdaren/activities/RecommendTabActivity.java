/*
 * Drives the recommend tab: a pull-to-refresh list with two header views above the recommend
 * sections. The first header is an ad banner pager with a page indicator; the second is a bar with
 * three k-coin actions (check-in, lottery wheel, k-coin charging). onCreate builds the views, and
 * initViews then starts the cache load, banner load, a delayed list refresh and the check-in stats
 * request. Banner auto-play is started or stopped by window selection, window focus, any pending
 * ad request and how far the list is scrolled. Taps on banners, list items and the bar open other
 * screens and set the static launchingActivity flag, which onResume and onPause read before
 * reporting to MobclickAgent. Repeated scrolling in one direction forwards key 50 to the parent
 * group and also changes the list's bottom footer height.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.AdBannerAdapter;
import com.pelmezo.ktvdaren.adapter.RecommendAdapter;
import com.pelmezo.ktvdaren.model.BannerViewPager;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.OnCompleteListener;
import com.pelmezo.ktvdaren.model.PageIndicator;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.SidebarPanel;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.FlagSwitch;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.CategoryInfo;
import com.pelmezo.ktvdarenlib.model.CheckInStatsEntity;
import com.pelmezo.ktvdarenlib.model.FeedItem;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.model.MediaItem;
import com.pelmezo.ktvdarenlib.model.PlayItem;
import com.pelmezo.ktvdarenlib.model.Product;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.ResultInfo;
import com.pelmezo.ktvdarenlib.model.Track;
import com.pelmezo.ktvdarenlib.model.VideoInfo2;
import com.pelmezo.ktvdarenlib.model.VideoItemWrapper;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

public class RecommendTabActivity extends BasicActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, OnCompleteListener {

	/**
	 * Set to true after each screen this class starts, and by onComplete. onResume reports
	 * MobclickAgent.onResume only while it is true and then clears it. onPause reports
	 * MobclickAgent.onPause only while it is true, and does not clear it.
	 */
	public static boolean launchingActivity = false;
	/**
	 * Reference banner size of 720x347. The banner height is screenWidth * 347 / 720 in integer
	 * math; for example, a 1080-pixel-wide screen gives 374760 / 720 = 520. The same size is
	 * divided by the memory class to set the adapter's item size.
	 */
	final private static Point designSize = new Point(720, 347);

	/**
	 * Static flag written by onWindowSelected and onWindowDeselected. It gates the restart of
	 * banner auto-play in onScroll and onWindowFocusChanged.
	 */
	public static boolean windowSelected = true;
	/**
	 * Broadcast action made from this class's name plus ".checkedIn". onCreate registers it
	 * together with the account-change action.
	 */
	public static final String CHECKED_IN_ACTION = RecommendTabActivity.class.getName() + ".checkedIn";

	/**
	 * Taken from ScreenUtil2 in initViews. bottomFooterHeight is the value restored to the list
	 * after repeated upward scrolling.
	 */
	private int topHeadHeight;
	private int bottomFooterHeight;
	private LoadingDataProgress loadingView;

	private BroadcastReceiver accountReceiver;

	ViewPager bannerPager;
	AdBannerAdapter bannerAdapter;
	PageIndicator pageIndicator;

	/**
	 * loadTask is cancelled and replaced on each requestRecommendList call. While adRequest is
	 * non-null, onWindowSelected and onWindowFocusChanged do not schedule banner auto-play.
	 */
	ServiceRequest.RequestHandle loadTask;
	ServiceRequest.RequestHandle adRequest;

	private LinearLayout checkinBonusView;
    private LinearLayout lotteryWheelView;
    private LinearLayout kcoinChargingView;

	private TextView checkinStatusText;

	/**
	 * Position and top pixel offset of the first visible child from the previous onScroll call.
	 * The two counters count consecutive downward and upward scroll callbacks.
	 */
	private int lastFirstVisible;
	private int lastTop;
	private int downScrollCount;
	private int upScrollCount;

	/**
	 * 0 is idle, 1 is checking in, 2 is checked in today, matching the texts in setCheckinStatus.
	 * onClick ignores check-in taps in states 1 and 2.
	 */
	int checkinStatus;

	TelephonyManager telephonyManager;
	OutgoingCallReceiver outgoingCallReceiver;
	
	PullToRefreshListView listView;
	RecommendAdapter listAdapter;
	
	/**
	 * updateLoadingState shows the brief loading view only when both recommendState and
	 * rankingState are 0. Starting at 2 therefore means the loading view is hidden.
	 */
	int recommendState = 2;
	int rankingState = 2;
	int eventState = 2;
	int ktvshopState = 2;

	/**
	 * Paused and resumed by the call listener and the outgoing-call receiver around phone calls.
	 */
	private Mp3StreamPlayer musicPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("RecommendTabActivity", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_activity);
		// The views must exist before the receiver is registered, because a broadcast handled by
		// the receiver may touch them. The receiver is unregistered in onDestroy.
		initViews();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AccountManager.CUR_ACCOUNT_CHANGED_ACTION);
		intentFilter.addAction(CHECKED_IN_ACTION);

		accountReceiver = new RecommendTabReceiver(this);

		registerReceiver(accountReceiver, intentFilter);
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		topHeadHeight = ScreenUtil2.getTopBarFullHeight(this);
		bottomFooterHeight = ScreenUtil2.getBottomBarHeight(this);
		listView = (PullToRefreshListView) this.findViewById(R.id.recommend_listview);
		// Neither the list nor its rows take focus, so taps go straight to the click handlers.
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		LayoutInflater layoutInflate = LayoutInflater.from(this);
		// Pull-to-refresh hint view, given a fixed height from the list_hintview_height dimension.
		View hintview = layoutInflate.inflate(R.layout.list_header_hint, null);
		hintview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(
						R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(hintview);
		listView.setBottomFooterHeight(bottomFooterHeight);
		listAdapter = new RecommendAdapter(this);

		// header
		FrameLayout adViewWrapper = new FrameLayout(this);
		adViewWrapper.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ScreenUtil2.getScreenWidth(this) * designSize.y / designSize.x));
		// The top padding is the header top-margin dimension plus one pixel.
		adViewWrapper.setPadding(0,
				getResources().getDimensionPixelSize(R.dimen.list_header_item_topmargin) + 1, 0, 0);

		bannerPager = new BannerViewPager(this);
		bannerAdapter = new AdBannerAdapter(this);
		int columnSize = 1;
		int rowSize = 1;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = manager.getMemoryClass();
		// The item size scales with the memory class. At 16 or less it is 180x86 (720/4, 347/4).
		// At 48 or less it is 360x173. Above 48, -1 is passed for both values.
		if (memoryClass <= 16) {
			columnSize = designSize.x / 4;
			rowSize = designSize.y / 4;
		} else if (memoryClass <= 48) {
			columnSize = designSize.x / 2;
			rowSize = designSize.y / 2;
		}
		else {
		    columnSize = -1;
		    rowSize = -1;
		}
		bannerAdapter.setItemSize(columnSize, rowSize);
		bannerPager.setAdapter(bannerAdapter);
		((BannerViewPager)bannerPager).setCanDragScrollLoopingLeft(false);
		((BannerViewPager)bannerPager).setCanDragScrollLoopingRight(false);
		
		adViewWrapper.addView(bannerPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The indicator sits centred at the bottom of the banner, lifted by the indicator
		// bottom-margin dimension.
		pageIndicator = new PageIndicator(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.banner_page_indicator_bottommargin);
		pageIndicator.setLayoutParams(lp);
		adViewWrapper.addView(pageIndicator);
		bannerPager.setOnPageChangeListener(new RecommendPageChangeListener(this));

		listView.addHeaderView(adViewWrapper);
		listView.setTopHeadHeight(topHeadHeight);
		// The list's task is a ListReloadRunnable that holds this activity.
		ListReloadRunnable task = new ListReloadRunnable(this);
		listView.setTask(task);

		//获取赚取k币的bar
		LinearLayout moveTaskBarLayout = new LinearLayout(this);
		// The bar's three buttons all use this activity as their click listener, and onClick tells
		// them apart by view id.
		View gainKcoinBar =  (LinearLayout )layoutInflate.inflate(R.layout.gain_kcoin_bar, null);
		checkinBonusView = (LinearLayout)gainKcoinBar.findViewById(R.id.checkin_bonus);
		lotteryWheelView = (LinearLayout)gainKcoinBar.findViewById(R.id.lottery_wheel);
		kcoinChargingView = (LinearLayout)gainKcoinBar.findViewById(R.id.kcoin_charging);

		checkinBonusView.setOnClickListener(this);
		lotteryWheelView.setOnClickListener(this);
		kcoinChargingView.setOnClickListener(this);
		checkinStatusText = (TextView) checkinBonusView.findViewById(R.id.txt_chechin_status);
		// Added after the banner wrapper, so the banner is the first header and the k-coin bar the
		// second.
		listView.addHeaderView(gainKcoinBar);


		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(this);

		loadingView = (LoadingDataProgress) this.findViewById(R.id.recommend_loading);
		loadingView.setVisibility(View.GONE);

		// setCheckinStatus needs checkinStatusText, which is looked up above, so it must run after
		// that lookup. Setting flag 50 makes the next onWindowSelected refresh even if the
		// two-minute interval has not passed.
		loadCheckinData();

		this.loadBannerData();

		FlagSwitch.setFlag(50, true);
		this.scheduleRefresh();
		setCheckinStatus(0);
		loadCheckinStats();
	}

	private void loadBannerData()
	{
		// Banner data is loaded by RecommendAdsLoadTask, run with executeParallel.
		new RecommendAdsLoadTask(this).executeParallel();
	}
	
	/**
	 * Two minutes in milliseconds, compared against SystemClock.uptimeMillis deltas in
	 * onWindowSelected.
	 */
	private final long REFRESH_INTERVAL = 120000;
	private long lastRefreshTime = 0;
	private Handler handler = CacheImageUtil.getMainHandler();

	private void scheduleRefresh() {
		// Removing the pending run first means repeated calls within 200 ms collapse into a single
		// refreshTask run.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 200);
	}

	Runnable refreshTask = new TabReloadRunnable2(this);

	/**
	 * Cancels any request still running so that only one recommend load is live at a time. The
	 * parameter string is always "RecordStart=1&RecordCount=30", so the request covers the first
	 * 30 records. The callback receives the carry flag and the runnable r.
	 */
	void requestRecommendList(Runnable r, boolean carry) {
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}
		String params = String.format("RecordStart=%d&RecordCount=%d", 1, 30);
		loadTask = new ServiceRequest("RecommendService.aspx",
				"getrecommend", params).execute(new RecommendLoadCallback(this, carry, r));
	}

	private void loadCheckinData() {
        new RecommendCacheLoadTask(this).executeParallel();
	}

	/**
	 * Normalises the section's display style. Any style other than 1 or 2 becomes 1, and type 0
	 * always becomes 1. Examples: style 3 with type 1 opens RecommendMoreActivity; style 2 with
	 * type 0 also opens RecommendMoreActivity; style 2 with type 1 opens RecommendMoreListActivity
	 * with single set to true.
	 */
	public void openRecommendMore(int classPosition) {
		ResultInfo info = listAdapter.getSource(classPosition);
		if (info == null) return;

		int infoType = info.getDisplayStyle();
		if (infoType != 1 && infoType != 2) infoType = 1;
		if (info.getType() == 0) infoType = 1;
		Bundle data = new Bundle();
		data.putInt("Type", info.getType());
		data.putInt("ClassId", info.getClassId());
		data.putString("Title", info.getTitle());
		Intent intent = null;
		switch (infoType) {
		case 1:
			intent = new Intent(this, RecommendMoreActivity.class);
			intent.putExtras(data);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(this, RecommendMoreListActivity.class);
			data.putBoolean("single", true);
			intent.putExtras(data);
			startActivity(intent);
			break;
		}
	}

	public void openRecommendItem(int classPosition, int position) {
		ResultInfo info = listAdapter.getSource(classPosition);
		if (info == null) return;

		// Cleared first, so the flag is true afterwards only if one of the branches below actually
		// starts a screen. Section types other than 0 and 1 start nothing.
		launchingActivity = false;
		switch (info.getType()) {
		case 0:
			// Type 0 sections hold CategoryInfo items and open the user space screen. Type 1
			// sections hold VideoInfo2 items and open PlaySongAty.
			CategoryInfo singerInfo = ((ArrayList<CategoryInfo>)info.getItems()).get(position);
			if(singerInfo != null)
			{
				Bundle kj = new Bundle();
				kj.putInt("WoStatus", 2);
				kj.putInt("UserId", singerInfo.getUserId());
				kj.putString("UserName", singerInfo.getUserName());
				Intent intent = new Intent(this, KongjianActivity.class);
				intent.putExtras(kj);
				Log.d("RecommendTabActivity", "跳转至个人空间");
				startActivity(intent);
				launchingActivity = true;
			}
			break;
		case 1:
		    VideoInfo2 item = ((ArrayList<VideoInfo2>)info.getItems()).get(position);
			if (item != null) {
				Intent playSongIntent = new Intent(this, PlaySongAty.class);
				int sid = item.getSid();
				String content = item.getContent();
				ImageSource headIconImageSource = item.getHeadIcon();
				// Song, user and source extras are written by three separate PlaySongAty helpers.
				// The whole item is also attached as a serializable VideoItemWrapper under the key
				// "item".
				PlaySongAty.putSongExtras(playSongIntent, sid, content, headIconImageSource);

				int uid = item.getUid();
				String username = item.getUsername();
				String songTime = item.getSongTime();
				String dispDate = item.getDispDate();
				int numView = item.getNumView();
				int numLike = item.getNumLike();
				ImageSource playSongPicImageSource = item.getPlaySongPic();
				String fullName = item.getFullName();
				PlaySongAty.putUserExtras(playSongIntent, uid, username, songTime, dispDate,
						numLike, numView, playSongPicImageSource, fullName);

				int fSource = item.getFSource();
				int fId = item.getFId();
				int fType = item.getFType();
				String hotwords = item.getHotwords();
				PlaySongAty.putSourceExtras(playSongIntent, fSource, fId, fType, hotwords);

				VideoItemWrapper playItemWrapper = new VideoItemWrapper(item);
				playSongIntent.putExtra("item", playItemWrapper);

				// 读回刚放入的序列化 item，并打印两者的 userId
				VideoItemWrapper readBackItem = (VideoItemWrapper) playSongIntent.getSerializableExtra("item");
				Log.d("AppTag", "RecommendTabActivity::onClick userId = " + item.getSid() + " item.userId = " + playItemWrapper.getUserId() + ", item2.userId = " + readBackItem.getUserId());

				startActivity(playSongIntent);

				launchingActivity = true;
			}
			break;
		}
	}

    @Override
    public void onWindowSelected() {
        super.onWindowSelected();
        windowSelected = true;
        Log.d("MobclickAgent", "广场推荐onWindowsSelected = "+windowSelected);

        // Auto-play resumes on tab selection only when no ad request is pending.
        if (adRequest == null) {
            ((BannerViewPager) bannerPager).scheduleAutoPlay();
        }

        // A refresh runs only while the loading view is enabled, and only if two minutes have
        // passed or flag 50 is set. Example: last refresh at 300000 and now 400000 gives a
        // difference of 100000, which is under 120000, so nothing is reloaded unless flag 50 is
        // set.
        if (loadingView != null && loadingView.isLoadingEnabled()) {
            loadingView.showLoading("移动练歌房", 0);

    		long now = SystemClock.uptimeMillis();
    		if (now - lastRefreshTime >= REFRESH_INTERVAL || FlagSwitch.getFlag(50)) {
    			Logger2.log("RecommendTabActivity", "需要更新数据");
    			scheduleRefresh();
    			lastRefreshTime = SystemClock.uptimeMillis();
    			FlagSwitch.setFlag(50, false);
    		}
        }
        // Pairs with the MobclickAgent.onPause call in onWindowDeselected.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onWindowDeselected() {
        super.onWindowDeselected();
        MobclickAgent.onPause(this);
        windowSelected = false;
        Log.d("MobclickAgent", "广场推荐onWindowsLostSelected = "+windowSelected );
        ((BannerViewPager) bannerPager).cancelAutoPlay();
    }

    boolean windowFocused = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Stored so that onScroll resumes auto-play only while the window has focus.
        windowFocused = hasFocus;
        if (hasFocus) {
            if (windowSelected && adRequest == null) {
                ((BannerViewPager) bannerPager).scheduleAutoPlay();
            }
        } else {
            ((BannerViewPager) bannerPager).cancelAutoPlay();
        }

        super.onWindowFocusChanged(hasFocus);
    }

	@Override
	protected void onDestroy() {
        Log.d("MobclickAgent", "推荐onDestroy");

		((BannerViewPager) bannerPager).cancelAutoPlay();
		super.onDestroy();


		// Stops call-state updates by listening with LISTEN_NONE, then drops the references.
		if (callStateListener != null) {
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen((PhoneStateListener) callStateListener,
					PhoneStateListener.LISTEN_NONE);
			callStateListener = null;
			telephonyManager = null;
		}
		if (outgoingCallReceiver != null) {
			this.unregisterReceiver(outgoingCallReceiver);
			outgoingCallReceiver = null;
		}

		// The account receiver registered in onCreate is unregistered, and the banner adapter
		// reference is dropped.
		if (null != accountReceiver)
		{
			unregisterReceiver(accountReceiver);
			if (null != bannerAdapter)
			{
				bannerAdapter = null;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
        Log.d("MobclickAgent", "推荐onResume = "+windowSelected );
		// Returning from a screen this class started is reported here. Switching between tabs is
		// reported in onWindowSelected instead.
		if (launchingActivity) {
			MobclickAgent.onResume(this);
			launchingActivity = false;
		}
	}
	
	@Override
	protected void onPause() {
        super.onPause();
        Log.d("MobclickAgent", "推荐onPause = "+windowSelected );
		// The flag is left set so that the matching onResume still sees it.
		if (launchingActivity) {
		    Log.d("MobclickAgent", "推荐MobclickAgent.onPause");
		    MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

    @Override
    public void onStackPush(int activityId) {
        // All three stack callbacks forward the fixed key 50 to the parent group, not the activityId
        // argument.
        getParentGroup().onWindowCreated(50);
    }

    @Override
    protected void onStackPop(int activityId) {
        getParentGroup().onWindowDestroyed(50);
    }

    @Override
    protected void onStackClear(int activityId) {
        getParentGroup().onWindowPaused(50);
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * First part: once the first visible position passes 2, auto-play is cancelled and paused;
	 * nearer the top, it is resumed only while the window is both focused and selected. Second
	 * part: counts consecutive scroll callbacks in each direction.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int currentFirstVisibleItem = view.getFirstVisiblePosition();
		if (currentFirstVisibleItem > 2) {
			((BannerViewPager) bannerPager).cancelAutoPlay();
			((BannerViewPager) bannerPager).pauseAutoPlay();
		} else if (windowFocused && windowSelected) {
			((BannerViewPager) bannerPager).resumeAutoPlay();
			((BannerViewPager) bannerPager).scheduleAutoPlay();
		}

		View topChild = view.getChildAt(0);
		if (topChild != null) {
			int top = topChild.getTop();
			// Moving down means a larger first index, or the same index with the top child moved
			// up. After three such callbacks (not at position 0), key 50 goes to onStackPush and
			// the footer is set to 0. Three upward callbacks restore it through onStackPop. A
			// callback with no movement changes neither counter.
			if(currentFirstVisibleItem > lastFirstVisible
					|| (currentFirstVisibleItem == lastFirstVisible && top < lastTop)) {
				upScrollCount = 0;
				++downScrollCount;
				if(downScrollCount >= 3 && currentFirstVisibleItem != 0) {
					onStackPush(50);
					listView.setBottomFooterHeight(0);
					downScrollCount = 0;
				}
			}
			if(currentFirstVisibleItem < lastFirstVisible
					|| (currentFirstVisibleItem == lastFirstVisible && top > lastTop)) {
				downScrollCount = 0;
				++upScrollCount;
				if(upScrollCount >= 3) {
					onStackPop(50);
					listView.setBottomFooterHeight(bottomFooterHeight);
					upScrollCount = 0;
				}
			}
	
			// Saved only when a child exists, so an empty list keeps the previous values.
			lastFirstVisible = currentFirstVisibleItem;
			lastTop = top;
		}
	}

	/**
	 * Cancels any earlier ad request and stops auto-play before requesting ads with empty
	 * parameters. adRequest stays non-null while the request is held, which blocks auto-play
	 * scheduling.
	 */
	final void loadAds() {
		if (adRequest != null) {
			adRequest.cancel();
			adRequest = null;
		}
		((BannerViewPager) bannerPager).cancelAutoPlay();
		adRequest = new ServiceRequest("AdService.aspx", "getads", "").execute(
				new RecommendAdsCallback(this));
	}

	/**
	 * The action comes from the item's score. 0 opens a non-empty URL in a webview. 1 opens an
	 * event. 2 opens a user space. 3 opens a song. 4 opens a KTV shop. 5 opens QR scanning for
	 * logged-in users. Values 6 to 12 navigate through the parent groups. Any other value does
	 * nothing.
	 */
	public void onAdClicked(PlayItem item) {
		int actionType = item.getScore();
		switch (actionType) {
		case 0:
			String url = item.getUrl();
			if (!MiscUtils.isEmptyString(url, true)) {
				Intent t = new Intent();
				t.putExtra("webview_title", "详情");
				t.putExtra("webview_info_url", url);
				t.setClass(this, WebviewInfoActivity.class);
				startActivity(t);
				launchingActivity = true;
			}
			break;
		case 1:
		    FeedItem fi = item.getFeedItem();
			if (fi != null) {
				Intent intent = new Intent(this, EventActivityGroup.class);
				intent.putExtra("ranking_rules_info", fi.getRankingRulesInfo());
				intent.putExtra("poster_url", fi.getPosterUrl());
				intent.putExtra("event_id",fi.getEventId());
				intent.putExtra("info_webpage_url", fi.getInfoWebpageUrl());
				intent.putExtra("poster_origin_height", fi.getPosterOriginHeight());
				intent.putExtra("poster_origin_width", fi.getPosterOriginWidth());
				intent.putExtra("event_title", fi.getEventTitle());
				intent.putExtra("join_button", fi.getJoinButton());
				intent.putExtra("begintime", fi.getBeginTime());
				intent.putExtra("endtime", fi.getEndTime());
				intent.putExtra("button_url", fi.getButtonUrl());
				startActivity(intent);
				launchingActivity = true;
			}
			break;
		case 2:
			Bundle data = new Bundle();
			data.putInt("WoStatus", 2);
			data.putInt("UserId", item.getUserId());
			data.putString("UserName", item.getUserName());
			Intent intent = new Intent(this, KongjianActivity.class);
			intent.putExtras(data);
			startActivity(intent);
			launchingActivity = true;
			break;
		case 3:
			MediaDetail test = item.getMediaDetail();
			if (test != null) {
				int sid = test.getSid();
				test.getUidBlock();
				String content = test.getContent();
				String username = test.getUsername();
				ImageSource source = test.getHeadIcon();
				int uid = test.getUid();
				ImageSource pic = test.getPic();
				int numPlayTimes = test.getNumPlayTimes();
				Intent playSongIntent = new Intent(this, PlaySongAty.class);
				// The news content is the song's title and pic (MusicBasicPath) its audio address;
				// the actor's name and head picture (source) go with the user, and the flower and
				// listen counts (numPlayTimes) in the like and view positions.
				PlaySongAty.putSongExtras(playSongIntent, sid, content, pic);
				PlaySongAty.putUserExtras(playSongIntent, uid, username, test.getSongTime(), test.getDispDate(),
						test.getFlowerCount(), numPlayTimes, source, test.getFullName());
				PlaySongAty.putSourceExtras(playSongIntent, test.getFSource(), test.getFId(), test.getFType(),
						test.getHotwords());
				startActivity(playSongIntent);
				launchingActivity = true;
			}
			break;
		case 4:
			Product product = item.getProduct();
			if (product != null) {
				Intent t = new Intent();
				Bundle bundle = new Bundle();
				// Null shop name and paths are replaced with empty strings before being put in the
				// bundle.
				bundle.putString("ktvshop_name",
						product.getName() == null ? "" : product.getName());
				bundle.putInt("ktvshop_id", product.getId());
				bundle.putString("ktvshop_theme_path", product.getThemePath() == null ? ""
						: product.getThemePath());
				bundle.putString("ktvshop_basicpath", product.getBasicPath() == null ? ""
						: product.getBasicPath());
				bundle.putInt("ktvshop_theme_width", product.getThemeWidth());
				bundle.putInt("ktvshop_theme_height", product.getThemeHeight());
				t.putExtras(bundle);
				t.setClass(this, KtvshopActivityGroup.class);
				startActivity(t);
				launchingActivity = true;
			}
			break;
		case 5:
			AccountManager.AccountState accountState = AccountManager.getInstance().getState();
			// Guests only see a login toast, and launchingActivity stays unchanged.
			if (accountState == AccountManager.AccountState.GUEST) {
				ToastUtils.showShort(RecommendTabActivity.this, "请先登录!");
			} else {
				Intent t = new Intent(this, QRCodeScanAty.class);
				t.putExtra("ViewIndex", 0);
				startActivity(t);
				launchingActivity = true;
			}
			break;
		case 6:
		    AbstractActivityGroup aa = this.getParentGroup();
			if (aa != null) {
				AbstractActivityGroup mainActivityGroup = aa.getHostGroup();
				if (mainActivityGroup != null
						&& mainActivityGroup instanceof MainActivityGroup) {
					BasicSidebarActivityGroup bsag = ((MainActivityGroup) mainActivityGroup)
							.getSidebar();
					if (bsag != null) {
		                SidebarPanel SidePanel = bsag.getLeftSidebarView();
		                if ((SidePanel != null) && (SidePanel instanceof LeftSidebarView)) {
		                    // Reuses the intent variable declared in case 2, since all cases of a
		                    // switch share one scope. The shops screen opens only when the
		                    // sidebar's left panel is a LeftSidebarView.
		                    intent = new Intent(this, KtvshopsActivity.class);
		                    startActivity(intent);
		                    launchingActivity = true;
		                }
					}
				}
			}
			break;
		case 7:
			intent = new Intent(this, EventsActivity.class);
			startActivity(intent);
			launchingActivity = true;
			break;
		case 8:
			intent = new Intent(this, ChorusActivityGroup.class);
			startActivity(intent);
			launchingActivity = true;
			break;
		case 9:
		    AbstractActivityGroup parentGroup = this.getParentGroup();
			if (parentGroup != null) {
				AbstractActivityGroup mainActivityGroup = parentGroup.getHostGroup();
				if (mainActivityGroup != null
						&& mainActivityGroup instanceof MainActivityGroup) {
					BasicSidebarActivityGroup bsg = ((MainActivityGroup) mainActivityGroup)
							.getSidebar();
					if (bsg != null) {
						intent = new Intent(this, AreaSearchActivity.class);
						((MainActivity)bsg).startActivityForResult(intent,
								1);
						launchingActivity = true;
					}
				}
			}
			break;
		case 10:
			// Started through startInGroup, and unlike the other cases it does not set
			// launchingActivity.
			startInGroup(1, 21, SettingActivity.class);
			break;
		case 11:
		    AbstractActivityGroup aag = this.getParentGroup();
			if (aag != null) {
				AbstractActivityGroup mainActivityGroup = aag.getHostGroup();
				if (mainActivityGroup != null
						&& mainActivityGroup instanceof MainActivityGroup) {
					((MainActivityGroup) mainActivityGroup).showSongTab();
				}
			}
			break;
		case 12:
		    Track track = item.getTrack();
			if (track != null) {
			    AbstractActivityGroup abag = this.getParentGroup();
				if (abag != null) {
					AbstractActivityGroup mainActivityGroup = abag.getHostGroup();
					if (mainActivityGroup != null
							&& mainActivityGroup instanceof MainActivityGroup) {
						((MainActivityGroup) mainActivityGroup).showSongTab();
						// After switching to the song tab, the main group's top activity is
						// checked for a ChanggeActivityGroup.
						Activity diange = ((MainActivityGroup) mainActivityGroup).getTopActivity(((MainActivityGroup) mainActivityGroup).getCurrentKey());
						Activity changge = null;
						DiangeTabActivityStyle2 current = null;
						if (diange != null && diange instanceof ChanggeActivityGroup) {
							changge = ((ChanggeActivityGroup) diange).getTopActivity(((ChanggeActivityGroup) diange).getCurrentKey());
							if (changge != null && !(changge instanceof DiangeTabActivityStyle2)) {
								// 当前页不是点歌页时，先切到点歌页再取
								((ChanggeActivityGroup) diange).switchToTab(7);
								changge = ((ChanggeActivityGroup) diange).getTopActivity(((ChanggeActivityGroup) diange).getCurrentKey());
								// After switching to tab 7, the top activity is used only if it is
								// now a DiangeTabActivityStyle2. Otherwise current stays null and
								// the track is not passed on.
								current = changge instanceof DiangeTabActivityStyle2 ? (DiangeTabActivityStyle2)changge : null;
							}else if (changge != null && changge instanceof DiangeTabActivityStyle2) {
								current = (DiangeTabActivityStyle2)changge;
							}
						}
						if (current != null) {
							current.onAccompanyClassClick(track);
						}
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs, then defers to the superclass.
		Log.d("RecommendTabActivity", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void notifySelectionChanged() {
        super.notifySelectionChanged();
        // Recycles bitmaps in the whole window. When the list has scrolled past position 2, the
        // banner pager is passed in separately as well. clearSelection restores both under the
        // same condition.
        BitmapViewHelper.recycleViewTree(this.getWindow().getDecorView());
        if (listView.getFirstVisiblePosition() > 2) {
            BitmapViewHelper.recycleViewTree((View) bannerPager);
        }
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        BitmapViewHelper.restoreViewTree(this.getWindow().getDecorView());
        if (listView.getFirstVisiblePosition() > 2) {
            BitmapViewHelper.restoreViewTree(bannerPager);
        }
    }

	/**
	 * With loading enabled, a brief loading view is shown only when both recommendState and
	 * rankingState are 0. Any other combination hides it.
	 */
	final void updateLoadingState() {
		if (loadingView != null && loadingView.isLoadingEnabled()) {
			if (recommendState == 0
					&& rankingState == 0) {
				loadingView.showLoadingBriefly("", 0);
			} else {
				loadingView.hideLoading();
			}
		}
	}

	/**
	 * On a new outgoing call, marks the call as pending. If the player is playing, it pauses it
	 * and sets resumeAfterCall, so CallStateListener resumes playback when the line goes idle.
	 */
	class OutgoingCallReceiver extends BroadcastReceiver {

		RecommendTabActivity activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				activity.outgoingCallPending = true;
				if (activity.musicPlayer != null
						&& !activity.musicPlayer.isStoppedOrPaused()) {
					activity.resumeAfterCall = true;
					activity.musicPlayer.pause();
				}
			}
		}

	}

	/**
	 * When ringing starts, pauses a playing player and remembers that the call paused it. On idle,
	 * resumes only what a ring or an outgoing call paused, and clears each marker after use.
	 */
	class CallStateListener extends PhoneStateListener {

		RecommendTabActivity activity;
		private boolean ringing;
		private boolean pausedByCall;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (ringing) {
					ringing = false;
					if (activity.musicPlayer != null
							&& activity.musicPlayer.isStoppedOrPaused() && pausedByCall) {
						pausedByCall = false;
						activity.musicPlayer.resume();
					}
				}
				if (activity.outgoingCallPending) {
					activity.outgoingCallPending = false;
					if (activity.musicPlayer != null
							&& activity.musicPlayer.isStoppedOrPaused()
							&& activity.resumeAfterCall) {
						activity.resumeAfterCall = false;
						activity.musicPlayer.resume();
					}
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				ringing = true;
				if (activity.musicPlayer != null
						&& !activity.musicPlayer.isStoppedOrPaused()) {
					pausedByCall = true;
					activity.musicPlayer.pause();
				}
				break;
			}
		}

	}

	CallStateListener callStateListener = null;
	private boolean outgoingCallPending = false;
	private boolean resumeAfterCall = false;

	/**
	 * This activity is passed as the OnCompleteListener to runWhenLoggedIn in onClick, so
	 * completion counts as having launched a screen.
	 */
	@Override
	public void onComplete() {
		launchingActivity = true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.checkin_bonus: {
				// A check-in that is in progress or already done ignores further taps. Otherwise
				// the refresh runnable runs once the user is logged in.
				if (this.checkinStatus == 2 || this.checkinStatus == 1) {
					return;
				} else {
					this.runWhenLoggedIn(new TabActivityRefreshRunnable(this), this);
				}
				break;
			}

			case R.id.lottery_wheel: {
				this.runWhenLoggedIn(new LotteryLaunchRunnable(this), this);
				break;

			}

			case R.id.kcoin_charging: {
				this.runWhenLoggedIn(new KCoinLaunchRunnable(this), this);
				break;
			}

			default: {
				break;
			}
		}
	}

	// 签到
    public void checkIn() {
        int uid = AccountManager.getInstance().getCurrentUid(this);
		// The status is set to 1 before dispatching, so taps during the request are ignored. The
		// request is dispatched under this class's name, with the error toast turned off.
		setCheckinStatus(1);
		RequestSpec checkInUrl = ApiRequests.checkin(uid);
		ApiRequest2<REntity<Integer>> checkInRequest = new CheckInCallback2(this, checkInUrl);
		checkInRequest.setShowErrorToast(false);
		checkInRequest.dispatch(this.getClass().getName());
    }

	/**
	 * Values other than 0, 1 and 2 are stored, but the label text is left unchanged.
	 */
	final void setCheckinStatus(int stat) {
		this.checkinStatus = stat;
		switch (this.checkinStatus) {
			case 0:
				checkinStatusText.setText("每日签到");
				break;
			case 1:
				checkinStatusText.setText("签到中...");
				break;
			case 2:
				checkinStatusText.setText("今日已签到");
				break;
			default:
				break;
		}
	}


	//获取服务器签到状态信息

	public void loadCheckinStats () {
		int uid = AccountManager.getInstance().getCurrentUid(this);
		// A uid of 0 sends no stats request.
		if (uid != 0) {
			RequestSpec checkInStatsStr = ApiRequests.getCheckinStats(uid);
			ApiRequest2<REntity<CheckInStatsEntity>> request =  new CheckInStatusCallback(this, checkInStatsStr);
			request.setShowErrorToast(false);
			request.dispatch(this.getClass().getName());
		}
	}
}
