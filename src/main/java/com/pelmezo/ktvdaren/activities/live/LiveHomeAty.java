/*
 * Shows a searchable, paged list of live rooms and opens a room when one is chosen. On startup it
 * builds the list with a search-box header and a load-more footer, shows cached entries through
 * HomeListLoadTask, then asks the room service for page 1. reloadList keeps at most one request
 * handle; the keyword KW picks both the API method and the query string, and LiveHomeLoadCallback
 * receives each page. Entering a room runs through runWhenLoggedIn, an optional password popup,
 * stopping MusicService and starting LiveRoomAty. An EXPELLED_ACTION broadcast from LiveRoomAty
 * triggers a full reload.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicActivity;
import com.pelmezo.ktvdaren.adapter.LiveHomeAdapter;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.popup.VerifyPopup;
import com.pelmezo.ktvdaren.services.MusicService;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.net.URLEncoder;
import java.util.List;

// 现场列表
public class LiveHomeAty extends BasicActivity implements AbsListView.OnScrollListener {

	/**
	 * Registered in onCreate and unregistered in onDestroy, which also nulls it so a second
	 * unregister cannot happen.
	 */
	private BroadcastReceiver refreshReceiver;

	// log
	String logTag = this.getClass().getSimpleName();

	/**
	 * Pixel height read from topbar_full_height_with_bound_music in initViews and passed to the
	 * list view as its header height.
	 */
	private int topHeadHeight = 0;
	private int screenHeight = 0;

	// 上次自动刷新时间
	private long lastRefreshTime = 0;
	// 自动刷新间隔，单位毫秒
	private final long refreshIntervalMs = 5 * 60 * 1000;

	boolean autoRefresh = true;
	// 顶部加载状态
	int topLoadState = 2;
	// 底部加载状态
	int bottomLoadState = 2;

	// 当前请求的页号
	int currentPage = 1;

	PullToRefreshListView listView;
	private FrameLayout searchHeader;
	EditText searchEdit;

	// 适配器
	LiveHomeAdapter adapter;
	// 数据源
	List<LiveHomeEntity> entities;
	// 脚部显示
	ListFooterLoadView footView;

	// 加载进度
	private LoadingDataProgress loadingProgress;

	// loading 动画
	CommonPopupWindow loadingDialog;

	// 列表滚动方向检测
	private int lastFirstVisible;
	/**
	 * Top pixel offset of the first visible child at the previous onScroll; together with
	 * lastFirstVisible it tells which way the list moved.
	 */
	private int lastFirstTop;
	// 向上滑动的次数
	private int upScrollCount;
	// 向下滑动的次数
	private int downScrollCount;

	public LiveHomeAty() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initViews, because every findViewById there depends on it.
		setContentView(R.layout.live_home_aty);

		initViews();
		refreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter(LiveRoomAty.EXPELLED_ACTION);
		// Only EXPELLED_ACTION is registered, so RefreshReceiver sees no other broadcast.
		registerReceiver(refreshReceiver, filter);
		
	}

	// 初始化场景视图
	private void initViews() {

		topHeadHeight = this.getResources().getDimensionPixelSize(R.dimen.topbar_full_height_with_bound_music);
		screenHeight = ScreenUtil2.getScreenHeight(this);

		// 列表布局
		listView = (PullToRefreshListView) findViewById(R.id.live_home_listview);
		
		// 设置listView的头部高度
		listView.setTopHeadHeight(topHeadHeight);

		listView.setHeaderDividersEnabled(false);

		listView.setShowRapidUpwardSlidingPanel(true);
		HomeRefreshRunnable task = new HomeRefreshRunnable(this);
		// The list view is given HomeRefreshRunnable as the task it runs for pull-to-refresh.
		listView.setTask(task);

		// 自定义列表头部引导View
		LayoutInflater inflater = LayoutInflater.from(this);
		// The hint view gets a fixed height from list_hintview_height, so the pull-and-release
		// area keeps the same size on every screen.
		View listHeaderHint = inflater.inflate(R.layout.list_header_hint2, null);
		listHeaderHint.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				this.getResources().getDimensionPixelSize(R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(listHeaderHint);

		listView.setHeaderBackgroudColor(this.getResources().getColor(R.color.searchbox_wraper_bg_color));

		listView.setOnScrollListener(new ScrollFocusListener(this));

		// 列表头部的搜索框
		searchHeader = (FrameLayout) inflater.inflate(R.layout.search_searchbox, new FrameLayout(this));
		// Because inflate is given a new FrameLayout as root, it returns that FrameLayout with the
		// search box inside it, which is why the cast holds. AbsListView.LayoutParams are needed
		// because the view becomes a list header.
		searchHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		// 搜索关闭图标
		ImageButton forMeasureViewWidth = (ImageButton) searchHeader.findViewById(R.id.pinyinsearch_search_clear);

		forMeasureViewWidth.setVisibility(View.GONE);

		// 搜索框
		searchEdit = (EditText) searchHeader.findViewById(R.id.pinyinsearch_search_py);
		searchEdit.setHint(R.string.search_ktv_live);
		searchEdit.setOnKeyListener(new HomeSearchKeyListener(LiveHomeAty.this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(LiveHomeAty.this));

		// The header and footer are added before setAdapter, since older ListView versions reject
		// addHeaderView after an adapter is set.
		listView.addHeaderView(searchHeader);

		// 尾部
		LayoutInflater footerInflater = LayoutInflater.from(LiveHomeAty.this);
		// The footer starts hidden; onScroll later shows it or hides it depending on its status.
		footView = (ListFooterLoadView) footerInflater.inflate(R.layout.list_footer_loader_view, null);
		footView.hideAll();
		footView.setOnClickListener(new LoadMoreClickListener(this));
		listView.addFooterView(footView);

		// 绑定适配器
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		adapter = new LiveHomeAdapter(this, dm);

		listView.setAdapter(adapter);

		listView.setOnScrollListener(this);

		loadingProgress = (LoadingDataProgress) findViewById(R.id.loading);
		loadingProgress.setVisibility(View.GONE);

		// Cached entries fill the list first, then refreshList starts a network request for page
		// 1.
		loadCachedList();
		refreshList();
		// 全局禁止listView获取焦点
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);

		// 输入管理控制
		imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private InputMethodManager imeManager;

	// 模糊查询框中的关键字
	String KW;

	/**
	 * The keyword is trimmed, so a search of only spaces becomes empty and the request falls back
	 * to getrooms with no q parameter. A popup stays up while refreshList reloads from page 1.
	 */
	protected void submitSearch() {
		KW = searchEdit.getText().toString();
		KW = KW.trim();

		loadingDialog = new CommonPopupWindow(LiveHomeAty.this);
		loadingDialog.show("努力查询中...", null);
		loadingDialog.showNow();

		refreshList();
		
	}

	public void loadCachedList() {
		HomeListLoadTask loadTask = new HomeListLoadTask(LiveHomeAty.this);
		// The task is started with executeParallel.
		loadTask.executeParallel();

	}

	// 隐藏加载完成的进度圈
	final void hideLoading() {
		
		// This does nothing when the progress view is null or disabled. When both load states are
		// 0 it shows the indicator briefly; otherwise it hides it.
		if (loadingProgress!=null) {
			if (loadingProgress.isLoadingEnabled()) {
				if (topLoadState == 0
						&& bottomLoadState == 0) {
					loadingProgress.showLoadingBriefly("", 0);
				} else {
					loadingProgress.hideLoading();

				}
			}
			
		}
	}

	// 刷新列表
	public void refreshList() {
		// 0代表刷新
		reloadList(null, 0, false);
	}

	/**
	 * Handle of the last request started by reloadList; each new call replaces it.
	 */
	ServiceRequest.RequestHandle requestTask;

	/**
	 * page 0 is a full refresh, and page 1 is the load-more request from onScroll. The runnable,
	 * page and isForce values are passed to LiveHomeLoadCallback unchanged.
	 */
	void reloadList(Runnable runnable, final int page, boolean isForce) {

		// Any earlier request is cancelled and dropped first, so only the newest request's handle
		// is kept.
		if (requestTask!=null) {
			//取消请求
			requestTask.cancel();
			requestTask = null;
		}
		
		// Page 0 means a full refresh and always asks for page 1; any other value asks for
		// currentPage, which LiveHomeLoadCallback sets to 2 after a refresh and advances after each
		// page loaded.
		int requestPage = (page == 0)? 1: currentPage;
		
		// KTV列表请求对象
		ServiceRequest serviceRequest = new ServiceRequest(
				true,
				"http://live.service.example/",
				"RoomService.aspx",
				getApiMethod(),
				buildQuery(0, requestPage));
		
		// 得到异步请求对象
		requestTask = serviceRequest.execute(new LiveHomeLoadCallback(
					LiveHomeAty.this,
					page,
					isForce,
					runnable)
				);
		
		
	}


	// 当前方法名
    private String getApiMethod() {
		// Example: KW null or "" gives "getrooms", while KW "abc" gives "getroombykeyword".
		return TextUtils.isEmpty(KW)? "getrooms": "getroombykeyword";
	}

	// 请求参数
	public String buildQuery(int voucher, int page) {
    	// Page size is fixed at 30. Example: KW empty and page 1 gives "i=1&s=30". KW "rock bar"
    	// and page 2 gives "q=rock+bar&i=2&s=30", because URLEncoder turns spaces into '+'.
    	String pSearchKey = "";
    	if (TextUtils.isEmpty(KW)) {
			// 不带关键字
			pSearchKey = String.format("i=%d&s=%s", page, 30);
		} else {
			String keyWords = URLEncoder.encode(KW);
			pSearchKey = String.format("q=%s&i=%d&s=%s", keyWords, page, 30);
		}

		return pSearchKey;
	}

	// window focused状态
	private boolean windowSelected = true;
	private boolean hasWindowFocus = true;

	/**
	 * Besides starting analytics, this reloads the list when at least refreshIntervalMs (300000
	 * ms) has passed since the last automatic refresh. Example: last 100000, now 350000 gives a
	 * delta of 250000, so no reload happens.
	 */
	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		Log.d("MobclickAgent", "现场列表onWindowsSelected");
		com.umeng.analytics.MobclickAgent.onResume(this);
		this.windowSelected = true;

		if (loadingProgress!=null) {
			if (loadingProgress.isLoadingEnabled()) {
				loadingProgress.showLoading("移动练歌房", 0);
			}
			
		}

		
		// uptimeMillis stops during deep sleep, so the five-minute interval counts only time the
		// device was awake.
		long now = SystemClock.uptimeMillis();
		long deltaMs = now - lastRefreshTime;
		if (deltaMs >= refreshIntervalMs) {
			Logger2.debug(logTag, "需要更新数据");
			refreshList();
			// Only this automatic path updates lastRefreshTime; manual, search and broadcast
			// refreshes leave it alone.
			lastRefreshTime = SystemClock.uptimeMillis();
		}
		
	}


	/**
	 * Stops any pull-to-refresh still running when another window takes selection.
	 */
	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		this.windowSelected = false;
		Log.d("MobclickAgent", "现场列表onWindowsLostSelected");
		com.umeng.analytics.MobclickAgent.onPause(this);

		// 停止刷新
		listView.stopRefresh();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		this.hasWindowFocus = hasFocus;
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Load-more fires when the footer is attached to this list and the last child's bottom reaches
	 * the list height. Footer status 0 starts a page request. Status 2 or 3 is hidden once the
	 * bottom scrolls out of view.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleItemCount, int totalItemCount) {
		// 列表底部已显示时加载更多
		boolean canLoadMore = (footView.getParent() == listView && listView.getChildAt(
				listView.getChildCount() - 1).getBottom() >= listView.getHeight());

		if (canLoadMore) {
			if (footView.getStatus() == 0) {
				// 正在加载
				footView.showLoading();
				reloadList(null, 1, true);
			}
		} else {
			if (footView.getStatus() == 2
					|| footView.getStatus() == 3)
				footView.hideAll();
		}

		// Scroll direction is tracked from the first visible position and its top offset, compared
		// with the values saved at the previous call.
		int firstVisibleItem = view.getFirstVisiblePosition();

		View v = view.getChildAt(0);
		int top = 0;
		if (v != null) {
			top = v.getTop();
		} else {
			// With no child there is nothing to compare, so the saved position is left unchanged.
			return;
		}
		// 判断是否向上移动
		if (firstVisibleItem > this.lastFirstVisible
				|| (firstVisibleItem == this.lastFirstVisible && top < this.lastFirstTop)) {
			this.downScrollCount = 0;
			++this.upScrollCount;
			// After three upward moves in a row (counted when the list is not at item 0), the
			// parent group is notified through onStackPush and the count restarts. Any downward
			// move resets it.
			if (upScrollCount >= 3 && firstVisibleItem != 0) {
				onStackPush(99);			
				upScrollCount = 0;
			}
		}

		// 判断是否向下移动
		if (firstVisibleItem < this.lastFirstVisible
				|| (firstVisibleItem == this.lastFirstVisible && top > this.lastFirstTop)) {
			this.upScrollCount = 0;
			++this.downScrollCount;
			// After three downward moves in a row, onStackPop notifies the parent group and the
			// count restarts.
			if (downScrollCount >= 3) {
				onStackPop(99);
				downScrollCount = 0;
			}
		}
		this.lastFirstVisible = firstVisibleItem;
		this.lastFirstTop = top;

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Umeng", "现场列表onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Umeng", "现场列表onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(refreshReceiver!=null) {
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}

	}

	@Override
	public void finish() {
		super.finish();
		Log.d(logTag, "现场界面 finish!");
	}

	/**
	 * The CallFrom argument is ignored. Push, pop and clear always pass 99 to the parent group's
	 * created, destroyed and paused callbacks.
	 */
	@Override
	protected void onStackPush(int CallFrom) {
		getParentGroup().onWindowCreated(99);
	}

	@Override
	protected void onStackPop(int CallFrom) {
		getParentGroup().onWindowDestroyed(99);
	}

	@Override
	protected void onStackClear(int CallFrom) {
		getParentGroup().onWindowPaused(99);
	}

	/**
	 * 进入房间
	 *
	 * @param entity
	 */
	public void enterRoom(LiveHomeEntity entity) {
		// A null entity is ignored. Otherwise EnterRoomTask is run through runWhenLoggedIn.
		if (entity != null) {

			runWhenLoggedIn(new EnterRoomTask(this, entity), this);

		}
	}

	/**
	 * A popup asking for the password appears only when the room has a non-empty password and the
	 * current user is not the room's owner. PasswordVerifier handles the answer.
	 */
	void checkPasswordAndEnter(final LiveHomeEntity entity) {
		if (!TextUtils.isEmpty(entity.getRoompwd())) {
			// 有密码，主人自己进去就不需要了
			if (AccountManager.getInstance().getCurrentUid(this) != entity.getUserid()) {
				VerifyPopup.VerifyPopupBuilder b = new VerifyPopup.VerifyPopupBuilder(this, new PasswordVerifier(this,
						entity));
				VerifyPopup p = b.setTitle("请输入房间密码").setHint("Password").setPositiveText("进入房间")
						.setNegativeText("取消").build();
				p.show();
			} else {
				// 主人不需要验证密码
				startLiveRoom(entity);
			}
		} else {
			// 没有密码的房间
			startLiveRoom(entity);
		}
	}


	void startLiveRoom(final LiveHomeEntity entity) {
		// 进房间停止音乐
		final Intent intent = new Intent(this, MusicService.class);
		// The stop action is sent to MusicService before the room opens.
		startService(intent.setAction("com.pelmezo.ktvdaren.musicplayer.action.control.stop"));
		Intent toLiveRoomIntent = new Intent(LiveHomeAty.this, LiveRoomAty.class);
		// The entity is passed under "extraTopEntity", so it must be storable as an Intent extra.
		toLiveRoomIntent.putExtra("extraTopEntity", entity);
		startActivity(toLiveRoomIntent);
	}

	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (LiveRoomAty.EXPELLED_ACTION.equals(intent.getAction())) {
				// KW is not cleared, so an active search is reloaded from page 1 with the same
				// keyword.
				reloadList(null, 0, false);
			}
		}
	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		// Bitmaps in the whole window view tree are recycled on selection change and restored by
		// clearSelection.
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}


}
