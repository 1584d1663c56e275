package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.live.LiveRoomAty;
import com.pelmezo.ktvdaren.adapter.HomeListAdapter;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.im.ImHelper;
import com.pelmezo.ktvdaren.intergral.PresentDisplayAty;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.FriendsLatestNewsBar;
import com.pelmezo.ktvdaren.model.InOutImgBtn;
import com.pelmezo.ktvdaren.model.KongjianMessageItemView2;
import com.pelmezo.ktvdaren.model.KongjianPersonalInfoStyle3ItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadStatusFooterView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.MyFamilyWrapperItemView;
import com.pelmezo.ktvdaren.model.MyLiveRoomWrapperItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.RecentAccessWrapperItemView;
import com.pelmezo.ktvdaren.model.ScaleTextView;
import com.pelmezo.ktvdaren.model.TabLayout;
import com.pelmezo.ktvdaren.model.family.VagueImageView;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.popup.VerifyPopup;
import com.pelmezo.ktvdaren.popup.MoreMenuDialog;
import com.pelmezo.ktvdaren.popup.PopupMenuDialog;
import com.pelmezo.ktvdaren.popup.OtherSpacePopup;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.services.MusicService;
import com.pelmezo.ktvdaren.services.PlayerStatusReceiver;
import com.pelmezo.ktvdaren.util.ActionID;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.FlagSwitch;
import com.pelmezo.ktvdaren.util.InOutAnimation;
import com.pelmezo.ktvdaren.util.LoginHelper;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.MusicPlayControl;
import com.pelmezo.ktvdaren.util.ScreenUtil;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.XMLHandler.FamilyStatisticsXmlHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.RootEntityParser;
import com.pelmezo.ktvdarenlib.XMLHandler.SquareNewsCommentXmlHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.database.FriendsDbManager;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.model.KPointEntity;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.SongItemAdapter;
import com.pelmezo.ktvdarenlib.model.UserProfile;
import com.pelmezo.ktvdarenlib.model.VideoInfo;
import com.pelmezo.ktvdarenlib.model.family.FamilyStatistics;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeRootEntity;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.GiftMessage;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.response.FamilyListResponse;
import com.pelmezo.ktvdarenlib.util.JsonMapper;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import com.pelmezo.ktvdarenlib.model.CategoryItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements AbsListView.OnScrollListener for the header, tab-bar and load-more logic in onScroll,
 * and PullToRefreshListView.ScrollChangeListener so onPullDistanceChanged can move the header
 * while the list is pulled down.
 */
public class NewKongJianTabAty extends BasicActivity implements
		AbsListView.OnScrollListener, PullToRefreshListView.ScrollChangeListener {

	TextView titleText;
	private ImageButton moreButton;
	private ImageView moreSeparator;
	private ImageButton backButton;
	private ImageView backSeparator;
	private BasicTopMenubar topMenubar;
	private LinearLayout menubarHideLayout;
	private ImageView menubarColorLine;
	/**
	 * Top-bar badge for unread IM messages, filled from ImHelper.getMode() in onResume and on
	 * unread-count broadcasts; another user's space hides it.
	 */
	private ScaleTextView messageNotify;
	/**
	 * The news-tab badge exists twice, in the in-list tab bar and in the pinned copy;
	 * updateUnreadBadge and clearUnread always change both together.
	 */
	private ScaleTextView dynamicNotify;
	private ScaleTextView staticDynamicNotify;
	/**
	 * Carries personalInfoView and headerTabBox as headers and footerStatusView and footerLoadView
	 * as footers; switchTab swaps its adapter between feedAdapter and listAdapter.
	 */
	PullToRefreshListView listView;
	FeedAdapter feedAdapter;
	private LinearLayout mThemeBox;
	private VagueImageView mThemeImage;
	private Mp3StreamPlayer musicPlayer;
	/**
	 * Replaced in onWindowSelected when musicPlayer is set, and dropped in onDestroy.
	 */
	private PlaybackStateListener playbackListener;
	/**
	 * Registered in onCreate for the whole life of the activity and unregistered in onDestroy.
	 */
	private MainReceiver mainReceiver;
	/**
	 * A second MainReceiver used only by another user's space: registered on each onResume and
	 * unregistered in onStop, so registrations never pile up.
	 */
	private MainReceiver sessionReceiver;
	MyFamilyWrapperItemView familyView;
	FriendsLatestNewsBar friendsNewsBar;
	HomeListAdapter listAdapter;
	KongjianPersonalInfoStyle3ItemView personalInfoView;
	/**
	 * headerTabBox scrolls with the list as its second header, while staticTabBox lives in the
	 * layout outside the list; onScroll hides the in-list one and shows extrasLayer once it
	 * reaches the top bar.
	 */
	private LinearLayout headerTabBox;
	private LinearLayout staticTabBox;
	private TabLayout headerTabLayout;
	private TabLayout staticTabLayout;
	/**
	 * Backing list of FeedAdapter; creating a FeedAdapter clears it.
	 */
	private List<VideoInfo> musicItems;
	private List<MediaDetail> latestNewsList;
	/**
	 * Status footer under the list; its to-do view retries the load and its success view opens the
	 * full news list.
	 */
	LoadStatusFooterView footerStatusView;
	/**
	 * The dynamic_count preferences, keyed by countKey (the user id as a string), store
	 * unreadCount between sessions.
	 */
	private SharedPreferences countPrefs;
	private SharedPreferences.Editor countPrefsEditor;
	int idleCounter;
	/** The latest count of the user's new news, from StatsLoadCallback. */
	CategoryItem currentTarget;
	/** Progress shown while a follow or an invite runs; helpers create and dismiss it. */
	LoadingDialog dialogHelper;
	/**
	 * Uptime of the last news-count request; 0 lets updateNewsIfStale fetch as soon as uptime
	 * passes cacheExpiryMillis.
	 */
	private long lastRefreshTime;
	private String countKey;
	/**
	 * Count read from preferences by initPrefs and copied into unreadCount.
	 */
	int savedCount;
	/**
	 * True only while tab 1 is selected (switchTab); updateUnreadBadge then clears the badge right
	 * away.
	 */
	private boolean loadingMore;
	/**
	 * Number shown on the news badges; onStop saves it for the own space.
	 */
	int unreadCount;
	private PlayStateReceiver playStateReceiver;
	private MusicService musicService;
	LoadingDataProgress loadingProgress;
	private CallStateListener phoneStateListener;
	ListFooterLoadView footerLoadView;
	/**
	 * Uptime of the last accepted song tap, used to ignore taps less than 500 ms apart.
	 */
	private long lastSongClickTime;
	/**
	 * Id of the signed-in user, 0 until initViews or a later refresh reads one.
	 */
	int selfUserId;
	/**
	 * Whether the composer buttons are open; flipped only by toggleComposer.
	 */
	private boolean menuOpen;
	private View composerToggleIcon;
	/**
	 * Parent of the composer InOutImgBtn children; clickable only while the composer is open.
	 */
	private ViewGroup blankLayer;
	private Animation rotateInAnim;
	private Animation rotateOutAnim;
	/**
	 * Composer container; hidden for guests in initComposerButtons and shown again in onRestart
	 * when viewing another user.
	 */
	RelativeLayout includedLayout;
	private float displayScale;
	private InOutImgBtn inOutButton;
	int curUserExp;
	/**
	 * Handle of the in-flight song page request, cancelled before each new one in loadFeedList.
	 */
	private ServiceRequest.RequestHandle musicRequest;
	RecentAccessWrapperItemView recentAccessView;
	MyLiveRoomWrapperItemView myLiveRoomView;
	/**
	 * Footer status kept for the works tab; showLoadError and showNetError set it to 1, and
	 * switchTab restores it.
	 */
	int footerStatusCode;
	/**
	 * Footer status kept for the news tab; switchTab shows the footer there only when this is 0.
	 */
	int footerStatusOnLoad;
	/**
	 * Load-more footer mode for the works tab: 1 while a page loads, 0 when idle, and 2 or 3 shown
	 * by switchTab as no-more or failed.
	 */
	private int pullMode;
	private ViewGroup extrasLayer;
	ImageView blurCover;
	/**
	 * Last offset applied by updateHeaderOffset, so equal offsets skip the layout work.
	 */
	private int headerOffset;
	/**
	 * Chat target built by openChat and read by openIMConversation, which needs it set first.
	 */
	ChatUser chatTargetUser;
	/**
	 * Blacklist dialog kept between calls of showBlacklistDialog, which shows it or dismisses and
	 * drops it.
	 */
	Dialog actionDialog;
	NewOutgoingCallReceiver networkReceiver;
	/**
	 * Scroll direction from onScroll, and a scroll state that skips the parent-group reports when
	 * it is 2.
	 */
	volatile boolean isScrollingUp;
	volatile int scrollState;
	protected OtherSpacePopup spaceMenuPopup;
	protected long timeStamp;
	/**
	 * Set when the own space launches another screen; onResume then reports analytics once and
	 * clears it.
	 */
	private boolean returnedFromOther = false;
	int cancelFlag = 2;
	int cacheStatus = 2;
	/**
	 * Values shown in the header by bindUserHeader; a negative moneyCount shows the unknown-count
	 * string.
	 */
	int giftCount = 0;
	int moneyCount = 0;
	/**
	 * Load flag for the points and gift requests; fetchPoints and loadUserStatus set it, and
	 * reloads clear it.
	 */
	boolean isLoading = false;
	/**
	 * Pixel height of the top bar from topbar_full_height, used for the tab-bar swap point and the
	 * header math.
	 */
	private int topBarHeight = 0;
	private int menuBarPosition = 0;
	/**
	 * Seq of the song the activity treats as current, -1 for none; rows and receivers compare
	 * VideoInfo.getSeq() with it.
	 */
	private int curPlayingId = -1;
	/**
	 * Whether the current song is paused; togglePlay, getView, the receivers and the call
	 * listeners update it.
	 */
	private boolean isPaused = true;
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new KongJianTabHandler(this);
	private Bundle intentExtras = null;
	/**
	 * 1 for the signed-in user's own space, 2 for another user's space given by the extras.
	 */
	int woStatus = 1;
	/**
	 * Identity of the shown space; for woStatus 1 initViews copies the self values into these.
	 */
	int userId = 0;
	String userCryptId = "";
	String userName = "";
	/**
	 * Set when an outgoing call starts; CallStateListener clears it when the phone goes idle.
	 */
	private boolean outgoingCall = false;
	/**
	 * Set by NewOutgoingCallReceiver when it stopped a playing musicPlayer, so playback resumes
	 * after the call.
	 */
	private boolean pendingCallResume = false;
	/**
	 * Progress popup of the follow, unfollow and blacklist requests; onDestroy force-dismisses it.
	 */
	CommonPopupWindow progressDialog = null;
	/**
	 * Bound to the main looper explicitly, so whatever it runs runs on the UI thread whichever
	 * thread posts it.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Encrypted id of the signed-in user, used for the own space's gift-count request and equality
	 * checks.
	 */
	private String selfCryptId = "";
	String selfName = "";
	boolean footerEnabled = true;
	UserProfile userProfile = null;
	/**
	 * Handle of the pending news-count request, cancelled by the next loadNewsCount.
	 */
	private ServiceRequest.RequestHandle newsCountRequest = null;
	/**
	 * Staleness window for updateNewsIfStale: 300000 ms between news-count requests.
	 */
	private final long cacheExpiryMillis;
	/**
	 * True between onServiceConnected and onStop or a disconnect; onStop unbinds only when it is
	 * true.
	 */
	private boolean serviceBound;
	private ServiceConnection conn;
	/**
	 * Full reload task, posted by refreshData, onResume and MainReceiver through uiHandler.
	 */
	private Runnable reloadTask;
	/**
	 * First visible position and its top from the previous onScroll frame, used to find the scroll
	 * direction.
	 */
	private int lastFirstVisible;
	private int lastFirstTop;
	/**
	 * First visible position saved per tab by onScroll and restored by switchTab; sized 2 in
	 * initViews.
	 */
	private int[] tabScrollPositions;
	/**
	 * Selected tab, -1 until initViews selects 0.
	 */
	int tabIndex;
	/**
	 * Run through bottomHandler by scheduleRefresh, at most once per 200 ms burst of calls.
	 */
	private Runnable bottomRefreshTask;
	private Handler bottomHandler;
	/**
	 * Run through newsHandler by scheduleSecondaryRefresh, debounced the same way.
	 */
	private Runnable newsRefreshTask;
	private Handler newsHandler;
	/**
	 * 1-based page of the next song request; resetPage sets 1 and countSongPage advances it.
	 */
	private int pageIndex;
	/**
	 * Total song count, -1 until known; countSongPage uses it as the paging bound.
	 */
	int songCount;
	/**
	 * Tracks whether playStateReceiver is registered, so register and unregister are never
	 * repeated.
	 */
	private boolean phoneReceiverRegistered;

	/**
	 * Fields that need this, such as the runnables and the service connection, are created here.
	 */
	public NewKongJianTabAty() {
		cacheExpiryMillis = 300000L;
		serviceBound = false;
		conn = new MusicServiceConnection();
		reloadTask = new RefreshAllRunnable(this);
		lastFirstVisible = 0;
		lastFirstTop = 0;
		tabScrollPositions = null;
		tabIndex = -1;
		bottomRefreshTask = new LoginRefreshRunnable(this);
		// The no-argument Handler binds to the looper of the constructing thread, which for an
		// activity is the main thread.
		bottomHandler = new Handler();
		newsRefreshTask = new ReloadRunnable3(this);
		newsHandler = new Handler();
		pageIndex = 1;
		songCount = -1;
		phoneReceiverRegistered = false;
	}

	/**
	 * Builds the screen and registers the main receiver; initPrefs, initViews and
	 * initComposerButtons must run in this order before the receiver is registered.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Empties the shared image cache and asks for a garbage collection before the image-heavy
		// layout is inflated.
		NetworkManager.getInstance().getImageCache().clear();
		System.gc();

		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_kongjian_tab_aty);

		// initPrefs runs before initViews reads the signed-in user, so on this first call
		// selfUserId is still 0 and the count key is "0"; the account-change path in MainReceiver
		// calls it again once the id is set.
		initPrefs();
		initViews();
		initComposerButtons();

		IntentFilter filter = new IntentFilter(
				AccountManager.CUR_ACCOUNT_CHANGED_ACTION);

		// woStatus has already been read from the extras by initViews. The own space also listens
		// for space refresh, favourite count, IM unread and point broadcasts; another user's space
		// is instead tracked on ActivityStack, and onDestroy removes it again.
		if (woStatus == 1) {
			filter.addAction("com.pelmezo.ktvdaren.activities.KongjianTabActivity");
			filter.addAction(AccountManager.CUR_ACCOUNT_CHANGED_ACTION);
			filter.addAction("BC_Update_MyFavorate_Count");

			filter.addAction(IMService.ACTION_UNREAD_COUNT_UPDATE);
			filter.addAction(ActionID.UPDATE_POINT_SUM);
		} else {
			// 管理堆栈创建销毁
			ActivityStack.add(this);
		}

		// 广播注册
		mainReceiver = new MainReceiver();
		registerReceiver(mainReceiver, filter);
		// Created here but registered only in onStart, and removed in onStop or
		// onWindowDeselected.
		playStateReceiver = new PlayStateReceiver();

	}

	/**
	 * Plays, pauses or resumes a song row's audio from curPlayingId and isPaused. A song other
	 * than the current one starts playing and becomes curPlayingId; the current song while playing
	 * is paused through MusicService and MusicPlayControl.stop; the current song while paused is
	 * played again. Null input does nothing.
	 */
	private void togglePlay(VideoInfo chorusVideoInfo) {
		if (chorusVideoInfo != null) {
			if (curPlayingId != chorusVideoInfo.getSeq()) {
				int curPlayMusicId = chorusVideoInfo.getSeq();
				MusicPlayControl.playItem(NewKongJianTabAty.this, new SongItemAdapter(
						chorusVideoInfo));
				// The redraw this requests runs on a later layout pass, by which time curPlayingId
				// below holds the new id.
				feedAdapter.notifyDataSetChanged();
				curPlayingId = curPlayMusicId;
				Log.d("NewKongJianTabAtyTag", "tryListening mCurPlayMusicId = "
						+ curPlayingId);
				isPaused = false;

				if (woStatus == 2) {
					// In another user's space the BroadCastServer handler also gets message 6, as
					// it does when a song row opens PlaySongAty.
					BroadCastServer.handler.sendEmptyMessage(6);
				}
				com.umeng.analytics.MobclickAgent.onEvent(NewKongJianTabAty.this, "KONGJIAN_SONG_PALY");
			} else {
				// 当前播放的item重复点击
				if (!isPaused) {
					// Pausing issues both the service pause intent and MusicPlayControl.stop.
					pauseMusicService();
					MusicPlayControl.stop(NewKongJianTabAty.this);
					if (musicPlayer != null) {
					}
					isPaused = true;
					com.umeng.analytics.MobclickAgent.onEvent(NewKongJianTabAty.this, "KONGJIAN_SONG_PAUSE");
				} else {
					MusicPlayControl.playItem(NewKongJianTabAty.this,
							new SongItemAdapter(chorusVideoInfo));
					isPaused = false;
					if (musicPlayer != null) {
					}
					com.umeng.analytics.MobclickAgent.onEvent(NewKongJianTabAty.this, "KONGJIAN_SONG_PALY");
				}
			}
		}

	}

	/**
	 * 暂停音乐播放服务
	 */
	private void pauseMusicService() {
		// Sends the pause action with startService, which delivers it to MusicService's
		// onStartCommand without needing the binding.
		Intent intent = new Intent(NewKongJianTabAty.this, MusicService.class);
		intent.setAction("com.pelmezo.ktvdaren.musicplayer.action.control.pause");
		startService(intent);
	}

	/**
	 * 关注(1)、取消关注(2)、移除黑名单(4)
	 * 
	 * @param action
	 *            动作码
	 * @param objs
	 *            curUserId,curCommentId,mCallBack
	 */
	public void handleUserAction(int action, final Object... objs) {
		// objs must hold exactly three values in order: acting user id (Integer), target user id
		// (Integer) and the ChorusDetail handed to the response handler; other types fail the
		// casts with ClassCastException. Action codes other than 1, 2 and 4 do nothing.
		if (action == 1) {
			if (objs != null && objs.length == 3) {
				final int curUserId = (Integer) objs[0];
				final int curCommentId = (Integer) objs[1];
				final ChorusDetail mCallBack = (ChorusDetail) objs[2];
				Log.d("NewKongJianTabAtyTag", "curUserId = " + curUserId + "  "
						+ "curCommentId = " + curCommentId);
				// Both ids must be positive; otherwise only an error toast is shown and no request
				// is sent.
				if (curUserId > 0 && curCommentId > 0) {
					// The progress popup is set up before the request so its listener can close it
					// when the result arrives.
					progressDialog = new CommonPopupWindow(this);
					progressDialog.showFor("关注请求中，请稍后！", 500, 0, false,
							new FollowResultListener2(this));
					if (progressDialog != null) {
						progressDialog.showNow();
					}

					// Example: user 5 following user 9 sends
					// AddUserID=5&AttentionUserID=9&GroupID=0 to the insertattention command.
					String paramStr = "AddUserID=" + curUserId + "&"
							+ "AttentionUserID=" + curCommentId + "&"
							+ "GroupID=" + 0;
					ServiceRequest request = new ServiceRequest(
							"AttentionService.aspx", "insertattention",
							paramStr, new Object[] {});
					request.execute(new AttentionCallback(this, mCallBack, curCommentId));
				} else {
					showToast("关注失败，请稍后再试！");
				}

			} else {
				showToast("关注失败，请稍后再试[1]！");
			}
		} else if (action == 2) {

			if (objs != null && objs.length == 3) {
				final int curUserId = (Integer) objs[0];
				final int curCommentId = (Integer) objs[1];
				final ChorusDetail mCallBack = (ChorusDetail) objs[2];
				Log.d("NewKongJianTabAtyTag", "curUserId = " + curUserId + "  "
						+ "curCommentId = " + curCommentId);
				if (curUserId > 0 && curCommentId > 0) {
					progressDialog = new CommonPopupWindow(this);
					progressDialog.showFor("取消中，请稍后！", 500, 6, true,
							new UnfollowResultListener(this));
					if (progressDialog != null) {
						progressDialog.showNow();
					}

					// Example: user 5 dropping user 9 sends AttentionUserID=9&CurrentUserID=5 to
					// deleteattention.
					String paramStr = "AttentionUserID=" + curCommentId + "&"
							+ "CurrentUserID=" + curUserId;
					ServiceRequest request = new ServiceRequest(
							"AttentionService.aspx", "deleteattention",
							paramStr, new Object[] {});
					request.execute(new UnfollowResponseHandler(this, mCallBack, curCommentId));
				} else {
					showToast("取消关注失败，请稍后再试！");
				}
			} else {
				showToast("关注失败，请稍后再试[1]！");
			}

		} else if (action == 4) {

			if (objs != null && objs.length == 3) {
				final int curUserId = (Integer) objs[0];
				final int curCommentId = (Integer) objs[1];
				final ChorusDetail mCallBack = (ChorusDetail) objs[2];
				Log.d("NewKongJianTabAtyTag", "curUserId = " + curUserId + "  "
						+ "curCommentId = " + curCommentId);
				if (curUserId > 0 && curCommentId > 0) {
					progressDialog = new CommonPopupWindow(this);
					progressDialog.showFor("取消中，请稍后！", 500, 0, false,
							new BlacklistRemoveResultListener(this));
					if (progressDialog != null) {
						progressDialog.showNow();
					}

					// Example: user 5 removing user 9 from the blacklist sends
					// BlackUserID=9&UserID=5 to deleteblacklist.
					String paramStr = "BlackUserID=" + curCommentId + "&"
							+ "UserID=" + curUserId;
					Log.d("Playsong", "2paramStr" + paramStr);
					ServiceRequest request = new ServiceRequest(
							"AttentionService.aspx", "deleteblacklist",
							paramStr, new Object[] {});
					request.execute(new BlacklistRemoveResponseHandler(this, mCallBack, curCommentId));
				} else {
					showToast("移除黑名单失败，请稍后再试！");
				}
			} else {
				showToast("移除黑名单失败，请稍后再试！");
			}
		}
	}

	/**
	 * Sends the same deleteblacklist request as action 4 of handleUserAction, with the same
	 * three-value objs contract, but routes the result to BlacklistRemoveRefreshHandler and does
	 * not call showNow on the popup.
	 */
	public void removeBlacklist(final int action, final Object... objs) {
		if (objs != null && objs.length == 3) {
			final int curUserId = (Integer) objs[0];
			final int curCommentId = (Integer) objs[1];
			final ChorusDetail mCallBack = (ChorusDetail) objs[2];
			Log.d("NewKongJianTabAtyTag", "curUserId = " + curUserId + "  " + "curCommentId = "
					+ curCommentId);
			if (curUserId > 0 && curCommentId > 0) {
				progressDialog = new CommonPopupWindow(this);
				progressDialog.showFor("取消中，请稍后！", 500, 6, true,
						new BlacklistRemoveFailureListener(this));

				String paramStr = "BlackUserID=" + curCommentId + "&"
						+ "UserID=" + curUserId;
				Log.d("Playsong", "2paramStr" + paramStr);
				ServiceRequest request = new ServiceRequest(
						"AttentionService.aspx", "deleteblacklist", paramStr,
						new Object[] {});
				request.execute(new BlacklistRemoveRefreshHandler(this, mCallBack, curCommentId));
			} else {
				showToast("移除黑名单失败，请稍后再试！");
			}
		} else {
			showToast("移除黑名单失败，请稍后再试！");

		}

	}

	/**
	 * Requests the user's new-news count from the getusernewscount command. A request still in
	 * flight is cancelled first, so only the newest result reaches StatsLoadCallback, which also
	 * receives task. Example: uid 5 sends UserID=5&TimeType=2.
	 */
	public void loadNewsCount(Runnable task, int uid) {
		if (newsCountRequest != null) {
			newsCountRequest.cancel();
		}

		String path = "UserMusicService.aspx";
		String cmd = "getusernewscount";
		StringBuilder sb = new StringBuilder();
		sb.append("UserID").append("=").append(uid);
		sb.append("&").append("TimeType").append("=").append(2);
		String params = sb.toString();

		ServiceRequest request = new ServiceRequest(path, cmd, params,
				new Object[0]);
		// The handle is kept so the next call can cancel this request.
		newsCountRequest = request.execute(new StatsLoadCallback(this, task));
	}

	/**
	 * Null messages are ignored; the toast uses the base context, not the activity.
	 */
	private void showToast(String message) {
		if (message != null) {
			ToastUtils.showShort(NewKongJianTabAty.this.getBaseContext(),
					message);
		}
	}

	/**
	 * Reads the attention value from the header's user entity; -1 while the header has no entity,
	 * such as before the space info has loaded. TopBarActionTask passes the result to
	 * MoreMenuDialog.
	 */
	public int getAttentionState() {
		int attentionState = -1;
		ChorusDetail detail = personalInfoView.getCommonUserInfoEntity();
		if (detail != null) {
			attentionState = detail.getAttention();
			String curCommentNickName = detail.getUserName();
			System.out
					.println(curCommentNickName + "-->isAttention=" + attentionState);
		}
		return attentionState;
	}

	/**
	 * Same as getAttentionState but for the blacklist value; -1 without a header entity.
	 */
	public int getBlacklistState() {
		int blacklistState = -1;
		ChorusDetail detail = personalInfoView.getCommonUserInfoEntity();
		if (detail != null) {
			blacklistState = detail.getBlacklist();
			String curCommentNickName = detail.getUserName();
			System.out
					.println(curCommentNickName + "-->isAttention=" + blacklistState);
		}
		return blacklistState;
	}

	/**
	 * Keeps the viewer's relation to the space owner (2 following, 3 not following) on the
	 * header's user entity, where getAttentionState reads it.
	 */
	final void setAttentionState(int state) {
		ChorusDetail detail = personalInfoView.getCommonUserInfoEntity();
		if (detail != null) {
			detail.setAttention(state);
		}
	}

	/**
	 * Called by onScroll with 1 when a page load starts and 0 when the footer is hidden; switchTab
	 * maps 2 to showNoMore and 3 to showFailed when the works tab is shown again.
	 */
	final void setPullMode(int mode) {
		pullMode = mode;
	}

	/**
	 * Shows tab 0 (works, feedAdapter) or 1 (news, listAdapter): restores that tab's footer state,
	 * sets the adapter, marks both tab layouts, scrolls back to the position saved for the tab and
	 * places the header to match.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void switchTab(int index) {
		try {
			tabIndex = index;
			switch (index) {
			case 0: // 发布的作品
				// loadingMore stays false on the works tab, so updateUnreadBadge keeps the badge
				// rather than clearing it.
				loadingMore = false;
				footerStatusView.setStatus(footerStatusCode);
				// Footer status codes 1 and 2 are the only ones that keep the status footer
				// visible on the works tab. showLoadError and showNetError both
				// store 1 here.
				if (footerStatusCode != 1 && footerStatusCode != 2) {
					footerStatusView.setVisibility(View.GONE);
				} else {
					footerStatusView.setVisibility(View.VISIBLE);
				}
				if (pullMode == 2) {
					footerLoadView.showNoMore();
				} else if (pullMode == 3) {
					footerLoadView.showFailed();
				}
				listView.setAdapter(feedAdapter);
				break;
			case 1: // 动态
				// Opening the news tab counts as reading it: loadingMore turns true and, for the
				// own space, clearUnread zeroes the count and hides both badges.
				loadingMore = true;
				footerLoadView.hideAll();
				footerStatusView.setStatus(footerStatusOnLoad);
				footerStatusView.setVisibility(View.GONE);
				if (woStatus == 1) {
					// The status footer shows on the news tab only for the own space, with more
					// than 4 rows and footerStatusOnLoad 0. Example: 6 rows and status 0 show it;
					// 6 rows and status 1 keep it hidden.
					if (listAdapter.getCount() > 4 && footerStatusOnLoad == 0) {
						footerStatusView.setVisibility(View.VISIBLE);
					}

					clearUnread();
				}
				listView.setAdapter(listAdapter);
				break;
			default:
				break;
			}

			staticTabLayout.setSelected(index);
			headerTabLayout.setSelected(index);
			listView.setSelected(true);
			// Restores the saved first position; below 3 the header goes back to offset 0, deeper
			// positions move it up by its own height, e.g. -600 for a 600-pixel header.
			listView.setSelectionFromTop(tabScrollPositions[index], 0);
			if (tabScrollPositions[index] < 3) {
				updateHeaderOffset(0);
			} else {
				updateHeaderOffset(-personalInfoView.getHeight());
			}
		} catch (Exception e) {
			// Any exception above lands here and is reported to analytics with the file, method
			// and line of its top stack frame; it is not rethrown, and tabIndex may already hold
			// the new index.
			StackTraceElement[] elem = e.getStackTrace();
			if (elem != null && elem.length > 0) {
				int lineNum = elem[0].getLineNumber();
				String method = elem[0].getMethodName();
				String file = elem[0].getFileName();
				com.umeng.analytics.MobclickAgent.reportError(this, "NewKongjianAty;" + e.toString() + ";" + file + "," + method + "," + lineNum + ","
						+ e.getLocalizedMessage());
			}
		}

	}

	/**
	 * Loads the unread count for the current selfUserId from the dynamic_count preferences and
	 * resets the refresh clock to 0, so the next updateNewsIfStale fetches once uptime passes the
	 * window. The editor is kept for onStop to write unreadCount back.
	 */
	private void initPrefs() {
		countKey = "" + selfUserId;
		countPrefs = getSharedPreferences("dynamic_count", Context.MODE_PRIVATE);
		countPrefsEditor = countPrefs.edit();
		savedCount = countPrefs.getInt(countKey, 0);
		unreadCount = savedCount;
		lastRefreshTime = 0L;
		loadingMore = false;
	}

	/**
	 * Builds the whole screen in one pass: reads the signed-in user, resolves whose space to show
	 * from the extras, wires the top bar, theme image, list headers and footers and both tab
	 * layouts, selects tab 0, sets up the top bar for woStatus 1 or 2, and finally starts the
	 * first load.
	 */
	private void initViews() {
		UserInfoEntity u = AccountManager.getInstance().getCurrentUser(this);
		if (u != null) {
			selfUserId = u.getUserid();
			selfCryptId = u.getEncryptuserid();
			selfName = u.getUsername();
		}

		// Paints the decor view's first child white; a decor view that is not a ViewGroup is
		// ignored through the caught ClassCastException.
		try {
			ViewGroup root = (ViewGroup) getWindow().getDecorView();
			if (root != null && root.getChildCount() > 0) {
				root.getChildAt(0).setBackgroundColor(Color.WHITE);
			}
		} catch (ClassCastException e) {
		}

		// Without extras woStatus stays 1 and userId 0. With WoStatus 2 the shown user comes from
		// UserId, UserCryptId and UserName; otherwise the three fields are overwritten with the
		// signed-in user's values.
		intentExtras = getIntent() == null ? null : getIntent().getExtras();
		if (intentExtras != null) {
			woStatus = intentExtras.getInt("WoStatus", 1);
			userId = intentExtras.getInt("UserId", 0);
			userCryptId = intentExtras.getString("UserCryptId");
			userName = intentExtras.getString("UserName");
		}

		if (woStatus == 2) {
			returnedFromOther = true;
		} else {
			userId = selfUserId;
			userCryptId = selfCryptId;
			userName = selfName;
		}

		Log.d("NewKongJianTabAtyTag", "status = " + woStatus + "   userid = " + userId
				+ "   username = " + userName);

		titleText = (TextView) findViewById(R.id.wo_kongjian);
		titleText.setOnTouchListener(new TopBarTouchListener());
		moreButton = (ImageButton) findViewById(R.id.wo_gengduo);
		moreButton.setOnTouchListener(new TopBarTouchListener());
		backButton = (ImageButton) findViewById(R.id.wo_goback);
		backButton.setOnTouchListener(new TopBarTouchListener());
		moreSeparator = (ImageView) findViewById(R.id.wo_gengduo_separateline);
		backSeparator = (ImageView) findViewById(R.id.wo_goback_separateline);
		topMenubar = (BasicTopMenubar) findViewById(R.id.wo_menubar);
		menubarHideLayout = (LinearLayout) findViewById(R.id.wo_menubar_hide);
		menubarHideLayout.setOnTouchListener(new TopBarTouchListener());
		menubarColorLine = (ImageView) findViewById(R.id.wo_menubar_colorline);
		menubarColorLine.setVisibility(View.INVISIBLE);

		messageNotify = (ScaleTextView) findViewById(R.id.wo_message_notify);

		topBarHeight = getResources().getDimensionPixelSize(
				R.dimen.topbar_full_height);
		int screenHeight = ScreenUtil2.getScreenHeight(this);

		extrasLayer = (ViewGroup) findViewById(R.id.layout_extras);
		blurCover = (ImageView) findViewById(R.id.img_blur_cover);

		mThemeBox = (LinearLayout) findViewById(R.id.kongjian_theme_container);
		mThemeImage = (VagueImageView) findViewById(R.id.kongjian_themeimage);
		mThemeImage.setOnBlurCacheListener(new BitmapLoadListener(this));
		// The theme image is as tall as the screen and starts at alpha 0; updateHeaderOffset
		// changes its alpha as the header moves.
		mThemeImage.getLayoutParams().height = screenHeight;
		mThemeImage.setImageAlpha(0f);

		// 内存等级低于48M时，缩小作品封面的解码尺寸
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// getMemoryClass gives the per-app heap limit in megabytes; below 48 the theme image
		// decodes at 320 by 320, otherwise both sizes are set to 0.
		if (activityManager.getMemoryClass() < 48) {
			mThemeImage.setDecodedImgWidth(320);
			mThemeImage.setDecodedImgHeight(320);
		} else {
			mThemeImage.setDecodedImgWidth(0);
			mThemeImage.setDecodedImgHeight(0);
		}
		mThemeImage.load();

		listView = (PullToRefreshListView) findViewById(R.id.lv);
		// Example: a 1920-pixel screen with a 150-pixel top bar gives 1920 - 150 - 1180.8 = 589.2,
		// truncated to 589 pixels of pull-down.
		listView.setMaxPullDownHeight((int) (screenHeight - topBarHeight - screenHeight
				* 0.615F));
		listView.setTopHeadHeight(topBarHeight);
		LoginCheckRunnable loginCheckTask = new LoginCheckRunnable(this);
		listView.setTask(loginCheckTask);

		View hintView = LayoutInflater.from(this).inflate(R.layout.list_header_hint_v3, null);
		hintView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(hintView);

		personalInfoView = (KongjianPersonalInfoStyle3ItemView) LayoutInflater
				.from(this).inflate(R.layout.kongjian_personalinfo_item_style3,
						null);
		// Uses the same 0.615 ratio as the pull-down limit and the theme box height, so header,
		// image box and pull range line up.
		personalInfoView.setWHRatio(0.615F);
		// Header order matters: personalInfoView comes first and headerTabBox second, and onScroll
		// and switchTab treat first positions below 3 as still showing the header area.
		listView.addHeaderView(personalInfoView);

		footerLoadView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
		footerLoadView.hideAll();
		setPullMode(0);
		listView.setOnViewScrollListener(this);

		// Example: 1920 × 0.615 + 150 = 1330.8, truncated to 1330 pixels.
		mThemeBox.getLayoutParams().height = (int) (screenHeight * 0.615F + topBarHeight);

		Resources res = getResources();
		// The two titles fix the tab count at 2, which also sizes tabScrollPositions.
		String[] tabTitles = new String[] { "作品", "动态" };
		int pixelUnit = res.getDimensionPixelSize(R.dimen.one_dp);
		int vertiPadding = pixelUnit * 10;
		int horiPadding = pixelUnit * 7;
		headerTabBox = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_layout_box, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		headerTabBox.setLayoutParams(params);
		// The one_dp dimension times 10 and 7 gives the vertical and horizontal padding, e.g. 30
		// and 21 pixels at 3 pixels per dp.
		headerTabBox.findViewById(R.id.wrapper_layout).setPadding(horiPadding, vertiPadding, horiPadding, vertiPadding);
		dynamicNotify = (ScaleTextView) headerTabBox.findViewById(R.id.wo_dynamic_notify);
		headerTabLayout = (TabLayout) headerTabBox.findViewById(R.id.tab_layout);
		headerTabLayout.setItems(tabTitles);
		// Both tab layouts share one TabClickListener, so a tap on either switches tabs.
		listView.addHeaderView(headerTabBox);

		staticTabBox = (LinearLayout) findViewById(R.id.static_tab_layout_box);
		staticTabBox.findViewById(R.id.wrapper_layout).setPadding(horiPadding, vertiPadding, horiPadding, vertiPadding);
		staticTabLayout = (TabLayout) staticTabBox.findViewById(R.id.tab_layout);
		staticTabLayout.setItems(tabTitles);
		staticDynamicNotify = (ScaleTextView) staticTabBox.findViewById(R.id.wo_dynamic_notify);

		tabScrollPositions = new int[tabTitles.length];

		tabIndex = 0;
		headerTabLayout.setSelected(0);
		staticTabLayout.setSelected(0);
		TabClickListener mTabListener = new TabClickListener();
		headerTabLayout.setOnItemClickListener(mTabListener);
		staticTabLayout.setOnItemClickListener(mTabListener);

		// Footers are added as footerStatusView then footerLoadView, so the load footer is the
		// last row of the list.
		footerStatusView = (LoadStatusFooterView) LayoutInflater.from(this).inflate(R.layout.last_item, null);

		AbsListView.LayoutParams mparam = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		footerStatusView.setLayoutParams(mparam);
		footerStatusView.setStatus(0);
		footerStatusView.setSuccessStatus("查看全部");
		footerStatusView.setFailTip(0, "加载失败", "重新加载");
		footerStatusView.getToDoView().setOnClickListener(new LoadClickListener(this));
		footerStatusView.getSuccessView().setOnClickListener(new OpenNewsClickListener(this));
		footerStatusView.setVisibility(View.GONE);
		listView.addFooterView(footerStatusView);

		footerLoadView.setOnClickListener(new RetryClickListener2(this));
		listView.addFooterView(footerLoadView);
		// The adapter is created only once; FeedAdapter's constructor also clears any existing
		// musicItems.
		if (feedAdapter == null) {
			feedAdapter = new FeedAdapter();
		}

		// switchTab(0) needs feedAdapter, footerStatusView and footerLoadView to exist, which is
		// why it runs only after all of them are set up.
		switchTab(0);
		listView.setAdapter(feedAdapter);
		listView.setBackgroundColor(0);

		LayoutInflater inflater = LayoutInflater.from(this);
		// These four views are not added to the list here; refreshData hands them to
		// HomeListAdapter.
		recentAccessView = (RecentAccessWrapperItemView) inflater.inflate(
				R.layout.recent_access_wrapper_item_view, null);
		AbsListView.LayoutParams pa = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);

		myLiveRoomView = (MyLiveRoomWrapperItemView) inflater.inflate(
				R.layout.dt_my_live_room_wrapper_item_view, null);
		familyView = (MyFamilyWrapperItemView) inflater.inflate(
				R.layout.dt_my_family_wrapper_item_view, null);
		friendsNewsBar = (FriendsLatestNewsBar) inflater.inflate(
				R.layout.dt_friends_news_title_bar, null);

		recentAccessView.setLayoutParams(pa);
		myLiveRoomView.setLayoutParams(pa);
		familyView.setLayoutParams(pa);
		friendsNewsBar.setLayoutParams(pa);

		listView.setOnScrollListener(this);
		// The recent-access listener gets a null entity and is attached only to the look-all view,
		// which takes the RecentAccessAty branch of its onClick.
		recentAccessView.getToLookAllView().setOnClickListener(
				new RecentAccessClickListener(null));
		friendsNewsBar.getToLookAllView().setOnClickListener(
				new NewsClickListener(this));

		menuBarPosition = 71;
		Logger2.debug("NewKongJianTabAtyTag", "菜单栏初始位置 = " + menuBarPosition);

		// The loading overlay starts hidden; another user's space shows it below, and the own
		// space shows it in onResume when flag 7 is set.
		loadingProgress = (LoadingDataProgress) findViewById(R.id.kongjian_loading);
		loadingProgress.setVisibility(View.GONE);

		// Own space: the more and back buttons become edit-info and message buttons, which
		// TopBarActionTask maps to UserInfoActivity and IMChatsGroupActivity, and cached data is
		// shown before the network load.
		if (woStatus == 1) {
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setImageResource(R.drawable.topbar_button_editinfo);
			moreButton.setPadding(0, 0, pixelUnit * 7, 0);
			moreSeparator.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			backButton.setImageResource(R.drawable.topbar_button_message);
			backButton.setPadding(pixelUnit * 7, 0, 0, 0);
			backSeparator.setVisibility(View.GONE);
			titleText.setSingleLine(true);
			titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			titleText.setText("我的 空间");
			loadLocalCache();
		} else if (woStatus == 2) {
			// In another user's space the more button shows only when the shown user is someone
			// else: selfUserId is nonzero and differs from userId, and the encrypted ids, when
			// both are known, also differ. Example: self 5 and user 9 with equal encrypted ids
			// keep it hidden.
			if (selfUserId != 0 && userId != selfUserId) {
				if (userCryptId != null && selfCryptId != null) { // 判断ta的id是否和加密的id相等
					if (!userCryptId.equals(selfCryptId)) {
						moreButton.setVisibility(View.VISIBLE);
					} else {
						moreButton.setVisibility(View.INVISIBLE);
					}
				} else {
					moreButton.setVisibility(View.VISIBLE);
				}
			} else {
				moreButton.setVisibility(View.INVISIBLE);
			}

			moreButton.setImageResource(R.drawable.topbar_button_more_threepoint);
			moreSeparator.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			backButton
					.setImageResource(R.drawable.topbar_button_back_kongjian);
			backSeparator.setVisibility(View.GONE);
			titleText.setSingleLine(true);
			titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			if (userName != null) {
				titleText.setText(userName + " 空间");
			} else {
				titleText.setText("Ta 的空间");
			}

			messageNotify.setVisibility(View.GONE);
			dynamicNotify.setVisibility(View.GONE);
			staticDynamicNotify.setVisibility(View.GONE);

			if (loadingProgress != null) {
				loadingProgress.setEnable(true);
				loadingProgress.showLoading("移动练歌房", 0);
			}
		}
		// A space opened with only an encrypted id first resolves the numeric id through
		// UserIdLoadTask; otherwise refreshData starts loading at once.
		if (userId == 0 && !TextUtils.isEmpty(userCryptId)) {
			new UserIdLoadTask(this).execute(new Void[0]);
		} else {
			refreshData();
		}
		// Flag 7 asks the next onResume (own space) or onWindowSelected to reload; whichever
		// handles it clears it.
		FlagSwitch.setFlag(7, true);
	}

	/**
	 * Posts reloadTask 200 ms later, removing any pending copy first so several calls within that
	 * window cause one reload. For a nonzero userId it then builds a fresh HomeListAdapter; only
	 * the own space gets a new 20-slot latestNewsList and the recent-rooms request.
	 */
	final void refreshData() {
		if (reloadTask != null) {
			uiHandler.removeCallbacks(reloadTask);
			uiHandler.postDelayed(reloadTask, 200L);
		}

		if (userId != 0) {
			if (woStatus == 1) {
				familyView.setTitle("我的家族");
				myLiveRoomView.setTitle("我的房间");
				latestNewsList = new ArrayList<MediaDetail>(20);
			} else if (woStatus == 2) {
				familyView.setTitle("TA的家族");
				myLiveRoomView.setTitle("TA的房间");
			}
			listAdapter = new HomeListAdapter(this, recentAccessView, myLiveRoomView, familyView,
					friendsNewsBar, latestNewsList);
			if (woStatus == 1) {
				loadRecentRooms(userId);
			}
		} else {
			// With userId 0 nothing is loaded; only the own space shows a sign-in toast.
			if (woStatus == 1) {
				showToast("请登录后查看");
			}
		}
	}

	/**
	 * Reloads the selected tab behind the loading overlay. Tab 0 resets paging to 1 and requests
	 * the header info, by encrypted id for another user's space and by numeric id for the own
	 * space; tab 1 requests news, family and live room, plus recent rooms for the own space.
	 */
	final void reloadAll() {
		loadingProgress.showLoading("正在加载", 0);
		footerStatusView.setVisibility(View.GONE);
		switch (tabIndex) {
		case 0:
			isLoading = false;
			resetPage();
			if (woStatus == 2) {
				// A null or blank userCryptId makes loadUserCommonInfo fall back to the numeric-id
				// command.
				loadUserCommonInfo(userCryptId, selfUserId);
				break;
			}
			if (woStatus == 1) {
				loadUserCommonInfo(null, selfUserId);
			}
			break;
		case 1:
			loadNews(userId);
			loadFamilyInfo(userId);
			loadLiveInfo(userId);
			if (woStatus == 1) {
				loadRecentRooms(userId);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 创建悬浮窗按钮
	 */
	public void initComposerButtons() {
		displayScale = ScreenUtil.getInstance(this).getDensity();

		// Guests never see the composer buttons; onRestart may show them again for another user's
		// space once the account is no longer a guest.
		includedLayout = (RelativeLayout) findViewById(R.id.included1);

		// 游客登录时隐藏操作按钮
		if (AccountManager.getInstance().getState() == AccountManager.AccountState.GUEST) {
			includedLayout.setVisibility(View.INVISIBLE);
		}

		blankLayer = (ViewGroup) findViewById(R.id.blank);

		blankLayer.setOnClickListener(new RefreshClickListener2(this));
		// Kept unclickable while the composer is closed so the blank layer takes no taps;
		// toggleComposer turns it on and off.
		blankLayer.setClickable(false);

		int childCount = blankLayer.getChildCount();
		ComposerClickListener composerListener = new ComposerClickListener();
		// Only InOutImgBtn children become composer buttons; each is measured with UNSPECIFIED
		// specs so its measured size exists before the first layout, and all share one
		// ComposerClickListener.
		for (int i = 0; i < childCount; i++) {
			if (blankLayer.getChildAt(i) instanceof InOutImgBtn) {
				InOutImgBtn composer = (InOutImgBtn) blankLayer.getChildAt(i);
				// 先测量，以便父view布局时能取到 MeasuredWidth 和 MeasuredHeight
				composer.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
						0, View.MeasureSpec.UNSPECIFIED));

				composer.setOnClickListener(composerListener);
			}
		}
		composerToggleIcon = findViewById(R.id.composer_buttons_show_hide_button_icon);
		// The rotate-in and rotate-out animations play on the toggle icon as toggleComposer opens
		// and closes the buttons.
		rotateInAnim = AnimationUtils.loadAnimation(this, R.anim.helpbtn_rotate_in);
		rotateOutAnim = AnimationUtils.loadAnimation(this, R.anim.helpbtn_rotate_out);
		composerToggleIcon.setOnClickListener(new ReloadClickListener(this));
	}

	/**
	 * For another user's space and a non-guest account, restores the top-bar buttons on return;
	 * the follow button and composer show only when userId is not the signed-in user.
	 */
	@Override
	protected void onRestart() {
		if (woStatus == 2
				&& AccountManager.getInstance().getState() != AccountManager.AccountState.GUEST) {
			moreButton
					.setImageResource(R.drawable.topbar_button_more_threepoint);
			moreButton.setVisibility(View.VISIBLE);
			moreSeparator.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			backButton
					.setImageResource(R.drawable.topbar_button_back_kongjian);
			backSeparator.setVisibility(View.GONE);
			personalInfoView.getmPersonal_Attention().setVisibility(
					View.VISIBLE);
			if (selfUserId != userId) {
				includedLayout.setVisibility(View.VISIBLE);
			} else {
				personalInfoView.getmPersonal_Attention().setVisibility(
						View.GONE);
			}
		}
		super.onRestart();
	}

	/**
	 * Opens or closes the composer with InOutAnimation and flips menuOpen last, so the branch
	 * taken reflects the state before the call.
	 */
	final void toggleComposer() {
		if (!menuOpen) {
			blankLayer.setClickable(true);
			InOutAnimation.animateChildren(blankLayer, InOutAnimation.Direction.IN);
			composerToggleIcon.startAnimation(rotateInAnim);
		} else {
			blankLayer.setClickable(false);
			InOutAnimation.animateChildren(blankLayer, InOutAnimation.Direction.OUT);
			composerToggleIcon.startAnimation(rotateOutAnim);
		}
		menuOpen = !menuOpen;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Runs on every scroll frame: saves the tab's first visible position, swaps the in-list tab
	 * bar for extrasLayer once it reaches the top bar, starts a works-tab page load when the
	 * footer is reached, reports scroll direction to the parent group, and moves the header while
	 * it can still be seen.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		tabScrollPositions[tabIndex] = firstVisibleItem;
		// While positions 0 to 3 are in view, the in-list tab box stays visible until its top
		// reaches topBarHeight; past position 3 it is always hidden and extrasLayer shown.
		// Example: topBarHeight 150 and tab box top 140 hide it.
		if (3 - firstVisibleItem >= 0 && totalItemCount > 0) {
			if (headerTabBox.getTop() <= topBarHeight) {
				headerTabBox.setVisibility(View.INVISIBLE);
				extrasLayer.setVisibility(View.VISIBLE);
				if (woStatus == 1) {
					updateUnreadBadge();
				}
			} else {
				headerTabBox.setVisibility(View.VISIBLE);
				extrasLayer.setVisibility(View.INVISIBLE);
			}
		} else {
			headerTabBox.setVisibility(View.INVISIBLE);
			extrasLayer.setVisibility(View.VISIBLE);
			if (woStatus == 1) {
				updateUnreadBadge();
			}
		}

		if (tabIndex == 0) {
			// 当底端view底边缘超出list边缘时，尝试加载更多
			if (footerLoadView.getParent() == listView
					&& listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight()
					&& feedAdapter.getCount() < feedAdapter.getTotalCount()) {
				if (footerLoadView.getStatus() == 0) {
					footerLoadView.showLoading();
					setPullMode(1);
					ChorusDetail info = personalInfoView.getCommonUserInfoEntity();
					if (info != null) {
						// The page is fetched for the header entity's user; without an entity the
						// footer stays in its loading state and nothing is sent.
						loadFeedList(null, info.getUserId());
					}
				}
			} else if (footerLoadView.getStatus() == 2) {
				footerLoadView.hideAll();
				setPullMode(0);
			}
		}

		// 当前可见Item的index
		int firstVisiblePosition = view.getFirstVisiblePosition();
		// 第一个Item的View
		View firstView = view.getChildAt(0);
		if (firstView != null) {
			int top = firstView.getTop(); // 获取第一个Item的顶端到ListView控件顶端的高度
			// Compares with the previous frame: a larger first position, or the same position with
			// a smaller top, counts as scrolling up. Example: last (4, -20) and now (4, -35) set
			// isScrollingUp.
			if (firstVisiblePosition > lastFirstVisible
					|| (firstVisiblePosition == lastFirstVisible && top < lastFirstTop)) {
				// 判断手由上向下滑动
				isScrollingUp = true;
				// Scrolling up reports onStackPop(7) while the list view's own top is greater than
				// 0 and onStackPush(7) otherwise; scrolling down always reports onStackPop(7);
				// each report is skipped while scrollState is 2.
				if (listView.getTop() > 0) {
					if (scrollState != 2) {
						onStackPop(7);
					}
				} else if (scrollState != 2) {
					onStackPush(7);
				}
			}
			if (firstVisiblePosition < lastFirstVisible
					|| (firstVisiblePosition == lastFirstVisible && top > lastFirstTop)) {
				// 判断手由下向上滑动
				isScrollingUp = false;
				if (scrollState != 2) {
					onStackPop(7);
				}
			}
			lastFirstVisible = firstVisiblePosition;
			lastFirstTop = top;

			// Only first positions below 3 can still show the profile header, so only then is its
			// offset recomputed.
			if (firstVisibleItem < 3 && personalInfoView != null) {
				updateHeaderOffset(personalInfoView.getTop() - listView.getScrollY());
			}
		}
	}

	/**
	 * Moves and fades the theme area for a header offset, 0 with the profile header at the list
	 * top and negative as it scrolls up. The theme box height follows the tab bar's bottom,
	 * clamped between 0 and image plus tab bar height; the image's top margin centres it in what
	 * remains; the image and header alphas come from the same positions.
	 */
	@SuppressLint("NewApi")
	private void updateHeaderOffset(int offset) {
		// Only recompute when the offset really changes. onScroll and onPullDistanceChanged both call this on
		// every frame, and each call requests a layout.
		if (headerOffset != offset) {
			headerOffset = offset;
			int tabBoxHeight = headerTabBox.getHeight();
			int mThemeImageHeight = mThemeImage.getHeight();

			int mPullViewY = listView.getTop(); // 顶层mPullView的Y坐标
			// Example with list top 0, header 600, tab box 100, image 1800 and top bar 150: offset
			// 0 gives newsTop 600, box height 700, top margin (700 - 100 - 1800) / 2 = -600, image
			// alpha 1 - 600/1800 ≈ 0.67 and header alpha (600 - 150) / 600 = 0.75.
			int newsTop = headerOffset + personalInfoView.getHeight() + mPullViewY;
			int boxHeight = Math.min(Math.max(newsTop + tabBoxHeight, 0), mThemeImageHeight
					+ tabBoxHeight);

			// 更新头图box的高度
			mThemeBox.getLayoutParams().height = Math.max(boxHeight, 0);
			int rest = boxHeight - tabBoxHeight - mThemeImageHeight;
			int topMargin = rest / 2;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mThemeImage
					.getLayoutParams();
			// 更新头图的 marginTop属性
			lp.topMargin = topMargin;
			mThemeBox.requestLayout();
			// 退到几乎看不到的时候，将图片透明
			float range = 1 - (float) (newsTop - mPullViewY) / (mThemeImageHeight - mPullViewY);
			// Once the tab bar's top is within topBarHeight of the list top, range is forced to 1.
			// Example: offset -500 with the numbers above gives newsTop 100, which is at most 150,
			// so the image alpha is 1.
			if (newsTop <= mPullViewY + topBarHeight) {
				range = 1f;
			} else if (offset >= mPullViewY + topBarHeight) {
				range = 0f;
			}
			float alpha = Math.max(Math.min(range, 1f), 0f);
			mThemeImage.setImageAlpha(alpha);
			// The header alpha is the share of the header still below the top bar, clamped to
			// 0..1; in the -500 example (100 - 150) / 600 is negative and becomes 0.
			float offsetTop = (float) (newsTop - topBarHeight) / (newsTop - offset);
			if (offsetTop < 0) {
				offsetTop = 0f;
			} else if (offsetTop > 1) {
				offsetTop = 1f;
			}
			personalInfoView.setAlpha(offsetTop);

		}
	}

	/**
	 * Loads the theme image from the detail's background image; a null detail passes null to
	 * setImgaeBitmapByUrl.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setThemeImage(ChorusDetail detail) {
		ImageSource imageSource = detail == null ? null : detail.getBackgroundImage();

		mThemeImage.setImgaeBitmapByUrl(imageSource);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger2.debug("MobclickAgent", "选择空间onResume");
		if (woStatus == 2) {
			Log.d("NewKongJianTabAtyTag", "AppCleanup.getCurrentSongId() = "
					+ AppCleanup.getCurrentSongId());
			// Another user's space re-reads the playing song id and marks its row as playing when
			// MusicService is bound and active. The scan keeps the last row whose seq matches, and
			// the row view is found by its position tag.
			curPlayingId = AppCleanup.getCurrentSongId();
			int playingPosition = -1;
			if (feedAdapter != null) {
				for (int i = 0; i < feedAdapter.getCount(); i++) {
					Object item = feedAdapter.getItem(i);
					playingPosition = item instanceof VideoInfo
							&& ((VideoInfo) item).getSeq() == curPlayingId ? i : playingPosition;
				}
			}
			if (playingPosition >= 0) {
				View view = listView.findViewWithTag(playingPosition);
				if (view != null && view instanceof KongjianMessageItemView2) {
					KongjianMessageItemView2 itemView = (KongjianMessageItemView2) view;
					if (musicService != null && musicService.isPlayerActive()) {
						itemView.showPlayingState();
					}
				}
			}
			// A new receiver is registered on each resume and unregistered in onStop, so each
			// registration has one matching removal.
			IntentFilter filter = new IntentFilter("com.pelmezo.ktvdaren.activities.KongjianTabActivity");
			filter.addAction(AccountManager.CUR_ACCOUNT_CHANGED_ACTION);
			sessionReceiver = new MainReceiver();
			registerReceiver(sessionReceiver, filter);
		} else {
			curPlayingId = AppCleanup.getCurrentSongId();
			// Own space: refreshes the message badge from ImHelper.getMode(), with 100 or more
			// shown as N. Example: 7 shows 7 and 120 shows N.
			int unreadMessages = ImHelper.getMode();
			if (unreadMessages == 0) {
				messageNotify.setVisibility(View.INVISIBLE);
			} else {
				messageNotify.setVisibility(View.VISIBLE);
				if (unreadMessages < 100) {
					messageNotify.setText("" + unreadMessages);
				} else {
					messageNotify.setText("N");
				}
			}
		}
		// Another user's space reports every resume to analytics; the own space reports here only
		// after returning from a screen it launched, since onWindowSelected reports for it
		// otherwise.
		if (woStatus == 2) {
			Log.d("MobclickAgent", "他人空间onResume");
			com.umeng.analytics.MobclickAgent.onResume(this);
		}
		if (woStatus == 1 && returnedFromOther) {
			Log.d("MobclickAgent", "自己空间onResume");
			com.umeng.analytics.MobclickAgent.onResume(this);
			returnedFromOther = false;
		}
		// Redraws the rows so the playing marker follows the freshly read curPlayingId.
		feedAdapter.notifyDataSetChanged();
		// Flag 7 from initViews or MainReceiver triggers one delayed reload for the own space,
		// after which the flag is cleared.
		if (FlagSwitch.getFlag(7) && woStatus == 1) {
			if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
				loadingProgress.showLoading("移动练歌房", 0);
			}
			if (reloadTask != null) {
				Log.d("NewKongJianTabAtyTag", "返回更新界面");
				isLoading = false;
				uiHandler.removeCallbacks(reloadTask);
				uiHandler.postDelayed(reloadTask, 200L);
			}
			FlagSwitch.setFlag(7, false);
		}
	}

	/**
	 * The own space reports a pause only when it has just launched another screen, which set
	 * returnedFromOther; onResume then reports the matching resume and clears the flag.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (woStatus == 2) {
			Log.d("MobclickAgent", "他人空间onPause");
			com.umeng.analytics.MobclickAgent.onPause(this);
		}

		if (woStatus == 1 && returnedFromOther) {
			Log.d("MobclickAgent", "自己空间onPause");
			com.umeng.analytics.MobclickAgent.onPause(this);
		}
	}

	/**
	 * Binds MusicService on every start, matched by the unbind in onStop, and registers the player
	 * receiver unless it is already registered.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		bindService(new Intent(this, MusicService.class), conn, BIND_AUTO_CREATE);
		Log.d("NewKongJianTabAtyTag", "bindService");
		if (playStateReceiver != null && !phoneReceiverRegistered) {
			playStateReceiver.register();
		}
	}

	/**
	 * Undoes onStart: unbinds only after onServiceConnected has set serviceBound, releases the
	 * theme image and view-tree bitmaps, and unregisters receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (serviceBound && conn != null) {
			unbindService(conn);
			serviceBound = false;
			Log.d("NewKongJianTabAtyTag", "unbindService");
		}
		mThemeImage.recycle();
		if (playStateReceiver != null && phoneReceiverRegistered) {
			playStateReceiver.unregister();
		}
		// Bitmaps in the view tree are released while stopped. clearSelection restores them
		// through BitmapViewHelper.restoreViewTree.
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());

		if (woStatus == 2) {
			if (sessionReceiver != null) {
				unregisterReceiver(sessionReceiver);
				sessionReceiver = null;
			}
		} else {
			// commit writes synchronously, so the own space's unread count is stored before the
			// activity can be killed.
			countPrefsEditor.putInt(countKey, unreadCount);
			countPrefsEditor.commit();
		}
	}

	/**
	 * Drops listeners, receivers and popups so nothing still registered refers to this activity
	 * after it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		playStateReceiver = null;
		Logger2.error("NewKongJianTabAtyTag", "空间  onDestroy");
		if (musicPlayer != null && playbackListener != null) {
			Logger2.debug("NewKongJianTabAtyTag", "移除监听节点数据");
			playbackListener = null;
		}
		if (progressDialog != null) {
			progressDialog.forceDismiss();
			progressDialog = null;
		}

		if (mainReceiver != null) {
			unregisterReceiver(mainReceiver);
			mainReceiver = null;
		}

		if (sessionReceiver != null) {
			unregisterReceiver(sessionReceiver);
			sessionReceiver = null;
		}

		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}

		// The phone listener is unregistered with LISTEN_NONE and its owner cleared;
		// CallStateListener ignores callbacks once owner is null.
		if (phoneStateListener != null) {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener.owner = null;
			phoneStateListener = null;
		}
		if (woStatus != 1) {
			ActivityStack.remove(this);
		}
		// These listeners are inner classes that hold this activity, so they are cleared from the
		// reusable header views before the activity goes.
		if (recentAccessView != null) {
			recentAccessView.getToLookAllView().setOnClickListener(null);
			int size = recentAccessView.getCount();
			for (int i = 0; i < size; i++) {
				recentAccessView.getItemView(i).setOnClickListener(null);
			}
		}
		if (myLiveRoomView != null) {
			myLiveRoomView.getView().setOnClickListener(null);
		}
		if (myLiveRoomView != null) {
			myLiveRoomView.getView().setOnClickListener(null);
		}
		if (friendsNewsBar != null) {
			friendsNewsBar.getToLookAllView().setOnClickListener(null);
		}
		if (footerStatusView != null) {
			footerStatusView.getToDoView().setOnClickListener(null);
			footerStatusView.getSuccessView().setOnClickListener(null);
		}
		blurCover.setImageBitmap(null);
		mThemeImage.setOnBlurCacheListener(null);
		super.onDestroy();

	}

	/**
	 * Always reports RESULT_OK with an empty intent to the caller.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Called when this window is selected in its parent group: re-reads the signed-in user,
	 * reloads the header info if flag 7 is set, syncs curPlayingId, and for the own space reports
	 * analytics and refreshes a stale news count.
	 */
	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		UserInfoEntity u = AccountManager.getInstance().getCurrentUser(this);
		if (u != null) {
			selfUserId = u.getUserid();
			selfCryptId = u.getEncryptuserid();
			selfName = u.getUsername();
		}
		if (FlagSwitch.getFlag(7)) {
			if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
				loadingProgress.showLoading("移动练歌房", 0);
			}
			if (reloadTask != null) {
				Log.d("NewKongJianTabAtyTag", "返回更新界面");
				isLoading = false;
				// For the own space userCryptId equals selfCryptId from initViews, so this
				// requests the signed-in user's info.
				loadUserCommonInfo(userCryptId, selfUserId);
			}
			FlagSwitch.setFlag(7, false);
		}
		Logger2.debug("NewKongJianTabAtyTag", "AppCleanup.getCurrentSongId() = "
				+ AppCleanup.getCurrentSongId());
		if (musicPlayer != null) {
			if (playbackListener != null) {
			}
			playbackListener = new PlaybackStateListener(AppCleanup.getCurrentSongId());
			this.curPlayingId = AppCleanup.getCurrentSongId();
		}

		curPlayingId = AppCleanup.getCurrentSongId();

		if (woStatus == 1) {
			Log.d("MobclickAgent", "自己的空间onWindowsSelected");
			com.umeng.analytics.MobclickAgent.onResume(this);
			updateNewsIfStale();
		}

	}

	/**
	 * Requests the news count at most once per cacheExpiryMillis, measured with uptimeMillis so
	 * wall-clock changes do not matter. Example: last 0 and now 1,000,000 fetch and store
	 * 1,000,000; a call at 1,200,000 is only 200,000 ms later and skips.
	 */
	public void updateNewsIfStale() {
		long now = SystemClock.uptimeMillis();
		long curtimelong = now - lastRefreshTime;
		Logger2.debug("NewKongJianTabAtyTag", "lastupdatetime = " + lastRefreshTime);
		if (curtimelong >= cacheExpiryMillis) { // 5 min
			lastRefreshTime = now;
			loadNewsCount(null, selfUserId);
		}
		Logger2.debug("NewKongJianTabAtyTag", "返回计算时间 System.currentTimeMillis()= "
				+ System.currentTimeMillis() + "  " + "lastupdatetime = "
				+ lastRefreshTime + "  " + "curtimelong  " + curtimelong
				+ " " + "userid" + selfUserId);
	}

	/**
	 * Shows unreadCount on both news badges, N from 100 up; while the news tab is selected the
	 * count is cleared at once.
	 */
	public void updateUnreadBadge() {

		if (unreadCount == 0) {
			dynamicNotify.setVisibility(View.INVISIBLE);
			staticDynamicNotify.setVisibility(View.INVISIBLE);
		} else {
			dynamicNotify.setVisibility(View.VISIBLE);
			staticDynamicNotify.setVisibility(View.VISIBLE);
			if (unreadCount < 100) {
				dynamicNotify.setText("" + unreadCount);
				staticDynamicNotify.setText("" + unreadCount);
			} else {
				dynamicNotify.setText("N");
				staticDynamicNotify.setText("N");
			}
			if (loadingMore) {
				clearUnread();
			}
		}
	}

	/**
	 * Zeroes the count and hides the badges with GONE, so they take no space; onStop later saves
	 * the zero.
	 */
	public void clearUnread() {
		unreadCount = 0;
		dynamicNotify.setVisibility(View.GONE);
		staticDynamicNotify.setVisibility(View.GONE);
	}

	/**
	 * Stops receiving player broadcasts while another window is selected; onStart registers the
	 * receiver again.
	 */
	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		if (playStateReceiver != null) {
			playStateReceiver.unregister();
		}
		if (woStatus == 1) {
			Log.d("MobclickAgent", "自己的空间onWindowsLostSelected");
			com.umeng.analytics.MobclickAgent.onPause(this);
		}

	}

	/**
	 * Forwards to the parent group's onWindowCreated when data is this activity's id, or for any
	 * data in another user's space, provided a parent group exists.
	 */
	@Override
	public void onStackPush(int data) {
		if ((data == getActivityId() || woStatus == 2) && getParentGroup() != null) {
			getParentGroup().onWindowCreated(data);
		}
	}

	/**
	 * The condition reduces to data equal to this activity's id with woStatus other than 2, so
	 * another user's space never reports a pop.
	 */
	@Override
	protected void onStackPop(int data) {
		if ((data == getActivityId() || woStatus == 2) && woStatus != 2 && getParentGroup() != null) {
			getParentGroup().onWindowDestroyed(data);
		}
	}

	/**
	 * Same rule as onStackPush, forwarding to onWindowPaused.
	 */
	@Override
	protected void onStackClear(int data) {
		if ((data == getActivityId() || woStatus == 2) && getParentGroup() != null) {
			getParentGroup().onWindowPaused(data);
		}
	}

	final void onHeaderIdle(int headerState) {

	}

	/**
	 * Starts a chat with the space owner. The ChatUser comes from the header entity, with fans and
	 * follows from the local friends database or -1 when the owner is not there. Guests get the
	 * login dialog and expired accounts the login screen; otherwise getFollows() == 1 with
	 * getFans() == 1 opens the conversation, getFollows() == 1 alone asks to follow first, and
	 * anything else shows PopupMenuDialog.
	 */
	void openChat() {
		ChorusDetail presentRegisterEntity = personalInfoView.getCommonUserInfoEntity();
		// Without a header entity or a circle id nothing happens.
		if (presentRegisterEntity != null && presentRegisterEntity.getCircleId() != null) {
			chatTargetUser = new ChatUser();
			chatTargetUser.setCircleId(presentRegisterEntity.getCircleId());
			if (FriendsDbManager.findFriend(this, presentRegisterEntity.getCircleId()) != null) {
				chatTargetUser.setFans(FriendsDbManager.findFriend(this, presentRegisterEntity.getCircleId()).getFans());
			} else {
				chatTargetUser.setFans(-1);
			}
			if (FriendsDbManager.findFriend(this, presentRegisterEntity.getCircleId()) != null) {
				chatTargetUser.setFollows(FriendsDbManager.findFriend(this, presentRegisterEntity.getCircleId()).getFollows());
			} else {
				chatTargetUser.setFollows(-1);
			}
			chatTargetUser.setUserId(presentRegisterEntity.getUserId());
			chatTargetUser.setNickname(presentRegisterEntity.getNickname());
			chatTargetUser.setAvatar(presentRegisterEntity.getAvatar());
			chatTargetUser.setSignature(presentRegisterEntity.getSignature());
			if (chatTargetUser != null) {
				AccountManager.AccountState s = AccountManager.getInstance().getState();
				if (s == AccountManager.AccountState.GUEST) {
					LoginHelper.createLoginDialog(this);
				} else if (s == AccountManager.AccountState.EXPIRED) {
					LoginHelper.gotoLogin(this);
				} else {
					UserInfoEntity u = AccountManager.getInstance().getCurrentUser(this);
					if (u != null) {
						int uid = u.getUserid();
						// 自己对目标用户的可查看权限
						boolean fans = chatTargetUser.getFans() == 1;
						boolean follows = chatTargetUser.getFollows() == 1;
						if (follows) {
							if (fans) {
								openIMConversation();
							} else {
								// 请求关注
								ConfirmPwDialog dialog = new ConfirmPwDialog.ConfirmPwBuilder(
										this, new FollowCheckListener(this, uid))
										.setMessage(
												"您需要关注 "
														+ chatTargetUser
																.getNickname()
														+ " ,才能和Ta聊天哦")
										.setCancelOnOutside(true)
										.setPositiveText("关注Ta")
										.setTitle("添加关注").build();
								dialog.show();
							}
						} else {
							PopupMenuDialog dialog = PopupMenuDialog.create(this,
									chatTargetUser, uid);
							dialog.setListener(new FriendInviteCallback2(this, dialog));
							dialog.showAtLocation(getWindow().getDecorView(),
									Gravity.CENTER, 0, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Saves the contact row for chatTargetUser with the current time, then opens
	 * IMConversationActivity on the returned message's id, type and name; a null avatar is stored
	 * as an empty string.
	 */
	final void openIMConversation() {

		ChatUser target = this.chatTargetUser;
		ChatMessage chatMsg = IMDatabaseHelper.saveContact(this, 1, "", target.getCircleId(),
				target.getNickname(),
				target.getAvatar() == null ? "" : target.getAvatar().toString(),
				"", Calendar.getInstance().getTimeInMillis());
		Intent intent = new Intent();
		IMConversationActivity.putConversationExtras(intent, chatMsg.getId(),
				chatMsg.getType(), chatMsg.getName(), target.getCircleId(), 1);
		intent.setClass(this, IMConversationActivity.class);
		startActivity(intent);
	}

	/**
	 * Debounces bottomRefreshTask to one run 200 ms after the last call; loadUserCommonInfo calls
	 * it with each header request.
	 */
	public void scheduleRefresh() {
		if (bottomRefreshTask != null) {
			bottomHandler.removeCallbacks(bottomRefreshTask);
			bottomHandler.postDelayed(bottomRefreshTask, 200L);
		}
	}

	/**
	 * Own space only: requests the point total for the current account, with Volley's
	 * DefaultRetryPolicy set to a 2500 ms timeout, 2 retries and backoff multiplier 1; the class
	 * name is passed to dispatch.
	 */
	public void fetchPoints() {
		if (woStatus != 2) {
			isLoading = true;
			PointsCallback cb = new PointsCallback(this,
					ApiRequests.getUserPoint(AccountManager.getInstance()
							.getCurrentUid(this)));
			cb.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0F));
			cb.dispatch(getClass().getName());
		}
	}

	/**
	 * Same 200 ms debounce as scheduleRefresh, for newsRefreshTask.
	 */
	public void scheduleSecondaryRefresh() {
		if (newsHandler != null) {
			newsHandler.removeCallbacks(newsRefreshTask);
			newsHandler.postDelayed(newsRefreshTask, 200L);
		}
	}

	/**
	 * Requests the gift count by encrypted id, the shown user's for another space or the signed-in
	 * user's for the own space; with no non-blank id it only clears isLoading.
	 */
	public void loadUserStatus() {
		String uid = null;
		if (woStatus == 2) {
			uid = userCryptId;
		} else if (woStatus == 1) {
			uid = selfCryptId;
		}
		if (uid != null && !uid.trim().equals("")) {
			isLoading = true;
			GiftListCallback giftListCb = new GiftListCallback(this,
					ApiRequests.getGiftCount(uid));
			giftListCb.dispatch(getClass().getName());
		} else {
			isLoading = false;
		}
	}

	final void setZupopinCount(int count) {
		this.personalInfoView.setZupopinCount(count);
	}

	/**
	 * Requests one page of 30 songs for userId, cancelling the previous song request first; a
	 * userId below 1 only ends the pull-to-refresh state. Example: uid 9 on page 2 sends
	 * uid=9&i=2&s=30, and RoomDataCallback gets the result with task.
	 */
	final void loadFeedList(Runnable task, int userId) {
		if (musicRequest != null) {
			musicRequest.cancel();
		}
		if (userId < 1) {
			listView.onRefreshComplete();
		} else {
			String path = "NewUserMusic.aspx";
			String cmd = "getusermusic";
			StringBuilder sb = new StringBuilder();
			sb.append("uid").append("=").append(userId);
			// The page index comes from pageIndex, which resetPage sets to 1 and countSongPage
			// advances. The page size 30 must match the divisor in countSongPage.
			sb.append("&").append("i").append("=").append(getPage());
			sb.append("&").append("s").append("=").append(30);
			String params = sb.toString();

			ServiceRequest request = new ServiceRequest(path, cmd, params,
					new Object[0]);
			musicRequest = request.execute(new RoomDataCallback(this, task));
		}
	}

	/**
	 * Fetches the header user info: a non-blank encryptId uses searchusercommoninfoencrypt with
	 * curUserId as viewer; otherwise newsearchusercommoninfo uses the activity's userId with
	 * selfUserId as viewer. Example: blank encryptId, userId 9 and self 5 send
	 * UserID=9&CurUserID=5.
	 */
	void loadUserCommonInfo(String encryptId, int curUserId) {
		String cmd;
		String paramStr;
		if (encryptId != null && !encryptId.trim().equals("")) {
			cmd = "searchusercommoninfoencrypt";
			paramStr = "UserID=" + (encryptId) + "&"
					+ "CurUserID=" + curUserId;
		} else {
			cmd = "newsearchusercommoninfo";
			paramStr = "UserID=" + (userId) + "&"
					+ "CurUserID=" + selfUserId;
		}
		ServiceRequest request = new ServiceRequest("UserService.aspx", cmd,
				paramStr, new Object[] {});
		request.execute(new SpaceInfoCallback(this));
		scheduleRefresh();
	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());

	}

	/**
	 * Shows the works-tab failure footer with a retry action and records status 1; showNetError
	 * does the same with a network-error message.
	 */
	final void showLoadError() {
		footerStatusView.setVisibility(View.VISIBLE);
		footerStatusView.setStatus(1);
		footerStatusCode = 1;
		footerStatusView.setFailTip(0, "加载失败", "重新加载");
	}

	final void showNetError() {
		footerStatusView.setVisibility(View.VISIBLE);
		footerStatusCode = 1;
		footerStatusView.setStatus(1);
		footerStatusView.setFailTip(0, "网络连接错误！", "重新加载");
	}

	/**
	 * Binds the header to the loaded user: one PersonalInfoClickListener carrying ce is attached
	 * to every tappable part and dispatches by view id, and a negative moneyCount shows the
	 * unknown-count string.
	 */
	void bindUserHeader(ChorusDetail ce) {
		PersonalInfoClickListener listener = new PersonalInfoClickListener(ce);
		personalInfoView.getmPersonal_Image().setOnClickListener(listener);
		personalInfoView.getmPersonal_FlowerBg().setOnClickListener(listener);
		personalInfoView.getmPersonal_SongBg().setOnClickListener(listener);
		personalInfoView.getmPersonal_FansBg().setOnClickListener(listener);
		personalInfoView.getmPersonal_Attention().setOnClickListener(listener);
		personalInfoView.setOnClickListener(listener);

		personalInfoView.getPersonal_GiftBg().setOnClickListener(listener);

		personalInfoView.getmPersonal_MoneyBg().setOnClickListener(listener);

		personalInfoView.bindUserInfo(ce, woStatus);
		if (moneyCount < 0)
			personalInfoView.setPersonalMoneyNum(getString(R.string.unknown_count));
		else
			personalInfoView.setPersonalMoneyNum("" + moneyCount);
		personalInfoView.setGiftText("" + giftCount);

		personalInfoView.getmPersonal_MoodInfo().refresh();
	}

	final void updateLoading() {
		// Called when the news or feed load ends; either way the loading overlay is taken down.
		// (cancelFlag and cacheStatus both start at 2 and drop to 0 once their load has data.)
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			loadingProgress.hideLoading();
		}
	}

	/**
	 * Starts LoadLocalCacheTask through executeParallel; initViews calls it only for the own
	 * space.
	 */
	public void loadLocalCache() {
		new LoadLocalCacheTask(this).executeParallel();
	}

	/**
	 * Toggles the remove-from-blacklist dialog: a missing or hidden dialog is shown, and built
	 * only when none exists; a showing one is dismissed and dropped. Both buttons share one
	 * ConfirmClickListener built with the arguments of the call that created the dialog, so later
	 * calls reuse them until it is dropped here.
	 */
	void showBlacklistDialog(int curUserId, int curCommentId, int state, final ChorusDetail mCallBack) {

		if (actionDialog == null || !actionDialog.isShowing()) {

			if (actionDialog == null) {
				View dialog_view = LayoutInflater.from(NewKongJianTabAty.this).inflate(R.layout.dialog_view, null);
				actionDialog = new Dialog(NewKongJianTabAty.this);
				TextView title = (TextView) dialog_view.findViewById(R.id.tv_title);
				TextView messageTv = (TextView) dialog_view.findViewById(R.id.tv_message);
				title.setText("对方在你的黑名单");
				messageTv.setText("确定要移除黑名单并加关注吗？");
				ConfirmClickListener commitListener = new ConfirmClickListener(this, curUserId, curCommentId, state, mCallBack);
				dialog_view.findViewById(R.id.btn_negative).setOnClickListener(commitListener);
				dialog_view.findViewById(R.id.btn_positive).setOnClickListener(commitListener);
				actionDialog.setContentView(dialog_view);
				actionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}
			actionDialog.show();
		} else {
			actionDialog.dismiss();
			actionDialog = null;

		}

	}

	void launchIntent(Intent intent) {
		startActivity(intent);
	}

	/**
	 * While the list is pulled, recomputes the header offset from its current top; calls with pos
	 * equal to minY, or with the list scrolled to position 3 or beyond, are skipped.
	 */
	@Override
	public void onPullDistanceChanged(int item, int pos, int maxY, int minY) {
		if (pos != minY && personalInfoView != null && listView.getFirstVisiblePosition() < 3) {
			updateHeaderOffset(personalInfoView.getTop() - listView.getScrollY());
		}
	}

	final void loadFamilyInfo(int uid) {
		new FamilyInfoTask(this).execute(new Integer[] { Integer.valueOf(uid) });
	}

	/**
	 * Opens a live room: with no signed-in user it only toasts; a room with a password owned by
	 * someone else asks for it through VerifyPopup and RoomPasswordValidator; the owner, or any
	 * room without password, enters directly.
	 */
	private void enterRoom(LiveHomeEntity entity) {
		UserInfoEntity user = AccountManager.getInstance().getCurrentUser(this);
		if (user == null) {
			showToast("请先登录");
		} else if (!TextUtils.isEmpty(entity.getRoompwd()) && user.getUserid() != entity.getUserid()) {
			new VerifyPopup.VerifyPopupBuilder(this, new RoomPasswordValidator(this, entity))
					.setTitle("请输入房间密码").setHint("Password").setPositiveText("进入房间")
					.setNegativeText("取消").build().show();
		} else {
			startLiveRoom(entity);
		}
	}

	/**
	 * Releases the shared player state with AppCleanup.release before LiveRoomAty starts with the
	 * entity as extraTopEntity.
	 */
	final void startLiveRoom(LiveHomeEntity entity) {
		AppCleanup.release();
		Intent intent = new Intent(this, LiveRoomAty.class);
		intent.putExtra("extraTopEntity", entity);
		startActivity(intent);
	}

	/**
	 * Returns the entity list of the parsed root, or null when the GET returns no bytes or the
	 * parser yields no root.
	 */
	final List<LiveHomeEntity> parseLiveList(String url, String[][] params) {
		byte[] bytes = HttpHelper.get(url, params);
		LiveHomeRootEntity root = bytes != null
				? new RootEntityParser<>(LiveHomeRootEntity.class, bytes).parse() : null;
		return root != null ? root.getEntities() : null;
	}

	final void loadNews(int uid) {
		new AttentionNewsTask(this).execute(new Integer[] { Integer.valueOf(uid) });
	}

	/**
	 * Parses one LiveHomeEntity from an XML response; null when the GET returns nothing.
	 */
	final LiveHomeEntity parseLiveEntity(String url, String[][] params) {
		byte[] bytes = HttpHelper.get(url, params);
		return bytes != null ? com.pelmezo.ktvdarenlib.XMLHandler.XmlParser.parse(LiveHomeEntity.class, bytes) : null;
	}

	final void loadLiveInfo(int userId) {
		new RoomByUserTask(this).execute(new Integer[] { Integer.valueOf(userId) });
	}

	/**
	 * Decodes the response as JSON into a FamilyListResponse and returns its first family, or null
	 * for no bytes or an empty list; new String(bytes) uses the platform default charset.
	 */
	final FamilyStatistics parseFamilyEntity(String url, String[][] params) {
		FamilyStatistics info = null;
		byte[] bytes = HttpHelper.get(url, params);
		if (bytes != null) {
			String json = new String(bytes);
			JsonMapper mapper = new JsonMapper<>();
			FamilyListResponse response = new FamilyListResponse();
			mapper.parse(response, json);
			List list = response.getFamilies();
			if (list != null && list.size() > 0) {
				info = (FamilyStatistics) list.get(0);
			}
		}
		return info;
	}

	/**
	 * Same result type as parseFamilyEntity, but read from an XML response through
	 * FamilyStatisticsXmlHandler.
	 */
	final FamilyStatistics parseFamilyList(String url, String[][] params) {
		byte[] bytes = HttpHelper.get(url, params);
		FamilyStatistics statistics = null;
		if (bytes != null) {
			XmlParser parser = new XmlParser<>();
			FamilyStatisticsXmlHandler handler = new FamilyStatisticsXmlHandler();
			parser.parse(handler, bytes);
			statistics = handler.getResult();
		}
		return statistics;
	}

	final void loadRecentRooms(int uid) {
		new RecentRoomsTask(this).execute(new Integer[] { Integer.valueOf(uid) });
	}

	/**
	 * Parses a news XML response; a non-empty result also caches the raw bytes as
	 * guangchangdongtaiinfo.xml under selfName, the file hasCachedNews reads back. Any parse
	 * exception yields null.
	 */
	final List<MediaDetail> parseNewsList(String url, String[][] params) {
		List result = null;
		byte[] bytes = HttpHelper.get(url, params);
		if (bytes != null) {
			try {
				XmlParser parser = new XmlParser<SquareNewsCommentXmlHandler>();
				SquareNewsCommentXmlHandler handler = (SquareNewsCommentXmlHandler) parser
						.parse(new SquareNewsCommentXmlHandler(), bytes);
				result = handler.getComments();
				if (result != null && result.size() > 0) {
					CacheImageUtil.cacheUserXml(selfName,
							"guangchangdongtaiinfo.xml", bytes, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * Refills listAdapter from the cached news XML of the current account name. Each blob is
	 * parsed; non-empty ones add items and set friendsNewsBar status 2, empty ones set 3. Returns
	 * true only when cached blobs exist, every one had items and nothing threw; the adapter is
	 * notified in every case.
	 */
	public boolean hasCachedNews() {
		boolean loaded = false;
		boolean allLoaded = true;
		List cachedItems = CacheImageUtil.loadUserXml(
				AccountManager.getInstance().getCurrentUsername(this),
				"guangchangdongtaiinfo.xml");
		if (cachedItems != null && cachedItems.size() > 0) {
			if (listAdapter != null) {
				listAdapter.clearItems();
			}
			try {
				List tmp = null;
				// friendsNewsBar ends with the status of the last blob parsed.
				for (int i = 0; i < cachedItems.size(); i++) {
					XmlParser parser = new XmlParser<SquareNewsCommentXmlHandler>();
					SquareNewsCommentXmlHandler handler = (SquareNewsCommentXmlHandler) parser
							.parse(new SquareNewsCommentXmlHandler(),
									(byte[]) cachedItems.get(i));
					if (tmp == null) {
						new ArrayList<MediaDetail>();
					} else {
						tmp.clear();
					}

					tmp = handler.getComments();
					if (tmp != null && tmp.size() > 0) {
						friendsNewsBar.setStatus(2);
						if (listAdapter != null) {
							listAdapter.addItems(tmp);
						}
					} else {
						friendsNewsBar.setStatus(3);
						allLoaded = false;
					}
				}
				loaded = allLoaded;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		return loaded;
	}

	/**
	 * Advances the page while pageIndex is at most songCount / 30 rounded. Example: songCount 65
	 * gives round(2.17) = 2, so pages go 1, 2, 3 and then stop; with songCount still -1 the bound
	 * rounds to 0 and the page stays 1.
	 */
	final void countSongPage() {
		int maxPage = Math.round(songCount / 30.0F);
		if (pageIndex <= maxPage) {
			pageIndex++;
		}
	}

	private void setPage(int index) {
		pageIndex = index;
	}

	private void resetPage() {
		setPage(1);
	}

	final int getPage() {
		return pageIndex;
	}

	/**
	 * Receives player status broadcasts plus the app's phone-state broadcasts and updates the row
	 * showing curPlayingId. phoneReceiverRegistered guards registration, since unregistering a
	 * receiver that is not registered throws IllegalArgumentException.
	 */
	private class PlayStateReceiver extends PlayerStatusReceiver {
		private int viewTag;
		private View tagView;

		public void register() {
			viewTag = -1;
			// createFilter comes from PlayerStatusReceiver; the four phone actions are added to
			// it.
			if (!phoneReceiverRegistered) {
				IntentFilter filter = createFilter();
				filter.addAction("com.pelmezo.ktvdaren.phone.state.idle");
				filter.addAction("com.pelmezo.ktvdaren.phone.state.offhook");
				filter.addAction("com.pelmezo.ktvdaren.phone.state.ringing");
				filter.addAction("com.pelmezo.ktvdaren.phone.outgoing");
				registerReceiver(this, filter);
			}
			phoneReceiverRegistered = true;
		}

		public void unregister() {
			if (phoneReceiverRegistered) {
				unregisterReceiver(this);
			}
			phoneReceiverRegistered = false;
		}

		/**
		 * Reuses viewTag while the row tagged with it still shows the song curPlayingId; otherwise
		 * scans the adapter for the first VideoInfo with that seq and returns its position, or -1
		 * when none matches.
		 */
		public int findPlayingPosition() {
			tagView = listView.findViewWithTag(viewTag);
			boolean currentIsCorrect = tagView instanceof KongjianMessageItemView2
					&& ((KongjianMessageItemView2) tagView)
							.getKongjianZuopinEntity() != null
					&& curPlayingId == ((KongjianMessageItemView2) tagView)
							.getKongjianZuopinEntity().getSeq();
			Log.d("NewKongJianTabAtyTag", "getItemTagByInfo mCurPlayMusicId = " + curPlayingId);
			if (!currentIsCorrect) {
				viewTag = -1;
				int count = feedAdapter.getCount();
				for (int i = 0; i < count; i++) {
					Object obj = feedAdapter.getItem(i);
					if (obj instanceof VideoInfo
							&& ((VideoInfo) obj).getSeq() == curPlayingId) {
						viewTag = i;
						break;
					}
				}
			}
			return viewTag;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				Log.d("NewKongJianTabAtyTag", "action = " + action);
				// Each broadcast first re-reads the playing id from AppCleanup and finds its row,
				// so rows follow songs started elsewhere.
				curPlayingId = AppCleanup.getCurrentSongId();
				findPlayingPosition();
				Log.d("NewKongJianTabAtyTag", "Tag = " + viewTag + " , mCurPlayMusicId = "
						+ curPlayingId);
				if ("com.pelmezo.ktvdaren.musicplayer.status.buffer_percent".equals(action)) {

					// 加载进度
					int totalLength = intent.getIntExtra("totalLength", 0);
					int receivedLength = intent
							.getIntExtra("receivedLength", 0);

					// Progress is the bar's maximum times the received share. Example: maximum
					// 1000 and 300 of 1200 bytes give 0.25 and a secondary progress of 250.
					if (totalLength > 0 && viewTag >= 0) {
						tagView = listView.findViewWithTag(viewTag);
						if (tagView != null
								&& tagView instanceof KongjianMessageItemView2) {

							float bufferPercentage = (float) receivedLength
									/ totalLength;
							int loadprogress = (int) (((KongjianMessageItemView2) tagView)
									.getProgressMaxValue() * bufferPercentage);

							Logger2.debug("NewKongJianTabAtyTag", "loadprogress = " + loadprogress);
							((KongjianMessageItemView2) tagView)
									.updateSecondaryProgress(loadprogress);
						}
					}

				} else if ("com.pelmezo.ktvdaren.musicplayer.status.cancel".equals(action)) {
					// Cancel and complete both reset the row to try-listening and clear
					// curPlayingId, but only when that row is on screen.
					if (viewTag >= 0) {
						tagView = listView.findViewWithTag(viewTag);
						if (tagView != null
								&& tagView instanceof KongjianMessageItemView2) {
							((KongjianMessageItemView2) tagView)
									.showTryListening();
							curPlayingId = -1;
						}
					}
				} else if ("com.pelmezo.ktvdaren.musicplayer.status.complete".equals(action)) {
					if (viewTag >= 0) {
						tagView = listView.findViewWithTag(viewTag);
						if (tagView != null
								&& tagView instanceof KongjianMessageItemView2) {
							((KongjianMessageItemView2) tagView)
									.showTryListening();
							curPlayingId = -1;
						}
					}
				} else if ("com.pelmezo.ktvdaren.musicplayer.status.dead".equals(action)) {
					// 未播放成功
					int status = intent.getIntExtra("result", 0);
					// Only result -16 is handled; other failure results leave the row unchanged.
					if (status == -16) {
						Log.d("NewKongJianTabAtyTag", "播放空间不足 = " + curPlayingId);
						findPlayingPosition();
						if (viewTag >= 0) {
							tagView = listView.findViewWithTag(viewTag);
							if (tagView != null
									&& tagView instanceof KongjianMessageItemView2) {
								((KongjianMessageItemView2) tagView)
										.showTryListening();
								curPlayingId = -1;
							}
						}
					}
				} else if ("com.pelmezo.ktvdaren.musicplayer.status.download_progress".equals(action)) {

					// 加载进度
					int totalLength = intent.getIntExtra("totalLength", 0);
					int receivedLength = intent
							.getIntExtra("receivedLength", 0);

					if (totalLength > 0 && viewTag >= 0) {
						tagView = listView.findViewWithTag(viewTag);
						if (tagView != null
								&& tagView instanceof KongjianMessageItemView2) {

							float bufferPercentage = (float) receivedLength
									/ totalLength;
							int loadprogress = (int) (((KongjianMessageItemView2) tagView)
									.getProgressMaxValue() * bufferPercentage);

							Logger2.debug("NewKongJianTabAtyTag", "loadprogress = " + loadprogress);
							((KongjianMessageItemView2) tagView)
									.updateSecondaryProgress(loadprogress);
						}
					}
				} else if ("com.pelmezo.ktvdaren.musicplayer.data.get_playlist".equals(action)) {

				} else if ("com.pelmezo.ktvdaren.musicplayer.status.play_progress".equals(action)) {

					int duration = intent.getIntExtra("duration", 0);
					int position = intent.getIntExtra("curPos", 0);

					// Example: position 45000 of duration 180000 with maximum 1000 gives 250;
					// position and duration are also passed to updateProgress.
					if (duration > 0 && viewTag >= 0) {
						tagView = listView.findViewWithTag(viewTag);
						if (tagView != null
								&& tagView instanceof KongjianMessageItemView2) {
							float ratio = (float) position / duration;
							int progress = (int) (((KongjianMessageItemView2) tagView)
									.getProgressMaxValue() * ratio);

							((KongjianMessageItemView2) tagView)
									.updateProgress(progress, position, duration);
						}
					}
				} else if ("com.pelmezo.ktvdaren.musicplayer.status.status_changed"
						.equals(action)) {
					int status = intent.getIntExtra("status", 0);
					if (viewTag >= 0) {
						tagView = listView.findViewWithTag(viewTag);
						if (tagView != null
								&& tagView instanceof KongjianMessageItemView2) {
							// Status 1 means playing and 2 paused for both the row and isPaused;
							// other values change nothing.
							switch (status) {
							case 1:
								isPaused = false;
								((KongjianMessageItemView2) tagView)
										.showPlayingState();
								break;
							case 2:
								isPaused = true;
								((KongjianMessageItemView2) tagView)
										.showPausedState();
								break;
							default:
								break;
							}
						}
					}
				} else if ("com.pelmezo.ktvdaren.phone.state.idle".equals(action)) {
					Logger2.debug("PhoneCall", "来电后空闲");
					Log.d("PlaysongActivity", "去电后空闲");
				} else if ("com.pelmezo.ktvdaren.phone.state.offhook".equals(action)) {

				} else if ("com.pelmezo.ktvdaren.phone.state.ringing".equals(action)) {
					// A ringing or outgoing call marks isPaused when the shared player was not
					// already paused; the outgoing flag also lets CallStateListener resume after
					// the call.
					if (!AppCleanup.isPaused()) {
						isPaused = true;
					}
				} else if ("com.pelmezo.ktvdaren.phone.outgoing".equals(action)) {
					outgoingCall = true;
					if (!AppCleanup.isPaused()) {
						isPaused = true;
					}
				}
			}
		}

	}

	/**
	 * The look-all view opens RecentAccessAty for the shown userId; any other view enters the room
	 * given to the constructor.
	 */
	class RecentAccessClickListener implements View.OnClickListener {
		private LiveHomeEntity entity;

		public RecentAccessClickListener(LiveHomeEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.tv_to_look_all) {
				Intent intent = new Intent(NewKongJianTabAty.this.getBaseContext(), RecentAccessAty.class);
				intent.putExtra("userID", NewKongJianTabAty.this.userId);
				NewKongJianTabAty.this.startActivity(intent);
			} else {
				NewKongJianTabAty.this.enterRoom(entity);
			}
		}
	}

	/**
	 * Handles taps on the profile header by view id. Its own userId field, reloaded from chorus on
	 * each click, hides the activity's userId, so the album, song, charm and fans cases use the
	 * entity's id while the gift case reaches the activity's userId explicitly.
	 */
	class PersonalInfoClickListener implements View.OnClickListener {
		final NewKongJianTabAty outer = NewKongJianTabAty.this;

		int userId = 0;
		ChorusDetail chorus;

		public PersonalInfoClickListener(ChorusDetail chorus) {
			this.chorus = chorus;
		}

		@Override
		public void onClick(View v) {
			userId = chorus.getUserId();
			switch (v.getId()) {
			case R.id.kongjian_personal_image:
				// The own space falls back to the current account uid when the entity has 0 and
				// does nothing if that is 0 too; this case passes phototype 1, the header case
				// below 0.
				if (woStatus == 1) {
					Bundle bundle = new Bundle();
					if (userId == 0) {
						userId = AccountManager.getInstance().getCurrentUid(
								NewKongJianTabAty.this);
					}
					if (userId == 0) {
						break;
					}
					bundle.putInt("userid", userId);
					bundle.putInt("phototype", 1);
					bundle.putString("albumname", "相册");
					Intent intent = new Intent(NewKongJianTabAty.this,
							PhotoAlbumAllActivity2.class);
					intent.putExtras(bundle);
					startActivity(intent);
					returnedFromOther = true;
				}
				if (woStatus == 2) {
					Bundle bundle = new Bundle();
					bundle.putInt("userid", chorus.getUserId());
					bundle.putInt("wostatue", woStatus);
					bundle.putString("albumname", userName + " 相册");
					Intent intent = new Intent(NewKongJianTabAty.this,
							PhotoAlbumAllActivity2.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.kongjian_personalinfo3:
				Logger2.debug("NewKongJianTabAtyTag", "空间可视视图点击");
				if (woStatus == 1) {
					Bundle bundle = new Bundle();
					if (userId == 0) {
						userId = AccountManager.getInstance().getCurrentUid(
								NewKongJianTabAty.this);
					}
					if (userId != 0) {
						bundle.putInt("userid", userId);
						bundle.putInt("wostatue", woStatus);
						bundle.putInt("phototype", 0);
						bundle.putString("albumname", "相册");

						Intent intent = new Intent(NewKongJianTabAty.this,
								PhotoAlbumAllActivity2.class);
						intent.putExtras(bundle);
						startActivity(intent);
						returnedFromOther = true;
					}
					break;
				}
				if (woStatus == 2) {
					Bundle bundle = new Bundle();
					bundle.putInt("userid", chorus.getUserId());
					bundle.putInt("wostatue", woStatus);
					bundle.putString("albumname", userName + " 相册");
					Intent intent = new Intent(NewKongJianTabAty.this,
							PhotoAlbumAllActivity2.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.kongjian_personal_attention:
				runWhenLoggedIn(new FollowStatusRunnable(this),
						NewKongJianTabAty.this);
				break;
			case R.id.kongjian_personal_song_bg:
				Logger2.debug("NewKongJianTabAtyTag", "空间歌曲数量点击");
				Bundle bundle = new Bundle();
				bundle.putInt("UserID", userId);
				bundle.putInt("WoStatus", woStatus);
				bundle.putString("UserName", userName);
				bundle.putInt("defaultWindow", 33);
				Intent intent = new Intent(NewKongJianTabAty.this,
						ZuopinActivityGroup.class);
				intent.putExtras(bundle);
				startActivity(intent);

				break;
			case R.id.kongjian_personal_flower_bg:
				bundle = new Bundle();
				bundle.putInt("UserID", userId);
				bundle.putInt("WoStatus", woStatus);
				bundle.putInt("curUserExp", curUserExp);
				bundle.putInt("curLevel", chorus.getLevel());
				bundle.putString("SingerTitle", chorus.getSingerTitle());
				intent = new Intent(NewKongJianTabAty.this, CharmActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

				break;

			case R.id.kongjian_personal_fans_bg:
				bundle = new Bundle();
				bundle.putInt("UserID", userId);
				bundle.putInt("WoStatus", woStatus);
				bundle.putString("UserName", userName);
				bundle.putInt("FansCount", chorus.getFans());
				bundle.putInt("ConsernsCount", chorus.getFollows());
				intent = new Intent(NewKongJianTabAty.this,
						RelationActivityGroup.class);
				intent.putExtras(bundle);
				startActivity(intent);

				break;
			case R.id.kongjian_personal_gift_bg: // 跳转至个人礼物界面
				Intent intents = new Intent(NewKongJianTabAty.this, PresentDisplayAty.class);
				Bundle bundles = new Bundle();
				bundles.putInt("userid", NewKongJianTabAty.this.userId);
				bundles.putString("user_nickname", userName);
				intents.putExtras(bundles);
				startActivity(intents);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Acts on ACTION_UP only and returns false so the touched view still gets its normal touch
	 * handling. In another user's space the back button finishes directly; every other tap goes
	 * through runWhenLoggedIn with TopBarActionTask, passing the parent activity for the own
	 * space.
	 */
	public class TopBarTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (woStatus == 2) {
					switch (v.getId()) {
					case R.id.wo_goback:
						finish();
						break;
					default:
						runWhenLoggedIn(new TopBarActionTask(v.getId()),
								NewKongJianTabAty.this);
						break;
					}
				} else {
					runWhenLoggedIn(new TopBarActionTask(v.getId()),
							NewKongJianTabAty.this.getParent());
				}
			}
			return false;
		}
	}

	/**
	 * Runs the top-bar action for the touched view id; the id is reset to 0 afterwards, so running
	 * the same task again matches no case.
	 */
	private class TopBarActionTask implements Runnable {
		private int viewId;

		public TopBarActionTask(int viewId) {
			this.viewId = viewId;
		}

		@Override
		public void run() {
			switch (viewId) {
			case R.id.wo_gengduo:
				if (woStatus == 1) {
					com.umeng.analytics.MobclickAgent.onEvent(NewKongJianTabAty.this, "More");
					Intent intent = new Intent(NewKongJianTabAty.this,
							UserInfoActivity.class);
					startActivity(intent);
				} else {
					Log.d("NewKongJianTabAtyTag", "他人空间点击更多");
					com.umeng.analytics.MobclickAgent.onEvent(NewKongJianTabAty.this, "More_OtherSpace");
					int attentionState = getAttentionState();
					Log.d("NewKongJianTabAtyTag", "userID=" + userId);
					int blacklistState = getBlacklistState();
					// In another user's space the more menu opens only for a NORMAL account;
					// guests get the login dialog and expired accounts the login screen.
					switch (AccountManager.getInstance().getState()) {
					case NORMAL:
						new MoreMenuDialog(NewKongJianTabAty.this,
								userId, selfUserId, attentionState,
								blacklistState, feedAdapter,
								personalInfoView.getCommonUserInfoEntity(),
								inOutButton, personalInfoView);
						break;
					case GUEST:
						LoginHelper.createLoginDialog(NewKongJianTabAty.this);
						break;
					case EXPIRED:
						LoginHelper.gotoLogin(NewKongJianTabAty.this);
						break;
					default:
						break;
					}
				}

				break;
			case R.id.wo_menubar_hide:
				Logger2.debug("NewKongJianTabAtyTag", "点击菜单栏目");
				break;
			case R.id.wo_goback:
				if (woStatus == 1) {
					Log.d("NewKongJianTabAtyTag", "我空间点击消息");
					Intent intent = new Intent(NewKongJianTabAty.this,
							IMChatsGroupActivity.class);
					startActivity(intent);
					returnedFromOther = true;
				}
				break;
			case R.id.wo_kongjian:
				com.umeng.analytics.MobclickAgent.onEvent(NewKongJianTabAty.this, "WO");
				break;
			default:
				break;
			}
			viewId = 0;
		}
	}

	/**
	 * Dispatches composer button taps and then toggles the composer, so a tap also closes the open
	 * buttons.
	 */
	public class ComposerClickListener implements View.OnClickListener {
		final NewKongJianTabAty outer = NewKongJianTabAty.this;

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.helpbtn_footprint:
				new FootprintThread2(this).start();
				break;
			case R.id.helpbtn_message:
				System.out.println("发消息");
				openChat();
				break;
			case R.id.helpbtn_gift:
				Intent intent = new Intent(NewKongJianTabAty.this, GiftActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userId);
				bundle.putInt("type", GiftMessage.GiftType.FOR_PERSON.getCode());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
			}
			toggleComposer();
		}
	}

	/**
	 * Shared by both tab layouts; switchTab marks both as selected, so the in-list and pinned bars
	 * agree whichever one was tapped.
	 */
	private class TabClickListener implements TabLayout.OnItemClickListener {

		@Override
		public void onItemClick(View source, int position) {
			headerTabLayout.setSelected(position);
			switchTab(position);
		}
	}

	/**
	 * Mp3StreamPlayer callbacks that update the row of curPlayingId, with a cached viewTag
	 * separate from PlayStateReceiver's; each callback finds the row first and skips rows that are
	 * off screen.
	 */
	public class PlaybackStateListener implements Mp3StreamPlayer.PlayerListener {

		private View tagView = null;
		private int viewTag = -1;

		public PlaybackStateListener(int playId) {
			Logger2.debug("NewKongJianTabAtyTag", "初始化 mTag = " + viewTag);
		}

		public int findPlayingPosition() {
			tagView = listView.findViewWithTag(viewTag);
			boolean currentIsCorrect = tagView instanceof KongjianMessageItemView2
					&& ((KongjianMessageItemView2) tagView)
							.getKongjianZuopinEntity() != null
					&& curPlayingId == ((KongjianMessageItemView2) tagView)
							.getKongjianZuopinEntity().getSeq();
			if (!currentIsCorrect) {
				viewTag = -1;
				int count = feedAdapter.getCount();
				for (int i = 0; i < count; i++) {
					Object obj = feedAdapter.getItem(i);
					if (obj instanceof VideoInfo
							&& ((VideoInfo) obj).getSeq() == curPlayingId) {
						viewTag = i;
						break;
					}
				}
			}
			return viewTag;
		}

		@Override
		public void onBufferProgress(int total, int ready) {
			findPlayingPosition();
			if (total > 0 && viewTag >= 0) {
				tagView = listView.findViewWithTag(viewTag);
				if (tagView != null
						&& tagView instanceof KongjianMessageItemView2) {
					// Example: maximum 1000 and 300 of 1200 ready give 250.
					int progress = (int) (((KongjianMessageItemView2) tagView)
							.getProgressMaxValue() * ((float) ready / total));
					((KongjianMessageItemView2) tagView).updateProgress(progress, ready, total);
				}
			}
		}

		@Override
		public void onPlayProgress(int total, int received) {
			findPlayingPosition();
			if (total > 0 && viewTag >= 0) {
				tagView = listView.findViewWithTag(viewTag);
				if (tagView != null
						&& tagView instanceof KongjianMessageItemView2) {
					int loadprogress = (int) (((KongjianMessageItemView2) tagView)
							.getProgressMaxValue() * ((float) received / total));
					Logger2.debug("NewKongJianTabAtyTag", "loadprogress = " + loadprogress);
					((KongjianMessageItemView2) tagView).updateSecondaryProgress(loadprogress);
				}
			}
		}

		@Override
		public void onResult(int result) {
			if (result == -16) {
				Log.d("NewKongJianTabAtyTag", "播放空间不足 = " + curPlayingId);
				findPlayingPosition();
				if (viewTag >= 0) {
					tagView = listView.findViewWithTag(viewTag);
					if (tagView != null
							&& tagView instanceof KongjianMessageItemView2) {
						((KongjianMessageItemView2) tagView).showTryListening();
						curPlayingId = -1;
					}
				}
			}
		}

		@Override
		public void onPlayStop() {
			Log.d("NewKongJianTabAtyTag", "播放取消 = " + curPlayingId);
			findPlayingPosition();
			if (viewTag >= 0) {
				tagView = listView.findViewWithTag(viewTag);
				if (tagView != null
						&& tagView instanceof KongjianMessageItemView2) {
					((KongjianMessageItemView2) tagView).showTryListening();
					curPlayingId = -1;
				}
			}

		}

		@Override
		public void onPlayStart() {
			Log.d("NewKongJianTabAtyTag", "播放完成");
			findPlayingPosition();
			if (viewTag >= 0) {
				tagView = listView.findViewWithTag(viewTag);
				if (tagView != null
						&& tagView instanceof KongjianMessageItemView2) {
					((KongjianMessageItemView2) tagView).showTryListening();
					curPlayingId = -1;
				}
			}
		}

		@Override
		public void onStateChanged(int state) {
			Log.d("NewKongJianTabAtyTag", "播放状态变化：" + state);
			findPlayingPosition();
			if (viewTag >= 0) {
				tagView = listView.findViewWithTag(viewTag);
				if (tagView != null
						&& tagView instanceof KongjianMessageItemView2) {
					// State 1 is playing and 2 paused, as in PlayStateReceiver.
					switch (state) {
					case 1:
						isPaused = false;
						((KongjianMessageItemView2) tagView).showPlayingState();
						break;
					case 2:
						isPaused = true;
						((KongjianMessageItemView2) tagView).showPausedState();
						break;
					default:
						break;

					}
				}
			}
		}

		@Override
		public void onBuffering(int percent) {
			Logger2.debug("NewKongJianTabAtyTag", "开始缓冲  " + percent);
			findPlayingPosition();
			if (viewTag >= 0) {
				tagView = listView.findViewWithTag(viewTag);
				if (tagView != null
						&& tagView instanceof KongjianMessageItemView2
						&& percent != -1 && percent >= 0 && percent <= 100) {
				}
			}
		}

	}

	/**
	 * Works-tab adapter over the activity's musicItems, one KongjianMessageItemView2 per song;
	 * onScroll compares getCount with totalCount to decide whether another page exists.
	 */
	public class FeedAdapter extends BaseAdapter {
		private int totalCount = 0;
		final int songItemType;
		final int otherItemType;

		/**
		 * Creating an adapter empties any existing musicItems, so a new adapter starts with no
		 * songs.
		 */
		public FeedAdapter() {
			songItemType = 0;
			otherItemType = 1;
			if (musicItems == null) {
				musicItems = new ArrayList<VideoInfo>();
			} else {
				musicItems.clear();
			}
		}

		public int getTotalCount() {
			return totalCount;
		}

		/**
		 * Negative totals are ignored and keep the previous value.
		 */
		public void setTotalCount(int count) {
			if (count >= 0) {
				totalCount = count;
			}
		}

		/**
		 * Appends and notifies; a null list changes nothing and skips the notify. Returns the new
		 * size, e.g. 30 loaded plus 30 added gives 60.
		 */
		public int addItems(List<VideoInfo> list) {
			if (musicItems == null) {
				musicItems = new ArrayList<VideoInfo>();
			}
			int size;
			if (list == null) {
				size = musicItems.size();
			} else {
				for (int i = 0; i < list.size(); i++) {
					musicItems.add(list.get(i));
				}
				notifyDataSetChanged();
				size = musicItems.size();
			}
			return size;
		}

		public void clearItems() {
			if (musicItems != null) {
				musicItems.clear();
			} else {
				musicItems = new ArrayList<VideoInfo>();
			}
		}

		@Override
		public int getCount() {
			if (musicItems == null) {
				musicItems = new ArrayList<VideoInfo>();
			}
			return musicItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions outside 0 to size - 1 make ArrayList.get throw IndexOutOfBoundsException.
			return musicItems == null ? null : musicItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			KongjianMessageItemView2 itemView;
			// A new row gets one FeedItemClickListener bound to the row, not to an item; the
			// listener reads the row's current entity at click time, so recycled rows stay
			// correct.
			if (convertView == null) {
				itemView = (KongjianMessageItemView2) LayoutInflater.from(NewKongJianTabAty.this)
						.inflate(R.layout.kongjian_msg_item, parent, false);
				FeedItemClickListener listener = new FeedItemClickListener(itemView);
				itemView.getSongViewGroup().setOnClickListener(listener);
				itemView.getTryListeningView().setOnClickListener(listener);
				itemView.getLayoutPlayPause().setOnClickListener(listener);
				itemView.getChorusHead().setOnClickListener(listener);
				itemView.getCommentPanel().setOnClickListener(listener);
			} else {
				itemView = (KongjianMessageItemView2) convertView;
			}
			VideoInfo item = (VideoInfo) getItem(position);
			// Drawing the row of the current song sets isPaused to false.
			if (item != null && item.getSeq() == curPlayingId) {
				isPaused = false;
			}
			if (itemView != null) {
				itemView.setItem(item, position, curPlayingId, woStatus);
			}
			return itemView;
		}

		class FeedItemClickListener implements View.OnClickListener {
			KongjianMessageItemView2 view;

			public FeedItemClickListener(KongjianMessageItemView2 view) {
				this.view = view;
			}

			@Override
			public void onClick(View v) {
				VideoInfo item = view.getKongjianZuopinEntity();
				if (item != null) {
					switch (v.getId()) {
					// Tapping the chorus partner's head opens that user's space as woStatus 2.
					case R.id.kongjian_msg_item_img_chorus_user_head:
						Bundle bundle = new Bundle();
						bundle.putInt("WoStatus", 2);
						bundle.putInt("UserId", item.getChorusUserId());
						bundle.putString("UserName", item.getChorusUserName());

						Intent intent = new Intent(NewKongJianTabAty.this,
								KongjianActivity.class);
						intent.putExtras(bundle);
						returnedFromOther = true;
						startActivity(intent);
						break;
					case R.id.kongjian_msg_item_grp_song:
						Logger2.debug("NewKongJianTabAtyTag", "空间歌曲点击");
						long now = SystemClock.uptimeMillis();
						// Taps within 500 ms of the last accepted one are ignored, measured with
						// uptimeMillis.
						if (now - lastSongClickTime >= 500L) {
							lastSongClickTime = now;
							if (item != null) {
								// VideoInfo getters: page size = owner id, extra = owner nick,
								// thumb = owner head, seq = song id, cover = audio path,
								// timestamp = file size, updatedAt = duration, icon = chorus head.
								Intent playIntent = new Intent(NewKongJianTabAty.this,
										PlaySongAty.class);
								PlaySongAty.putUserExtras(playIntent, item.getPageSize(),
										item.getExtra(), item.getThumb());
								PlaySongAty.putSongExtras(playIntent, item.getSeq(),
										item.getTitle(), item.getDepth(), item.getScore(),
										(int) item.getTimestamp(), (int) item.getUpdatedAt(),
										item.getCover(), item.getTagText());
								PlaySongAty.putChorusExtras(playIntent,
										item.isVisible(),
										item.getChorusUserId(),
										item.getChorusUserName(),
										item.getIcon());
								// The song becomes curPlayingId before PlaySongAty opens, so its
								// row shows as current on return.
								curPlayingId = item.getSeq();
								Log.d("NewKongJianTabAtyTag", "click mCurPlayMusicId = " + curPlayingId);
								if (woStatus == 2) {
									BroadCastServer.handler.sendEmptyMessage(6);
								}
								returnedFromOther = true;
								startActivity(playIntent);
							}
						}
						break;
					case R.id.kongjian_msg_item_llytComment:
						if (item != null) {
							Intent commentIntent = new Intent();
							Bundle commentBundle = new Bundle();
							// The comment screen receives its ids as strings: getPageSize, the
							// song seq and selfUserId.
							commentBundle.putString("UserId", ""
									+ item.getPageSize());
							commentBundle.putString("SongId", ""
									+ item.getSeq());
							commentBundle.putString("CurUserID", "" + selfUserId);
							commentBundle.putInt("PingLunType", 0);
							commentIntent.putExtras(commentBundle);
							commentIntent.setClass(NewKongJianTabAty.this,
									PinglunBriefActivity.class);
							returnedFromOther = true;
							startActivity(commentIntent);
						}
						break;
					case R.id.layout_play_pause:
						togglePlay(item);
						break;
					case R.id.tv_try_listening:
						togglePlay(item);
						// After togglePlay the list is also redrawn.
						feedAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			}

		}
	}

	/**
	 * Handles account changes, IM unread updates, point updates and the app's space-refresh
	 * broadcasts; onCreate registers the extra actions only for the own space, and another user's
	 * space adds a second instance in onResume.
	 */
	protected class MainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (AccountManager.CUR_ACCOUNT_CHANGED_ACTION.equals(action)) {
				// Own space after an account switch: self and shown identity both become the new
				// account, paging resets, tab 0 is shown, the news views show loading, flag 7
				// requests a reload, and the unread count is reloaded for the new id.
				if (woStatus == 1) {
					// 仅在个人空间下处理账号切换逻辑
					UserInfoEntity u = AccountManager.getInstance().getCurrentUser(
							NewKongJianTabAty.this);
					selfUserId = userId = u.getUserid();
					selfCryptId = userCryptId = u.getEncryptuserid();
					selfName = userName = u.getUsername();
					footerStatusView.setVisibility(View.GONE);
					resetPage();

					// 清空数据和列表切换到作品
					switchTab(0);

					myLiveRoomView.showLoading();
					familyView.showLoading();
					recentAccessView.showLoading();
					FlagSwitch.setFlag(7, true);

					initPrefs();
					updateNewsIfStale();
				} else if (woStatus == 2 && reloadTask != null) {
					Log.d("NewKongJianTabAtyTag", "返回更新界面");
					UserInfoEntity u = AccountManager.getInstance().getCurrentUser(
							NewKongJianTabAty.this);
					if (u != null) {
						selfUserId = u.getUserid();
						selfCryptId = u.getEncryptuserid();
						selfName = u.getUsername();
					}
					uiHandler.removeCallbacks(reloadTask);
					uiHandler.post(reloadTask);
				}
			} else if (IMService.ACTION_UNREAD_COUNT_UPDATE.equals(action)) {
				if (woStatus == 1) {
					int unreadMessages = ImHelper.getMode();
					if (unreadMessages == 0) {
						messageNotify.setVisibility(View.INVISIBLE);
					} else {
						messageNotify.setVisibility(View.VISIBLE);
						if (unreadMessages < 100) {
							messageNotify.setText("" + unreadMessages);
						} else {
							messageNotify.setText("N");
						}
					}
				} else {
					messageNotify.setVisibility(View.INVISIBLE);
				}
			} else if (ActionID.UPDATE_POINT_SUM.equals(action)) {
				fetchPoints();
			} else {
				// Other broadcasts carry an int what extra; 1, 2 and 3 set flag 7 and post a
				// reload immediately.
				Bundle bundle = intent.getExtras();
				Log.d("NewKongJianTabAtyTag", "MyBroadcastReceiver_KongjianTabActivity! " + "\n");
				switch (bundle.getInt("what")) {
				case 1:
				case 2:
				case 3:
					Logger2.debug("NewKongJianTabAtyTag", "更新空间信息");
					FlagSwitch.setFlag(7, true);
					if (reloadTask != null) {
						Log.d("NewKongJianTabAtyTag", "返回更新界面");
						uiHandler.removeCallbacks(reloadTask);
						uiHandler.post(reloadTask);
					}
					break;
				case 21:
					View kongjianInfoView = listView.getChildAt(0);
					if (kongjianInfoView != null
							&& kongjianInfoView instanceof KongjianPersonalInfoStyle3ItemView) {
					}
					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * Stops musicPlayer when a call rings and resumes it once the phone is idle again, if it was
	 * playing then. It is static and reaches the activity only through owner, which onDestroy
	 * clears so later callbacks do nothing.
	 */
	static class CallStateListener extends PhoneStateListener {

		private boolean wasRinging, resumeAfterCall;
		private NewKongJianTabAty owner;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (owner != null && owner.musicPlayer != null) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					Logger2.debug("PhoneCall", "空闲");
					// Idle after ringing resumes only when the player is still stopped or paused
					// and this listener was the one that stopped it.
					if (wasRinging) {
						wasRinging = false;
						Logger2.debug("PhoneCall", "来电后空闲");
						if (owner.musicPlayer != null
								&& owner.musicPlayer.isStoppedOrPaused()
								&& resumeAfterCall) {
							resumeAfterCall = false;
							owner.musicPlayer.resume();
						}
					}
					// Idle after an outgoing call resumes under the same rule, using
					// pendingCallResume from NewOutgoingCallReceiver.
					if (owner.outgoingCall) {
						owner.outgoingCall = false;
						Log.d("PlaysongActivity", "去电后空闲");
						if (owner.musicPlayer != null
								&& owner.musicPlayer.isStoppedOrPaused()
								&& owner.pendingCallResume) {
							owner.pendingCallResume = false;
							owner.musicPlayer.resume();
						}
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					Logger2.debug("PhoneCall", "来电");
					this.wasRinging = true;
					if (owner.musicPlayer != null && !owner.musicPlayer.isStoppedOrPaused()) {
						resumeAfterCall = true;
						owner.musicPlayer.stop();
						owner.isPaused = true;
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Logger2.debug("PhoneCall", "摘机");
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * On ACTION_NEW_OUTGOING_CALL marks the call and stops a playing musicPlayer, recording that
	 * CallStateListener should resume it when the phone is idle.
	 */
	class NewOutgoingCallReceiver extends BroadcastReceiver {

		NewKongJianTabAty owner;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				owner.outgoingCall = true;
				Log.d("PlaysongActivity", "onReceive");
				if (owner.musicPlayer != null && !owner.musicPlayer.isStoppedOrPaused()) {
					owner.pendingCallResume = true;
					owner.musicPlayer.stop();
					owner.isPaused = true;
				}
			}
		}
	}

	/**
	 * The cast to MusicService.LocalBinder relies on the service running in this process.
	 * serviceBound tells onStop whether to unbind; musicService is kept after a disconnect.
	 */
	private class MusicServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MusicService.LocalBinder binder = (MusicService.LocalBinder) service;

			musicService = binder.getService();
			serviceBound = true;
			Log.d("NewKongJianTabAtyTag", "onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
			Log.d("NewKongJianTabAtyTag", "onServiceDisconnected");
		}

	}

}
