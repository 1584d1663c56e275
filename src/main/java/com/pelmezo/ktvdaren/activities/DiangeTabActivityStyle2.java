/*
 * Runs the song-picking tab: a pull-to-refresh list with a search-box header, a banner pager
 * header and a class list. initViews builds the headers, shows any cached class list from the
 * offline store and posts a delayed reload through scheduleRefresh. loadClasses cancels any
 * request in flight and stops banner auto-play while a new one runs. Auto-play state follows
 * windowSelected, windowFocused, currentRequest and how far the list is scrolled. Three scroll
 * events in one direction call the host group and zero or restore the list's head and foot
 * heights, and a class click opens one of three screens by class type.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.live.PickingManager;
import com.pelmezo.ktvdaren.adapter.AccompanyBannerAdapter;
import com.pelmezo.ktvdaren.adapter.AccompanyNormalClassAdapter;
import com.pelmezo.ktvdaren.adapter.BannerPagerAdapter;
import com.pelmezo.ktvdaren.model.BannerViewPager;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PageIndicator;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.FlagSwitch;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.XMLHandler.ClassListHandler;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.Track;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

/**
 * target 1 marks a launch from another screen, in which case targetStr is forwarded to every class
 * screen this tab opens.
 */
public class DiangeTabActivityStyle2 extends BasicActivity implements
		AbsListView.OnScrollListener {

	private String logTag = "DiangeTabActivityStyle2LOG";
	int target;// 跳转参数，1从其它界面跳转过来

	/**
	 * Saved pixel heights that onScroll puts back on the list after downward scrolling.
	 */
	private int topHeadHeight = 0;
	private int bottomFooterHeight = 0;

	String targetStr;// 跳转参数为1时传递
	PullToRefreshListView listView;
	AccompanyNormalClassAdapter classAdapter;
	BannerViewPager bannerPager;
	android.support.v4.view.PagerAdapter pagerAdapter;
	PageIndicator pageIndicator;
	LoadingDataProgress loadingProgress;
	private FrameLayout searchBoxHeader; // 搜索框

	/**
	 * Tracks the latest loadClasses request; auto-play is restarted by the window callbacks only
	 * while this is null.
	 */
	ServiceRequest.RequestHandle currentRequest;

	private int lastFirstVisible = 0;
	private int lastTop = 0;
	/**
	 * Consecutive scroll events in each direction; each resets the other, so only three in a row
	 * trigger a change.
	 */
	private int upScrollCount;
	private int downScrollCount;
	private long lastRefreshTime = 0L;
	/**
	 * Two minutes, in uptime milliseconds, between reloads on tab selection.
	 */
	private final long refreshInterval = 120000L;
	private Handler handler = new Handler();
	private boolean hasLoaded = false;
	private Runnable refreshTask = new TabReloadRunnable(this);

	String preSearchText;
	
	
	@Override
	public void onCreate(Bundle savedInslanceState) {
		super.onCreate(savedInslanceState);
		
		
		setContentView(R.layout.diange_activity_style2);

		Intent intent = getIntent();
		// A missing extra reads as 0, so target is 1 only when the caller sets it.
		target = intent.getIntExtra("target", 0);
		if (target == 1) {
			PickingManager.pushActivity(this);
			targetStr = intent.getStringExtra("targetStr");
		}
		
		preSearchText = intent.getStringExtra("preSearchText");

		initViews();

	}

	private void initViews() {
		// The local shadows the field, which is set on the next line to the same value.
		int topHeadHeight = getResources().getDimensionPixelSize(R.dimen.topbar_full_height_with_bound_music);
		this.topHeadHeight = topHeadHeight;
		bottomFooterHeight = ScreenUtil2.getBottomBarHeight(this);

		listView = (PullToRefreshListView) findViewById(R.id.diange_listview);
		listView.setTopHeadHeight(topHeadHeight);
		listView.setBottomFooterHeight(bottomFooterHeight);
		TabRefreshRunnable refresh = new TabRefreshRunnable(this);
		listView.setTask(refresh);

		// Hint view
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent, so explicit layout params give it full width and the
		// hint-view height.
		View headerView = inflater.inflate(R.layout.list_header_hint2, null);
		headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(
						R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(headerView);
		listView.setHeaderBackgroudColor(getResources().getColor(
				R.color.searchbox_wraper_bg_color));
		searchBoxHeader = (FrameLayout) inflater.inflate(
				R.layout.search_searchbox, new FrameLayout(this));
		searchBoxHeader.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ImageButton clearButton = (ImageButton) searchBoxHeader
				.findViewById(R.id.pinyinsearch_search_clear);
		clearButton.setVisibility(View.GONE);
		// A transparent button covering the whole search box takes every tap, so touches go to
		// TabClickListener instead of the box's own views.
		Button mask = new Button(this);
		mask.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mask.setOnClickListener(new TabClickListener(this));
		mask.setBackgroundColor(0);
		searchBoxHeader.addView(mask);
		// Headers are added in order, so the search box sits above the banner; header rows count
		// as positions in onScroll and notifySelectionChanged.
		listView.addHeaderView(searchBoxHeader);

		// Banner
		int screenWidth = ScreenUtil2.getScreenWidth(this);
		Point bp = designSize;
		// Keeps the 720:347 design ratio with integer division: a 1080-pixel screen gives
		// 1080*347/720 = 520.5, truncated to 520.
		int bannerHeight = screenWidth * bp.y / bp.x;
		FrameLayout bannerContainer = new FrameLayout(this);
		bannerContainer.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
		bannerPager = new BannerViewPager(this);
		pagerAdapter = new AccompanyBannerAdapter(this);
		ActivityManager actManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		int memoryLevel = actManager.getMemoryClass();
		// 内存较小时降低banner图片尺寸
		int itemWidth = -1, itemHeight = -1;
		// getMemoryClass is the per-app heap limit in megabytes: up to 32 gives banner items of
		// 180x86, a quarter of the design size, up to 48 gives 360x173, and above that both stay
		// -1.
		if (memoryLevel <= 32) {
			itemWidth = designSize.x / 4;
			itemHeight = designSize.y / 4;
		} else if (memoryLevel <= 48) {
			itemWidth = designSize.x / 2;
			itemHeight = designSize.y / 2;
		}
		((BannerPagerAdapter)pagerAdapter).setItemSize(itemWidth, itemHeight);
		bannerPager.setAdapter(pagerAdapter);
		bannerPager.setCanDragScrollLoopingLeft(false);
		bannerPager.setCanDragScrollLoopingRight(false);
		bannerContainer.addView(bannerPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		pageIndicator = new PageIndicator(this);
		FrameLayout.LayoutParams indParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		indParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		indParam.bottomMargin = getResources().getDimensionPixelSize(R.dimen.banner_page_indicator_bottommargin);
		pageIndicator.setLayoutParams(indParam);
		bannerContainer.addView(pageIndicator);
		bannerPager.setOnPageChangeListener(new TabPageChangeListener(this));
		listView.addHeaderView(bannerContainer);

		classAdapter = new AccompanyNormalClassAdapter(this);
		listView.setAdapter(classAdapter);
		listView.setOnScrollListener(this);

		loadingProgress = (LoadingDataProgress) findViewById(R.id.diange_loading);
		// The progress view starts hidden; its enable flag, set from the cache result, is what
		// onWindowSelected checks before showing it and reloading on time.
		loadingProgress.setVisibility(View.GONE);

		// Restore data from cache
		if (restoreCachedClasses())
			loadingProgress.setEnable(false);
		else
			loadingProgress.setEnable(true);

		// Scheduled even after a cache restore, so the cached list is shown first and a reload
		// still follows 200 ms later.
		scheduleRefresh();
		
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		
		
		// A non-empty preset search text posts PinyinSearchLauncher 500 ms later on the activity's
		// handler.
		if (!TextUtils.isEmpty(preSearchText)) {
			runDelayed(500);
		}
	}
	
	/**
	 * Static, so it is set before initViews reads it even though it is declared after that method.
	 */
	private static final Point designSize = new Point(720, 347);
	
	final void runDelayed(int delayMillis) {
		handler.postDelayed(new PinyinSearchLauncher(this), delayMillis);
	}
	
	/**
	 * Only the first cached record is used, as the loop breaks on its first pass. Data is applied,
	 * and true returned, only when the parser reports the document ended; a missing, empty or
	 * unfinished record returns false and leaves the loading view enabled.
	 */
	private boolean restoreCachedClasses() {
		boolean ret = false;
		java.io.File storageDir = StoragePaths.offlineDataDir;
		String tmpXmlFileName = "accompanyclasses.xml";
		List<byte[]> list = CacheImageUtil.readCachedRecords(
				storageDir, tmpXmlFileName);
		if (list != null && list.size() != 0) {
			byte[] bmp = null;
			for (int i = 0, count = list.size(); i < count; ++i) {
				bmp = list.get(i);
				break;
			}
			if (bmp != null && bmp.length != 0) {
				XmlParser<ClassListHandler> parser = new XmlParser<ClassListHandler>();
				// This local handler shadows the activity's Handler field.
				ClassListHandler handler = parser
						.parse(new ClassListHandler(), bmp);
				if (handler.isDocumentEnded()) {
					List<Track> banners = handler.getBannerList();
					List<Track> normals = handler.getNormalList();
					((AccompanyBannerAdapter) pagerAdapter)
							.setEntities(banners);
					bannerPager.getAdapter().notifyDataSetChanged();
					// Page 0 is selected and the indicator count reset after the adapter change,
					// so pager and dots follow the new banner list.
					bannerPager.onPageSelected(0);
					classAdapter.setItems(normals);
					classAdapter.notifyDataSetChanged();
					pageIndicator
							.setPageCount(((AccompanyBannerAdapter) pagerAdapter)
									.getDisplayCount());
					bannerPager.scheduleAutoPlay();
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Uses the shared main handler, not the field, and waits 200 ms; calls within that window
	 * collapse into one run because the pending post is removed first.
	 */
	public void scheduleRefresh() {
		if (refreshTask != null) {
			Handler handler = CacheImageUtil.getMainHandler();
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 200L);
		}
	}

	/**
	 * Only one request is tracked: the previous one is cancelled before the new one starts, and
	 * auto-play stays stopped until something restarts it. The runnable r goes to
	 * AccompanyClassesCallback.
	 */
	void loadClasses(Runnable r) {
		if (currentRequest != null) {
			currentRequest.cancel();
			currentRequest = null;
		}
		bannerPager.cancelAutoPlay();
		ServiceRequest request = new ServiceRequest("NewBzClass.aspx",
				"gettopclassinfo", "", new Object[0]);
		AccompanyClassesCallback callback = new AccompanyClassesCallback(this, r);
		currentRequest = request.execute(callback);
	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		Log.d("MobclickAgent", "点歌onWindowsSelected");
		com.umeng.analytics.MobclickAgent.onResume(this);
		windowSelected = true;
		// Auto-play resumes only when no load is pending, matching loadClasses which stops
		// it during a request.
		if (currentRequest == null)
			bannerPager.scheduleAutoPlay();
		// The loading view is enabled only when no cache was restored; a reload is then scheduled
		// if 120000 ms passed since the last one or flag 12 is set, and the flag is cleared.
		// lastRefreshTime starts at 0, so the first check passes once the device has been up two
		// minutes.
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			loadingProgress.showLoading("移动练歌房", 0);
			if (SystemClock.uptimeMillis() - lastRefreshTime >= refreshInterval
					|| FlagSwitch.getFlag(12)) {
				Logger2.debug(logTag, "需要更新数据");
				this.scheduleRefresh();
				lastRefreshTime = SystemClock.uptimeMillis();
				FlagSwitch.setFlag(12, false);
			}
		}
	}
	
	/**
	 * Both start true and are updated by the window callbacks; onScroll and onWindowFocusChanged
	 * restart auto-play only when both hold.
	 */
	boolean windowSelected = true;
	boolean windowFocused = true;
	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		windowSelected = false;
		bannerPager.cancelAutoPlay();
		Log.d("MobclickAgent", "点歌onWindowsLostSelected");
		com.umeng.analytics.MobclickAgent.onPause(this);
		// Drops any half-finished pull when the tab loses selection.
		listView.resetPullState();
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		windowFocused = hasFocus;
		// Auto-play restarts on focus only if the tab is also selected and no load is pending;
		// losing focus stops it.
		if (hasFocus) {
			if (windowSelected)
				if (currentRequest == null)
					bannerPager.scheduleAutoPlay();
		} else {
			bannerPager.cancelAutoPlay();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int current_first = view.getFirstVisiblePosition();

		// Past position 3 auto-play is cancelled and paused; at 3 or above the top it resumes, but
		// only while the window is focused and selected.
		if (current_first > 3) {
			bannerPager.cancelAutoPlay();
			bannerPager.pauseAutoPlay();
		} else {
			if (windowFocused && windowSelected) {
				bannerPager.resumeAutoPlay();
				bannerPager.scheduleAutoPlay();
			}
		}

		View item = view.getChildAt(0);
		int current_top = item != null ? item.getTop() : 0;
		if (item != null) {
			// After three upward events in a row, away from row 0, onStackPush tells the host and
			// the list's head and foot heights drop to 0; for example up, up, down resets the
			// count and three more are needed.
			if ((current_first > lastFirstVisible)
					|| (current_first == lastFirstVisible && current_top < lastTop)) {
				downScrollCount = 0;
				++upScrollCount;
				if (upScrollCount >= 3 && current_first != 0) {
					onStackPush(4);
					listView.setBottomFooterHeight(0);
					listView.setTopHeadHeight(0);
					upScrollCount = 0;
				}
			}
			if ((current_first < lastFirstVisible)
					|| (current_first == lastFirstVisible && current_top > lastTop)) {
				upScrollCount = 0;
				++downScrollCount;
				// Three downward events in a row restore the saved heights and call onStackPop;
				// unlike the upward case this also happens at row 0.
				if (downScrollCount >= 3) {
					onStackPop(4);
					listView.setBottomFooterHeight(bottomFooterHeight);
					listView.setTopHeadHeight(topHeadHeight);
					downScrollCount = 0;
				}
			}
			// Updated only when a first child exists.
			lastFirstVisible = current_first;
			lastTop = current_top;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Umeng", "点歌onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Umeng", "点歌onPause");
	}

	@Override
	protected void onDestroy() {

		// Auto-play is stopped before the activity is torn down.
		bannerPager.cancelAutoPlay();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		Log.d(logTag, "点歌新界面   finish!");
	}

	/**
	 * These forward to the host group with the fixed value 4, ignoring peek, and do nothing
	 * outside a group.
	 */
	@Override
	protected void onStackPush(int peek) {
		if (getHostActivity() != null)
			getHostActivity().onWindowCreated(4);
	}

	@Override
	protected void onStackPop(int peek) {
		if (getHostActivity() != null)
			getHostActivity().onWindowDestroyed(4);
	}

	@Override
	protected void onStackClear(int peek) {
		if (getHostActivity() != null)
			getHostActivity().onWindowPaused(4);
	}

	/**
	 * Opens a screen in the host group's window, as the singer and song searches of the side menu
	 * do; outside a group it is started on its own with the same extras.
	 */
	public void openTab(int windowId, int activityId, Class<?> activity, Bundle extras) {
		AbstractActivityGroup host = getHostActivity();
		if (host != null) {
			host.pushActivity(windowId, activityId, activity, extras);
		} else {
			Intent intent = new Intent(this, activity);
			if (extras != null) {
				intent.putExtras(extras);
			}
			startActivity(intent);
		}
	}

	/**
	 * The class type comes from track.getDuration(): 0 opens ArtistSearchActivity, 1
	 * AccompanyListActivity, 2 FenleidiangeTabActivity, and any other value does nothing. Every
	 * case forwards target, plus targetStr when target is 1; the intent from getIntent is
	 * overwritten in each case.
	 */
	public void onAccompanyClassClick(Track track) {
		if (track != null) {
			Log.d(logTag, "AccompanyClassEntity onClick " + track.getSongId());
			Intent intent = getIntent();
			// 按分类类型跳转到对应的列表界面
			switch (track.getDuration()) {
			case 0: {
				Bundle extras = new Bundle();
				extras.putInt("class_id", track.getSongId());
				extras.putString("class_name", track.getTitle());
				// Track getters carry class data here; each value goes out under the key shown,
				// which is what the next screen receives.
				extras.putString("query_args", track.getLyricsUrl());
				extras.putString("query_args_value", track.getLyricsPath());
				extras.putInt("ActivityStatus", 3);
				extras.putInt("target", target);
				if (target == 1) {
					extras.putString("targetStr", targetStr);
				}

				intent = new Intent(DiangeTabActivityStyle2.this,
						ArtistSearchActivity.class).putExtras(extras);
				startActivity(intent);
			}
				break;
			case 1: {
				Bundle bundle = new Bundle();
				bundle.putInt("class_id", track.getSongId());
				int[] size = track.getFrameSizes();
				// When present, the size array must hold width and height at indices 0 and 1.
				if (size != null) {
					bundle.putInt("banner_img_w", size[0]);
					bundle.putInt("banner_img_h", size[1]);
				}
				bundle.putString("class_remark", track.getArtist());
				bundle.putString("class_remark_url", track.getAlbum());
				bundle.putString("class_title", track.getTitle());
				bundle.putInt("showstyle", track.getPlays());
				ImageSource banner = track.getPreview();
				// The banner image is passed as the ImageSource's string form and omitted when
				// absent.
				if (banner != null)
					bundle.putString("banner_img_url", banner.toString());

				bundle.putInt("target", target);
				if (target == 1) {
					bundle.putString("targetStr", targetStr);
				}

				intent = new Intent(DiangeTabActivityStyle2.this,
						AccompanyListActivity.class).putExtras(bundle);
				startActivity(intent);
			}
				break;
			case 2: {// 分类点歌
				Bundle bundle = new Bundle();

				bundle.putInt("class_id", track.getSongId());
				bundle.putString("class_title", track.getTitle());
				bundle.putInt("target", target);
				if (target == 1) {
					bundle.putString("targetStr", targetStr);
				}
				intent = new Intent(DiangeTabActivityStyle2.this,
						FenleidiangeTabActivity.class).putExtras(bundle);
				startActivity(intent);
			}
				break;
			default:
				break;
			}

		}
	}
	
	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		// Frees bitmaps under the whole window when selection changes; the banner pager gets its
		// own pass when the list is scrolled past position 3, and clearSelection restores under
		// the same condition.
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
		if (listView.getFirstVisiblePosition() > 3) {
			BitmapViewHelper.recycleViewTree(bannerPager);
		}
	}
	
	@Override
	public void clearSelection() {
		super.clearSelection();
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
		if (listView.getFirstVisiblePosition() > 3) {
			BitmapViewHelper.restoreViewTree(bannerPager);
		}
	}

}
