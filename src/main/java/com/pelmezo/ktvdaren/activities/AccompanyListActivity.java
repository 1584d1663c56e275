/*
 * Shows a paged list of accompaniments, either for a class (list_type 0) or for an artist
 * (list_type 1). setupFromIntent reads the extras, builds the pull-to-refresh list with an
 * optional banner header and a load-more footer, and fills class lists from the offline cache.
 * onCreate then registers listeners on the AccompanyDownloadManager singleton and posts a delayed
 * reload; onDestroy removes those listeners. requestPage cancels any pending request, works out
 * the page number and sends a ServiceRequest whose callback holds this activity. Scrolling to the
 * bottom or tapping the footer asks for the next page.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.live.PickingManager;
import com.pelmezo.ktvdaren.adapter.AccompanyItemAdapter;
import com.pelmezo.ktvdaren.model.AccompanyItemClickHandler;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.OnCompleteListener;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.XMLHandler.AccompanimentXmlHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

/*
 * 伴奏列表
 */
public class AccompanyListActivity extends BasicActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, OnCompleteListener {
	public static final String TAG = AccompanyListActivity.class.getSimpleName();

	private int targetType;
	private String targetStr;

	private String title = null;
	private String remark = null;
	private int bannerHeight = 0;
	private int bannerWidth = 0;
	private AccompanyDownloadManager.StatusListener dataListener;
	private AccompanyDownloadManager.ProgressListener stateListener;

	PullToRefreshListView listView;
	LoadingDataProgress loadingProgress;// 系统加载和菊花图标
	ListFooterLoadView footerView;
	/**
	 * Posted by scheduleReload; it holds a reference to this activity.
	 */
	private Runnable loadRunnable = new AccompanyRefreshTask(this);
	private ServiceRequest.RequestHandle loadTask;
	private BaseImageView bannerView;

	int listType;
	private int artistId;
	AccompanyItemAdapter adapter;

	int classId;
	private String classRemarkUrl;
	private ImageSource bannerInfo;
	private boolean webOpened = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.accompany_list_activity);

		// Must run before the check below: setupFromIntent creates loadingProgress and enables it
		// only when no cached items were loaded.
		setupFromIntent();

		AccompanyDownloadManager manager = AccompanyDownloadManager
				.getInstance();
		dataListener = new AccompanyDownloadListener(this);
		manager.addStatusListener(dataListener);
		stateListener = new AccompanyItemUpdateListener(this);
		manager.addProgressListener(stateListener);

		// The spinner appears only on a cache miss, so cached items stay visible while the reload
		// runs.
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			loadingProgress.showLoading("移动练歌房", 0);
		}

		scheduleReload();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("MobclickAgent", "伴奏列表onResume");
		// Analytics resume is reported here only when returning from a page opened from this list;
		// the flag is then reset so onWindowSelected reports later resumes.
		if (webOpened) {
			com.umeng.analytics.MobclickAgent.onResume(this);
			webOpened = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("MobclickAgent", "伴奏列表onPause");
		// The flag is not reset here, so the matching onResume still sees it.
		if (webOpened) {
			com.umeng.analytics.MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is a singleton, so the listeners must be removed or it keeps calling into a
		// destroyed activity; nulling them makes a second call a no-op.
		if (dataListener != null) {
			AccompanyDownloadManager.getInstance().removeStatusListener(
					dataListener);
			dataListener = null;
		}
		if (stateListener != null) {
			AccompanyDownloadManager.getInstance().removeProgressListener(
					stateListener);
			stateListener = null;
		}
	}

	private void setupFromIntent() {
		boolean hasBannerImage = false;
		boolean showBanner = false;
		String imgUrl;

		Intent intent = getIntent();

		// Target 1 is picking mode: the target string is kept and this activity is pushed onto
		// PickingManager, to be popped in onBackPressed.
		targetType = intent.getIntExtra("target", 0);
		if (targetType == 1) {
			targetStr = intent.getStringExtra("targetStr");
			PickingManager.pushActivity(this);
		}

		// 0 lists a class, 1 lists an artist; any other value leaves title null and no id set.
		listType = intent.getIntExtra("list_type", 0);
		switch (listType) {
		case 0: {
			title = intent.getStringExtra("class_title");
			// -1 is the default when the extra is absent and leads to a toast and finish below.
			classId = intent.getIntExtra("class_id", -1);
			showBanner = (intent.getIntExtra("showstyle", 0) == 1);

			remark = intent.getStringExtra("class_remark");

			if (!MiscUtils.isEmptyString(remark, true)) {
			}
			classRemarkUrl = intent.getStringExtra("class_remark_url");
			imgUrl = intent.getStringExtra("banner_img_url");
			hasBannerImage = !MiscUtils.isEmptyString(imgUrl, true);
			if (hasBannerImage) {
				this.bannerInfo = ImageSource.parse(imgUrl);
			}

			bannerWidth = intent.getIntExtra("banner_img_w", 0);
			bannerHeight = intent.getIntExtra("banner_img_h", 0);

			if (classId == -1) {
				ToastUtils.showShort(this, "解析数据错误，请刷新后重试！");
				finish();
				return;
			}

			// Falls back to a 720 by 347 aspect ratio; without it the height calculation further
			// down would divide by a zero width.
			if (hasBannerImage && (bannerHeight == 0 || bannerWidth == 0)) {
				// 设置默认大小
				bannerHeight = 347;
				bannerWidth = 720;
			}
			break;
		}
		case 1: {
			artistId = intent.getIntExtra("artist_id", -1);
			title = intent.getStringExtra("artist_name");

			if (artistId == -1) {
				ToastUtils.showShort(this, "解析数据错误，请刷新后重试！");
				finish();
				return;
			}

			break;
		}
		default:
			break;
		}

		findViewById(R.id.topbar_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.topbar_txt_title)).setText(title);

		listView = (PullToRefreshListView) findViewById(R.id.accompany_list_listview);
		// Zero heights keep the pull-to-refresh head and foot collapsed until the user drags.
		listView.setTopHeadHeight(0);
		listView.setBottomFooterHeight(0);
		listView.setHeaderDividersEnabled(false);

		// 下拉刷新任务
		AccompanyLoadRunnable pullLoader = new AccompanyLoadRunnable(this);
		// The pull-down gesture runs AccompanyLoadRunnable, bound to this activity.
		listView.setTask(pullLoader);
		View pullDownHead = LayoutInflater.from(this).inflate(R.layout.list_header_hint, null);
		android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, this.getResources()
						.getDimensionPixelSize(R.dimen.list_hintview_height));
		pullDownHead.setLayoutParams(param);
		listView.setPullnReleaseHintView(pullDownHead);

		// 根据条件添加heads
		if (showBanner) {
			View header = LayoutInflater.from(this).inflate(
					R.layout.accompany_list_banner, null);
			if (hasBannerImage) {
				bannerView = (BaseImageView) header
						.findViewById(R.id.accompany_list_banner_img);

				// Height keeps the banner's aspect ratio at full screen width, with integer
				// division: on a 1080 px screen with the 720 by 347 default, 1080 * 347 / 720 =
				// 520 px.
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil2.getScreenWidth(this)
								* bannerHeight / bannerWidth);
				bannerView.setLayoutParams(params);

				if (!MiscUtils.isEmptyString(classRemarkUrl, false)) {
					bannerView.setOnClickListener(this);
				}
				if (remark != null) {
					bannerView.setOnClickListener(this);
				}

				loadBannerImage();
			} else {
				header.findViewById(R.id.accompany_list_banner_img).setVisibility(View.GONE);
			}

			View bannerText = header
					.findViewById(R.id.accompany_list_banner_text);
			// The banner text is hidden in every case; only the image is used.
			bannerText.setVisibility(View.GONE);

			listView.addHeaderView(header);
		}

		// 添加footer
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
		footerView.setOnClickListener(this);
		listView.addFooterView(footerView);

		// The picking target is passed to the adapter so its items know the mode.
		adapter = new AccompanyItemAdapter(this, targetType, targetStr);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AccompanyItemClickHandler(this,
				targetType));

		loadingProgress = (LoadingDataProgress) findViewById(R.id.accompany_list_loading);
		loadingProgress.setVisibility(View.GONE);

		// Decides whether the spinner may show in onCreate: a cache hit disables it.
		if (loadCachedData()) {
			loadingProgress.setEnable(false);
		} else {
			loadingProgress.setEnable(true);
		}
		// 整个布局背景
		((View) listView.getParent())
				.setBackgroundResource(R.drawable.new_set_bg);
		((View) listView.getParent()).setPadding(0, 0, 0, 0);

	}

	/**
	 * Debounces reloads: removing the pending callback first means several calls within 200 ms run
	 * the task only once.
	 */
	public void scheduleReload() {
		if (loadRunnable != null) {
			Handler handler = CacheImageUtil.getMainHandler();
			handler.removeCallbacks(loadRunnable);
			handler.postDelayed(loadRunnable, 200);
		}
	}

	/**
	 * One-based page number, recomputed by every requestPage call.
	 */
	int pageIndex = 1;
	/** Total number of accompaniments of the list, as the first page reports it. */
	int listPosition = 0;

	private boolean loadCachedData() {
		boolean loaded = false;

		// Only class lists are cached, under the class id plus a fixed file suffix in the offline
		// data directory; only the first record is parsed, and a null first record counts as no
		// cache.
		if (listType == 0) {
			ArrayList<byte[]> data = CacheImageUtil.readCachedRecords(
					StoragePaths.offlineDataDir, classId
							+ "_changgeregebanginfo.xml");
			if (data != null && data.size() > 0) {
				if (data.get(0) == null) {
					return false;
				}

				XmlParser<AccompanimentXmlHandler> xmlParser = new XmlParser<AccompanimentXmlHandler>();
				AccompanimentXmlHandler handler = new AccompanimentXmlHandler();
				xmlParser.parse(handler, data.get(0));
				ArrayList<AccompanyTrack> result = handler.getAccompaniments();
				if (result != null && result.size() > 0) {
					// Clearing first makes the cached page replace, not append to, existing items.
					adapter.clearItems();
					adapter.addItems(result);
					loaded = true;
				}
			}

		}

		return loaded;
	}

	private void loadBannerImage() {
		// A null URL is passed when no banner info was parsed, along with the default banner
		// drawable.
		bannerView.loadUrlWithResource(bannerInfo == null ? null : bannerInfo
				.getFullUrl(), R.drawable.banner_view_default);
	}

	@SuppressLint("DefaultLocale")
	void requestPage(final Runnable onSuccess,
			int tag) {
		// Only one request is tracked; an earlier one still in flight is cancelled before a new
		// one starts.
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}

		// 0: 刷新第一页, 1: 加载下一页
		switch (tag) {
		case 0:
			pageIndex = 1;
			break;
		case 1: {
			final int dataCount = adapter.getCount();
			final int pageSize = 30;
			// Next page is the number of pages already held, rounded up, plus one: 60 items gives
			// 2 + 0 + 1 = 3, and 45 items gives 1 + 1 + 1 = 3.
			pageIndex = dataCount / pageSize + (dataCount % pageSize == 0 ? 0 : 1) + 1;
			break;
		}
		}

		String service = null;
		String command = null;
		String params = null;
		switch (listType) {
		case 0:
			service = "NewBzClass.aspx";
			command = "getclassdata";
			// Page size 30 here matches the pageSize used to derive pageIndex.
			params = String
					.format(
							"dirtype=%d&pageindex=%d&pagesize=%d&classid=%d",
							1, pageIndex, 30, classId);
			break;
		case 1: {
			Log.d(TAG, "歌星");
			service = "BzMusicService.aspx";
			command = "NewSearchAccompannys";
			// The artist service takes the page number as RecordStart with RecordCount 30.
			params = "Type=2&SingerTypeid=3&SingerID=" + artistId
					+ "&IsNew=0&SongSearchString=&RecordStart=" + pageIndex
					+ "&RecordCount=30";
			break;
		}
		default:
			break;
		}
		// The callback receives this activity and onSuccess, which is null for load-more requests.
		loadTask = new ServiceRequest(service, command, params)
				.execute(new AccompanyListCallback(this, onSuccess));
	}

	@Override
	public void onClick(View v) {
		// A remark URL takes precedence and opens a web page; otherwise a remark opens
		// SongMenuInfoAty with the banner data. Both set webOpened so onResume reports the
		// analytics resume.
		if (v == bannerView) {
			if (!MiscUtils.isEmptyString(classRemarkUrl, true)) {
				Intent intent = new Intent();
				intent.putExtra("webview_title", "详情");
				intent.putExtra("webview_info_url", classRemarkUrl);
				intent.setClass(this, WebviewInfoActivity.class);
				startActivity(intent);
				webOpened = true;
			} else if (remark != null) {
				Intent intent = new Intent(this, SongMenuInfoAty.class);
				intent.putExtra("class_title", title);
				intent.putExtra("class_remark", remark);
				intent.putExtra("banner_img_w", bannerWidth);
				intent.putExtra("banner_img_h", bannerHeight);
				intent.putExtra("banner_img_url", bannerInfo.toString());
				startActivity(intent);
				webOpened = true;
			}
		} else if (v == footerView) {
			// Only footer status 2 makes a tap request the next page; other statuses ignore the
			// tap.
			switch (footerView.getStatus()) {
			case 2:
				requestPage(null, 1);
				break;
			default:
				break;
			}
		}

		// Checked independently of the view comparisons above, so the back button is handled by
		// its id.
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		// Skipped when a page was opened from here, since onResume reports that resume instead.
		if (!webOpened){
			com.umeng.analytics.MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onStackPush(int magic) {

	}

	@Override
	protected void onStackPop(int magic) {

	}

	@Override
	protected void onStackClear(int magic) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// 列表滑到底部时自动加载下一页
		if (footerView.getParent() == listView
				&& listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView
						.getHeight()) {
			// Status 0 starts a load-more; the footer shows loading so later scroll events do not
			// start it again.
			if (footerView.getStatus() == 0) {
				footerView.showLoading();
				requestPage(null, 1);
			}
		} else if (footerView.getStatus() == 2
				|| footerView.getStatus() == 3) {
			// Away from the bottom, footers in status 2 or 3 are hidden.
			footerView.hideAll();
		}
	}

	@Override
	public void onComplete() {
		// Makes the next onResume report the analytics resume and reset the flag.
		webOpened = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Pops only when this is the top of the picking stack, matching the push made for target 1
		// in setupFromIntent.
		if (this == PickingManager.peekActivity()) {
			PickingManager.popActivity();
		}
	}
}
