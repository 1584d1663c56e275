/*
 * Shows the user's friends as a list grouped by pinyin initial and lets them pick friends from it,
 * from local search results or from paged server search results. The picked friends go into a
 * gallery capped at 10, and submitting returns them in the result intent. initViews reads the
 * launch extras and builds FriendListAdapter from the friend database. Searches go through
 * scheduleRefresh, which posts refreshTask after a 200 ms delay, while switchMode swaps the list
 * between FriendListAdapter and SearchResultAdapter. Each pick runs selectFriend, then
 * addSelectedFriend and then resetSearchState, and that flow shares searchText, mode,
 * letterIndexMap and selectedAdapter.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.MyFriendEntryItemView;
import com.pelmezo.ktvdaren.model.MyFriendItemView;
import com.pelmezo.ktvdaren.model.MyFriendSelectedGallery;
import com.pelmezo.ktvdaren.model.MyFriendSelectedItemView;
import com.pelmezo.ktvdaren.model.MyLetterListView;
import com.pelmezo.ktvdaren.model.PinyinSearchListView;
import com.pelmezo.ktvdaren.model.PullnReleaseContainer;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.database.FriendsDbManager;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.BaseNotice;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.NamedBase;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.PinyinUtil;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 可搜索的好友列表主框架类
 * 
 */
public class MyFriendsSearchActivity extends BaseAty implements
		AbsListView.OnScrollListener {

	/**
	 * Tag passed to both Log and Logger2 for every message written by this class.
	 */
	String logTag = "MyFriendsSearchActivity";
	/***
	 * 搜索关键字
	 */
	String searchText = "";
	/***
	 * 列表外层容器
	 */
	PullnReleaseContainer pullContainer;
	/***
	 * 好友列表控件
	 */
	PinyinSearchListView friendListView;
	/***
	 * 输入框
	 */
	EditText searchInput;
	/***
	 * 清空按钮
	 */
	private ImageView clearButton;
	/***
	 * 执行搜索按钮
	 */
	private ImageView searchGoButton;
	/***
	 * 提交当前选择的列表
	 */
	private Button submitButton;
	/***
	 * 选中好友展示容器
	 */
	private LinearLayout selectedLayout;
	/***
	 * 列表为空时显示的视图
	 */
	private View noChatView;
	/***
	 * 主线程handler
	 */
	Handler mainHandler = new Handler();

	/***
	 * 当前用户ID
	 */
	private int myUserId;

	/***
	 * 预选的好友列表
	 */
	private ArrayList<ChatUser> preSelectedFriends;

	/***
	 * 当前的数据类型过滤器
	 */
	private String friendType = "3";

	/***
	 * 入口项目Adapter
	 */
	private FriendListAdapter entryAdapter;

	/***
	 * 搜索结果Adapter
	 */
	SearchResultAdapter searchAdapter;
	/***
	 * 搜索中视图
	 */
	LoadingDataProgress loadingProgress;
	/***
	 * 软键盘管理器
	 */
	private InputMethodManager inputMethodManager;
	/***
	 * 触摸列表区域时是否隐藏了键盘
	 */
	private boolean softInputHidden;
	/***
	 * 是否单选
	 */
	private boolean singleSelect;

	/***
	 * 底部载入更多视图
	 */
	ListFooterLoadView footerView;
	/***
	 * 滚动状态标识(触屏)
	 */
	volatile int scrollState;
	/***
	 * 当前显示模式
	 */
	int mode = MODE_ENTRY;
	/***
	 * 模式字母索引的<字母-<开始位置,截止位置>>Map
	 */
	private HashMap<String, Integer[]> letterIndexMap;
	/***
	 * 右侧字母栏
	 */
	private MyLetterListView letterBar;

	/***
	 * 预选模式
	 */
	private boolean preSelectMode;

	/***
	 * 已选好友ListAdapter
	 */
	private SelectedFriendsAdapter selectedAdapter;

	/***
	 * 已选好友容器
	 */
	private MyFriendSelectedGallery selectedGallery;

	/***
	 * 是否显示聊天入口
	 */
	private boolean showGroupEntry;

	/***
	 * 显示入口项目
	 */
	private static final int MODE_ENTRY = 0;

	/***
	 * 创建完成后的初始化工作
	 * 
	 * <ul>
	 * <li>初始化拼音索引
	 * <li>初始化布局视图信息
	 * <li>注册好友信息更新的广播接收器
	 * </ul>
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgfriendsearch_activity);
		// The map has to exist before initViews, because the FriendListAdapter constructor called
		// from there runs indexLetters, which fills it.
		letterIndexMap = new HashMap<String, Integer[]>();
		initViews();

		// The receiver is built once and registered here for the "BC_Update_MyFriends" action, and
		// onDestroy unregisters it.
		if (friendChangeReceiver == null)
			friendChangeReceiver = new FriendChangeReceiver();
		IntentFilter friendFilter = new IntentFilter("BC_Update_MyFriends");
		registerReceiver(friendChangeReceiver, friendFilter);
	}

	/***
	 * 刷新入口列表，并延迟200毫秒执行刷新任务
	 */
	public void scheduleRefresh() {
		// Redraws the entry list right away so selection marks are current, then enables the
		// loading view before the deferred search runs.
		if (entryAdapter != null)
			entryAdapter.notifyDataSetChanged();
		loadingProgress.setEnable(true);
		// Removing the pending callback before posting again collapses several calls within 200 ms
		// into one run of refreshTask.
		if (refreshTask != null) {
			mainHandler.removeCallbacks(refreshTask);
			mainHandler.postDelayed(refreshTask, 200);
		}
	}

	/***
	 * 搜索结果末尾附带"去网络查找"项
	 */
	final static int RESULT_WITH_NET_ENTRY = 1;
	/***
	 * 只显示搜索结果
	 */
	final static int RESULT_ONLY = 0;
	/**
	 * These values share the activity's mode field with MODE_ENTRY (0), and switchMode and
	 * onScroll read them. SearchResultAdapter keeps its own mode, which uses the RESULT_
	 * constants.
	 */
	final static int SEARCH_MODE_LOCAL = 1;
	final static int SEARCH_MODE_NET = 2;
	/***
	 * 群聊入口的请求码
	 */
	final static int REQUEST_GROUP_CHAT = 1;
	/**
	 * Built once with this activity as its argument. scheduleRefresh and the "search the network"
	 * row both post it on mainHandler.
	 */
	Runnable refreshTask = new FriendsSearchRunnable(this);
	FriendChangeReceiver friendChangeReceiver;

	/***
	 * 点击返回键关闭界面
	 */
	@Override
	public void onBackPressed() {
		// Goes straight to finish, and the overridden finish hides the soft keyboard first.
		finish();
	}

	/***
	 * 监听好友更新广播
	 */
	class FriendChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Only the friend rows are reloaded; the entry rows stay as they are. indexLetters has
			// to run after reloadFriends because it walks the new rows through getRow, and the
			// notify comes last so the list draws from the rebuilt index.
			String actionStr = intent.getAction();
			if (actionStr != null) {
				if (("BC_Update_MyFriends").equals(actionStr)) {
					Log.d(logTag, "接受到好友信息变更的广播");
					if (entryAdapter != null) {
						entryAdapter.reloadFriends();
						entryAdapter.indexLetters();
						entryAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/***
	 * 初始化控件,布局
	 */
	private void initViews() {
		myUserId = AccountManager.getInstance().getCurrentUid(this);
		Intent intent = getIntent();

		// With preSelectMode true, pre-selected friends are not copied into selectedAdapter.
		// isFriendSelected matches them against preSelectedFriends instead, so they show as
		// checked but cannot be unticked.
		preSelectMode = true;

		Serializable data = intent.getSerializableExtra("preSelected");
		// The extra is accepted only when it is an ArrayList, and the cast is unchecked, so its
		// elements are taken to be ChatUser.
		if (data != null && data instanceof ArrayList<?>) {
			preSelectedFriends = (ArrayList<ChatUser>) data;
		}
		String dataType = intent.getStringExtra("datatype");
		// A missing or empty "datatype" keeps the default filter "3". The filter is passed to
		// FriendsDbManager.queryFriends and to the local search parameter.
		if (dataType != null && !"".equals(dataType)) {
			friendType = dataType;
		}

		// "single" defaults to false, which means multi-select. In single-select mode, tapping a
		// row picks the friend and the row checkboxes are hidden.
		boolean single = intent.getBooleanExtra("single", false);
		singleSelect = single;

		// Defaults to true. buildEntryItems reads it to decide whether the group chat row appears
		// above the friends.
		boolean showGroup = intent.getBooleanExtra("showGroupEntry", true);
		this.showGroupEntry = showGroup;

		// 连接顶部和底部两个栏目的容器
		pullContainer = (PullnReleaseContainer) findViewById(R.id.myfriendsearch_container);
		// Zero tolerances and no pull-up on long lists make the container act as a plain frame
		// around the list.
		pullContainer.setTopTolerance(0);
		pullContainer.setmBttmTolerence(0);
		pullContainer.setCanPullUpLongList(false);

		// 朋友列表
		friendListView = (PinyinSearchListView) findViewById(R.id.myfriendsearch_listview);
		noChatView = findViewById(R.id.myfriendsearch_txt_no_chat);
		friendListView.setEmptyView(noChatView);
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
		// The footer starts hidden and GONE. Only SEARCH_MODE_NET makes it visible, and then
		// onScroll drives its loading state.
		footerView.hideAll();
		footerView.setOnClickListener(new SearchFooterClickListener4(this));

		footerView.setVisibility(View.GONE);
		// The footer is attached before the first setAdapter call, which older ListView versions
		// require.
		friendListView.addFooterView(footerView);

		// Building the adapter here queries the friend database and indexes the letters
		// immediately.
		if (entryAdapter == null)
			entryAdapter = new FriendListAdapter();
		friendListView.setAdapter(entryAdapter);
		friendListView.setOnScrollListener(this);

		// 输入栏目
		searchInput = (EditText) findViewById(R.id.myfriendsearch_search_py);
		// One ActionClickListener type serves the input box, the search and clear buttons, the
		// back button and the submit button, and it dispatches on the view id.
		searchInput.setOnClickListener(new ActionClickListener());
		searchGoButton = (ImageView) findViewById(R.id.myfriendsearch_search_go);
		searchGoButton.setOnClickListener(new ActionClickListener());
		clearButton = (ImageView) findViewById(R.id.myfriendsearch_search_clear);
		clearButton.setOnClickListener(new ActionClickListener());

		findViewById(R.id.topbar_btn_back).setOnClickListener(
				new ActionClickListener());

		((TextView) findViewById(R.id.topbar_txt_title)).setText("选择好友");
		submitButton = (Button) findViewById(R.id.myfriendsearch_submit);
		submitButton.setOnClickListener(new ActionClickListener());

		selectedLayout = (LinearLayout) findViewById(R.id.myfriendsearch_selected_linear);
		selectedLayout.setVisibility(View.GONE);
		letterBar = (MyLetterListView) findViewById(R.id.myfriendsearch_letterbar);
		letterBar.setOnTouchingLetterChangedListener(new LetterSelectListener());
		findViewById(R.id.myfriendsearch_acivity).setBackgroundResource(
				R.drawable.new_set_bg);
		findViewById(R.id.myfriendsearch_acivity).setPadding(0, 0, 0, 0);
		searchInput.setSelection(0);
		// 键盘管理器
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		searchInput
				.setOnFocusChangeListener(new FriendsSearchFocusListener(this));
		// Focus changes and typed text are handled by helper classes that receive this activity.
		searchInput.addTextChangedListener(new FriendsSearchTextWatcher(this));

		// selectedGallery and selectedLayout must be found before SelectedFriendsAdapter is
		// constructed, because its constructor sets their visibility.
		selectedGallery = (MyFriendSelectedGallery) findViewById(R.id.myfriendsearch_selected_gallery);
		selectedAdapter = new SelectedFriendsAdapter();
		// Runs only when preSelectMode is false. addFriend puts each friend at the front and stops
		// accepting after 10, and the selected bar becomes visible.
		if (preSelectedFriends != null && preSelectedFriends.size() > 0
				&& !preSelectMode) {
			int size = preSelectedFriends.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					selectedAdapter.addFriend(preSelectedFriends.get(i));
				}
				selectedLayout.setVisibility(View.VISIBLE);
			}
		}
		selectedGallery.setAdapter(selectedAdapter);
		selectedGallery.setContext(this);
		selectedGallery.setSelection(0);
		selectedGallery.setBufferScreenChildrenNum(3);
		selectedGallery.setRefreshScreenChildrenNum(2);
		selectedGallery.setFlingAcceleratedspeed(12.8f);
		// Five children per gallery screen matches the five-friend pages computed in
		// SelectedFriendsAdapter.getCount.
		selectedGallery.setScreenItemChildrenNum(5);
		selectedGallery.setScrollViewStyle(1);

		loadingProgress = (LoadingDataProgress) findViewById(R.id.myfriendsearch_loading);
		// The loading view starts invisible. scheduleRefresh and the network row enable it when a
		// search begins.
		loadingProgress.setVisibility(View.INVISIBLE);
		loadingProgress.postShowLoading("", 0);

		// 请求更新好友信息
		KtvdarenResidentServer.ServiceBinder binder = ((KtvDarenApplication) getApplication())
				.getResidentService();
		// The binder can be null, and then no friend update is requested. A refresh broadcast is
		// handled by friendChangeReceiver.
		if (binder != null) {
			binder.requestFriendUpdate();
		}
	}

	/***
	 * 触摸列表区域时先隐藏软键盘
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Starts at true, so a touch swallowed while hiding the keyboard still reports as
		// consumed.
		boolean sup = true;
		int[] location = new int[2];
		friendListView.getLocationOnScreen(location);
		int[] container = new int[2];
		pullContainer.getLocationOnScreen(container);
		Logger2.d(logTag, " mListView = " + location[1]
				+ "    mPullnReleaseContainer = " + container[1]);
		// getY is compared with the list's offset inside the container. For example, a list at
		// screen y 300 in a container at y 100 gives a threshold of 200, so a touch at y 250
		// counts as a touch on the list.
		if (event.getY() > location[1] - container[1])// 根据坐标判断
		{
			softInputHidden = false;
			if (inputMethodManager != null) {
				softInputHidden = inputMethodManager.hideSoftInputFromWindow(
						searchInput.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Focus is turned off here so the keyboard stays down. Clicking the input box
				// turns it back on.
				searchInput.setFocusable(false);
			}
			// When the keyboard really was hidden, the touch is not dispatched, so the first tap
			// on the list only dismisses the keyboard.
			if (!softInputHidden)// 没有隐藏键盘时才继续分发事件
			{
				sup = super.dispatchTouchEvent(event);
			}
		} else {
			sup = super.dispatchTouchEvent(event);
		}
		return sup;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/***
	 * 记录列表滚动状态
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stores the latest AbsListView scroll-state constant, and the field is volatile.
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts as reached when it is attached to this list and the bottom of the last
		// visible child is at or below the list height.
		if (footerView != null) {
			if (footerView.getParent() == friendListView
					&& friendListView
							.getChildAt(friendListView.getChildCount() - 1)
							.getBottom() >= friendListView.getHeight()) {
				// Loading starts only from footer status 0. A later scroll while status 2 or 3 is
				// shown away from the bottom hides the footer again.
				if (footerView.getStatus() == 0) {
					footerView.showLoading();
					// Compares the activity's mode, not the adapter's, so further pages load only
					// during server search. Type 1 asks loadPage for the next page.
					if (searchAdapter != null && mode == SEARCH_MODE_NET) {
						searchAdapter.loadPage(null, 1);
					}
				}
			} else {
				if (footerView.getStatus() == 2
						|| footerView.getStatus() == 3) {
					footerView.hideAll();
				}

			}
		}
	}

	/***
	 * 解除广播接受
	 */
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		if (friendChangeReceiver != null) {
			unregisterReceiver(friendChangeReceiver);
		}
		super.onDestroy();
	}

	/***
	 * 关闭前隐藏软键盘
	 */
	@Override
	public void finish() {
		// Hides the keyboard before finishing. finish is reached from the back key, the back
		// button, submit and every activity result.
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(
					searchInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.finish();
	}

	/***
	 * Activity回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d(logTag, "onActivityResult requestCode = " + requestCode
				+ "   resultCode = " + resultCode);
		// Every path through this switch ends in finish. A non-OK result closes the picker, and so
		// does an OK result for another request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// With a non-null intent, onChatResult is reached first with the "chatentity" extra
			// and then again with null. Both calls only finish.
			case REQUEST_GROUP_CHAT: {
				if (intent != null) {
					Log.d(logTag, "test 2");
					onChatResult((ChatMessage) intent
							.getSerializableExtra("chatentity"));
				}
				onChatResult(null);
			}
				break;
			default:
				finish();
				break;
			}
		} else {
			finish();
		}

	}

	/***
	 * 生成好友列表顶部的入口项目
	 * 
	 * @return
	 */
	public ArrayList<BaseNotice> buildEntryItems() {
		// Returns a new list on every call so reloadEntries can discard the old one. It is empty
		// when the group entry is switched off; otherwise it holds the single group chat row.
		ArrayList<BaseNotice> list = new ArrayList<BaseNotice>();
		if (!showGroupEntry) {
			return list;
		}
		list.add(new BaseNotice(R.drawable.im_icon_friend_inviting, "群聊", "选项",
				false));
		return list;
	}

	/***
	 * 字母栏位置选择监听器
	 */
	private class LetterSelectListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onLetterChanged(String s, float point, float width) {
			Log.d(logTag, "s = " + s);
			// "@" and "+" on the letter bar map to the section keys "最近联系人" and "选项". "选项" is the
			// initial carried by the group entry row created in buildEntryItems.
			if (s.equals("@")) {
				s = "最近联系人";
			} else if (s.equals("+")) {
				s = "选项";
			}
			// The stored start index already counts the entry rows, so it can go straight to
			// setSelection. For example, with one group row and friends A at rows 1 to 3, "B" maps
			// to [4, count]. A letter with no friends does nothing.
			Integer[] tag = letterIndexMap.get(s);
			if (tag != null && tag.length > 0) {
				int index = tag[0];
				Log.d(logTag, "position = " + index);
				friendListView.setSelection(index);
			} else {
				Log.d(logTag, "条件不符合");
			}

		}

		@Override
		public void onCancel() {

		}
	}

	/***
	 * 搜索结果查询Adapter(网络，本地都采用)
	 */
	public class SearchResultAdapter extends BaseAdapter {
		final MyFriendsSearchActivity host = MyFriendsSearchActivity.this;
		/**
		 * Stays null until the first append. getDataCount then reports -1, which is different from
		 * an empty result (0).
		 */
		ArrayList<ChatUser> results = null;
		/***
		 * 查询结果总记录数
		 */
		int totalCount = -1;

		int mode = RESULT_WITH_NET_ENTRY;

		ServiceRequest.RequestHandle pendingRequest;

		/***
		 * 视图类型: 0 好友项目, 1 去网络查找项
		 */
		@Override
		public int getItemViewType(int position) {
			// Any position at or past the end of the data is the "search the network" row, but
			// only in RESULT_WITH_NET_ENTRY mode. In RESULT_ONLY mode every row uses type 0.
			return (mode == RESULT_WITH_NET_ENTRY
					&& (position < 0 || position >= getDataCount()) ? 1 : 0);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * The argument is not stored, so mode keeps RESULT_WITH_NET_ENTRY. switchMode calls
		 * setMode straight after creating or reusing the adapter.
		 */
		public SearchResultAdapter(int mode) {
			if (results != null) {
				results.clear();
				results = null;
			}
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}

		public int getTotalCount() {
			return totalCount;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}

		public int getDataCount() {
			return (results == null) ? -1 : results.size();
		}

		@Override
		public int getCount() {
			// In RESULT_WITH_NET_ENTRY mode there is one extra row after the data. For example, 3
			// results give 4 rows and row 3 is the network entry; with results still null the
			// count is -1 + 1 = 0.
			return (mode == RESULT_WITH_NET_ENTRY) ? getDataCount() + 1
					: (mode == RESULT_ONLY) ? getDataCount() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the network entry row and for any out-of-range position, which is
			// why click handlers check the type before casting.
			return (position >= 0 && position < getDataCount() && results != null) ? results
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/***
		 * 追加更多数据项目
		 * 
		 * @param list
		 * @return
		 */
		public int appendResults(ArrayList<ChatUser> list) {
			// Creates the backing list on the first non-null call, even for an empty list, so an
			// empty local result still shows the network row. Appending 30 to 30 returns 60, and a
			// null list leaves the data as it is and returns the current size, or -1.
			if (list != null) {
				if (results == null) {
					results = new ArrayList<ChatUser>();
				}
				for (int i = 0; i < list.size(); i++) {
					results.add(list.get(i));
				}
				notifyDataSetChanged();
			}
			return (list == null ? (results == null ? -1 : results.size())
					: results.size());
		}

		/**
		 * Returns the adapter to its "never searched" state (results null, totalCount -1) without
		 * notifying the list. Callers notify the list themselves or swap it to another adapter.
		 */
		public void clearResults() {
			if (results != null) {
				results.clear();
				results = null;
			}
			setTotalCount(-1);
		}

		/***
		 * 查询本地数据库中的信息，并且将其加入到Adapter中
		 * 
		 * @param paramStr
		 */
		public void search(String paramStr) {
			// Null or blank text starts no search.
			if (paramStr != null && (paramStr == null || !"".equals(paramStr.trim()))) {
				// For example, text "li" with friendType "3" gives "SearchStr:li FriendType:3".
				// The loader runs "LocalService_SearchMyFriends" with it and passes the rows to
				// FriendsSearchResultCallback2.
				String param = "SearchStr:" + paramStr + " FriendType:"
						+ friendType;
				Log.d(logTag, "paramStr = " + param);
				new LocalDataLoader<ChatUser>(MyFriendsSearchActivity.this,
						"LocalService_SearchMyFriends", param)
						.execute(new FriendsSearchResultCallback2(this));
			}
		}

		/***
		 * 从服务器请求搜索结果
		 * 
		 * @param pendingRun
		 * @param type
		 *            0: 第一页 1: 下一页
		 */
		final ServiceRequest.RequestHandle loadPage(Runnable pendingRun, int type) {
			// Any earlier server request still stored is cancelled first, so only the newest
			// request remains in pendingRequest.
			if (pendingRequest != null)
				pendingRequest.cancel();

			int startIndex = 1;
			switch (type) {
			case 0:
				startIndex = 1;
				break;
			case 1:
				// Page size is 30, and the start is the page after the loaded ones. 30 rows give
				// (30 + 29) / 30 + 1 = 2, 45 rows give 3, and -1 (nothing loaded) gives 1. Any
				// type other than 0 or 1 returns null without a request.
				startIndex = (searchAdapter.getDataCount() + 30 - 1) / 30 + 1;
				break;

			default:
				return null;
			}
			String name = searchText;
			// The nickname comes from searchText and is encoded with the one-argument
			// URLEncoder.encode, which uses the platform default charset.
			String param = "UserID=" + myUserId + "&UserNick="
					+ URLEncoder.encode(name) + "&RecordStart=" + startIndex
					+ "&RecordCount=" + 30;
			// FriendsSearchNetCallback receives this adapter, the page type and pendingRun. The
			// handle is kept so the next call can cancel it.
			ServiceRequest.RequestHandle req = new ServiceRequest("UserService.aspx",
					"serchuserinfobyusernick", param).execute(new FriendsSearchNetCallback(this, type, pendingRun));
			pendingRequest = req;

			return req;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyFriendItemView frdItemView;
			LinearLayout toneTextView;
			View view = convertView;
			switch (getItemViewType(position)) {
			case 0:// 好友项目
				// A recycled view of the wrong class is replaced by a new inflation. In both
				// branches the row is rebound and fresh listeners carrying the current position
				// are set, because recycled rows change position.
				if (convertView == null || !(convertView instanceof MyFriendItemView)) {
					frdItemView = (MyFriendItemView) LayoutInflater.from(
							MyFriendsSearchActivity.this).inflate(
									R.layout.msgfriendsearch_listitem, parent, false);
					Object data = getItem(position);
					if (data != null && data instanceof ChatUser) {
						boolean select = isFriendSelected((ChatUser) data);
						frdItemView.bind((ChatUser) data, false, select);
						frdItemView.getmFriendImage().setOnClickListener(
								new SearchItemClickListener(position));
						frdItemView.getmFriendSelected().setOnClickListener(
								new SearchItemClickListener(position));
						frdItemView.setOnClickListener(new SearchItemClickListener(
								position));
						// Single-select rows hide the checkbox, so a tap on the row picks the
						// friend.
						if (singleSelect) {
							frdItemView.getmFriendSelected().setVisibility(View.INVISIBLE);
						}
					}
					view = frdItemView;
				} else {
					frdItemView = (MyFriendItemView) convertView;
					Object data = getItem(position);
					if (data != null && data instanceof ChatUser) {
						boolean select = isFriendSelected((ChatUser) data);
						frdItemView.bind((ChatUser) data, false, select);
						frdItemView.getmFriendImage().setOnClickListener(
								new SearchItemClickListener(position));
						frdItemView.getmFriendSelected().setOnClickListener(
								new SearchItemClickListener(position));
						frdItemView.setOnClickListener(new SearchItemClickListener(
								position));
						if (singleSelect) {
							frdItemView.getmFriendSelected().setVisibility(View.INVISIBLE);
						}
					}
					view = frdItemView;
				}
				break;
			case 1:// 去网络查找项
				// On the network entry row only the text view gets a listener, so taps elsewhere
				// on that row do nothing.
				if (convertView == null || !(convertView instanceof LinearLayout)) {
					toneTextView = (LinearLayout) LayoutInflater.from(
							MyFriendsSearchActivity.this).inflate(
									R.layout.friens_tonetword_item, parent, false);
					toneTextView.findViewById(R.id.friends_tonetword_text)
							.setOnClickListener(new SearchItemClickListener(
									position));
					view = toneTextView;
				} else {
					toneTextView = (LinearLayout) convertView;
					toneTextView.findViewById(R.id.friends_tonetword_text)
							.setOnClickListener(new SearchItemClickListener(
									position));
					view = toneTextView;
				}
				break;
			default:
				break;
			}

			return view;
		}

		/*** 搜索条目点击监听器 */
		public class SearchItemClickListener implements
		View.OnClickListener {
			private int position;

			public SearchItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Dispatches on the id of the tapped view: the network text, the whole friend row
				// or the avatar. The row and avatar cases reuse the position captured when the
				// view was bound.
				switch (v.getId()) {
				case R.id.friends_tonetword_text:// 网络查询
					Log.d(logTag, "点击去网络查找");
					// Switches to RESULT_ONLY with an empty list and a loading message, then
					// re-posts refreshTask with the same 200 ms delay that scheduleRefresh uses.
					switchMode(SEARCH_MODE_NET);

					searchAdapter.clearResults();
					searchAdapter.notifyDataSetChanged();
					loadingProgress.setEnable(true);
					if (loadingProgress != null
							&& loadingProgress.isLoadingEnabled()) {
						loadingProgress
						.showLoading("检索中，请稍等…", 0);
					}
					if (refreshTask != null) {
						mainHandler.removeCallbacks(refreshTask);
						mainHandler.postDelayed(refreshTask, 200);
					}
					break;
				case R.id.myfriendsearch_listitem:// 点击好友项目
					Log.d(logTag, "点击好友的列表项");
					Object obj = searchAdapter.getItem(position);
					if (singleSelect) {// 单选
						if (obj != null && obj instanceof ChatUser) {
							selectFriend((ChatUser) obj, false, false);
						}
					} else {
						if (obj != null && obj instanceof ChatUser) {
							// In multi-select, a tap acts only if the friend's row, found by its
							// circleId tag, is currently attached to the list.
							View listView = friendListView
									.findViewWithTag(((ChatUser) obj)
											.getCircleId());
							if (listView != null
									&& listView instanceof MyFriendItemView) {
								Log.d(logTag, "friend name = "
										+ ((ChatUser) obj).getNickname());

								if (selectedAdapter == null) {
									selectedAdapter = new SelectedFriendsAdapter();
								}
								// An already checked friend is unticked only when selectedAdapter
								// holds them. A friend checked only through the pre-selected list
								// cannot be removed and gets a toast instead.
								if (isFriendSelected((ChatUser) obj)) {
									if (selectedAdapter
											.indexOfFriend((ChatUser) obj) >= 0) {
										selectedAdapter
												.removeFriend((ChatUser) obj);
										((MyFriendItemView) listView)
												.getmFriendSelected()
												.setImageResource(
														R.drawable.checkbox_circle_unselected_v1);
									} else {
										ToastUtils.showShort(
												MyFriendsSearchActivity.this,
												"亲，不能移除该用户哦");
									}
									// In either case the search is cleared and the list returns to
									// the entry mode, scrolled to this friend.
									resetSearchState((ChatUser) obj, true);
								} else {
									// Picks the friend without repositioning. The second argument
									// is true only while showing server results, and selectFriend
									// does not read it.
									selectFriend((ChatUser) obj,
											SearchResultAdapter.this.mode == RESULT_ONLY, false);
								}
							}
						}
					}
					break;
				// Opens KongjianActivity with WoStatus 2 and the friend's circleId and nickname,
				// but only while the friend's row is found by its tag.
				case R.id.myfriend_item_image:// 查看好友的空间
					Log.d(logTag, "点击好友头像");
					Object obj2 = searchAdapter.getItem(position);
					if (obj2 != null && obj2 instanceof ChatUser) {
						View listView = friendListView
								.findViewWithTag(((ChatUser) obj2).getCircleId());
						if (listView != null) {
							Bundle bundle = new Bundle();
							bundle.putInt("WoStatus", 2);
							bundle.putString("UserCryptId",
									((ChatUser) obj2).getCircleId());
							bundle.putString("UserName",
									((ChatUser) obj2).getNickname());
							Intent intent = new Intent(
									MyFriendsSearchActivity.this,
									KongjianActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}

					break;
				default:
					break;
				}
			}
		}
	}

	/*** 字母查询好友列表适配器 */
	public class FriendListAdapter extends BaseAdapter {
		/***
		 * 好友项目列表,串行索引，同时搜索和显示
		 */
		private ArrayList<ChatUser> friendItems;

		/**
		 * Rows are the entry items followed by the friends. All position arithmetic in this
		 * adapter offsets friends by the entry count.
		 */
		private ArrayList<BaseNotice> entryItems;
		private int viewTypeTotal = 2;

		/*** Constructor */
		public FriendListAdapter() {
			// The order is needed: getRow offsets friends by the entry count, and indexLetters
			// walks the finished rows.
			reloadEntries();
			reloadFriends();
			indexLetters();
		}

		/***
		 * 刷新入口列表
		 */
		public void reloadEntries() {
			if (entryItems != null) {
				entryItems.clear();
				entryItems = null;
			}
			entryItems = buildEntryItems();
		}

		/***
		 * 刷新好友项目列表，首字母为"#"的好友移到末尾
		 */
		public void reloadFriends() {
			if (friendItems != null) {
				friendItems.clear();
				friendItems = null;
			}
			// An empty search string with the current friendType loads the whole friend list of
			// that type.
			friendItems = FriendsDbManager.queryFriends(
					MyFriendsSearchActivity.this, "", friendType);
			if (friendItems != null && friendItems.size() > 0) {
				int size = friendItems.size();
				int index = 0;
				// The loop runs exactly size times and advances index only past kept rows, so each
				// moved "#" friend is never visited again. For example, [#a, B, #c, D] becomes [B,
				// D, #a, #c].
				for (int i = 0; i < size; i++) {
					ChatUser user = friendItems.get(index);
					if (user != null && user.getInitial().equals("#")) {
						friendItems.remove(index);
						friendItems.add(user);
					} else {
						index++;
					}
				}
			}
		}

		/***
		 * 视图类型: 0 入口项目, 1 好友项目
		 */
		@Override
		public int getItemViewType(int position) {
			int entrySize = (entryItems == null) ? 0 : entryItems.size();
			int size = entrySize + ((friendItems == null) ? 0 : friendItems.size());
			// Positions inside the entry block use type 0, and every other position uses type 1,
			// the friend row.
			return ((position < 0 || position >= entrySize) ? 1 : 0);

		}

		@Override
		public int getViewTypeCount() {
			return viewTypeTotal;
		}

		@Override
		public Object getItem(int position) {
			return getRow(position);
		}

		/***
		 * 为好友选择和列表显示添加字母索引
		 */
		public void indexLetters() {
			// Each time the initial changes from the previous row, the previous letter's range
			// gets the current row as its exclusive end and the new letter opens with [i, count].
			// For example, rows [group, A, A, B] give the group row's initial [0,1], A [1,3] and B
			// [3,4].
			String tag = " ";
			String currentLetter = " ";
			if (getCount() > 0) {
				for (int i = 0; i < getCount(); i++) {
					// 比较当前项与上一项的首字母
					currentLetter = (getRow(i) == null) ? " "
							: getRow(i).getInitial();
					// For i = 0 this is getRow(-1), which returns null and gives the blank tag, so
					// the first row always opens a range.
					NamedBase o = getRow(i - 1);
					tag = (o == null) ? " " : o.getInitial();
					if (!tag.equals(currentLetter)) {
						if (!" ".equals(tag)) {
							Integer[] index = letterIndexMap.get(tag);
							if (index != null && index.length == 2) {
								index[1] = i;
								letterIndexMap.put(tag, index);
							}
						}
						// 开始位置
						String letter = getRow(i).getInitial();
						if (letterIndexMap == null) {
							letterIndexMap = new HashMap<String, Integer[]>();
						}
						Log.d(logTag, "letter = " + letter + "   index = "
								+ i);
						letterIndexMap.put(letter, new Integer[] { i,
								getCount() });
					}
				}
			}
			// Only "#" and A to Z are logged. The entry row's initial and any other keys stay in
			// the map but are not printed.
			if (letterIndexMap != null && letterIndexMap.size() > 0) {
				String[] array = new String[] { "#", "A", "B", "C", "D", "E",
						"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
						"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
				for (int i = 0; i < array.length; i++) {
					Integer[] range = letterIndexMap.get(array[i]);
					if (range != null && range.length > 0) {
						Log.d(
								logTag,
								"alphaIndexer = " + array[i] + "   " + range[0]
										+ "   max = " + range[1]);
					}
				}
			}
		}

		/***
		 * 在联系人列表中查找目标好友的位置，在indexLetters()之后使用才有意义
		 * 
		 * @param user
		 * @return index，找不到时为-1
		 */
		public int findFriendPosition(ChatUser user) {
			int tag = -1;
			if (user != null) {
				// The letter is computed again from the nickname's pinyin rather than read from
				// the stored initial, so it matches the way insertFriend files new friends.
				String finalLetter = PinyinUtil.getFirstLetter(PinyinUtil.toPinyin(user
						.getNickname()));
				Integer[] range = letterIndexMap.get(finalLetter);
				int maxIndex = getCount();
				// When the letter has no range, the scan runs over every row from 0 to getCount.
				if (range != null && range.length > 1) {
					tag = range[0];
					maxIndex = range[1];
				} else {
					tag = 0;
				}

				Log.d(logTag, "statr index = " + tag);
				// 查找
				while (true) {
					// Reaching the range end without a matching circleId gives -1. A match returns
					// the absolute row index, entry rows included, which can go to setSelection.
					if (tag >= maxIndex) {
						tag = -1;
						break;
					}
					if (getRow(tag) instanceof ChatUser
							&& ((ChatUser) getRow(tag)).getCircleId().equals(
									user.getCircleId())) {
						break;
					}
					tag++;
				}
				Log.d(logTag, "tag index = " + tag);
			}
			return tag;
		}

		/***
		 * 插入一个好友数据:<br>
		 * 1，查找列表中的字母索引字段--> 2,遍历查找字母列表中的插入位置--> 3,加入联系人列表中
		 * 
		 * @param user
		 * @return tag
		 */
		public int insertFriend(ChatUser user) {
			int tag = -1;
			if (user != null) {
				String nickName = null;
				if (user.getNickname() == null) {
					nickName = "";
				} else {
					nickName = user.getNickname();
				}
				// The passed user is changed in place: the full pinyin, the short pinyin and the
				// initial are set from the nickname, and a null nickname is treated as "".
				user.setFullPinyin(PinyinUtil.toPinyin(nickName));
				user.setShortPinyin(PinyinUtil.toPinyinAbbr(nickName));
				String letter = PinyinUtil.getFirstLetter(user.getFullPinyin());
				user.setInitial(letter);

				// Without a range for this letter, the search covers the whole list, and the
				// default insert point before scanning is row 0.
				Integer[] range = letterIndexMap.get(letter);
				int minIndex = 0, maxIndex = getCount();
				if (range != null && range.length > 1) {
					minIndex = range[0];
					maxIndex = range[1];
				}

				// 顺序查找
				tag = Math.max(minIndex - 1, 0);
				Log.d(logTag, "statr index = " + minIndex);
				// A row with the same circleId cancels the insert (-1). Otherwise tag ends on the
				// last friend whose full pinyin sorts at or before the new one. For example, in
				// range [3,5) holding "bai" and "bo", "bei" gives tag 3 and is inserted at row 4.
				for (int i = minIndex; i < maxIndex; i++) {
					if (getRow(i) instanceof ChatUser) {
						if (((ChatUser) getRow(i)).getCircleId().equals(
								user.getCircleId())) {
							tag = -1;
							break;
						} else {
							if (((ChatUser) getRow(i)).getFullPinyin()
									.compareTo(user.getFullPinyin()) <= 0) {
								tag = i;// 查找最后一个不大于user的元素索引，插入index在此基础上加1
							}
						}
					}
				}
				Log.d(logTag, "tag index = " + tag);
				// Inserts after tag, notifies and rebuilds the letter ranges, because every later
				// row shifts by one. A duplicate returns -1 and changes nothing.
				if (tag >= 0 && tag < getCount()) {
					Log.d(logTag, "好友不存在，添加到链表中");
					// 2.向集合中添加该好友数据
					insertRow(tag + 1, user);
					notifyDataSetChanged();
					// 3.集合发生改变，需要重新定位字母索引位置
					indexLetters();
				} else {
					Log.d(logTag, "好友存在，无需添加");
				}
			}
			return tag;
		}

		@Override
		public int getCount() {
			int entrySize = (entryItems == null) ? 0 : entryItems.size();
			return entrySize + ((friendItems == null) ? 0 : friendItems.size());
		}

		/**
		 * Maps a list position to a row: positions below the entry count are entries and later
		 * ones are friends at position minus entry count. Out-of-range positions, -1 included,
		 * give null.
		 */
		public NamedBase getRow(int index) {
			int entrySize = (entryItems == null) ? 0 : entryItems.size();
			int size = entrySize + ((friendItems == null) ? 0 : friendItems.size());
			if (index >= 0 && index < size) {
				return (index >= 0 && index < entrySize ? entryItems.get(index)
						: (index >= entrySize && index < size ? friendItems.get(index
								- entrySize) : null));
			} else {
				return null;
			}
		}

		/***
		 * 在指定的位置插入某个元素
		 * 
		 * @param index
		 * @param row
		 */
		public void insertRow(int index, NamedBase row) {
			int entrySize = (entryItems == null) ? 0 : entryItems.size();
			int size = entrySize + ((friendItems == null) ? 0 : friendItems.size());
			// The index is an absolute list position from 0 to the row count inclusive. Anything
			// else, or a null row, is ignored.
			if (row != null && index >= 0 && index <=size) {
				if (row instanceof BaseNotice) {
					entryItems.add(Math.min(entryItems.size(), index),
							(BaseNotice) row);
				} else if (row instanceof ChatUser) {
					// Friend rows convert the absolute index to the friends list. For example,
					// with one entry row, index 4 is friend slot 3, and indexes inside the entry
					// block become slot 0.
					friendItems.add(Math.max(index - entrySize, 0),
							(ChatUser) row);
				}
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyFriendItemView frdItemView;
			MyFriendEntryItemView entryItemView;
			View view = null;
			// The view type decides the cast of convertView, so recycled views always match their
			// type.
			switch (getItemViewType(position)) {
			case 0:// 入口项目
				if (convertView == null) {
					entryItemView = (MyFriendEntryItemView) LayoutInflater.from(
							MyFriendsSearchActivity.this).inflate(
									R.layout.msgfriendsearch_entryitem, parent, false);
					Object data = getRow(position);
					if (data != null && data instanceof BaseNotice)
						entryItemView.setItem(((BaseNotice) data));
					entryItemView.getEntryLayout().setOnClickListener(
							new EntryItemClickListener(position));
					view = entryItemView;
				} else {
					entryItemView = (MyFriendEntryItemView) convertView;
					Object data = getRow(position);
					if (data != null && data instanceof BaseNotice)
						entryItemView.setItem(((BaseNotice) data));
					entryItemView.getEntryLayout().setOnClickListener(
							new EntryItemClickListener(position));
					view = entryItemView;
				}
				break;
			default:// 好友项目
				if (convertView == null) {
					frdItemView = (MyFriendItemView) LayoutInflater.from(
							MyFriendsSearchActivity.this).inflate(
									R.layout.msgfriendsearch_listitem, parent, false);
					Object data = getRow(position);
					if (data != null && data instanceof ChatUser) {
						String nowLetter = ((ChatUser) data).getInitial();
						String preLetter = null;
						// The letter header is shown when the previous row is missing, is not a
						// friend or has another initial. The first friend after the group row
						// therefore always gets a header.
						if (position - 1 >= 0) {
							Object frd = getRow(position - 1);
							preLetter = (frd == null
									|| !(frd instanceof ChatUser) ? " "
											: (((ChatUser) frd).getInitial()));
						} else {
							preLetter = " ";
						}

						boolean select = isFriendSelected((ChatUser) data);
						if (!preLetter.equals(nowLetter)) {
							frdItemView.bind((ChatUser) data, true, select);
						} else {
							frdItemView.bind((ChatUser) data, false, select);
						}
						// 监听器
						frdItemView.getmFriendImage().setOnClickListener(
								new EntryItemClickListener(position));
						frdItemView.setOnClickListener(new EntryItemClickListener(position));
						if (singleSelect) {
							frdItemView.getmFriendSelected().setVisibility(View.INVISIBLE);
						}
					}
					view = frdItemView;
				} else {
					frdItemView = (MyFriendItemView) convertView;
					Object data = getRow(position);
					if (data != null && data instanceof ChatUser) {
						String nowLetter = ((ChatUser) data).getInitial();
						String preLetter = null;
						if (position - 1 >= 0) {
							Object frd = getRow(position - 1);
							preLetter = (frd == null
									|| !(frd instanceof ChatUser) ? " "
											: (((ChatUser) frd).getInitial()));
						} else {
							preLetter = " ";
						}

						boolean select = isFriendSelected((ChatUser) data);
						if (!preLetter.equals(nowLetter)) {
							frdItemView.bind((ChatUser) data, true, select);
						} else {
							frdItemView.bind((ChatUser) data, false, select);
						}

						// 监听器
						frdItemView.getmFriendImage().setOnClickListener(
								new EntryItemClickListener(position));
						frdItemView.setOnClickListener(new EntryItemClickListener(position));
						if (singleSelect) {
							frdItemView.getmFriendSelected().setVisibility(View.INVISIBLE);
						}
					}
					view = frdItemView;
				}
				break;
			}
			return view;
		}

		public class EntryItemClickListener implements
		View.OnClickListener {
			private int position;

			public EntryItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Opens the group chat picker for REQUEST_GROUP_CHAT. Any result from it reaches
				// onActivityResult, which finishes this screen.
				case R.id.myfriend_entryitem_layout:// 群聊
					Intent intent = new Intent();
					intent.setClass(MyFriendsSearchActivity.this,
							MyFriendsSearchChatActivity.class);
					startActivityForResult(intent, REQUEST_GROUP_CHAT);
					break;
				case R.id.myfriendsearch_listitem:// 点击好友项目
					Log.d(logTag, "点击好友的列表项");
					Object obj = entryAdapter.getRow(position);
					if (singleSelect) {// 单选
						if (obj != null && obj instanceof ChatUser) {
							selectFriend((ChatUser) obj, false, false);
						}
					} else {
						if (obj != null && obj instanceof ChatUser) {
							View listView = friendListView
									.findViewWithTag(((ChatUser) obj)
											.getCircleId());
							if (listView != null
									&& listView instanceof MyFriendItemView) {
								Log.d(logTag, "friend name = "
										+ ((ChatUser) obj).getNickname());

								if (selectedAdapter == null) {
									selectedAdapter = new SelectedFriendsAdapter();
								}
								// Same toggle as in search results, but removing a selection here
								// keeps the current list position and does not reposition.
								if (isFriendSelected((ChatUser) obj)) {
									if (selectedAdapter
											.indexOfFriend((ChatUser) obj) >= 0) {
										selectedAdapter
												.removeFriend((ChatUser) obj);
										((MyFriendItemView) listView)
												.getmFriendSelected()
												.setImageResource(
														R.drawable.checkbox_circle_unselected_v1);
									} else {
										ToastUtils.showShort(
												MyFriendsSearchActivity.this,
												"亲，不能取消该用户!");
									}

								} else {
									// For a friend already in the list, insertFriend finds the
									// same circleId and leaves the rows as they are.
									selectFriend((ChatUser) obj, false, false);
								}
							}
						}
					}
					break;
				case R.id.myfriend_item_image:// 查看好友的空间
					Log.d(logTag, "点击好友头像");
					Object obj2 = entryAdapter.getRow(position);
					if (obj2 != null && obj2 instanceof ChatUser) {
						View listView = friendListView
								.findViewWithTag(((ChatUser) obj2).getCircleId());
						if (listView != null) {
							Bundle bundle = new Bundle();
							bundle.putInt("WoStatus", 2);
							bundle.putString("UserCryptId",
									((ChatUser) obj2).getCircleId());
							bundle.putString("UserName",
									((ChatUser) obj2).getNickname());
							Intent in = new Intent(MyFriendsSearchActivity.this,
									KongjianActivity.class);
							in.putExtras(bundle);
							startActivity(in);
						}
					}

					break;
				default:
					break;
				}
			}
		}

	}

	/***
	 * 该类是内部类，相关的控件点击事件将会在这里进行控制：
	 * <ul>
	 * <li>返回
	 * <li>清除
	 * <li>提交
	 * <li>搜索
	 * </ul>
	 * 
	 */
	public class ActionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.myfriendsearch_search_clear:
				// Clearing the text also returns the list to the entry mode with the letter bar.
				searchText = "";
				searchInput.setText(searchText);
				searchInput.setSelection(searchText.length());
				switchMode(MODE_ENTRY);
				break;
			case R.id.topbar_btn_back:
				MyFriendsSearchActivity.this.finish();
				break;
			case R.id.myfriendsearch_submit:
				// The result carries only the friends held in selectedAdapter. Friends known only
				// from the "preSelected" extra are not added. onFriendsSubmitted then finishes the
				// screen.
				if (selectedAdapter != null) {
					Intent intent = new Intent();
					// 把返回数据存入Intent
					intent.putExtra("friendSelectedData",
							selectedAdapter.getSelectedFriends());
					// 设置返回数据
					setResult(RESULT_OK, intent);
					onFriendsSubmitted(selectedAdapter.getSelectedFriends(),
							preSelectMode);
				} else {
					setResult(RESULT_CANCELED, null);
					onFriendsSubmitted((ArrayList<ChatUser>) null, false);
				}
				break;
			case R.id.myfriendsearch_search_py:
				Logger2.d(logTag, "搜索!");
				if (inputMethodManager != null && searchInput != null) {
					Logger2.d(logTag, "点击检索框拼音窗口选中，焦点获取");
					// Turns focus back on, after dispatchTouchEvent turned it off for a list tap,
					// and shows the keyboard. Resetting the text then puts the cursor at its end.
					searchInput.setFocusable(true);
					searchInput.requestFocus();
					searchInput.requestFocusFromTouch();
					inputMethodManager.showSoftInput(searchInput, 0);
				}
				searchText = searchInput.getText().toString();
				searchInput.setText(searchText);
				searchInput.setSelection(searchText.length());
				break;
			case R.id.myfriendsearch_search_go:
				Logger2.d(logTag, "按下检索按钮");
				searchText = searchInput.getText().toString();
				// Blank text is ignored. Otherwise the search is scheduled through the 200 ms
				// delayed refreshTask.
				if (!searchText.trim().equals("")) {
					searchInput.setText(searchText);
					searchInput.setSelection(searchText.length());
					scheduleRefresh();
				}
				break;
			default:
				break;
			}
		}

	}

	/***
	 * 已选好友数据源Adapter
	 * 
	 */
	public class SelectedFriendsAdapter extends BaseAdapter {
		/**
		 * Newest first: addFriend inserts at index 0, so the gallery shows the latest pick at the
		 * start.
		 */
		ArrayList<ChatUser> selectedFriends;
		int selectionCount = 0;

		/**
		 * The list is always empty here, so this hides the gallery and the selected bar until the
		 * first friend is added.
		 */
		public SelectedFriendsAdapter() {
			if (selectedFriends == null) {
				selectedFriends = new ArrayList<ChatUser>();
			} else {
				selectedFriends.clear();
			}
			if (selectedFriends != null && selectedFriends.size() > 0) {
				selectedGallery.setVisibility(View.VISIBLE);
				selectedLayout.setVisibility(View.VISIBLE);
			} else {
				selectedGallery.setVisibility(View.GONE);
				selectedLayout.setVisibility(View.GONE);
			}
			Log.d(logTag, "Adapter size = " + selectedFriends.size());
		}

		public ArrayList<ChatUser> getSelectedFriends() {
			return (selectedFriends == null ? null : selectedFriends);
		}

		/***
		 * 添加一个好友条目，</p> 返回值: 0 添加好友 1. 好友已经存在 2.好友超过最大允许的数量限制
		 * 
		 * @param friend
		 * @return
		 */
		public int addFriend(ChatUser friend) {
			// Return codes: 0 added, 1 already present (matched by circleId), 2 list already holds
			// 10. For example, with 10 selected the result is 2 and nothing changes.
			int tag = 0;
			if (selectedFriends != null) {
				if (selectedFriends.size() >= 10) {
					tag = 2;
				} else {
					if (indexOfFriend(friend) >= 0) {
						tag = 1;
					} else {
						selectedFriends.add(0, friend);
						tag = 0;
					}
				}
			} else {
				selectedFriends = new ArrayList<ChatUser>();
				selectedFriends.add(friend);
			}
			if (selectedFriends != null && selectedFriends.size() > 0) {
				selectedGallery.setVisibility(View.VISIBLE);
				selectedLayout.setVisibility(View.VISIBLE);
			} else {
				selectedGallery.setVisibility(View.GONE);
				selectedLayout.setVisibility(View.GONE);
			}
			// Only a real change re-sets the gallery adapter and scrolls it to the first page,
			// where the new friend is.
			if (tag == 0) {
				selectedGallery.setAdapter(selectedAdapter);
				selectedGallery.setSelection(0);
				notifyDataSetChanged();
			}

			return tag;
		}

		/***
		 * 删除一个好友条目，</p>返回值： 0.删除正确 1.该好友不存在 3.列表好友数量为0无法删除：
		 * 
		 * @param friend
		 * @return
		 */
		public int removeFriend(ChatUser friend) {
			// Return codes: 0 removed, 1 not in the list, 3 list empty. The visibility of the bar
			// follows the new size either way.
			int tag = 3;
			if (selectedFriends != null) {
				int size = selectedFriends.size();
				if (size != 0) {
					int index = indexOfFriend(friend);
					if (index >= 0) {
						selectedFriends.remove(index);
						tag = 0;
					} else {
						tag = 1;
					}
				} else {
					tag = 3;
				}
			} else {
				selectedFriends = new ArrayList<ChatUser>();
			}
			if (selectedFriends != null && selectedFriends.size() > 0) {
				selectedGallery.setVisibility(View.VISIBLE);
				selectedLayout.setVisibility(View.VISIBLE);
			} else {
				selectedGallery.setVisibility(View.GONE);
				selectedLayout.setVisibility(View.GONE);
			}
			if (tag == 0) {
				selectedGallery.setAdapter(selectedAdapter);
				selectedGallery.setSelection(0);
				notifyDataSetChanged();
			}
			return tag;
		}

		/**
		 * Matches by circleId, not by object identity. A null friend, or entries with a null
		 * circleId, never match.
		 */
		public int indexOfFriend(ChatUser friend) {
			int index = -1;
			if (selectedFriends != null) {
				if (friend != null) {
					for (int i = 0; i < selectedFriends.size(); i++) {
						if (selectedFriends.get(i) != null) {
							if (selectedFriends.get(i).getCircleId() != null
									&& selectedFriends.get(i).getCircleId().equals(friend.getCircleId())) {
								index = i;
								break;
							}
						}
					}
				}
			}
			return index;
		}

		public int getSelectedCount() {
			return (selectedFriends == null ? 0 : selectedFriends.size());
		}

		public int getLastIndex() {
			return (selectedFriends == null ? 0 : selectedFriends.size());
		}

		/***
		 * 每屏显示5个好友，返回屏数
		 */
		@Override
		public int getCount() {
			// Counts gallery pages of five friends and tells the gallery how many slots the last
			// page uses. For example, 7 friends give (7 + 4) / 5 = 2 pages with 5 - (10 - 7) = 2
			// slots on the last; 0 friends give one empty page.
			if (selectedFriends == null) {
				selectedFriends = new ArrayList<ChatUser>();
			}
			int screenNumber = 0;
			if (selectedFriends.size() == 0) {
				selectedGallery.setLastScreenItemChildUsed(0);
				screenNumber = 1;
			} else {
				selectedGallery
						.setLastScreenItemChildUsed(5 - ((selectedFriends
								.size() + 4) / 5 * 5 - selectedFriends.size()));
				screenNumber = (selectedFriends.size() + 4) / 5;
			}

			return screenNumber;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyFriendSelectedItemView selectedItemView;
			if (convertView == null) {
				selectedItemView = (MyFriendSelectedItemView) LayoutInflater
						.from(MyFriendsSearchActivity.this).inflate(
								R.layout.msgfriendsearch_selectes_item, parent, false);
			} else {
				selectedItemView = (MyFriendSelectedItemView) convertView;
			}
			// Each page binds the friends starting at position * 5. Each photo's id is set to its
			// absolute friend index, so page 1 photo 2 gets id 7.
			selectedItemView.bind(selectedAdapter, position * 5);
			for (int i = 0; i < selectedItemView.getmPhotoImage().length; i++) {
				selectedItemView.getPhotoImageAt(i).setId(position * 5 + i);
				selectedItemView.getPhotoImageAt(i).setOnTouchListener(
						new SelectedTouchListener(position));
			}
			return selectedItemView;
		}

		@Override
		public Object getItem(int location) {
			// Goes straight to selectedFriends.get. scrollToItem checks the index against
			// getSelectedCount before calling this.
			return selectedFriends == null
					&& (location < 0 || location >= selectedFriends.size()) ? null
					: selectedFriends.get(location);
		}

		@Override
		public long getItemId(int id) {
			return selectedFriends == null
					&& (id < 0 || id >= selectedFriends.size()) ? -1 : id;
		}

		public class SelectedTouchListener implements View.OnTouchListener {
			int position;

			public SelectedTouchListener(int position) {
				this.position = position;
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_DOWN, passes the photo's id (the absolute friend index set in getView)
				// and its page to the gallery. Returning false lets the touch continue to other
				// handlers.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int index = v.getId();
					selectedGallery.select(index, this.position);
				}
				return false;
			}

		}

	}

	/***
	 * 页面模式切换
	 * 
	 * @param mode
	 *            <ul>
	 *            <li>0: 显示入口项目
	 *            <li>1: 本地搜索
	 *            <li>2: 服务器搜索
	 *            </ul>
	 */
	public void switchMode(int mode) {
		// The mode is stored first because onScroll reads it to decide whether to load more server
		// pages.
		this.mode = mode;
		switch (mode) {
		case MODE_ENTRY:
			// Swaps back only when another adapter is showing, dropping the search results, hiding
			// the footer and showing the letter bar again.
			if (!(friendListView.getAdapter() instanceof FriendListAdapter)) {
				if (searchAdapter != null) {
					searchAdapter.clearResults();
				}
				if (entryAdapter == null)
					entryAdapter = new FriendListAdapter();
				if (footerView != null) {
					footerView.setVisibility(View.GONE);
				}
				if (letterBar != null) {
					letterBar.setVisibility(View.VISIBLE);
				}
				friendListView.setAdapter(entryAdapter);
			}
			break;
		// Local search reuses the one shared searchAdapter, puts the network row after its results
		// and hides both the footer and the letter bar.
		case SEARCH_MODE_LOCAL:
			if (!(friendListView.getAdapter() instanceof SearchResultAdapter)) {
				if (searchAdapter == null)
					searchAdapter = new SearchResultAdapter(RESULT_WITH_NET_ENTRY);
				friendListView.setAdapter(searchAdapter);
			}
			searchAdapter.setMode(RESULT_WITH_NET_ENTRY);
			if (footerView != null)
				footerView.setVisibility(View.GONE);
			if (letterBar != null) {
				letterBar.setVisibility(View.GONE);
			}
			break;
		// Server search shows results only, with the load-more footer visible. The footer is built
		// here only when the field is still null.
		case SEARCH_MODE_NET:
			if (!(friendListView.getAdapter() instanceof SearchResultAdapter)) {
				if (searchAdapter == null)
					searchAdapter = new SearchResultAdapter(RESULT_ONLY);
				friendListView.setAdapter(searchAdapter);
			}
			searchAdapter.setMode(RESULT_ONLY);

			if (footerView == null) {
				footerView = (ListFooterLoadView) LayoutInflater.from(this)
						.inflate(R.layout.list_footer_loader_view, null);
				footerView.setOnClickListener(new FriendsSearchLoadMoreListener(
						this));
				footerView.hideAll();
				friendListView.addFooterView(footerView);
			}
			if (footerView != null) {
				footerView.setVisibility(View.VISIBLE);
			}

			if (letterBar != null) {
				letterBar.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 判断某个特定的好友是否已经被选择
	 * 
	 * @param friend
	 * @return
	 */
	public boolean isFriendSelected(ChatUser friend) {
		boolean select = false;
		if (selectedAdapter != null
				&& selectedAdapter.indexOfFriend(friend) >= 0) {
			select = true;
		} else {
			// The pre-selected list is checked by circleId only in preSelectMode and only when
			// selectedAdapter does not already hold the friend.
			if (preSelectMode && preSelectedFriends != null
					&& preSelectedFriends.size() > 0) {
				for (int i = 0; i < preSelectedFriends.size(); i++) {
					if (preSelectedFriends.get(i) != null) {
						if (preSelectedFriends.get(i).getCircleId() != null) {
							if (preSelectedFriends.get(i).getCircleId()
									.equals(friend.getCircleId())) {
								select = true;
								break;
							}
						}
					}
				}
			}
		}
		return select;
	}

	/***
	 * 选择一个好友返回
	 * 
	 * @param friend
	 */
	public void selectFriend(ChatUser friend, boolean todo,
			boolean reposition) {
		// Adds the friend, then clears the search and returns to the entry list. With reposition
		// true, the list also scrolls to the friend.
		if (friend != null) {
			addSelectedFriend(friend);
			resetSearchState(friend, reposition);
		}
	}

	/***
	 * 完成好友群组模式下的选择
	 * 
	 * @param friends
	 * @param preSelected
	 */
	public void onFriendsSubmitted(ArrayList<ChatUser> friends,
			boolean preSelected) {
		// Only logs and closes. The result intent was already set by the submit handler.
		Log.d(logTag, "好友选择提交");
		finish();
	}

	/***
	 * 消息发送提交返回
	 * 
	 * @param entity
	 */
	public void onChatResult(ChatMessage entity) {
		finish();
	}

	public void scrollToItem(int friendIndex) {
		// friendIndex is an index into the selected gallery list. The friend is located in the
		// entry list, the list switches back to entry mode if needed, and then it scrolls there.
		if (friendIndex >= 0 && friendIndex < selectedAdapter.getSelectedCount()) {
			Object obj = selectedAdapter.getItem(friendIndex);
			if (obj != null && obj instanceof ChatUser) {
				int position = entryAdapter.findFriendPosition((ChatUser) obj);
				if (position >= 0) {
					if(!(friendListView.getAdapter() instanceof FriendListAdapter)) {
						switchMode(MODE_ENTRY);
					}
					friendListView.setSelection(position);
				}
			}
		}
	}

	/***
	 * 添加已选好友
	 * 
	 * @param friend
	 */
	protected final void addSelectedFriend(ChatUser friend) {
		if (friend != null) {
			int tag = selectedAdapter.addFriend(friend);
			// Code 2 means the limit of 10 was reached, and only a toast follows. For codes 0 and
			// 1 the visible row is checked and the friend is inserted into the entry list, so
			// friends found by server search appear there as well.
			if (tag == 2) {
				ToastUtils.showShort(MyFriendsSearchActivity.this,
						"亲，只能邀请  10  人哦！");
			} else {
				View itemView = friendListView.findViewWithTag(friend
						.getCircleId());
				if (itemView != null && itemView instanceof MyFriendItemView) {
					((MyFriendItemView) itemView).getmFriendSelected()
					.setImageResource(
							R.drawable.checkbox_circle_selected_v1);
				}
				entryAdapter.insertFriend(friend);
			}
		}
	}

	/***
	 * 当选择完成某个好友之后必须要重置搜索状态到入口状态
	 */
	protected final void resetSearchState(ChatUser friend, boolean reposition) {
		// Clears the search text and leaves search mode before repositioning, because
		// findFriendPosition returns positions in the entry adapter.
		searchText = "";
		searchInput.setText(searchText);
		if (friendListView.getAdapter() instanceof SearchResultAdapter) {
			switchMode(MODE_ENTRY);
		}
		if (friend != null && reposition) {
			// 在好友列表中匹配好友索引
			int index = entryAdapter.findFriendPosition(friend);
			Log.d(logTag, "reposition = " + index);
			if (index >= 0) {
				friendListView.setSelection(index);
			}
		}
	}

}
