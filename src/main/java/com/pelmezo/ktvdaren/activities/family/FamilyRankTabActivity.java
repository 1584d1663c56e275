/*
 * Tab page inside FamilyActivityGroup that lists a family's ranking from FamilyService
 * getfamilyrank, 30 entries per page. onCreate reads the family id, builds the list with a
 * load-more footer and a pull hint, shows a loading indicator and schedules the first load through
 * a delayed FamilyRankLoadTask. Scrolling to the end requests the next page. While this page is
 * the group's current child, it reports scroll offsets to the group, and the group sets the list
 * offset back through setTopMargin.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicActivity;
import com.pelmezo.ktvdaren.activities.KongjianActivity;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.family.FamilyRankItemView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdarenlib.model.Notice;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.util.ArrayList;
import java.util.List;

public class FamilyRankTabActivity extends BasicActivity implements
		AbsListView.OnScrollListener, FamilyActivityGroup.TopMarginAware {

	protected FamilyRankTabActivity.FamilyRankAdapter adapter;
	LoadingDataProgress loadingView;
	protected PullToRefreshListView rankList;
	private int topHeadHeight; // 上面的位置
	private int bottomFooterHeight; // 下面的位置
	/**
	 * Stays empty when the activity starts without extras; it is sent as famid in every rank
	 * request.
	 */
	private String familyId ="";
	/**
	 * Load-more footer. Status 0 lets onScroll request a page, and status 2 makes it hide once the
	 * list is back out of the paging position.
	 */
	protected ListFooterLoadView footerView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_listview_activity);
		Bundle b = getIntent().getExtras();
		if(b != null){
			familyId = b.getString("familyid");
		}
		initViews();
		initListView();
	}

	private void initViews() {
		rankList = (PullToRefreshListView) findViewById(R.id.listview_listview);
		loadingView = (LoadingDataProgress) findViewById(R.id.listview_loading);
		loadingView.setVisibility(View.INVISIBLE);
		footerView = (ListFooterLoadView) LayoutInflater.from(this)
				.inflate(R.layout.list_footer_loader_view, null);

	}

	protected void initListView() {
		FamilyRankLoadMoreTask loadMoreTask = new FamilyRankLoadMoreTask(this);
		rankList.setTask(loadMoreTask);
		footerView.hideAll();
		footerView.setOnClickListener(new FamilyRankFooterClickListener(this));
		rankList.addFooterView(footerView);
		adapter = new FamilyRankAdapter();
		rankList.setAdapter(adapter);
		rankList.setOnScrollListener(this);
		View hintView = LayoutInflater.from(this).inflate(
				R.layout.list_header_hint2, null);
		hintView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.list_hintview_height)));
		rankList.setPullnReleaseHintView(hintView);
		float displayDensity = getResources().getDisplayMetrics().density;
		// Header height is 324 at density 1.5 and scales with density; for example, density 2.0
		// gives 324 × 2.0 / 1.5 = 432 px.
		topHeadHeight = (int) (324 * (displayDensity / 1.5f));
		bottomFooterHeight = 0;
		rankList.setTopHeadHeight(topHeadHeight);
		rankList.setBottomFooterHeight(bottomFooterHeight);
		rankList.setHeaderDividersEnabled(false);
		rankList.setFooterDividersEnabled(false);
		rankList.setCallbacks(new FamilyRankRefreshListener(this));
		// The loading indicator is shown before the first load, which scheduleRefresh schedules.
		if (loadingView != null) {
			loadingView.setEnable(true);
			loadingView.showLoading("移动练歌房", 0);
		}
		scheduleRefresh();
	}
	
	/**
	 * Debounces refreshes. A pending FamilyRankLoadTask is removed and reposted 200 ms later, so a
	 * burst of calls runs it once.
	 */
	public void scheduleRefresh() {
		if (refreshTask != null) {
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 200);
		}
	}
	
	/**
	 * Built during field initialisation, so it already holds this activity when onCreate calls
	 * scheduleRefresh.
	 */
	private Runnable refreshTask = new FamilyRankLoadTask(this);
	private Handler handler = new Handler();
	
	@Override
	protected void onStackPush(int requestCode) {
		// The same id 5 is sent to the parent group in the push, pop and clear callbacks.
		getParentGroup().onWindowCreated(5);
	}

	@Override
	protected void onStackPop(int requestCode) {
		getParentGroup().onWindowDestroyed(5);
	}

	@Override
	protected void onStackClear(int top) {
		
		getParentGroup().onWindowPaused(5);


	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		 // The next page is requested only while the footer is attached to this list, the first
		 // visible row is past the header rows and the footer status is 0. showLoading is called
		 // before the request.
		 if(footerView.getParent() ==rankList && rankList.getFirstVisiblePosition() > rankList.getHeaderViewsCount()){
             Logger2.log("ly_callBack", "getBottom()="+((rankList.getChildAt(rankList.getChildCount()-1)).getBottom()));
             Logger2.log("ly_callBack", "mListView.getHeight()="+rankList.getHeight());
             if(footerView.getStatus()== 0){
                 footerView.showLoading();
                 adapter.loadRank(null, 1);
                 Logger2.log("ly_callBack", "kkkk");
             }
         }else if(footerView.getStatus()==2){
             footerView.hideAll();
             Logger2.log("ly_callBack", "hide");
         }
		 view.getFirstVisiblePosition();
		// While row 0 is visible, the group receives that row's bottom edge, for example 120 when
		// it sits 120 px below the list top. Once row 0 has scrolled off, the group receives 0.
		// Only the group's current child reports.
		if (view.getChildAt(0) != null) {
			if (firstVisibleItem == 0) {
				int itemTop = view.getChildAt(0).getBottom();
				if (getParentGroup() != null
						&& getParentGroup() instanceof FamilyActivityGroup
						&& getActivityId() == ((FamilyActivityGroup) getParentGroup())
								.getCurrentChildId()) {
					((FamilyActivityGroup) getParentGroup())
							.onScrollChanged(itemTop);
				}
			} 


            else {
				if (getParentGroup() != null
						&& getParentGroup() instanceof FamilyActivityGroup
						&& getActivityId() == ((FamilyActivityGroup) getParentGroup())
								.getCurrentChildId()) {
					((FamilyActivityGroup) getParentGroup())
							.onScrollChanged(0); // 初始位置
				}
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, the current child asks the group to recompute its subpage margins.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (getParentGroup() != null
					&& getParentGroup() instanceof FamilyActivityGroup
					&& getActivityId() == ((FamilyActivityGroup) getParentGroup())
							.getCurrentChildId()) {
				((FamilyActivityGroup) getParentGroup())
						.refreshSubpageMargins();
			}
		}
	}
	@Override
	public void clearSelection() {
		super.clearSelection();
		// Pairs with notifySelectionChanged: this method restores the window's view tree through
		// BitmapViewHelper, and that one recycles it.
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}

	@Override
	public void setTopMargin(int y) {
		if (rankList != null) {
			Log.d("FamilyRankTabActivityLog", "y = " + y);
			// Places row 0 at y pixels from the list top, so the list follows the group's offset;
			// requestLayout applies the change.
			rankList.setSelectionFromTop(0, y);
			rankList.requestLayout();
		}
	}

	// 排行数据adapter
	public class FamilyRankAdapter extends BaseAdapter {
		/**
		 * Package-visible link to the enclosing activity for classes that are handed only the
		 * adapter.
		 */
		final FamilyRankTabActivity activity = FamilyRankTabActivity.this;
		/**
		 * Rows in display order. addItems appends to it and notifies the list; clearItems empties
		 * it without notifying.
		 */
		private List<Notice> items;
		/**
		 * Set to false when a row is clicked, and back to true once that row's profile screen has
		 * started.
		 */
		public boolean clickEnabled;
		

		/**
		 * Read and written only through getPage and setPage; loadRank computes its page in a local
		 * variable instead.
		 */
		private int page = 0;
		

		public FamilyRankAdapter() {
			super();
			if (items == null) {
				items = new ArrayList<Notice>();
			}else{
				items.clear();
			}
	
		}
		

		public int getPage() {
			return page;
		}


		public void setPage(int page) {
			this.page = page;
		}

		// 添加数据
		public int addItems(ArrayList<Notice> data) {
			if (items == null) {
				items = new ArrayList<Notice>();
			}

			// A null batch leaves the rows unchanged and returns the current count without
			// notifying the list.
			if (data == null) {
				return items.size();
			}

			for (int i = 0; i < data.size(); ++i) {
				items.add(data.get(i));
			}
			notifyDataSetChanged();
			return items.size();
		}

		// 清空数据
		public void clearItems() {
			// Does not call notifyDataSetChanged, so the caller must refresh the list.
			if (items != null) {
				items.clear();
			} else {
				items = new ArrayList<Notice>();
			}
		}

		public int size() {
			return items == null ? 0 : items.size();
		}

		@Override
		public int getCount() {
			if (items == null) {
				items = new ArrayList<Notice>();
			}
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			if (items == null) {
				items = new ArrayList<Notice>();
			}
			// Out-of-range positions return null instead of throwing, and getView then leaves the
			// row unbound.
			if (position >= 0 && position < items.size()) {
				return items.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// request
		private ServiceRequest.RequestHandle requestTask;
		/**
		 * Cancels any in-flight rank request, then fetches 30 rows: opcode 0 reloads page 1, and
		 * opcode 1 fetches the page after the rows already held. Other opcodes send nothing. The
		 * reply goes to FamilyRankCallback with this adapter, the opcode and the callback.
		 */
		final void loadRank(final Runnable callback, int opcode) {

			if (requestTask != null) {
				requestTask.cancel();
				
			}
			String val = null;
			int page = 0;
			switch (opcode) {
			case 0:// 重新加载
				page = 1;
				val = "famid=" + familyId + "&p=" + page + "&s=" + 30;
				requestTask = new ServiceRequest("FamilyService.aspx",
						"getfamilyrank", val).execute(new FamilyRankCallback(
						FamilyRankAdapter.this, opcode, callback));
				break;
			case 1:// 加载更多
				// The next page is ceiling(size / 30) + 1. For example, 0 rows gives 1, 30 rows
				// gives 2, and 45 rows gives 74 / 30 = 2, plus 1 = 3. The size comes from the
				// activity's adapter field.
				page = (adapter.size() + 30 - 1) / 30 + 1;
				val = "famid=" + familyId + "&p=" + page + "&s=" + 30;
				requestTask = new ServiceRequest("FamilyService.aspx",
						"getfamilyrank", val).execute(new FamilyRankCallback(
						FamilyRankAdapter.this, opcode, callback));
				break;
			}
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FamilyRankItemView view = null;
			// A recycled view is reused only if it is a FamilyRankItemView; otherwise a new row is
			// inflated.
			if (convertView != null && convertView instanceof FamilyRankItemView) {
				view = (FamilyRankItemView) convertView;
			} else {
				view = (FamilyRankItemView) LayoutInflater.from(
						FamilyRankTabActivity.this).inflate(
						R.layout.family_rank_listview_item, null);
			}
			Notice personRank = (Notice) getItem(position);
			if (personRank != null) {
				view.setItem(personRank);
				// Each bind creates a new listener, so the click opens the profile of the Notice
				// now shown in the row.
				View.OnClickListener listener = new FamilyRankItemClickListener(
						personRank);
				view.setOnClickListener(listener);

			}
			return view;
		}

		public class FamilyRankItemClickListener implements View.OnClickListener {
			
			/**
			 * Time of the last accepted click for this listener. Because every bind creates a new
			 * listener, the guard only covers repeated taps on the same bound row.
			 */
			private long lastClickTime;
			Notice item;
			public FamilyRankItemClickListener( Notice item) {
				
				this.item = item;
			}

			@Override
			public void onClick(View v) {


				long now = SystemClock.uptimeMillis();
				// Drops a click within 500 ms of the last accepted one; for example, taps at 1000
				// ms and 1300 ms open one screen.
				if (now - lastClickTime < 500) {
					return;
				}
				lastClickTime = now;
				clickEnabled = false;
				if (item != null) {
					Bundle args = new Bundle();
					// The profile screen gets WoStatus 2, the Notice remark as UserCryptId and its
					// title as UserName.
					args.putInt("WoStatus",2);
					args.putString("UserCryptId", item.getRemark());
					args.putString("UserName", item.getTitle());
					Intent intent = new Intent(FamilyRankTabActivity.this,KongjianActivity.class);
					intent.putExtras(args);
					startActivity(intent);
					// Reached only when an item exists; with a null item, clickEnabled stays
					// false.
					clickEnabled = true;
				}
			}

		}

	}

	

	

}
