/*
 * Shows the signed-in user's personal center as a pull-to-refresh list with one row. That row
 * carries the nickname, the avatar and entry points to account, settings, security, QR card,
 * badges, gifts, favorites, room, family, feedback and blacklist. onCreate leaves at once when no
 * user is signed in; otherwise it registers a receiver for account changes and avatar edits and
 * builds the list through loadUserInfo. Row clicks go through MenuClickListener, which either
 * starts another screen or calls enterMyRoom or openFamily. Room and family data are cached on the
 * current UserInfoEntity and saved through AccountManager.saveCurrentUser, so later taps can skip
 * the network lookups.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.family.FamilyActivityGroup;
import com.pelmezo.ktvdaren.activities.live.LiveRoomAty;
import com.pelmezo.ktvdaren.activities.live.LiveRoomManageAty;
import com.pelmezo.ktvdaren.intergral.PresentDisplayAty;
import com.pelmezo.ktvdaren.model.CircleImageView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.XMLHandler.XmlParser;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.model.family.FamilyStatistics;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;
import com.pelmezo.ktvdarenlib.model.live.RoomStatus;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

/**
 * 个人中心：显示当前登录用户的信息及各功能入口
 */

public class UserInfoActivity extends BaseAty implements AbsListView.OnScrollListener {

	protected static final String TAG = UserInfoActivity.class.getSimpleName();
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * receiver run there; it delays the avatar refresh by one second.
	 */
	private Handler handler = new Handler();
	private PullToRefreshListView listView;
	private UserInfoAdapter adapter;
	private View backButton;
	private TextView titleView;
	private String username = "";
	private CircleImageView headImage;
	private TextView nameView;

	/**
	 * Registered in onCreate and unregistered in finish, where it is set to null so a second
	 * finish call does not unregister it twice.
	 */
	private UserInfoReceiver receiver;

	String encryptedUserId;

	/**
	 * userId drives every server lookup below and the receiver updates it on account change, while
	 * currentUserId is only set in loadUserInfo and gates the badge and favorites entries.
	 */
	int userId;

	String headUrl;

	UserInfoEntity userInfo;

	/**
	 * Passed unchanged to the badge screen as WoStatus; nothing in this class modifies it.
	 */
	private int woStatus = 1;

	/**
	 * Re-read from the current user on each badge tap before being sent as curUserExp.
	 */
	private int exp;

	private LinearLayout accountLayout;
	private LinearLayout settingLayout;
	private LinearLayout secureLayout;
	private LinearLayout qrCodeLayout;
	private LinearLayout feedbackLayout;
	private LinearLayout honorLayout;
	private LinearLayout giftLayout;
	private LinearLayout favoriteLayout;
	private LinearLayout roomLayout;
	private LinearLayout familyLayout;
	private LinearLayout blacklistLayout;
	int currentUserId;

	/**
	 * Created lazily by showLoading with the base context and reused afterwards.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Created by FamilyInfoTask; onDestroy dismisses it if the activity is torn down while that
	 * task is still running.
	 */
	LoadingDialog familyLoadingDialog;

	/**
	 * Holds the last room lookup response parsed by fetchLiveRoomInfo.
	 */
	private LiveHomeEntity liveHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_activity);

		// Without a signed-in user nothing below can render, so the screen closes right after the
		// toast and no receiver is registered.
		if (AccountManager.getInstance().getCurrentUser(UserInfoActivity.this) == null) {
			ToastUtils.showShort(UserInfoActivity.this, "请先登录");
			finish();
			return;
		}

		// Listens for account switches and the avatar-edit broadcast so the header row can be
		// refreshed while this screen stays open.
		IntentFilter filter = new IntentFilter(AccountManager.CUR_ACCOUNT_CHANGED_ACTION);
		filter.addAction("UPDATEEDITPHOTO");
		receiver = new UserInfoReceiver();
		registerReceiver(receiver, filter);
		loadUserInfo();
	}

	@Override
	public void finish() {
		// Unregistering in finish stops updates as soon as the user leaves; an exception from
		// unregisterReceiver is printed and ignored so super.finish still runs.
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finish();
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo() {
		// Does nothing when no user is signed in, which leaves the list and top bar unbound.
		// Calling it again replaces the adapter, and that redraws the single row with fresh user
		// data.
		userInfo = AccountManager.getInstance().getCurrentUser(UserInfoActivity.this);
		if (userInfo != null) {
			encryptedUserId = userInfo.getEncryptuserid();
			userId = userInfo.getUserid();
			currentUserId = userInfo.getUserid();
			username = userInfo.getUsername();

			// 得到列表
			listView = (PullToRefreshListView) findViewById(R.id.userinfo_listview);
			// The adapter reads userInfo when the row is drawn, so userInfo must be assigned
			// before the list asks for its view.
			adapter = new UserInfoAdapter();
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);

			// 标题
			backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
			backButton.setOnClickListener(new MenuClickListener());

			titleView = (TextView) findViewById(R.id.topbar_txt_title);
			titleView.setText(R.string.edit_title_txt);
		}
	}

	@Override
	protected void onDestroy() {
		if (familyLoadingDialog != null) {
			if (familyLoadingDialog.isShowing()) {
				familyLoadingDialog.dismiss();
			}
		}
		super.onDestroy();

	}

	public void loadHeadImage() {
		// Falls back to the default avatar resource; getView sets headImage and headUrl before it
		// calls this method.
		headImage.loadUrlWithResource(headUrl,
				R.drawable.personalinfo_defaultheadimage_style2);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		View topChild = view.getChildAt(0);
		if (topChild != null) {
			if (firstVisibleItem == 0) {
				int[] headerPos = new int[2];
				listView.getLocationOnScreen(headerPos);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Presents the whole profile page as a single list row so it can sit inside the
	 * pull-to-refresh list.
	 */
	public class UserInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Exactly one row, so position is always 0 and getItem and getItemId carry no data.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout userInfoListItem = null;
			// The recycled row is reused when one is given, but all bindings below are redone
			// either way, so the row always reflects the current userInfo.
			if (convertView == null) {
				userInfoListItem = (LinearLayout) LayoutInflater.from(UserInfoActivity.this).inflate(
						R.layout.userinfo_list_item, parent,false);
			} else {
				userInfoListItem = (LinearLayout) convertView;
			}
			// One listener instance serves every entry; MenuClickListener dispatches on the id of
			// the clicked view.
			MenuClickListener listener = new MenuClickListener();
			userInfoListItem.setOnClickListener(listener);
			// These view fields are reassigned on each getView call, and the receiver later writes
			// into them.
			nameView = (TextView) userInfoListItem.findViewById(R.id.user_name);
			nameView.setText(CacheImageUtil.trimOrEmpty(userInfo.getUsernick()));
			headImage = (CircleImageView) userInfoListItem.findViewById(R.id.userinfo_image);
			headUrl = userInfo.getUserhead();
			loadHeadImage();

			accountLayout = (LinearLayout) userInfoListItem.findViewById(R.id.user_account);
			accountLayout.setOnClickListener(listener);

			// 系统设置
			settingLayout = (LinearLayout) userInfoListItem.findViewById(R.id.userinfo_setting);
			settingLayout.setOnClickListener(listener);

			// 安全管理
			secureLayout = (LinearLayout) userInfoListItem.findViewById(R.id.account_secure_manager);
			secureLayout.setOnClickListener(listener);

			qrCodeLayout = (LinearLayout) userInfoListItem.findViewById(R.id.qr_code);
			qrCodeLayout.setOnClickListener(listener);

			honorLayout = (LinearLayout) userInfoListItem.findViewById(R.id.my_honor);
			honorLayout.setOnClickListener(listener);

			giftLayout = (LinearLayout) userInfoListItem.findViewById(R.id.my_gift);
			giftLayout.setOnClickListener(listener);

			favoriteLayout = (LinearLayout) userInfoListItem.findViewById(R.id.my_favouite);
			favoriteLayout.setOnClickListener(listener);

			roomLayout = (LinearLayout) userInfoListItem.findViewById(R.id.my_room);
			roomLayout.setOnClickListener(listener);

			familyLayout = (LinearLayout) userInfoListItem.findViewById(R.id.my_family);
			familyLayout.setOnClickListener(listener);

			feedbackLayout = (LinearLayout) userInfoListItem.findViewById(R.id.user_feedback);
			feedbackLayout.setOnClickListener(listener);

			blacklistLayout = (LinearLayout) userInfoListItem.findViewById(R.id.user_blacklist);
			blacklistLayout.setOnClickListener(listener);

			TextView secureTextView = (TextView) userInfoListItem
					.findViewById(R.id.account_secure_manager_txt);
			secureTextView.setText("账户安全管理");
			return userInfoListItem;
		}

	}

	/**
	 * Looks up the user's family when none is cached. It shows a loading dialog, queries in the
	 * background, then caches the result on the account and opens the family screen.
	 */
	class FamilyInfoTask extends CompatAsyncTask {
		String familyNo;
		String familyName;

		@Override
		protected void onPreExecute() {
			familyLoadingDialog = LoadingDialog.create(UserInfoActivity.this);
			familyLoadingDialog.setMessage("正在获取您的家族信息，请稍候...");
			familyLoadingDialog.show();
		};

		@Override
		protected Object doInBackground(Object... params) {
			// Only the first returned entry is used: its name becomes the family name and its
			// active count, encrypted, becomes the family number. A null or empty list leaves both
			// fields null.
			List<FamilyStatistics> familys = UserService.getFamilyUsers(userId, 2, 1, 3);
			if (familys != null && familys.size() != 0) {
				FamilyStatistics family = familys.get(0);
				if (family != null) {
					familyName = family.getName();
					familyNo = UserService.encryptValue(family.getActiveCount());
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (familyLoadingDialog.isShowing()) {
				familyLoadingDialog.dismiss();
			}

			// familyNo stays null when the lookup found nothing; that case counts as having no
			// family, and only a toast is shown.
			if (familyNo == null) {
				ToastUtils.showShort(UserInfoActivity.this, "没有获取到家族信息，请先到家族界面创建或加入家族");
			} else {

				// Re-reads the current user and stores the family fields on it before saving, so a
				// later openFamily can open the family screen without this task.
				userInfo = AccountManager.getInstance().getCurrentUser(UserInfoActivity.this);
				userInfo.setFamilyNo(familyNo);
				userInfo.setFamilyName(familyName);
				AccountManager.getInstance().saveCurrentUser(UserInfoActivity.this);

				// familyName can be null even when familyNo is set, so an empty string is passed
				// instead.
				if (familyName == null) {
					familyName = "";
				}
				Intent intent = new Intent(UserInfoActivity.this, FamilyActivityGroup.class);
				FamilyActivityGroup.startFamilyGroup(intent, familyNo, familyName, false);
				startActivity(intent);
			}

		};
	}

	private class MenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.topbar_btn_back:
				UserInfoActivity.this.finish();
				break;
			case R.id.user_account:
				com.umeng.analytics.MobclickAgent.onEvent(UserInfoActivity.this,
						"USEREDIT_ACCOUNTMANAGER");
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this,
						ManageUserAccountActivity.class);
				startActivity(intent);
				break;

			case R.id.userinfo_setting:
				intent = new Intent();
				intent.setClass(UserInfoActivity.this, UserInfoSettingAty.class);
				startActivity(intent);
				break;
			case R.id.account_secure_manager:
				intent = new Intent(UserInfoActivity.this, AccountSecureSettingsAty.class);
				startActivity(intent);
				break;
			case R.id.qr_code:
				intent = new Intent(UserInfoActivity.this, QRCodeCardActivity.class);
				startActivity(intent);
				break;
			case R.id.my_honor:
				// The badge and favorites entries do nothing while currentUserId is 0, that is,
				// when loadUserInfo recorded no user id.
				if (currentUserId == 0) {
					break;
				}
				// Experience is read from the account at tap time rather than cached, so the badge
				// screen gets the latest value.
				exp = AccountManager.getInstance().getCurrentUser(UserInfoActivity.this).getExp();

				// The badge screen receives the keys UserID, WoStatus and curUserExp, while the
				// gift screen below uses a lowercase userid key.
				Bundle b = new Bundle();
				b.putInt("UserID", currentUserId);
				b.putInt("WoStatus", woStatus);
				b.putInt("curUserExp", exp);
				intent=new Intent(UserInfoActivity.this,NewBadgesAty.class);
				intent.putExtras(b);
				startActivity(intent);
				break;
			case R.id.my_gift:
				com.umeng.analytics.MobclickAgent.onEvent(UserInfoActivity.this,
						"USEREDIT_GIFT");
				b = new Bundle();
				b.putInt("userid", currentUserId);
				intent = new Intent(UserInfoActivity.this, PresentDisplayAty.class);
				intent.putExtras(b);
				startActivity(intent);
				break;
			case R.id.my_favouite:
				if (currentUserId == 0) {
					break;
				}
				intent = new Intent(UserInfoActivity.this,
						MyFavorateActivity.class);
				startActivity(intent);
				break;
			case R.id.my_room:
				UserInfoActivity.this.enterMyRoom();
				break;
			case R.id.my_family:
				com.umeng.analytics.MobclickAgent.onEvent(UserInfoActivity.this, "USEREDIT_MYFAMILY");
				UserInfoActivity.this.openFamily();
				break;
			case R.id.user_feedback:
				startActivity(new Intent(UserInfoActivity.this, TDConversationActivity.class));
				break;
			case R.id.user_blacklist:
				com.umeng.analytics.MobclickAgent.onEvent(UserInfoActivity.this,
						"USEREDIT_BLACKLIST");
				intent = new Intent();
				intent.setClass(UserInfoActivity.this, MoreBlacklistActivity.class);
				startActivity(intent);
				break;
			}

		}
	}

	/**
	 * Opens the user's own live room when the account already stores one with flag two set, and
	 * otherwise starts UserInfoLoadTask. A userId of 0 only produces a toast.
	 */
	void enterMyRoom() {
		
		userInfo = AccountManager.getInstance().getCurrentUser(UserInfoActivity.this);
		if (userInfo == null) {
			return;
		}

		String room;
		if (userId != 0) {
			encryptedUserId = userInfo.getEncryptuserid();

			showLoading("正在进入房间，请稍后");
			// An empty string means no room id is stored with flag two set; see getLiveRoomId.
			room = getLiveRoomId();
			if ("".equals(room)) {
				fetchFamilyInfo();
			} else {
				dismissLoading();
				AppCleanup.release();
				openLiveRoom(room, encryptedUserId);
			}
		} else {
			dismissLoading();
			ToastUtils.showShort(getBaseContext(), "请登录后再创建房间");
		}
	}

	/**
	 * Creates the dialog once and then only updates its message; a null text keeps the previous
	 * message.
	 */
	private void showLoading(String text) {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(getBaseContext());
		}
		if (text != null) {
			loadingDialog.setMessage(text);
		}
	}

	final void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Returns the stored room id only when flag one is set, otherwise an empty string. It shares
	 * the single id field with getLiveRoomId, which checks flag two instead.
	 */
	final String getLiveRoomName() {
		String name = "";
		userInfo = AccountManager.getInstance().getCurrentUser(UserInfoActivity.this);
		if (userInfo != null) {
			RoomStatus liveRoom = userInfo.getLiveroom();
			if (liveRoom != null) {
				if (liveRoom.isFlagOne()) {
					name = liveRoom.getId();
				}
			}
		}
		return name;
	}

	/**
	 * An empty string covers a missing user, a missing RoomStatus and an unset flag two, so
	 * callers test for "" rather than null.
	 */
	final String getLiveRoomId() {
		String id = "";
		userInfo = AccountManager.getInstance().getCurrentUser(UserInfoActivity.this);
		if (userInfo != null) {
			RoomStatus liveRoom = userInfo.getLiveroom();
			if (liveRoom != null) {
				if (liveRoom.isFlagTwo()) {
					id = userInfo.getLiveroom().getId();
				}
			}
		}
		return id;
	}

	/**
	 * Sets flag one and the id on the account's RoomStatus, creating one if absent, then saves the
	 * account; does nothing without a signed-in user.
	 */
	final void markLiveRoomOpen(String name) {
		RoomStatus liveRoom;
		userInfo = AccountManager.getInstance().getCurrentUser(UserInfoActivity.this);
		if (userInfo != null) {
			liveRoom = userInfo.getLiveroom();
			if (liveRoom == null) {
				liveRoom = new RoomStatus();
			}
			liveRoom.setFlagOne(true);
			liveRoom.setId(name);
			userInfo.setLiveroom(liveRoom);
			AccountManager.getInstance().saveCurrentUser(UserInfoActivity.this);
		}
	}

	/**
	 * Works like markLiveRoomOpen but sets flag two. fetchLiveRoomInfo calls both, so
	 * getLiveRoomName and getLiveRoomId then return the same new id.
	 */
	final void saveLiveRoomFlag(String name) {
		RoomStatus liveRoom;
		userInfo = AccountManager.getInstance().getCurrentUser(UserInfoActivity.this);
		if (userInfo != null) {
			liveRoom = userInfo.getLiveroom();
			if (liveRoom == null) {
				liveRoom = new RoomStatus();
			}
			liveRoom.setFlagTwo(true);
			liveRoom.setId(name);
			userInfo.setLiveroom(liveRoom);
			AccountManager.getInstance().saveCurrentUser(UserInfoActivity.this);
		}
	}

	/**
	 * Reached from enterMyRoom when no room id is stored; hands this activity to UserInfoLoadTask.
	 */
	private void fetchFamilyInfo() {
		UserInfoLoadTask task = new UserInfoLoadTask(this);
		task.execute(new Void[0]);
	}

	/**
	 * Blocking GET that asks the room service for the room owned by userId; for example, userId 42
	 * sends op=getroombyuid and uid=42. It returns 0 and stores the id under both flags when a
	 * non-empty room id comes back, and -1 otherwise.
	 */
	final int fetchLiveRoomInfo() {
		String url = "http://rooms.karaoke.example/RoomService.aspx";
		String[][] params = new String[][] { { "op", "getroombyuid" }, { "uid", userId + "" } };
		int result = -1;
		byte[] originData = HttpHelper.get(url, params);
		if (originData != null) {
			liveHome = XmlParser.parseXml(LiveHomeEntity.class, originData);
			if (liveHome != null && !liveHome.getRoomid().equals("")) {
				String roomId = liveHome.getRoomid();
				saveLiveRoomFlag(roomId);
				markLiveRoomOpen(roomId);
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Blocking family lookup for userId; returns -1 when the service returns null, otherwise the
	 * result of findMemberIndex.
	 */
	final int findFamilyMemberPosition() {
		List<FamilyStatistics> list = UserService.getFamilyUsers(userId, 3, 1, 60);
		int index = -1;

		if (list != null) {

			index = findMemberIndex(list);

		}
		return index;
	}

	/**
	 * Linear scan for the first entry whose getOnlineCount equals userId, returning that entry's
	 * getActiveCount, or -1 for an empty list or no match. For example, entries (onlineCount 7,
	 * activeCount 3) and (42, 5) with userId 42 give 5.
	 */
	private int findMemberIndex(List<FamilyStatistics> list) {
		int size = list.size();
		int index = -1;
		for (int i = 0; i < size; i++) {
			if (userId == list.get(i).getOnlineCount()) {
				index = list.get(i).getActiveCount();
				break;
			}
		}
		return index;
	}

	/**
	 * Hands this activity to CreateRoomTask and starts it.
	 */
	final void startFamilyLoad() {
		CreateRoomTask task = new CreateRoomTask(this);
		task.execute(new Void[0]);
	}

	/**
	 * Blocking POST that creates a room: name is sent as room, type as uid, size as mtp and
	 * description as speech. Returns the code parsed by ResultStrHandler, or -1 when no response
	 * data arrives.
	 */
	final int insertRoom(String name, String type, String size, String description) {
		String url = "http://rooms.karaoke.example/RoomService.aspx";
		String[][] params = new String[][] { { "op", "insertroom" }, { "room", name },
				{ "uid", type }, { "mtp", size }, { "speech", description } };
		int result = -1;
		byte[] originData = HttpHelper.post(url, params);

		if (originData != null) {
			com.pelmezo.ktvdarenlib.util.XmlParser parser = new com.pelmezo.ktvdarenlib.util.XmlParser<>();
			ResultStrHandler handler = new ResultStrHandler();
			parser.parse(handler, originData);
			result = handler.getResult().getCode();
		}
		return result;
	}

	/**
	 * Starts JoinRoomTask with this activity and the given room name.
	 */
	final void startRoomEntry(String name) {
		JoinRoomTask task = new JoinRoomTask(this, name);
		task.execute(new Void[0]);
	}

	/**
	 * Asks the IM client to create a group from the user's nickname and an empty room name, and
	 * the new id comes back through the one-element array. Returns that id only when the call
	 * returns 0 and the id is non-null, otherwise null; the local username holds the nickname and
	 * hides the field of the same name.
	 */
	final String resolveUserRoomName() {
		String name = null;
		String username = userInfo.getUsernick();
		String roomName = "";
		String[] id = new String[1];
		int result = ImClient.getInstance().createGroup(username, roomName, id, 3);
		if (result == 0 && id[0] != null) {
			name = id[0];
		}
		return name;
	}

	/**
	 * Opens room management with first set to true and the signed-in user as host, whereas
	 * openLiveRoom takes the host id as an argument.
	 */
	final void openLiveRoomManage(String name) {
		Intent intent = new Intent();
		intent.putExtra("first", true);
		intent.putExtra("groupIDEncrypted", name);
		intent.putExtra("hostIDEncrypted", encryptedUserId);
		intent.setClass(getBaseContext(), LiveRoomManageAty.class);
		startActivity(intent);
	}

	private void openLiveRoom(String name, String hostId) {
		Intent intent = new Intent();
		intent.putExtra("groupIDEncrypted", name);
		intent.putExtra("hostIDEncrypted", hostId);
		intent.setClass(getBaseContext(), LiveRoomAty.class);
		startActivity(intent);
	}

	/**
	 * Opens the family screen directly when a family number is cached; a null or empty number
	 * starts FamilyInfoTask through executeParallel, and that task fills the cache.
	 */
	void openFamily() {
		userInfo = AccountManager.getInstance().getCurrentUser(UserInfoActivity.this);
		if (userInfo != null) {
			String familyNo = userInfo.getFamilyNo();
			String familyName = userInfo.getFamilyName();

			if (familyNo == null || "".equals(familyNo)) {
				new FamilyInfoTask().executeParallel();
			} else {
				Intent intent = new Intent(UserInfoActivity.this, FamilyActivityGroup.class);
				FamilyActivityGroup.startFamilyGroup(intent, familyNo, familyName, false);
				startActivity(intent);
			}
		}
	}

	/**
	 * Keeps the header row in step with account switches and avatar edits while the activity is
	 * registered.
	 */
	protected class UserInfoReceiver extends BroadcastReceiver {
		final UserInfoActivity activity = UserInfoActivity.this;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (AccountManager.CUR_ACCOUNT_CHANGED_ACTION.equals(intent.getAction())) {
				UserInfoEntity user = AccountManager.getInstance().getCurrentUser(
						UserInfoActivity.this);
				// userId and username change only when a user is present; a null user falls
				// through to the reset branch below.
				if (user != null) {
					UserInfoActivity.this.userId = user.getUserid();
					UserInfoActivity.this.username = user.getUsername();
				}

				// When signed out or when the id is not positive, the name is blanked and the
				// default avatar shown instead of rebuilding the list.
				if (UserInfoActivity.this.userId <= 0||user==null) {
					nameView.setText("");
					headImage.setBackgroundDrawable(new BitmapDrawable(getResources(),
							BitmapFactory.decodeResource(getResources(),
									R.drawable.personalinfo_defaultheadimage_style2)));
					return;

				}

				BroadCastServer.handler.sendEmptyMessage(2);
				// Rebuilding the adapter redraws the row, and the nickname is also set directly on
				// the current nameView.
				loadUserInfo();
				nameView.setText(userInfo.getUsernick());

			} else if ("UPDATEEDITPHOTO".equals(intent.getAction())) {
				Logger2.log("EdituserInfo", "Edit UPDATEKONGJIANPHOTO");
				// The avatar refresh runs one second later on the activity's handler, and this
				// receiver is passed to the refresh runnable.
				handler.postDelayed(new UserInfoRefreshRunnable(this), 1000);

			} else if (AccountManager.CUR_ACCOUNT_CHANGED_ACTION.equals(intent.getAction())) {
				loadUserInfo();

			}

		}
	}

}
