/*
 * Shows a paged list of public chorus requests that can be refreshed, searched by keyword and
 * joined by singing along. On creation the adapter first shows the locally cached first page, then
 * scheduleRefresh posts refreshTask through a 200 ms debounce. loadRemote requests either page 1
 * (type 0) or the next page (type 1), and onLoadSuccess or onLoadFailed then replaces the rows,
 * appends them or updates the footer. Page-1 results loaded outside a search are copied into
 * cachedItems, and endSearch restores that copy without a network call. Scrolling also tracks the
 * list's direction and reports it to the parent group.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ChorusItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.services.MusicService;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own list's scrolling, both to start next-page loads and to track scroll
 * direction.
 */
public class ChorusRequestHotActivity extends BasicActivity implements
		AbsListView.OnScrollListener {
	PullToRefreshListView listView;
	ChorusRequestAdapter adapter;
	private Bundle intentExtras;
	private int userId;
	private LoadingDataProgress loadingProgress;
	private ListFooterLoadView footerView;
	private int pendingCount = 0;
	private int pendingOffset = 0;
	/**
	 * Bound to the thread that constructs the activity; scheduleRefresh removes and re-posts
	 * refreshTask on it, which is what makes the delay act as a debounce.
	 */
	private Handler handler = new Handler();
	private String keyword;
	/**
	 * Keyword of the search before the current one; onLoadFailed compares the two to decide
	 * whether the rows on screen are stale.
	 */
	private String previousKeyword;
	private int selectedPosition = 0;
	/**
	 * Taken from the "UserID" intent extra and compared with the logged-in id in openZuopin.
	 */
	private int myUserId = 0;
	/**
	 * Selects the search request in loadRemote and stops page-1 search results from overwriting
	 * the cachedItems snapshot.
	 */
	private boolean isKeywordSearch = false;
	private String userName = "";
	private Runnable refreshTask = new ChorusRequestHotReloadTask(this);
	/**
	 * Uptime of the last refresh triggered by tab selection; it starts at 0, so the first
	 * selection refreshes once uptime passes a minute.
	 */
	private long lastRefreshMillis;
	volatile boolean scrollingDown;
	/**
	 * Latest state from onScrollStateChanged; onScroll reads it to skip parent notifications while
	 * flinging.
	 */
	volatile int scrollState;
	/**
	 * Position and pixel top of the first visible row at the previous onScroll, used to tell the
	 * scroll direction.
	 */
	private int firstVisibleItem = 0;
	private int firstVisibleTop = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up every view by id.
		setContentView(R.layout.chorus_request_activity);
		initView();
		((View) (listView.getParent())).setBackgroundResource(R.drawable.new_set_bg);
		((View) (listView.getParent())).setPadding(0, 0, 0, 0);
		firstVisibleItem = 0;
		firstVisibleTop = 0;
	}

	/**
	 * Copies items one element at a time into the separate cachedItems list, so a later clearItems
	 * on items leaves the snapshot intact; the entity objects themselves are shared.
	 */
	public void saveChorusRequestList() {
		if (adapter.items != null) {
			Log.d("ChorusRequestHotActivity", "saveChorusRequestList");
			if (adapter.cachedItems == null) {
				adapter.cachedItems = new ArrayList<ChorusRequestEntity>();
			} else {
				adapter.cachedItems.clear();
			}
			for (int i = 0; i < adapter.items.size(); i++) {
				adapter.cachedItems.add(adapter.items.get(i));
			}
		}
	}

	/**
	 * The refresh is scheduled rather than run, so several searches within 200 ms collapse into
	 * one refresh.
	 */
	public void search(String content) {
		previousKeyword = keyword;
		keyword = content;
		isKeywordSearch = true;
		scheduleRefresh();
	}

	/**
	 * Leaves search mode; the saved non-search rows are shown again if there are any, otherwise a
	 * fresh load is scheduled.
	 */
	public void endSearch() {
		adapter.clearItems();
		isKeywordSearch = false;
		keyword = null;
		previousKeyword = null;
		if (adapter.cachedItems != null && !adapter.cachedItems.isEmpty()) {
			adapter.addItems(adapter.cachedItems);
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		} else {
			scheduleRefresh();
		}
	}

	@Override
	protected void onRestart() {
		// Re-reads the logged-in user, or 0 when there is none, so that singTogether and
		// openZuopin see a login or logout made while this screen was stopped.
		UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(
				this);
		userId = userInfo == null ? 0 : userInfo.getUserid();
		super.onRestart();
	}

	/**
	 * Builds the list, header hint, footer and adapter, shows any cached data at once and then
	 * schedules a network refresh.
	 */
	private void initView() {
		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			myUserId = intentExtras.getInt("UserID", 0);
		}
		UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(
				this);
		if (userInfo != null) {
			userId = userInfo.getUserid();
			userName = userInfo.getUsername();
		}
		listView = (PullToRefreshListView) this
				.findViewById(R.id.chorus_request_listview);
		listView.setTopHeadHeight(0);
		listView.setBottomFooterHeight(0);
		listView.setHeaderDividersEnabled(false);

		ChorusRequestHotRefreshTask refreshListTask = new ChorusRequestHotRefreshTask(
				this);
		// The pull-to-refresh gesture runs this task.
		listView.setTask(refreshListTask);

		View hint = LayoutInflater.from(this).inflate(
				R.layout.list_header_hint, null);
		hint.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
						R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(hint);

		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
		footerView.hideAll();
		footerView.setOnClickListener(new ChorusRequestHotFooterClickListener(
				this));
		// The footer is added before setAdapter, because older ListView versions reject
		// addFooterView after an adapter is set.
		listView.addFooterView(footerView);
		adapter = new ChorusRequestAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new ChorusItemView.ChorusItemClickListener(this));
		loadingProgress = (LoadingDataProgress) findViewById(R.id.chorus_request_loading);
		loadingProgress.setVisibility(View.GONE);
		boolean loadLocalOK = adapter.loadLocalCache();
		if (loadingProgress != null) {
			// The loading indicator is enabled only when no cached rows could be shown.
			loadingProgress.setEnable(!loadLocalOK);
		}
		if (loadLocalOK) {
			Logger2.log("ChorusRequestHotActivity", "载入本地数据成功");
		} else {
			Logger2.log("ChorusRequestHotActivity", "载入本地数据失败");
		}
		// Runs even when the cache loaded, so cached rows are replaced by fresh data.
		scheduleRefresh();
	}

	public boolean isKeywordSearch() {
		return isKeywordSearch;
	}

	/**
	 * For example, three calls within 200 ms leave a single pending post, so refreshTask runs
	 * once, 200 ms after the last call.
	 */
	public void scheduleRefresh() {
		if (refreshTask != null) {
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 200);
		}
	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		// Shows the loading indicator only while no data has been shown yet, since it is enabled
		// only when the cache was empty.
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			loadingProgress.showLoading("移动练歌房", 0);
		}
		long now = SystemClock.uptimeMillis();
		// refresh at most once a minute when the tab is selected
		if (now - lastRefreshMillis > 60000) {
			scheduleRefresh();
			lastRefreshMillis = now;
		}
		Log.d("MobclickAgent", "热门合唱onWindowsSelected");
	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		Log.d("MobclickAgent", "热门合唱onWindowsLostSelected");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstItem,
			int visibleItemCount, int totalItemCount) {
		// footer reached the bottom: load the next page
		if (footerView.getParent() == listView
				&& listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight()) {
			// A load starts only from footer status 0; type 1 asks loadRemote for the next page.
			if (footerView.getStatus() == 0) {
				footerView.showLoading();
				adapter.loadRemote(null, 1);
			}
		} else if (footerView.getStatus() == 2
				|| footerView.getStatus() == 3) {
			// When the footer is not at the bottom, statuses 2 and 3 are reset to hidden.
			footerView.hideAll();
		}
		
		int curFirst = view.getFirstVisiblePosition();
		View firstChild = view.getChildAt(0);
		if (firstChild != null) {
			int curTop = firstChild.getTop();
			// Content moving up means a later first row, or the same row with a smaller top.
			// Example: first 3 with top -10 becomes first 3 with top -40.
			boolean scrollingUpwards = curFirst > firstVisibleItem
					|| curFirst == firstVisibleItem && curTop < firstVisibleTop;
			if (scrollingUpwards) {
				scrollingDown = true;
				if (listView.getTop() > 0) {
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						onStackPop(65);
					}
					// This return skips saving the new position, so the next callback still
					// compares against the older one.
					return;
				} else {
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						onStackPush(65);
					}
				}
			}
			boolean scrollingDownwards = curFirst < firstVisibleItem
					|| curFirst == firstVisibleItem && curTop > firstVisibleTop;
			if (scrollingDownwards) {
				scrollingDown = false;
				// Parent notifications are skipped during a fling and sent only for touch scrolls
				// or once scrolling stops.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					onStackPop(65);
				}
			}
			firstVisibleItem = curFirst;
			firstVisibleTop = curTop;
		}
	}

	/**
	 * Defers singTogether until runWhenLoggedIn runs it, keeping the user name captured at click
	 * time.
	 */
	private class SingTogetherTask implements Runnable {
		private ChorusRequestEntity entity;

		SingTogetherTask(ChorusRequestEntity entity) {
			this.entity = entity;
		}

		@Override
		public void run() {
			// userName is read from the activity field at the moment the task runs.
			singTogether(entity, userName);
		}
	}

	/**
	 * items holds the rows on screen, cachedItems holds the non-search snapshot, and loadTask is
	 * the request currently in flight.
	 */
	public class ChorusRequestAdapter extends BaseAdapter {
		private ArrayList<ChorusRequestEntity> items;
		private ArrayList<ChorusRequestEntity> cachedItems;
		private ApiRequest2<?> loadTask;

		/**
		 * The fields are still null when the constructor runs, so both lists are always created
		 * fresh here.
		 */
		public ChorusRequestAdapter() {
			if (items == null) {
				items = new ArrayList<ChorusRequestEntity>();
			} else {
				items.clear();
			}
			if (cachedItems == null) {
				cachedItems = new ArrayList<ChorusRequestEntity>();
			} else {
				cachedItems.clear();
			}
		}

		/**
		 * Appends the rows and notifies the list. A null argument changes nothing, and the method
		 * returns the resulting size either way.
		 */
		public int addItems(List<ChorusRequestEntity> itemsList) {
			if (items == null) {
				items = new ArrayList<ChorusRequestEntity>();
			}
			if (itemsList == null) {
				return items.size();
			}
			for (int i = 0; i < itemsList.size(); i++) {
				items.add(itemsList.get(i));
			}
			notifyDataSetChanged();
			return items.size();
		}

		/**
		 * Does not notify the list; every caller calls notifyDataSetChanged itself.
		 */
		public void clearItems() {
			if (items != null) {
				items.clear();
			} else {
				items = new ArrayList<ChorusRequestEntity>();
			}
		}

		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public int getCount() {
			if (items == null) {
				items = new ArrayList<ChorusRequestEntity>();
			}
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			if (items == null) {
				items = new ArrayList<ChorusRequestEntity>();
			}
			// A negative position returns null; ArrayList.get throws for a position past the end.
			return position < 0 ? null : (items.get(position));
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * type 0 reloads page 1 and type 1 loads the next page. Any other type returns without a
		 * request, although a running request has already been cancelled by then.
		 */
		final void loadRemote(final Runnable runnable, int type) {
			if (type == 0 && footerView != null) {
				footerView.hideAll();
			}
			if (loadTask != null) {
				loadTask.cancel();
			}
			int page;
			if (type == 0) {
				page = 1;
			} else if (type == 1) {
				// next page, 30 items per page
				int count = adapter.getItemCount();
				// Examples: 0 rows gives page 1; 30 rows gives (59/30)+1 = 2; 45 rows gives
				// (74/30)+1 = 3, which fetches page 3 even though page 2 was only partly loaded.
				page = (count + 30 - 1) / 30 + 1;
			} else {
				return;
			}

			// Search results skip the cache, while the hot list uses OVERRIDE for page 1 and
			// NO_CACHE for later pages.
			if (isKeywordSearch) {
				loadTask = new ChorusRequestHotResponseListener(this,
						ApiRequests.searchPublicChorus(page, 30, keyword),
						runnable, type);
				loadTask.dispatch(this.getClass().getName());
			} else {
				NetworkManager.CacheMode cacheMode = type == 0 ? NetworkManager.CacheMode.OVERRIDE
						: NetworkManager.CacheMode.NO_CACHE;
				loadTask = new ChorusRequestHotQueuedListener(
						this, cacheMode, ApiRequests.getHotChorus(page, 30),
						new ChorusRequestHotRequest(this), runnable, type);
				loadTask.dispatch(this.getClass().getName());
			}
		}

		/**
		 * The cache is looked up using the getHotChorus(1, 1) request. The method returns true
		 * only when that lookup yields at least one row.
		 */
		public boolean loadLocalCache() {
    		adapter.clearItems();
    		List<ChorusRequestEntity> entityList = CacheImageUtil.loadEntityList(ApiRequests.getHotChorus(1, 1));
    		boolean loaded = true;
    		if(entityList != null && entityList.size() > 0) {
    			adapter.addItems(entityList);
    			adapter.notifyDataSetChanged();
    		} else {
    			loaded = false;
    		}
    		return loaded;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChorusItemView itemView;
			if (convertView == null) {
				itemView = (ChorusItemView) LayoutInflater.from(
						ChorusRequestHotActivity.this).inflate(
						R.layout.chorus_listview_item, null);
				ItemClickListener clickListener = new ItemClickListener(itemView);
				itemView.getmUserImage().setOnClickListener(clickListener);
				itemView.getSingTogether().setOnClickListener(clickListener);
			} else {
				itemView = (ChorusItemView) convertView;
			}
			itemView.bindItem(items.get(position), position, selectedPosition);
			return itemView;
		}

		public class ItemClickListener implements View.OnClickListener {
			ChorusItemView itemView;

			public ItemClickListener(ChorusItemView itemView) {
				this.itemView = itemView;
			}

			@Override
			public void onClick(View v) {
				ChorusRequestEntity entity = itemView.getChorusRequestEntity();
				if (entity != null) {
					switch (v.getId()) {
					// The avatar opens the initiator's profile screen.
					case R.id.chorus_item_image:
						Bundle bundle = new Bundle();
						bundle.putInt("WoStatus", 2);
						bundle.putInt("UserId", entity.getStartuserid());
						bundle.putString("UserName", entity.getUsernick());
						Intent intent = new Intent(ChorusRequestHotActivity.this,
								KongjianActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);						
						break;
					case R.id.chorus_item_singtogether:
						// Joining is deferred until login is confirmed, with the parent activity
						// passed to runWhenLoggedIn.
						runWhenLoggedIn(new SingTogetherTask(entity),
								ChorusRequestHotActivity.this.getParent());
						break;
					default:
						break;
					}
				}
			}
		}

		final void onLoadFailed(Runnable runnable, int type) {
			if (runnable != null) {
				// Posts the callback on the main looper, so it runs on the UI thread whichever
				// thread reports the failure.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(runnable);
			}
			if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
				loadingProgress.showLoadingBriefly("", 0);
			}
			if (type == 0) {
				// When a search result fails for a keyword that CacheImageUtil.equalsSafe judges
				// different from the previous one, the rows on screen belong to the old keyword,
				// so they are cleared.
				if (isKeywordSearch&& !CacheImageUtil.equalsSafe(previousKeyword,keyword)) {
					adapter.clearItems();
					adapter.notifyDataSetChanged();
					footerView.hideAll();
				}
				ToastUtils.showShort(ChorusRequestHotActivity.this,
						getResources().getString(R.string.network_timeout));
			} else {
				// A failed next-page load is shown on the footer instead of with a toast.
				footerView.showFailed();
			}
			loadTask = null;
		}

		/**
		 * Type 0 replaces all rows and type 1 appends them. An empty result clears the list for
		 * type 0, or marks the footer as having no more rows for type 1.
		 */
		final void onLoadSuccess(List<ChorusRequestEntity> data,
				Runnable runnable, int type) {
			if (data != null && data.size() > 0) {
				if (type == 0) {
					adapter.clearItems();
					adapter.addItems(data);
					adapter.notifyDataSetChanged();
					
					if (!isKeywordSearch) {
						// Only non-search page-1 results become the snapshot that endSearch
						// restores.
						saveChorusRequestList();
					} else {
						listView.setSelection(0);
					}
					if (footerView != null) {
						footerView.hideAll();
					}
				} else if (type == 1) {
					adapter.addItems(data);
					if (footerView != null) {
						footerView.hideAll();
					}
					int position = listView.getFirstVisiblePosition();
					// The list is redrawn only when it sits at the very top. A list with no visible
					// child counts as offset 0.
					int top = listView.getChildAt(0) == null ? 0 : listView.getChildAt(0).getTop();
					if (position == 0 && top == 0) {
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				if (type == 0) {
					adapter.clearItems();
					adapter.notifyDataSetChanged();
					footerView.hideAll();
					ToastUtils.showShort(ChorusRequestHotActivity.this, "暂无数据");
				} else {
					footerView.showNoMore();
				}
			}
			if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
				loadingProgress.hideLoading();
			}
			if (runnable != null) {
				// new Handler() binds to the calling thread's looper, unlike onLoadFailed, which
				// always uses the main looper.
				new Handler().post(runnable);
			}
			loadTask = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStackPush(int mask) {
		// Forwards to the parent group only when the mask equals this activity's id and a parent
		// group exists.
		if (mask == getActivityId() && getParentGroup() != null) {
			getParentGroup().onWindowCreated(mask);
		}
	}

	@Override
	protected void onStackPop(int mask) {
		if (mask == getActivityId() && getParentGroup() != null) {
			getParentGroup().onWindowDestroyed(mask);
		}
	}

	@Override
	protected void onStackClear(int mask) {
		if (mask == getActivityId() && getParentGroup() != null) {
			getParentGroup().onWindowPaused(mask);
		}
	}

	/**
	 * Checks run in this order: storage mounted, not the user's own chorus, logged in, playback
	 * and recording stopped, current account present, music path parseable, accompaniment path
	 * non-empty. The first check that fails shows a toast and stops.
	 */
	private void singTogether(ChorusRequestEntity entity, String userName) {
		String storageState = Environment.getExternalStorageState();
		if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showShort(this, "请检查sd卡");
			return;
		}
		if (entity != null) {
			if (entity.getStartuserid() == userId) {
				ToastUtils.showShort(this, "对不起，您不能和自己合唱!");
				return;
			}
			if (userId == 0) {
				ToastUtils.showShort(this, "对不起，您尚未登录!");
				return;
			}
			// Stops the music service and any running recording before the recording screen opens.
			Intent i = new Intent(this, MusicService.class);
			i.setAction("com.pelmezo.ktvdaren.musicplayer.action.control.stop");
			startService(i);
			RecordingsManager.getInstance().stopRecording(false);
			UserInfoEntity user = AccountManager.getInstance().getCurrentUser(this);
			if (user == null) {
				ToastUtils.showShort(this, "当前没有账户信息，请登录后重试");
				return;
			}
			ImageSource musicSource = ImageSource.parse(entity.getMusicbasicpath());
			if (musicSource == null) {
				ToastUtils.showShort(this, "合唱歌曲信息有误，请刷新后重试");
				return;
			}
			String userHeadUrl = user.getUserhead();
			String userNickName = user.getUsernick();
			RecordingAty.RecordingIntentBuilder builder = new RecordingAty.RecordingIntentBuilder(this);
			String musicUrl = musicSource.getFullUrl();
			String bzPath = entity.getBzpath();
			if (TextUtils.isEmpty(bzPath)) {
				ToastUtils.showShort(this, "数据有误，试试其他合唱吧");
				return;
			}
			// Strips the extension only when the dot is not the first character: "song.mp3"
			// becomes "song", while ".mp3" and "song" stay unchanged.
			int index = bzPath.lastIndexOf('.');
			if (index > 0) {
				bzPath = bzPath.substring(0, index);
			}
			RecordingAty.LyricType lyricType = RecordingAty.LyricType.NO_LYRIC;
			String lyricUrl = null;
			// Formats other than 0 and 1 keep NO_LYRIC and a null lyric URL, which gives a null
			// lyricFile below.
			switch (entity.getLyricFormat()) {
			case 0:
				lyricType = RecordingAty.LyricType.TSL;
				lyricUrl = "http://bzmusic.songapp.example/BzMusic/" + bzPath + ".tsl";
				break;
			case 1:
				lyricType = RecordingAty.LyricType.LRC;
				lyricUrl = "http://bzmusic.songapp.example/BzMusic/" + bzPath + ".lrc";
				break;
			}
			File musicFile = new File(StoragePaths.hiddenChorusDir,
					musicSource.getFileName());
			File lyricFile = null;
			// songs without lyrics have no lyric url
			if (lyricUrl != null) {
				int slash = lyricUrl.lastIndexOf('/');
				// The file name keeps its leading slash, for example "/song.lrc"; File(parent,
				// child) still resolves it inside hiddenChorusDir.
				String lyricFileName = slash >= 0 ? lyricUrl.substring(slash) : lyricUrl;
				lyricFile = new File(StoragePaths.hiddenChorusDir,
						lyricFileName);
			}
			ImageSource head200 = ImageSource.parse(entity
					.getHeadpicpath200());
			// A head picture path that cannot be parsed passes a null initiator avatar URL.
			String initiatorHeadUrl = head200 != null ? head200.getFullUrl() : null;
			builder.withUser(user.getUserid(), user.getUsername(),
					userNickName, userHeadUrl)
					.withRecordingInfo(RecordingAty.RecordingType.CHORUS,
							entity.getChorusmusicname(),
							user.getUsernick() + " & "
									+ entity.getUsernick())
					.withAccompany(entity.getBzid(),
							entity.getBZSongNum(),
							0,
							musicFile, lyricFile, lyricType,
							musicUrl, lyricUrl)
					.withChorus(entity.getChorusid(),
							entity.getStartuserid(),
							entity.getUsernick(), initiatorHeadUrl,
							entity.getHeadroom());
			startActivity(builder.build());
		}
	}

	public void openZuopin(ChorusRequestEntity entity) {
		if (entity != null) {
			Intent i = new Intent(this, ChorusZuopinActivity.class);
			i.putExtra("chorusId", entity.getChorusid());
			i.putExtra("userNickName", entity.getUsernick());
			// The work counts as the user's own only when a user is logged in and matches the
			// "UserID" extra, so a logged-out user with no extra (both 0) does not count.
			i.putExtra("isMyZuopin", userId == myUserId && userId != 0);
			startActivity(i);
		}
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		// Walks the entire window view tree when the selection is cleared; notifySelectionChanged
		// walks the same tree with the opposite helper.
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}
}
