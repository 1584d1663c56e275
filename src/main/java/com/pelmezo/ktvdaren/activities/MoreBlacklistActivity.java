/*
 * Shows the logged-in user's blacklist as a list whose row 0 is a fixed intro header and whose
 * other rows come from BlacklistAdapter.items. Data first comes from a per-username XML cache and
 * then from the "searchblacklist" service in pages of 30. Pages are loaded by a 200 ms debounced
 * reload, by pull-to-refresh, or by the footer when the list reaches its end. Tapping a row's
 * image opens that user's KongjianActivity, and tapping its remove control sends "deleteblacklist"
 * through removeBlacklistUser behind a progress popup. A broadcast whose extras carry what = 8
 * schedules another reload.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.AttentionFansItemView;
import com.pelmezo.ktvdaren.model.BlackItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.BlackListHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.ActivityItem;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

public class MoreBlacklistActivity extends BasicActivity implements AbsListView.OnScrollListener{
	PullToRefreshListView listView;
	BlacklistAdapter adapter;
    private BlacklistReceiver blacklistReceiver;

	String logTag = "MoreBlacklistActivityLOG";
	private Handler handler = new Handler();
	private View backButton;
	TextView noDataHint;
	
	LoadingDataProgress loadingProgress;
	ListFooterLoadView footerView;
	
	/**
	 * Stays 0 when nobody is logged in; loadData and the remove control both check for 0 and show
	 * a toast instead of sending a request.
	 */
	private int userId;
	
	Handler mainHandler = new Handler(Looper.getMainLooper());
	
	CommonPopupWindow progressDialog = null;
	
	String username = "";
	
	private int currentPage = 0;
	private int requestType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_blacklist_activity);
		initViews();
		// Reset after initViews; onWindowSelected then shows the loading view if needed and
		// schedules the first network reload.
		currentPage = 0;
		requestType = 0;
		
		onWindowSelected();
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

	private void initViews(){		
		UserInfoEntity user = AccountManager.getInstance().getCurrentUser(this);
		if(user != null){
			userId = user.getUserid();
			username = user.getUsername();
		}
		// Both actions share one receiver, and only extras with what = 8 lead to a reload.
		final IntentFilter filter = new IntentFilter("com.pelmezo.ktvdaren.activities.SearchPersonActivity");
		filter.addAction("UPDATE_SEARCHPERSON_STATE");
		blacklistReceiver = new BlacklistReceiver();
		registerReceiver(blacklistReceiver, filter);
		backButton = (ImageButton)findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new CloseClickListener2(this));
		TextView title =(TextView)findViewById(R.id.topbar_txt_title);
		title.setText("黑名单");
		
		noDataHint = (TextView)findViewById(R.id.black_hint_no_data);
		
		loadingProgress = (LoadingDataProgress)findViewById(R.id.blacks_loading);
		loadingProgress.setVisibility(View.GONE);
		
		listView = (PullToRefreshListView)findViewById(R.id.more_blacklist_listview);
		// The footer starts hidden and is attached before setAdapter. onScroll later uses it as
		// the load-more trigger, and clicks on it go to LoadMoreClickListener5.
		footerView =(ListFooterLoadView)LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
		footerView.hideAll();
		footerView.setOnClickListener(new LoadMoreClickListener5(this));
		listView.addFooterView(footerView);
		adapter = new BlacklistAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		
		LoadBlacklistRunnable task = new LoadBlacklistRunnable(this);
		listView.setTask(task);
		// If the cache filled the list, the full-screen loading view is disabled so
		// onWindowSelected does not cover the cached rows. Otherwise it is enabled and shown while
		// the first request runs.
		if(adapter.loadCachedData())
		{
			if(loadingProgress != null){
				loadingProgress.setEnable(false);
			}
		}
		else
		{
			if(loadingProgress != null){
				loadingProgress.setEnable(true);
			}
		}
	}
	
	/**
	 * Only type 4 does anything. The row view tagged with position acts as a lock: if its
	 * operation flag is already off, an earlier removal is still pending and the call returns.
	 * Otherwise the flag is turned off before sending. A missing view is only logged, and the
	 * request still goes out.
	 */
	private void removeBlacklistUser(int type, int operationUserId, final int userId, final int position) {
    	if (type == 4) {
    		// 请求移出
    		View view = listView.findViewWithTag(position);
    		if(view != null && view instanceof BlackItemView)
    		{
    			//如果属性关闭，那么此次的回调不做处理
    			 if (!((BlackItemView)view).isOperationEnabled()) {
                     Logger2.log(logTag, "服务器状态没有返回，不做处理");
                     return;
                 }
    			Logger2.log(logTag, "可以操作，设置状态");
    			((BlackItemView)view).setmOperationEnable(false);
    		}
    		else
    		{
    			Logger2.log(logTag, "没有找到view");
    		}
    		
        	if(progressDialog != null)
    		{
    			// Any older popup is scheduled to close before the field is replaced, so onDestroy
    			// only has to deal with the latest popup.
    			progressDialog.scheduleTryDismiss();
    		}
    		progressDialog = new CommonPopupWindow(this);
    		progressDialog.showFor("移出请求中，请稍后！", 500, 0, false, new RemoveBlacklistCallback(this));
    		if (progressDialog != null)
            {
               progressDialog.showNow();
            }
        	
        	String req = "BlackUserID="+userId+"&UserID="+operationUserId;
            // userId here is the blacklisted user and operationUserId the logged-in one;
            // CancelAttentionCallback2 gets the removed user's id to handle the reply.
            new ServiceRequest("AttentionService.aspx", "deleteblacklist", req, new Object[0]).execute(new CancelAttentionCallback2(this, userId));
        }
    }
	
	private Runnable reloadTask = new ReloadBlacklistRunnable(this);
	
	// 延迟 200ms 重新加载黑名单，重复触发时只执行最后一次
	public void scheduleReload(){
		// The same Runnable instance is removed and re-posted, so calls at 0 ms and 150 ms give a
		// single reload at 350 ms.
		if(reloadTask != null){
			handler.removeCallbacks(reloadTask);
			handler.postDelayed(reloadTask, 200);
		}
	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		// Shown only when initViews enabled it, that is, when the cache gave no usable data.
		if(loadingProgress != null && loadingProgress.isLoadingEnabled())
        	loadingProgress.showLoading("移动练歌房", 0);
		scheduleReload();
	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The list counts as at its end when the footer is attached and the last visible child
		// reaches the list's bottom edge. There, footer status 0 starts loading the next page
		// (pageIndex 1). Away from the end, a footer in status 2 or 3 is hidden, and other
		// statuses are left alone.
		if(footerView.getParent() == listView && listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight()){
			if(footerView.getStatus() == 0){
				footerView.showLoading();
				adapter.loadData(null, 1);
			}
		}else if(footerView.getStatus() == 2 || footerView.getStatus() == 3){
			footerView.hideAll();
		}
	}
	
	@Override
	protected void onStackPush(int number) {		
	}

	@Override
	protected void onStackPop(int number) {
	}

	@Override
	protected void onStackClear(int number) {
	}

	@Override
	protected void onDestroy() {
		if(progressDialog != null)
		{
			progressDialog.forceDismiss();
			progressDialog = null;
		}
		if(blacklistReceiver != null)
		{
			// Unregistered and cleared so that the receiver from initViews does not outlive the
			// activity.
			unregisterReceiver(blacklistReceiver);
			blacklistReceiver = null;
		}
		super.onDestroy();
	}
	
	protected class BlacklistReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Bundle bundle = intent.getExtras();
	        Log.d(logTag, "MyBroadcastReceiver_KongjianTabActivity! \n");
	        // Only what = 8 triggers a debounced reload, and other values are ignored. The intent
	        // must carry extras.
	        switch (bundle.getInt("what"))
	        {
	            case 8:
	            	scheduleReload();
	            	break;
	        }
	    }
	}
	
	public class BlacklistAdapter extends BaseAdapter{
		final MoreBlacklistActivity activity = MoreBlacklistActivity.this;
		/**
		 * Holds data rows only; adapter position p maps to items.get(p - 1) because position 0 is
		 * the header.
		 */
		private List<ActivityItem> items;

		/**
		 * Total count for the list; loadCachedData sets it from the first cached chunk.
		 */
		private int totalCount = 0;
		/**
		 * Handle of the latest page request; the next loadData call cancels it.
		 */
		private ServiceRequest.RequestHandle pendingRequest;
		
		final int TYPE_HEADER = 0;
		final int TYPE_ITEM = 1;
		
		
		public int getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}
		
		public  BlacklistAdapter(){
			if(items == null)
			{
				items = new ArrayList<ActivityItem>();
			}
			else
			{
				items.clear();
			}	
			
		}
		
		/**
		 * Appends in order and notifies the list; a null argument changes nothing. Returns the new
		 * size, e.g. 30 existing items plus 15 new gives 45.
		 */
		public int appendItems(ArrayList<ActivityItem> newItems){
			if(items == null)
			{
				items = new ArrayList<ActivityItem>();
			}
			if(newItems == null)
			{
				return items.size();
			}
			for(int i = 0; i < newItems.size(); i++)
			{
				 items.add(newItems.get(i));
			}
			notifyDataSetChanged();
			return items.size();
		}
		
		public void clearItems(){
			if(items != null)
				items.clear();
			else
				items = new ArrayList<ActivityItem>();
		}
		
		public int getDataSize() {
			return items == null ? 0 : items.size();
		}
		
		@Override
		public int getItemViewType(int position) {
			// With two view types, getView can cast recycled views safely: only position 0 gets
			// the header layout back, and every other position gets a BlackItemView.
			return position == 0 ? TYPE_HEADER : TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getCount() {
			if(items == null)
			{
				items = new ArrayList<ActivityItem>();
			}
	        // Adds one for the header, so an empty list still shows the intro row: 0 items gives a
	        // count of 1.
	        return items.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if(items == null)
			{
				items = new ArrayList<ActivityItem>();
			}
			// The header and out-of-range positions return null; with 3 items, position 3 gives
			// items.get(2) and position 4 gives null.
			return position < 0 || position > items.size() || position == 0 ? null : items.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			// The header gets -1, and data rows get their index in items.
			return position <= 0 ? -1 : position - 1;
		}
		
		final void loadData(final Runnable callback, final int pageIndex) {
			// Cancels the earlier request so that only the newest one stays pending.
			if(pendingRequest != null){
				pendingRequest.cancel();
			}
			
			int pageRequested = 1;
			// pageIndex 0 requests page 1. pageIndex 1 requests the page after those already held:
			// 30 items gives page 2, and 45 items gives (45 + 29) / 30 + 1 = 3. Any other value
			// returns without a request.
			switch(pageIndex){
			case 0:
				pageRequested = 1;
				break;
			case 1:
				int more = adapter.getDataSize();
				pageRequested = (more + 30 - 1) / 30 + 1;
				break;
			default:
				return;
			}

			// When nobody is logged in, a toast is posted to the main looper and no request is
			// sent.
			if (userId == 0){
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new BlacklistNotLoggedInToast(this));
				return;
			}
			
			// RecordStart carries the page number, not an item offset, and RecordCount fixes the
			// page size at 30.
			String req = "UserID="+userId+"&RecordStart="+pageRequested+"&RecordCount=" + 30;
			// BlacklistResponseHandler receives pageIndex and the optional callback, which may be
			// null.
			pendingRequest = new ServiceRequest("AttentionService.aspx", "searchblacklist", req, new Object[0]).execute(
					new BlacklistResponseHandler(this, pageIndex, callback));
		}
			
		/**
		 * Returns true only if cached chunks exist, every chunk yields a non-empty list and
		 * parsing throws nothing. Items are cleared only when cache data is present. An empty
		 * chunk is skipped but makes the result false, and an exception keeps whatever was
		 * appended before it.
		 */
		public boolean loadCachedData() {
			boolean loaded = false;
			Logger2.log(logTag, "开始取本地数据结束 " + System.currentTimeMillis());
			ArrayList<byte[]> data = CacheImageUtil.loadUserXml(username, "kongjianblackinfo.xml");
			Logger2.log(logTag, "取出本地数据结束 " + (data == null ? null : data.size()) +"   time = "+System.currentTimeMillis());
			if (data != null && data.size() > 0) {
				adapter.clearItems();
				boolean sufficient = true;
				
				try {
					ArrayList<ActivityItem> blklist = null;
					for (int i = 0; i < data.size(); i++) {
						BlackListHandler handler = new XmlParser<BlackListHandler>().parse(new BlackListHandler(),
								data.get(i));
						if (blklist == null) {
							blklist = new ArrayList<ActivityItem>();
						} else blklist.clear();
						blklist = handler.getBlackList();
						
						// totalCount comes from the first chunk only, and only when that chunk has
						// entries.
						int count = handler.getTotalCount();
						if (blklist != null && blklist.size() > 0) {
							if (i == 0) 
								adapter.setTotalCount(count);
						}
						else {
							sufficient = false;
							continue;
						}
						
						adapter.appendItems(blklist);
					}
					loaded = sufficient;
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			// Runs even when nothing was loaded, so the header row is drawn either way.
			adapter.notifyDataSetChanged();
			return loaded;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			switch (getItemViewType(position)) {
				case TYPE_ITEM:
					BlackItemView item;
					if(view == null){
						item = (BlackItemView)LayoutInflater.from(MoreBlacklistActivity.this).inflate(R.layout.blacklist_listview_item, parent, false);
						view = item;
					}else{
						item = (BlackItemView)view;
						view = item;
					}
					ActivityItem detail = (ActivityItem)getItem(position);
					if(detail != null){
						item.bindBlackEntity(detail, position);
						
						// Listeners are recreated on every bind because a recycled row may now
						// show another position. One listener class serves the row, its remove
						// control and its image, and it dispatches on view id; an id matching
						// neither case does nothing.
						item.setOnClickListener(new BlacklistAdapter.BlacklistItemClickListener(position));						
						item.getItemMove().setOnClickListener(new BlacklistAdapter.BlacklistItemClickListener(position));						
						item.getItemImage().setOnClickListener(new BlacklistAdapter.BlacklistItemClickListener(position));						
					}
					break;
				case TYPE_HEADER:
					if(view == null)
					{
						view = LayoutInflater.from(MoreBlacklistActivity.this).inflate(R.layout.blacklist_intro_item, parent, false);
					}
					break;
			}
			
			return view;
		}
		
		public class BlacklistItemClickListener implements View.OnClickListener{
			private int position;

			
			public BlacklistItemClickListener(int position){
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.blacklist_item_img:
					// Opens KongjianActivity with WoStatus 2, the blacklisted user's id, and the
					// item's title as the user name.
					ActivityItem detailImage = (ActivityItem)getItem(position);
					if(detailImage != null){
						ActivityItem detail = (ActivityItem)getItem(position);
						
						Bundle bundle = new Bundle();
						bundle.putInt("WoStatus", 2);
						bundle.putInt("UserId", detail.getUserId());
						bundle.putString("UserName", detail.getTitle());
						
						Intent intent = new Intent(MoreBlacklistActivity.this, KongjianActivity.class);
						intent.putExtras(bundle);
						MoreBlacklistActivity.this.startActivity(intent);
					}
					break;
					
				case R.id.blacklist_item_move:
					ActivityItem detailMove = (ActivityItem)getItem(position);
					if(detailMove != null){
						ActivityItem item = (ActivityItem)getItem(position);
		  				if(item != null)
		  				{
		  					if (item != null) {
		  						// Removal needs a logged-in user. The item's activity type is
		  						// passed as the position argument, and removeBlacklistUser uses
		  						// that value to find the row view by tag.
		  						if(userId != 0) {
		  							 removeBlacklistUser(4, userId, item.getUserId(),item.getActivityType());
		  						}
		  						else
		  						{
		  							ToastUtils.showShort(MoreBlacklistActivity.this, "请先登录再移除黑名单");
		  						}
		  					}
		  				}
					}
					break;

				}
			}
		}
	}	
}
