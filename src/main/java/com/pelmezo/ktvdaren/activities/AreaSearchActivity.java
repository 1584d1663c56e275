/*
 * Lets the user pick a city from an alphabetised area list or by typing a search, then saves the
 * choice and returns RESULT_OK to the caller. onCreate registers a location broadcast receiver,
 * creates the letter index and then calls initViews. initViews loads the area list, fills the
 * index from it and sets up the header that shows the located city. Each text change calls
 * switchAdapter, which swaps the list between the full area adapter and the local search adapter
 * and toggles the header and letter bar to match. Tapping a row in either mode ends in selectArea,
 * which stores the city and finishes.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.location.LocationManager;
import com.pelmezo.ktvdaren.location.LocationProcessor;
import com.pelmezo.ktvdaren.model.AreaItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.MyLetterListView;
import com.pelmezo.ktvdaren.model.PinyinSearchListView;
import com.pelmezo.ktvdaren.model.PullnReleaseContainer;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.ScreenUtil;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.database.LocationListHelper;
import com.pelmezo.ktvdarenlib.model.AreaInfo;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class AreaSearchActivity extends Activity implements OnScrollListener
{
	String logTag = "AreaSearchTabActivityLOG";
	
	/**
	 * Holds the search text; only the top-bar click handler writes it, and the text watcher reads
	 * the edit box directly instead.
	 */
	String keyword = "";
	/*
	 * 数据集
	 */
	Handler handler = new Handler();
	ArrayList<AreaInfo> areaList = new ArrayList<AreaInfo>();
			
	//是否在搜索中
	boolean searchPending = true;		
	
	/*
	 * 适配器
	 */
	private AreaListAdapter areaAdapter; //地区adapter
	SearchResultAdapter searchAdapter; //搜索结果adapter
	
	// 1 = 已定位, 2 = 定位中, 3 = 定位失败
	private int locationState = 3;
	/*
	 * 控件引用
	 */
	PullnReleaseContainer pullContainer;
	private PinyinSearchListView pinyinListView;
	private ImageButton backButton;
	EditText searchEdit;
	private ImageView clearButton;
	private LoadingDataProgress loadingProgress;
	private InputMethodManager inputMethodManager;
	private boolean softInputHidden;

	private ListFooterLoadView footerView;
	FrameLayout headerView;
	private LinearLayout locatedLayout;
	private LinearLayout locatingLayout;
	private LinearLayout errorLayout;
	private Animation locatingAnimation;

	private MyLetterListView letterBar;
	
	private LocationInfoReceiver locationReceiver;
	
	Runnable delayedTask = new AreaSearchRunnable(this);
	
	// 0 = 地区列表, 1 = 本地搜索结果
	private int adapterMode = 0;
	
	/**
	 * Maps each first letter to {first data index, end index}; the end index is exclusive. Filled
	 * by AreaListAdapter.buildIndex and read by the letter bar.
	 */
	private HashMap<String, Integer[]> letterIndex;
	
	private class LetterTouchListener implements MyLetterListView.OnTouchingLetterChangedListener
	{

		@Override
		public void onCancel()
		{
		}

		@Override
		public void onLetterChanged(String s, float y, float height)
		{

			// Jumps the list to the first row of the touched letter's group. Letters with no entry
			// do nothing, except "#", which scrolls back to the top where the location header
			// sits.
			Log.d(logTag, "s = " + s);
			float density = ScreenUtil.getInstance(AreaSearchActivity.this).getDensity(); 
			Integer[] minMaxArr = letterIndex.get(s);
			if(minMaxArr != null && minMaxArr.length > 0)
			{
				// This is a data index, but list positions count the header view at 0. The offset
				// places the row at that position 48 dp above the list's top edge.
				int position = minMaxArr[0];
				Log.d(logTag, "position = " + position);
				pinyinListView.setSelectionFromTop(position, -1 * (int)(48 * density));
			}
			else 
			{
				Log.d(logTag, "条件不符合 是#");
				if(s.equals("#"))
				{
					pinyinListView.setSelectionFromTop(0, 0);
				}
			}
		}
		
	}
	
	void selectArea(AreaInfo entity)
	{
		// The Intent extra is the short name, and it is added only when the full name is non-null.
		// The short name is always passed to saveTargetCity.
		int cityId = entity.getAreaId();
		String cityName = entity.getName();
		String cityShortName = entity.getShortName();
		Intent intent = new Intent();
		if(cityName != null)
		{
			intent.putExtra("AreaNameJC", entity.getShortName());
		}
		AppLog.debug("location", "手动选择了：" + entity.toString());
		LocationProcessor.getInstance().saveTargetCity(cityId, cityName, cityShortName);
		this.setResult(RESULT_OK, intent);
		// Notifies the background service's handler with message code 11 before the activity
		// closes.
		BroadCastServer.handler.sendEmptyMessage(11);
		finish();
	}

	/**
	 * 触屏listener
	 */
	public class TopBarClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.topbar_btn_back:
				finish();
				break;
			// The edit box itself is the clicked view here. It is made focusable again because
			// dispatchTouchEvent clears focusability when it hides the keyboard.
			case R.id.area_search_py:// 输入法点击区域
				Logger2.debug(logTag, "搜索!");
				if (inputMethodManager != null && searchEdit != null)
				{
					Logger2.debug(logTag, "点击检索框拼音窗口选中，焦点获取");
					searchEdit.setFocusable(true);
					searchEdit.requestFocus();
					searchEdit.requestFocusFromTouch();
					inputMethodManager.showSoftInput(searchEdit, 0);
				}
				keyword = searchEdit.getText().toString();
				// Writing the same text back fires AreaSearchTextWatcher, so the current search
				// runs again; the cursor is then moved to the end.
				searchEdit.setText(keyword);
				searchEdit.setSelection(keyword.length());
				break;
			case R.id.area_search_clear: // 清除检索内容
				keyword = "";
				// Setting empty text already makes the watcher switch to mode 0, and switchAdapter
				// skips its work when the area adapter is already installed.
				searchEdit.setText(keyword);
				searchEdit.setSelection(keyword.length());
				adapterMode = 0;
				switchAdapter(adapterMode);
				break;
			
			default:
				break;
			}
		}
	}

	/**
	 * 输入框focus变化
	 */
	class AreaSearchFocusListener implements OnFocusChangeListener
	{

		public void onFocusChange(View v, boolean hasFocus)
		{
			// Keeps the clear button visible while the box has focus or holds text, and hides it
			// only when both are absent.
			EditText search = (EditText) v;
			CharSequence edit = search.getText();
			boolean hasContent = false;
			hasContent = edit != null && edit.length() > 0;
			if (hasFocus || hasContent)
				clearButton.setVisibility(View.VISIBLE);
			else
				clearButton.setVisibility(View.GONE);
		}

	}
	
	private class AreaSearchTextWatcher implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable s)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String content = s.toString();
			Log.d(logTag, "onTextChanged = " + content);
			// Whitespace-only input counts as empty and restores the area list. Other input is
			// passed untrimmed, because searchLocations trims it itself.
			if(content == null || (content != null && "".equals(content.trim())))
			{
				adapterMode = 0;
				switchAdapter(adapterMode);
			}
			else
			{
				adapterMode = 1;
				// switchAdapter must run first so that searchAdapter exists before searchLocations
				// is called on it.
				switchAdapter(adapterMode);
				searchAdapter.searchLocations(content);
			}
			
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		
	}

	class LocationInfoReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Intents with no action are ignored.
			String tmpAction = intent.getAction();
            if (tmpAction == null)
                return;

            if ("UPDATE_LOCATIONINFO".equals(tmpAction))
            {
            	// Reads the city back from saved app state instead of from the intent, then shows
            	// either the located layout (state 1) or the error layout (state 3). Either way
            	// the spinner animation started in initViews is stopped.
            	String locationName = getLocatedCityName();
        		if(locationName != null && !locationName.equals(""))
        		{
        			if (locatingAnimation != null){
        				locatingAnimation.cancel();
        				locatingAnimation = null;
        			}
        			locatedLayout.setVisibility(View.VISIBLE);
        			locatingLayout.setVisibility(View.INVISIBLE);
        			errorLayout.setVisibility(View.INVISIBLE);
        			locationState = 1;
        			TextView locationNameView = (TextView)headerView.findViewById(R.id.areasearch_located_name);
        			locationNameView.setText(locationName);
        		}
        		else
        		{
        			if (locatingAnimation != null){
        				locatingAnimation.cancel();
        				locatingAnimation = null;
        			}
        			locatedLayout.setVisibility(View.INVISIBLE);
        			locatingLayout.setVisibility(View.INVISIBLE);
        			errorLayout.setVisibility(View.VISIBLE);
        			locationState = 3;
        		}
            }
		}
		
	}
	
	public class SearchResultAdapter extends BaseAdapter{
		/**
		 * Every data row plus one trailing footer row. The footer (view type 1) shows the "no
		 * data" layout only once a finished search has returned nothing.
		 */
		final AreaSearchActivity outer = AreaSearchActivity.this;
		
		int lastIndex = 0;

		ArrayList<AreaInfo> items;
		
		public SearchResultAdapter()
		{
			// items has no initializer, so it is always null here and a fresh list is made.
			if(items == null)
				items = new ArrayList<AreaInfo>();
			else
				items.clear();
		}
		
		@Override
		public int getItemViewType(int position)
		{
			if(position >= 0 && position < getDataCount())
				return 0;
			else return 1;
		}
		
		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		public int getDataCount() {
			if(items == null)
				return 0;
			else return items.size();
		}
		
		@Override
		public int getCount() {
			// Adds one for the trailing footer row, so an empty result still yields a count of 1.
			return getDataCount() + 1;
		}

		@Override
		public Object getItem(int position) {
			if(position >= 0 && position < getDataCount())
			{
				if(items != null)
					return items.get(position);
				else
					return null;
			}
			else return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Appends the results and refreshes the list. It returns the new size; for example, 3
		 * existing items plus 2 new ones returns 5. A null argument changes nothing and skips the
		 * refresh.
		 */
		public int  addItems(ArrayList<AreaInfo> newItems)
		{
			if(items == null)
			{
				items = new ArrayList<AreaInfo>();
			}
			if(newItems == null)
				return items.size();
			else
			{
				for(int i=0;i < newItems.size();i++)
				{					
					items.add(newItems.get(i));
				}
				notifyDataSetChanged();
				return items.size();
			}
			
		}
		
		/**
		 * Does not notify observers; switchAdapter calls this just before it installs the area
		 * adapter in place of this one.
		 */
		public void clearItems()
		{
			if(items != null)
				items.clear();
			else
				items = new ArrayList<AreaInfo>();
		}
		
		public class SearchItemClickListener implements OnClickListener
		{
			private int position;
			
			public SearchItemClickListener(int position)
			{
				this.position = position;
			}

			@Override
			public void onClick(View v)
			{
				switch(v.getId())
				{
				case R.id.areasearch_listitem:
					// Selection goes ahead only when the list currently holds a view tagged with
					// the item's area id; otherwise the tap is only logged.
					Object obj = searchAdapter.getItem(position);
					if(obj != null && obj instanceof AreaInfo)
					{
						AreaInfo item = (AreaInfo)obj;
						
						View itemView = pinyinListView.findViewWithTag(item.getAreaId());
						if(itemView != null)
						{
							selectArea(item);
						}
						else
						{
							Log.d(logTag, "itemView == null");
						}
					}
					else
					{
						Log.d(logTag, "entity == null");
					}
					break;
				}
			}
			
		}

		public void searchLocations(String keyword)
		{
			if(keyword == null || (keyword != null && "".equals(keyword.trim())))
				return;
			// The local loader receives the trimmed keyword with a "SearchStr:" prefix and is
			// named by the service string; results come back through AreaSearchResultCallback,
			// which is bound to this adapter.
			String innerKeyword = "SearchStr:" + keyword.trim();
			Log.d(logTag, "paramStr = " + innerKeyword);
			LocalDataLoader<AreaInfo> areaLoader = new LocalDataLoader<AreaInfo>(AreaSearchActivity.this, "LocalService_SearchLocations", innerKeyword);
			areaLoader.execute(new AreaSearchResultCallback(SearchResultAdapter.this));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int type = getItemViewType(position);
			switch(type)
			{
			case 0:// normal item
				AreaItemView itemView;
				// Recycled views are checked by class because this adapter has two row types with
				// different layouts.
				if(convertView == null || !(convertView instanceof AreaItemView))
				{
					itemView = (AreaItemView) LayoutInflater.from(AreaSearchActivity.this).inflate(R.layout.areasearch_listitem, parent, false);
					convertView = itemView;
				}	
				else
				{
					itemView = (AreaItemView)convertView;
				}
				Object item = getItem(position);
				if(item != null && item instanceof AreaInfo)
				{
					itemView.bind((AreaInfo)item, false);

					// A new listener is attached on every bind so that it carries the current
					// position.
					itemView.setOnClickListener(new SearchItemClickListener(position));
				}
				break;
			case 1:// bottom view
				LinearLayout bottomView;
				if(convertView == null || !(convertView instanceof LinearLayout))
				{
					bottomView = (LinearLayout) LayoutInflater.from(AreaSearchActivity.this).inflate(R.layout.areasearch_nodata, parent, false);
					convertView = bottomView;
				}	
				else
				{
					bottomView = (LinearLayout)convertView;
				}
				
				Log.d(logTag, "getListSize()" + getDataCount());
				if(getDataCount() == 0 && !searchPending)
					bottomView.setVisibility(View.VISIBLE);
				else
					bottomView.setVisibility(View.GONE);
				break;
			}
			
			return convertView;
		}
	}
	
	private class AreaListAdapter extends BaseAdapter
	{
		private ArrayList<AreaInfo> items;
		
		public AreaListAdapter()
		{
			// The loaded list is shared with the activity's areaList field. The index is built
			// here, so letterIndex must already exist, which onCreate ensures.
			items = LocationListHelper.loadLocationList(AreaSearchActivity.this);
			areaList = items;
			buildIndex();
		}

		/**
		 * Walks the list, which is assumed grouped by first letter. Each time the letter changes,
		 * it closes the previous group's end index and opens a new group ending at size.
		 */
		public void buildIndex(){
			int length = items.size();
			for(int i=0;i < length;i++){
				String firstLetter = items.get(i).getFirstLetter();
				
				String previousFirstLetter;
				if(i - 1 >= 0)
					previousFirstLetter = items.get(i-1).getFirstLetter(); 
				else
					previousFirstLetter = " ";
				// Worked example with letters A, A, B. At i=0 the previous letter is " ", giving
				// A→{0,3}. At i=1 the letter is the same, so nothing changes. At i=2, A's end
				// becomes 2 and B→{2,3}.
				if(!previousFirstLetter.equals(firstLetter)){
					if(!" ".equals(previousFirstLetter)){
						Integer[] minMaxArr = letterIndex.get(previousFirstLetter);
						if(minMaxArr != null && minMaxArr.length == 2)
						{
							minMaxArr[1] = i;
							letterIndex.put(previousFirstLetter, minMaxArr);
						}
					}
					firstLetter = items.get(i).getFirstLetter();
					if(letterIndex == null)
						letterIndex = new HashMap<String, Integer[]>();
					Integer[] minMaxArr = new Integer[]
					{
						i, items.size()
					};
					letterIndex.put(firstLetter, minMaxArr);
				}
			}

			String[] alphaIndexer = new String[] 
			{ 
				"#", "A", "B", "C", "D", "E", "F", "G",
				"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
				"T", "U", "V", "W", "X", "Y", "Z" };
			// Only logs the index in letter-bar order.
			for(int i=0;i < alphaIndexer.length;i++)
			{
				Integer[] minMaxArr = letterIndex.get(alphaIndexer[i]);
				if(minMaxArr != null && minMaxArr.length > 0)
					Log.d(logTag, "alphaIndexer = " + alphaIndexer[i] + "   " + minMaxArr[0] + "   max = " + minMaxArr[1]);
			}
		}
		
		@Override
		public int getCount()
		{
			// Reloads the list if it has become null.
			if(items == null)
			{
				items = LocationListHelper.loadLocationList(AreaSearchActivity.this);
			}
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			if(items == null)
			{
				items = LocationListHelper.loadLocationList(AreaSearchActivity.this);
			}
			return (position >= 0 && position < items.size()) ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			AreaItemView itemView;
			if(convertView == null)
			{
				itemView = (AreaItemView) LayoutInflater.from(AreaSearchActivity.this).inflate(R.layout.areasearch_listitem, parent, false);
				// The listener is attached once, when the row is inflated. It reads the entity
				// from the view at click time, so a recycled row still selects whatever it was
				// last bound to.
				itemView.setOnClickListener(new AreaItemClickListener(itemView));
			}	
			else
			{
				itemView = (AreaItemView)convertView;
			}
			
			Object item = getItem(position);
			if(item != null && item instanceof AreaInfo)
			{
				String nowFirstLetter = ((AreaInfo)item).getFirstLetter();
				String previousFirstLetter;
				// A row shows its letter heading when it starts a new letter group or is the first row.
				if(position -1 >= 0){
					Object previousItem = getItem(position-1);
					if(previousItem != null && previousItem instanceof AreaInfo)
						previousFirstLetter = ((AreaInfo)previousItem).getFirstLetter();
					else
						previousFirstLetter = " ";
				}else{
					previousFirstLetter = " ";
				}
					
				if(!previousFirstLetter.equals(nowFirstLetter))
				{
					itemView.bind((AreaInfo)item, true);
				}
				else
					itemView.bind((AreaInfo)item, false);
			}
			
			return itemView;
		}

		public class AreaItemClickListener implements OnClickListener
		{
			private AreaItemView itemView;
			
			public AreaItemClickListener(AreaItemView itemView)
			{
				this.itemView = itemView;
			}

			@Override
			public void onClick(View v)
			{
				switch(v.getId())
				{
				case R.id.areasearch_listitem:
					// Uses the entity last bound to this row view by getView.
					AreaInfo entity = itemView.getmAreaEntity();
					if(entity != null)
					{
						selectArea(entity);
					}
					break;
				}
			}
		}

	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Both positions are screen coordinates; their vertical difference is the list's offset
		// within the container.
		int[] listLocation = new int[2];
		pinyinListView.getLocationOnScreen(listLocation);
		int[] containerLocation = new int[2];
		pullContainer.getLocationOnScreen(containerLocation);
		Logger2.debug(logTag," mListView = " + listLocation[1] + "    mPullnReleaseContainer = " + containerLocation[1]);
		// Touches below that offset try to hide the keyboard and make the edit box unfocusable. If
		// the keyboard was actually hidden, the event is consumed, so that tap only closes the
		// keyboard and does not reach the list.
		if(ev.getY() > listLocation[1] - containerLocation[1])
		{
			softInputHidden = false;
			if (inputMethodManager != null){
				softInputHidden = inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				searchEdit.setFocusable(false);
			}
			if (softInputHidden == true ){
				return true;
			}else{
				return super.dispatchTouchEvent(ev);		
			}
		}
		else return super.dispatchTouchEvent(ev);		
	}
	
	private void initViews()
	{
		pullContainer = (PullnReleaseContainer)findViewById(R.id.areasearch_container);
		// Zero tolerances and no pull-up for long lists.
		pullContainer.setTopTolerance(0);
		pullContainer.setmBttmTolerence(0);
		pullContainer.setCanPullUpLongList(false);
		pinyinListView = (PinyinSearchListView)findViewById(R.id.areasearch_listview);
		
		footerView = (ListFooterLoadView) LayoutInflater.from(AreaSearchActivity.this).inflate(R.layout.list_footer_loader_view, null);
		// The footer is added but kept hidden; switchAdapter hides it again in both modes.
		footerView.hideAll();
		footerView.setOnClickListener(new AreaSearchFooterListener(this));
		footerView.setVisibility(View.GONE);
		pinyinListView.addFooterView(footerView);
		
		headerView = (FrameLayout) LayoutInflater.from(AreaSearchActivity.this).inflate(R.layout.areasearch_listhead, null);
		locatedLayout = (LinearLayout)headerView.findViewById(R.id.areasearch_located);
		locatingLayout = (LinearLayout)headerView.findViewById(R.id.areasearch_locating);
		errorLayout = (LinearLayout)headerView.findViewById(R.id.areasearch_error);
		String locationName = getLocatedCityName();
		
		// With a saved city the header starts in the located state (1). Without one it starts in
		// the locating state (2), with a spinner and a fresh location request; the answer arrives
		// through LocationInfoReceiver.
		if(locationName != null && !locationName.equals(""))
		{
			locatedLayout.setVisibility(View.VISIBLE);
			locatingLayout.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.INVISIBLE);
			locationState = 1;
			TextView locationNameView = (TextView)headerView.findViewById(R.id.areasearch_located_name);
			locationNameView.setText(locationName);
		}
		else
		{
			locatedLayout.setVisibility(View.INVISIBLE);
			locatingLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.INVISIBLE);
			locationState = 2;
			ImageView loadImg = (ImageView)headerView.findViewById(R.id.areasearch_locating_image);
			// Spins around the image centre once per 1000 ms, forever, until the receiver cancels
			// it.
			locatingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			locatingAnimation.setDuration(1000);
			locatingAnimation.setInterpolator(new LinearInterpolator());
			locatingAnimation.setRepeatCount(Animation.INFINITE);
			locatingAnimation.setStartOffset(0);
			loadImg.setAnimation(locatingAnimation);
			locatingAnimation.start();

			LocationManager.getInstance().refreshLocation(AreaSearchActivity.this);
		}

		headerView.setOnClickListener(new LocatedCitySelectListener(this));
		pinyinListView.addHeaderView(headerView);
		pinyinListView.setHeaderDividersEnabled(false);
		// Creating the adapter here also builds letterIndex.
		if(areaAdapter == null)
			areaAdapter = new AreaListAdapter();
		pinyinListView.setAdapter(areaAdapter);
		pinyinListView.setOnScrollListener(this);
		searchEdit = (EditText) findViewById(R.id.area_search_py);
		searchEdit.setOnClickListener(new TopBarClickListener());

		clearButton = (ImageView) findViewById(R.id.area_search_clear);
		clearButton.setOnClickListener(new TopBarClickListener());
		backButton = (ImageButton)findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new TopBarClickListener());
		TextView title = (TextView)findViewById(R.id.topbar_txt_title);
		title.setText(R.string.activity_title_areasearch);
		
		letterBar = (MyLetterListView)findViewById(R.id.areasearch_letterbar);
		letterBar.setOnTouchingLetterChangedListener(new LetterTouchListener());
		View parentView = findViewById(R.id.areasearch_acivity);
		parentView.setBackgroundResource(R.drawable.new_set_bg);
		parentView.setPadding(0, 0, 0, 0);
		
		searchEdit.setSelection(0);		
		// Before this line inputMethodManager is null; dispatchTouchEvent and finish check for
		// null before using it.
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		searchEdit.setOnFocusChangeListener(new AreaSearchFocusListener());
		searchEdit.addTextChangedListener(new AreaSearchTextWatcher());
		loadingProgress = (LoadingDataProgress)findViewById(R.id.areasearch_loading);
		loadingProgress.setVisibility(View.INVISIBLE);
		loadingProgress.postShowLoading("", Toast.LENGTH_SHORT);
	}
	
	private String getLocatedCityName(){
		// Side effect: each call reloads app state from shared preferences and replaces the shared
		// LocationHolder.appState. Returns null when no location info is stored.
		LocationHolder.appState = new SharedPrefsConfig(this).loadAppState();
		LocationInfo locationInfo = LocationHolder.appState.getLocationInfo();
        if (locationInfo != null) {
        	return locationInfo.getCity();
        	
        }
        else
        {
        	return null;
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.areasearch_activity);
		// The receiver is registered before initViews, so a location update triggered by
		// initViews' refresh request cannot be missed.
		if (locationReceiver == null) {
			locationReceiver = new LocationInfoReceiver();
		}
		IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE_LOCATIONINFO");
        registerReceiver(locationReceiver, filter);
		// Must come before initViews, because the area adapter's buildIndex writes into this map.
		letterIndex = new HashMap<String, Integer[]>();
		initViews();
		ActivityStack.add(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reports the resume to the analytics agent.
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Reports the pause to the analytics agent.
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
	
	public void switchAdapter(int adapterMode)
	{
		this.adapterMode = adapterMode;
		switch(adapterMode)
		{
		case 0:
			Log.d(logTag, "设置区域adapter");
			{
				// Mode 0 does its work only when the area adapter is not already installed. It
				// clears old search results, shows the letter bar, and restores the header layout
				// that matches locationState.
				if(!(pinyinListView.getAdapter() instanceof AreaListAdapter))
				{
					if(searchAdapter != null)
					{
						// 清空搜索结果
						searchAdapter.clearItems();
					}
					if(areaAdapter == null)
						areaAdapter = new AreaListAdapter();
					Log.d(logTag, "设置好友adapter 1 ");
					if(footerView != null)
					{
						footerView.setVisibility(View.GONE);
					}
					Log.d(logTag, "设置好友adapter 2 ");
					if(letterBar != null)
					{
						letterBar.setVisibility(View.VISIBLE);
					}
					
					pinyinListView.setAdapter(areaAdapter);
					
					headerView.setVisibility(View.VISIBLE);
					switch(locationState)
					{
					case 1:
						locatedLayout.setVisibility(View.VISIBLE);
						locatingLayout.setVisibility(View.INVISIBLE);
						errorLayout.setVisibility(View.INVISIBLE);
						break;
					case 2:
						locatedLayout.setVisibility(View.INVISIBLE);
						locatingLayout.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.INVISIBLE);
						break;
					case 3:
						locatedLayout.setVisibility(View.INVISIBLE);
						locatingLayout.setVisibility(View.INVISIBLE);
						errorLayout.setVisibility(View.VISIBLE);
						break;
					}
					// The header is given back a 48 dp height; at density 2.0 that is 96 px.
					float density = ScreenUtil.getInstance(AreaSearchActivity.this).getDensity(); 
					ViewGroup.LayoutParams params = headerView.getLayoutParams();
					if(params == null)
						params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(48 * density));
					else
						params.height = (int)(48 * density);
					headerView.setLayoutParams(params);
					
				}
			}
			break;
		case 1:
			{
				if(!(pinyinListView.getAdapter() instanceof SearchResultAdapter))
				{
					
					if(searchAdapter == null)
						searchAdapter = new SearchResultAdapter();
					// Marks a search as in flight whenever the search adapter is newly installed,
					// so the empty footer stays hidden until results arrive.
					searchPending = true;
					pinyinListView.setAdapter(searchAdapter);
					
					
				}

				if(footerView != null)
					footerView.setVisibility(View.GONE);
				if(letterBar != null)
				{
					letterBar.setVisibility(View.GONE);
				}
				// Hiding the header is not enough: its height is also set to 0 so the header row
				// takes no space in the list. Mode 0 restores both.
				headerView.setVisibility(View.GONE);
				locatedLayout.setVisibility(View.GONE);
				locatingLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				ViewGroup.LayoutParams params = headerView.getLayoutParams();
				if(params == null)
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
				else
					params.height = 0;
				headerView.setLayoutParams(params);
				Log.d(logTag, "ADAPTER_SEARCH_LOCAL 5");
				
			}
			break;
		}
	}
	
	@Override 
	protected void onDestroy()
	{
		// Unregisters the receiver registered in onCreate, then clears the field so it is not
		// unregistered a second time.
		if (locationReceiver != null) {
			unregisterReceiver(locationReceiver);
			locationReceiver = null;
		}
		ActivityStack.remove(this);
		super.onDestroy(); 
	}
	
	@Override
	public void finish()
	{
		Logger2.debug(logTag, "finish");
		// Hides the soft keyboard before closing; this also covers the finish called by
		// selectArea.
		if (inputMethodManager != null){
			inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		super.finish();
	}
	

}
