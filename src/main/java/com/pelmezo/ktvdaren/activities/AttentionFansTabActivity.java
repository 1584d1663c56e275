/*
 * Shows a paged list of user relations: the attention list when activityStatus is 0 and the fans
 * list when it is 1, for either the signed-in user (viewMode 1) or another user (viewMode 2), as
 * read from the intent extras. initViews reads the account and extras, registers StateReceiver,
 * and builds the pull-to-refresh list with a footer loader and FansAdapter. It then either fills
 * the list from the per-user XML cache or posts loadTask through scheduleReload.
 * FansAdapter.requestData pages the AttentionService query 30 records at a time, and
 * handleOperation sends insert, delete and blacklist-removal requests behind a progress popup.
 * Scroll direction drives onStackPush and onStackPop toward the parent group, and statsPaused
 * decides whether lifecycle callbacks or window selection report MobclickAgent pause and resume.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.AttentionFansItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.SearchPersonItemView;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.LoginHelper;
import com.pelmezo.ktvdarenlib.XMLHandler.AttentionFansHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.UserDetail;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own list's scrolling so it can load the next page when the footer comes into view
 * and report scroll direction to the parent group.
 */
public class AttentionFansTabActivity extends BasicActivity implements
AbsListView.OnScrollListener{
	/**
	 * Set by onScroll: true when the first visible row moved toward later items, false when it
	 * moved back.
	 */
	volatile boolean isScrollingDown;
	/**
	 * Last state from onScrollStateChanged; onScroll skips every push and pop call while it equals
	 * SCROLL_STATE_FLING.
	 */
	volatile int scrollState;
	PullToRefreshListView listView;
	ListFooterLoadView footerView;
	LoadingDataProgress loadingView;
	FansAdapter adapter;
	private final static String TAG = "AttentionFansTabActivityLOG";
	private Bundle extras;
	private int currentUserId;
	private StateReceiver receiver;
	/**
	 * While true in the own view, onResume and onPause report MobclickAgent resume and pause;
	 * while false, onWindowSelected and onWindowDeselected report them instead. Any item click
	 * clears it, opening another user's space sets it, and so does a back press.
	 */
	private boolean statsPaused = false;
	private long lastRefreshTime = 0;
	/**
	 * 300000 ms, five minutes; onWindowSelected reloads once SystemClock.uptimeMillis() minus
	 * lastRefreshTime reaches it. Because lastRefreshTime starts at 0, the first selection reloads
	 * whenever uptime is at least five minutes.
	 */
	private final long refreshInterval = 1000 * 60 * 5;
	int viewMode = 1;// 1--自己 2--别人
	int activityStatus = 0;// 0--关注 1--粉丝
	private int otherUserId = 0;
	private String otherUserName = "";
	/**
	 * When true, the next state broadcast for a listed user is dropped once and the flag is reset.
	 */
	boolean ignoreBroadcast = false;
	/**
	 * Bound to the looper of the thread that constructs the activity; scheduleReload posts
	 * loadTask on it.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attentionfans_activity);
		initViews();

		// The scroll position starts at the top, so the first onScroll compares against row 0 at
		// offset 0.
		firstVisibleItem = 0;
		firstItemOffset = 0;
	}

	CommonPopupWindow progressPopup = null;

	/**
	 * Registered in initViews and unregistered in onDestroy. It updates rows in place on
	 * user-state broadcasts and re-reads the account when it changes.
	 */
	protected class StateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// User-state updates are applied only with a signed-in user id and a NORMAL account
			// state; otherwise only the account-changed action is handled.
			if (currentUserId != 0
					&& ("UPDATE_SEARCHPERSON_STATE".equals(action)
							|| "com.pelmezo.ktvdaren.activities.SearchPersonActivity".equals(action))
					&& AccountManager.getInstance().getState() == AccountManager.AccountState.NORMAL) {
				Bundle extraData = intent.getExtras();
				Log.d(TAG, "MyBroadcastReceiver_KongjianTabActivity! \n");
				// Only the message with what 8 is handled; its nested data bundle carries userid
				// and state.
				switch (extraData.getInt("what")) {
				case 8:
					Bundle userStateData = extraData.getBundle("data");
					int userid = userStateData.getInt("userid");
					int state = userStateData.getInt("state");
					Log.d("SearchPerson", "userid=" + userid + "state=" + state);
					// Broadcasts about users who are not in the list are ignored.
					if (adapter.findByUserId(userid) != null) {
						if (ignoreBroadcast) {
							ignoreBroadcast = false;
							break;
						}

						UserDetail m = adapter.findByUserId(userid);
						// state 0 sets visits to 1, state 1 sets visits to 0, and state 2 sets age
						// to 1 and clears visits and scoreTotal. Any other state changes nothing.
						// updateItem finds the same object by attentionId and puts it back at its
						// position.
						if (state == 0) {
							m.setVisits(1);
							adapter.updateItem(m);
							adapter.notifyDataSetChanged();
						} else if (state == 1) {
							m.setVisits(0);
							adapter.updateItem(m);
							adapter.notifyDataSetChanged();
						} else if (state == 2) {
							m.setAge(1);
							m.setVisits(0);
							m.setScoreTotal(0);
							adapter.updateItem(m);
							adapter.notifyDataSetChanged();
						}
					}
					break;
				default:
					break;
				}
			} else if (AccountManager.CUR_ACCOUNT_CHANGED_ACTION.equals(action)) {
				// After an account switch only other-user views reload at once; the own view keeps
				// its rows until the next reload.
				readCurrentUser();
				if (viewMode == 2) {
					if (loadingView != null) {
						loadingView.setEnable(true);
						loadingView.showLoading("移动练歌房", 0);
					}
					scheduleReload();
				}
			}
		}
	}

	/**
	 * When there is no current user, currentUserId and userName keep their previous values.
	 */
	private void readCurrentUser() {
		UserInfoEntity userinfo = AccountManager.getInstance().getCurrentUser(
				this);
		if (userinfo != null) {
			currentUserId = userinfo.getUserid();
			userName = userinfo.getUsername();
		}
	}

	Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Name of the signed-in user; loadLocalCache uses it to pick whose cached XML to read.
	 */
	String userName = "";

	private void initViews() {
		// The account must be read first, because loadLocalCache below needs userName and
		// requestData needs currentUserId.
		readCurrentUser();
		extras = getIntent().getExtras();
		if (extras != null) {
			// Extras keys: UserID and UserName name the viewed user, WoStatus gives viewMode
			// (default 1) and ActivityStatus gives the list kind (default 0).
			otherUserId = extras.getInt("UserID", 0);
			otherUserName = extras.getString("UserName");
			viewMode = extras.getInt("WoStatus", 1);
			activityStatus = extras.getInt("ActivityStatus", 0);
		} else {
			viewMode = 1;
			otherUserId = 0;
			otherUserName = "";
			activityStatus = 0;
		}
		if (viewMode == 2) {
			statsPaused = true;
		}
		IntentFilter filter = new IntentFilter(AccountManager.CUR_ACCOUNT_CHANGED_ACTION);
		filter.addAction("UPDATE_SEARCHPERSON_STATE");
		receiver = new StateReceiver();
		// The filter covers the account-changed action and UPDATE_SEARCHPERSON_STATE, so
		// StateReceiver gets only those two.
		registerReceiver(receiver, filter);

		listView = (PullToRefreshListView) findViewById(R.id.attentionfans_listview);
		listView.setTopHeadHeight(0);
		listView.setBottomFooterHeight(0);
		listView.setHeaderDividersEnabled(false);
		// Pull-to-refresh is carried out by a ListRefreshTask bound to this activity.
		ListRefreshTask task = new ListRefreshTask(this);
		listView.setTask(task);
		View hintView = LayoutInflater.from(this).inflate(
				R.layout.list_header_hint, null);
		hintView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(hintView);

		// The footer starts hidden; onScroll reads its status to decide when to fetch the next
		// page, and taps go to FooterLoadClickListener2.
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
		footerView.hideAll();
		footerView.setOnClickListener(new FooterLoadClickListener2(this));
		// The footer is added before setAdapter, which older platform versions require for
		// ListView footers.
		listView.addFooterView(footerView);
		adapter = new FansAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		loadingView = (LoadingDataProgress) findViewById(R.id.attentionfans_loading);
		loadingView.setVisibility(View.GONE);

		// The own view shows its cache at once and enables the loading indicator only when the
		// cache did not yield records on every page. The network reload comes later from
		// onWindowSelected. Another user's view has no cache, so it shows loading and reloads
		// right away.
		if (viewMode == 1) {
			boolean result = adapter.loadLocalCache();
			if (loadingView != null) {
				loadingView.setEnable(!result);
			}
		} else if (viewMode == 2) {
			if (loadingView != null) {
				loadingView.setEnable(true);
				loadingView.showLoading("移动练歌房", 0);
			}
			scheduleReload();
		}
	}

	/**
	 * Removing any pending post first collapses calls that arrive within 200 ms into one run, 200
	 * ms after the last call.
	 */
	public void scheduleReload() {
		if (loadTask != null) {
			handler.removeCallbacks(loadTask);
			handler.postDelayed(loadTask, 200);
		}
	}

	/**
	 * Holds the UserDetail rows in server order plus the total count reported by the server or
	 * cache; the list is touched on the thread that calls it.
	 */
	public class FansAdapter extends BaseAdapter {
		final AttentionFansTabActivity activity = AttentionFansTabActivity.this;
		private ServiceRequest.RequestHandle requestHandle;
		private int totalCount = 0;
		private List<UserDetail> items;

		/**
		 * items is always null here, so each adapter starts with a new empty list.
		 */
		public FansAdapter() {
			if (items == null) {
				items = new ArrayList<UserDetail>();
			} else {
				items.clear();
			}
		}

		public int getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}

		/**
		 * Appends in order without removing duplicates and notifies only when something was
		 * passed; returns the new size, or the unchanged size for null.
		 */
		public int addItems(ArrayList<UserDetail> array) {
			if (items == null) {
				items = new ArrayList<UserDetail>();
			}
			if (array == null) {
				return items.size();
			} else {
				for (int i = 0; i < array.size(); i++) {
					items.add(array.get(i));
				}
				this.notifyDataSetChanged();
				return items.size();
			}
		}

		/**
		 * Matches the first row with the same attentionId and replaces it at the same index, so
		 * the row order is kept. It does nothing when no row matches.
		 */
		public void updateItem(UserDetail item) {
			if (items == null) {
				items = new ArrayList<UserDetail>();
				totalCount = 0;
			}

			int index = -1;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getAttentionId() == (item.getAttentionId())) {
					index = i;
					break;
				}
			}

			if ((index != -1) && (index >= 0)) {
				items.remove(index);
				items.add(index, item);
				this.notifyDataSetChanged();
			}

		}

		/**
		 * Linear scan that returns the first row with this attentionId, or null.
		 */
		public UserDetail findByAttentionId(int attentionId) {
			if (items == null) {
				items = new ArrayList<UserDetail>();
				totalCount = 0;
			}

			int index = -1;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getAttentionId() == attentionId) {
					index = i;
					break;
				}
			}

			if ((index != -1) && (index >= 0) && (index < items.size())) {
				return items.get(index);
			} else {
				return null;
			}
		}

		/**
		 * Linear scan by userId that returns the first match or null; StateReceiver uses it to
		 * find rows named in broadcasts.
		 */
		public UserDetail findByUserId(int userId) {
			if (items == null) {
				items = new ArrayList<UserDetail>();
				totalCount = 0;
			}

			int index = -1;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getUserId() == userId) {
					index = i;
					break;
				}
			}

			if ((index != -1) && (index >= 0) && (index < items.size())) {
				return items.get(index);
			} else {
				return null;
			}
		}

		/**
		 * Neither notifies the list nor resets totalCount; callers refill and notify afterwards.
		 */
		public void clearItems() {
			if (items != null) {
				items.clear();
			} else {
				items = new ArrayList<UserDetail>();
			}

		}

		/**
		 * Unlike getCount, reports 0 for a null list without allocating one; requestData uses it
		 * to compute the next page.
		 */
		public int size() {
			return (items == null) ? 0 : items.size();
		}

		@Override
		public int getCount() {
			if (items == null) {
				items = new ArrayList<UserDetail>();
			}
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			if (items == null) {
				items = new ArrayList<UserDetail>();
			}

			if (position >= 0 && position < items.size()) {
				return items.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		/**
		 * One listener per inflated row. It reads the row's bound entity at click time, so a
		 * recycled row acts on whatever user it shows now.
		 */
		private class ItemClickListener implements View.OnClickListener {
			private AttentionFansItemView itemView;

			public ItemClickListener(AttentionFansItemView itemView) {
				this.itemView = itemView;
			}

			@Override
			public void onClick(View v) {
				statsPaused = false;
				UserDetail personBaseInfoEntity = itemView
						.getAttentionFansInfoEntity();
				if (personBaseInfoEntity != null) {
					switch (v.getId()) {
					case R.id.attentionfans_item_image:
						// Tapping your own avatar opens nothing.
						if (personBaseInfoEntity.getUserId() != currentUserId) {
							Bundle bundle = new Bundle();
							bundle.putInt("WoStatus", 2);
							bundle.putInt("UserId", personBaseInfoEntity.getUserId());
							bundle.putString("UserName",
									personBaseInfoEntity.getUserName());
							Intent intent = new Intent(
									AttentionFansTabActivity.this,
									KongjianActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
							statsPaused = true;
						}
						break;
					case R.id.attentionfans_item_operation:
						// Guests get the login dialog. Otherwise operation status 1 maps to action
						// 1 (with the entity as a fourth argument), 2 to action 2 and 3 to action
						// 4, each only in the NORMAL account state.
						if (AccountManager.getInstance().getState() == AccountManager.AccountState.GUEST) {
							LoginHelper.createLoginDialog(AttentionFansTabActivity.this);
						} else {
							switch (itemView.getmOperationStatus()) {
							case 1: {
								if (AccountManager.getInstance().getState() == AccountManager.AccountState.NORMAL) {
									handleOperation(
											1,
											currentUserId,
											personBaseInfoEntity.getUserId(),
											personBaseInfoEntity.getAttentionId(),
											personBaseInfoEntity);
								}
							}
								break;
							case 2: {
								if (AccountManager.getInstance().getState() == AccountManager.AccountState.NORMAL) {
									handleOperation(2,
											currentUserId,
											personBaseInfoEntity.getUserId(),
											personBaseInfoEntity.getAttentionId());
								}
							}
								break;
							case 3: {
								if (AccountManager.getInstance().getState() == AccountManager.AccountState.NORMAL) {
									handleOperation(4,
											currentUserId,
											personBaseInfoEntity.getUserId(),
											personBaseInfoEntity.getAttentionId());
								}
							}
								break;
							}
						}
						break;
					}
				}
			}

		}

		/**
		 * Cancels any in-flight request first so only the latest response reaches DataLoadHandler.
		 * Type 0 reloads from page 1, type 1 fetches the next page, and any other type sends
		 * nothing.
		 */
		final void requestData(Runnable runnable, int type) {
			if (requestHandle != null) {
				requestHandle.cancel();
			}
			String params = null;
			int pageNum = 1;
			switch (type) {
			case 0: {
				pageNum = 1;
			}
				break;
			case 1: {
				// next page after the records already loaded, 30 per page
				pageNum = (adapter.size() + 30 - 1) / 30 + 1;
			}
				break;
			default:
				return;
			}
			// RecordStart carries the page number, and Type repeats activityStatus; any other
			// activityStatus sends no request.
			if (activityStatus == 0) {
				params = "OtherUserid=" + otherUserId + "&CurrentUserID="
						+ currentUserId + "&RecordStart=" + pageNum
						+ "&RecordCount=30&Type=0";
			} else if (activityStatus == 1) {
				params = "OtherUserid=" + otherUserId + "&CurrentUserID="
						+ currentUserId + "&RecordStart=" + pageNum
						+ "&RecordCount=30&Type=1";
			}else{
				return;
			}
			// The returned handle is kept so that the next call can cancel this request.
			requestHandle = new ServiceRequest("AttentionService.aspx",
					"searchotheruserattention", params, new Object[0])
			.execute(new DataLoadHandler(this, type, runnable));
		}

		/**
		 * Reads the cached pages of the current list kind for userName, each a byte array parsed
		 * into an AttentionFansHandler. The adapter is cleared only when the cache has pages. The
		 * method returns true only when every page parsed with records and nothing threw; on an
		 * exception, rows added before it stay in the list.
		 */
		public boolean loadLocalCache() {
			boolean hasResult = false;
			Logger2.debug(TAG, "开始取本地数据结束 " + System.currentTimeMillis());
			ArrayList cachedPages = null;

			if (activityStatus == 0) {
				cachedPages = CacheImageUtil.loadUserXml(userName,
						"kongjianattentioninfo.xml");
			} else if (activityStatus == 1) {
				cachedPages = CacheImageUtil.loadUserXml(userName,
						"kongjianfansinfo.xml");
			}
			Logger2.debug(TAG, "取出本地数据结束 "
					+ ((cachedPages == null) ? null : cachedPages.size())
					+ "   time = " + System.currentTimeMillis());
			if (cachedPages != null && cachedPages.size() > 0) {
				adapter.clearItems();
				ArrayList<UserDetail> totalPost = null;
				// true only if every cached page held records
				boolean allPagesFilled = true;
				try {
					for (int i = 0; i < cachedPages.size(); i++) {
						AttentionFansHandler recordList = new AttentionFansHandler();
						XmlParser<AttentionFansHandler> parser = new XmlParser<AttentionFansHandler>();
						recordList = parser.parse(recordList,
								(byte[]) cachedPages.get(i));
						if (totalPost == null) {
							totalPost = new ArrayList<UserDetail>();
						} else {
							totalPost.clear();
						}
						// addItems already copied the previous page's rows, so clearing that list
						// above does not affect the adapter.
						totalPost = recordList.getFans();

						int pagetotal = recordList.getTotal();
						if (totalPost == null || totalPost.size() <= 0) {
							allPagesFilled = false;
						} else {
							if (i == 0) {
								// The total reported by the first cached page is kept through
								// setTotalCount.
								adapter.setTotalCount(pagetotal);
							}
							adapter.addItems(totalPost);
						}
					}
					hasResult = allPagesFilled;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return hasResult;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AttentionFansItemView view = null;
			// Rows are reused only when they are AttentionFansItemView, and listeners are attached
			// only on inflation. bindData receives viewMode and activityStatus so the row can
			// choose its operation.
			if (convertView != null && (convertView instanceof AttentionFansItemView)) {
				view = (AttentionFansItemView) convertView;
			} else {
				view = (AttentionFansItemView) LayoutInflater.from(
						AttentionFansTabActivity.this).inflate(
								R.layout.attentionfans_listitem, parent, false);
				ItemClickListener listener = new ItemClickListener(view);
				view.getmUserImage().setOnClickListener(listener);
				view.getmOperation().setOnClickListener(listener);
			}
			view.bindData((UserDetail) getItem(position), position,
					viewMode, activityStatus);
			return view;
		}

	}

	/**
	 * Action 1 sends insertattention and needs 4 arguments, action 2 sends deleteattention and
	 * action 4 sends deleteblacklist, each needing 3. A wrong count shows a failure toast, and any
	 * other action is ignored. The arguments must be boxed Integers, except the fourth of action
	 * 1, which must be a UserDetail; other types throw ClassCastException.
	 */
	public void handleOperation(int action, Object ... params) {
		switch (action) {
		case 1: {
			if (params != null && params.length == 4) {

				// Order from ItemClickListener: current user id, the listed user's id, the row's
				// attention id, then the entity.
				int curUserId = (Integer) params[0];
				int curCommentId = (Integer) params[1];
				int curAttentionFansId = (Integer) params[2];

				UserDetail currentSelectedObject = (UserDetail) params[3];
				Logger2.debug(TAG, "curUserId = " + curUserId + "  curCommentId = "
						+ curCommentId + "  curAttentionFansId = "
						+ curAttentionFansId);
				// A zero id, such as when no user is signed in, yields the failure toast instead
				// of a request.
				if (curUserId > 0 && curCommentId > 0) {
					// Looks up the row whose tag equals the boxed attention id. A disabled row
					// means a request is still pending, so the call returns. A row that is not on
					// screen does not stop the request.
					View view = listView.findViewWithTag(curAttentionFansId);
					if (view != null && (view instanceof AttentionFansItemView)) {
						if (((AttentionFansItemView) view).isOperationEnabled()) {
							Logger2.debug(TAG, "可以操作，设置状态");
							((AttentionFansItemView) view).setmOperationEnable(false);
						} else {
							Logger2.debug(TAG, "服务器状态没有返回，不做处理");
							return;
						}
					} else {
						Logger2.debug(TAG, "没有找到view");
					}
					// Any earlier popup is scheduled to close before the field is replaced, so
					// only the newest popup stays tracked for onDestroy and finish.
					if (progressPopup != null) {
						progressPopup.scheduleTryDismiss();
					}
					progressPopup = new CommonPopupWindow(this);
					progressPopup.showFor("关注请求中，请稍后！",
							500, 0, false,
							new AttentionActionCallback(this));

					if (progressPopup != null) {
						progressPopup.showNow();
					}
					String attentionitem = "AddUserID=" + curUserId
							+ "&AttentionUserID=" + curCommentId
							+ "&GroupID=0" + "&AttetionID="
							+ curAttentionFansId;

					// The attention id also rides on the request, and the response handler gets
					// the entity and the target user id to update the row.
					new ServiceRequest("AttentionService.aspx",
							"insertattention", attentionitem,
							new Object[]{Integer.valueOf(curAttentionFansId)})
							.execute(new AttentionResponseHandler(this,
									currentSelectedObject, curCommentId));
				} else {
					ToastUtils.showShort(this, "关注失败，请稍后再试！");
				}
			} else {
				ToastUtils.showShort(this, "关注失败，请稍后再试[1]！");
			}
		}
			break;
		case 2: {
			if (params != null && params.length == 3) {
				int curUserId = (Integer) params[0];
				int curCommentId = (Integer) params[1];
				int curAttentionFansId = (Integer) params[2];

				Logger2.debug(TAG, "curUserId = " + curUserId + "  curCommentId = "
						+ curCommentId + "  curAttentionFansId = "
						+ curAttentionFansId);
				if (curUserId > 0 && curCommentId > 0) {
					View view = listView.findViewWithTag(curAttentionFansId);
					if (view != null && (view instanceof AttentionFansItemView)) {
						if (((AttentionFansItemView) view).isOperationEnabled()) {
							Logger2.debug(TAG, "可以操作，设置状态");
							((AttentionFansItemView) view).setmOperationEnable(false);
						} else {
							Logger2.debug(TAG, "服务器状态没有返回，不做处理");
							return;
						}
					} else {
						Logger2.debug(TAG, "没有找到view");
					}
					if (progressPopup != null) {
						progressPopup.scheduleTryDismiss();
					}
					progressPopup = new CommonPopupWindow(this);
					progressPopup.showFor("取消中，请稍后！",
							500, 0, false,
							new AttentionCancelCallback(this));
					if (progressPopup != null) {
						progressPopup.showNow();
					}
					String attentionitem = "AttentionUserID=" + curCommentId
							+ "&CurrentUserID=" + curUserId + "&AttetionID="
							+ curAttentionFansId;

					// The response handler gets only the target user id; AttentionCancelCallback
					// is attached to the popup.
					new ServiceRequest("AttentionService.aspx",
							"deleteattention", attentionitem,
							new Object[]{Integer.valueOf(curAttentionFansId)})
							.execute(new AttentionCancelHandler(this,
									curCommentId));
				} else {
					ToastUtils.showShort(this, "取消关注失败，请稍后再试！");
				}
			} else {
				ToastUtils.showShort(this, "关注失败，请稍后再试[1]！");
			}
		}
			break;
		case 4: {
			if (params != null && params.length == 3) {
				int curUserId = (Integer) params[0];
				int curCommentId = (Integer) params[1];
				int curAttentionFansId = (Integer) params[2];

				Logger2.debug(TAG, "curUserId = " + curUserId + "  curCommentId = "
						+ curCommentId + "  curAttentionFansId = "
						+ curAttentionFansId);
				if (curUserId > 0 && curCommentId > 0) {
					View view = listView.findViewWithTag(curAttentionFansId);
					// The pending check here applies to SearchPersonItemView rows; any other view
					// found by the tag falls through to the request.
					if (view != null && (view instanceof SearchPersonItemView)) {
						if (((SearchPersonItemView) view).isOperationEnabled()) {
							Logger2.debug(TAG, "可以操作，设置状态");
							((SearchPersonItemView) view)
									.setmOperationEnable(false);
						} else {
							Logger2.debug(TAG, "服务器状态没有返回，不做处理");
							return;
						}
					} else {
						Logger2.debug(TAG, "没有找到view");
					}
					if (progressPopup != null) {
						progressPopup.scheduleTryDismiss();
					}
					progressPopup = new CommonPopupWindow(this);
					progressPopup.showFor("移出请求中，请稍后！",
							500, 0, false, null);
					if (progressPopup != null) {
						progressPopup.showNow();
					}
					// Only the two user ids identify the blacklist entry; the attention id is
					// logged but not sent.
					String attentionitem = "BlackUserID=" + curCommentId
							+ "&UserID=" + curUserId;
					
					new ServiceRequest("AttentionService.aspx",
							"deleteblacklist", attentionitem, new Object[0])
							.execute(new RemoveBlacklistHandler(this,
									curCommentId));
					
				} else {
					ToastUtils.showShort(this, "移除黑名单失败，请稍后再试！");
				}
			} else {
				ToastUtils.showShort(this, "移除黑名单失败，请稍后再试！");
			}
		}
			break;
		}
	}

	/**
	 * This field is set before onCreate runs, so scheduleReload always finds it when called
	 * from initViews.
	 */
	Runnable loadTask = new ListLoadTask(this);


	// So we can keep track of where we were
	private int firstVisibleItem = 0;
	/**
	 * Top pixel offset of the first visible child at the last stored onScroll; together with
	 * firstVisibleItem it is the position each call compares against.
	 */
	private int firstItemOffset = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible,
			int visibleItemCount, int totalItemCount) {
		// When the footer is attached and the last child reaches the list's bottom edge, status 0
		// starts a next-page load. Otherwise statuses 2 and 3 are hidden again.
		if (footerView.getParent() == listView
				&& listView.getChildAt(listView.getChildCount() - 1)
				.getBottom() >= listView.getHeight()) {
			if (footerView.getStatus() == 0) {
				footerView.showLoading();
				adapter.requestData(null, 1);
			}
		} else if ((footerView.getStatus() == 2)
				|| (footerView.getStatus() == 3)) {
			footerView.hideAll();
		}

		int curFirstItem = view.getFirstVisiblePosition();
		View firstChild = view.getChildAt(0);
		Logger2.debug(TAG, "onscrolling");
		if (firstChild != null) {
			int curOffset = firstChild.getTop();
			Logger2.debug(TAG, "diangeonscroll curFirstItem = " + curFirstItem
					+ "   firstItem = " + firstVisibleItem + "   curOffset = "
					+ curOffset + "   offset = " + firstItemOffset);
			// 35: attention tab, 36: fans tab
			if ((curFirstItem > firstVisibleItem)
					|| ((curFirstItem == firstVisibleItem) && (curOffset < firstItemOffset))) {
				isScrollingDown = true;
				// While the list still sits below its parent's top, it pops and returns before
				// storing the position, so the next call compares against the older one.
				if (listView.getTop() > 0) {
					if (scrollState != SCROLL_STATE_FLING) {
						if (activityStatus == 0) {
							onStackPop(35);
						} else {
							onStackPop(36);
						}
					}
					return;
				} else {
					if (scrollState != SCROLL_STATE_FLING) {
						if (activityStatus == 0) {
							onStackPush(35);
						} else {
							onStackPush(36);
						}
					}
				}
			}
			// Scrolling back toward the top always pops, unless the list is flinging.
			if ((curFirstItem < firstVisibleItem)
					|| ((curFirstItem == firstVisibleItem) && (curOffset > firstItemOffset))) {
				isScrollingDown = false;
				if (scrollState != SCROLL_STATE_FLING) {
					if (activityStatus == 0) {
						onStackPop(35);
					} else {
						onStackPop(36);
					}
				}
			}

			firstVisibleItem = curFirstItem;
			firstItemOffset = curOffset;
		}
	}

	@Override
	public void onStackPush(int height) {
		// The argument is the id from onScroll (35 or 36). The own view forwards only its own id
		// to the parent group, while other-user views forward any id.
		if ((height == getActivityId()) || (viewMode != 1)) {
			if (getParentGroup() != null) {
				getParentGroup().onWindowCreated(height);
			}
		}
	}

	@Override
	protected void onStackPop(int height) {
		if ((height == getActivityId()) || (viewMode != 1)) {
			if (getParentGroup() != null) {
				getParentGroup().onWindowDestroyed(height);
			}
		}
	}

	@Override
	protected void onStackClear(int height) {
		// Same gate as push and pop, but forwarded as onWindowPaused.
		if ((height == getActivityId()) || (viewMode != 1)) {
			if (getParentGroup() != null) {
				getParentGroup().onWindowPaused(height);
			}
		}
	}

	@Override
	protected void onStart() {
		Logger2.debug(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Logger2.debug(TAG, "onReStart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The own view with statsPaused set reports resume here and clears the flag, which hands
		// stats reporting back to window selection.
		if (viewMode == 1 && statsPaused) {
			Log.d("MobclickAgent", "自己的好友onResume");
			MobclickAgent.onResume(this);
			statsPaused = false;
		}
	}

	@Override
	protected void onPause() {
		Logger2.debug(TAG, "onPause");
		Log.d("MobclickAgent", "好友onPause");
		super.onPause();
		// Pause is reported from the lifecycle only while statsPaused holds, which mirrors
		// onResume.
		if (statsPaused && viewMode == 1) {
			Log.d("MobclickAgent", "好友MobclickAgent.onPause()");
			MobclickAgent.onPause(this);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super, so the pause that follows a back press is reported from onPause.
		statsPaused = true;
	}

	@Override
	protected void onDestroy() {
		Logger2.debug(TAG, "onDestroy");
		// Undoes the registration made in initViews; the field is nulled so it is unregistered
		// only once.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		if (progressPopup != null) {
			progressPopup.forceDismiss();
			progressPopup = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		Logger2.debug(TAG, "finish");
		// A gentle dismiss here, whereas onDestroy forces the popup closed.
		if (progressPopup != null) {
			progressPopup.scheduleTryDismiss();
		}
		super.finish();
	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		// Reloads after five minutes, or on the attention tab when
		// RelationActivityGroup.needRefresh is set. For example, last refresh at 100000 ms and
		// selection at 400000 ms gives 300000 ≥ 300000, so it reloads and stores 400000.
		if (SystemClock.uptimeMillis() - lastRefreshTime >= refreshInterval
				|| (RelationActivityGroup.needRefresh && activityStatus == 0)) {
			if (loadingView != null && loadingView.isLoadingEnabled()) {
				loadingView.showLoading("移动练歌房", 0);
			}
			scheduleReload();
			lastRefreshTime = SystemClock.uptimeMillis();
		}
		// Without statsPaused, the own view reports stats on window selection, and
		// onWindowDeselected reports the matching pause.
		if (viewMode == 1 && !statsPaused) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		if (viewMode == 1 && !statsPaused) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		// Clearing the selection restores the bitmaps of the window's view tree;
		// notifySelectionChanged recycles them.
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}
}
