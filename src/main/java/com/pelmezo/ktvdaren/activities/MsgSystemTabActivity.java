/*
 * Shows the current user's system messages in a pull-to-refresh list that loads further pages
 * while scrolling. onCreate starts a MsgSystemLoadThread for page 1. Reaching the footer calls
 * loadMore, which derives the next page number from the loaded count and starts a
 * MsgSystemPageThread. SystemMessageHandler reacts to what 0 as a failure and what 1 as a success,
 * reading arg1 as the page (1 for the first) and, on the first page, arg2 as the total count. The
 * volatile loadThread and refreshThread fields keep a second load of the same kind from starting.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.SystemMessageItemView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.DatedItem;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 系统消息
 */
public class MsgSystemTabActivity extends BasicActivity implements AbsListView.OnScrollListener{
	private LinearLayout hideLayout ;
	private ImageView backButton ;
	/**
	 * Measured in initViews; bottomFooterHeight is handed back to the list after three upward
	 * scroll steps.
	 */
	private int topHeadHeight = 0;
	private int bottomFooterHeight = 0;
	private String TAG  = "MsgSystemTabActivityLOG" ;
	PullToRefreshListView listView;
	ListFooterLoadView footerView;
	private LoadingDataProgress loadingProgress;
	private int lastFirstVisiblePosition;
	private int lastFirstVisibleTop;
	private int scrollUpCount;
	private int scrollDownCount;
	private SystemMessageAdapter adapter;
	/**
	 * Stays 0 and userName stays empty when there is no current account.
	 */
	int userId;
	private String userName = "";
	/**
	 * Set from the first-page reply's arg2. Until that reply arrives it is 0, so loadMore only
	 * shows no-more.
	 */
	private int totalCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.msg_system_activity);
		initViews();
		((View) listView.getParent())
				.setBackgroundResource(R.drawable.new_set_bg);
		((View) listView.getParent()).setPadding(0, 0, 0, 0);
		// Assigned before loadData, so the handler already exists when the first load thread
		// starts.
		handler = new SystemMessageHandler();
		loadData(false);
	}

	/**
	 * Does nothing while loadThread is non-null, so repeated calls cannot start parallel
	 * first-page loads.
	 */
	void loadData(boolean reload) {
		if (loadThread == null) {
			loadThread = new MsgSystemLoadThread(this, reload);
			loadThread.start();
		}
	}

	/**
	 * Next page for 30-item pages: 0 loaded gives 1, 30 loaded give 29/30+2 = 2, and 31 to 60
	 * loaded give 3.
	 */
	private int getPageByCount(int count) {
		if (count == 0) {
			return 1;
		} else {
			return (count - 1) / 30 + 2;
		}
	}

	Handler handler;
	/**
	 * Volatile so a write made on another thread is seen here; while non-null, loadData or
	 * loadMore starts no further thread of that kind.
	 */
	volatile Thread loadThread;
	volatile Thread refreshThread;

	/**
	 * Once the loaded count reaches totalCount, only the no-more footer is shown; otherwise the
	 * page thread asks for the page that follows the loaded count.
	 */
	final void loadMore() {
		if (refreshThread == null) {
			int count = adapter.getCount();
			if (count >= totalCount) {
				footerView.showNoMore();
			} else {
				int page = getPageByCount(count);
				refreshThread = new MsgSystemPageThread(this, page);
				refreshThread.start();
			}
		}
	}
	
	class SystemMessageHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: {
				// A failure for page 1 ends the pull-to-refresh state, a later page marks the
				// footer failed, and both show the network error toast.
				if (msg.arg1 == 1) {
					listView.onRefreshComplete();
				} else {
					footerView.showFailed();
				}

				ToastUtils.showShort(MsgSystemTabActivity.this, MsgSystemTabActivity.this.getString(R.string.network_error));
			}
				break;
			case 1: {				
				if (msg.arg1 == 1) {
					listView.onRefreshComplete();
				} else {
					footerView.hideAll();
				}
				// A first-page reply replaces all items and the total count, so a refresh starts
				// over instead of appending.
				if (msg.arg1 == 1) {// 请求第一页
					totalCount = msg.arg2;
					Object obj = msg.obj;
					if (obj != null) {
						ArrayList<DatedItem> items = (ArrayList<DatedItem>) obj;
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
						if (items.size() == 0) {
							ToastUtils.showShort(MsgSystemTabActivity.this, "当前没有数据");
						}
					}
				} else {
					// A later page is appended only if it is the page the current count expects.
					// E.g. with 30 loaded the next page is 2, and a duplicate page-2 reply
					// arriving after 60 are loaded finds 3 expected and is dropped.
					int pageFroCount = getPageByCount(adapter.getCount());
					if (pageFroCount == msg.arg1) {
						Object obj = msg.obj;
						if (obj != null) {
							ArrayList<DatedItem> items = (ArrayList<DatedItem>) obj;
							// An empty later page ends paging by showing no-more and a toast.
							if (items.size() > 0) {
								adapter.addItems(items);
								adapter.notifyDataSetChanged();
							} else{
								ToastUtils.showShort(MsgSystemTabActivity.this, "没有更多数据");
								footerView.showNoMore();
							}
						}
					}
				}
			}
				break;
			}
		}
	}
	private BasicTopMenubar menubar;

	private void initViews() {
		UserInfoEntity entity = AccountManager.getInstance().getCurrentUser(this);
		if (entity != null) {
			userId = entity.getUserid();
			userName = entity.getUsername();
		}
		menubar = (BasicTopMenubar) this.findViewById(R.id.system_menubar);
		hideLayout = (LinearLayout) menubar.findViewById(R.id.system_menubar_hide);
		backButton = (ImageButton) hideLayout.findViewById(R.id.system_back);
		backButton.setOnClickListener(new MsgSystemBackClickListener(this));

		topHeadHeight = ScreenUtil2.getTopBarFullHeight(this);
		bottomFooterHeight = ScreenUtil2.getBottomBarHeight(this);

		listView = (PullToRefreshListView) this
				.findViewById(R.id.system_listview);

		// Gives the list the bar height minus two divider heights, as its top head height.
		listView.setTopHeadHeight(topHeadHeight - listView.getDividerHeight()
				* 2);
		listView.setHeaderDividersEnabled(false);
		MsgSystemLoadMoreRunnable task = new MsgSystemLoadMoreRunnable(this);
		listView.setTask(task);

		View hintView = LayoutInflater.from(this).inflate(
				R.layout.list_header_hint, null);
		hintView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.list_hintview_height)));
		// The hint view's height comes from the list_hintview_height dimension.
		listView.setPullnReleaseHintView(hintView);

		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
		footerView.hideAll();
		footerView.setOnClickListener(new MsgSystemRefreshClickListener(this));
		listView.addFooterView(footerView);

		adapter = new SystemMessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		// Row clicks go to a listener from SystemMessageItemView that is bound to this activity.
		listView.setOnItemClickListener(new SystemMessageItemView.MedalBadgeClickListener(this));

		loadingProgress = (LoadingDataProgress) findViewById(R.id.system_loading);
		loadingProgress.setVisibility(View.GONE);
	}
	
	/**
	 * Unlike the search adapter, it owns its item list; getCount and getItem recreate it if it is
	 * null.
	 */
	public class SystemMessageAdapter extends BaseAdapter {
		private List<DatedItem> items;

		public SystemMessageAdapter() {
			if (items == null) {
				items = new ArrayList<DatedItem>();
			} else {
				items.clear();
			}
		}
		
		/**
		 * Appends in order and notifies the list itself; a null batch returns the current size
		 * unchanged.
		 */
		public int addItems(ArrayList<DatedItem> listItems){
			if (items == null) {
				items = new ArrayList<DatedItem>();
			}
			if (listItems == null) {
				return items.size();
			} else {
				for (int i = 0; i < listItems.size(); i++) {
					items.add(listItems.get(i));
				}
				notifyDataSetChanged();
				return items.size();
			}
		}
		
		/**
		 * Returns -1 and leaves the items untouched for a null list; otherwise it replaces every
		 * item and returns the new size.
		 */
		public int setItems(ArrayList<DatedItem> listItems){
			if (listItems == null) {
				return -1;
			} else {
				if (items == null) {
					items = new ArrayList<DatedItem>();
				} else {
					items.clear();
				}
				for (int i = 0; i < listItems.size(); i++) {
					items.add(listItems.get(i));
				}
				return items.size();
			}
		}

		@Override
		public int getCount() {
			if (items == null) {
				items = new ArrayList<DatedItem>();
			}
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			if (items == null) {
				items = new ArrayList<DatedItem>();
			}
			if (position >= 0 && position < items.size()) {
				return items.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SystemMessageItemView view;
			if (convertView != null && convertView instanceof SystemMessageItemView) {
				view = (SystemMessageItemView) convertView;
			} else {
				view = (SystemMessageItemView) LayoutInflater.from(MsgSystemTabActivity.this).inflate(R.layout.msg_system_item, parent, false);
			}
			// A null item leaves a recycled view with its previous content.
			DatedItem bean = (DatedItem) getItem(position);
			if (bean != null) {
				view.setItem(bean);
			}
			return view;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loading starts only from footer status 0; a footer in status 2 or 3 is hidden again once
		// the bottom is not reached or the footer is detached.
		if (footerView.getParent() == listView) {
			View lastView = listView.getChildAt(listView.getChildCount() - 1);
			if (lastView.getBottom() >= listView.getHeight()) {// 即将出现footerView或者footerView显示完全
				if (footerView.getStatus() == 0) {
					footerView.showLoading();
					loadMore();
				}
			} else {
				if (footerView.getStatus() == 2
						|| footerView.getStatus() == 3)
					footerView.hideAll();
			}
		} else {
			if (footerView.getStatus() == 2	|| footerView.getStatus() == 3) {
				footerView.hideAll();
			}
		}

		int currentFirstVisiblePosition = view.getFirstVisiblePosition();
		View child = view.getChildAt(0);
		if (child != null) {
			int currentFirstVisibleTop = child.getTop();

			if (currentFirstVisiblePosition > lastFirstVisiblePosition
					|| currentFirstVisiblePosition == lastFirstVisiblePosition
					&& currentFirstVisibleTop < lastFirstVisibleTop) {
				scrollUpCount = 0;
				scrollDownCount++;
				if (scrollDownCount >= 3 && currentFirstVisiblePosition > 0) {// 滚动条不在顶端
					// Three downward steps away from the first row report a push of 41 and drop
					// the list's bottom footer height to 0.
					onStackPush(41);
					listView.setBottomFooterHeight(0);
					scrollDownCount = 0;
				}

			}
			if (currentFirstVisiblePosition < lastFirstVisiblePosition
					|| currentFirstVisiblePosition == lastFirstVisiblePosition
					&& currentFirstVisibleTop > lastFirstVisibleTop) {
				scrollDownCount = 0;
				scrollUpCount++;
				// Three upward steps report a pop of 41 and restore the measured bottom bar
				// height.
				if (scrollUpCount >= 3) {
					onStackPop(41);
					listView.setBottomFooterHeight(bottomFooterHeight);
					scrollUpCount = 0;
				}

			}
			lastFirstVisiblePosition = currentFirstVisiblePosition;
			lastFirstVisibleTop = currentFirstVisibleTop;
		}
	}
	@Override
	protected void onStart() {
		Logger2.log(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {

		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onStackPush(int activity) {

		// Forwards to the parent group with no id check, unlike onStackClear.
		if (this.getParentGroup() != null) {
			this.getParentGroup().onWindowCreated(activity);
		}

	}

	@Override
	protected void onStackPop(int activity) {

		if (this.getParentGroup() != null) {
			this.getParentGroup().onWindowDestroyed(activity);
		}

	}

	@Override
	protected void onStackClear(int activity) {
		if (activity == this.getActivityId()) {
			if (this.getParentGroup() != null) {
				this.getParentGroup().onWindowPaused(activity);
			}
		}

	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		// After the base class handles the change, passes the whole window view tree, from the
		// decor view down, to recycleViewTree; clearSelection passes the same root to
		// restoreViewTree.
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}
}
