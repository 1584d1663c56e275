/*
 * Lets the user pick group members to mention with @ and hands the picks back to the caller as the
 * activity result. SearchResultAdapter starts a background query thread when it is built and
 * narrows its member list by prefix as the user types. Tapping its extra trailing row switches the
 * list to MemberListAdapter, which pages name-search results from a service request, 30 at a time.
 * Checking a row in either list adds it to SelectedMembersAdapter, which feeds a gallery of five
 * avatars per screen and is bounded by a 300-byte limit on the combined message text. The list
 * mode, the search-mode flag and the shared adapters tie these paths together, and submitting
 * packs names, ids and member objects into the result intent.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.GroupMemberSelectedGallery;
import com.pelmezo.ktvdaren.model.IMGroupMemberItemView;
import com.pelmezo.ktvdaren.model.IMGroupMemberSelectedItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PinyinSearchListView;
import com.pelmezo.ktvdaren.model.PullnReleaseContainer;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 组成员搜索，用于选择要@的成员
 */
public class IMGroupMemberSearchActivity extends BaseAty implements
		AbsListView.OnScrollListener {
	String logTag = "IMGroupMemberSearchActivity";

	/* ================= 搜索 ================= */
	private EditText searchEditText;
	private ImageView searchGoButton;
	ImageView clearButton;
	private ImageButton backButton;
	private Button submitButton;
	private String searchKeyword = "";
	/**
	 * Starts true; within this class only locateMember changes it, setting it to false just before
	 * it clears the search box.
	 */
	boolean suppressTextChange = true;
	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper; it is
	 * used to delay searchRunnable.
	 */
	Handler handler = new Handler();
	/**
	 * True while the search box holds text and a filter result has been published;
	 * SearchResultAdapter then shows one extra trailing row that opens the network search.
	 */
	private boolean inSearchMode = false;
	/**
	 * Posted with a 200 ms delay when the network-search row is tapped, and any earlier pending
	 * post is removed first.
	 */
	private Runnable searchRunnable = new SearchLoadRunnable(this);
	/**
	 * 0 shows the local SearchResultAdapter and 2 shows paged network results in
	 * MemberListAdapter; it is always changed through setListMode.
	 */
	int listMode = 0;

	/* ================= 联系人 ================= */
	PinyinSearchListView contactListView;
	SearchResultAdapter searchAdapter;
	MemberListAdapter memberAdapter;
	/* ================= 组信息 ================= */
	String groupId; // 群组ID
	String curUserNo;

	/**
	 * Current account's user id, or 0 when no user is signed in; it is sent as UserID in every
	 * network search request.
	 */
	private int userId;
	/**
	 * Message text the caller had already typed, taken from the launching intent; its UTF-8 length
	 * counts toward the 300-byte mention limit.
	 */
	private String inputText;

	/* ================= 界面控件 ================= */
	PullnReleaseContainer pullContainer;
	private View emptyView;

	LoadingDataProgress loadingView;
	ListFooterLoadView footerView;

	/* ================= 选中的成员 ================= */
	private LinearLayout selectedLayout;
	private GroupMemberSelectedGallery selectedGallery;
	private SelectedMembersAdapter selectedAdapter;

	private InputMethodManager inputMethodManager; // 输入法管理
	/**
	 * Result of the last hideSoftInputFromWindow in dispatchTouchEvent; true means that touch did
	 * nothing but close the keyboard.
	 */
	private boolean keyboardHidden; // 键盘是否隐藏

	volatile int scrollState;

	/**
	 * The layout must be set before initViews, because initViews looks up every control by id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.groupmember_search_activity);
		initViews();
	}

	public boolean exceedsMentionLimit(UserSummary newFriend) {
		// 判断@成员数是否超出限制
		boolean ret = true;
		try {
			int inputLen = this.inputText.getBytes("utf-8").length;
			int memberLens = 0;
			if (this.selectedAdapter != null
					&& this.selectedAdapter.getSelectedMembers() != null) {
				for (int i = 0; i < this.selectedAdapter.getSelectedCount(); i++) {
					memberLens += ("@"
							+ this.selectedAdapter.getSelectedMembers().get(i)
									.getId() + " ").getBytes("utf-8").length;
				}
			}
			memberLens += ("@" + newFriend.getId() + " ").getBytes("utf-8").length;
			// 超出300个字节
			ret = inputLen + memberLens > 300 ? true : false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Membership is decided by id through SelectedMembersAdapter.indexOfMember; the result is
	 * false while the selection adapter is not built.
	 */
	public boolean isSelected(UserSummary user) {
		boolean selected = false;
		if (this.selectedAdapter != null
				&& this.selectedAdapter.indexOfMember(user) >= 0) {
			selected = true;
		}
		return selected;
	}

	/**
	 * Scrolls the local list to the member at the given index of the selection. Indexes outside
	 * the selection are ignored. Otherwise the list goes back to local mode, and the filter and
	 * search box are cleared so the full member list is showing before setSelection uses that
	 * member's index in it.
	 */
	public void locateMember(int position) {
		if (position < 0 || position >= this.selectedAdapter.getMemberCount()) {
			return;
		}
		this.setListMode(0);// 列表设置成搜索模式
		Object selectedItem = this.selectedAdapter.getItem(position);
		if (selectedItem == null || !(selectedItem instanceof UserSummary)) {
			return;
		}
		if (this.searchAdapter != null) {
			Filter filter = this.searchAdapter.getFilter();
			if (filter != null) {
				filter.filter("");// 清除搜索结果列表
			}
		}
		// 清空EditText
		suppressTextChange = false;
		// Clearing an Editable fires its TextWatcher callbacks synchronously, so the flag set just
		// above is already in place when the watcher added in initViews runs.
		searchEditText.getText().clear();
		// The index refers to the full member list, which matches the list positions once the
		// empty-keyword filter has published all members.
		int locate = this.searchAdapter
				.indexOfMember((UserSummary) selectedItem);
		if (locate >= 0 && locate < this.searchAdapter.getAllCount()) {
			this.contactListView.setSelection(locate);
		}
	}

	/**
	 * The footer is added before the first setAdapter, which older platform versions require for
	 * ListView footers.
	 */
	private void initViews() {
		UserInfoEntity user = AccountManager.getInstance().getCurrentUser(this);
		userId = user == null ? 0 : user.getUserid();
		// 传递过来的数据
		Intent intent = getIntent();
		// Extras from the launching screen: the group id, the message text typed so far (used by
		// the byte limit) and the current user number.
		this.groupId = intent.getStringExtra("groupid");
		this.inputText = intent.getStringExtra("inputtext");
		this.curUserNo = intent.getStringExtra("curuserno");

		pullContainer = (PullnReleaseContainer) findViewById(R.id.groupmember_search_container);
		pullContainer.setTopTolerance(0);
		pullContainer.setmBttmTolerence(0);
		pullContainer.setCanPullUpLongList(false);

		// 搜索结果列表
		contactListView = (PinyinSearchListView) findViewById(R.id.groupmember_search_listview);
		emptyView = findViewById(R.id.groupmember_search_txt_no_chat);

		contactListView.setEmptyView(emptyView);
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
		footerView.hideAll();
		footerView.setOnClickListener(new FooterLoadClickListener4(this));
		footerView.setVisibility(View.GONE);
		contactListView.addFooterView(footerView);

		// Constructing SearchResultAdapter starts its background query thread; the null check
		// keeps a second one from starting here.
		if (searchAdapter == null) {
			searchAdapter = new SearchResultAdapter();
		}
		contactListView.setAdapter(searchAdapter);
		contactListView.setOnScrollListener(this);

		// 搜索编辑输入框
		searchEditText = (EditText) findViewById(R.id.groupmember_search_search_py);
		searchEditText.setFocusable(true);
		searchEditText.requestFocus();
		searchEditText.requestFocusFromTouch();
		// Every control gets its own ButtonClickListener, and each one dispatches on the view id,
		// so one class serves the search box, back, clear and submit.
		searchEditText.setOnClickListener(new ButtonClickListener());
		searchGoButton = (ImageView) findViewById(R.id.groupmember_search_search_go);
		searchGoButton.setOnClickListener(new ButtonClickListener());
		clearButton = (ImageView) findViewById(R.id.groupmember_search_search_clear);
		clearButton.setOnClickListener(new ButtonClickListener());
		// activity 返回按钮
		backButton = (ImageButton) findViewById(R.id.groupmember_search_back);
		backButton.setOnClickListener(new ButtonClickListener());
		// 确定按钮
		submitButton = (Button) findViewById(R.id.groupmember_search_submit);
		submitButton.setOnClickListener(new ButtonClickListener());
		selectedLayout = (LinearLayout) findViewById(R.id.groupmember_search_selected_linear);
		selectedLayout.setVisibility(View.GONE);
		// 获得搜索背景布局并设置相关内容
		findViewById(R.id.groupmember_search_acivity).setBackgroundResource(
				R.drawable.new_set_bg);
		findViewById(R.id.groupmember_search_acivity).setPadding(0, 0, 0, 0);

		searchEditText.setSelection(0);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		searchEditText.setOnFocusChangeListener(new FocusChangeLogger(this));
		searchEditText.addTextChangedListener(new SearchTextWatcher4(this));

		selectedGallery = (GroupMemberSelectedGallery) findViewById(R.id.groupmember_search_selected_gallery);
		// The selection adapter is built only after the gallery and its layout are looked up,
		// because its constructor hides both while the selection is empty.
		selectedAdapter = new SelectedMembersAdapter();
		selectedGallery.setAdapter(selectedAdapter);
		selectedGallery.setActivityContext(this);
		selectedGallery.setSelection(0);
		// Five avatars fit on one gallery screen, matching the five-per-page grouping in
		// SelectedMembersAdapter.getCount and getView.
		selectedGallery.setBufferScreenChildrenNum(3);
		selectedGallery.setRefreshScreenChildrenNum(2);
		selectedGallery.setFlingAcceleratedspeed(12.8f);
		selectedGallery.setScreenItemChildrenNum(5);
		selectedGallery.setScrollViewStyle(1);

		loadingView = (LoadingDataProgress) findViewById(R.id.groupmember_search_loading);
		loadingView.setVisibility(View.INVISIBLE);
		loadingView.postShowLoading("", 0);
	}

	/**
	 * Called after a network result is picked. It clears the search text, appends the user to the
	 * local full list only, so the shown rows change at the next filter run, and returns to local
	 * mode with the footer hidden.
	 */
	public void addSearchResult(UserSummary newFriend) {
		// 清空EditText
		searchEditText.getText().clear();
		searchKeyword = "";
		searchEditText.setSelection(searchKeyword.length());
		if (searchAdapter == null) {
			searchAdapter = new SearchResultAdapter();
		}
		searchAdapter.addMember(newFriend);
		inSearchMode = false;
		setListMode(0);
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
		}

	}

	/**
	 * Mode 0 puts the local SearchResultAdapter back on the list and hides the paging footer. Mode
	 * 2 installs MemberListAdapter and sets its mode to 0, so it shows members without the
	 * trailing network-search row. It also shows the footer, so scrolling to the bottom can fetch
	 * more pages. Any other value is only stored. The adapter is replaced only when the list holds
	 * a different type, so repeated calls keep the data already loaded.
	 */
	public void setListMode(int mode) {
		listMode = mode;
		switch (listMode) {
		case 0:
			if (!(contactListView.getAdapter() instanceof SearchResultAdapter)) {
				if (this.searchAdapter == null) {
					this.searchAdapter = new SearchResultAdapter();
				}
				contactListView.setAdapter(this.searchAdapter);
			}
			if (footerView != null) {
				footerView.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (!(contactListView.getAdapter() instanceof MemberListAdapter)) {
				if (this.memberAdapter == null) {
					this.memberAdapter = new MemberListAdapter(0);
				}
				contactListView.setAdapter(this.memberAdapter);
			}
			this.memberAdapter.setMode(0);
			if (footerView == null) {
				footerView = (ListFooterLoadView) LayoutInflater.from(this)
						.inflate(R.layout.list_footer_loader_view, null);
				footerView.setOnClickListener(new LoadMoreClickListener4(this));
				footerView.hideAll();
				contactListView.addFooterView(footerView);
			}
			if (footerView != null) {
				footerView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * A touch lower than the list's top offset inside the pull container hides the soft keyboard
	 * and makes the search box unfocusable. Example: list top at 300 and container top at 100 on
	 * screen give a threshold of 200, so a touch at y 250 counts as the list area. If hiding
	 * actually closed the keyboard, the event is consumed, so that tap does not also act on a row;
	 * otherwise normal dispatch continues. Tapping the search box restores its focusability.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int[] locationMList = new int[2];
		contactListView.getLocationOnScreen(locationMList);
		int[] locationPContainer = new int[2];
		pullContainer.getLocationOnScreen(locationPContainer);
		Logger2.log(logTag, " mListView = " + locationMList[1]
				+ "    mPullnReleaseContainer = " + locationPContainer[1]);
		if (ev.getY() > locationMList[1] - locationPContainer[1]) {// 点击事件Y坐标是否大于mListView
																	// 相对mPullnReleaseContainer顶部的Y坐标
			keyboardHidden = false;
			if (inputMethodManager != null) {
				keyboardHidden = inputMethodManager.hideSoftInputFromWindow(
						searchEditText.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				searchEditText.setFocusable(false);
			}
			if (!keyboardHidden) {
				return super.dispatchTouchEvent(ev);
			} else {
				return true;
			}
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/* ================= 滚动监听 ================= */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * Paging trigger. It fires when the footer is a child of the list and the last child reaches
	 * the list's bottom edge. A footer in status 0 then switches to loading, and in list mode 2
	 * MemberListAdapter requests the next page with loadType 1. Away from the bottom, a footer
	 * left in status 2 or 3 is hidden again. Any request still pending is cancelled by
	 * requestMembers itself.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (footerView != null) {
			if (footerView.getParent() == contactListView
					&& contactListView.getChildAt(
							contactListView.getChildCount() - 1).getBottom() >= contactListView
							.getHeight()) {
				if (footerView.getStatus() == 0) {
					footerView.showLoading();
					if (this.memberAdapter != null) {
						if (listMode == 2) {
							this.memberAdapter.requestMembers(null, 1);
						}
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

	@Override
	protected void onStart() {
		Logger2.log(logTag, "onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Logger2.log(logTag, "onReStart");
		super.onRestart();
	}

	/**
	 * Back, submit and the system back button all come through here, so the keyboard is hidden on
	 * every exit path before the activity closes.
	 */
	@Override
	public void finish() {
		Logger2.log(logTag, "finish");
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(
					searchEditText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.finish();
	}

	/* ================= 监听 ================= */
	// 按钮监听
	public class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.groupmember_search_back:
				finish();
				break;
			// Undoes the setFocusable(false) done in dispatchTouchEvent, moves the cursor to the
			// end of the text and forces the soft keyboard up.
			case R.id.groupmember_search_search_py:
				searchEditText.setFocusable(true);
				searchEditText.requestFocus();
				searchEditText.requestFocusFromTouch();
				searchEditText.setSelection(searchEditText.length());
				IMGroupMemberSearchActivity.this
						.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				((InputMethodManager) IMGroupMemberSearchActivity.this
						.getSystemService(INPUT_METHOD_SERVICE))
						.showSoftInput(searchEditText, 0);
				break;
			// Resets the keyword and cursor and switches the list back to local results.
			case R.id.groupmember_search_search_clear:
				searchEditText.getText().clear();
				searchKeyword = "";
				searchEditText.setSelection(searchKeyword.length());
				setListMode(0);// 显示搜索结果
				break;
			// The three extras are parallel: index i of the names, the ids and the member list all
			// refer to the same member, newest pick first, because addMember inserts at index 0.
			// Without a selection adapter the activity closes with no result set.
			case R.id.groupmember_search_submit:
				// 把选中的@成员返回给调用者
				if (selectedAdapter != null) {
					Intent i = new Intent();
					i.putExtra("membersname",
							selectedAdapter.getNames());
					i.putExtra("membersid",
							selectedAdapter.getIds());
					i.putExtra("membersdata",
							selectedAdapter.getSelectedMembers());
					setResult(Activity.RESULT_OK, i);
				}
				finish();
				break;
			}
		}

	}
	
	/**
	 * Holds the picked members, newest first, and presents them to the gallery as pages of five.
	 * getCount counts pages, while getItem and getItemId index single members. Every add or remove
	 * shows or hides the gallery and its layout, depending on whether any member is left.
	 */
	public class SelectedMembersAdapter extends BaseAdapter {
		ArrayList<UserSummary> selectedMembers;
		int position = 0;

		/**
		 * Returns the live list rather than a copy; submit passes it straight into the result
		 * intent.
		 */
		public ArrayList<UserSummary> getSelectedMembers() {
			if (this.selectedMembers == null) {
				return null;
			}
			return this.selectedMembers;
		}

		/**
		 * At construction the list is always null, so a new adapter starts empty and hides the
		 * gallery and layout; both activity fields must already be assigned.
		 */
		public SelectedMembersAdapter() {
			if (this.selectedMembers == null) {
				this.selectedMembers = new ArrayList<UserSummary>();
			} else {
				this.selectedMembers.clear();
			}
			if (this.selectedMembers != null
					&& this.selectedMembers.size() > 0) {
				IMGroupMemberSearchActivity.this.selectedGallery.setVisibility(View.VISIBLE);
				IMGroupMemberSearchActivity.this.selectedLayout.setVisibility(View.VISIBLE);
			} else {
				IMGroupMemberSearchActivity.this.selectedGallery.setVisibility(View.GONE);
				IMGroupMemberSearchActivity.this.selectedLayout.setVisibility(View.GONE);
			}
			Log.d(logTag, "Adapter size = " + this.selectedMembers.size());
		}

		/**
		 * 往@成员里面添加一员
		 * 
		 * @param newFriend
		 * @return 0代表添加成功，1代表@成员已经存在列表中
		 */
		public int addMember(UserSummary newFriend) {
			// result ends as 0 when the member is added or 1 when the same id is already present;
			// a new member goes to the front so it appears on the first gallery page.
			int result = 3;

			if (this.selectedMembers != null) {
				if (this.indexOfMember(newFriend) < 0) {
					this.selectedMembers.add(0, newFriend);
					result = 0;
				} else {
					result = 1;
				}
			} else {
				this.selectedMembers = new ArrayList<UserSummary>();
				this.selectedMembers.add(newFriend);
				result = 0;
			}

			if (this.selectedMembers != null
					&& this.selectedMembers.size() > 0) {
				IMGroupMemberSearchActivity.this.selectedGallery.setVisibility(View.VISIBLE);
				IMGroupMemberSearchActivity.this.selectedLayout.setVisibility(View.VISIBLE);
			} else {
				IMGroupMemberSearchActivity.this.selectedGallery.setVisibility(View.GONE);
				IMGroupMemberSearchActivity.this.selectedLayout.setVisibility(View.GONE);
			}
			// Setting the adapter again and selecting page 0 brings the gallery back to the first
			// page, where the new member now sits.
			if (result == 0) {
				IMGroupMemberSearchActivity.this.selectedGallery.setAdapter(IMGroupMemberSearchActivity.this.selectedAdapter);
				IMGroupMemberSearchActivity.this.selectedGallery.setSelection(0);
				notifyDataSetChanged();
			}

			return result;
		}

		/**
		 * 从@成员里面往减少一员
		 * 
		 * @param newFriend
		 * @return 0 代表删除成功 1代表当前@成员不存在于列表中，3代表列表为空
		 */
		public int removeMember(UserSummary newFriend) {
			// Returns 0 on removal and 1 when the id is absent. It returns 3 for an empty list,
			// and also for a null list, which is first replaced with an empty one.
			int result = 3;
			if (this.selectedMembers != null) {
				if (this.selectedMembers.size() != 0) {
					int index = this.indexOfMember(newFriend);
					if (index >= 0) {
						this.selectedMembers.remove(index);
						result = 0;
					} else {
						result = 1;
					}
				} else {
					result = 3;
				}
			} else {
				this.selectedMembers = new ArrayList<UserSummary>();
			}

			if (this.selectedMembers != null
					&& this.selectedMembers.size() > 0) {
				IMGroupMemberSearchActivity.this.selectedGallery.setVisibility(View.VISIBLE);
				IMGroupMemberSearchActivity.this.selectedLayout.setVisibility(View.VISIBLE);
			} else {
				IMGroupMemberSearchActivity.this.selectedGallery.setVisibility(View.GONE);
				IMGroupMemberSearchActivity.this.selectedLayout.setVisibility(View.GONE);
			}
			// After a removal the gallery returns to its first page, since later members shift
			// down one slot and the page count may shrink.
			if (result == 0) {
				IMGroupMemberSearchActivity.this.selectedGallery.setAdapter(IMGroupMemberSearchActivity.this.selectedAdapter);
				IMGroupMemberSearchActivity.this.selectedGallery.setSelection(0);
				notifyDataSetChanged();
			}
			return result;
		}

		/**
		 * Matches by id with String.equals, skipping null entries and null ids. Returns -1 when
		 * newFriend is null or no id matches; isSelected and both toggle handlers rely on this
		 * match.
		 */
		public int indexOfMember(UserSummary newFriend) {
			int index = -1;

			if (this.selectedMembers != null && newFriend != null) {
				for (int i = 0; i < this.selectedMembers.size(); i++) {
					if (this.selectedMembers.get(i) != null
							&& this.selectedMembers.get(i).getId() != null
							&& this.selectedMembers.get(i).getId()
									.equals(newFriend.getId())) {
						index = i;
						break;
					}
				}
			}
			return index;
		}

		/**
		 * The loop fills positions from the end backward, but each name lands at its own list
		 * index, so the array order equals the list order; null is returned only when the list is
		 * null.
		 */
		public String[] getNames() {
			String[] name = null;
			if (this.selectedMembers != null) {
				name = new String[this.selectedMembers.size()];
				for (int i = this.selectedMembers.size() - 1; i >= 0; i--) {
					name[i] = this.selectedMembers.get(i).getDisplayName();
				}
			}
			return name;
		}

		/**
		 * Same order as getNames, so names[i] and ids[i] describe the same member.
		 */
		public String[] getIds() {
			String[] ids = null;
			if (this.selectedMembers != null) {
				ids = new String[this.selectedMembers.size()];
				for (int i = this.selectedMembers.size() - 1; i >= 0; i--) {
					ids[i] = this.selectedMembers.get(i).getId();
				}
			}
			return ids;
		}

		public int getMemberCount() {
			if (this.selectedMembers == null) {
				return 0;
			}
			return this.selectedMembers.size();
		}

		public int getSelectedCount() {
			if (this.selectedMembers == null) {
				return 0;
			} else {
				return this.selectedMembers.size();
			}
		}

		/**
		 * Pages of five. Example: 7 members give (7+4)/5 = 2 pages, and the last page uses 5 -
		 * (2*5 - 7) = 2 slots, a value passed to the gallery. With no members one page is still
		 * reported with 0 used slots, so the gallery always has a view to show.
		 */
		@Override
		public int getCount() {
			if (this.selectedMembers == null) {
				this.selectedMembers = new ArrayList<UserSummary>();
			}
			int count = 0;
			if (this.selectedMembers.size() == 0) {
				count = 1;
				IMGroupMemberSearchActivity.this.selectedGallery.setLastScreenItemChildUsed(0);
			} else {
				// 每屏显示5个成员
				IMGroupMemberSearchActivity.this.selectedGallery.setLastScreenItemChildUsed(5 - ((this.selectedMembers.size() + 4) / 5 * 5 - this.selectedMembers.size()));
				count = (this.selectedMembers.size() + 4) / 5;
			}
			return count;
		}

		/**
		 * Each page view binds five slots starting at member index position*5. Each avatar's view
		 * id is set to its member index, e.g. page 1, slot 2 gets id 7. The touch listener passes
		 * that id and the page number to the gallery.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IMGroupMemberSelectedItemView item = null;
			if (convertView == null) {
				item = (IMGroupMemberSelectedItemView) LayoutInflater
						.from(IMGroupMemberSearchActivity.this)
						.inflate(R.layout.imgroupmember_selected, parent, false);
			} else {
				item = (IMGroupMemberSelectedItemView) convertView;
			}
			item.bindPage(
					IMGroupMemberSearchActivity.this.selectedAdapter,
					position * 5);
			for (int i = 0; i < item.getmPhotoImage().length; i++) {
				item.getPhotoImageAt(i).setId(position * 5 + i);
				item.getPhotoImageAt(i).setOnTouchListener(
						new SelectedItemTouchListener(position));
			}
			return item;
		}

		@Override
		public Object getItem(int position) {
			if (this.selectedMembers == null
					|| position < 0 || position >= this.selectedMembers.size()) {
				return null;
			}
			return this.selectedMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			if (this.selectedMembers == null
					|| position < 0 || position >= this.selectedMembers.size()) {
				return -1;
			}
			return position;
		}

		// 选中成员头像的TouchListener
		public class SelectedItemTouchListener implements
				View.OnTouchListener {

			int position = 0;

			public SelectedItemTouchListener(int position) {
				this.position = position;
			}

			/**
			 * Only ACTION_DOWN is reported; returning false leaves the event unconsumed for the
			 * gallery and the other views below.
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int id = v.getId();
					IMGroupMemberSearchActivity.this.selectedGallery.setSelectedItem(
							id, this.position);
				}
				return false;
			}
			
		}
	}

	/* ================= 联系人列表适配 ================= */
	public class SearchResultAdapter extends BaseAdapter implements Filterable {
		/**
		 * Local member list. allMembers holds everything, and filteredMembers holds the last
		 * published filter result, which is what the rows show. In search mode one extra row
		 * follows the results, and tapping it starts the network search.
		 */
		final IMGroupMemberSearchActivity activity = IMGroupMemberSearchActivity.this;
		private ArrayList<UserSummary> allMembers;
		private ArrayList<UserSummary> filteredMembers;
		/**
		 * Uppercased keyword of the last filter run, null before the first run. performFiltering
		 * uses it to decide whether to narrow the previous results or to start over from
		 * allMembers.
		 */
		String lastKeyword;

		private NameFilter nameFilter;

		/**
		 * Copies the members into allMembers, drops the cached filter results and reruns the last
		 * keyword, so the rows reflect the new list. A null or empty argument clears allMembers
		 * but runs no filter, so the rows shown stay as they were.
		 */
		public void setMembers(List<UserSummary> members) {
			if (this.allMembers != null) {
				this.allMembers.clear();
			} else {
				this.allMembers = new ArrayList<UserSummary>();
			}
			boolean err = members == null || members.size() == 0;
			if (!err) {
				for (int i = 0; i < members.size(); i++) {
					this.allMembers.add(members.get(i));
				}
				// getFilter is called here so that nameFilter is created, with its delayer
				// installed, before it is used directly.
				getFilter();
				nameFilter.resetResults();
				nameFilter.filter(lastKeyword);
			}
		}

		public void addMember(UserSummary newFriend) {
			if (newFriend != null) {
				if (this.allMembers == null) {
					this.allMembers = new ArrayList<UserSummary>();
				}
				this.allMembers.add(newFriend);
			}

		}

		public int getAllCount() {
			if (this.allMembers == null) {
				return 0;
			} else {
				return this.allMembers.size();
			}
		}

		public int getFilteredCount() {
			if (this.filteredMembers == null) {
				return 0;
			}
			return this.filteredMembers.size();
		}

		public SearchResultAdapter() {
			loadMembers();
		}

		/**
		 * Type 1 marks the trailing network-search row, which exists only in search mode, at the
		 * index equal to the filtered count.
		 */
		@Override
		public int getItemViewType(int index) {
			int mode = 0;
			int count = this.getFilteredCount();
			if (IMGroupMemberSearchActivity.this.inSearchMode
					&& (index < 0 || index >= count)) {
				mode = 1;
			}
			return mode;
		}
		
		/**
		 * Example: 4 filtered members give 5 rows while typing, the fifth being the network-search
		 * row, and 4 rows otherwise; with no result list the counts are 1 and 0.
		 */
		@Override
		public int getCount() {

			return IMGroupMemberSearchActivity.this.inSearchMode ? this.filteredMembers == null ? 1
					: this.filteredMembers.size() + 1
					: this.filteredMembers == null ? 0
							: this.filteredMembers.size();
		}

		@Override
		public Object getItem(int index) {
			Object member = null;
			if (this.filteredMembers != null && index >= 0
					&& index < this.filteredMembers.size()) {
				member = this.filteredMembers.get(index);
			}
			return member;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 通过反射给Filter设置Delayer
		private void installDelayer(Filter filter) {
			// Filter.Delayer and setDelayer are hidden platform APIs, so they are reached by
			// reflection: a dynamic proxy implementing the Delayer interface, backed by
			// PostingDelayHandler, is set on the filter. Every failure is printed and swallowed,
			// leaving the filter without a delayer.
			try {
				Class<?> delayerType = Class
						.forName("android.widget.Filter$Delayer");
				Object delayer = Proxy.newProxyInstance(
						delayerType.getClassLoader(),
						new Class[] { delayerType }, new PostingDelayHandler(
								this));
				Method method = Filter.class.getMethod("setDelayer",
						delayerType);
				method.setAccessible(true);
				method.invoke(filter, delayer);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Position of the first member in allMembers with the same id, compared with
		 * user.getId().equals, so the given user's id must be non-null.
		 */
		public int indexOfMember(UserSummary user) {
			int index = 0;
			if (user == null || this.allMembers == null) {
				return index;
			}
			for (int i = 0; i < this.allMembers.size(); i++) {
				if (user.getId().equals(this.allMembers.get(i).getId())) {
					index = i;
					break;
				}
			}
			return index;
		}

		/**
		 * The two row types are told apart by class: a member row is an IMGroupMemberItemView and
		 * the network-search row is a LinearLayout, and a recycled view of the wrong kind is
		 * replaced by a fresh inflate. The listeners carry only the position, so a click reads
		 * whatever filteredMembers holds at that index.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int mode = this.getItemViewType(position);
			switch (mode) {
			case 0:
				IMGroupMemberItemView item = null;
				if (convertView == null
						|| !(convertView instanceof IMGroupMemberItemView)) {
					item = (IMGroupMemberItemView) LayoutInflater.from(
							IMGroupMemberSearchActivity.this).inflate(
							R.layout.imgroupmember_listitem, parent, false);
				} else {
					item = (IMGroupMemberItemView) convertView;
				}
				convertView = item;
				Object selectedItem = getItem(position);
				if (selectedItem != null
						&& selectedItem instanceof UserSummary) {
					boolean isSelected = IMGroupMemberSearchActivity.this.isSelected((UserSummary) selectedItem);
					item.bindMember((UserSummary) selectedItem, isSelected);
					// 点击头像查看空间
					item.getmFriendImage().setOnClickListener(
							new SearchItemClickListener(position));
					item.getmFriendSelected().setOnClickListener(
							new SearchItemClickListener(position));
					item.setOnClickListener(new SearchItemClickListener(
							position));
				}
				break;
			case 1:
				LinearLayout err = null;
				if (convertView == null
						|| convertView instanceof IMGroupMemberItemView
						|| !(convertView instanceof LinearLayout)) {
					err = (LinearLayout) LayoutInflater.from(
							IMGroupMemberSearchActivity.this).inflate(
							R.layout.friens_tonetword_item, parent, false);
				} else {
					err = (LinearLayout) convertView;
				}
				convertView = err;
				if (convertView != null && err != null) {
					err.findViewById(R.id.friends_tonetword_text)
							.setOnClickListener(
									new SearchItemClickListener(position));
				}
				break;
			}
			return convertView;
		}

		/**
		 * Runs MemberQueryRunnable on a new thread each time an adapter is constructed, passing
		 * this adapter and a one-slot MessageGroup array whose element is null.
		 */
		private void loadMembers() {
			Thread loadFromDb = new Thread(
					new MemberQueryRunnable(this, new MessageGroup[1]));
			loadFromDb.start();
		}

		/**
		 * Created lazily, once per adapter, and the delayer is installed only at that moment.
		 */
		@Override
		public Filter getFilter() {
			if (this.nameFilter == null) {
				this.nameFilter = new NameFilter();
				this.installDelayer(nameFilter);
			}
			return this.nameFilter;
		}

		/**
		 * 按关键词过滤成员列表
		 */
		class NameFilter extends Filter {
			/**
			 * Results of the previous run. They are reused as the search source when the new
			 * keyword extends the old one, and cleared by resetResults.
			 */
			Filter.FilterResults lastResults;

			/**
			 * Runs on the Filter's worker thread, and publishResults later applies the result on
			 * the UI thread. An empty keyword publishes the allMembers list itself rather than a
			 * copy.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence candidate) {
				// The keyword is made upper case and matchesName upper-cases the candidate fields
				// too, so letters match regardless of case. Matching is by prefix, not by
				// substring.
				String keyword = candidate == null ? "" : candidate
						.toString().toUpperCase();
				FilterResults results = new FilterResults();
				if (SearchResultAdapter.this.allMembers == null) {
					results.values = null;
					results.count = 0;
				} else if (MiscUtils.isEmptyString(keyword, false)) {
					results.values = SearchResultAdapter.this.allMembers;
					results.count = SearchResultAdapter.this.allMembers == null ? 0
							: SearchResultAdapter.this.allMembers.size();
				} else {
					ArrayList<UserSummary> override;
					ArrayList<UserSummary> source = allMembers == null ? null
							: allMembers;
					// Narrowing shortcut: a keyword that extends the previous one, e.g. "ZHA"
					// after "ZH", is matched only against the previous matches. This holds because
					// any text starting with "ZHA" also starts with "ZH". "Z" after "ZH" starts
					// over from allMembers. On the first run both lastKeyword and lastResults are
					// null, so the full list is used.
					if (lastKeyword != null
							&& !keyword.startsWith(lastKeyword)) {
						override = null;
					} else {
						// 关键词是上次的延续，在上次结果中继续过滤
						ArrayList<?> last = lastResults == null ? null
								: (ArrayList<?>) lastResults.values;
						override = last == null ? null : (ArrayList<UserSummary>) last;
					}
					if (override != null) {
						source = override;
					}
					ArrayList<UserSummary> matchSet = new ArrayList<UserSummary>();
					// 依次考察所有候选成员
					final int count = source.size();
					for (int i = 0; i < count; i++) {
						UserSummary item = source.get(i);
						if (this.matchesName(item, keyword)) {
							matchSet.add(item);
						}
					}
					results.values = matchSet;
					results.count = matchSet == null ? 0 : matchSet.size();
				}
				// Saved after every run, including empty keywords, so the next run compares
				// against this one.
				lastKeyword = keyword;
				lastResults = results;
				return results;
			}

			/**
			 * A null result, meaning no member list yet, empties the rows and leaves search mode.
			 * Otherwise the result becomes the row list, and search mode follows whether the
			 * search box has text right now, which decides whether the network-search row is
			 * appended.
			 */
			@Override
			protected void publishResults(CharSequence charSequence,
					FilterResults filterResults) {

				if (filterResults == null || filterResults.values == null) {
					SearchResultAdapter.this.filteredMembers = null;
					IMGroupMemberSearchActivity.this.inSearchMode = false;
					SearchResultAdapter.this.notifyDataSetChanged();
				} else {
					SearchResultAdapter.this.filteredMembers = (ArrayList<UserSummary>) filterResults.values;
					if (searchEditText != null
							&& !"".equals(searchEditText.getText().toString())) {
						IMGroupMemberSearchActivity.this.inSearchMode = true;
					} else {
						IMGroupMemberSearchActivity.this.inSearchMode = false;
					}
					SearchResultAdapter.this.notifyDataSetChanged();
				}
			}

			/**
			 * 判断待确认成员是否命中匹配关键词
			 * 
			 * @param candidate
			 * @param keyword
			 * @return
			 */
			boolean matchesName(UserSummary candidate, String keyword) {
				// A candidate passes when its address, province or display name starts with the
				// keyword, and null fields simply do not match. Example: keyword "GU" matches a
				// member whose province is "Guangdong" even if the name does not. An empty keyword
				// accepts everything, including a null candidate.
				String cAddr = null;
				String cProvince = null;
				String cName = null;
				boolean matched = true;
				if (!MiscUtils.isEmptyString(keyword, false)) {
					if (candidate == null) {
						matched = false;
					} else {
						cAddr = candidate.getAddress();
						cProvince = candidate.getProvince();
						cName = candidate.getDisplayName();
						if ((cAddr == null || !cAddr.toUpperCase().startsWith(keyword))
								&& (cProvince == null || !cProvince
										.toUpperCase().startsWith(keyword))
								&& (cName == null || !cName
										.toUpperCase().startsWith(keyword))) {
							matched = false;
						}
					}
				}
				return matched;
			}

			/**
			 * setMembers calls this, so a new member list is never narrowed from results computed
			 * on the old one.
			 */
			void resetResults() {
				this.lastResults = null;
			}
		}

		/**
		 * 点击搜索列表项
		 */
		public class SearchItemClickListener implements View.OnClickListener {
			/**
			 * Row position captured when the row was bound; at click time the handler looks the
			 * member up again in searchAdapter.
			 */
			private int position = -1;

			public SearchItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.groupmembersearch_listitem:
					Log.d(logTag, "点击好友的列表项");
					break;

				// The profile screen opens only if contactListView can find a view tagged with
				// this member's id.
				case R.id.groupmember_item_image:
					Log.d(logTag, "点击好友头像");
					Object selectedItem = searchAdapter.getItem(this.position);
					if (selectedItem != null
							&& selectedItem instanceof UserSummary) {
						View view = contactListView
								.findViewWithTag(((UserSummary) selectedItem)
										.getId());
						if (view != null) {
							// 查看空间
							Bundle bundle = new Bundle();
							bundle.putInt("WoStatus", 2);
							bundle.putString("UserCryptId",
									((UserSummary) selectedItem).getId());
							bundle.putString("UserName",
									((UserSummary) selectedItem)
											.getDisplayName());
							Intent i = new Intent(
									IMGroupMemberSearchActivity.this,
									KongjianActivity.class);
							i.putExtras(bundle);
							startActivity(i);
						}
					}
					break;
				// Toggle. A selected member is removed and its checkbox cleared. An unselected one
				// is added only while exceedsMentionLimit allows it, and a toast is shown
				// otherwise. The checkbox image is changed directly on the row view found by tag
				// rather than through notifyDataSetChanged.
				case R.id.groupmember_item_selected:
					Log.d(logTag, "好友加入到联系表里");
					selectedItem = searchAdapter.getItem(this.position);
					if (selectedItem != null
							&& selectedItem instanceof UserSummary) {
						View selectedView = contactListView
								.findViewWithTag(((UserSummary) selectedItem)
										.getId());
						if (selectedView != null
								&& selectedView instanceof IMGroupMemberItemView) {
							Log.d(logTag, "friend name = "
									+ ((UserSummary) selectedItem)
											.getDisplayName());
							if (IMGroupMemberSearchActivity.this.selectedAdapter == null) {
								IMGroupMemberSearchActivity.this.selectedAdapter = new SelectedMembersAdapter();
							}
							if (IMGroupMemberSearchActivity.this.isSelected((UserSummary) selectedItem)) {
								if (IMGroupMemberSearchActivity.this.selectedAdapter.indexOfMember((UserSummary) selectedItem) >= 0) {
									IMGroupMemberSearchActivity.this.selectedAdapter
											.removeMember((UserSummary) selectedItem);
									((IMGroupMemberItemView) selectedView)
											.getmFriendSelected()
											.setImageResource(
													R.drawable.checkbox_circle);

								} else {
									ToastUtils.showShort(IMGroupMemberSearchActivity.this,
											"亲，不能取消该用户!");

								}
							} else {
								if (!IMGroupMemberSearchActivity.this.exceedsMentionLimit((UserSummary) selectedItem)) {
									int ret = IMGroupMemberSearchActivity.this.selectedAdapter
											.addMember((UserSummary) selectedItem);
									switch (ret) {
									case 0:
									case 1:
										// 选中
										((IMGroupMemberItemView) selectedView)
												.getmFriendSelected()
												.setImageResource(
														R.drawable.checkbox_circle_selected);
										break;
									default:
										break;
									}
								}else {
									ToastUtils.showShort(IMGroupMemberSearchActivity.this,
											"亲，已达到@好友上限");
									break;
								}

								
							}

						}
					}
					break;
				// The network-search row switches to paged mode, drops old network results and
				// shows the busy indicator. It then posts searchRunnable 200 ms later, removing
				// any earlier post first, so rapid taps start only one search.
				case R.id.friends_tonetword_text:
					Log.d(logTag, "点击去网络查找");
					setListMode(2);
					// 清空旧列表
					memberAdapter.clearItems();
					// 刷新显示
					memberAdapter.notifyDataSetChanged();
					// 显示忙碌指示
					loadingView.setEnable(true);
					if (loadingView != null && loadingView.isLoadingEnabled()) {
						loadingView.showLoading("检索中，请稍等…", 0);
					}
					if (searchRunnable != null) {
						IMGroupMemberSearchActivity.this.handler
								.removeCallbacks(searchRunnable);
						IMGroupMemberSearchActivity.this.handler.postDelayed(
								searchRunnable, 200);
					}
					break;
				}
			}
		}
	}

	public class MemberListAdapter extends BaseAdapter {
		/**
		 * Paged results of the name search. members stays null until the first page is added. mode
		 * 1 shows a trailing network-search row and mode 0 does not; setListMode always sets 0.
		 */
		final IMGroupMemberSearchActivity activity = IMGroupMemberSearchActivity.this;
		ArrayList<UserSummary> members = null;
		/**
		 * Total kept by setTotal and getTotal; clearItems resets it to -1.
		 */
		int position = -1;
		int mode = 1;
		ServiceRequest.RequestHandle pendingRequest;

		public void setTotal(int position) {
			this.position = position;
		}

		public int getTotal() {
			return position;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}

		public MemberListAdapter(int mode) {
			if (members != null) {
				members.clear();
				members = null;
			}
		}

		@Override
		public int getItemViewType(int index) {
			int mode = 0;

			if (this.mode == 1 && (index < 0 || index >= this.getLoadedCount())) {
				mode = 1;
			}
			return mode;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * -1 tells "no list yet" apart from an empty list; requestMembers' page arithmetic also
		 * receives this value.
		 */
		public int getLoadedCount() {
			return members == null ? -1 : members.size();
		}

		@Override
		public int getCount() {

			// In mode 1 one extra row is added after the members for the network-search entry.
			// getLoadedCount returns -1 when no list exists, so mode 0 then reports -1 rows and
			// mode 1 reports 0.
			return this.mode == 1 ? this.getLoadedCount() + 1 : this.mode == 0 ? this
					.getLoadedCount() : 0;
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			if (position >= 0 && position < this.getLoadedCount()
					&& this.members != null) {
				item = this.members.get(position);
			}
			return item;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Appends a page, refreshes the rows and returns the new size. A null page changes nothing
		 * and returns the current size, or -1 when there is no list.
		 */
		public int addItems(ArrayList<UserSummary> moreMembers) {
			if (moreMembers == null) {
				return members == null ? -1 : members.size();
			}
			if (members == null) {
				members = new ArrayList<UserSummary>();
			}
			for (int i = 0; i < moreMembers.size(); i++) {
				members.add(moreMembers.get(i));
			}
			notifyDataSetChanged();
			return members.size();
		}

		/**
		 * Drops the list entirely, back to the -1 "no list" state, rather than emptying it, and
		 * resets the total.
		 */
		public void clearItems() {
			if (members != null) {
				members.clear();
				members = null;
			}
			setTotal(-1);

		}

		/**
		 * Cancels any pending request first, even when loadType turns out invalid; in that case
		 * null is returned and nothing is sent. The search text is read from the box at call time
		 * and sent with the user id, a page number and a page size of 30. The returned handle is
		 * kept so the next call can cancel it.
		 */
		final ServiceRequest.RequestHandle requestMembers(final Runnable callback,
				int loadType) {
			int targetPage = 1;

			if (this.pendingRequest != null) {
				this.pendingRequest.cancel();
			}

			switch (loadType) {
			// 初始化
			case 0:
				targetPage = 1;
				break;
			// 更多，每页30条
			case 1:
				// Next page from the loaded count at 30 per page: 0 or -1 loaded gives page 1, 30
				// loaded gives 59/30 + 1 = 2, and 45 loaded gives 74/30 + 1 = 3.
				targetPage = (IMGroupMemberSearchActivity.this.memberAdapter
						.getLoadedCount() + 30 - 1)
						/ 30 + 1;
				break;
			default:
				return null;
			}

			String searchText = searchEditText.getText().toString();
			String urlParams = "UserID=" + userId + "&UserNick="
					+ URLEncoder.encode(searchText) + "&RecordStart="
					+ targetPage + "&RecordCount=30";
			ServiceRequest request = new ServiceRequest("UserService.aspx",
					"serchuserinfobyusernick", urlParams, new Object[0]);

			ServiceRequest.RequestHandle targetHandle = request
					.execute(new SearchResultCallback(this, loadType, callback));

			pendingRequest = targetHandle;
			return targetHandle;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same two-type row scheme as SearchResultAdapter.getView; the trailing row appears
			// only when mode is 1.
			int mode = this.getItemViewType(position);
			switch (mode) {
			case 0:
				IMGroupMemberItemView item = null;
				if (convertView != null
						&& convertView instanceof IMGroupMemberItemView) {
					item = (IMGroupMemberItemView) convertView;
				} else {

					item = (IMGroupMemberItemView) LayoutInflater.from(
							IMGroupMemberSearchActivity.this).inflate(
							R.layout.imgroupmember_listitem, parent, false);
				}
				convertView = item;
				
				Object selectedItem = getItem(position);
				if (selectedItem instanceof UserSummary) {
					boolean isSelected = IMGroupMemberSearchActivity.this.isSelected((UserSummary) selectedItem);
					item.bindMember((UserSummary) selectedItem, isSelected);
					// 点击头像查看空间
					item.getmFriendImage().setOnClickListener(
							new MemberItemClickListener(position));
					item.getmFriendSelected().setOnClickListener(
							new MemberItemClickListener(position));
					item.setOnClickListener(new MemberItemClickListener(
							position));

				}
				break;
			case 1:
				LinearLayout err = null;
				if (convertView == null
						|| !(convertView instanceof LinearLayout)) {
					err = (LinearLayout) LayoutInflater.from(
							IMGroupMemberSearchActivity.this).inflate(
							R.layout.friens_tonetword_item, parent, false);
				} else {
					err = (LinearLayout) convertView;
				}
				convertView = err;

				if (convertView != null && err != null) {
					err.findViewById(R.id.friends_tonetword_text)
							.setOnClickListener(
									new MemberItemClickListener(position));
				}
				break;
			}
			return convertView;

		}

		/* ================= 网络搜索结果列表项点击 ================= */
		public class MemberItemClickListener implements View.OnClickListener {
			private int position;

			public MemberItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.groupmembersearch_listitem:
					Log.d(logTag, "点击好友的列表项");
					break;

				// The member is looked up in memberAdapter, while the tagged view is searched in
				// the shared contactListView.
				case R.id.groupmember_item_image:
					Log.d(logTag, "点击好友头像");
					Object selectedItem = memberAdapter.getItem(this.position);
					if (selectedItem != null
							&& selectedItem instanceof UserSummary) {
						View view = contactListView
								.findViewWithTag(((UserSummary) selectedItem)
										.getId());
						if (view != null) {
							// 查看空间
							Bundle bundle = new Bundle();
							bundle.putInt("WoStatus", 2);
							bundle.putString("UserCryptId",
									((UserSummary) selectedItem).getId());
							bundle.putString("UserName",
									((UserSummary) selectedItem).getDisplayName());
							Intent i = new Intent(IMGroupMemberSearchActivity.this,
									KongjianActivity.class);
							i.putExtras(bundle);
							startActivity(i);
						}
					}
					break;
				// Same toggle as in the local list, with one addition: after an add that returns 0
				// or 1, addSearchResult copies the user into the local list, clears the search box
				// and switches back to local mode.
				case R.id.groupmember_item_selected:
					Log.d(logTag, "好友加入到联系表里");
					Log.d(logTag, "好友加入到联系表里");
					selectedItem = memberAdapter.getItem(this.position);
					if (selectedItem != null
							&& selectedItem instanceof UserSummary) {
						View selectedView = contactListView
								.findViewWithTag(((UserSummary) selectedItem)
										.getId());
						if (selectedView != null
								&& selectedView instanceof IMGroupMemberItemView) {
							Log.d(logTag, "friend name = "
									+ ((UserSummary) selectedItem).getDisplayName());
							if (IMGroupMemberSearchActivity.this.selectedAdapter == null) {
								IMGroupMemberSearchActivity.this.selectedAdapter = new SelectedMembersAdapter();
							}
							if (IMGroupMemberSearchActivity.this.isSelected((UserSummary) selectedItem)) {
								if (IMGroupMemberSearchActivity.this.selectedAdapter.indexOfMember((UserSummary) selectedItem) >= 0) {
									IMGroupMemberSearchActivity.this.selectedAdapter
											.removeMember((UserSummary) selectedItem);
									((IMGroupMemberItemView) selectedView)
											.getmFriendSelected().setImageResource(
													R.drawable.checkbox_circle);

								} else {
									ToastUtils.showShort(IMGroupMemberSearchActivity.this,
											"亲，不能取消该用户!");

								}
							} else {
								if (!IMGroupMemberSearchActivity.this
										.exceedsMentionLimit((UserSummary) selectedItem)) {
									// 不超出限制
									int ret = IMGroupMemberSearchActivity.this.selectedAdapter
											.addMember((UserSummary) selectedItem);
									switch (ret) {
									case 0:
									case 1:
										// 选中
										((IMGroupMemberItemView) selectedView)
												.getmFriendSelected()
												.setImageResource(
														R.drawable.checkbox_circle_selected);
										addSearchResult((UserSummary) selectedItem);
										break;
									}
								} else {
									ToastUtils.showShort(IMGroupMemberSearchActivity.this,
											"亲，已达到@好友上限");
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
