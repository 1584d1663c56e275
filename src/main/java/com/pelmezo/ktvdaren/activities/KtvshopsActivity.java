/*
 * Shows a list of KTV shops that can be browsed by area or searched by keyword, each mode with its
 * own adapter on one pull-to-refresh list. Setup reads the saved location into the area query
 * fields and fills the area adapter from an offline cache. Only if the cache does not fully load
 * does it show a loading view and post a delayed refresh. Scrolling past the header with an idle
 * footer asks the adapter for the active mode for its next page of 30. Tapping a row opens the
 * shop screen with the row's details as extras, and a tap on the list can hide the soft keyboard.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.location.LocationProcessor;
import com.pelmezo.ktvdaren.model.KtvshopItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.OtherSpacePopup;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.KtvInfoHandler;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.model.Product;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class KtvshopsActivity extends BaseAty implements
		View.OnKeyListener, AbsListView.OnScrollListener {
	/**
	 * Public, and also read by the search click handling and touch dispatch below; its text, not
	 * the keyword field, is what the keyword request sends.
	 */
	public EditText searchInput;
	/**
	 * Holds the result of the last hide-keyboard call in dispatchTouchEvent, which decides whether
	 * that touch is passed on.
	 */
	private boolean keyboardHidden;
	// 选区搜索适配器
	AreaResultAdapter areaAdapter;
	// 关键字搜索适配器
	KeywordResultAdapter keywordAdapter;
	
	/**
	 * 1 selects the area adapter and 3 the keyword adapter; setSearchMode and onScroll act only on
	 * these two values.
	 */
	int searchMode = 1;
	
	/**
	 * Created on the UI thread in a field initializer, so the delayed refresh runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	
	PullToRefreshListView listView;
	LoadingDataProgress loadingProgress;
	
	/**
	 * Set by the search and clear actions, but loadData builds its request from searchInput's
	 * current text instead.
	 */
	String keyword = "";
	private String cityName;
	private int cityId;
	private String longitude = "";
	private String latitude = "";
	private String province = "";
	private String country = "";
	
	/**
	 * Posted by scheduleRefresh; it is never null here, so the null check there always passes.
	 */
	private Runnable delayedTask = new ShopRefreshRunnable(this);

	private View backButton;
	private ImageButton moreButton;
	private ImageView searchButton;
	
	private InputMethodManager inputMethodManager;

	/**
	 * Its status drives paging in onScroll: 0 starts a load, and 2 or 3 are hidden once the list
	 * scrolls back.
	 */
	ListFooterLoadView footerView;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.ktvshops_activity);
		// Must run before the next two lines, because it assigns listView.
		initViews();
		((View)listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
		((View)listView.getParent()).setPadding(0, 0, 0, 0);
	}
	
	private void initViews() {
		
		// Replaces the static app state shared through LocationHolder with a fresh copy from
		// preferences before the location is read from it.
		LocationHolder.appState = new SharedPrefsConfig(this).loadAppState();
		LocationInfo info = LocationHolder.appState.getLocationInfo();
		// With no saved location, longitude, latitude, province and country stay empty, cityId
		// stays 0 and cityName stays null; the area request maps a null city to an empty string.
		if(info != null) {
			longitude = info.getLongitude()+"";
			latitude = info.getLatitude()+"";
			province = info.getProvince() == null ? province : info.getProvince();
			country = info.getArea() == null ? country : info.getArea();
			cityId = info.getTargetArea();
			cityName = LocationProcessor.getInstance().resolveCityName(info);
		}
		
		
		listView = (PullToRefreshListView)findViewById(R.id.ktvshops_listview);
		// A top head height of 0 combined with the inflated hint header gives the list its
		// pull-and-release hint row.
		listView.setTopHeadHeight(0);
		View listHeaderView = LayoutInflater.from(this).inflate(
				R.layout.list_header_hint, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getResources()
						.getDimensionPixelSize(R.dimen.list_hintview_height));
		listHeaderView.setLayoutParams(params);
		listView.setPullnReleaseHintView(listHeaderView);

		footerView = (ListFooterLoadView) LayoutInflater
				.from(this)
				.inflate(R.layout.list_footer_loader_view, null);
		// The footer starts hidden; onScroll shows it and triggers loading once the list is
		// scrolled past the header.
		footerView.hideAll();
		footerView.setOnClickListener(new ShopFooterClickListener(this));
		listView.addFooterView(footerView);
		areaAdapter = new AreaResultAdapter();
		listView.setAdapter(areaAdapter);
		listView.setSelection(0);
		// The activity is the scroll listener, so onScroll below does the paging.
		listView.setOnScrollListener(this);
		ShopLoadRunnable loadTask = new ShopLoadRunnable(this);
		// The list view is handed this task; what triggers it is decided inside
		// PullToRefreshListView.
		listView.setTask(loadTask);

		backButton = findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new TopbarClickListener());
		
		moreButton = (ImageButton) findViewById(R.id.topbar_btn_right1);
		moreButton.setImageResource(R.drawable.more_dots);
		moreButton.setOnClickListener(new TopbarClickListener());
		
		TextView titleText = (TextView)findViewById(R.id.topbar_txt_title);
		titleText.setText(R.string.activity_title_ktvshops);

		loadingProgress = (LoadingDataProgress) findViewById(R.id.ktvshops_loading);
		loadingProgress.setVisibility(View.GONE);
		
		// True only when every cached record parsed into a non-empty list. In that case loading is
		// disabled and no network refresh is scheduled at startup, so the cached list is shown as
		// is.
		boolean just_use_cached_data = areaAdapter.loadCachedData();
		if(loadingProgress != null){
				loadingProgress.setEnable(!just_use_cached_data);
		}
		
		// Reached when the cache was missing, empty or partly unreadable: the loading view is
		// shown and a refresh is posted.
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			loadingProgress.showLoading("移动练歌房", 0);
			scheduleRefresh();
		}
		searchInput = (EditText) findViewById(R.id.ktvshops_search_py);
		searchInput.setOnClickListener(new SearchClickListener());
		searchButton = (ImageView) findViewById(R.id.ktvshops_search_btn);
		searchButton.setOnClickListener(new SearchClickListener());
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		searchInput.setOnFocusChangeListener(new KtvshopsFocusListener(this));
		searchInput.addTextChangedListener(new SearchTextWatcher5(this));
		searchInput.setOnKeyListener(this);
	}
	
	/**
	 * Removes any pending run before posting again, so several calls within 200 ms collapse into
	 * one run of ShopRefreshRunnable after the last call.
	 */
	public void scheduleRefresh() {
		if (delayedTask != null) {
			//先解除
			handler.removeCallbacks(delayedTask);
			handler.postDelayed(
					delayedTask,
					200L);
		}
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view,int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Paging needs both the footer attached directly to the list and the first visible row
		// past the header rows.
		if ((footerView.getParent() == listView)
				&& (listView.getFirstVisiblePosition() > listView
						.getHeaderViewsCount())) {
			Log.d("KtvshopsActivityLOG", "onScroll see it");
			// Only status 0 starts a load; showLoading is called first so the footer is no longer
			// at status 0 and later scroll events do not send the same request again.
			if (footerView.getStatus() == 0) {

				Log.d("KtvshopsActivityLOG", "onScroll hide");

				footerView.showLoading();
				// Mode 3 pages the keyword results and every other mode pages the area list, both
				// with onWhat 1 (next page).
				if (searchMode == 3) {
					Logger2.log("KtvshopsActivityLOG", "ly_onScroll_SEARCH_RESULT");
					keywordAdapter.loadData(null, 1);
				} else {
					Logger2.log("KtvshopsActivityLOG", "ly_onScroll_SEARCH_HISTORY");
					areaAdapter.loadData(null, 1);
				}
			}
		} else {
			// When the paging conditions fail, a footer at status 2 or 3 is hidden; status 0 and
			// other values are left as they are.
			if ((footerView.getStatus() == 2)
					|| (footerView.getStatus() == 3)) {
				Log.d("KtvshopsActivityLOG", "onScroll to hide");
				footerView.hideAll();
			}
		}

	}
	/**
	 * 
	 * 改变适配器
	 * 
	 */
	public void setSearchMode(int mod){
		
		Logger2.log("KtvshopsActivityLOG", "ChangeListviewAdapter");
		// The mode is stored even for values other than 1 and 3, which then change no adapter and
		// so leave onScroll paging the area list.
		searchMode = mod;
		switch (searchMode) {
		case 1:
			Logger2.log("KtvshopsActivityLOG", "ChangeListviewAdapter_SEARCH_RESULT");
			// Switching is skipped when the area adapter is already set. Its items are not
			// cleared, so the earlier area list comes back without a new request.
			if (!(listView.getAdapter() instanceof AreaResultAdapter)) {
				if (areaAdapter == null) {
					areaAdapter = new AreaResultAdapter();
				}
				// Only reached if the footer was never created; the replacement uses
				// FooterLoadClickListener5 instead of the startup ShopFooterClickListener.
				if (footerView == null) {
					footerView = (ListFooterLoadView) LayoutInflater
							.from(this)
							.inflate(R.layout.list_footer_loader_view, null);
					footerView
							.setOnClickListener(new FooterLoadClickListener5(this));
					footerView.hideAll();
					listView.addFooterView(footerView);
				}
				listView.setAdapter(areaAdapter);
				// Keyword results are dropped on leaving keyword mode without notifying, since
				// that adapter is no longer attached.
				if (keywordAdapter != null) {
					keywordAdapter.clearItems();
				}
			}

			break;
		case 3:
			Logger2.log("KtvshopsActivityLOG", "ChangeListviewAdapter_SEARCH_HISTORY");
			// The first page is requested only when switching to keyword mode; a call while the
			// keyword adapter is already attached sends no new request from here.
			if (!(listView.getAdapter() instanceof KeywordResultAdapter)) {
				if (keywordAdapter == null) {
					keywordAdapter = new KeywordResultAdapter();
				}
				listView.setAdapter(keywordAdapter);
				keywordAdapter.loadData(null, 0);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event to default handling.
		return false;
	}

	public class SearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the search box and search button get this listener in the code shown; the clear
			// case handles any other view that registers it.
			switch (v.getId()) {
			case R.id.pinyinsearch_search_clear:
				Logger2.log("KtvshopsActivityLOG", "结束!");
				// A clear on an empty or blank box closes the activity, while a clear on text
				// empties it and goes back to the area list.
				if (searchInput.getText().toString().trim().equals("")) {
					finish();
				} else {
					searchInput.setText("");
					keyword = "";
					setSearchMode(1);
				}
				break;
			case R.id.ktvshops_search_btn:
				Logger2.log("KtvshopsActivityLOG", "按下检索按钮");
				// Whitespace-only input is ignored. Otherwise the text is set again and the cursor
				// placed at its end before switching to keyword mode.
				keyword = searchInput.getText().toString();
				if(!keyword.trim().equals("")){
					searchInput.setText(keyword);
					searchInput.setSelection(keyword.length());
					setSearchMode(3);
				}
				break;
			case R.id.ktvshops_search_py:
				Logger2.log("KtvshopsActivityLOG", "搜索!");
				// dispatchTouchEvent makes the box non-focusable after hiding the keyboard, so
				// focusability is restored here before focus is requested and the keyboard shown.
				if(inputMethodManager != null && searchInput != null){
					Logger2.log("KtvshopsActivityLOG", "点击检索框拼音窗口选中，焦点获取");

					searchInput.setFocusable(true);
					searchInput.requestFocus();
					searchInput.requestFocusFromTouch();
					    //显示键盘  
					inputMethodManager.showSoftInput(searchInput, 0);  
				}
				// Runs even when the keyboard manager is missing, resetting the same text so the
				// cursor sits after its last character.
				keyword = searchInput.getText().toString();
				searchInput.setText(keyword);
				searchInput.setSelection(keyword.length());
				break;
			}
		}
	}

	/**
	 * 按照关键字
	 */
	public class KeywordResultAdapter extends BaseAdapter {
		final KtvshopsActivity activity = KtvshopsActivity.this;
		public KeywordResultAdapter() {
			// The items field has no initializer and so is null when this body runs; the list is
			// therefore created here.
			if(items == null){
				items = new ArrayList<Product>();
			}else{
				items.clear();
			}
		}

		private ServiceRequest.RequestHandle request;
		private int selection = -1;
		private List<Product> items;

		public void setSelection(int sel) {
			selection = sel;
		}

		public int getSelection() {
			return selection;
		}

		/**
		 * A null list changes nothing and skips the notify. Otherwise the items are appended in
		 * order, the list view is notified, and the new total is returned, for example 30 held
		 * plus 30 received returns 60.
		 */
		public int addItems(ArrayList<Product> its) {
			int size = 0;
			if (items == null) {
				items = new ArrayList<Product>();
			}
			if (its == null) {
				size = items.size();
			} else {
				for (int i = 0; i < its.size(); i++) {
					items.add(its.get(i));
				}
				notifyDataSetChanged();
				size = items.size();
			}
			return size;
		}

		/**
		 * Does not notify the list view; callers that need a redraw notify it themselves.
		 */
		public void clearItems() {
			if (items != null) {
				items.clear();
			} else {
				items = new ArrayList<Product>();
			}
		}

		public int itemCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public int getCount() {
			// getCount and getItem create the list on first use, so they never throw on a null
			// list.
			if (items == null) {
				items = new ArrayList<Product>();
			}
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			if (items == null) {
				items = new ArrayList<Product>();
			}
			// An out-of-range position gives null rather than an exception.
			if (position >= 0 && position < items.size())
				return items.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * onWhat 0 asks for page 1 and 1 asks for the next page; any other value returns without a
		 * request.
		 */
		final void loadData(final Runnable callbackWhatever, int onWhat) {

			Logger2.log("ly_","downLoadDateFromNetWork");
			// 取消上一个网络请求
			if (request != null) {
				// The cancel happens before onWhat is checked, so even an unrecognised onWhat
				// still cancels the pending request.
				request.cancel();
			}

			int index = 1;
			switch (onWhat) {
			case 0:
				// 首次get
				index = 1;
				break;
			// Rounds the item count up to whole pages of 30 and asks for the one after: 30 items
			// gives (30+29)/30+1 = 2, and 45 gives (45+29)/30+1 = 3.
			case 1:
				// 获取更多
				index = (keywordAdapter.itemCount() + 30 - 1)
						/ 30 + 1;
				break;
			default:
				return;
			}
			// Reads the box at request time, so text typed after the search button was pressed is
			// what gets sent.
			String encodeName = URLEncoder.encode(searchInput.getText().toString());
			
			// The page size of 30 here must match the 30 used in the page arithmetic above, or
			// pages would be skipped or repeated.
			String param = "KeyWord=" + encodeName + "&PageIndex=" + index + "&PageSize=30";
			ServiceRequest serviceRequest = new ServiceRequest(
					"KtvService.aspx",
					"getktvbykeyword",
					param, new Object[0]);
			
			// The handle is kept so the next loadData can cancel it, and the callback receives
			// this adapter, onWhat and the caller's runnable.
			request = serviceRequest.execute(new ShopListLoadCallback(this, onWhat, callbackWhatever));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			KtvshopItemView itemView;
			// Recycled rows are assumed to be KtvshopItemView with no type check, unlike the area
			// adapter.
			if (convertView != null) {
				itemView = (KtvshopItemView) convertView;
			} else {
				itemView = (KtvshopItemView) LayoutInflater.from(
						KtvshopsActivity.this).inflate(
						R.layout.ktvshop_listitem, parent, false);
			}
			Product item = (Product) getItem(position);
			itemView.setItem(item);
			// A fresh listener is bound on every getView, so a recycled row always opens the
			// product now at its position.
			itemView.setOnClickListener(new KeywordItemClickListener(position));
			return itemView;
		}

		public class KeywordItemClickListener implements View.OnClickListener {
			private int position;

			public KeywordItemClickListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				// Acts only when the clicked view has the id ktvshops_listitem.
				switch (v.getId()) {
				case R.id.ktvshops_listitem:
					Object object = keywordAdapter.getItem(position);
					if (object != null && object instanceof Product) {
						// Navigation happens only while the list holds a view tagged with the
						// product id; otherwise the click does nothing.
						View tagView = listView.findViewWithTag(((Product) object)
										.getId());
						if (tagView != null && tagView instanceof KtvshopItemView) {
							// Null name, author and remark become empty strings. Author travels as
							// the theme path and remark as the basic path, with parseSourceHead
							// and parseSourceTail as theme width and height.
							Bundle bundle = new Bundle();
							Intent mIntent = new Intent();
							bundle.putString("ktvshop_name",((Product) object).getName() == null ? "" : ((Product) object).getName());
							bundle.putInt("ktvshop_id", ((Product) object).getId());
							bundle.putString("ktvshop_theme_path",((Product) object).getAuthor() == null ? "" : ((Product) object).getAuthor());
							bundle.putString("ktvshop_basicpath",((Product) object).getRemark() == null ? "" : ((Product) object).getRemark());
							bundle.putInt("ktvshop_theme_width",((Product) object).parseSourceHead());
							bundle.putInt("ktvshop_theme_height", ((Product) object).parseSourceTail());
							
							mIntent.putExtras(bundle);
							mIntent.setClass(KtvshopsActivity.this,KtvshopActivityGroup.class);
							startActivity(mIntent);
						}
					
					}
					break;
				default:
					break;
				}
			}
		}
	}

	
	/**
	 * 按照地区
	 */
	public class AreaResultAdapter extends BaseAdapter {
		final KtvshopsActivity activity = KtvshopsActivity.this;
		private List<Product> items;
		private int selection = 0;
		private ServiceRequest.RequestHandle request;
		public AreaResultAdapter() {
			if (items == null) {
				items = new ArrayList<Product>();
			}else{
				items.clear();
			}
		}

		public int getSelection() {
			return selection;
		}

		public void setSelection(int sel) {
			this.selection = sel;
		}

		public int addItems(ArrayList<Product> its) {
			int size = 0;
			if (items == null) {
				items = new ArrayList<Product>();
			}
			if (its == null) {
				size = items.size();
			} else {
				
				for (int i = 0; i < its.size(); i++) {
					items.add(its.get(i));
				}
				notifyDataSetChanged();
				size = items.size();
			}
			return size;
		}

		public void clearItems() {
			if (items != null) {
				items.clear();
			} else {
				items = new ArrayList<Product>();
			}
		}

		public int itemCount() {
			return items == null ? 0 : items.size();
		}

		/**
		 * Every position reports type 1, so getView always takes its first case; the second
		 * declared type is never produced.
		 */
		@Override
		public int getItemViewType(int position) {
			return 1;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getCount() {
			if (items == null) {
				items = new ArrayList<Product>();
			}
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			if (items == null) {
				items = new ArrayList<Product>();
			}
			if (position >= 0 && position < items.size())
				return items.get(position);
			else
				return null;
		}
		

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the same cancel, page rules and page size of 30 as the keyword adapter, but also
		 * sends the location gathered in initViews.
		 */
		final void loadData(final Runnable callbackWhatever, int onWhat) {			
			// 取消上一个网络请求
			if (request != null) {
				request.cancel();
			}

			int pageIndex = 1;
			switch (onWhat) {
			case 0:
				// 首次get
				pageIndex = 1;
				break;
			case 1:
				// 获取更多
				pageIndex = (areaAdapter.itemCount() + 30 - 1)
						/ 30 + 1;
				break;
			default:
				return;
			}
			
			int minID;
			// Page 1 sends a last id of 0. Later pages send the getCount value of the last item
			// held, or 0 when the list is empty.
			if (pageIndex == 1) {
				minID = 0;
			} else {
				if (items != null && items.size() > 0) {
					minID = items.get(items.size() - 1).getCount();
				} else {
					minID = 0;
				}
			}
			Log.d("KtvshopsActivityLOG", "mCurArea =" + cityName + "mCurAreaId ="
					+ cityId);
			
			// Longitude and latitude are sent as their string form, or empty when no location was
			// saved. City, province and country are URL-encoded, with a null city sent as empty.
			String param = "pageindex=" + pageIndex + "&lastid=" + minID
					+ "&pagesize=" + 30 + "&jd="
					+ longitude + "&wd=" + latitude + "&city="
					+ URLEncoder.encode(cityName == null ? "" : cityName) + "&cityid=" + cityId + "&Province="
					+ URLEncoder.encode(province) + "&Country=" + URLEncoder.encode(country);
			
			ServiceRequest serviceRequest = new ServiceRequest(
					"KtvService.aspx",
					"getktvinfobyarea",
					param, new Object[0]);
			
			request = serviceRequest.execute(new ShopFilteredListCallback(this, onWhat, callbackWhatever));
		}

		
		/**
		 * 从离线缓存读取歌房列表，全部读取成功时返回true
		 */
		boolean loadCachedData() {
			// Each element is one cached XML record as raw bytes and is parsed separately.
			@SuppressWarnings("unchecked")
			ArrayList<byte[]> o = (ArrayList<byte[]>) CacheImageUtil
				.readCachedRecords(StoragePaths.offlineDataDir,"ktvshops.xml");
			
			boolean isOk = false;
			// With no records nothing is cleared and the method returns false. Otherwise the
			// current items are cleared before the cached records are appended.
			if (o != null && o.size()>0){
				areaAdapter.clearItems();
				try {
					// One record with an empty or missing list makes the result false, but the
					// other records' items are still shown.
					boolean allLoaded = true;
					XmlParser<KtvInfoHandler> pathHandlerXmlParser = new XmlParser<KtvInfoHandler>();
					KtvInfoHandler xmlHandler;
					for(int i = 0;i<o.size();i++){
						xmlHandler = new KtvInfoHandler();
						xmlHandler = pathHandlerXmlParser.parse(xmlHandler, o.get(i));
						ArrayList<Product> lstData = xmlHandler.getKtvList();
						if (lstData != null && lstData.size() > 0) {
							areaAdapter.addItems(lstData);
						} else {
							allLoaded = false;
						}
					}
					// An exception in any record skips this assignment, so the result stays false
					// while items added before the failure remain.
					isOk = allLoaded;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Notifies even when nothing was read.
			areaAdapter.notifyDataSetChanged();			
			return isOk;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			KtvshopItemView itemView;
			// The default case is unreachable while getItemViewType returns 1 for every position.
			switch (getItemViewType(position)) {
			case 1:
				
				if (convertView != null && convertView instanceof KtvshopItemView) {
					itemView = (KtvshopItemView) convertView;
				} else {
					itemView = (KtvshopItemView) LayoutInflater.from(
							KtvshopsActivity.this).inflate(
							R.layout.ktvshop_listitem, parent, false);
				}
				Object object = getItem(position);
				// When the position has no product, the row is returned without new content or a
				// new listener.
				if(object != null && object instanceof Product){
					itemView.setItem((Product)object);
					itemView.setOnClickListener(new AreaItemClickListener(getItemViewType(position),position));
				}
				break;

			default:
				return convertView;
			}
			
			return itemView;
		}

		public class AreaItemClickListener implements View.OnClickListener {
			private int position;

			/**
			 * The type argument is accepted but not stored; only the position is used.
			 */
			public AreaItemClickListener(int type, int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ktvshops_listitem:
					Object object = areaAdapter.getItem(position);
					if (object != null && object instanceof Product) {
						View tagView = listView.findViewWithTag(((Product) object)
								.getId());
						if (tagView != null && tagView instanceof KtvshopItemView) {
							Bundle bundle = new Bundle();
							Intent mIntent = new Intent();
							bundle.putString("ktvshop_name",((Product) object).getName() == null ? "" : ((Product) object).getName());
							bundle.putInt("ktvshop_id", ((Product) object).getId());
							bundle.putString("ktvshop_theme_path",((Product) object).getAuthor() == null ? "" : ((Product) object).getAuthor());
							bundle.putString("ktvshop_basicpath",((Product) object).getRemark() == null ? "" : ((Product) object).getRemark());
							bundle.putInt("ktvshop_theme_width",((Product) object).parseSourceHead());
							bundle.putInt("ktvshop_theme_height", ((Product) object).parseSourceTail());
							
							mIntent.putExtras(bundle);
							mIntent.setClass(KtvshopsActivity.this,
									KtvshopActivityGroup.class);
							startActivity(mIntent);
						}
					}
					break;
				}
			}
		}
	}

	class TopbarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Back closes the activity, and the right top-bar button builds an OtherSpacePopup for
			// this activity.
			switch (v.getId()) {
			case R.id.topbar_btn_back:
				finish();
				break;
			case R.id.topbar_btn_right1:
				new OtherSpacePopup(KtvshopsActivity.this);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Starts true, so a touch that hides the keyboard is consumed without reaching any view.
		boolean isHandled = true;

		// Both arrays are filled from the list view, so the threshold below is the first Y minus
		// the second.
		int mListViewPosition[] = { 0, 0 };
		listView.getLocationOnScreen(mListViewPosition);
		int mPullnReleaseContainerPosition[] = { 0, 0 };
		listView.getLocationOnScreen(mPullnReleaseContainerPosition);
		Logger2.log("KtvshopsActivityLOG", " mListView = " + mListViewPosition[1]
				+ "    mPullnReleaseContainer = "
				+ mPullnReleaseContainerPosition[1]);

		// Above the threshold, the keyboard is asked to hide and the search box is made
		// non-focusable; the box's own click handler restores focusability.
		if (ev.getY() > mListViewPosition[1] - mPullnReleaseContainerPosition[1]) {
			keyboardHidden = false;
			if (inputMethodManager != null) {
				keyboardHidden = inputMethodManager.hideSoftInputFromWindow(
						searchInput.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				searchInput.setFocusable(false);
			}
			// The touch is passed on only when the hide call reports that no keyboard was hidden.
			if (!keyboardHidden) {
				isHandled = super.dispatchTouchEvent(ev);
			}
		} else {
			isHandled = super.dispatchTouchEvent(ev);
		}

		return isHandled;
	}

}
