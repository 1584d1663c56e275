/*
 * Runs one live room screen. onCreate reads the intent, builds the views and the gift panel, and
 * starts EnterRoomTask2. The methods marked as worker-thread do network calls and must stay off
 * the main thread. MicQueueFragment drives the streams through onMicStatusChanged, which switches
 * between PlayTask and PublishTask; StopPublishTask and ExitRoomTask undo them. The task fields
 * also guard against a second copy starting. The exiting flag, set on leaving or destroying, makes
 * late callbacks and broadcasts do nothing. The static gift helpers take the room as a parameter,
 * so the separate listener and task classes can reach it.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicActivity;
import com.pelmezo.ktvdaren.adapter.PresentGridAdapter;
import com.pelmezo.ktvdaren.fragments.chat2.LivePrivateChatFragment;
import com.pelmezo.ktvdaren.fragments.chat2.LivePublicChatFragment;
import com.pelmezo.ktvdaren.fragments.chat2.MicQueueFragment;
import com.pelmezo.ktvdaren.live.CameraConfig;
import com.pelmezo.ktvdaren.live.LivePublisher;
import com.pelmezo.ktvdaren.live.LiveRoomClearTask;
import com.pelmezo.ktvdaren.live.RoomPicUpdater;
import com.pelmezo.ktvdaren.live.TDPlayer;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdaren.model.live.LiveRoomTopView;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.XMLHandler.XmlParser;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.model.CodeLabel;
import com.pelmezo.ktvdarenlib.model.GoodsEntityV1;
import com.pelmezo.ktvdarenlib.model.IUnconfusable;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;
import com.pelmezo.ktvdarenlib.model.live.RoomActionMessage;
import com.pelmezo.ktvdarenlib.model.live.RoomSessionInfo;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.RemoteLogger;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone live room. The top view shows the current singer: the own camera and voice while the
 * user is on the mic (mode 1), the singer's stream otherwise (mode 2), or the room's covers when
 * nobody sings (mode 0). Below it three tabs host the public chat, the private chat and the mic
 * queue. Gifts are chosen in a panel that slides up from the bottom.
 *
 * Started with "groupIDEncrypted" and "hostIDEncrypted", or with an "extraTopEntity" room.
 */
public class LiveRoomAty extends BasicActivity implements LivePublicChatFragment.ChatHost,
		MicQueueFragment.MicQueueCallback {

	/** Broadcast when the user has been put out of a room; the room list reloads on it. */
	public static final String EXPELLED_ACTION = LiveRoomAty.class.getName() + ".expelled";

	/** The user's K-coin balance, shared by every room screen. */
	static int roomSessionCount;

	/**
	 * Endpoint for the form requests of fetchRoomInfo, reportRoomClick, recordVisit and
	 * fetchIdList; each request names its operation in the op field.
	 */
	private static final String ROOM_SERVICE_URL = "http://room.service.example/RoomService.aspx";

	/**
	 * Indexes into tabViews and the pager. They match the fragments only when the tabs are added
	 * chat, private, mic in that order, since addTab appends.
	 */
	private static final int TAB_PUBLIC = 0;
	private static final int TAB_PRIVATE = 1;
	private static final int TAB_MIC = 2;

	/**
	 * Tag given to dispatch by the gift list, balance and gift purchase callbacks.
	 */
	String logTag = "LiveRoomAtyLOG";

	// room and user
	String roomId;
	/**
	 * Encrypted id of the room's owner; isOwner and isOwnerUser compare encrypted user ids with
	 * it.
	 */
	String hostIdEncrypted;
	/**
	 * Shown by bindTopViewListeners; initViews shows the intent record's getRid value instead.
	 */
	int liveId;
	/**
	 * Sent as CurUserID when mic mode 2 asks the user service about the user and the owner.
	 */
	int hostId;
	/**
	 * Comes from the intent's extraTopEntity or is set later. addChatFragment, addMicFragment and
	 * syncThemePic read it without a null check, so it must be set before they run.
	 */
	LiveHomeEntity roomInfo;
	UserInfoEntity accountUser;
	/**
	 * Starts as the same object as accountUser; the mic-mode query and the gift and balance
	 * requests read its user number.
	 */
	UserInfoEntity loginUser;
	/**
	 * Shared LiveSession singleton. It holds the room's member record, the last room and session
	 * ids, and the id lists that isAdminUser and isMuted test.
	 */
	LiveSession roomManager;
	/**
	 * Sessions whose ids tabArguments hands to the public and private tabs; when one is null, its
	 * tab gets no session id.
	 */
	ChatMessage chatSession;
	ChatMessage songSession;
	RtmpConfig rtmpConfig;
	int accountType;
	/**
	 * While true, onBackPressed ignores the back key entirely.
	 */
	boolean backDisabled;
	/**
	 * Set by ExitRoomTask.start and onDestroy. Once it is set, onMicStatusChanged and RoomReceiver
	 * ignore events, and PublishTask releases a publisher that comes up late.
	 */
	boolean exiting;
	/**
	 * While false, opening the gift panel requests the gift list again.
	 */
	boolean roomInfoLoaded;

	// views
	LiveRoomTopView topView;
	View tabPointer;
	private TextView[] tabViews = new TextView[3];
	private TextView privateMsgView;
	private View privateChatLayout;
	private ViewPager pager;
	RoomPagerAdapter pagerAdapter;
	private View maskView;
	private View roomLayout;
	private ImageView loadingAnim;
	private View bottomBar;
	InputMethodManager inputMethodManager;

	// tabs
	private LivePublicChatFragment chatFragment;
	private LivePrivateChatFragment songFragment;
	MicQueueFragment micFragment;
	/**
	 * Insertion order is tab order: the pager, the receiver and onTabSelected all use the same
	 * position, which is also the position in tabTitles.
	 */
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final List<String> tabTitles = new ArrayList<String>();
	private boolean chatPanelOpen;
	/**
	 * Registered by registerRoomReceiver and unregistered in onDestroy.
	 */
	private BroadcastReceiver roomReceiver;

	// singing
	TDPlayer player;
	LivePublisher publisher;
	/**
	 * Non-null while their work is under way; startPlayback, startPublish, stopPublishWithReason
	 * and onExpelled test them to avoid starting a second copy.
	 */
	PlayTask playTask;
	PublishTask publishTask;
	StopPublishTask stopPublishTask;
	ExitRoomTask exitTask;
	/**
	 * Last session reported by the mic queue; getCurrentSongId, resetMemberState and the stop and
	 * exit tasks read it.
	 */
	private RoomSessionInfo currentSinger;
	/**
	 * 0 for covers, 1 for publishing, 2 for watching. It is kept equal to the type given to
	 * topView.setRoomType, and TopButtonListener tests it for 1.
	 */
	private int roomMode = 0;

	// dialogs
	Dialog exitDialog;
	Dialog micDownDialog;
	PopupWindow tuneWindow;

	// gifts
	View presentContainerLayout;
	Animation presentHideAnim;
	ImageView presentImage;
	TextView presentTipView;
	EditText presentNumInput;
	private ViewPager presentPager;
	PresentPagerAdapter presentPagerAdapter;
	/**
	 * Shared with every PresentGridAdapter page, so clearing or filling it changes what the pages
	 * show.
	 */
	List<GoodsEntityV1> presentGoods = new ArrayList<GoodsEntityV1>();
	/**
	 * Gift count choices, fetched once; GiftCountPicker lists their labels.
	 */
	List<CodeLabel> presentItems;
	GiftCountPicker presentNumberPicker;
	GoodsEntityV1 selectedGift;
	int selectedPosition;
	boolean presentLoaded;
	/**
	 * While true, sendPresent shows no new gift picture.
	 */
	boolean giftShown;
	/**
	 * Receiver of the gift; buildFlowerCountParams and the type 6 signals send it.
	 */
	String giftTargetUid;
	String giftTargetNick;
	String giftSongId;
	/** The number of the gifts whose note to the room service is under way. */
	private int giftNoteCount;

	// refreshing
	final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Posted 15 seconds after each scheduleRefresh call.
	 */
	Runnable pollRunnable = new RepeatingPingRunnable(this);
	/**
	 * Posted five seconds after the bottom bar is shown.
	 */
	private Runnable hideBarTask = new RoomRefreshTask(this);

	/**
	 * Cancelled in onDestroy in case the screen closes before entering finishes.
	 */
	private EnterRoomTask2 enterTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_room_aty);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		roomManager = LiveSession.getInstance();
		accountUser = AccountManager.getInstance().getCurrentUser(this);
		loginUser = accountUser;
		// readArguments must run before initViews, which binds the room record the intent may
		// carry.
		readArguments();
		initViews();
		initPresentPanel();
		// The room id is missing when neither the entity nor groupIDEncrypted gave one. That case,
		// or no current user, closes the screen after a toast, before any network work starts.
		if (roomId == null || accountUser == null) {
			ToastUtils.showShort(this, "获取房间信息失败，稍后再来试试吧...");
			finish();
			return;
		}
		// The animation keeps spinning until hideLoadingAnim or hideLoading is called.
		showLoadingAnim();
		enterTask = new EnterRoomTask2(this);
		enterTask.execute();
	}

	private void readArguments() {
		Intent intent = getIntent();
		LiveHomeEntity entity = (LiveHomeEntity) intent.getSerializableExtra("extraTopEntity");
		if (entity != null) {
			roomId = entity.getRoomid();
			hostIdEncrypted = entity.getEncryptCreater();
			roomInfo = entity;
		}
		// String extras override the entity. An entity for room A plus groupIDEncrypted B gives
		// roomId B, while roomInfo still holds A's record.
		if (intent.getStringExtra("groupIDEncrypted") != null) {
			roomId = intent.getStringExtra("groupIDEncrypted");
		}
		if (intent.getStringExtra("hostIDEncrypted") != null) {
			hostIdEncrypted = intent.getStringExtra("hostIDEncrypted");
		}
	}

	private void initViews() {
		topView = (LiveRoomTopView) findViewById(R.id.live_room_top_view);
		tabViews[TAB_PUBLIC] = (TextView) findViewById(R.id.live_room_tab_public);
		tabViews[TAB_PRIVATE] = (TextView) findViewById(R.id.live_room_tab_private);
		tabViews[TAB_MIC] = (TextView) findViewById(R.id.live_room_tab_mic);
		tabPointer = findViewById(R.id.live_room_tab_pointer);
		privateMsgView = (TextView) findViewById(R.id.live_room_private_msg);
		privateChatLayout = findViewById(R.id.live_room_tab_private_layout);
		pager = (ViewPager) findViewById(R.id.live_room_pager);
		maskView = findViewById(R.id.live_room_mask);
		roomLayout = findViewById(R.id.live_room_enter_layout);
		loadingAnim = (ImageView) findViewById(R.id.live_room_loading);
		bottomBar = findViewById(R.id.live_room_bottom_bar);

		// One listener serves the three tab labels and the private chat layout; it tells them
		// apart by view id.
		TabClickListener tabListener = new TabClickListener();
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setOnClickListener(tabListener);
		}
		privateChatLayout.setOnClickListener(tabListener);
		// The private message note and the mask start hidden.
		privateMsgView.setVisibility(View.GONE);
		maskView.setVisibility(View.INVISIBLE);

		pagerAdapter = new RoomPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setOffscreenPageLimit(2); // the mic tab, whose queue drives the stream and the gifts, loads at entry
		pager.setOnPageChangeListener(new TabPageListener());
		findViewById(R.id.live_room_btn_gift).setOnClickListener(new GiftButtonListener());
		// Only an intent-supplied record exists at this point; bindTopViewListeners binds the top
		// view again, with liveId.
		if (roomInfo != null) {
			topView.bindRoomInfo(roomInfo, roomInfo.getRid());
		}
	}

	// ---------------------------------------------------------------- entering and leaving

	public final boolean isOwner() {
		// False when either id is missing, so a room opened without an owner id has no owner.
		return hostIdEncrypted != null && accountUser != null
				&& hostIdEncrypted.equals(accountUser.getEncryptuserid());
	}

	/**
	 * A member who left the room while a mic session of his was still queued here gets that
	 * session kept alive again.
	 */
	final void enqueueIfNecessary(MessageGroup room, String userId) {
		String lastSessionId = roomManager.getLastSessionId();
		// All three conditions must hold: the room is the one roomManager last recorded, a session
		// id was kept, and the room still lists the user as pending. Otherwise no heartbeat
		// starts.
		if (roomId.equals(roomManager.getLastRoomId()) && !TextUtils.isEmpty(lastSessionId)
				&& room.hasPending(userId)) {
			MicHeartbeatManager.start(userId, roomId, lastSessionId);
		}
	}

	/** The room's record on the room service; worker thread. */
	final LiveHomeEntity fetchRoomInfo() {
		byte[] content = HttpHelper.post(ROOM_SERVICE_URL,
				new String[][] { { "op", "getroominfobyroom" }, { "room", roomId } });
		// A failed request gives null rather than an empty record.
		return content == null ? null : XmlParser.<LiveHomeEntity>parseXml(LiveHomeEntity.class, content);
	}

	/** Releases whatever an earlier, broken visit of the owner left in the room; worker thread. */
	final void clearRoomLiveState() {
		// Runs as its own parallel task, so this call returns before the clearing ends;
		// accountUser must be set.
		new LiveRoomClearTask(roomId, accountUser.getEncryptuserid(), roomManager.getLastSessionId())
				.executeParallel();
	}

	/**
	 * Takes the owner's empty room down so the next visit rebuilds it; returns the code the entry
	 * reports (230: enter again to restore the room).
	 */
	final Integer deleteRoom() {
		// Leaves the chat group before clearing roomManager's state; the result is always 230.
		ImClient.getInstance().quitGroup(accountUser.getEncryptuserid(), roomId);
		roomManager.clearRoom();
		return 230;
	}

	/** 0 when the user has joined the room's group; 66081 when the room is full. */
	final int joinRoom(String userId, String groupId) {
		return ImClient.getInstance().joinGroup(userId, groupId, false);
	}

	final void quitRoom(String userId) {
		ImClient.getInstance().quitGroup(userId, roomId);
		// After leaving the group, the room gets a type 2 signal carrying the user's owner and
		// admin flags.
		LiveMessageSender.sendSignalType2(getBaseContext(), roomId, isOwner(), isAdmin(), null);
	}

	/** The owner's room without a picture gets his head picture. */
	final void syncThemePic() {
		String head = accountUser == null ? null : accountUser.getUserhead();
		if (!TextUtils.isEmpty(head)) {
			try {
				// The local record takes the head picture only when updateRoomPic returns 0; any
				// other code leaves roomInfo as it was. roomInfo must be set.
				if (RoomPicUpdater.updateRoomPic(roomId, accountUser.getUserid(), head) == 0) {
					roomInfo.setRoompic(head);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/** Counts a visit to the room on the room service; worker thread. */
	final void reportRoomClick() {
		HttpHelper.get(ROOM_SERVICE_URL,
				new String[][] { { "op", "updateroomclick" }, { "room", roomId } });
	}

	/** Puts the room on the user's list of rooms visited last; worker thread. */
	final void recordVisit() {
		HttpHelper.get(ROOM_SERVICE_URL,
				new String[][] { { "op", "insertlastedroom" }, { "room", roomId },
						{ "uid", String.valueOf(accountUser.getUserid()) } });
	}

	/** The stream server of the room; worker thread. */
	final RtmpConfig fetchRtmpConfig() {
		try {
			String text = HttpHelper.requestText(ApiRequests.getRoomConfig(roomId));
			if (text == null) {
				return null;
			}
			// The anonymous TypeReference keeps the full REntity<RtmpConfig> type for fastjson. A
			// parse error falls to the catch and gives null.
			REntity<RtmpConfig> entity = JSON.parseObject(text, new TypeReference<REntity<RtmpConfig>>() {
			});
			return entity == null ? null : entity.getData();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The room's admins; worker thread. */
	final List<String> fetchPushSuggestions() {
		return fetchIdList("getroomadmins");
	}

	/** The members who may not speak in the room; worker thread. */
	final List<String> fetchGetSuggestions() {
		return fetchIdList("getroomforbids");
	}

	private List<String> fetchIdList(String op) {
		List<String> ids = new ArrayList<String>();
		byte[] data = HttpHelper.get(ROOM_SERVICE_URL,
				new String[][] { { "op", op }, { "room", roomId } });
		String text = data == null ? null : new String(data);
		// Example: a reply holding <tagResult>u1, u2,</tagResult> gives [u1, u2]. The 11 skips the
		// opening tag's 11 characters, and blank pieces are dropped. A failed request or missing
		// tags gives an empty list, never null.
		if (text != null && text.contains("<tagResult>") && text.contains("</tagResult>")) {
			String value = text.substring(text.indexOf("<tagResult>") + 11, text.lastIndexOf("</tagResult>"));
			for (String id : value.split(",")) {
				if (id.trim().length() > 0) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	final void hideRoomLayout() {
		roomLayout.setVisibility(View.GONE);
	}

	final void showLoadingAnim() {
		loadingAnim.setVisibility(View.VISIBLE);
		loadingAnim.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotaterepeat));
	}

	final void hideLoadingAnim() {
		loadingAnim.clearAnimation();
		loadingAnim.setVisibility(View.GONE);
	}

	final void hideLoading() {
		hideLoadingAnim();
	}

	final void bindTopViewListeners() {
		// One listener serves both top buttons; TopButtonListener tells them apart by comparing
		// the clicked view with getIbtnGoBack.
		TopButtonListener listener = new TopButtonListener();
		topView.getIbtnGoBack().setOnClickListener(listener);
		topView.getIbtnGenduo().setOnClickListener(listener);
		topView.bindRoomInfo(roomInfo, liveId);
		// The top view starts in mode 0, showing the covers, until the mic queue reports a singer.
		topView.setRoomType(0, null);
	}

	final void addChatFragment() {
		chatFragment = new LivePublicChatFragment();
		Bundle args = tabArguments(chatSession);
		// The public tab gets the room's speech interval on top of the shared arguments.
		args.putLong("intervalspeech", roomInfo.getSpeechinterval());
		chatFragment.setArguments(args);
		addTab(chatFragment, "聊天");
	}

	final void addSongFragment() {
		songFragment = new LivePrivateChatFragment();
		songFragment.setArguments(tabArguments(songSession));
		addTab(songFragment, "私聊");
	}

	final void addMicFragment() {
		micFragment = new MicQueueFragment();
		Bundle args = tabArguments(null);
		// The queue tab gets the room's mic mode and reports back to this activity through
		// setCallback.
		args.putInt("micMode", roomInfo.getMaixutype());
		micFragment.setArguments(args);
		micFragment.setCallback(this);
		addTab(micFragment, "麦序");
	}

	private Bundle tabArguments(ChatMessage session) {
		Bundle args = new Bundle();
		// A session id is added only when a session exists; the mic tab, built with null, gets
		// none.
		if (session != null) {
			args.putInt("groupSestionID", session.getSessionId());
		}
		args.putString("groupIDEncrypted", roomId);
		args.putString("curUserIDEncrypted", accountUser.getEncryptuserid());
		return args;
	}

	private void addTab(Fragment fragment, String title) {
		// Appends to both lists together, so a tab's fragment and its title share one index.
		fragments.add(fragment);
		tabTitles.add(title);
	}

	/** Hands the broadcasts each tab asks for to that tab, and watches for being put out. */
	final void registerRoomReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.userActivity);
		filter.addAction(BroadcastActions.settings);
		// Each tab's action list is read once, here, so the tabs must already be added; a tab
		// added later hears nothing. hasAction keeps an action shared by two tabs from being added
		// twice.
		for (Fragment f : fragments) {
			if (f instanceof LiveTabController) {
				for (String action : ((LiveTabController) f).getTitles()) {
					if (!filter.hasAction(action)) {
						filter.addAction(action);
					}
				}
			}
		}
		roomReceiver = new RoomReceiver();
		// From API 33 a runtime receiver must declare whether it is exported. This one is not
		// exported, so other apps cannot send to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(roomReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(roomReceiver, filter);
		}
	}

	/** Starts polling the mic queue every 15 seconds. */
	final void scheduleRefresh() {
		// Removing first leaves only one pending poll, timed from the latest call.
		uiHandler.removeCallbacks(pollRunnable);
		uiHandler.postDelayed(pollRunnable, 15000);
	}

	/** A song picked for the queue: asks the queue service for a place on the mic. */
	final void refreshRoomList(AccompanyTrack track) {
		// Runs in parallel; QueueSongTask reports the outcome to the user.
		new QueueSongTask(track).executeParallel();
	}

	// ---------------------------------------------------------------- tabs

	public final void selectTab(int index) {
		// Out-of-range indexes are ignored, for example TAB_MIC before the mic tab is added. A
		// page change reaches onTabSelected through TabPageListener.
		if (index >= 0 && index < fragments.size()) {
			pager.setCurrentItem(index);
		}
	}

	public final int getCurrentTab() {
		return pager.getCurrentItem();
	}

	public int getSelectedMenu() {
		// This method and getBottomMenuMode both just report the current pager page.
		return getCurrentTab();
	}

	public int getBottomMenuMode() {
		return getCurrentTab();
	}

	private void onTabSelected(int index) {
		// Highlights only the chosen tab's label.
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == index);
		}
		for (int i = 0; i < fragments.size(); i++) {
			Fragment f = fragments.get(i);
			// Every controller learns the current tab, but only the one at the chosen index is
			// enabled here; the others keep the enabled state they had.
			if (f instanceof LiveTabController) {
				((LiveTabController) f).setCurrentTab(index);
				if (i == index) {
					((LiveTabController) f).setTabEnabled(index, true);
				}
			}
		}
		// Opening the private tab hides its unread note.
		if (index == TAB_PRIVATE) {
			privateMsgView.setVisibility(View.GONE);
		}
	}

	public final TextView getPrivateMsgView() {
		return privateMsgView;
	}

	public final View getPrivateChatLayout() {
		return privateChatLayout;
	}

	public final boolean isChatPanelOpen() {
		return chatPanelOpen;
	}

	/** An open chat panel takes the room of the top view. */
	public final void setChatPanelOpen(boolean open) {
		chatPanelOpen = open;
		// The top view becomes GONE rather than INVISIBLE, so the panel gets its space;
		// isTopViewHidden reads this state back.
		topView.setVisibility(open ? View.GONE : View.VISIBLE);
	}

	public final void closeChatPanel() {
		setChatPanelOpen(false);
	}

	public final boolean isTopViewHidden() {
		return topView.getVisibility() != View.VISIBLE;
	}

	/** A shown bottom bar hides again after five seconds. */
	public final void setBottomBarVisible(boolean visible) {
		// Removing the pending hide first restarts the five seconds on each show, and hiding
		// cancels it.
		uiHandler.removeCallbacks(hideBarTask);
		bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			uiHandler.postDelayed(hideBarTask, 5000);
		}
	}

	public final void onMicTabSelected() {
		if (micFragment != null) {
			micFragment.refresh();
		}
	}

	// ---------------------------------------------------------------- chat host

	@Override
	public void hideAllPanels() {
		if (isPresentShowing()) {
			// Only starts the slide; PresentHideListener sets the panel to GONE when it ends.
			presentContainerLayout.startAnimation(presentHideAnim);
		}
		closeChatPanel();
	}

	@Override
	public View getMaskView() {
		return maskView;
	}

	@Override
	public String getRoomId() {
		return roomId;
	}

	@Override
	public boolean isAdmin(String userUid) {
		return isAdminUser(userUid);
	}

	@Override
	public boolean isMuted(String userUid) {
		// True only when the id is in roomManager's getWhitelist list; a null id or a missing list
		// gives false.
		List<String> muted = roomManager.getWhitelist();
		return userUid != null && muted != null && muted.contains(userUid);
	}

	@Override
	public String getRoomName() {
		return roomInfo == null ? null : roomInfo.getRoomname();
	}

	/** The room's admins who are in the room. */
	@Override
	public List<UserSummary> getMicUsers() {
		List<UserSummary> result = new ArrayList<UserSummary>();
		List<String> admins = roomManager.getBlacklist();
		// Ids from getBlacklist that getMember cannot find are left out; before the room info is
		// loaded the result is empty.
		if (admins != null && roomManager.hasRoomInfo()) {
			for (String id : admins) {
				UserSummary user = roomManager.getMember(id);
				if (user != null) {
					result.add(user);
				}
			}
		}
		return result;
	}

	@Override
	public int getRoomMode() {
		return roomMode;
	}

	public final UserSummary findUser(String userId) {
		// Null until roomManager has the room info, even for a member.
		return roomManager.hasRoomInfo() ? roomManager.getMember(userId) : null;
	}

	public final LiveHomeEntity getRoomInfo() {
		return roomInfo;
	}

	public final UserInfoEntity getLoginUser() {
		return loginUser;
	}

	public final UserInfoEntity getAccountUser() {
		return accountUser;
	}

	public final UserInfoEntity getCurrentAccount() {
		return accountUser;
	}

	/** The encrypted user id of the member on the mic, or null. */
	public final String getCurrentSongId() {
		return currentSinger == null ? null : currentSinger.getUserId();
	}

	public final boolean isAdmin() {
		return accountUser != null && isAdminUser(accountUser.getEncryptuserid());
	}

	public final boolean isOwnerUser(String userId) {
		return userId != null && userId.equals(hostIdEncrypted);
	}

	public final boolean isAdminUser(String userId) {
		List<String> admins = roomManager.getBlacklist();
		return userId != null && admins != null && admins.contains(userId);
	}

	// ---------------------------------------------------------------- mic queue

	/**
	 * 0: nobody on the mic, 1: the user himself, 2: someone else. The user publishes while he is
	 * on the mic and watches the singer's stream otherwise.
	 */
	@Override
	public void onMicStatusChanged(int type, RoomSessionInfo entity) {
		// Ignored while leaving, so a late queue report cannot restart a stream.
		if (exiting) {
			return;
		}
		// Stored first, so the helpers below and getCurrentSongId see the new session.
		currentSinger = entity;
		switch (type) {
		// Each branch stops the other side before it starts its own, so playing and publishing
		// never run together.
		case 1:
			stopPlayback();
			startPublish(entity);
			break;
		// A repeated report for the same singer keeps the running stream, because startPlayback
		// returns early.
		case 2:
			stopPublishing();
			startPlayback(entity);
			break;
		// Type 0 and any unknown type end both streams.
		default:
			stopPublishing();
			stopPlayback();
			showNoSinger();
			break;
		}
	}

	@Override
	public void onCountChanged(int size) {
		// Example: a size of 3 shows the title followed by (3); 0 or less shows the title alone.
		tabViews[TAB_MIC].setText(size > 0 ? "麦序(" + size + ")" : "麦序");
	}

	@Override
	public void onLoadFailed() {
		ToastUtils.showShort(this, "获取麦序失败");
	}

	final boolean hasSingerPerforming() {
		// Only a session in state 2 counts.
		return currentSinger != null && currentSinger.getState() == 2;
	}

	/**
	 * The queue button: mic mode 1 lets everybody queue, mode 2 only members the owner follows
	 * (asked of the user service), mode 3 only the owner and admins.
	 */
	public final void onArrangeMicClick() {
		// A room record that is not yet loaded counts as mode 1.
		int mode = roomInfo == null ? 1 : roomInfo.getMaixutype();
		if (isOwner() || mode == 1) {
			showMicArrangeMenu();
		} else if (mode == 2) {
			// Mode 2 always asks the user service, even for an admin; a mode other than 1 and 2
			// falls through to the admin test.
			showLoadingAnim();
			new UserInfoLoadTask(this).execute(new String[][] { { "op", "newsearchusercommoninfo" },
					{ "UserID", String.valueOf(loginUser.getUserid()) }, { "CurUserID", String.valueOf(hostId) } });
		} else if (isAdmin()) {
			showMicArrangeMenu();
		} else {
			ToastUtils.showShort(this, "当前麦序模式只允许管理员点歌");
		}
	}

	/** Opens the song picker; the picked song is queued by refreshRoomList. */
	final void showMicArrangeMenu() {
		// The song picker reports the pick to RoomInfoCallback.
		PickingManager.startPicking(this, roomId, new RoomInfoCallback(this));
	}

	/** The stream of a room member is stopped; the queue decides who sings next. */
	static void resetMemberState(LiveRoomAty room, String userId) {
		// userId must be non-null. Only a match with the current singer brings back the covers,
		// while the queue refresh always runs.
		if (room.currentSinger != null && userId.equals(room.currentSinger.getUserId())) {
			room.showNoSinger();
		}
		if (room.micFragment != null) {
			room.micFragment.refresh();
		}
	}

	/** Mode 0: the top view shows the room's covers. */
	private void showNoSinger() {
		// currentSinger is left as it is; only the mode and the top view change.
		roomMode = 0;
		topView.setRoomType(0, null);
		topView.showVideoSurface(0, false);
	}

	private String streamKey(String userId) {
		// Example: room R and user U give R_U. Publisher and player both build the key this way,
		// so a watcher asks for the stream under the same key the singer sends to.
		return roomId + "_" + userId;
	}

	private void startPlayback(RoomSessionInfo singer) {
		// Without the stream server from fetchRtmpConfig nothing plays, and the mode stays as it
		// was.
		if (singer == null || rtmpConfig == null) {
			return;
		}
		// playTask stays set after a successful start, so this check also keeps a stream that is
		// already playing for the same singer.
		if (playTask != null && singer.getUserId().equals(playTask.targetUserId)) {
			return;
		}
		// Any other stream is stopped before the new task starts.
		stopPlayback();
		roomMode = 2;
		topView.setRoomType(2, singer);
		showLoadingAnim();
		playTask = new PlayTask(singer.getUserId());
		playTask.executeParallel();
	}

	final void stopPlayback() {
		if (playTask != null) {
			// cancel(true) may interrupt the background start; PlayTask.onCancelled then stops and
			// releases the player it built.
			playTask.cancel(true);
			playTask = null;
		}
		TDPlayer p = player;
		// The field and the top view drop the player before it is stopped and released.
		player = null;
		topView.setPlayer(null);
		if (p != null) {
			p.stop();
			p.release();
		}
	}

	private void startPublish(RoomSessionInfo session) {
		// A publisher that is running or starting is kept. The mode changes only when a new start
		// goes ahead.
		if (publisher != null || publishTask != null || rtmpConfig == null) {
			return;
		}
		roomMode = 1;
		topView.setRoomType(1, session);
		publishTask = new PublishTask(session);
		publishTask.executeParallel();
	}

	private void stopPublishing() {
		if (publisher != null || publishTask != null) {
			// Reason 0 marks a normal end of the turn.
			stopPublishWithReason(0);
		}
	}

	/** Reason 0: the singer left the mic himself; 1: the stream broke off. */
	final void stopPublishWithReason(int reason) {
		// While a stop is running, further calls are dropped, their reason included.
		if (stopPublishTask == null) {
			stopPublishTask = new StopPublishTask(reason);
			stopPublishTask.start();
		}
	}

	/** Plays the stream of the member on the mic. */
	class PlayTask extends CompatAsyncTask {

		final LiveRoomAty liveRoom = LiveRoomAty.this;
		final String targetUserId;
		private TDPlayer newPlayer;

		PlayTask(String targetUserId) {
			this.targetUserId = targetUserId;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				newPlayer = new TDPlayer();
				newPlayer.registerCallback(new PlayerStateListener(this));
				// The stream address combines the server's host and port, the live path and the
				// singer's streamKey.
				String url = "rtmp://" + rtmpConfig.getHost() + ":" + rtmpConfig.getPort() + "/live/"
						+ streamKey(targetUserId);
				// Both steps must succeed; a thrown error, native ones included, counts as
				// failure.
				if (newPlayer.prepare(url, 0, 0) && newPlayer.start()) {
					return Boolean.TRUE;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return Boolean.FALSE;
		}

		@Override
		protected void onCancelled() {
			// Frees a player that was built before the cancel arrived.
			if (newPlayer != null) {
				newPlayer.stop();
				newPlayer.release();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			hideLoadingAnim();
			// A task that was replaced or cancelled in the meantime frees its own player and
			// leaves the current one alone.
			if (playTask != this || isCancelled()) {
				if (newPlayer != null) {
					newPlayer.release();
				}
				return;
			}
			if (Boolean.TRUE.equals(result)) {
				player = newPlayer;
				topView.setPlayer(player);
				// 1 shows the video surface when the stream carries video; an audio-only stream
				// gets 0.
				topView.showVideoSurface(player.hasVideo() ? 1 : 0, false);
			} else {
				if (newPlayer != null) {
					newPlayer.release();
				}
				ToastUtils.showShort(liveRoom, "无法播放演唱者的直播");
			}
		}
	}

	/** Sends the user's own camera and voice while he is on the mic. */
	class PublishTask extends CompatAsyncTask {

		final LiveRoomAty liveRoom = LiveRoomAty.this;
		final String playUrlKey;
		final RoomSessionInfo session;
		private LivePublisher newPublisher;

		PublishTask(RoomSessionInfo session) {
			this.session = session;
			this.playUrlKey = streamKey(session.getUserId());
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				newPublisher = new LivePublisher();
				newPublisher.registerCallback(new PublisherStateListener(this));
				// The configured camera's preview size sets the stream size. Without one it is 320
				// by 240, and the last setParams argument is then 320*240*3/2 = 115200.
				int cameraId = CameraConfig.cameraId;
				Camera.Size size = CameraConfig.getPreviewSize(cameraId);
				int width = size == null ? 320 : size.width;
				int height = size == null ? 240 : size.height;
				// setParams, prepare and start run in that order, and the chain stops at the first
				// false.
				if (newPublisher.setParams(rtmpConfig.getHost(), rtmpConfig.getPort(), playUrlKey, true,
						CameraConfig.getFrameRate(cameraId), width, height, width * height * 3 / 2)
						&& newPublisher.prepare(0) && newPublisher.start()) {
					return Boolean.TRUE;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return Boolean.FALSE;
		}

		@Override
		protected void onCancelled() {
			if (newPublisher != null) {
				newPublisher.stop();
				newPublisher.release();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Cleared first, so a later startPublish can try again.
			publishTask = null;
			// A publisher that comes up after the room began exiting is released instead of shown.
			if (Boolean.TRUE.equals(result) && !exiting) {
				publisher = newPublisher;
				topView.setPublisher(publisher);
				topView.showVideoSurface(1, false);
				if (RemoteLogger.isLoggable(liveRoom, roomId, playUrlKey)) {
					RemoteLogger.log(liveRoom, roomId, playUrlKey, "[RTMP] publish started");
				}
			} else {
				if (newPublisher != null) {
					newPublisher.release();
				}
				ToastUtils.showShort(liveRoom, "直播推流失败，已下麦");
				// Reason 1 makes the mic's return carry the broken-stream note.
				stopPublishWithReason(1);
			}
		}
	}

	/** Ends the user's turn on the mic: stops the stream and gives the mic back. */
	class StopPublishTask extends CompatAsyncTask {

		final int reason;
		private final LivePublisher oldPublisher;
		private final RoomSessionInfo session;

		StopPublishTask(int reason) {
			this.reason = reason;
			// Publisher and singer are captured when the task is built, so the stop acts on the
			// stream and session of that moment, even if the fields change later.
			this.oldPublisher = publisher;
			this.session = currentSinger;
		}

		void start() {
			// On the main thread, the field and any publish still starting are dropped before the
			// slow stop runs in the background.
			publisher = null;
			if (publishTask != null) {
				publishTask.cancel(true);
				publishTask = null;
			}
			topView.setPublisher(null);
			executeParallel();
		}

		@Override
		protected Object doInBackground(Object... params) {
			if (oldPublisher != null) {
				oldPublisher.stop();
				oldPublisher.release();
			}
			MicHeartbeatManager.stop();
			// The mic is given back only when the captured session is the user's own. A reply of 2
			// makes the room hear a type 7 signal, with a note added for reason 1.
			if (session != null && accountUser != null
					&& accountUser.getEncryptuserid().equals(session.getUserId())) {
				int ret = PaimaiApi.unMic(roomId, session.getUserId(), session.getSessionId());
				if (ret == 2) {
					LiveMessageSender.sendSignalType7(getBaseContext(), roomId, isOwner(), isAdmin(),
							reason == 0 ? null : "stream broken");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Clearing the guard lets the next stop run; afterwards the covers show and the queue
			// list is emptied.
			stopPublishTask = null;
			showNoSinger();
			if (micFragment != null) {
				micFragment.clearQueue();
			}
		}
	}

	/** Leaves the room: gives back the mic, quits the room's group and closes the screen. */
	class ExitRoomTask extends CompatAsyncTask {

		void start() {
			// Set before any work, so queue reports and broadcasts that arrive during the exit are
			// ignored.
			exiting = true;
			showLoadingAnim();
			executeParallel();
		}

		@Override
		protected Object doInBackground(Object... params) {
			MicHeartbeatManager.stop();
			if (accountUser != null) {
				String userId = accountUser.getEncryptuserid();
				// A user still on the mic gives it back before leaving the group.
				if (currentSinger != null && userId.equals(currentSinger.getUserId())) {
					PaimaiApi.unMic(roomId, userId, currentSinger.getSessionId());
				}
				quitRoom(userId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			hideLoadingAnim();
			// The shared session is cleared only after the network work is done; then the screen
			// closes.
			roomManager.clearRoom();
			finish();
		}
	}

	/** Queues a picked song for the user on the queue service. */
	class QueueSongTask extends CompatAsyncTask {

		private final AccompanyTrack track;
		/**
		 * One-slot array handed to queueSong and read back for code 2, where its caption is shown;
		 * it can stay null.
		 */
		private final RoomSessionInfo[] lockedSinger = new RoomSessionInfo[1];

		QueueSongTask(AccompanyTrack track) {
			this.track = track;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return PaimaiApi.queueSong(accountUser.getEncryptuserid(), roomId, track.getBzId(),
					track.getCaption(), track.getSingerName(), lockedSinger);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Codes: 1 means queued, 2 means already in the queue, 3 means the queue is full at
			// getQueueLimit, and anything else is a failure.
			int code = (Integer) result;
			if (code == 1) {
				ToastUtils.showShort(LiveRoomAty.this, "排麦成功");
				// On success the room hears a type 4 signal with the song caption, the queue
				// reloads and the mic tab comes up.
				LiveMessageSender.sendSignalType4(getBaseContext(), roomId, isOwner(), isAdmin(),
						accountUser.getEncryptuserid(), track.getCaption());
				if (micFragment != null) {
					micFragment.refresh();
				}
				selectTab(TAB_MIC);
			} else if (code == 2) {
				ToastUtils.showShort(LiveRoomAty.this, "您已在麦序中"
						+ (lockedSinger[0] == null ? "" : "：" + lockedSinger[0].getCaption()));
			} else if (code == 3) {
				ToastUtils.showShort(LiveRoomAty.this, "麦序已满，最多" + PaimaiApi.getQueueLimit() + "人");
			} else {
				ToastUtils.showShort(LiveRoomAty.this, "排麦失败，稍后再试试吧");
			}
		}
	}

	// ---------------------------------------------------------------- gifts

	private void initPresentPanel() {
		presentContainerLayout = findViewById(R.id.live_room_present_container);
		presentPager = (ViewPager) findViewById(R.id.live_room_present_pager);
		presentTipView = (TextView) findViewById(R.id.live_room_present_tip);
		presentNumInput = (EditText) findViewById(R.id.live_room_present_num);
		presentImage = (ImageView) findViewById(R.id.live_room_present_image);
		presentPagerAdapter = new PresentPagerAdapter();
		presentPager.setAdapter(presentPagerAdapter);
		presentPager.setOnPageChangeListener(new PageChangeListener(this));
		findViewById(R.id.live_room_present_num_list).setOnClickListener(new GiftListClickListener(this));
		findViewById(R.id.live_room_present_send).setOnClickListener(new SendGiftClickListener(this));
		findViewById(R.id.live_room_present_close).setOnClickListener(new ShowGiftPanelClickListener(this));
		findViewById(R.id.live_room_present_outside).setOnClickListener(new GiftAnimClickListener(this));
		presentHideAnim = AnimationUtils.loadAnimation(this, R.anim.trans_down_out);
		// The hide animation only slides the panel; its listener sets the panel to GONE at the
		// end.
		presentHideAnim.setAnimationListener(new PresentHideListener());
		// The panel starts hidden, so isPresentShowing stays false until the gift button opens it.
		presentContainerLayout.setVisibility(View.GONE);
	}

	final boolean isPresentShowing() {
		return presentContainerLayout.getVisibility() == View.VISIBLE;
	}

	private void showPresentPanel() {
		presentContainerLayout.setVisibility(View.VISIBLE);
		presentContainerLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.trans_up_in));
		if (!roomInfoLoaded) {
			// The shared list is emptied before the gift list is requested again, so the pages
			// never hold a gift twice.
			presentGoods.clear();
			new GiftListCallback(this, ApiRequests.getGiftsDefault(1, 30)).dispatch(logTag);
		} else if (!presentLoaded) {
			// With the list already loaded, only the balance is fetched, plus the count choices if
			// they are still missing.
			requestTotalGiftValue(presentGoods.size());
		}
	}

	/** Shows the gift pages and the balance once the gift list has come. */
	final void initPresentTip() {
		// Pages are rebuilt from presentGoods; the balance comes from the static roomSessionCount.
		presentPagerAdapter.buildPages();
		presentTipView.setText("K币余额：" + roomSessionCount);
	}

	/**
	 * Loads the user's balance and, once, the choice of gift counts for the given number of gifts.
	 */
	final void requestTotalGiftValue(int giftCount) {
		if (loginUser != null) {
			new KPointLoadCallback(this, ApiRequests.getUserPoint(loginUser.getUserid())).dispatch(logTag);
		}
		// Count choices load only while still null and gifts exist, so a call with 0 gifts skips
		// them. The balance loads on every call that has a logged-in user.
		if (presentItems == null && giftCount > 0) {
			new RoomUsersLoadTask(this).execute(new String[][] { { "op", "getgiftnumbermean" } });
		}
	}

	final void setPresentCount(int count) {
		// Zero or less leaves the field empty; the cursor goes to the end of the text.
		presentNumInput.setText(count > 0 ? String.valueOf(count) : "");
		presentNumInput.setSelection(presentNumInput.getText().length());
	}

	final void showNumberPicker() {
		// Each call replaces the picker with a new one; nothing is shown until show is called.
		presentNumberPicker = new GiftCountPicker();
	}

	/** A flower (id above 1000000) is sent at once, free of charge. */
	final void uploadGiftCountdown(String targetUid, String songId) {
		// A missing song id is sent as an empty session id.
		new SendFlowerTask(this).execute(new String[][] { { "roomid", roomId },
				{ "userid", accountUser.getEncryptuserid() }, { "touserid", targetUid },
				{ "sessionid", songId == null ? "" : songId } });
	}

	/** The form of one gift note to the room service; giftIndex is the number of gifts. */
	final String[][] buildFlowerCountParams(int giftIndex) {
		// A missing receiver gives an empty touserid, and no selected gift gives id 0; for
		// example, 5 gifts send count 5.
		return new String[][] { { "roomid", roomId }, { "userid", accountUser.getEncryptuserid() },
				{ "touserid", giftTargetUid == null ? "" : giftTargetUid },
				{ "giftid", String.valueOf(selectedGift == null ? 0 : selectedGift.getId()) },
				{ "count", String.valueOf(giftIndex) } };
	}

	/** Shows the big picture of the gift just given over the top view. */
	final void sendPresent(int count) {
		// Nothing is shown without a selected gift or while giftShown is set.
		if (selectedGift == null || giftShown) {
			return;
		}
		String url = selectedGift.getBigImgUrl();
		// The big picture loads only into a BaseImageView and only when there is a url; otherwise
		// the small flower drawable is shown.
		if (presentImage instanceof BaseImageView && !TextUtils.isEmpty(url)) {
			((BaseImageView) presentImage).loadUrlWithResource(url, R.drawable.live_present_small_flower);
		} else {
			presentImage.setImageResource(R.drawable.live_present_small_flower);
		}
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		// The fade lasts two seconds, and LiveRoomAnimationListener handles its end.
		anim.setDuration(2000);
		anim.setAnimationListener(new LiveRoomAnimationListener(this));
		presentImage.startAnimation(anim);
	}

	static void showToast(LiveRoomAty room, String msg) {
		ToastUtils.showShort(room, msg);
	}

	/** Pays for the gifts: the encrypted id of the receiver is decoded first. */
	static void sendGiftToTarget(LiveRoomAty room, String targetUid, int count) {
		// GiftPayTask receives the count and the encrypted receiver id.
		new GiftPayTask(room, count).execute(targetUid);
	}

	/** Buys the selected gifts for the receiver's user number. */
	static void applyGiftPaid(LiveRoomAty room, int recUserId, int count) {
		// Without a selected gift or a logged-in user, nothing is bought.
		if (room.selectedGift == null || room.loginUser == null) {
			return;
		}
		// The count goes into the purchase request and to GiftSendCallback.
		new GiftSendCallback(room, ApiRequests.buyGiftWithoutMusic(room.loginUser.getUserid(),
				room.selectedGift.getId(), count, recUserId, ""), count).dispatch(room.logTag);
	}

	/** Notes the gifts in the room and tells the room about them. */
	static void sendGiftAndRefresh(LiveRoomAty room, GoodsEntityV1 gift, int count) {
		// The balance line is refreshed from roomSessionCount first.
		room.presentTipView.setText("K币余额：" + roomSessionCount);
		// Example: gift id 1000001 signals the room at once, with the count in the first count
		// slot. Gift id 12 instead stores the count for parseResultCode and starts
		// GiftSendRetryTask.
		if (gift.getId() > 1000000) {
			LiveMessageSender.sendSignalType6(room.getBaseContext(), room.roomId, room.isOwner(), room.isAdmin(),
					count, 0, room.giftTargetUid);
		} else {
			room.giftNoteCount = count;
			new GiftSendRetryTask(room, count).executeParallel();
		}
	}

	/** Reply of the room service to a gift note; worker thread. 0 is success. */
	static void parseResultCode(final LiveRoomAty room, byte[] result) {
		String text = result == null ? "" : new String(result);
		int start = text.indexOf("<tagResult>");
		int end = text.lastIndexOf("</tagResult>");
		// Example: <tagResult> 0 </tagResult> counts as success once trimmed; 1, a missing tag or
		// a null reply counts as failure.
		final boolean ok = start >= 0 && end > start && "0".equals(text.substring(start + 11, end).trim());
		// Read on the worker thread, before the post, from the count that sendGiftAndRefresh
		// stored.
		final int count = room.giftNoteCount;
		// The signal and the toast touch the UI, so they run on the main thread.
		room.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					// Success puts the count in the type 6 signal's second count slot, and the
					// first slot stays 0.
					LiveMessageSender.sendSignalType6(room.getBaseContext(), room.roomId, room.isOwner(),
							room.isAdmin(), 0, count, room.giftTargetUid);
				} else {
					showToast(room, "礼物记录失败");
				}
			}
		});
	}

	/** The choice of gift counts, under the count field. */
	class GiftCountPicker {

		private final PopupWindow window;
		private final ArrayAdapter<String> adapter;

		GiftCountPicker() {
			ListView list = new ListView(LiveRoomAty.this);
			list.setBackgroundColor(Color.WHITE);
			adapter = new ArrayAdapter<String>(LiveRoomAty.this, android.R.layout.simple_list_item_1);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new GiftItemClickListener(LiveRoomAty.this));
			// The last argument makes the popup focusable, so it takes touches until it is
			// dismissed.
			window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			// Filled at once from presentItems; when there are no items the list stays empty.
			updateItems();
		}

		void updateItems() {
			adapter.clear();
			if (presentItems != null) {
				for (CodeLabel item : presentItems) {
					adapter.add(item.getLabel());
				}
			}
			adapter.notifyDataSetChanged();
		}

		void show() {
			// An empty list never opens; otherwise the popup drops down under the count field.
			if (adapter.getCount() > 0) {
				window.showAsDropDown(presentNumInput);
			}
		}

		void dismiss() {
			window.dismiss();
		}
	}

	/** Pages of six gifts each. */
	class PresentPagerAdapter extends PagerAdapter {

		private final List<View> pages = new ArrayList<View>();

		void buildPages() {
			pages.clear();
			// The page count rounds up: 13 gifts give 18/6 = 3 pages, and 0 gifts give none. Each
			// grid gets the whole list plus its page index i.
			int pageCount = (presentGoods.size() + 5) / 6;
			for (int i = 0; i < pageCount; i++) {
				GridView grid = new GridView(LiveRoomAty.this);
				grid.setNumColumns(3);
				PresentGridAdapter adapter = new PresentGridAdapter(LiveRoomAty.this, presentGoods, i);
				adapter.setSelectionListener(new LiveGiftIdSource(LiveRoomAty.this));
				grid.setAdapter(adapter);
				grid.setOnItemClickListener(new LivePresentItemClickListener(LiveRoomAty.this, i));
				pages.add(grid);
			}
		}

		@Override
		public void notifyDataSetChanged() {
			// Each page's grid adapter is refreshed before the pager itself.
			for (View page : pages) {
				((PresentGridAdapter) ((GridView) page).getAdapter()).notifyDataSetChanged();
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			// Pages are made in buildPages; this only attaches the prebuilt view.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-add every page on notifyDataSetChanged, so
			// rebuilt pages are shown.
			return POSITION_NONE;
		}
	}

	/** Hides the gift panel once it has slid down, and the keyboard with it. */
	class PresentHideListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			presentContainerLayout.setVisibility(View.GONE);
			if (presentNumberPicker != null) {
				presentNumberPicker.dismiss();
			}
			// The keyboard is hidden by a later post rather than inside the animation callback.
			uiHandler.post(new SoftInputHider(LiveRoomAty.this));
		}
	}

	class GiftButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Toggles the panel: an open panel slides down, and a closed one opens and loads
			// whatever it still lacks.
			if (isPresentShowing()) {
				presentContainerLayout.startAnimation(presentHideAnim);
			} else {
				showPresentPanel();
			}
		}
	}

	// ---------------------------------------------------------------- top view buttons, dialogs

	/**
	 * On the mic the left button gives the mic back and the right one opens the tuning; otherwise
	 * the left button leaves the room and the right one opens the room settings (owner) or the
	 * audience list.
	 */
	class TopButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Publishing decides what the buttons mean; watching and the covers both count as not
			// singing.
			boolean singing = roomMode == 1;
			if (v == topView.getIbtnGoBack()) {
				if (singing) {
					showMicDownDialog();
				} else {
					showExitDialog();
				}
			} else if (singing) {
				showTuneWindow();
			} else if (isOwner()) {
				// The owner's settings screen gets the same room and owner extras this screen was
				// started with.
				Intent intent = new Intent(LiveRoomAty.this, LiveRoomManageAty.class);
				intent.putExtra("groupIDEncrypted", roomId);
				intent.putExtra("hostIDEncrypted", hostIdEncrypted);
				startActivity(intent);
			} else {
				Intent intent = new Intent(LiveRoomAty.this, LiveAudiencesAty.class);
				intent.putExtra("extraHomeEntity", roomInfo);
				intent.putExtra("extraGroupId", roomId);
				startActivity(intent);
			}
		}
	}

	private Dialog createDialog(String title, String message, View.OnClickListener listener) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(title);
		((TextView) view.findViewById(R.id.tv_message)).setText(message);
		// Both buttons share one listener, which has to tell them apart by view id.
		view.findViewById(R.id.btn_negative).setOnClickListener(listener);
		view.findViewById(R.id.btn_positive).setOnClickListener(listener);
		Dialog dialog = new Dialog(this);
		// A transparent window, so only the inflated layout's own look shows.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(view);
		return dialog;
	}

	final void showExitDialog() {
		// Built on first use and reused afterwards.
		if (exitDialog == null) {
			exitDialog = createDialog("退出", "确定要离开房间吗？", new ConfirmDialogClickListener(this));
		}
		exitDialog.show();
	}

	public final void showMicDownDialog() {
		if (micDownDialog == null) {
			micDownDialog = createDialog("下麦", "确定要结束演唱吗？", new GiftDialogClickListener(this));
		}
		micDownDialog.show();
	}

	/** The mic and accompaniment volumes of the own stream. */
	final void showTuneWindow() {
		// Opens only while publishing, and only when no tune window is set.
		if (tuneWindow != null || publisher == null) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.live_room_tune_window, null);
		SeekBar micBar = (SeekBar) view.findViewById(R.id.live_room_tune_mic);
		SeekBar accompanyBar = (SeekBar) view.findViewById(R.id.live_room_tune_accompany);
		TuneListener tuneListener = new TuneListener();
		micBar.setOnSeekBarChangeListener(tuneListener);
		accompanyBar.setOnSeekBarChangeListener(tuneListener);
		view.findViewById(R.id.live_room_tune_close).setOnClickListener(new DismissDialogClickListener(this));
		tuneWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Drops down under the top view's right button.
		tuneWindow.showAsDropDown(topView.getIbtnGenduo());
	}

	class TuneListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Changes made after the stream stopped are ignored.
			if (publisher == null) {
				return;
			}
			// Example: progress 50 of max 100 gives volume 0.5; the seek bar id picks the mic or
			// the accompaniment.
			float vol = progress / (float) seekBar.getMax();
			if (seekBar.getId() == R.id.live_room_tune_mic) {
				publisher.setMicVol(vol);
			} else {
				publisher.setAccompanyVol(vol);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	// ---------------------------------------------------------------- broadcasts

	/**
	 * Passes every broadcast on to the tabs that asked for it. A kick aimed at the user closes the
	 * room; members coming and going reload the room's member list.
	 */
	class RoomReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Nothing is handled while the room is being left.
			if (action == null || exiting) {
				return;
			}
			// Tabs get every action on their list first, even for other rooms; the checks below
			// handle only this room's events.
			for (Fragment f : fragments) {
				if (f instanceof LiveTabController && ((LiveTabController) f).getTitles().contains(action)) {
					((LiveTabController) f).handleIntent(intent);
				}
			}
			if (BroadcastActions.userActivity.equals(action)
					&& roomId.equals(intent.getStringExtra("roomid"))) {
				int type = intent.getIntExtra("userActivityType", -1);
				String uid = intent.getStringExtra("uid");
				// A kick aimed at the user closes the room and skips the member reload.
				if (type == RoomActionMessage.ACTION_KICK && accountUser != null
						&& accountUser.getEncryptuserid().equals(uid)) {
					onExpelled();
					return;
				}
				// A join, a leave or the kick of someone else reloads the member record.
				if (type == RoomActionMessage.ACTION_JOIN || type == RoomActionMessage.ACTION_LEAVE
						|| type == RoomActionMessage.ACTION_KICK) {
					new RoomInfoLoadTask(LiveRoomAty.this).execute();
				}
				// Every member event of this room also posts a PingRunnable after one second.
				uiHandler.postDelayed(new PingRunnable(LiveRoomAty.this), 1000);
			} else if (BroadcastActions.settings.equals(action)) {
				String title = intent.getStringExtra("title");
				// An empty title or an unloaded room record changes nothing.
				if (!TextUtils.isEmpty(title) && roomInfo != null) {
					roomInfo.setRoomname(title);
					topView.getTvRoomName().setText(title);
				}
			}
		}
	}

	private void onExpelled() {
		ToastUtils.showShort(this, "您已被请出房间");
		// EXPELLED_ACTION goes out before the streams stop, so listeners such as the room list
		// hear it at once.
		sendBroadcast(new Intent(EXPELLED_ACTION));
		stopPublishing();
		stopPlayback();
		// The guard keeps a repeated kick from starting a second exit.
		if (exitTask == null) {
			exitTask = new ExitRoomTask();
			exitTask.start();
		}
	}

	// ---------------------------------------------------------------- tabs' views

	class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.live_room_tab_public) {
				selectTab(TAB_PUBLIC);
			} else if (id == R.id.live_room_tab_private || id == R.id.live_room_tab_private_layout) {
				// The private tab's label and its surrounding layout both select the private tab.
				selectTab(TAB_PRIVATE);
			} else if (id == R.id.live_room_tab_mic) {
				selectTab(TAB_MIC);
			}
		}
	}

	class TabPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			onTabSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	class RoomPagerAdapter extends FragmentPagerAdapter {

		RoomPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the stored fragment instances, so the tabs the fields point to are the ones
			// the pager shows.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}
	}

	/** The stream server of the room (the room service's "getconfigbyroomid"). */
	public static class RtmpConfig implements IUnconfusable {
		/**
		 * Filled by fastjson through the setters in fetchRtmpConfig.
		 */
		private int type;
		private String host;
		private int port;

		/** 1: the room keeps lists of admins and of members who may not speak. */
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}
	}

	// ---------------------------------------------------------------- activity

	@Override
	public void onBackPressed() {
		if (backDisabled) {
			return;
		}
		// Back closes the gift panel first, then the chat panel, and only after that asks about
		// leaving; during an exit it does nothing.
		if (isPresentShowing()) {
			presentContainerLayout.startAnimation(presentHideAnim);
		} else if (chatPanelOpen) {
			closeChatPanel();
		} else if (exitTask == null && !exiting) {
			showExitDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// Set first, so callbacks that arrive during teardown do nothing.
		exiting = true;
		// Drops the poll, the bar hide and any ping still queued.
		uiHandler.removeCallbacksAndMessages(null);
		if (enterTask != null) {
			enterTask.cancel(true);
		}
		if (roomReceiver != null) {
			unregisterReceiver(roomReceiver);
			roomReceiver = null;
		}
		if (tuneWindow != null) {
			tuneWindow.dismiss();
			tuneWindow = null;
		}
		// Only a running publisher is stopped here, with reason 0.
		if (publisher != null) {
			stopPublishWithReason(0);
		}
		stopPlayback();
		super.onDestroy();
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
}
