/*
 * Hosts the app's main screen and ties its background work to the activity's lifetime. onCreate
 * starts the location and broadcast services and the resident service, binds to the music service
 * and listens for app-wide broadcasts; when an account is already in normal state it also starts
 * the IM services and loads account extras. The broadcast receiver reacts to account switches,
 * navigation requests, exit requests and the shake-to-pick-song flow, which runs through several
 * flags and handler-posted tasks. Push-notification intents delivered later through onNewIntent
 * are turned into screen launches. onDestroy unbinds, stops and releases what onCreate set up.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.activities.live.LiveSession;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdaren.im.IMSendService;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.live.LiveRoomClearTask;
import com.pelmezo.ktvdaren.location.LocationManager;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdaren.packet.UserInfoPacket;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.services.MusicService;
import com.pelmezo.ktvdaren.services.ServiceUtils;
import com.pelmezo.ktvdaren.shake.ShakeDetector;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.EmailVerifyDialogHelper;
import com.pelmezo.ktvdaren.util.NetConfigHelper;
import com.pelmezo.ktvdaren.util.RoomSyncService;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.model.OAuthInfoEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * Main activity of the sidebar layout; it keeps the current user's cached credentials and the
 * shake state that its receiver and callbacks share.
 */
public class MainActivity extends BasicSidebarActivityGroup {

    /**
     * Cached password of the current user, filled in onCreate and on account change;
     * handlePushIntent's QR case requires it to be non-empty.
     */
    private String userPwd = "";
    /**
     * Cached user name, kept alongside userPwd; it stays "" until a current user entity is found.
     */
    private String userName = "";

    /**
     * Global flag set true in onResume and false in onDestroy; pausing or stopping does not clear
     * it.
     */
    public static boolean isRunning = false;

    // 播放音乐的service
    private MusicService musicService;
    /**
     * True only between onServiceConnected and onServiceDisconnected; onDestroy unbinds the music
     * service only when it is set.
     */
    private boolean musicBound = false;

    /**
     * Both connections are built in the constructor so they exist before onCreate binds with them.
     */
    private ServiceConnection musicConnection;
    /**
     * Set to null once onDestroy unbinds it, so the unbind block there runs at most once.
     */
    private ServiceConnection residentConnection;

    /**
     * Runs the shake and refresh tasks; a no-argument Handler uses the looper of the thread that
     * constructs the activity.
     */
    private Handler mainHandler = new Handler();
    /**
     * Separate handler used only for the delayed periodic runnable, so removing its callbacks
     * never touches the shake tasks.
     */
    private Handler delayHandler = new Handler();

    /**
     * Armed by the STBLOGIN broadcast; the first shake clears it, so later shakes are ignored
     * until STBLOGIN arms it again.
     */
    private boolean shakeEnabled = false;
    /**
     * Set by a shake and cleared by FORBIDSHAKEDETECTOR; while false, the ShakeSongActivity
     * broadcast is ignored.
     */
    private boolean shakeActive = false;

    /**
     * Created and started on STBLOGIN, stopped and nulled on FORBIDSHAKEDETECTOR and in onDestroy.
     */
    private ShakeDetector shakeDetector;
    /**
     * Obtained on STBLOGIN; insertShakeSong sends its request through it.
     */
    private RoomSyncService songInserter;

    private ActionReceiver actionReceiver;
    /**
     * Holds a BadgeCheckRunnable created lazily by startPeriodicTask and reused on each later
     * call.
     */
    private Runnable shakeRunnable;
    /**
     * Opened in onCreate from the "PushInfo" preferences file in private mode (0).
     */
    SharedPreferences pushPrefs;

    /**
     * Id of the current user, refreshed together with the cached name and password.
     */
    int userId;

    /**
     * Creates both service connections; the field initializers, including the three Runnables
     * below, have already run by the time this body executes.
     */
    public MainActivity() {
        super();
        musicConnection = new MusicConnection();
        residentConnection = new ResidentServiceConnection(this);
    }

    /**
     * Receives the in-process MusicService through its LocalBinder and records whether the binding
     * is live.
     */
    private class MusicConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only holds if MusicService returns its LocalBinder, meaning the service
            // runs in this process.
            MusicService.LocalBinder binder = (MusicService.LocalBinder)service;
            musicService = binder.getService();
            musicBound = true;
            Log.d("MainActivity", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the connection is lost, not on unbindService, so the flag is
            // cleared here to stop onDestroy using a dead service.
            musicBound = false;
            musicService = null;
            Log.d("MainActivity", "onServiceDisconnected");
        }
    }

    /**
     * The order matters: the user fields are read before the IM services start, and the receiver
     * is registered before the services that may broadcast to it are started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        com.umeng.socialize.utils.Log.LOG = true;

        // Looks up this process's name from the running-process list so it can be logged; if no
        // entry matches, the name stays as the pid in text form.
        int pid = android.os.Process.myPid();
        // Logs each alias the push client currently holds; handleAccountUpdate later removes the
        // old user's alias.
        List<String> aliases = MiPushClient.getAllAlias(this);
        for (int i = 0; i < aliases.size(); i++) {
            Logger2.debug("com.pelmezo.ktvdaren.mipush", "alias = " + aliases.get(i));
        }
        pushPrefs = getSharedPreferences("PushInfo", 0);

        String processName = pid + "";
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppsInfo = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runningAppsInfo) {
            if (info.pid == pid) {
                processName = info.processName;
                Logger2.debug("com.pelmezo.ktvdaren.mipush", "current process name " + processName);
            }
        }

        // With no logged-in user the credential fields keep their empty defaults.
        UserInfoEntity entity = AccountManager.getInstance().getCurrentUser(this);
        if (null != entity) {
            userPwd = entity.getPwd();
            userName = entity.getUsername();
            userId = entity.getUserid();
        }
        
        // A Handler created on the main thread runs this runnable only after onCreate has
        // returned.
        new Handler().post(new IntentLogRunnable(this));

        // The intent is kept in a static field so onDestroy can stop the same service.
        LocationHolder.broadcastIntent = new Intent(this,BroadCastServer.class);
        startService(LocationHolder.broadcastIntent);

        // The receiver is created only once per instance, so the onDestroy unregister call matches
        // this registration.
        if (actionReceiver == null) {
            actionReceiver = new ActionReceiver();
        }

        IntentFilter filter = new IntentFilter(AccountManager.CUR_ACCOUNT_CHANGED_ACTION);
        filter.addAction("UPDATE_SYATEMSETINFO");
        filter.addAction("UPDATE_LOCATIONINFO");
        filter.addAction("EVENTGOTOSONG");
        filter.addAction("APPEXIST");
        filter.addAction("STBLOGIN");
        filter.addAction("FORBIDSHAKEDETECTOR");
        // Each action added here must also be handled in ActionReceiver.onReceive; unknown actions
        // fall through silently.
        filter.addAction("com.pelmezo.pocketktv.activity.ShakeSongActivity");
        filter.addAction("UPDATEGETKCOINS");
        filter.addAction("bccsclient.action.RESPONSE");
        filter.addAction("BC_Update_MyFavorateSong");
        filter.addAction(ServiceBridge.ACTION_BOUND);
        filter.addAction(ServiceBridge.ACTION_UNBOUND);
        // From API 33 a runtime-registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }

        Log.d("MainActivity", "Application = " + getApplication());

        LocationManager locationManager = LocationManager.getInstance();
        locationManager.reloadLocation(this);
        locationManager.startLocation(this);

        // 启动后台驻留服务
        if (!ServiceUtils.isServiceRunning(this, KtvdarenResidentServer.class.getName())) {
            startService(((KtvDarenApplication)getApplication()).getResidentIntent());
        }

        bindService(((KtvDarenApplication)getApplication()).getResidentIntent(),
                residentConnection, Context.BIND_AUTO_CREATE);
        // The system config (push switch and interval among it) is fetched afresh on each start.
        NetConfigHelper.fetchNetConfig(this);

        // The IM services, periodic check and OAuth lookup run only when the account is in the
        // NORMAL state; an account change later starts the IM services through the receiver.
        if (AccountManager.getInstance().getState() == AccountManager.AccountState.NORMAL) {
            Intent imIntent = new Intent(this, IMService.class);
            imIntent.setAction(IMService.ACTION_NEW_LOGIN);
            startService(imIntent);

            Intent msIntent = new Intent(this, IMSendService.class);
            msIntent.setAction(IMSendService.ACTION_NEW_LOGIN);
            startService(msIntent);

            startPeriodicTask();
            loadOAuthInfo();
        }


        // Bound last with BIND_AUTO_CREATE; musicService stays null until onServiceConnected
        // fires.
        Intent playerIntent=new Intent(this,MusicService.class);
        bindService(playerIntent, musicConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks for the current uid's bound third-party accounts and lets OAuthInfoCallback handle the
     * reply; error toasts are turned off because this lookup runs in the background.
     */
    private void loadOAuthInfo() {
        int uid = AccountManager.getInstance().getCurrentUid(this);
        ApiRequest2<REntity<List<OAuthInfoEntity>>> request = new OAuthInfoCallback(this, ApiRequests.checkBind(uid), uid);
        request.setShowErrorToast(false);
        request.dispatch(null);
    }

    /**
     * A push tap that reaches the existing instance arrives here rather than in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("MainActivity", "主界面 onNewIntent()");
        super.onNewIntent(intent);
        handlePushIntent(intent);
    }

    @Override
    protected void onStop() {
        Log.d("MainActivity", "主界面 onStop()");
        super.onStop();
    };

    @Override
    protected void onPause() {
        Log.d("MainActivity", "主界面 onPause()");
        super.onPause();
    };

    @Override
    protected void onResume() {
        Log.d("MainActivity", "主界面 onResume()");
        super.onResume();
        // Only place the flag becomes true.
        isRunning = true;
    };

    @Override
    protected void onStart() {
        Log.d("MainActivity", "主界面 onStart()");
        super.onStart();
    };

    /**
     * Handles two intent formats: the "mipush" action, with a string "type" and string ids, and
     * any other intent, which is forwarded with its own extras to the activity chosen by integer
     * extras.
     */
    void handlePushIntent(Intent intent) {
        if (intent != null) {
            Log.d("MainActivity", "intent==================" + intent.toUri(0));
            String act = intent.getAction();
            Log.d("AppTag", "MainActivity action = " + act);
            if ("com.pelmezo.ktvdaren.mipush".equals(act)) {
                String type = intent.getStringExtra("type");
                // A null or blank type does nothing; a non-numeric type or id makes
                // Integer.parseInt throw NumberFormatException, which is not caught here.
                if (null != type && !type.trim().equals("")) {
                    // For example, type "3" with musicid "42" calls openMusicDetail(42); type
                    // values without a case, such as 8 or 10, reach default and are ignored.
                    switch (Integer.parseInt(type)) {
                        // 说明网页url
                        case 0:
                            Intent webIntent = new Intent();
                            String title = intent.getStringExtra("title");
                            // An empty or missing title falls back to the default page title; a
                            // missing url becomes "".
                            webIntent.putExtra("webview_title", TextUtils.isEmpty(title) ? "网页信息" : title);
                            String net_url = intent.getStringExtra("url") == null ? "" : intent.getStringExtra("url");
                            webIntent.putExtra("webview_info_url", net_url);
                            webIntent.setClass(this, WebviewInfoActivity.class);
                            startActivity(webIntent);
                            break;

                        case 1:
                            openActivityDetail(Integer.parseInt(intent.getStringExtra("activityid")));
                            break;

                        case 2:
                            Intent userIntent = new Intent();
                            userIntent.putExtra("WoStatus", 2);
                            userIntent.putExtra("UserId",
                                    Integer.parseInt(intent.getStringExtra("userid")));
                            userIntent.putExtra("UserName", (String) (intent.getStringExtra("nickname") == null
                                    ? "他人空间" : intent.getStringExtra("nickname")));
                            userIntent.setClass(this, KongjianActivity.class);
                            startActivity(userIntent);
                            break;

                        case 3:
                            openMusicDetail(Integer.parseInt(intent.getStringExtra("musicid")));
                            break;

                        case 4:
                            openStoreDetail(Integer.parseInt(intent.getStringExtra("storeid")));
                            break;

                        // 扫一扫二维码
                        case 5:
                            // Binding a room needs a logged-in user, checked through the cached
                            // name and password rather than AccountManager.
                            if (null == userPwd || userPwd.equals("") || null == userName || userName.equals("")) {
                                ToastUtils.showShort(this, "请先登录，再进行绑定房台");
                            } else {
                                Intent qrIntent = new Intent();
                                qrIntent.putExtra("ViewIndex", 0);
                                qrIntent.setClass(this, QRCodeScanAty.class);
                                startActivity(qrIntent);
                            }
                            break;

                        // 用于打开好友通知tab
                        case 6:
                            Intent noticeIntent = new Intent();
                            noticeIntent.setClass(this, MsgNotificationsTabActivity.class);
                            startActivity(noticeIntent);
                            break;

                        // 用于打开系统通知tab
                        case 7:
                            Intent sysIntent = new Intent();
                            sysIntent.setClass(this, MsgSystemTabActivity.class);
                            startActivity(sysIntent);
                            break;

                        // check the latest version
                        case 9:
                            openVersionDetail(Integer.parseInt(intent.getStringExtra("versionid")));
                            break;

                        // 用于打开聊天列表tab
                        case 11:
                            startActivity(new Intent(this, IMChatsGroupActivity.class));
                            break;

                        default:
                            break;
                    }
                }
            } else {
                // 如果是小米平台的消息推送过来的点击事件，则进行分发显示
                switch (intent.getIntExtra("Pushmsg.DistributeActivity", -1)) {
                case 0:
                    intent.setClass(this, WebviewInfoActivity.class);
                    startActivity(intent);
                    break;

                case 1:
                    intent.setClass(this, EventActivityGroup.class);
                    startActivity(intent);
                    break;

                case 2:
                    intent.setClass(this, KongjianActivity.class);
                    startActivity(intent);
                    break;

                case 3:
                    intent.setClass(this, PlaySongAty.class);
                    startActivity(intent);
                    break;

                case 4:
                    intent.setClass(this, KtvshopActivityGroup.class);
                    startActivity(intent);
                    break;

                // 扫一扫二维码
                case 5:
                    intent.setClass(this, QRCodeScanAty.class);
                    startActivity(intent);
                    break;

                // 用于打开好友通知tab
                case 6:
                    intent.setClass(this, MsgNotificationsTabActivity.class);
                    startActivity(intent);
                    break;

                // 用于打开系统通知tab
                case 7:
                    intent.setClass(this, MsgSystemTabActivity.class);
                    startActivity(intent);
                    break;
                }
                
                // Checked independently of the switch above, so one intent can start two
                // activities; for a playerType other than 0 or 1 the intent keeps whatever
                // component it already had.
                if (intent.getIntExtra("com.pelmezo.ktvdaren.musicplayer", -1) == 0) {
                    int type = intent.getIntExtra("playerType", 0);
                    if (type == 0) {
                        intent.setClass(this, PlaySongAty.class);
                    } else if (type == 1) {
                        intent.setClass(this, MyFavoratePlaySongActivity.class);
                    }
                    startActivity(intent);
                }
            }
        }
    }
    
    /**
     * Each open*Detail method sends a ServiceRequest naming a service page, a method and a query
     * string, and leaves it to the callback to open the screen, e.g. id 42 gives "MusicID=42".
     */
    private void openMusicDetail(int id) {
        ServiceRequest request = new ServiceRequest("UserMusicService.aspx", "getusermusicbymusicid",
                "MusicID=" + id);
        request.execute(new PlaySongCallback(this));
    }

    private void openActivityDetail(int id) {
        ServiceRequest request = new ServiceRequest("ActivityService.aspx", "getactivitydetail", "activityid=" + id);
        request.execute(new EventCallback(this));
    }
    
    private void openStoreDetail(int id) {
        ServiceRequest request = new ServiceRequest("KtvService.aspx", "getktvdetailbyid", "storeid=" + id);
        request.execute(new KtvShopCallback(this));
    }

    /**
     * Sends the installed versionCode and the channel along with the version id; if the package
     * lookup fails, the version is sent as 0.
     */
    private void openVersionDetail(int id) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        int currentVersion = 0;
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(),
                    0);
            currentVersion = packInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // The channel is read by NetConfigHelper under the key MARKET_CHANNEL.
        int channel = NetConfigHelper.readMetaDataInt(getApplicationContext(), "MARKET_CHANNEL");
        ServiceRequest request = new ServiceRequest("AgreementService.aspx", "getversiondetailbyid", "versionid=" + id,
                currentVersion,
                channel);
        request.execute(new VersionUpdateCallback(this));
    }

    /**
     * Index 0 loads the main activity group into the sidebar host and index 1 installs a fresh
     * LeftSidebarView; other indexes are ignored.
     */
    @Override
    void setupSidebarState(int index) {
        switch (index) {
        case 0:
            openInSidebar(MainActivityGroup.class, null);
            break;
        case 1:
            LeftSidebarView view = new LeftSidebarView(this, null);
            setSidebarContent(view);
            break;
        default:
            break;
        }
    }

    /**
     * Debounces shakes: the first shake while armed disarms, marks the shake active and schedules
     * shakeDelayTask one second later.
     */
    class ShakeSongListener implements ShakeDetector.ShakeListener {
        @Override
        public void onShake() {
            Logger2.info("ShakeSongActivity", "--->手机被摇动");
            if (shakeDelayTask != null && shakeEnabled) {
                shakeEnabled = false;
                shakeActive = true;
                // Removing before posting keeps at most one pending copy of the task in the queue.
                mainHandler.removeCallbacks(shakeDelayTask);
                mainHandler.postDelayed(shakeDelayTask, 1000);
            }
        }
    }

    /**
     * Uses the newest packet in NetworkState.helper to send an insert-song request, then clears
     * the list so the same data is not sent twice; an empty list only shows a toast.
     */
    private void insertShakeSong() {
        if (!NetworkState.helper.isEmpty()) {
            UserInfoPacket packet = new UserInfoPacket();
            packet = (UserInfoPacket) NetworkState.helper.lastElement();
            Log.d("Shake", "getMediaGroup" + packet.getUserLevel());
            songInserter.sendRequest(packet.getUserId(), packet.getIntro(), packet.getGender(), packet.getTags(),
                    packet.getNickname(), packet.getUserLevel());
            // Reset state
            NetworkState.helper.clear();
        } else {
            ToastUtils.showShort(this, "没有歌曲数据，插歌失败！");
        }
    }

    /**
     * These Runnables are created during field initialization and hold this activity; they are
     * posted on mainHandler.
     */
    private Runnable moreShakeTask = new SongSyncRunnable(this);
    private Runnable shakeDelayTask = new LoadSelectedSongsRunnable(this);
    private Runnable refreshTask = new UserDataDownloadRunnable2(this);

    /**
     * Drops any pending refresh before posting, so repeated calls within one loop queue at most
     * one refresh.
     */
    public void postRefresh() {
        if (refreshTask != null) {
            mainHandler.removeCallbacks(refreshTask);
            mainHandler.post(refreshTask);
        }
    }

    /**
     * Id 0 posts the error runnable on the main looper; otherwise it asks for the first ten
     * records, e.g. ID 7 gives "Userid=7&RecordStart=0&RecordCount=10".
     */
    final void searchUserMusic(int ID) {
        if (ID == 0) {
            new Handler(Looper.getMainLooper()).post(new UserInfoErrorRunnable(this));
        } else {
            String param = "Userid=" + ID + "&RecordStart=0&RecordCount=10";
            ServiceRequest request = new ServiceRequest("UserMusicService.aspx", "SearchAllUserMusic",
                    param);
            request.execute(new SongListCallback(this));
        }
    }

    /**
     * An exception from the superclass is swallowed and the event is reported as not handled
     * (false).
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        try {
            result = super.dispatchKeyEvent(event);
            Logger2.debug("MainActivity", "dispatchKeyEvent keyCode result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Undoes onCreate; the location manager and network manager are released last, just before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        isRunning = false;

        // The notification is posted before unbinding, while the service reference is still valid.
        if (musicService != null && musicBound == true) {
            musicService.postNotification(StartActivity.class);
            unbindService(musicConnection);
        }

        // The music service is stopped only when AppCleanup reports the app as stopped or paused;
        // otherwise it can keep playing.
        if (AppCleanup.isStopped() || AppCleanup.isPaused()) {
            stopService(new Intent(this, MusicService.class));
        }

        if (shakeDetector != null) {
            shakeDetector.stop();
            shakeDetector = null;
        }

        // Each teardown step has its own try so a SecurityException in one does not skip the
        // others.
        try {
            stopService(LocationHolder.broadcastIntent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        try {
            if (residentConnection != null) {
                Log.d("MainActivity", "解除后台驻留服务");
                unbindService(residentConnection);
                ((KtvDarenApplication)getApplication()).setResidentService(null);
                residentConnection = null;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        try {
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        LocationManager locationManager = LocationManager.getInstance();
        // Requests an update, unregisters the listener if one is registered, then releases the
        // manager.
        locationManager.requestLocationUpdate(this);
        if (locationManager.isListenerRegistered()) {
            locationManager.unregisterListener();
        }
        locationManager.release();

        // Posts the clean-up task for the last live room while the account and session data are
        // still available.
        reconnectLiveRoom();

        NetworkManager.getInstance().release();

        super.onDestroy();
    }

    /**
     * Fetches the given user's configuration and hands it to PushSettingCallback; the class name
     * is passed as the dispatch argument.
     */
    private void syncUserData(int userId) {
        new PushSettingCallback(this, 
        		ApiRequests.getUserConfig(userId), 
        		userId).dispatch(getClass().getName());
    }

    /**
     * A clear task runs only when both the encrypted uid and the last room id are non-empty; the
     * session id may be empty.
     */
    private void reconnectLiveRoom() {
        String roomId = "";
        String sessionId = "";
        String userId = "";
        roomId = LiveSession.getInstance().getLastRoomId();
        sessionId = LiveSession.getInstance().getLastSessionId();
        userId = AccountManager.getInstance()
                .getCurrentEncryptUid(this);
        Log.d("MainActivity", "roomId = " + roomId);
        Log.d("MainActivity", "userId = " + userId);
        Log.d("MainActivity", "sessionId = " + sessionId);
        if (!"".equals(userId) && userId != null && !"".equals(roomId) && roomId != null) {
            new LiveRoomClearTask(roomId, userId, sessionId).execute();
        }
    }

    /**
     * Reuses one runnable and restarts its three-second delay, so calls made in quick succession
     * (onCreate, account change, UPDATEGETKCOINS) lead to a single run.
     */
    private void startPeriodicTask() {
        if (null == shakeRunnable) {
            shakeRunnable = new BadgeCheckRunnable(this);
        }
        EmailVerifyDialogHelper.dismissEmailVerifyDialog();
        delayHandler.removeCallbacks(shakeRunnable);
        delayHandler.postDelayed(shakeRunnable, 3000);
    }

    /**
     * Starts a BadgeUpgradeTask for the given id.
     */
    final void checkBadgeUpgrade(int id) {
        new BadgeUpgradeTask(this, id).execute();
    }

    /**
     * Dispatches the registered actions; a null action and "bccsclient.action.RESPONSE" are
     * received but ignored.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null != action && !"bccsclient.action.RESPONSE".equals(action)) {
                if (AccountManager.CUR_ACCOUNT_CHANGED_ACTION.equals(action)) {

                    // An account switch refreshes the cached fields, pushes the alias and config
                    // changes, switches the per-account caches, rebinds and restarts the IM
                    // services, and restarts the periodic task.
                    Log.d("AccountCounter", "++");
                    // After a logout there may be no current user, so the cached fields are only
                    // updated when an entity exists.
                    UserInfoEntity entity = AccountManager.getInstance().getCurrentUser(MainActivity.this);
                    // The managers below are switched to the current account's name (none after a
                    // logout).
                    String newUser = null == entity ? null : entity.getUsername();
                    if (null != entity) {
                        userPwd = entity.getPwd();
                        userName = entity.getUsername();
                        userId = entity.getUserid();
                    }

                    handleAccountUpdate(intent);

                    // 切换当前用户账号时，需要切换录音和点歌的状态
                    RecordingsManager.getInstance().switchAccount(MainActivity.this, newUser);
                    MusicCache.getInstance().switchAccount(MainActivity.this, newUser);

                    Intent bindIntent = new Intent(MainActivity.this, IMService.class);
                    // Flag 1 is Context.BIND_AUTO_CREATE; each account change binds with a new
                    // IMServiceConnection.
                    bindService(bindIntent, new IMServiceConnection(MainActivity.this), 1);
                    
                    Intent imIntent = new Intent(MainActivity.this, IMService.class);
                    imIntent.setAction(IMService.ACTION_NEW_LOGIN);
                    startService(imIntent);

                    Intent msIntent = new Intent(MainActivity.this, IMSendService.class);
                    msIntent.setAction(IMSendService.ACTION_NEW_LOGIN);
                    startService(msIntent);

                    KtvDarenApplication app = (KtvDarenApplication) getApplication();
                    KtvdarenResidentServer.ServiceBinder binder = app.getResidentService();
                    // The binder is null until the resident service has connected, in which case
                    // the friend refresh is skipped.
                    if (binder != null) {
                        binder.requestFriendUpdate();
                    }

                    final ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
                    // Favourite songs are synced only while the bridge reports state 4.
                    if (bridge.getState() == 4) {
                        new FavoriteSongSyncThread(MainActivity.this).start();
                    }

                    FriendsListHelper.requestLastFriendTime(MainActivity.this, userId);
                    startPeriodicTask();

                } else if ("UPDATE_SYATEMSETINFO".equals(action)) {
                    // 系统配置信息变更广播
                    Log.d("TestTest", "系统配置信息变更广播");
                    // Rebinding the sidebar with null makes it show the new system settings.
                    if (getLeftSidebarView() != null) {
                        getLeftSidebarView().bind(null);
                    }
                } else if ("UPDATE_LOCATIONINFO".equals(action)) {
                    // 位置定位信息变更广播
                    Log.d("MainActivity", "位置定位信息变更广播");
                    Log.d("TestTest", "位置定位信息变更广播");
                    Log.d("MainActivity", "数据完整");
                    BroadCastServer.handler.sendEmptyMessage(29);

                    
                } else if ("EVENTGOTOSONG".equals(action)) {
                    // 手机选歌
                    Bundle bundle = intent.getExtras();

                    // Both cases first finish the stacked activities and close the sidebar, then
                    // move the main group to its song tab.
                    switch (bundle.getInt("what")) {
                    // 打开歌片主分类列表
                    case 19:
                        for (int i = 0; i < ActivityStack.activities.size(); i++) {
                            ActivityStack.activities.get(i).finish();
                        }
                        closeSidebar();
                        if (getMainActivity() != null && getMainActivity() instanceof MainActivityGroup) {
                            ((MainActivityGroup)getMainActivity()).showSongTab();
                        }

                        // Walks main group, current tab and current sub-tab; if the sub-tab is not
                        // a DiangeTabActivityStyle2, sub-tab 7 is selected and read again before
                        // the search page is opened in it.
                        DiangeTabActivityStyle2 activity = null;
                        if (getMainActivity() != null && getMainActivity() instanceof MainActivityGroup) {
                            Activity child = ((MainActivityGroup) getMainActivity()).getTabActivity(((MainActivityGroup) getMainActivity()).getCurrentTab());
                            if (child != null && child instanceof ChanggeActivityGroup) {
                                Activity grandChild = ((ChanggeActivityGroup) child).getTabActivity(((ChanggeActivityGroup) child)
                                        .getCurrentTab());
                                if (grandChild != null && !(grandChild instanceof DiangeTabActivityStyle2)) {
                                    ((ChanggeActivityGroup) child).setCurrentTab(7);
                                    grandChild = ((ChanggeActivityGroup) child).getTabActivity(((ChanggeActivityGroup) child)
                                            .getCurrentTab());
                                }

                                if (grandChild != null && grandChild instanceof DiangeTabActivityStyle2) {
                                    activity = (DiangeTabActivityStyle2) grandChild;
                                }
                            }
                        }
                        if (activity != null) {
                            // The page gets a copy, so the added ActivityStatus does not change
                            // the broadcast's own extras.
                            Bundle songBundle = new Bundle(bundle);
                            switch (bundle.getInt("SONGTOPCLASSDIR")) {
                            // 歌手搜索
                            case 0:
                                songBundle.putInt("ActivityStatus", 3);
                                activity.openTab(1, 14,
                                        ArtistSearchActivity.class, songBundle);
                                break;
                            // 歌曲搜索
                            case 1:
                                songBundle.putInt("ActivityStatus", 4);
                                activity.openTab(1, 12,
                                        AccompanyListActivity.class, songBundle);
                                break;
                            }
                        }
                        break;
                    // 返回首页
                    case 20:
                        // Same navigation as case 19 but stops at the song list without opening a
                        // search page.
                        ActivityStack.finishAll();
                        closeSidebar();
                        if (getMainActivity() != null && getMainActivity() instanceof MainActivityGroup) {
                            ((MainActivityGroup)getMainActivity()).showSongTab();
                        }
                        if (getMainActivity() != null && getMainActivity() instanceof MainActivityGroup) {
                            Activity child = ((MainActivityGroup) getMainActivity()).getTabActivity(((MainActivityGroup) getMainActivity()).getCurrentTab());
                            if (child != null && child instanceof ChanggeActivityGroup) {
                                Activity grandChild = ((ChanggeActivityGroup) child).getTabActivity(((ChanggeActivityGroup) child)
                                        .getCurrentTab());
                                if (grandChild != null && !(grandChild instanceof DiangeTabActivityStyle2)) {
                                    ((ChanggeActivityGroup) child).setCurrentTab(7);
                                }
                            }
                        }
                        break;
                    }
                } else if ("BC_Update_MyFavorateSong".equals(action)) {
                    // 更新当前喜爱的歌曲到UI数据层
                    MusicCache.getInstance().resume();
                    
                    
                } else if ("APPEXIST".equals(action)) {
                    // 程序退出广播
                    if (getMainActivity() != null && getMainActivity() instanceof AbstractActivityGroup) {
                        ((AbstractActivityGroup)getMainActivity()).exitApplication();
                        ((AbstractActivityGroup)getMainActivity()).finish();
                    }
                } else if ("STBLOGIN".equals(action)) {
                    // 未以HttpServer方式连接盒子时，启用摇一摇
                    ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
                    // Shake is turned off only when the bridge is in state 4 over the HTTP server
                    // type; in every other case this branch creates and starts a new detector and
                    // queues a refresh.
                    if (bridge.getState() == 4 
                        && bridge.getServerType() == ServiceBridge.ServerType.HTTP_SERVER) {
                        
                    } else {
                        shakeEnabled = true;
                        songInserter = RoomSyncService.getInstance(getApplication());
                        shakeDetector = new ShakeDetector(getApplication());
                        shakeDetector.addListener(new ShakeSongListener());
                        shakeDetector.start();
                        postRefresh();
                    }
                } else if ("com.pelmezo.pocketktv.activity.ShakeSongActivity".equals(action)) {
                    // Only acted on after a shake has set shakeActive; 14 inserts the shaken song
                    // and 16 reposts the sync task with at most one pending copy.
                    if (shakeActive) {
                        Bundle bundle = intent.getExtras();
                        switch (bundle.getInt("MoreShake")) {
                        // 插歌时，摇一摇结果
                        case 14:
                            insertShakeSong();
                            break;
                        // 刷新数据
                        case 16:
                            if (null != moreShakeTask) {
                                mainHandler.removeCallbacks(moreShakeTask);
                                mainHandler.post(moreShakeTask);
                            }
                            break;
                        }
                    }
                } else if ("FORBIDSHAKEDETECTOR".equals(action)) {
                    // 禁止摇一摇
                    if (shakeDetector != null) {
                        shakeEnabled = false;
                        shakeActive = false;
                        shakeDetector.stop();
                        shakeDetector = null;
                    }
                } else if ("UPDATEGETKCOINS".equals(action)) {
                    startPeriodicTask();
                } else if (ServiceBridge.ACTION_BOUND.equals(action)
                        || ServiceBridge.ACTION_UNBOUND.equals(action)) {
                    // 通知左侧栏更新按钮
                    ((LeftSidebarView)getLeftSidebarView()).updateButtonVisibility();
                }
            }
        }
    }

    /**
     * Compares the old user id from the "data" bundle with the current one. Old 5 and current 7
     * removes alias "5" and syncs user 7; with no bundle (old 0) it only syncs 7; equal ids, or
     * current id 0, do neither.
     */
    private void handleAccountUpdate(Intent intent) {
        UserInfoEntity entity = AccountManager.getInstance().getCurrentUser(MainActivity.this);
        if (null != entity) {
            int curUserId = entity.getUserid();
            Bundle b = intent.getBundleExtra("data");
            int oldUserId = 0;
            if (null != b) {
                oldUserId = b.getInt("old_user_id");
                if (oldUserId != 0 && oldUserId != curUserId) {
                    Log.d("com.pelmezo.ktvdaren.mipush", "" + oldUserId + "被撤销");
                    KtvDarenApplication.getPushRegistrar().unsetAlias(oldUserId + "", null);
                }
            }

            if (curUserId != 0 && curUserId != oldUserId) {
                syncUserData(curUserId);
            }
        }
    }

}
