/*
 * Shows a paged "more" list for one recommendation category, picking the people-grid layout (type
 * 0) or the song-ranking grid (type 1) from the launching intent. On creation it fills the chosen
 * adapter from cached XML records, shows a loading indicator if the cache gave nothing, and
 * schedules a reload 200 ms later. When the list is scrolled to its footer, the adapter requests
 * the next page from the recommend service, and the response callbacks append the parsed items.
 * Taps open a user space or a song player, and a flag makes the analytics resume and pause calls
 * run again on return. A call-state listener and an outgoing-call receiver stop the shared player
 * during calls and resume it once the line is idle.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.RecommendRankItemView;
import com.pelmezo.ktvdaren.model.RecommendRenqiItemView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.XMLHandler.RecommendContentHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.RecommendDetailHandler;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.CategoryInfo;
import com.pelmezo.ktvdarenlib.model.VideoInfo2;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as its own list scroll listener, so footer-driven paging is handled in onScroll.
 */
public class RecommendMoreActivity extends BasicActivity implements AbsListView.OnScrollListener {
	
	String TAG = "RecommendMoreActivity";
	
	/**
	 * Set to true right after another activity is started from a tap; onResume then reports the
	 * page once and clears it, so later pause and resume pairs go through onWindowSelected and
	 * onWindowDeselected instead.
	 */
	private boolean trackPageOnResume = false;	// 跳转到其他页面后，返回时是否需要重新统计
	
	private Handler handler = new Handler();
	
	private View backButton;
	
	private TextView titleView;
	
	private Bundle extras;
	
	/**
	 * Selects the adapter: 0 is the people grid, 1 is the ranking grid; it stays -1 when the
	 * intent has no extras, so no adapter is set.
	 */
	int type = -1;
	int classId = -1;
	private String title;
	
	PullToRefreshListView listView;
	ListFooterLoadView footerView;
	
	LoadingDataProgress loadingProgress;
	
	// 来电监听
	PhoneCallListener phoneListener = new PhoneCallListener();
	OutgoingCallReceiver receiver;
	// 播放控制器
	private Mp3StreamPlayer playbackController;
	TelephonyManager telephonyManager;
	/**
	 * Raised by the outgoing-call broadcast and cleared when the call state next returns to idle.
	 */
	private boolean outgoingCallPending = false;
	/**
	 * Records that playback was stopped for an outgoing call, so only that case is resumed when
	 * the call ends.
	 */
	private boolean playerPausedForCall = false;
	
	// 上次点击排行条目的时间，用于防止快速重复点击
	private long lastClickTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recommend_more_activity);
		

		// Views and adapters must exist before the listeners below can fire and touch them.
		initViews();
		
		// 获取监听对象
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 监听来电
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        // 添加过滤internent
        IntentFilter filter = new IntentFilter();
        // Both actions are registered, but onReceive acts only on the outgoing-call action.
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // 注册广播
        receiver = new OutgoingCallReceiver();
        registerReceiver(receiver, filter);
	}
	
	
    /**
     * 初始化界面并载入本地缓存数据
     */
    private void initViews() {
		// 取得传递过来的参数
    	extras = this.getIntent().getExtras();
		if (extras != null) {
			// If extras exist but lack a key, type and classId become 0, so the people grid for
			// class 0 is shown.
			type = extras.getInt("Type", 0);
			classId = extras.getInt("ClassId", 0);
			title = extras.getString("Title");
		}
		
		titleView = (TextView) findViewById(R.id.topbar_txt_title);
		// An empty or missing title clears the top bar text instead of leaving the layout's
		// default.
		if (title == null || title.equals("")) {
			titleView.setText("");
		} else {
			titleView.setText(title);
		}
		
		backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new RecommendMoreBackListener(this));
		
    	listView = (PullToRefreshListView) findViewById(R.id.recommend_moreListview);
    	listView.setShowRapidUpwardSlidingPanel(true);
    	listView.setTopHeadHeight(0);
    	listView.setBottomFooterHeight(0);
    	listView.setHeaderDividersEnabled(false);
    	// Pull-to-refresh runs this task, which reloads from the first page.
    	RecommendMoreRefresher reloadTask = new RecommendMoreRefresher(this);
    	listView.setTask(reloadTask);
    	
		// 添加向上滑动的提示控件
    	int height = getResources().getDimensionPixelSize(R.dimen.list_hintview_height);
		View pullnRelease = LayoutInflater.from(this)
				.inflate(R.layout.list_header_hint, null);
		pullnRelease.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));
		listView.setPullnReleaseHintView(pullnRelease);
		
		// 底部谈载入
		footerView = (ListFooterLoadView) LayoutInflater.from(this)
				.inflate(R.layout.list_footer_loader_view, null);
		// The footer starts hidden; onScroll shows it and reads its status to decide whether to
		// page.
		footerView.hideAll();
    	footerView.setOnClickListener(new RecommendMoreFooterClickListener(this));
    	listView.addFooterView(footerView);
    	
    	// 设置adapter
		if (type == 0) {
			renqiAdapter = new RenqiAdapter();
			listView.setAdapter(renqiAdapter);
		} else if (type == 1) {
			rankAdapter = new RankAdapter();
			listView.setAdapter(rankAdapter);
		}
		
	   	listView.setOnScrollListener(this);

	   	// 请求progress指示条
		loadingProgress = (LoadingDataProgress) findViewById(R.id.recommend_more_loading);
		loadingProgress.setVisibility(View.GONE);
		
		// Cache success decides only whether the loading indicator is enabled; a network reload is
		// scheduled either way.
		boolean show = false;
		if (type == 0) {
			show = renqiAdapter.loadCachedPages(classId);
		} else if (type == 1) {
			show = rankAdapter.loadCachedPages(classId);
		}
		
		// setEnable(false) keeps onWindowSelected from showing the loading dialog over cached
		// rows.
		if (show) {
			Logger2.log(TAG, "载入本地数据成功");
			// 将progress设为不可见
			if (loadingProgress != null) {
				loadingProgress.setEnable(false);
			}
		} else {
			Logger2.log(TAG, "载入本地数据失败");
			// 显示progress
			if (loadingProgress != null) {
				loadingProgress.setEnable(true);
			}
		}
		
		// Runs the reload even when cached rows are shown, so the list is refreshed from the
		// server.
		scheduleReload();
    }
    
	private Runnable loadRunnable = new RecommendMoreReloadTask(this);
	/**
	 * Removes any pending run before posting again, so several calls within 200 ms collapse into
	 * one reload.
	 */
	public void scheduleReload() {
		if (loadRunnable != null) {
			handler.removeCallbacks(loadRunnable);
			handler.postDelayed(loadRunnable, 200);
		}
	}

    
	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		
		// Shows the progress only when initViews found no usable cache.
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			// 显示进度条
			loadingProgress.showLoading("移动练歌房", 0);
		}
		
		// 统计活动
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		
		// 统计活动
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
	
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    
	/**
	 * Paging is triggered here, not in onScrollStateChanged, so it fires while the list is still
	 * moving.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer must be attached to this list and the last visible child must reach the
		// list's bottom edge, meaning the user is at the end.
		if (footerView.getParent() == listView
				&& listView.getChildAt(listView.getChildCount() - 1)
						.getBottom() >= listView.getHeight()) {
			// Only status 0 starts a request; showLoading changes the status, so repeated scroll
			// events do not send duplicate requests.
			if (footerView.getStatus() == 0) {
				footerView.showLoading();

				// 发出请求，就是调用adapter的requestPage获取下一页
				if (type == 0) {
					// Style 1 asks for the next page; the adapter derives the page number from its
					// current item count.
					renqiAdapter.requestPage(null, 1);
				} else if (type == 1) {
					rankAdapter.requestPage(null, 1);
				}
			}
		} else if (footerView.getStatus() == 2
				|| footerView.getStatus() == 3) {
			// Away from the bottom, a footer in status 2 or 3 is hidden; other statuses stay
			// visible.
			footerView.hideAll();
		}
	}
	
	
	@Override
	protected void onResume() {
    	super.onResume();

    	// True only after a tap launched another screen, so the analytics resume call here fires
    	// once on return.
    	if (trackPageOnResume) {
			// 统计活动
			com.umeng.analytics.MobclickAgent.onResume(this);

			trackPageOnResume = false;
    	}
	}

	@Override
	protected void onPause() {
    	super.onPause();

    	// Mirrors onResume: the pause is reported only while the flag is set.
    	if (trackPageOnResume) {
			// 统计活动
			com.umeng.analytics.MobclickAgent.onPause(this);
    	}
	}


    @Override
    protected void onDestroy() {
		// 去掉电话状态监听
    	if (telephonyManager != null && phoneListener != null) {
			// LISTEN_NONE detaches the call-state listener; nulling the manager keeps a second
			// onDestroy pass from repeating this.
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			telephonyManager = null;
		}
    	
        // The receiver was registered in onCreate, so it must be unregistered here before the
        // activity is torn down.
        if (receiver != null) {
	        unregisterReceiver(receiver);
        }
        
    	super.onDestroy();
    }

	@Override
	protected void onStackPush(int activityId) {
		
	}

	@Override
	protected void onStackPop(int activityId) {
		
	}

	@Override
	protected void onStackClear(int activityId) {
		
	}

    @Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		// Releases bitmaps in the whole window tree when the selection changes; clearSelection
		// restores them.
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}
	
	@Override
	public void clearSelection() {
		super.clearSelection();
		// Reloads the bitmaps released by notifySelectionChanged.
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}
    
	

	/***************************************************************************
	 * adapters
	 * 
	 **************************************************************************/

	RenqiAdapter renqiAdapter;
	RankAdapter rankAdapter;

	/**
	 * 人气列表的adapter，每行显示3项
	 */
	public class RenqiAdapter extends BaseAdapter {
		final RecommendMoreActivity activity = RecommendMoreActivity.this;
		// 存取item的内容
		private ArrayList<CategoryInfo> items;
		/**
		 * Set from the first cached record's total; items added later do not change it.
		 */
		private int totalCount = 0;
		
		public int getTotalCount() {
			return totalCount;
		}
		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}


		public RenqiAdapter() {
			if (items == null) {
				items = new ArrayList<CategoryInfo>();
			} else {
				items.clear();
			}
		}
		
		/**
		 * Appends in order and refreshes the list; a null list changes nothing and still returns
		 * the current size.
		 */
		public int addItems(List<CategoryInfo> appendItems) {
			if (items == null)
				items = new ArrayList<CategoryInfo>();
			if (appendItems == null) {
				return items.size();
			}

			for (int i = 0; i < appendItems.size(); ++i) {
				items.add(appendItems.get(i));
			}
			notifyDataSetChanged();
				
			return items.size();
		}

		/**
		 * Does not notify the list; callers call notifyDataSetChanged after refilling.
		 */
		public void clearItems() {
			if (items != null) {
				items.clear();
			} else {
				items = new ArrayList<CategoryInfo>();
			}
		}
		
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public int getCount() {
			if (items == null) {
				items = new ArrayList<CategoryInfo>();
			}
			// Each row holds three items, so the count rounds up: 7 items give (7 + 2) / 3 = 3
			// rows.
			return (items.size() + 2) / 3;
		}

		@Override
		public Object getItem(int position) {
			if (items == null) {
				items = new ArrayList<CategoryInfo>();
			}
			// Returns the first item of the row, for example row 2 gives item 6, or null past the
			// end.
			if (position >= 0 && position * 3 < items.size()) {
				return items.get(position * 3);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		ServiceRequest.RequestHandle requestTask;
		
		// style为0时请求第一页，为1时请求下一页
		final void requestPage(final Runnable runAfter, final int style) {
			// Cancels any request still running, so only the latest page request delivers results.
			if (requestTask != null) {
				requestTask.cancel();
			}
			
			int page = -1;
			if (style == 0) {
				page = 1;
			} else if (style == 1) {
				// Next page is the count rounded up to 30-item pages plus one: 30 items give (59 /
				// 30) + 1 = 2, and 45 items give (74 / 30) + 1 = 3.
				page = ((renqiAdapter.getItemCount() + 30 - 1) / 30) + 1;
			} else {
				return;
			}
			// RecordStart carries the page number, not an item offset; each page asks for 30
			// records.
			String param = String.format("TopClassId=%d&RecordStart=%d&RecordCount=%d",
					classId, page, 30);

			// The callback receives this adapter, the style and runAfter, and handles appending or
			// replacing the items once the response arrives.
			requestTask = new ServiceRequest(
					"RecommendService.aspx",
					"getrecommendmore", param, new Object[0]).execute(new RenqiLoadCallback(this, style, runAfter));
		}
		
		/**
		 * Returns true only if cached records exist and every record parses into a non-empty list
		 * without an exception.
		 */
		public boolean loadCachedPages(int classId) {
			boolean flag = true;
			ArrayList<byte[]> data = CacheImageUtil.readCachedRecords(StoragePaths.offlineDataDir,
	   				 "recommendmorerenqi.xml" + classId);
	    	if (data != null && data.size() > 0) {
	    		// Existing rows are dropped only when there is cache data to replace them.
	    		renqiAdapter.clearItems();

	    		try {
	    			List<CategoryInfo> ls = null;
		    		for (int i=0; i<data.size(); ++i) {
		    			byte[] buffer = data.get(i);
						XmlParser<RecommendContentHandler> parser = new XmlParser<RecommendContentHandler>();
						RecommendContentHandler handler = parser.parse(new RecommendContentHandler(), buffer);
						if (ls == null) {
							ls = new ArrayList<CategoryInfo>(); 
						} else {
							ls.clear();
						}
						// The parsed list replaces ls; the list created or cleared above is not
						// used further.
						ls = handler.getRecommends();
						int total = handler.getTotal();
						// An empty record marks the load as failed but does not stop the remaining
						// records from being appended.
						if (ls == null || ls.size() <= 0) {
							flag = false;
	                    	continue;
	                    }
	                    // Only the first record sets the total, so if that record is empty the
	                    // total keeps its previous value.
	                    if (i == 0) {
	                    	renqiAdapter.setTotalCount(total);
	                    }
	                    renqiAdapter.addItems(ls);
		    		}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    			flag = false;
	    		}
	    	} else {
	    		flag = false;
	    	}
	    	
	    	// Runs even on failure so the list redraws after clearItems.
	    	renqiAdapter.notifyDataSetChanged();
			return flag;
		}

		public class RenqiClickListener implements View.OnClickListener {
			// 当前页码
			private int position;

			/**
			 * pos is the row index; onClick uses it to find that row's view by tag.
			 */
			public RenqiClickListener(int pos) {
				this.position = pos;
			}

			@Override
			public void onClick(View v) {
				// left为0，center为1，right为2
				int index = -1;
				// The cases fall through on purpose: right sets 0 and is raised twice to 2, center
				// goes from -1 to 1, and left goes from -1 to 0.
				switch (v.getId()) {
				case R.id.recommend_renqi_item_right:
					index = 0;
				case R.id.recommend_renqi_item_center:
					++index;
				case R.id.recommend_renqi_item_left:
					++index;

					// Looks up the row view whose tag equals the boxed row position; if none is
					// found, or it is not a people row, the tap is ignored.
					View page = listView.findViewWithTag(position);
					if (page instanceof RecommendRenqiItemView) {
						RecommendRenqiItemView item = (RecommendRenqiItemView) page;
						
						CategoryInfo e = item.getRenqiEntityAt(index);
						// An empty slot in the last row has no entity, so nothing opens.
						if (e == null) {
							break;
						}
						Bundle bundle = new Bundle();
						bundle.putInt("WoStatus", 2);
						bundle.putInt("UserId", e.getSequence());
						bundle.putString("UserName", e.getLabel());
						Intent intent = new Intent(RecommendMoreActivity.this, KongjianActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						
						// Set after startActivity so the analytics resume call repeats when this
						// screen returns.
						trackPageOnResume = true;
					}
					break;
				default:
					break;
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendRenqiItemView page = null;
			// Recycled rows are rebound to the new position, and their populated slots get fresh
			// listeners carrying that position.
			if (convertView == null) {
				convertView = LayoutInflater.from(RecommendMoreActivity.this)
						.inflate(R.layout.recommend_renqi_listitem, null);
				page = (RecommendRenqiItemView) convertView;
			} else {
				page = (RecommendRenqiItemView) convertView;
			}
			page.bindRenqiPage(items, position);
			// Only slots backed by data get a listener; in a last row holding 1 or 2 items, the
			// trailing slots are skipped.
			for (int i = 0; i < 3; i++) {
				// 填充数据，先要判断是否存在某个位置
				if (position * 3 + i < items.size()) {
					page.getRenqiImageAt(i).setOnClickListener(new RenqiClickListener(position));
				}
			}
			return convertView;
		}
	}
	
	/**
	 * 排行列表的adapter，每行显示3项
	 */
	
	public class RankAdapter extends BaseAdapter {
		final RecommendMoreActivity activity = RecommendMoreActivity.this;
		// 存取item的内容
		private ArrayList<VideoInfo2> items;
		
		private int totalCount =0;
		public int getTotalCount() {
			return totalCount;
		}
		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}


		public RankAdapter() {
	    	if (items == null) {
	    		items = new ArrayList<VideoInfo2>();
	    	} else {
	    		items.clear();
	    	}
		}
		
		public int addItems(List<VideoInfo2> appendItems) {
			if (items == null)
				items = new ArrayList<VideoInfo2>();
			if (appendItems == null) {
				return items.size();
			}

			for (int i = 0; i < appendItems.size(); ++i) {
				items.add(appendItems.get(i));
			}
			notifyDataSetChanged();
				
			return items.size();
		}

		public void clearItems() {
			if (items != null) {
				items.clear();
			} else {
				items = new ArrayList<VideoInfo2>();
			}
		}
		
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}
		
		@Override
		public int getCount() {
	    	if (items == null) {
	    		items = new ArrayList<VideoInfo2>();
	    	}
			// Same three-per-row rounding as the people grid: 31 items give 11 rows.
			return (items.size() + 2) / 3;
		}

		@Override
		public Object getItem(int position) {
	    	if (items == null) {
	    		items = new ArrayList<VideoInfo2>();
	    	}
			if (position >= 0 && position * 3 < items.size()) {
				return items.get(position * 3);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		ServiceRequest.RequestHandle requestTask;
		
		// style为0时请求第一页，为1时请求下一页
		final void requestPage(final Runnable runAfter, final int style) {
			if (requestTask != null) {
				requestTask.cancel();
			}
			
			int page = -1;
			if (style == 0) {
				page = 1;
			} else if (style == 1) {
				// Uses the same page arithmetic as the people grid: 60 items give (89 / 30) + 1 =
				// 3.
				page = ((rankAdapter.getItemCount() + 30 - 1) / 30) + 1;
			} else {
				return;
			}
			String param = String.format("TopClassId=%d&RecordStart=%d&RecordCount=%d",
					classId, page, 30);

			// Ranking responses go to a different handler than people responses, though the
			// service method and parameters match.
			requestTask = new ServiceRequest(
					"RecommendService.aspx",
					"getrecommendmore", param, new Object[0]).execute(new RecommendMoreResponseHandler(this, style, runAfter));
		}
		
		/**
		 * Same rules as the people cache loader, but it reads the rank cache name and parses song
		 * details.
		 */
		public boolean loadCachedPages(int classId) {
			boolean flag = true;
			ArrayList<byte[]> data = CacheImageUtil.readCachedRecords(StoragePaths.offlineDataDir,
	   				 "recommendmorerank.xml" + classId);
	    	if (data != null && data.size() > 0) {
	    		rankAdapter.clearItems();

	    		try {
					List<VideoInfo2> ls = null;
		    		for (int i=0; i<data.size(); ++i) {
		    			byte[] buffer = data.get(i);
						XmlParser<RecommendDetailHandler> parser = new XmlParser<RecommendDetailHandler>();
						RecommendDetailHandler handler = parser.parse(new RecommendDetailHandler(), buffer);
						if (ls == null) {
							ls = new ArrayList<VideoInfo2>(); 
						} else {
							ls.clear();
						}
						ls = handler.getRecommends();
						int total = handler.getTotal();
						if (ls == null || ls.size() <= 0) {
							flag = false;
	                    	continue;
	                    }
	                    if (i == 0) {
	                    	rankAdapter.setTotalCount(total);
	                    }
	                    rankAdapter.addItems(ls);
		    		}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    			flag = false;
	    		}
	    	} else {
	    		flag = false;
	    	}
	    	
	    	rankAdapter.notifyDataSetChanged();
			return flag;
		}

		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendRankItemView page = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(RecommendMoreActivity.this).inflate(R.layout.recommend_rank_listitem, null);
				page = (RecommendRankItemView) convertView;
				// For a new row, one listener instance is shared by all of its populated slots,
				// since it keeps the row view rather than a slot index.
				RankClickListener rankClickListener = new RankClickListener(page);
				//为每个已有数据的位置添加点击监听器
				for (int i = 0; i < 3; ++i) {
					if (position * 3 + i < items.size()) {
						page.getRankImageAt(i).setOnClickListener(rankClickListener);
					}
				}
			} else {
				page = (RecommendRankItemView) convertView;
				// A recycled row gets a new listener per populated slot, each holding the same row
				// view.
				for (int i = 0; i < 3; ++i) {
					if (position * 3 + i < items.size()) {
						page.getRankImageAt(i).setOnClickListener(new RankClickListener(page));
					}
				}
			}
			page.bindRankPage(items, position);
			return convertView;
		}

		public class RankClickListener implements View.OnClickListener {
			RecommendRankItemView itemView;

			public RankClickListener(RecommendRankItemView item) {
				itemView = item;
			}
			
			@Override
			public void onClick(View v) {
				// 防止快速多次连接点击视频
				long currentClickTime = SystemClock.uptimeMillis();
				long elapsedTime = (currentClickTime - lastClickTime);
				// Taps within 500 ms of the previous accepted tap on any rank slot are dropped,
				// because lastClickTime is shared by the activity.
				if (elapsedTime < 500) {
					return;
				}
				lastClickTime = currentClickTime;

				// Cleared before launching, so the flag is set only when a player is actually
				// started below.
				trackPageOnResume = false;
				int index = -1;
				// Left leaves -1, center sets 0, right sets 1, and any other id returns; the
				// increment below turns these into slots 0, 1 and 2.
				switch (v.getId()) {
				case R.id.recommend_rank_item_left:
					break;
				case R.id.recommend_rank_item_center:
					index = 0;
					break;
				case R.id.recommend_rank_item_right:
					index = 1;
					break;
				default:
					return;
				}
				
				// left为0，center为1，right为2
				index += 1;
				VideoInfo2 e = itemView.getRankEntityAt(index);
				if (e == null) {
					return;
				}

				Intent intent = new Intent(RecommendMoreActivity.this, PlaySongAty.class);
				int userId = e.getVideoId();
				String userName = e.getTitle();
				ImageSource smallImg = e.getThumbnail();
				String accompAudioUrl = e.getAuthor();
				e.getLargeImage();
				int fileSize = e.getDuration();
				int likeCount = e.getLikeCount();
				int listenCount = e.getViewCount();
				ImageSource largeImg = e.getPreviewImage();
				
				// The player screen reads user, song and chorus extras that are filled from the
				// same entry's getters.
				PlaySongAty.putUserExtras(intent, userId, userName, smallImg);
				int playerWidth = e.getWidth();
				int playerHeight = e.getHeight();
				PlaySongAty.putSongExtras(intent, fileSize, accompAudioUrl, playerWidth, playerHeight, listenCount, likeCount, largeImg, e.getPlayInfo());
				PlaySongAty.putChorusExtras(intent, e.isFavorite(), e.getLength(), e.getGenre(), e.getBanner());
				
				startActivity(intent);

				trackPageOnResume = true;
				
				
				}

		}
	}

	class PhoneCallListener extends PhoneStateListener {

		// 判断是否来电
		private boolean isPhoneCalling = false;
		// 标识是否播放
		private boolean isPlay = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Call states drive pause and resume: ringing stops the player, offhook only logs, and
			// idle resumes whatever this class or the receiver stopped.
			switch (state) {
			// 空闲状态
			case TelephonyManager.CALL_STATE_IDLE:
				Logger2.log("PhoneCall", "空闲");
				// Resumes only after a ringing state, and only if the player was playing when the
				// call arrived and is still stopped or paused.
				if (isPhoneCalling) {
					isPhoneCalling = false;
					Logger2.log("PhoneCall", "来电后空闲");
					if (playbackController != null
							&& playbackController.isStoppedOrPaused()
							&& isPlay) {
						isPlay = false;
						playbackController.resume();
					}
				}
				// Handles the end of an outgoing call that the receiver recorded, resuming only if
				// the receiver was the one that stopped playback.
				if (outgoingCallPending) {
					outgoingCallPending = false;
					Logger2.log("PlaysongActivity", "去电后空闲");
					if (playbackController != null
							&& playbackController.isStoppedOrPaused()
							&& playerPausedForCall == true) {
						playerPausedForCall = false;
						playbackController.resume();
					}
				}
				
				break;

			// 拨号、通话
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Logger2.log("PhoneCall", "摘机");
				break;

			// 来电
			case TelephonyManager.CALL_STATE_RINGING:
				Logger2.log("PhoneCall", "来电");
				// Recorded even if nothing is playing, so the next idle state still clears the
				// flag.
				isPhoneCalling = true;
				
				if (playbackController != null
						&& !playbackController.isStoppedOrPaused()) {
					// Remembered so that idle resumes only playback this listener interrupted.
					isPlay = true;
					// 停止播放
					playbackController.stop();
				}

				break;
			}

		}

	}
	
	// 去电监听
	class OutgoingCallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Phone-state broadcasts also reach this receiver but are ignored; the call-state
			// listener handles them.
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				// 收到此广播表示正在拨号
				outgoingCallPending = true;
				
				Logger2.log("PlaysongActivity", "onReceive");
				if (playbackController != null
						&& !playbackController.isStoppedOrPaused()) {
					// Set before stopping so the idle branch of PhoneCallListener knows to resume.
					playerPausedForCall = true;
					
					// 停止播放
					playbackController.stop();
				}
			}
		}
	}
}
