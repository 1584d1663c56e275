/*
 * Hosts two swipeable child pages, a recommendation page and a live home page keyed by the ids 53
 * and 54, under a top menu bar whose tab buttons and sliding pointer follow the selected page. It
 * also gates the live button behind login: runIfLoggedIn either runs the action at once or parks
 * it in pendingAction while the user logs in, and onRestart runs the parked action once the
 * account has become normal. The live action reads the room id cached on the current user and
 * falls back to background tasks when none is cached. fetchLiveRoom writes a found room id back
 * through saveLiveRoomStateC and saveLiveRoomStateD. A broadcast receiver, registered in
 * loadUserInfo and unregistered in onDestroy, refreshes the user fields and blanks the cached room
 * id when the account changes.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.live.LiveHomeAty;
import com.pelmezo.ktvdaren.activities.live.LiveRoomAty;
import com.pelmezo.ktvdaren.activities.live.LiveRoomManageAty;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.model.SlidingPointer;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.LoginHelper;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.XmlParser;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.AccountManager.AccountState;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.model.family.FamilyStatistics;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;
import com.pelmezo.ktvdarenlib.model.live.RoomStatus;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

public class HomeGroupActivity extends BasicActivityGroup {

	private ImageButton sidebarButton;
	private ImageButton liveButton;
	private ImageButton searchButton;
	private Button recommendTabButton;
	private Button liveTabButton;
	private BasicTopMenubar topMenubar;
	private SlidingPointer slidingPointer;

	/**
	 * Account state captured at creation; onRestart compares it with the current state to tell
	 * whether a parked action was waiting on a login.
	 */
	private boolean isNormalAccount;
	private AccountChangeReceiver accountReceiver;
	protected ConfirmPwDialog confirmPwDialog;
	UserInfoEntity userInfo;
	String encryptedUserId;
	int userId;
	/**
	 * Action parked by runIfLoggedIn while the user is sent to log in; onRestart runs it once the
	 * account is normal, or drops it if the account is still not normal.
	 */
	Runnable pendingAction;
	private LoadingDialog loadingDialog;
	private LiveHomeEntity liveHomeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.home_group_aty);

		super.onCreate(savedInstanceState);

		isNormalAccount = AccountManager.getInstance().getState() == AccountState.NORMAL;

		// Child page ids: onChildAttached maps 53 to RecommendTabActivity and 54 to LiveHomeAty,
		// and onChildDeselected maps them to pointer positions 0 and 1.
		int[] arr = { 53, 54 };

		// 53 is the page shown first, which matches initTopMenubar marking index 0 of the pointer as
		// selected.
		setupTabs(arr, 53);
		loadUserInfo();
	}

	/**
	 * Looks up the menu bar views and sets them up for the first page: pointer at index 0 and the
	 * recommend tab button disabled, so the tab already shown cannot be chosen again.
	 */
	private void initTopMenubar() {
		topMenubar = (BasicTopMenubar) findViewById(R.id.home_custom_menubar);
		sidebarButton = (ImageButton) findViewWithTouch(R.id.btn_menubar_left_sidebar);
		liveButton = (ImageButton) findViewWithTouch(R.id.btn_goto_live_or_live_manager);
		searchButton = (ImageButton) findViewById(R.id.btn_search);
		recommendTabButton = (Button) findViewWithTouch(R.id.home_tv_recommend_page);
		liveTabButton = (Button) findViewWithTouch(R.id.home_tv_live_page);
		slidingPointer = (SlidingPointer) topMenubar
				.findViewById(R.id.home_topbar_slidingpointer);
		slidingPointer.selectIndex(0, false);
		slidingPointer.setVisibility(View.VISIBLE);
		recommendTabButton.setEnabled(false);
		recommendTabButton.setEnabled(false);
	}

	private void bindListeners() {
		ButtonClickListener buttonClickListener = new ButtonClickListener();
		sidebarButton.setOnClickListener(buttonClickListener);
		liveButton.setOnClickListener(buttonClickListener);
		searchButton.setOnClickListener(buttonClickListener);
		topMenubar.setOnMenuBarPositionListener(new MenuBarPositionListener());
	}

	/**
	 * Fills userId and encryptedUserId from the current account when there is one, and leaves them
	 * at their defaults otherwise; it then registers the account-change receiver that onDestroy
	 * unregisters.
	 */
	private void loadUserInfo() {
		userInfo = getCurrentUserInfo();
		if (userInfo != null) {
			userId = userInfo.getUserid();
			UserInfoEntity currentUser = AccountManager.getInstance()
					.getCurrentUser(this);
			if (currentUser != null) {
				encryptedUserId = currentUser.getEncryptuserid();
			}
		}

		accountReceiver = new AccountChangeReceiver();
		registerReceiver(accountReceiver,
				new IntentFilter(AccountManager.CUR_ACCOUNT_CHANGED_ACTION));
	}

	@Override
	public void onRestart() {
		Log.d("HomeGroupActivity", "onRestart  " + getClass().getName());
		// A parked action runs only when the activity started without a normal account and the
		// account is now normal. Example: a guest taps the live button, logs in and returns. If
		// the account is still not normal the action is dropped, and if it was normal from the
		// start the field is left as is.
		super.onRestart();
		/*
		 * 检查pendingAction保存的动作
		 */
		if (!isNormalAccount
				&& pendingAction != null
				&& AccountManager.getInstance().getState() == AccountState.NORMAL) {
			// Refreshed before pendingAction runs because LiveEntryRunnable reads userId, userInfo
			// and encryptedUserId.
			userInfo = getCurrentUserInfo();
			if (userInfo != null) {
				userId = userInfo.getUserid();
				UserInfoEntity currentUser = AccountManager.getInstance()
						.getCurrentUser(this);
				if (currentUser != null) {
					encryptedUserId = currentUser.getEncryptuserid();
				}
			}
			pendingAction.run();
			// Marking the account normal stops the same pendingAction from running again on a
			// later restart.
			isNormalAccount = true;
		} else if (AccountManager.getInstance().getState() != AccountState.NORMAL)
			pendingAction = null;

		// Any password dialog still open is closed when the user returns.
		if (confirmPwDialog != null) {
			confirmPwDialog.dismiss();
			confirmPwDialog = null;
		}
	}

	/**
	 * 已登录时直接执行runnable，否则引导用户登录
	 */
	public void runIfLoggedIn(Runnable runnable, Context context) {
		// A newer request replaces any earlier parked action, so only the latest one can run after
		// login.
		if (pendingAction != null) {
			pendingAction = null;
		}
		// EXPIRED goes to the login screen and GUEST gets a login dialog; in both cases the
		// runnable waits in pendingAction for onRestart. Any other state runs nothing and parks
		// nothing.
		switch (AccountManager.getInstance().getState()) {
		case NORMAL:
			runnable.run();
			break;
		case EXPIRED:
			pendingAction = runnable;
			LoginHelper.gotoLogin(this);
			break;
		case GUEST:
			pendingAction = runnable;
			LoginHelper.createLoginDialog(this, new HomeGroupDialogListener(
					this));
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in loadUserInfo.
		unregisterReceiver(accountReceiver);
	}

	@Override
	protected void initViews() {
		initTopMenubar();
		bindListeners();
	}

	@Override
	protected ViewGroup createContainer() {
		return (ViewGroup) findViewById(R.id.guangchang_custom_container);
	}

	@Override
	protected MyViewPager createViewPager() {
		return (MyViewPager) findViewById(R.id.home_custom_viewpager);
	}

	/**
	 * 在后台执行房间查询任务
	 */
	@SuppressLint("NewApi")
	final void startRoomLookupTask() {
		// On API 11 and later the task goes to the thread pool executor instead of the default
		// serial one, so it does not wait behind other AsyncTasks; an error while starting it is
		// only printed.
		AsyncTask<Void, Void, Integer> task = new RoomStateCheckTask(this);

		try {
			if (Build.VERSION.SDK_INT >= 11)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据登录用户ID获取该用户的房间信息
	 * 
	 * @return 成功返回0，失败返回-1
	 */
	final int fetchLiveRoom() {

		String URL = "http://live.service.example/RoomService.aspx";
		// Blocking GET, so this must run off the main thread. It returns 0 only when the response
		// parses and carries a non-empty room id, which is then cached on the current user with
		// both flags set; a null response, a failed parse or an empty id give -1.
		byte[] data = HttpHelper.get(URL, new String[][] {
				{ "op", "getroombyuid" },
				{ "uid", "" + userId } });

		if (data != null) {
			liveHomeInfo = XmlParser
					.parseXml(LiveHomeEntity.class, data);
			if (liveHomeInfo != null && !liveHomeInfo.getRoomid().equals("")) {
				String liveRoomID = liveHomeInfo.getRoomid();
				saveLiveRoomStateD(liveRoomID);
				saveLiveRoomStateC(liveRoomID);
				return 0;
			}
		}

		return -1;
	}

	/**
	 * 在家族成员列表中查找当前用户，未找到返回-1
	 */
	final int findUserRankPosition() {
		// Returns -1 both when the request yields no list and when no entry matches userId.
		List<FamilyStatistics> users = UserService.getFamilyUsers(userId,
				3, 1, 60);

		int index = -1;
		if (users != null)
			index = findUserIndex(users);

		return index;
	}

	/**
	 * Linear scan that returns getActiveCount of the first entry whose getOnlineCount equals
	 * userId, or -1 when none does; an empty list gives -1.
	 */
	private int findUserIndex(List<FamilyStatistics> users) {
		int count = users.size();

		for (int i = 0; i < count; i++) {
			if (userId == users.get(i).getOnlineCount()) {
				return users.get(i).getActiveCount();
			}
		}

		return -1;
	}

	/**
	 * 在后台执行家族检查任务
	 */
	@SuppressLint("NewApi")
	final void startFamilyCheckTask() {

		// Started on the thread pool executor on API 11 and later, like the room lookup task.
		AsyncTask<Void, Void, Integer> task = new RoomCreateTask(this);
		try {
			if (Build.VERSION.SDK_INT >= 11)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建房间，同步网络请求
	 * 
	 * @return 服务器返回的结果码，请求失败返回-1
	 */
	int insertRoomRemote(String room, String uid, String mtp,
			String speech) {
		String URL = "http://live.service.example/RoomService.aspx";
		// Synchronous POST, so callers must be off the main thread. The XML reply is read through
		// ResultStrHandler and its result code returned; -1 also stands for no response at all.
		byte[] bytes = HttpHelper.post(URL, new String[][] {
				{ "op", "insertroom" },
				{ "room", room },
				{ "uid", uid },
				{ "mtp", mtp },
				{ "speech", speech }, });

		if (bytes != null) {
			com.pelmezo.ktvdarenlib.util.XmlParser p = new com.pelmezo.ktvdarenlib.util.XmlParser<>();
			ResultStrHandler resultStrHandler = new ResultStrHandler();
			p.parse(resultStrHandler, bytes);
			return resultStrHandler.getResult().getCode();
		} else
			return -1;
	}

	@SuppressLint("NewApi")
	void startCreateRoomTask(String roomName) {
		// The room name goes to the task's constructor; it is started on the thread pool executor
		// on API 11 and later, like the other tasks.
		AsyncTask<Void, Void, Integer> task = new RoomLinkTask(this, roomName);

		try {
			if (Build.VERSION.SDK_INT >= 11)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Writes both ids into the instance state bundle under these keys.
		outState.putInt("curUserID", userId);
		outState.putString("curUserIDEncrypted", encryptedUserId);
	}

	final String findRoomIdByNick() {
		ImClient imClient = ImClient.getInstance();
		// Single-slot array used as an output parameter that createGroup fills. The id is returned
		// only when the call returns 0 and the slot was filled; otherwise the method returns null.
		String[] roomid = new String[1];
		if (imClient.createGroup(userInfo.getUsernick(), "", roomid,
				3) == 0
				&& roomid[0] != null)
			return roomid[0];
		else
			return null;
	}

	/**
	 * 打开主播房间管理界面
	 */
	void openLiveRoomManager(String id) {
		Intent intent = new Intent();
		// Passes first=true together with the room id and this user's encrypted id as the host.
		intent.putExtra("first", true);
		intent.putExtra("groupIDEncrypted", id);
		intent.putExtra("hostIDEncrypted", encryptedUserId);
		intent.setClass(getBaseContext(), LiveRoomManageAty.class);
		launchIntent(intent);
	}

	/**
	 * 打开某个直播间 参数：1.直播间号码
	 */
	void openLiveRoom(String roomID, String roomHostID) {
		Intent intent = new Intent();
		intent.putExtra("groupIDEncrypted", roomID);
		intent.putExtra("hostIDEncrypted", roomHostID);
		intent.setClass(getBaseContext(), LiveRoomAty.class);
		launchIntent(intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_UP switches tabs. Returning false leaves the event unconsumed, so the
		// buttons still get their normal touch handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.home_tv_recommend_page:
				switchTab(53);
				break;
			case R.id.home_tv_live_page:
				switchTab(54);
				break;
			}
		}

		return false;
	}

	@Override
	public void onChildAttached(int id) {
		// Shows the child page for the attached id; ids other than 53 and 54 are ignored.
		switch (id) {
		case 53:
			showActivity(id, 50, RecommendTabActivity.class);
			break;
		case 54:
			showActivity(id, 99, LiveHomeAty.class);
			break;
		}
	}

	/**
	 * id为1时将当前子窗口标识为销毁状态
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// When the scroll state becomes 1, the page currently shown is reported to the parent
		// group as destroyed.
		switch (state) {
		case 1:
			this.onWindowDestroyed(getCurrentChildId());
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onChildDeselected(int id) {
		// Moves the pointer to the given tab, disables that tab's button and enables the other.
		// Example: 54 puts the pointer at 1, enables the recommend button and disables the live
		// button.
		switch (id) {
		case 53:
			slidingPointer.selectIndex(0, true);
			recommendTabButton.setEnabled(false);
			liveTabButton.setEnabled(true);
			break;
		case 54:
			slidingPointer.selectIndex(1, true);
			recommendTabButton.setEnabled(true);
			liveTabButton.setEnabled(false);
			break;
		}
	}

	@Override
	public void onWindowCreated(int id) {
		// Window events are forwarded to the parent group only for the child currently shown, so
		// events from other pages are dropped.
		if (id == getCurrentChildId())
			getParentGroup().onWindowCreated(id);
	}

	@Override
	public void onWindowDestroyed(int id) {
		if (id == getCurrentChildId())
			getParentGroup().onWindowDestroyed(id);
	}

	@Override
	public void onWindowPaused(int id) {
		if (id == getCurrentChildId())
			getParentGroup().onWindowPaused(id);
		return;
	}

	final String getLiveRoomIdIfEnabled() {
		String ID = "";

		// Also refreshes the userInfo field. Returns the cached room id only when flag one is set;
		// otherwise, including when there is no user or no room status, it returns an empty
		// string.
		userInfo = getCurrentUserInfo();
		if (userInfo != null) {
			RoomStatus roomStatus = userInfo.getLiveroom();
			if (roomStatus != null && roomStatus.isFlagOne()) {
				ID = roomStatus.getId();
			}
		}
		return ID;
	}

	final String getLiveRoomIdIfStarted() {
		String ID = "";

		// Same as getLiveRoomIdIfEnabled but checks flag two; LiveEntryRunnable treats the empty
		// string as no started room.
		userInfo = getCurrentUserInfo();
		if (userInfo != null) {
			RoomStatus roomStatus = userInfo.getLiveroom();
			if (roomStatus != null && roomStatus.isFlagTwo()) {
				ID = roomStatus.getId();
			}
		}
		return ID;
	}

	/**
	 * 修改保存的房间信息 C标志variable.liveroom 的flagone
	 * 
	 * @param roomID
	 *            房间ID
	 */
	void saveLiveRoomStateC(String roomID) {
		UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(
				this);
		// The existing status is read from the userInfo field but attached to the freshly fetched
		// current user before saving. This method sets flag one and never clears it, so a call
		// with an empty id keeps the flag and blanks the id.
		RoomStatus status = this.userInfo.getLiveroom();

		if (status == null)
			status = new RoomStatus();
		/*
		 * 更新信息, 这里不管是否启用这个房间都将这个房间ID保存
		 */
		status.setFlagOne(true);
		status.setId(roomID);
		userInfo.setLiveroom(status);
		AccountManager.getInstance().saveCurrentUser(this);

	}

	/**
	 * 修改保存的房间信息 D标志variable.liveroom 的flagtwo
	 * 
	 * @param roomID
	 *            房间ID
	 */
	void saveLiveRoomStateD(String roomID) {
		UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(
				this);
		// Same steps as saveLiveRoomStateC, for flag two. Example: the account receiver calls both
		// with an empty string, leaving both flags true and the id empty; getLiveRoomIdIfStarted
		// then returns an empty string, so the live button looks the room up again.
		RoomStatus status = this.userInfo.getLiveroom();
		if (status == null)
			status = new RoomStatus();
		/*
		 * 更新信息, 这里不管是否启用这个房间都将这个房间ID保存
		 */
		status.setFlagTwo(true);
		status.setId(roomID);
		userInfo.setLiveroom(status);

		AccountManager.getInstance().saveCurrentUser(this);
	}

	private void launchIntent(Intent intent) {
		startActivity(intent);
	}

	private class AccountChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			final String action = data.getAction();
			Log.d("action", action);
			// On an account switch the cached room id is blanked before userId and encryptedUserId
			// are taken from the new user, so a room id cached for the previous account is not
			// reused.
			if (AccountManager.CUR_ACCOUNT_CHANGED_ACTION.equals(action)) {
				userInfo = getCurrentUserInfo();
				if (userInfo != null) {
					saveLiveRoomStateC("");
					saveLiveRoomStateD("");

					userId = userInfo.getUserid();

					encryptedUserId = userInfo.getEncryptuserid();
				}
			}
		}
	}

	/*----------------Internal Class---------------*/

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_menubar_left_sidebar:
				// The sidebar is reset only when this group sits inside a MainActivityGroup.
				if (getParentGroup() != null
						&& getParentGroup() instanceof MainActivityGroup)
					((MainActivityGroup) getParentGroup()).resetSidebar();
				break;
			case R.id.btn_goto_live_or_live_manager:
				// Wrapped in a runnable so the action can be parked while the user logs in and run
				// later from onRestart.
				runIfLoggedIn(new LiveEntryRunnable(v), HomeGroupActivity.this);
				break;
			case R.id.btn_search:
				startActivity(new Intent(HomeGroupActivity.this,
						SearchPersonAndSongActivityGroup.class));
				break;
			}
		}

	}

	/**
	 * 与onClick( ) 对应的点击动作
	 * 
	 */
	class LiveEntryRunnable implements Runnable {
		final HomeGroupActivity activity = HomeGroupActivity.this;
		private int viewId;

		public LiveEntryRunnable(View v) {
			// Only the view id is kept, not the view, because the runnable may run after a login
			// round trip.
			this.viewId = v.getId();
		}

		@Override
		public void run() {
			switch (viewId) {
			case R.id.btn_goto_live_or_live_manager:
				// Flow: with no user id a toast is shown; with no encrypted id room info is loaded
				// in the background; with no started room id the room is looked up; otherwise
				// resources are released and the room opens with this user as host.
				if (userId != 0) {
					encryptedUserId = userInfo.getEncryptuserid();
					if (encryptedUserId != null) {
						String roomID = getLiveRoomIdIfStarted();
						if ("".equals(roomID)) {
							showLoading("正在进入房间，请稍后...");
							startRoomLookupTask();
						} else {
							AppCleanup.release();
							openLiveRoom(roomID, encryptedUserId);
						}
					} else {
						showLoading("正在进入房间，请稍后...");
						new RoomInfoLoadTask(this).executeParallel();
					}
				} else {
					hideLoading();
					ToastUtils.showShort(getBaseContext(), "请登录后再创建房间");
				}
				break;
			}
			// Resetting the id makes any later run of this instance do nothing, since 0 matches no
			// case.
			viewId = 0;
		}
	}

	/**
	 * 监听顶部菜单栏的位置变化
	 */
	private class MenuBarPositionListener implements
			AbstractActivityGroup.ActivityChangeListener {
		@Override
		public void onWindowReady(int windowID, int pos) {
			// Only window 0 changes the pointer: position 3 shows it, position 2 hides it, and
			// other positions leave it as it is.
			if (windowID == 0) {
				if (pos == 3) {
					slidingPointer.setVisibility(View.VISIBLE);
				} else if (pos == 2) {
					slidingPointer.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private void showLoading(String msg) {
		// The dialog is created lazily on the parent group; a null message keeps the text from the
		// previous call.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(getParentGroup());
		}
		if (msg != null) {
			loadingDialog.setMessage(msg);
		}
		loadingDialog.show();
	}

	final void hideLoading() {
		// Does nothing if showLoading was never called.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 获取当前登录用户的信息
	 */
	final UserInfoEntity getCurrentUserInfo() {
		return AccountManager.getInstance().getCurrentUser(this);
	}

}
