/*
 * An account search screen: the user types a nickname, presses the search button, and picks a
 * result, which is returned to the caller. The search button goes through submitSearch, which
 * stores the text in keyword and calls scheduleSearch; that clears the list, shows a loading
 * message and posts searchRunnable after a short delay. AccountListAdapter.loadPage sends keyword
 * to UserService.aspx in pages of 30, and scrolling to the footer asks for the next page. Touches
 * in the list area hide the soft keyboard, while window focus or stack selection brings it back.
 * Tapping a row puts its nickname in the result and finishes.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.AccountItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdarenlib.model.UserProfile2;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ServiceRequest.RequestHandle;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AccountSearchTabActivity extends BasicActivity implements AbsListView.OnScrollListener {
	AccountListAdapter adapter;
	EditText searchEdit;
	
	private ImageButton backButton;
	private ImageView searchButton;
	LoadingDataProgress loadingProgress;
	
	/**
	 * Holds what the last hideSoftInputFromWindow call in dispatchTouchEvent returned, which
	 * decides whether that touch is consumed.
	 */
	private boolean inputHidden;
	
	String TAG = "AccountSearchTabActivityLOG";
	InputMethodManager inputMethodManager;          // 软键盘的控制器
	
	ListFooterLoadView footerView;
	PullToRefreshListView listView;
	
	/**
	 * Created with no Looper argument, so it posts to the thread that builds the activity, which
	 * is the main thread; scheduleSearch uses it to delay searchRunnable.
	 */
	private Handler handler = new Handler();
	private Runnable searchRunnable = new AccountSearchRunnable(
			this);

	/**
	 * The last text read from the search box; loadPage builds its query from this field rather
	 * than from the live EditText contents.
	 */
	private String keyword = "";
	

	public AccountSearchTabActivity() {
	}

	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.accountsearch_activity);
		this.initViews();
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.accountsearch_listview);

		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
		footerView.hideAll();
		// The footer is attached before setAdapter, and onScroll uses its status to decide when to
		// ask for another page.
		footerView.setOnClickListener(new SearchFooterClickListener3(this));

		listView.addFooterView(footerView);
		if (adapter == null) {
			adapter = new AccountListAdapter();
		}
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		searchEdit = (EditText) findViewById(R.id.accountsearch_search_py);
		searchEdit.setOnClickListener(new SearchClickListener());
		searchEdit.setOnKeyListener(new SearchEnterKeyListener2(this));

		searchButton = (ImageView) this.findViewById(R.id.accountsearch_search_go);
		searchButton.setOnClickListener(new SearchClickListener());

		backButton = (ImageButton) this.findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new SearchClickListener());

		TextView titleTextView = (TextView) findViewById(R.id.topbar_txt_title);
		titleTextView.setText("查找帐号");

		searchEdit.setSelection(0);

		// 初始化inputMethodManager
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs AccountSearchInitRunnable about half a second after the views are set up, on a
		// separate Handler from the one used for searches.
		new Handler().postDelayed(new AccountSearchInitRunnable(this), 500);

		searchEdit.setOnFocusChangeListener(new SearchFocusListener2(this));

		loadingProgress = (LoadingDataProgress) findViewById(R.id.accountsearch_loading);
		loadingProgress.setVisibility(View.VISIBLE);
		loadingProgress.postShowLoading("请输入昵称，之后点击搜索栏右侧的搜索按钮", 0);
	}

	/**
	 * Blank or whitespace-only input is ignored, but keyword is still overwritten with it.
	 * Otherwise the untrimmed text is written back with the cursor at the end, and a search is
	 * scheduled.
	 */
	protected void submitSearch() {
		Logger2.log(TAG, "按下检索按钮");
    	this.onStackPop(34);
		keyword = searchEdit.getText().toString();
    	if(!keyword.trim().equals(""))
    	{
    		searchEdit.setText(keyword);
    		searchEdit.setSelection(keyword.length());
    		scheduleSearch();
    	}
	}
	
    /**
     * Clears the current results and shows the progress message before any request is made.
     * Removing the pending runnable before reposting it means several calls within 200 ms give a
     * single run.
     */
    public void scheduleSearch( )
    {
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		loadingProgress.setEnable(true);

		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			loadingProgress.showLoading("检索中，请稍等…", 0);
		}
		if(searchRunnable != null)
		{
			this.handler.removeCallbacks(searchRunnable);
			this.handler.postDelayed(searchRunnable, 200);
		}
    }
	
	/**
	 * A touch below the top of the list's parent hides the keyboard and makes the search box
	 * unfocusable. If the keyboard was actually open, the event is consumed, so that tap only
	 * dismisses the keyboard and never reaches a list row.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getY() > ((View) listView.getParent()).getTop()) {
			
			inputHidden = false;
			if(inputMethodManager != null)
			{
				inputHidden = inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				searchEdit.setFocusable(false);
			}
			
			if (!inputHidden) {
				return super.dispatchTouchEvent(ev);
			} else {
				return true;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (!hasFocus) {
			Logger2.log(TAG, "屏幕失去焦点");
		} else {
			Logger2.log(TAG, "屏幕获取焦点");
			// Undoes the setFocusable(false) from dispatchTouchEvent and onWindowDeselected once
			// the window has focus again.
			if (searchEdit != null) {
				searchEdit.setFocusable(true);
				searchEdit.requestFocus();
				searchEdit.requestFocusFromTouch();
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer counts as reached when the last child's bottom is at or below the list
		// height. Only footer status 0 starts a next-page load (type 1); statuses 2 and 3 are
		// hidden once the footer is scrolled away.
		if (footerView.getParent() == listView && listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight()) {
			if (footerView.getStatus() == 0) {
				footerView.showLoading();
				adapter.loadPage(null, 1);
			}
		} else if ((footerView.getStatus() == 2)
				|| footerView.getStatus() == 3) {
			footerView.hideAll();
		}
	}


	@Override
	protected void onStart() {
		Logger2.log(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Logger2.log(TAG, "onReStart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Logger2.log(TAG, "onResume");
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		Logger2.log(TAG, "onPause");
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		Logger2.log(TAG, "onDestroy");
		super.onDestroy();
		
	}

	@Override
	public void finish() {
		Logger2.log(TAG, "finish");
		
		// 关闭软键盘
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.finish();
	}

	/*
	   * 当选择栈窗口被选中的时候，对拥有焦点的textview进行操作
	   * */
	 @Override
	public void onWindowSelected() {
		 super.onWindowSelected();
		 Logger2.log(TAG, "拼音窗口选中");
		 if(inputMethodManager != null && searchEdit != null)
		 {
			 Logger2.log(TAG, "拼音窗口选中，焦点获取");
			 searchEdit.setFocusable(true);			// 让输入框获取焦点
			 searchEdit.requestFocus();
			 searchEdit.requestFocusFromTouch();
			 inputMethodManager.showSoftInput(searchEdit, 0);
		 }
	}

	/*
	   * 当选择栈窗口失去选中的时候，隐藏软键盘并让输入框失去焦点
	   */ 
	 @Override
	public void onWindowDeselected() {
		 super.onWindowDeselected();
		 Logger2.log(TAG, "拼音窗口失去选择");
		 if(inputMethodManager != null)
		 {
			 inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			 Logger2.log(TAG, "拼音窗口丢失，焦点丧失");
			 searchEdit.setFocusable(false);
		 }
	}
	 
	/*
	   * Android 监听按键事件
	   */
	 public boolean dispatchKeyEvent(KeyEvent event) {
		 return super.dispatchKeyEvent(event);
	 }

	/*
	   * 连接检索按钮
	   * */
	public class SearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Tapping the search box only shows the keyboard and refreshes keyword from its text.
			// It does not start a search, though a later next-page load will use this keyword.
			case R.id.accountsearch_search_py : {
				Logger2.log(TAG, "搜索!");
				 if(inputMethodManager != null && searchEdit != null)
				 {
					 Logger2.log(TAG, "点击检索框拼音窗口选中，焦点获取");
					 searchEdit.setFocusable(true);			// 让输入框获取焦点
					 searchEdit.requestFocus();
					 searchEdit.requestFocusFromTouch();
					 inputMethodManager.showSoftInput(searchEdit, 0);
				 }
				
	   			 onStackPop(34);
			     keyword = searchEdit.getText().toString();
			     
			     searchEdit.setText(keyword);
			     searchEdit.setSelection(keyword.length());
				 break;
			}
			
			case R.id.accountsearch_search_go : {
				submitSearch();
				break;
			}
			case R.id.topbar_btn_back: {
				finish();
				break;
			}

			default:
				break;
			}
		}
	}

	@Override
	public void onStackPush(int which) {
	}

	@Override
	protected void onStackPop(int which) {
		
	}

	@Override
	protected void onStackClear(int which) {
	}

	public class AccountListAdapter extends BaseAdapter {
		final AccountSearchTabActivity activity = AccountSearchTabActivity.this;

		private List<UserProfile2> items;
		/**
		 * Tracks the request most recently started by loadPage, so the next call can cancel it.
		 */
		private RequestHandle currentRequest;
		private int totalCount = 0;

		public AccountListAdapter() {
			if (items == null) {
				items = new ArrayList<UserProfile2>();
			} else {
				items.clear();
			}
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}

		public int getTotalCount() {
			return this.totalCount;
		}

		/**
		 * A null argument returns the current size and does not notify. Otherwise the items are
		 * appended in order and the list is refreshed.
		 */
		public int addItems(ArrayList<UserProfile2> value) {
			if (this.items == null) {
				this.items = new ArrayList<UserProfile2>();
			}
			if (value == null) {
				return this.items.size();
			} else {
				for (int i = 0; i < value.size(); i++) {
					this.items.add(value.get(i));
				}
				this.notifyDataSetChanged();
				return this.items.size();
			}
		}

		/**
		 * Does not notify the list itself; scheduleSearch calls notifyDataSetChanged right after.
		 */
		public void clear() {
			if (this.items != null) {
				this.items.clear();
			} else {
				this.items = new ArrayList<UserProfile2>();
			}
		}

		public int getItemCount() {
			return this.items == null ? 0 : this.items.size();
		}

		@Override
		public int getCount() {
			// Creates the list lazily, so the ListView never sees a null backing list.
			if (this.items == null) {
				this.items = new ArrayList<UserProfile2>();
			}
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			if (this.items == null) {
				this.items = new ArrayList<UserProfile2>();
			}
			// A position out of range returns null instead of throwing.
			return (position >= 0 && position < this.items.size()) ? this.items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// type 0 加载第一页，type 1 加载下一页，每页30条
		final RequestHandle loadPage(Runnable callback, int type) {
			// The previous request is cancelled before the type is checked, so an unknown type
			// still cancels it, then returns null without sending a new one.
			if (this.currentRequest != null) {
				this.currentRequest.cancel();
			}

			int page = 0;

			switch (type) {
			case 0:
				page = 1;
				break;
			case 1:
				// The next page is one past the number of pages already loaded, rounded up. For
				// example, 0 items gives page 1, 30 items gives 1 + 59/30 = 2, and 45 items gives
				// 1 + 74/30 = 3.
				page = adapter.getItemCount();
				page = 1 + (page + 30 - 1) / 30;
				break;
			default:
				return null;
			}

			// The one-argument URLEncoder.encode uses the platform default charset. The page
			// number goes into RecordStart, and RecordCount is fixed at 30.
			String query = "UserNick=" + URLEncoder.encode(keyword) + "&RecordStart="
					+ page + "&RecordCount=30";
			RequestHandle req = new ServiceRequest("UserService.aspx", "serchuserinfobyusernick",
					query, new Object[0]).execute(new AccountSearchCallback(this, type, callback));
			this.currentRequest = req;
			return req;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			AccountItemView view = null;

			// The click listener is attached only when a row is inflated. Recycled rows keep their
			// listener, which reads the row's current entity when clicked.
			if (convertView == null) {
				view = (AccountItemView) LayoutInflater.from(AccountSearchTabActivity.this).inflate(R.layout.accountsearch_listitem, parent, false);
				view.setOnClickListener(new ItemClickListener(view));
			} else {
				view = (AccountItemView) convertView;
			}
			UserProfile2 item = (UserProfile2) this.getItem(position);
			Log.d(TAG, "getView" +item.getSignature());
			view.setItem(item);

			return view;
		}
		
		/**
		 * Bound to one row view and reads that row's UserProfile2 at click time, not at bind time,
		 * so it follows whatever item the recycled row now shows.
		 */
		public class ItemClickListener implements View.OnClickListener {
			private AccountItemView accountView;
			public ItemClickListener(AccountItemView acc) {
				this.accountView = acc;
			}
			@Override
			public void onClick(View v) {
				// Only clicks on the row with id accountsearch_listitem are handled. A row whose
				// entity is null is ignored, and the screen stays open.
				switch(v.getId()) {
				case R.id.accountsearch_listitem:
					if(accountView != null) {
						UserProfile2 acc = accountView.getmAccountInfoEntity();
						if(acc != null) {
							Intent intent = new Intent();
							// The caller receives the chosen nickname under the "username" extra,
							// together with RESULT_OK.
							intent.putExtra("username", acc.getNickName());
							AccountSearchTabActivity.this.setResult(Activity.RESULT_OK, intent);
							AccountSearchTabActivity.this.finish();
						}
					}
					break;
					
				}
			}
		}
	}
}
