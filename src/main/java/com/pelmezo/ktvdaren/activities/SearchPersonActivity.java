/*
 * An activity screen that searches users by nickname, shows them in a paged list and lets the
 * signed-in user follow, unfollow or remove a blacklisted user from a row. A keyword given to
 * scheduleSearch shows a loading indicator and posts a shared search runnable after a short delay.
 * Scrolling to the list footer calls the adapter's requestUsers for the next page of 30. Tapping a
 * row's operation button goes through onPersonAction, which locks the row, shows a popup and sends
 * a request to the attention service. A broadcast receiver registered in initViews updates rows
 * when follow state changes, and onDestroy unregisters it.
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
import android.widget.EditText;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullnReleaseContainer;
import com.pelmezo.ktvdaren.model.PullnReleaseListView;
import com.pelmezo.ktvdaren.model.SearchPersonItemView;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.ListingInfo;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchPersonActivity extends BasicActivity implements
		AbsListView.OnScrollListener {

	String logTag = SearchPersonActivity.class.getSimpleName();

	PullnReleaseContainer pullContainer;
	PullnReleaseListView listView;
	PersonAdapter adapter;

	LoadingDataProgress loadingView;

	ListFooterLoadView footerView;
	TextView hintView;

	private StateReceiver stateReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_person_activity);
		initViews();
		findViewById(R.id.search_person_container).setBackgroundColor(
				getResources().getColor(R.color.griyview_bg));
	}

	/**
	 * Set on each qualifying touch in dispatchTouchEvent; true means that touch actually closed
	 * the soft keyboard and was swallowed.
	 */
	private boolean keyboardHidden;

	/**
	 * The list's top offset inside the container is the list's screen y minus the container's
	 * screen y. Touches below that offset first try to hide the search field's keyboard, and if
	 * the keyboard really closed, the event is not passed on. This keeps a tap that dismisses the
	 * keyboard from also hitting a row. Example: list at screen y 300 and container at 180 make
	 * any touch with y above 120 qualify.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean consumed;

		int[] lOcation = new int[2];
		listView.getLocationOnScreen(lOcation);

		int[] pLocation = new int[2];
		pullContainer.getLocationOnScreen(pLocation);

		Logger2.log(logTag, " mListView = " + lOcation[1]
				+ "    mPullnReleaseContainer = " + pLocation[1]);
		if (event.getY() > (lOcation[1] - pLocation[1])) {
			// The search field is looked up lazily in the parent activity's views, so this path
			// needs the activity to have a parent.
			if (pySearchInput == null)
				pySearchInput = (EditText) getParent().findViewById(
						R.id.personandsong_search_py);
			keyboardHidden = false;
			if (inputMethodManager != null) {
				keyboardHidden = inputMethodManager.hideSoftInputFromWindow(
						pySearchInput.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				pySearchInput.setFocusable(false);
			}
			// Only a touch that closed the keyboard is consumed; otherwise normal dispatch
			// continues.
			consumed = keyboardHidden ? true : super.dispatchTouchEvent(event);
		} else
			consumed = super.dispatchTouchEvent(event);
		return consumed;
	}

	private int userId;

	/**
	 * Order matters: the user id is read first because requestUsers and bindEntity use it. userId
	 * stays 0 when nobody is signed in, and row actions are then ignored.
	 */
	private void initViews() {
		UserInfoEntity u = AccountManager.getInstance().getCurrentUser(this);
		if (u != null)
			userId = u.getUserid();
		// The receiver listens for two actions and is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(
				"com.pelmezo.ktvdaren.activities.SearchPersonActivity");
		filter.addAction("UPDATE_SEARCHPERSON_STATE");
		stateReceiver = new StateReceiver();
		registerReceiver(stateReceiver, filter);

		hintView = (TextView) findViewById(R.id.search_person_hint_no_data);
		pullContainer = (PullnReleaseContainer) findViewById(R.id.search_person_container);

		menuBarHeight = (int) getResources().getDimension(
				R.dimen.menu_search_personandsong);
		Log.d("SearchPersonActivity",
				"menuBarRealHeight=" + menuBarHeight);

		// Height of the bottom bar, handed to the container later as its bottom tolerance.
		bottomTolerance = ScreenUtil2.getBottomBarHeight(this);

		pullContainer
				.setOnMenuStatusListenter(new SearchPullnReleaseStateProvider(
						this));
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		pullContainer.setCanPullUpLongList(false);

		listView = (PullnReleaseListView) findViewById(R.id.search_person_listview);
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
		// The footer starts hidden. onScroll switches it to loading when its status is 0.
		footerView.hideAll();
		footerView.setOnClickListener(new SearchFooterClickListener(this));

		listView.addFooterView(footerView);
		adapter = new PersonAdapter();
		listView.setAdapter(adapter);

		// config
		listView.setOnScrollListener(this);
		pullContainer.setmBttmTolerence(bottomTolerance);

		loadingView = (LoadingDataProgress) findViewById(R.id.search_person_loading);
		loadingView.setVisibility(View.GONE);
	}

	private int menuBarHeight = 0;
	private int bottomTolerance = 0;
	CommonPopupWindow loadingDialog = null;
	private Handler handler = new Handler();

	public EditText pySearchInput;
	private InputMethodManager inputMethodManager;
	Handler mainHandler = new Handler();

	String keyword;
	/**
	 * A single runnable instance is kept so removeCallbacks in scheduleSearch can cancel a pending
	 * search.
	 */
	private Runnable searchRunnable = new SearchLoadTask(this);

	public void clearResults() {
		adapter.clearItems();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Debounces searches: each call replaces the keyword and cancels any pending post, so only the
	 * last keyword within 200 ms is run. Example: calls at 0 ms and 150 ms run the runnable once,
	 * at 350 ms, with the second keyword.
	 */
	public void scheduleSearch(String pValue) {
		if (searchRunnable != null) {
			if (loadingView != null) {
				loadingView.setEnable(true);
				if (loadingView != null && loadingView.isLoadingEnabled())
					loadingView.showLoading("正在加载中", 0);
			}

			keyword = pValue;
			handler.removeCallbacks(searchRunnable);
			handler.postDelayed(searchRunnable, 200);
		}
	}

	/**
	 * Types: 1 follows and needs four values (current user id, target id, attention id, row
	 * entity). Type 2 unfollows and type 4 removes from the blacklist, each with three values.
	 * Type 3 does nothing. The first three values must be Integers, or the casts fail.
	 */
	public void onPersonAction(int type, Object... datas) {
		if (type == 1) {

			if (datas != null && datas.length == 4) {
				int curUserId = (Integer) datas[0];
				int curCommentId = (Integer) datas[1];
				int curAttentionFansId = (Integer) datas[2];
				ListingInfo entity = (ListingInfo) datas[3];
				Logger2.log(logTag, "curUserId = " + curUserId
						+ "  curCommentId = " + curCommentId
						+ "  curAttentionFansId = " + curAttentionFansId);
				if (curUserId > 0 && curCommentId > 0) {
					// Rows are found by their tag, the boxed attention id. A locked row means an
					// earlier request has not finished, so the tap is dropped. If no row is found,
					// the request is still sent.
					View v = listView.findViewWithTag(curAttentionFansId);
					if (v != null && v instanceof SearchPersonItemView) {
						if (!((SearchPersonItemView) v).isOperationEnabled()) {
							Logger2.log(logTag, "服务器状态没有返回，不做处理");
							return;
						} else {
							Logger2.log(logTag, "可以操作，设置状态");
							((SearchPersonItemView) v)
									.setmOperationEnable(false);
						}
					} else {
						Logger2.log(logTag, "没有找到view");
					}
					// Any earlier popup is asked to close before the reference is replaced by a
					// new one.
					if (loadingDialog != null) {
						loadingDialog.scheduleTryDismiss();
					}
					loadingDialog = new CommonPopupWindow(this);

					loadingDialog.showFor("关注请求中，请稍后！",
							500, 0,
							false, new FollowResultListener(this));
					if (loadingDialog != null) {
						loadingDialog.showNow();
					}
					String pParamsAdd = "AddUserID=" + curUserId
							+ "&AttentionUserID=" + curCommentId
							+ "&GroupID=0&AttetionID=" + curAttentionFansId;
					new ServiceRequest("AttentionService.aspx",
							"insertattention", pParamsAdd,
							new Object[] { Integer.valueOf(curAttentionFansId) })
							.execute(new AddAttentionCallback(this, entity));
				} else {
					ToastUtils
							.showShort(this, "关注失败，请稍后再试！");
				}
			} else {
				ToastUtils
						.showShort(this, "关注失败，请稍后再试[1]！");
			}
		} else if (type == 2) {

			if (datas != null && datas.length == 3) {
				int curUserId = (Integer) datas[0];
				int curCommentId = (Integer) datas[1];
				int curAttentionFansId = (Integer) datas[2];
				Logger2.log(logTag, "curUserId = " + curUserId
						+ "  curCommentId = " + curCommentId
						+ "  curAttentionFansId = " + curAttentionFansId);
				if (curUserId > 0 && curCommentId > 0) {
					View v = listView.findViewWithTag(curAttentionFansId);
					if (v != null && v instanceof SearchPersonItemView) {
						if (!((SearchPersonItemView) v).isOperationEnabled()) {
							Logger2.log(logTag, "服务器状态没有返回，不做处理");
							return;
						} else {
							Logger2.log(logTag, "可以操作，设置状态");
							((SearchPersonItemView) v)
									.setmOperationEnable(false);
						}
					} else {
						Logger2.log(logTag, "没有找到view");
					}
					if (loadingDialog != null) {
						loadingDialog.scheduleTryDismiss();
					}
					loadingDialog = new CommonPopupWindow(this);

					loadingDialog.showFor("取消中，请稍后！",
							500, 0,
							false, new CancelAttentionResultListener(this));
					if (loadingDialog != null) {
						loadingDialog.showNow();
					}
					// Unfollow sends the target and current user ids along with the attention id.
					String params = "AttentionUserID=" + curCommentId
							+ "&CurrentUserID=" + curUserId + "&AttetionID="
							+ curAttentionFansId;
					new ServiceRequest("AttentionService.aspx",
							"deleteattention", params,
							new Object[] { Integer.valueOf(curAttentionFansId) })
							.execute(new CancelAttentionCallback(this));
				} else {
					ToastUtils.showShort(this,
							"取消关注失败，请稍后再试！");
				}
			} else {
				ToastUtils
						.showShort(this, "关注失败，请稍后再试[1]！");
			}
		} else if (type == 3) {

		} else if (type == 4) {
			if (datas != null && datas.length == 3) {
				int curUserId = (Integer) datas[0];
				int curCommentId = (Integer) datas[1];
				int curAttentionFansId = (Integer) datas[2];
				Logger2.log(logTag, "curUserId = " + curUserId
						+ "  curCommentId = " + curCommentId
						+ "  curAttentionFansId = " + curAttentionFansId);
				if (curUserId > 0 && curCommentId > 0) {
					View v = listView.findViewWithTag(curAttentionFansId);
					if (v != null && v instanceof SearchPersonItemView) {
						if (!((SearchPersonItemView) v).isOperationEnabled()) {
							Logger2.log(logTag, "服务器状态没有返回，不做处理");
							return;
						} else {
							Logger2.log(logTag, "可以操作，设置状态");
							((SearchPersonItemView) v)
									.setmOperationEnable(false);
						}
					} else {
						Logger2.log(logTag, "没有找到view");
					}
					if (loadingDialog != null) {
						loadingDialog.scheduleTryDismiss();
					}
					loadingDialog = new CommonPopupWindow(this);

					loadingDialog.showFor("移出请求中，请稍后！",
							500, 0,
							false, new RemoveBlacklistListener(this));
					if (loadingDialog != null) {
						loadingDialog.showNow();
					}
					// Blacklist removal sends only the target and current user ids and no extra
					// callback arguments.
					String params = "BlackUserID=" + curCommentId + "&UserID="
							+ curUserId;
					new ServiceRequest("AttentionService.aspx",
							"deleteblacklist", params, new Object[0])
							.execute(new CancelAttentionSongCallback(this));
				} else {
					ToastUtils.showShort(
							this, "移除黑名单失败，请稍后再试！");
				}
			} else {
				ToastUtils.showShort(this,
						"移除黑名单失败，请稍后再试！");
			}
		}
	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		hintView.setVisibility(View.GONE);
	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		hintView.setVisibility(View.GONE);
	}

	/**
	 * Holds the search results as ListingInfo items. Each item's getType() is used as that
	 * person's user id, both for lookups and in requests.
	 */
	public class PersonAdapter extends BaseAdapter {
		final SearchPersonActivity activity = SearchPersonActivity.this;
		private int position = 0;
		private ArrayList<ListingInfo> items;

		/**
		 * items is always null when the constructor runs, so a fresh list is created.
		 */
		public PersonAdapter() {
			if (items == null)
				items = new ArrayList<ListingInfo>();
			else
				items.clear();
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int pPosition) {
			position = pPosition;
		}

		/**
		 * Appends the given items and returns the new total. A null list adds nothing, skips the
		 * redraw notification and returns the current count.
		 */
		public int addItems(ArrayList<ListingInfo> pSongs) {
			int size = 0;

			if (items == null)
				items = new ArrayList<ListingInfo>();

			if (pSongs == null) {
				size = items.size();
			} else {
				for (int i = 0; i < pSongs.size(); i++) {
					items.add(pSongs.get(i));
				}
				notifyDataSetChanged();
				size = items.size();
			}
			return size;
		}

		/**
		 * Replaces the first item whose getType() equals the given item's. If no item matches, the
		 * list is left as it is.
		 */
		public void updateItem(ListingInfo pSong) {
			if (items == null) {
				items = new ArrayList<ListingInfo>();
				position = 0;
			}

			int songPosition = -1;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getType() == pSong.getType()) {
					songPosition = i;
					break;
				}
			}
			if (songPosition != -1 && songPosition >= 0) {
				items.remove(songPosition);
				items.add(songPosition, pSong);
				notifyDataSetChanged();
			}
		}

		/**
		 * Returns the live list object, not a copy, so callers that change it change the row's
		 * data.
		 */
		public ListingInfo findItemById(int pOrderId) {
			if (items == null) {
				items = new ArrayList<ListingInfo>();
				position = 0;
			}

			int songPosition = -1;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getType() == pOrderId) {
					songPosition = i;
					break;
				}
			}
			if (songPosition != -1 && songPosition >= 0 && songPosition < items.size()) {
				return items.get(songPosition);
			}
			return null;
		}

		public void clearItems() {
			if (items != null) {
				items.clear();
			} else {
				items = new ArrayList<ListingInfo>();
			}
		}

		/**
		 * 获取数量
		 * 
		 * @return
		 */
		public int countItems() {
			return items == null ? 0 : items.size();
		}

		@Override
		public int getCount() {
			if (items == null) {
				items = new ArrayList<ListingInfo>();
			}
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			if (items == null) {
				items = new ArrayList<ListingInfo>();
			}

			// Positions outside the list give null instead of throwing.
			return (position < 0 || position >= items.size()) ? null : items
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ServiceRequest.RequestHandle currentRequest;

		/**
		 * Cancels any request still in flight before starting another. Action 0 starts a new
		 * search at page 1, and action 1 asks for the page after those already loaded. Any other
		 * action returns without a request.
		 */
		final void requestUsers(final Runnable pWhenload, int pActionType,
				String pUserNick) {

			if (currentRequest != null) {
				currentRequest.cancel();
			}

			int nextStartIndex;
			int RecordCount = 30;
			switch (pActionType) {
			case 1:
				// Pages loaded is the item count divided by 30, rounded up, and RecordStart is a
				// 1-based page number. Example: 45 items gives (45+29)/30 = 2, so page 3 is asked
				// for. The outer adapter field is this same instance.
				int loaded = (adapter.countItems() + RecordCount - 1)
						/ RecordCount;
				nextStartIndex = loaded + 1;
				break;
			case 0:
				nextStartIndex = 1;
				break;
			default:
				return;
			}
			String value = "";
			try {
				// A null nickname is sent as an empty string. UTF-8 is always available in Java,
				// so the catch is not reached in practice.
				pUserNick = pUserNick == null ? "" : pUserNick;
				value = "UserID=" + userId + "&UserNick="
						+ URLEncoder.encode(pUserNick, "UTF-8")
						+ "&RecordStart=" + nextStartIndex + "&RecordCount="
						+ RecordCount;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			currentRequest = new ServiceRequest("UserService.aspx",
					"serchuserinfobyusernick", value, new Object[0])
					.execute(new SearchListLoadCallback(this, pActionType, pWhenload));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchPersonItemView v;
			// Listeners are attached only when a view is inflated. PersonClickListener reads the
			// entity from the item view at click time, so a recycled view acts on whatever row is
			// bound to it now.
			if (convertView == null) {
				v = (SearchPersonItemView) LayoutInflater.from(
						SearchPersonActivity.this).inflate(
						R.layout.searchperson_listitem, parent, false);
				PersonClickListener listener = new PersonClickListener(v);
				v.getmUserImage().setOnClickListener(listener);
				v.getmOperation().setOnClickListener(listener);
			} else {
				v = (SearchPersonItemView) convertView;
			}

			v.bindEntity((ListingInfo) getItem(position), position, userId);
			return v;
		}

		public class PersonClickListener implements View.OnClickListener {
			SearchPersonItemView itemView;

			public PersonClickListener(SearchPersonItemView pItemView) {
				itemView = pItemView;
			}

			@Override
			public void onClick(View v) {

				ListingInfo entity = itemView.getSearchPersonEntity();
				if (entity != null) {
					switch (v.getId()) {
					case R.id.searchperson_item_image: {
						Bundle bundle = new Bundle();
						bundle.putInt("WoStatus", 2);
						bundle.putInt("UserId", entity.getType());
						bundle.putString("UserName", entity.getSubtitle());
						Intent intent = new Intent();
						intent.setClass(SearchPersonActivity.this,
								KongjianActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					}
					case R.id.searchperson_item_operation: {
						// Operation status 1 follows, 2 unfollows and 3 removes from the blacklist
						// (action 4). Each does nothing while no user is signed in.
						switch (itemView.getmOperationStatus()) {
						case 1: {
							if (userId != 0)
								onPersonAction(1, userId, entity.getType(),
										entity.getType(), entity);
						}
							break;
						case 2: {
							if (userId != 0)
								onPersonAction(2, userId, entity.getType(),
										entity.getType());
						}
							break;
						case 3:
							if (userId != 0)
								onPersonAction(4, userId, entity.getType(),
										entity.getType());
							break;
						}
						break;
					}
					}
				}

			}
		}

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

	boolean loaded = false;
	boolean pullEnabled = true;



	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	volatile int scrollState;

	/**
	 * The list counts as scrolled to the end when the footer is attached and the last child's
	 * bottom reaches the list's height. Then a footer in status 0 shows loading and fetches the
	 * next page for the current keyword. Away from the end, a footer in status 2 or 3 is hidden
	 * again.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (footerView.getParent() == listView
				&& listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView
						.getHeight()) {
			if (footerView.getStatus() == 0) {
				footerView.showLoading();
				adapter.requestUsers(null, 1, keyword);
			}
		} else if (footerView.getStatus() == 2
				|| footerView.getStatus() == 3) {
			footerView.hideAll();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes any open popup and unregisters the receiver from initViews. The fields are nulled
		// so a second pass skips both steps.
		if (loadingDialog != null) {
			loadingDialog.forceDismiss();
			loadingDialog = null;
		}
		if (stateReceiver != null) {
			unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
		super.onDestroy();
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Restores bitmaps in the window's view tree when the selection is cleared.
	 */
	@Override
	public void clearSelection() {
		super.clearSelection();
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}

	/**
	 * Recycles bitmaps in the window's view tree when the selection changes.
	 */
	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}

	/**
	 * Handles only extras whose "what" is 8; other values are ignored. The nested "data" bundle
	 * names a user id and a state. State 0 sets the row's sequence to 1, and state 1 sets it to 0.
	 * State 2 sets the tag to 1 and both sequence and score to 0.
	 */
	protected class StateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			Log.d(logTag, "MyBroadcastReceiver_KongjianTabActivity! \n");

			switch (bundle.getInt("what")) {
			case 8: {
				Bundle data = bundle.getBundle("data");
				int targetUserId = data.getInt("userid");
				int state = data.getInt("state");
				Log.d("SearchPerson", "userid=" + targetUserId + "state=" + state);
				if (adapter.findItemById(targetUserId) != null) {
					// The entity is changed in place and then put back at the same index by
					// updateItem, so the row redraws with its new state.
					ListingInfo entity = adapter.findItemById(targetUserId);
					if (state == 0) {
						entity.setSequence(1);
						adapter.updateItem(entity);
						adapter.notifyDataSetChanged();
					} else if (state == 1) {
						entity.setSequence(0);
						adapter.updateItem(entity);
						adapter.notifyDataSetChanged();
					} else if (state == 2) {
						entity.setTag(1);
						entity.setSequence(0);
						entity.setScore(0);
						adapter.updateItem(entity);
						adapter.notifyDataSetChanged();
					}
				}

			}
				break;
			}
		}

	}

}
