/*
 * Shows a paged list of families, lets the user search families by keyword, and offers a top-right
 * button that opens the user's own family or starts creating one. onCreate loads the current
 * account, wires the views and the family adapter, starts a background load and a lookup of the
 * user's family, and registers a receiver that onDestroy unregisters. Two inner adapters each
 * request pages of thirty families from the family service, and setSearchMode swaps which one the
 * list shows. Scroll callbacks fetch the next page for the adapter chosen by searchMode, and also
 * collapse or expand the list's top header.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.family.FamilyItemView2;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.util.LoginHelper;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.model.family.FamilyProfile;
import com.pelmezo.ktvdarenlib.model.family.FamilyStatistics;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.response.FamilyListResponse;
import com.pelmezo.ktvdarenlib.util.JsonMapper;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;

/**
 * Registers itself as the list's scroll listener, so onScroll drives both paging and the header
 * height.
 */
public class FamiliesAty extends BaseAty implements AbsListView.OnScrollListener{
	PullToRefreshListView		listView;
	FamilyListAdapter			familyAdapter;
	SearchHistoryAdapter			historyAdapter;
	TextView					rightButton;
	EditText                 searchEdit;
	
	LoadingDataProgress		loadingProgress;
	
	/**
	 * encryptUserId is sent as userno when listing families; userId drives requestFamilyUser; a
	 * null or empty familyNo means the user has no family.
	 */
	String			encryptUserId;
	private int userId;
	String				familyNo;
	String familyName;
	
	//搜索需用变量
	String 						keyword = "";
	/**
	 * 1 shows the family list and 3 shows search results; setSearchMode leaves the adapter alone
	 * for any other value.
	 */
	int searchMode = 1;
	private InputMethodManager inputMethodManager;
	private View backButton;
	private ImageView searchButton;	
	private Handler handler = new Handler();
	CommonPopupWindow popup = null;
	/**
	 * Posted by scheduleRefresh, which removes any pending copy first.
	 */
	private Runnable refreshRunnable = new FamiliesLoadTask2(this);
	private FamilyUpdateReceiver		updateReceiver;
	/**
	 * When there is no current user the three fields keep whatever they held before.
	 */
	private void loadAccount(){
		UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(this);
		if( userInfo != null ){
			userId = userInfo.getUserid();
			encryptUserId = userInfo.getEncryptuserid();
			familyNo = userInfo.getFamilyNo();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.families_aty);
		// loadAccount must run before initViews, which reads familyNo to pick the right-button
		// label, and initViews must run before initAdapter, which needs listView.
		loadAccount();
		initViews();
		initAdapter();
		loadFamilies();
		// userId stays 0 when no account was loaded, which skips the lookup.
		if( userId > 0 ){
			requestFamilyUser(userId);
		}
		if(updateReceiver == null){
			updateReceiver = new FamilyUpdateReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(AccountManager.CUR_ACCOUNT_CHANGED_ACTION);
		filter.addAction("BC_Update_Familys");
		// Registered on every create; onDestroy unregisters it, and updateReceiver is never null
		// after this point.
		this.registerReceiver(updateReceiver, filter);
		// initViews set the progress view to GONE; it is enabled and shown here while the first
		// data loads.
		if( loadingProgress != null ){
			loadingProgress.setEnable(true);
			loadingProgress.showLoading("移动练歌房", 0);
		}
	}
	
	@SuppressLint("NewApi")
	private void loadFamilies(){
		// On API 11 and later plain execute() runs tasks one after another, so the thread-pool
		// executor lets this load run alongside other AsyncTasks.
		if(Build.VERSION.SDK_INT > 10){
			new FamiliesLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			new FamiliesLoadTask(this).execute();
		}
	}
	
	private void initViews(){
		this.backButton = findViewById(R.id.topbar_btn_back);
		TextView title = (TextView)findViewById(R.id.topbar_txt_title);
		title.setText("家族");
		searchButton = (ImageView)findViewById(R.id.families_search);
		listView = (PullToRefreshListView)findViewById(R.id.lv_families);
		listView.setTopHeadHeight(0);
		rightButton = (TextView)findViewById(R.id.topbar_txtbtn_right);
		// The label is one of two strings, chosen by whether the user already has a family;
		// FamilyUpdateReceiver repeats this choice when families change.
		if( familyNo == null || familyNo.equals("")){
			rightButton.setText("创建");
		}else{
			rightButton.setText("家族");
		}
		searchEdit = (EditText)findViewById(R.id.families_search_py);
		ClickHandler clickHandler = new ClickHandler();
		backButton.setOnClickListener(clickHandler);
		searchButton.setOnClickListener(clickHandler);
		rightButton.setOnClickListener(clickHandler);
		searchEdit.setOnClickListener(clickHandler);
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		searchEdit.setOnFocusChangeListener(new FocusChangeLogger2(this));
		searchEdit.addTextChangedListener(new FamilySearchWatcher(this));
		FamiliesRefreshRunnable refreshTask = new FamiliesRefreshRunnable(this);
		listView.setTask(refreshTask);
		
		View lvHeader = LayoutInflater.from(this).inflate(R.layout.list_header_hint, null);
		lvHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,getResources().getDimensionPixelSize(R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(lvHeader);
		
		// The footer starts hidden and is only switched to loading by onScroll when the list
		// reaches it.
		footerView = (ListFooterLoadView)LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
		footerView.hideAll();
		footerView.setOnClickListener(new FamiliesFooterClickListener(this));
		listView.addFooterView(footerView);
		
		listView.setOnScrollListener(this);
		//加载
		loadingProgress = (LoadingDataProgress)findViewById(R.id.families_loading);
		loadingProgress.setVisibility(View.GONE);
	}
	
	void insertFamilyInfo(final String familyNo,int state){
		// For familyNo "A1" the query becomes "famid=A1&numcount=1"; numcount is always 1.
		String query = String.format(Locale.getDefault(), "famid=%s&numcount=%d", familyNo,1);
		new ServiceRequest("FamilyService.aspx","insertfaminfo",query).execute(new FamiliesCallback(this));
	}

	ListFooterLoadView footerView;
	private void initAdapter(){
		familyAdapter = new FamilyListAdapter();
		listView.setAdapter(familyAdapter);
	}
	
	/**
	 * Debounces refreshes: removing the pending runnable before reposting means a burst of calls
	 * runs it once, 200 ms after the last call.
	 */
	public void scheduleRefresh()
	{
		if (null != this.refreshRunnable)
		{
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, 200);
		}
	}
	
	public void setSearchMode(int searchMode)
	{
		Logger2.log("FamiliesAtyTAG","ChangeListviewAdapter");
		this.searchMode = searchMode;
		switch (this.searchMode)
		{
			case 3:
				Logger2.log("FamiliesAtyTAG","ChangeListviewAdapter_SEARCH_HISTORY");
				// Swapping only when the adapter actually changes keeps a repeat call from
				// re-requesting page 1; ClickHandler reloads explicitly when results are already
				// shown.
				if (!(listView.getAdapter() instanceof FamiliesAty.SearchHistoryAdapter))
				{
					if (null == this.historyAdapter)
					{
						this.historyAdapter = new FamiliesAty.SearchHistoryAdapter();
					}
					this.listView.setAdapter(this.historyAdapter);
					// Mode 0 requests page 1 for the text currently in the search box.
					this.historyAdapter.loadPage(null, 0);
				}
				this.listView.setTopHeadHeight(this.headHeight);
				break;
			case 1:
				Logger2.log("FamiliesAtyTAG","ChangeListviewAdapter_SEARCH_RESULT");
				if (!(listView.getAdapter() instanceof FamiliesAty.FamilyListAdapter))
				{
					if (null == this.familyAdapter)
					{
						this.familyAdapter = new FamilyListAdapter();
					}
					this.listView.setAdapter(this.familyAdapter);
					// The old results are dropped on leaving search mode, so the next search does
					// not start with them.
					if (null != this.historyAdapter)
					{
						this.historyAdapter.clearItems();
					}
				}
				this.listView.setTopHeadHeight(this.headHeight);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Drops the results of the previous keyword before a new search or the return to the family
	 * list.
	 */
	final void resetSearch() {
		// clearItems does not notify the list, so the notify call here is what makes the list
		// redraw empty.
		if (historyAdapter != null) {
			historyAdapter.clearItems();
			historyAdapter.notifyDataSetChanged();
		}
	}
	
	class ClickHandler implements View.OnClickListener{
		final FamiliesAty activity = FamiliesAty.this;
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id; ids it does not handle are ignored.
			switch(v.getId()){
			case R.id.topbar_btn_back://返回按钮
				finish();
				break;
			case R.id.families_search_py://键盘输入框
			{
				if (null != FamiliesAty.this.inputMethodManager
						&& null != FamiliesAty.this.searchEdit)
				{
					Logger2.log("FamiliesAtyTAG","点击检索框拼音窗口选中，焦点获取");
					FamiliesAty.this.searchEdit.setFocusable(true);
					FamiliesAty.this.searchEdit.requestFocus();
					FamiliesAty.this.searchEdit.requestFocusFromTouch();
					FamiliesAty.this.inputMethodManager.showSoftInput(FamiliesAty.this.searchEdit, 0);                     
				}
				FamiliesAty.this.showHeader();
				// Writing back the same text and moving the selection to its length puts the caret
				// after the existing keyword.
				keyword = FamiliesAty.this.searchEdit.getText().toString();
				FamiliesAty.this.searchEdit.setText(keyword);
				FamiliesAty.this.searchEdit.setSelection(keyword.length()); 
			}
				break;
			case R.id.families_search://搜索
				//取得搜索框的数据,并设置改变视图模式
				keyword = FamiliesAty.this.searchEdit.getText().toString();
				// A blank keyword, such as "   ", trims to "" and starts no search.
				if(keyword.trim().equals("")){
					return;
				}				
				FamiliesAty.this.searchEdit.setText(keyword);
				FamiliesAty.this.searchEdit.setSelection(keyword.length()); 
				// Read before setSearchMode switches the adapter: if results were already shown,
				// setSearchMode loads nothing, so the old results are cleared and page 1 is
				// requested here. Otherwise the switch itself loaded page 1.
				boolean searching = listView.getAdapter() instanceof FamiliesAty.SearchHistoryAdapter;
				FamiliesAty.this.setSearchMode(3);				
				if (searching && null != FamiliesAty.this.historyAdapter) {
					FamiliesAty.this.resetSearch();
					FamiliesAty.this.historyAdapter.loadPage(null, 0);
				}
				break;
			case R.id.topbar_txtbtn_right:
				// A guest gets the login dialog and stops here; an expired account opens login and
				// then still falls through to the family step below.
				AccountManager.AccountState state = AccountManager.getInstance().getState();
				if( state == AccountManager.AccountState.GUEST ){
					LoginHelper.createLoginDialog(FamiliesAty.this);
					break;
				}else if( state == AccountManager.AccountState.EXPIRED){
					LoginHelper.gotoLogin(FamiliesAty.this);
				}
				// With a family number the family screen opens with the number and name; without
				// one, a CreateFamilyTask is built.
				if(familyNo != null && !familyNo.equals("")){
					Intent intent =new Intent(FamiliesAty.this,FamilyActivityGroup.class);
					FamilyActivityGroup.startFamilyGroup(intent, familyNo, familyName, false);
					startActivity(intent);
				}else{
					new CreateFamilyTask(this, FamiliesAty.this, true);
				}
				break;
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Paging only runs once the list has real rows, that is, more children than its header and
		// footer views.
		if( listView.getChildCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount() ){
			if(footerView.getParent() == listView ){
				// Status 0 on the footer, with the first visible position past the headers, starts
				// the next page. showLoading changes the footer status, so later scroll events do
				// not request the same page again.
				if(footerView.getStatus() == 0 && listView.getFirstVisiblePosition() > listView.getHeaderViewsCount() ){
					footerView.showLoading();
					if(this.searchMode == 3)
					{
						Logger2.log("FamiliesAtyTAG","ly_onScroll_SEARCH_RESULT");
						// Mode 1 appends the next page and picks the page number from the
						// adapter's current item count.
						historyAdapter.loadPage(null, 1);
					}
					else
					{
						Logger2.log("FamiliesAtyTAG","ly_onScroll_SEARCH_HISTORY");
						familyAdapter.loadPage(null,1);
					}

				}
			}else if(footerView.getStatus() == 2
					|| footerView.getStatus() == 3){
				footerView.hideAll();
			}
		}
		//头部索引
		int cur = view.getFirstVisiblePosition();
	    View firstChild = view.getChildAt(0);
	    if (firstChild != null) {//逐一判断是向上活动还是向下活动
	        int nowTop = firstChild.getTop();
	        if (cur > lastFirstVisible || (cur == lastFirstVisible && nowTop < lastTop)) {
	                //向上活动
	            	downScrollCount = 0;
	            	upScrollCount++;
                   
	            	// Only a run of more than 3 same-direction events acts; for example, four
	            	// callbacks in a row with the first position rising collapse the header on the
	            	// fourth. cur != 0 keeps the header while the first row is visible.
	            	if (upScrollCount > 3 
	            			&& cur !=0) {
	            		hideHeader();	                
	                	listView.setTopHeadHeight(0);
	                	upScrollCount = 0;
	            	}
	        }
	                
	        // Each direction resets the other's counter, so a change of direction starts the count
	        // again.
	        if (cur < lastFirstVisible || (cur == lastFirstVisible && nowTop > lastTop)) {
	            //向下活动
	            	upScrollCount = 0;
	            	downScrollCount++;
	            	if (downScrollCount > 3) {
	            		showHeader();	               
	                	// Expanding restores the header plus the hint height, while collapsing
	                	// sets the height to 0.
	                	listView.setTopHeadHeight(this.headHeight + this.hintHeight);
	
	            		downScrollCount = 0;
	            	}
	        }
	        // Saved for the comparison in the next onScroll call.
	        lastFirstVisible = cur;
	        lastTop = nowTop;
	    }		
	}
	
	/**
	 * Top header height, used by setSearchMode and when expanding on downward scroll.
	 */
	private int headHeight;
	private int hintHeight;
	private int lastFirstVisible;
	private int lastTop;
	private int upScrollCount;
	private int downScrollCount;
	final int defaultMode = 1;
	private void hideHeader() {
	}

	final void showHeader() {
	}
	
	@Override
	protected void onDestroy() {
		// Listeners are detached and the receiver registered in onCreate is released.
		super.onDestroy();
		backButton.setOnClickListener(null);
		rightButton.setOnClickListener(null);
		searchButton.setOnClickListener(null);
		listView.setOnScrollListener(null);
		if(updateReceiver != null){
			this.unregisterReceiver(updateReceiver);
		}
		
	}
	
	class FamilyUpdateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if( action != null ){
				// On a family update the list returns to the family view and reloads page 1 if
				// search results were showing, then familyNo and familyName are re-read so the
				// right-button label and its click target match.
				if("BC_Update_Familys".equals(action)){
					Log.d("FamiliesAtyTAG","接受退出家族广播");
					if (!(listView.getAdapter() instanceof FamiliesAty.FamilyListAdapter))
					{
						if (null == FamiliesAty.this.familyAdapter)
						{
							FamiliesAty.this.familyAdapter = new FamilyListAdapter();
						}
						FamiliesAty.this.listView.setAdapter(FamiliesAty.this.familyAdapter);
						if (null != FamiliesAty.this.historyAdapter)
						{
							FamiliesAty.this.historyAdapter.clearItems();
						}
						FamiliesAty.this.familyAdapter.loadPage(null,0);
					}
					
					UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(FamiliesAty.this);
					if( userInfo != null ){
						familyNo = userInfo.getFamilyNo();
						familyName = userInfo.getFamilyName();
					}
					if(familyNo == null || familyNo.equals("")){
						FamiliesAty.this.rightButton.setText("创建");
					}else{
						FamiliesAty.this.rightButton.setText("家族");
					}
				}else if( AccountManager.CUR_ACCOUNT_CHANGED_ACTION.equals(action)){
					loadAccount();
					loadingProgress.showLoading("正在获取数据",0);
					requestFamilyUser(userId);
				}
			}
		}
		
	}
		/**
		 * 按关键字搜索家族的列表适配器
		 */
		public class SearchHistoryAdapter extends BaseAdapter
		{
			final FamiliesAty activity = FamiliesAty.this;
		
			private List<FamilyProfile> items;
			/**
			 * Kept so loadPage can cancel the previous request before starting a new one.
			 */
			private ServiceRequest.RequestHandle requestHandle;	
			private int mode = 0;
			
			public SearchHistoryAdapter()
			{
				if( items == null ){
					items = new ArrayList<FamilyProfile>();
				}else{
					items.clear();
				}
			}
			
			public void setMode(int nMode){
				this.mode = nMode;
			}
			
			public int getMode(){
				return this.mode;
			}
		
			/**
			 * Appends in order and notifies the list; null input returns the current size without
			 * notifying.
			 */
			public int addItems(ArrayList<FamilyProfile> parrayFamily)
			{
				if (null == items)
				{
					items = new ArrayList<FamilyProfile>();
				}
				if (parrayFamily == null)
				{
					return items.size();
				}
				
				for (int i = 0; i < parrayFamily.size();i++ )
				{
					items.add(parrayFamily.get(i));
				}
				
				notifyDataSetChanged();
				return items.size();
		
			}
			
			/**
			 * Does not notify the list; callers that need a redraw, such as resetSearch, notify it
			 * themselves.
			 */
			public void clearItems() {
				if( items != null ){
					items.clear();
				}else{
					items = new ArrayList<FamilyProfile>();
				}
			}
			
			public int itemCount() {
				return items == null ? 0 : items.size();
			}
					
			@Override
			public int getCount() {
				if (null == items)
				{
					items = new ArrayList<FamilyProfile>();
				}
				return items.size();
			}
		
			@Override
			public Object getItem(int position) {
				if (null == items)
				{
					items = new ArrayList<FamilyProfile>();
				}
				// Out-of-range positions give null instead of throwing.
				return (position >= 0 && position < items.size()) ? items.get(position) : null;
			}
		
			@Override
			public long getItemId(int position) {
				return position;
			}
					
			/**
			 * modeLoad 0 requests page 1, 1 requests the page after those already loaded, and any
			 * other value returns before any request is made.
			 */
			final void loadPage(Runnable callback,int modeLoad) {
				Logger2.log("ly_","downLoadDateFromNetWork");
				if( requestHandle != null ){
					requestHandle.cancel();
				}
				int p = 1;
				switch ( modeLoad ) {
					case 0:
						p = 1;
						break;
					case 1:
						int itemCount = FamiliesAty.this.historyAdapter.itemCount();
						// Pages hold 30 items: with 0 items p is (0+29)/30+1 = 1, with 30 it is
						// 59/30+1 = 2, and with 45 it is 74/30+1 = 3.
						p = (itemCount + 30 - 1)/30 + 1;
						break;
					default:
						return;
				}
				// Reads the search box at call time, not the keyword field; the one-argument
				// URLEncoder.encode uses the platform's default charset, so "a b" becomes "a+b".
				String encodedSearch = URLEncoder.encode(FamiliesAty.this.searchEdit.getText().toString());
				String query = "q="+encodedSearch+"&type="+2+"&p="+p+"&s="+30;
				// modeLoad and the callback go to the response handler, which is how it tells a
				// first page from an appended one.
				requestHandle = new ServiceRequest("FamilyService.aspx", "seacherfamilylist",query).execute(new FamilyListCallback(this, modeLoad, callback));
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FamilyItemView2 itemView = null;
				if (convertView == null)
				{
					itemView = (FamilyItemView2) LayoutInflater.from(FamiliesAty.this).inflate(R.layout.families_aty_item2, null);
					
				}
				else
				{
					itemView = (FamilyItemView2) convertView;
				}
				
				if (null != items)
				{
					// items.get assumes position is below the list size, which getCount guarantees
					// for rows the list asks for.
					itemView.setItem(items.get(position));
				}
			 
				return itemView;
			}
		}
		
		/**
		 * Holds the general family list; items stays null until the first setItems or addItems,
		 * and getCount reports 0 until then.
		 */
		class FamilyListAdapter extends BaseAdapter{
			final FamiliesAty activity = FamiliesAty.this;

			private ArrayList<FamilyProfile> items;
			ServiceRequest.RequestHandle requestHandle;	
			private int mode = 0;
			
			private FamilyListAdapter(){
			}
			
			public int getMode(){
				return this.mode;
			}
			
			public void setMode(int nMode){
				this.mode = nMode;
			}
			
			@Override
			public int getCount() {
				return items == null ? 0 : items.size();
			}

			@Override
			public Object getItem(int position) {
				return (position >= 0 && position < items.size()) ? items.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			public int itemCount() {
				return items == null ? 0 : items.size();
			}

			
			/**
			 * Replaces all items with a copy of p; null or empty input leaves the list empty.
			 * Neither setItems nor addItems notifies the list.
			 */
			public void setItems(List<FamilyProfile> p) {
				if( items == null ){
					items = new ArrayList<FamilyProfile>();
				}else{
					items.clear();
				}
				
				if( p == null || p.size() == 0 ) return;
				
				for(int i = 0; i < p.size(); i++) {
					items.add(p.get(i));
				}
			}
			
			/**
			 * Appends p after the current items; null or empty input changes nothing.
			 */
			public void addItems(List<FamilyProfile> p) {
				if( items == null ){
					items = new ArrayList<FamilyProfile>();
				}
				
				if( p == null || p.size() == 0 ) return;
				
				for(int i = 0; i < p.size(); i++) {
					items.add(p.get(i));
				}
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FamilyItemView2 itemView = null;
				if (convertView == null) {
					itemView = (FamilyItemView2) LayoutInflater.from(FamiliesAty.this).inflate(R.layout.families_aty_item2, null);
					
				}else{
					itemView = (FamilyItemView2) convertView;
				}
				if( items != null ){
					itemView.setItem(items.get(position));
				}
				return itemView;
			}
			
			final void loadPage(Runnable callback,int modeLoad) {
				if( requestHandle != null ){
					requestHandle.cancel();
				}
				
				int p = 1;
				switch ( modeLoad ) {
					case 0:
						p = 1;
						break;
					case 1:
						int itemCount = FamiliesAty.this.familyAdapter.itemCount();
                        // Same page arithmetic as the search adapter: 30 loaded items give page 2.
                        p = (itemCount + 30 - 1)/30 + 1;
						break;
					default:
						return;
				}
				// For encryptUserId "X" and page 2 the query is "userno=X&type=2&p=2&s=30".
				String query = String.format(Locale.getDefault(), "userno=%s&type=%d&p=%d&s=%d",
						FamiliesAty.this.encryptUserId,2,p,30);
				requestHandle = new ServiceRequest("FamilyService.aspx", "getfamilies",query).execute(new FamiliesListCallback(this, modeLoad, callback));
			}
		}

	/**
	 * Builds a queue holding one task with id 1 for the user, starts its worker, and returns the
	 * queue.
	 */
	public NetworkTask<ApiTask> requestFamilyUser(int userId){
		NetworkTask<ApiTask> queue = new FamiliesRequest(this);
		queue.addItem(new FamilyUserTask(1,userId));
		queue.createWorker();
		return queue;
	}
	/**
	 * Looks up the family of one user on the queue's worker and reports its number and name back
	 * through the queue.
	 */
	class FamilyUserTask extends ApiTask{
		private int userId;
		
		public FamilyUserTask(int id, int uid) {
			super(id);
			this.userId = uid;
		}
		@Override
		public int execute(HttpClient client, HashMap<String, Object> procData,
				Object... args) throws Exception {
			// Requests the first page of up to 30 families for this uid.
			byte data[] = get("http://api.family-service.example/familyuser?p=1&size=30&type=2&uid="+userId);
			if( data != null ){
				String result = new String(data);
				JsonMapper<FamilyListResponse> parser = new JsonMapper<FamilyListResponse>();
				FamilyListResponse parsed = new FamilyListResponse();
				parser.parse(parsed,result);
				ArrayList<FamilyStatistics> families = parsed.getFamilies();
				FamilyStatistics family = null;
				// Only the first family in the response is used; a missing or empty list leaves
				// family null.
				if( families != null && families.size() > 0 ){
					family = families.get(0);
				}
				
				// Empty strings are sent when no family was found, which the rest of the activity
				// reads as the user having no family.
				String familyNo = "";
				String familyName = "";
				if( family != null ){
					familyNo = UserService.encryptValue(family.getActiveCount());
					familyName = family.getName();
				}
				// The result reaches the queue's handler as result code 1, with the keys familyno
				// and familyname.
				if( getQueue() != null ){
					Bundle b = new Bundle();
					b.putString("familyno", familyNo);
					b.putSerializable("familyname", familyName);
					getQueue().sendBundleResult(1, b);
				}
			}
			// Returns 2 whether or not any data arrived.
			return 2;
		}
	}
}
