/*
 * Lists the user's local recordings from the shared RecordingsManager adapter in a pull-to-refresh
 * list, and drives per-row menus for uploading, processing, sharing and deleting them. Each time
 * its tab window is selected it checks external storage, loads or refreshes the recordings, and
 * asks the server for the user's song and chorus ids so that finished uploads missing from those
 * lists get their upload state reset. Receivers and a phone-state listener follow storage mounts,
 * account changes and calls, stopping playback when a call starts and resuming it afterwards
 * unless the user paused it. Manage mode collects entities for deletion behind a bottom popup, and
 * the deletion itself runs in a background task.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.ZuopinListAdapter;
import com.pelmezo.ktvdaren.model.NewLuyinItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.ItemMenuDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.popup.ShareDialog;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.recording.ResourceOwnerTable;
import com.pelmezo.ktvdaren.recording.SongFileScanner;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.SongInfo;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with RecordingsManager as task-progress and playback listener in initViews, and
 * with the adapter as its selection checker the first time manage mode is entered.
 */
public class NewLuyinTabActivity extends BasicActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, ZuopinListAdapter.SelectionChecker,
        RecordingsManager.TaskProgressListener, RecordingsManager.PlaybackListener {
    /**
     * Registered in onCreate for media mount and removal broadcasts, and unregistered in
     * onDestroy.
     */
    private MediaMountReceiver mediaReceiver;
    /**
     * The same instance as recordingManager.getRecordingList(), so this list shares state with
     * every other user of the manager; rows are reached both by displayed position and by index
     * over all items.
     */
    ZuopinListAdapter adapter;
    private RecordingsManager recordingManager;
    /**
     * Holds the value returned by stopPlayback(false) when a call rings or is dialed; once the
     * call state is idle again it is passed to isPaused and resumePlayback to bring that recording
     * back.
     */
    private String callNumber;
    /**
     * While true, onItemMenuClick opens no item menu.
     */
    private boolean busy;
    private PhoneCallListener phoneListener;
    private CallAccountReceiver callReceiver;

    /**
     * Kept so that onTaskProgress and later clicks can refresh the options of a menu that is still
     * showing instead of opening a second one.
     */
    private ItemMenuDialog itemMenu;
    /**
     * Together with lastTop, the first visible position and its top offset from the previous
     * onScroll call; comparing against them gives the scroll direction.
     */
    private int lastFirstVisible;
    /** 最后的top */
    private int lastTop;
    /**
     * Consecutive onScroll calls in one direction; each count resets when the other direction is
     * seen and when it reaches three.
     */
    private int scrollDownCount;
    private int scrollUpCount;
    /**
     * Local key of the row whose menu was opened last; onTaskProgress only refreshes an open menu
     * for this key.
     */
    private CharSequence selectedKey;
    /**
     * Compared with the clicked position in onItemMenuClick to decide whether an open menu belongs
     * to the clicked row.
     */
    int selectedPosition;
    /**
     * At most one share dialog is kept: a new one dismisses the old, activity results are
     * forwarded to it, and it is dismissed in onDestroy.
     */
    private ShareDialog shareDialog;
    /**
     * While true, item menu clicks are ignored and row selections go into selectedEntities.
     */
    boolean manageMode;
    /**
     * Null whenever the bottom delete menu is hidden; showBottomMenu only builds a new popup when
     * it is null.
     */
    private PopupWindow deletePopup;
    /**
     * Hidden as a whole when external storage is missing, and its screen position is the reference
     * for touch handling in dispatchTouchEvent.
     */
    private FrameLayout container;
    PullToRefreshListView listView;

    private TextView noSdcardHint;
    private TextView emptyHint;
    /**
     * Bar heights handed to the list so its refresh header and footer sit clear of the top and
     * bottom bars.
     */
    private int topHeight;
    private int bottomHeight;

    private LinearLayout searchBox;
    private EditText searchEdit;
    View clearButton;
    private Button manageButton;

    /**
     * Gates the MobclickAgent page calls in onResume and onPause; onResume clears it after
     * reporting, and opening an item menu clears it as well.
     */
    boolean pageStatPending = false;

    /**
     * Set by CallAccountReceiver when a call is dialed, and consumed by PhoneCallListener when the
     * line goes idle.
     */
    private boolean outgoingCall = false;
    /**
     * Zero stands for no logged-in user; the server total requests are skipped then.
     */
    private int userId;
    String userName = "";
    /**
     * Holds CharSequence entries such as recording keys, which onTaskProgress checks; addSelection
     * keeps it free of duplicates.
     */
    private List<CharSequence> selectedOptions = new ArrayList<CharSequence>(3);
    /**
     * Entities picked for deletion; isSelected matches them by identity, not by equals.
     */
    List<ZuopinEntity> selectedEntities = new ArrayList<ZuopinEntity>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_luyin_activity);
        // Views and recordingManager are set up before any receiver or call listener is
        // registered, because those callbacks use both.
        initViews();

        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file: URI, so without this scheme the filter would not match
        // them.
        mediaFilter.addDataScheme("file");
        mediaReceiver = new MediaMountReceiver();
        registerReceiver(mediaReceiver, mediaFilter);

        phoneListener = new PhoneCallListener();
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Undone in onDestroy with LISTEN_NONE.
        telephonyManager.listen(phoneListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter phoneFilter = new IntentFilter();
        // CallAccountReceiver acts only on outgoing calls and account changes; the PHONE_STATE
        // action reaches it but changes nothing there, since call states are handled by
        // PhoneCallListener.
        phoneFilter.addAction("android.intent.action.PHONE_STATE");
        phoneFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        phoneFilter.addAction(AccountManager.CUR_ACCOUNT_CHANGED_ACTION);
        callReceiver = new CallAccountReceiver();
        registerReceiver(callReceiver, phoneFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.log("NewLuyinTabActivity", "onResume........");
        if (recordingManager == null) {
            recordingManager = RecordingsManager.getInstance();
        }
        // Loads from storage only when the shared list is empty, so returning to the activity does
        // not reload recordings; pending recording work is started right after the load.
        if (recordingManager.getRecordingList().getAllCount() == 0) {
            recordingManager.loadRecordingsInfo(this);
            recordingManager.startPendingRecording();
        }
        if (pageStatPending) {
            com.umeng.analytics.MobclickAgent.onResume(this);
            pageStatPending = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is not cleared here, so the next onResume still reports the matching resume and
        // clears it then.
        if (pageStatPending) {
            com.umeng.analytics.MobclickAgent.onPause(this);
        }
    }

    private void loadSongTotal() {
        // A zero id means the account is not known yet; without this check the request would go
        // out with UserId=0.
        if (userId == 0) {// 尚未登录 尚未设置
            return;
        }
        String params = "UserId=" + userId;
        Logger2.log("NewLuyinTabActivity", "UserMusicService.aspx");
        Logger2.log("NewLuyinTabActivity", "SearchUserSongTotal");
        Logger2.log("NewLuyinTabActivity", params);
        // Asks the service for the user's published song totals; the reply goes to an
        // UploadedIdsHandler built on this activity.
        ServiceRequest request = new ServiceRequest("UserMusicService.aspx",
                "SearchUserSongTotal", params);
        request.execute(new UploadedIdsHandler(this));
    }

    /**
     * 已上传完成但其songid不在给定列表中的录音，重置其上传状态
     */
    void removeUnlistedSongs(int[] ids) {
        // Walks every item, not only the ones the search filter displays, so filtered-out
        // recordings are checked too.
        ZuopinListAdapter adapter = recordingManager.getRecordingList();
        try {
            for (int i = 0; i < adapter.getAllCount(); ++i) {
                ZuopinEntity entity = adapter.getAllItem(i);
                if (entity == null) {
                    continue;
                }
                String name = entity.getLocalKey();

                // A row is reset only if its upload finished, it is not meant for chorus
                // publishing, and its song id is absent from ids. For ids {12, 40}, a finished
                // solo entry with song id 33 is reset, while one with id 40 is kept.
                if (recordingManager.isUploadFinished(name) &&
                        !entity.isWillPublishAsChorus() &&
                        !MiscUtils.contains(ids, entity.getSongID())) {
                    // Resetting goes through the same state-change path as real upload progress,
                    // with a combined status and progress of zero, and saveProgress then stores
                    // the reset state.
                    recordingManager.onTaskStateChanged(
                            name,
                            ResourceOwnerTable.combine(0, 0),
                            0,
                            Integer.valueOf(0));
                    recordingManager.saveProgress(entity);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop; only the first stack frame is reported to analytics, as
            // "NewLuyinTabActivity;<exception>;file,method,line", and nothing is reported when the
            // trace is empty.
            StackTraceElement[] stack = null;
            StackTraceElement trace = null;
            int line = 0;
            String method = "";
            String file = "";
            stack = e.getStackTrace();
            if (stack != null && stack.length > 0) {
                trace = stack[0];
                line = trace.getLineNumber();
                method = trace.getMethodName();
                file = trace.getFileName();
                com.umeng.analytics.MobclickAgent.reportError(this, "NewLuyinTabActivity"
                        + ";" + e.toString() + ";" + file + "," + method + "," + line);
            }
        }
    }

    private void loadChorusTotal() {
        // Same not-logged-in check as loadSongTotal.
        if (userId == 0) {// 尚未登录或尚未设置
            return;
        }
        String params = "UserId=" + userId;

        // Chorus counterpart of loadSongTotal; the reply goes to an UploadedIdsRefreshHandler
        // built on this activity.
        ServiceRequest request = new ServiceRequest("ChorusMusicService.aspx",
                "getuserchorustotal", params);
        request.execute(new UploadedIdsRefreshHandler(this));
    }

    /**
     * Chorus counterpart of removeUnlistedSongs: only finished entries meant for chorus publishing
     * are checked, against their published chorus id instead of the song id.
     */
    void removeUnlistedChorus(int[] ids) {
        ZuopinListAdapter adapter = recordingManager.getRecordingList();
        for (int i = 0; i < adapter.getAllCount(); ++i) {
            ZuopinEntity entity = adapter.getAllItem(i);
            String name = entity.getLocalKey();
            if (recordingManager.isUploadFinished(name) && entity.isWillPublishAsChorus()
                    && !MiscUtils.contains(ids, entity.getPublishChrousId())) {
                recordingManager.onTaskStateChanged(
                        name,
                        ResourceOwnerTable.combine(0, 0),
                        0,
                        Integer.valueOf(0));
                recordingManager.saveProgress(entity);
            }
        }
    }

    private void initViews() {
        // User id and name are read once here and refreshed later only by CallAccountReceiver on
        // an account change.
        AccountManager am = AccountManager.getInstance();
        userId = am.getCurrentUid(this);
        userName = am.getCurrentUsername(this);
        topHeight = ScreenUtil2.getTopBarFullHeight(this);
        bottomHeight = ScreenUtil2.getBottomBarHeight(this);
        container = (FrameLayout) findViewById(R.id.new_luyin_container);
        noSdcardHint = (TextView) findViewById(R.id.luyin_hint_no_sdcard);

        emptyHint = (TextView) container.findViewById(R.id.luyin_hint_no_data);
        listView = (PullToRefreshListView) container
                .findViewById(R.id.luyin_listview);
        listView.setTopHeadHeight(topHeight);
        listView.setBottomFooterHeight(bottomHeight);
        listView.setEmptyView(emptyHint);

        // The search box is added as a list header, so it scrolls with the rows instead of staying
        // fixed.
        searchBox = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.yidian_luyin_searchbox, null);
        listView.addHeaderView(searchBox);
        // A thin grey divider of the top-bar line height is added as a second header below the
        // search box.
        int topbarLineHeight = (int) getResources().getDimension(R.dimen.topbar_line_limit_height);
        View line = new View(this);
        line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, topbarLineHeight));
        line.setBackgroundColor(0xffd7d7d7);
        listView.addHeaderView(line);
        listView.setHeaderBackgroudColor(getResources().getColor(R.color.searchbox_wraper_bg_color));
        clearButton = searchBox.findViewById(R.id.new_searchbox_clear);
        clearButton.setOnClickListener(this);
        // The clear button starts hidden while the search field is empty.
        clearButton.setVisibility(View.INVISIBLE);
        manageButton = (Button)searchBox.findViewById(R.id.new_searchbox_button);
        manageButton.setOnClickListener(this);
        searchEdit = (EditText) searchBox.findViewById(R.id.new_searchbox_edit);
        // The field takes focus but the soft keyboard is hidden right after, so the keyboard does
        // not open by itself when the screen appears.
        searchEdit.setFocusable(true);
        searchEdit.requestFocus();
        searchEdit.requestFocusFromTouch();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        searchEdit.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher6(this));

        // The adapter belongs to the singleton manager and outlives this activity; it is bound to
        // the list's context here and unbound in onDestroy.
        recordingManager = RecordingsManager.getInstance();
        adapter = recordingManager.getRecordingList();
        adapter.setContextFromView(listView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        listView.setOnItemClickListener(new ItemClickListener(this));
        recordingManager.addTaskProgressListener(this);
        recordingManager.addPlaybackListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The direction comes from the first visible row and its top offset. For example, with
        // lastFirstVisible 2 and lastTop -10, a new call with row 2 at top -30 means the content
        // moved up and counts toward scrollUpCount; row 2 at top 0 counts toward scrollDownCount.
        int firstPos = view.getFirstVisiblePosition();
        View firstChild = view.getChildAt(0);
        // With no child views nothing is compared and the saved position stays as it was.
        if (firstChild != null) {
            int topDis = firstChild.getTop();
            if (firstPos > lastFirstVisible || (firstPos == lastFirstVisible && topDis < lastTop)) {
                scrollDownCount = 0;
                scrollUpCount++;
                if (scrollUpCount >= 3 && firstPos != 0) {
                    onStackPush(4);
                    scrollUpCount = 0;
                }
            }
            if (firstPos < lastFirstVisible || (firstPos == lastFirstVisible && topDis > lastTop)) {
                scrollUpCount = 0;
                scrollDownCount++;
                if (scrollDownCount >= 3) {
                    onStackPop(4);
                    scrollDownCount = 0;
                }
            }
            // Saved on every call, so each comparison is against the previous callback, not
            // against where the gesture started.
            lastFirstVisible = firstPos;
            lastTop = topDis;
        }
    }

    private void showContent() {
        noSdcardHint.setVisibility(View.INVISIBLE);
        container.setVisibility(View.VISIBLE);
    }

    private void showNoSdcard() {
        noSdcardHint.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refocuses the search field whenever the window regains focus.
        if (hasFocus) {
            if (searchEdit != null) {
                searchEdit.setFocusable(true);
                searchEdit.requestFocus();
                searchEdit.requestFocusFromTouch();
            }
        }
    }

    @Override
    public void onWindowSelected() {
        super.onWindowSelected();
        if (searchEdit != null) {
            searchEdit.setFocusable(true);
            searchEdit.requestFocus();
            searchEdit.requestFocusFromTouch();
        }
        // Without mounted external storage only the no-sdcard hint is shown, and neither loading
        // nor analytics happens.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            showNoSdcard();
        } else {
            showContent();
            if (recordingManager == null) {
                recordingManager = RecordingsManager.getInstance();
            }
            // An empty shared list is loaded from storage; otherwise the adapter is only told to
            // redraw, so progress changed while the tab was away shows up.
            if (recordingManager.getRecordingList().getAllCount() == 0) {
                recordingManager.loadRecordingsInfo(this);
                recordingManager.startPendingRecording();
            } else {
                recordingManager.getRecordingList().notifyDataSetChanged();
            }
            // The recordings are saved only when importStbRecords reports that it changed
            // something.
            if (SongFileScanner.isMp3DirAvailable()) {
                if (recordingManager.importStbRecords()) {
                    recordingManager.saveRecordingsInfo(this, true);
                }
            }
            // The server checks run only when there are local recordings whose upload state could
            // need a reset.
            if (recordingManager.getRecordingList().getAllCount() > 0) {
                loadSongTotal();
                loadChorusTotal();
            }
            Log.d("MobclickAgent", "录音onWindowsSelected");
            // Analytics page start is reported on every selection with storage present, paired
            // with the onPause call in onWindowDeselected.
            com.umeng.analytics.MobclickAgent.onResume(this);
        }
    }

    @Override
    public void onWindowDeselected() {
        super.onWindowDeselected();
        // Leaving the tab drops manage mode and its selection, hides the keyboard and unfocuses
        // the search field.
        exitManageMode();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        searchEdit.setFocusable(false);
        Log.d("MobclickAgent", "录音onWindowsLostSelected");
        com.umeng.analytics.MobclickAgent.onPause(this);
        listView.resetState();
    }

    @Override
    public void onPlaybackChanged(String key, int progress) {
        if (listView != null) {
            // Rows are tagged with their recording key, so only a row currently on screen is
            // found; off-screen rows are skipped.
            View v = listView.findViewWithTag(key);
            if (v != null && v instanceof NewLuyinItemView) {
                ((NewLuyinItemView)v).setPlayRemainTime(progress);
            }
        }
    }

    @Override
    public void onTaskProgress(String key, int progress, int status) {
        if (listView != null) {
            // Progress updates only reach the visible row with this key; the menu logic below is
            // skipped if that row is not on screen.
            View v = listView.findViewWithTag(key);
            if (v != null && v instanceof NewLuyinItemView) {
                ((NewLuyinItemView)v).setUploadProgress(progress);
                // Options are rebuilt from the current progress status, so an open menu can
                // switch, for example, from pause to continue.
                List<CharSequence> items = buildMenuOptions(key);
                if (itemMenu != null && itemMenu.isShowing()) {
                    // An open menu is refreshed only if this key is in selectedOptions and is also
                    // the key whose menu was opened last.
                    if (isSelected(key) && key.equals(selectedKey)) {
                        Log.d("TestMenu", "need to update");
                        itemMenu.setItems(items);
                    } else {
                        Log.d("TestMenu", "needn't to update");
                    }
                }
                // The share option is only built for the status logged as upload done outside
                // special mode, so a completed upload is dropped from the selection here.
                if (items != null && items.contains("分享歌曲")) {
                    Log.d("TestMenu", "key = " + key + "已完成");
                    removeSelection(key);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share dialog, which may have launched another activity to share.
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // A share dialog still showing when the activity is destroyed would leak its window, so it
        // is dismissed first.
        if(shareDialog != null){
            shareDialog.dismiss();
        }

        super.onDestroy();
        // The adapter belongs to the singleton manager, so its reference to this activity's
        // context is cleared here.
        RecordingsManager.getInstance().getRecordingList().setContextFromView(
                null);
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
        }
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
        }
        if (phoneListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE stops call-state callbacks to the listener, which refers to this
            // activity.
            telephonyManager.listen(phoneListener,
                    PhoneStateListener.LISTEN_NONE);
        }
        if (listView != null) {
            // Removing the adapter from the list stops the shared adapter from notifying a
            // destroyed list.
            listView.setAdapter(null);
            listView = null;
        }
    }

    @Override
    protected void onStackPush(int subTag) {
        // The subTag argument is not passed on; the parent group receives the same fixed value for
        // every push.
        AbstractActivityGroup group = getParentGroup();
        if (group != null) {
            group.onWindowCreated(6);
        }
    }

    @Override
    protected void onStackPop(int subTag) {
        AbstractActivityGroup group = getParentGroup();
        if (group != null) {
            group.onWindowDestroyed(6);
        }
    }

    @Override
    protected void onStackClear(int subTag) {
        AbstractActivityGroup group = getParentGroup();
        if (group != null) {
            group.onWindowPaused(6);
        }
    }

    /**
     * Returns true only when the option was not already present; a duplicate leaves the list
     * unchanged and returns false.
     */
    boolean addSelection(CharSequence option) {
        if (!isSelected(option)) {
            return selectedOptions.add(option);
        } else {
            return false;
        }
    }

    private boolean isSelected(CharSequence option) {
        return selectedOptions.contains(option);
    }

    /**
     * Removes the first equal entry and returns false when none was present.
     */
    boolean removeSelection(CharSequence option) {
        return selectedOptions.remove(option);
    }

    /** 本方法自动判断录音合法性， 故调用此方法之前无需先行判断 */
    void publishRecording(ZuopinEntity zuopinEntity) {
        // Checks the minimum length, frees the player for this recording, and then hands the
        // entity to the manager before the publish screen opens.
        RecordingsManager rm = RecordingsManager.getInstance();
        /** 长度不能低于限制 */
        int savelimit = rm.getSaveIntervalMillis(this);
        // With a limit of 30000 ms, a 25000 ms recording is refused and the toast shows 30
        // seconds; the division truncates, so 45500 ms would show 45.
        if (zuopinEntity.getMusicTime() < savelimit) {
            ToastUtils.showShort(this,
                            "对不起！您只能上传长度为" + (savelimit / 1000) + "秒以上的录音");
            return;
        }
        // A recording that is actively playing is stopped; one that is paused has its player
        // released instead, so the publish screen starts with no player on this recording.
        if (rm.isPlaying(zuopinEntity.getLocalKey()) && !rm.isPaused(zuopinEntity.getLocalKey())) {
            rm.stopPlayback(true);
        }
        if (rm.isPaused(zuopinEntity.getLocalKey())) {
            rm.releasePlayer();
        }
        rm.setCurrentEntity(zuopinEntity);
        startActivity(new Intent(this, RecordingPublishActivity.class));
    }

    void startPlayback(NewLuyinItemView itemView) {
        // Delegates entirely to the row view's handleUploadAction; no state in this activity
        // changes.
        itemView.handleUploadAction();
    }

    void stopPlayback(NewLuyinItemView itemView) {
        // Delegates entirely to the row view's handleDownloadAction.
        itemView.handleDownloadAction();
    }

    void selectForDelete(NewLuyinItemView itemView) {
        // Adds the row's entity to the selection and shows the delete confirmation at once,
        // whether or not manage mode is on.
        selectedEntities.add(itemView.getEntity());
        showDeleteConfirm();
    }

    void cancelUpload(ZuopinEntity zuopinEntity) {
        final RecordingsManager rm = recordingManager;
        String name = zuopinEntity.getLocalKey();

        // Does nothing unless the manager reports this recording as uploading.
        boolean isUpload = rm.isUploading(name);
        if (isUpload) {
            // The status in the high part of the progress value is checked; 256 is the status
            // buildMenuOptions logs as upload going on, and only then is cancelUpload called
            // before the upload is stopped.
            int status = ResourceOwnerTable.highByte(recordingManager.getProgress(name));
            if (status == 256) {
                rm.cancelUpload(name);
            }
            rm.stopUpload(zuopinEntity);
            rm.getRecordingList().notifyDataSetChanged();
            com.umeng.analytics.MobclickAgent.onEvent(this, "LUYIN_CANCLE_UPLOAD");
        }
    }

    final void resumeProcessing(NewLuyinItemView itemView) {
        // Resuming and pausing both route to the same row-view call, so the view decides which one
        // happens.
        itemView.handleSongAction();
    }

    final void pauseProcessing(NewLuyinItemView itemView) {
        itemView.handleSongAction();
    }

    private List<CharSequence> buildMenuOptions(String key) {
        RecordingsManager rm = RecordingsManager.getInstance();
        // The menu depends only on the status part of the stored progress. For example, status
        // 1024, logged as upload paused, gives cancel upload, continue upload and then delete; any
        // status without its own case gives the upload option.
        int progressFlag = ResourceOwnerTable.highByte(rm.getProgress(key));
        List<CharSequence> options = new ArrayList<CharSequence>();
        switch (progressFlag) {
            case 1024:
                Log.d("TestMenu", "PROGRESS_STATUS_UPLOAD_PAUSED");
                options.add("取消上传");
                options.add("继续上传");
                break;
            case 2048:
                Log.d("TestMenu", "PROGRESS_STATUS_UPLOAD_ERROR");
                options.add("继续上传");
                options.add("取消上传");
                break;
            case 0:
                Log.d("TestMenu", "PROGRESS_STATUS_UPLOAD_NOT_EXIST");
                options.add("上传歌曲");
                break;
            case 256:
                Log.d("TestMenu", "PROGRESS_STATUS_UPLOAD_GOING_ON");
                options.add("取消上传");
                options.add("暂停上传");
                break;
            case 512:
                Log.d("TestMenu", "PROGRESS_STATUS_UPLOAD_DONE");
                options.add("分享歌曲");
                break;
            default:
                Log.d("TestMenu", "default");
                options.add("上传歌曲");
                break;
        }

        // 特殊模式下不提供上传相关选项，改为处理相关选项
        if (ResourceOwnerTable.isSpecialMode(rm.getProgress(key))) {
            // In special mode every upload and share option is removed and a processing option
            // takes its place: the pause option for 4096 and 16384, the continue option for 8192,
            // 12288 and 20480, and none for other statuses.
            options.remove("上传歌曲");
            options.remove("取消上传");
            options.remove("继续上传");
            options.remove("暂停上传");
            options.remove("分享歌曲");
            switch (progressFlag) {
                case 4096:
                case 16384:
                    options.remove("继续处理");
                    options.add("暂停处理");
                    break;
                case 8192:
                case 12288:
                case 20480:
                    options.add("继续处理");
                    options.remove("暂停处理");
                    break;
                default:
                    break;
            }
        }

        // The delete option is always appended last, in every status and mode.
        options.add("删除歌曲");
        return options;
    }

    void showSharePopup(ZuopinEntity entity) {
        String title = entity.getSongName();
        int songId = entity.getSongID();
        ImageSource thumb = entity.getSongPic100();
        String scoverUrl;
        // Thumbnail URL: a full URL when the image has a folder; otherwise one built from the user
        // id and the URL-encoded file name, null if UTF-8 encoding fails; and an empty string when
        // there is no thumbnail.
        if (thumb != null) {
            if (thumb.hasFolder()) {
                scoverUrl = thumb.getFullUrl();
            } else {
                try {
                    scoverUrl = "http://www.songhost.example/userdata/" + entity.getUserID() + "/photo/"
                            + URLEncoder.encode(thumb.getFileName(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    scoverUrl = null;
                }
            }
        } else {
            scoverUrl = "";
        }
        SongInfo songInfo = new SongInfo();
        songInfo.setSongId(songId);
        songInfo.setSongName(title == null ? "" : title);
        songInfo.setSongThumb(scoverUrl);
        songInfo.setSongUrl(entity.getMusicPath() != null ? entity
                .getMusicPath() : "");
        // Duration and file length are narrowed from their getters' types to int with a plain
        // cast.
        songInfo.setSongDuration((int) entity.getMusicTime());
        // Several SongInfo fields carry other data: status holds the file length, level the listen
        // count, flag the flower count, and checked the chorus flag.
        songInfo.setSongStatus((int) entity.getFileLength());
        songInfo.setSongLevel(entity.getListenCount());
        songInfo.setSongFlag(entity.getSongFlowersCount());
        songInfo.setUserId(entity.getUserID());
        songInfo.setUserName(entity.getUserNickName() == null ? "" : entity
                .getUserNickName());
        songInfo.setUserAvatar(entity.getUserHeadPath() != null ? entity
                .getUserHeadPath().getFullUrl() : "");
        songInfo.setChecked(entity.isChorus());

        // The city fields carry the chorus partner's id, nickname and avatar URL.
        songInfo.setCityId(entity.getChorusSourceUserId());
        songInfo.setCityName(entity.getChorusUserNickName());
        songInfo.setCityUrl((entity.getChorusUserHead100Path() != null ? entity
                .getChorusUserHead100Path().getFullUrl() : ""));
        // Any earlier share dialog is dismissed so only one is ever showing.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        shareDialog = new ShareDialog.ShareBuilder(this, null).setShareContent(songInfo)
                .build();
        shareDialog.show();
    }


    public void onItemMenuClick(int menuId, int position, String text) {
        // Row menus are blocked in manage mode, where taps select rows instead.
        if (!manageMode) {
            pageStatPending = false;
            switch (menuId) {
                case R.id.luyin_item_expand:
                    // The position is taken among displayed rows, which the search filter may
                    // narrow, so getDisplayedItem is used rather than an index over all items.
                    ZuopinEntity zuopinEntity = adapter.getDisplayedItem(position);
                    Log.d("NewLuyinTabActivity", "item position="+position);
                    if (busy || zuopinEntity == null) {
                        break;
                    }
                    String key = zuopinEntity.getLocalKey();
                    selectedKey = key;
                    List<CharSequence> items = buildMenuOptions(key);
                    // With a menu already open, a click on the same position refreshes its options
                    // and a click on any other row is ignored; a new menu is built only when none
                    // is showing.
                    if (itemMenu != null && itemMenu.isShowing()) {
                        if (selectedPosition == position) {
                            Log.d("TestMenu", "need to update");
                            itemMenu.setItems(items);
                        } else {
                            Log.d("TestMenu", "needn't to update");
                        }
                    } else {
                        // The callback receives the options, the clicked text, the key and the
                        // position, so it can act on the chosen option for that row.
                        itemMenu = new ItemMenuDialog.ItemMenuBuilder(this,
                                new UploadMenuCallback(this, items, text, key, position))
                                .setItems(items)
                                .build();
                        itemMenu.show();
                    }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_menu_bttn_delete:
                // The bottom menu is hidden before the confirmation opens, so the two popups never
                // overlap.
                hideBottomMenu();
                showDeleteConfirm();
                break;
            case R.id.new_searchbox_edit:
                searchEdit.setFocusable(true);
                searchEdit.requestFocus();
                searchEdit.requestFocusFromTouch();
                // The cursor goes to the end of the text and the keyboard is forced visible, since
                // the field may have been made unfocusable earlier.
                searchEdit.setSelection(searchEdit.length());
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEdit, 0);
                break;
            case R.id.new_searchbox_clear:
                searchEdit.getText().clear();
                break;
            case R.id.new_searchbox_button:
                // The button toggles manage mode, and only enters it when there is at least one
                // recording.
                if(manageMode) {
                    exitManageMode();
                } else {
                    if(adapter.getAllCount() > 0) {
                        enterManageMode();
                    }
                }
            default:
                break;
        }
    }

    private void showDeleteConfirm() {
        LinearLayout dlgView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.bottom_delete_confirm_popup, null);
        TextView title = (TextView) dlgView
                .findViewById(R.id.bottom_delete_confirm_popup_title);
        title.setText("删除录音");
        TextView content = (TextView) dlgView
                .findViewById(R.id.bottom_delete_confirm_popup_content);
        // The message shows how many entities are currently selected for deletion.
        content.setText("您确定要删除选中的" + selectedEntities.size() + "首录音吗？");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // The popup slides up from the bottom and down on dismissal; its callback is a
        // LuyinTabCallback on this activity.
        AnimatedPopup dlg = new LuyinPopup(this, this, dlgView, lp,
                R.anim.trans_up_in, R.anim.trans_down_out);
        dlg.setCallback(new LuyinTabCallback(this));
        Button delBttn = (Button) dlgView
                .findViewById(R.id.bottom_delete_confirm_popup_bttn_delete);
        Button cancleBttn = (Button) dlgView
                .findViewById(R.id.bottom_delete_confirm_popup_bttn_cancle);
        // One listener handles both buttons and is given the popup so it can close it.
        DeleteConfirmClickListener dlglistener = new DeleteConfirmClickListener(
                this, dlg);
        cancleBttn.setOnClickListener(dlglistener);
        delBttn.setOnClickListener(dlglistener);
        dlg.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }



    final void enterManageMode() {
        manageButton.setText("完成");
        manageMode = true;
        // Each entry into manage mode starts from an empty selection.
        if (selectedEntities == null) {
            selectedEntities = new ArrayList<ZuopinEntity>();
        } else {
            selectedEntities.clear();
        }
        // The checker is set once and left in place, since the adapter asks this activity through
        // isSelected.
        if (adapter.getSelectionChecker() == null) {
            adapter.setSelectionChecker(this);
        }
        adapter.setEditMode(true);
    }

    final void exitManageMode() {
        manageButton.setText("管理");
        // The selection is cleared before the bottom menu is hidden and edit mode is turned off,
        // so the redrawn rows show nothing selected.
        if (selectedEntities != null) {
            selectedEntities.clear();
        }
        hideBottomMenu();
        adapter.setEditMode(false);
        manageMode = false;
    }

    public void setEntitySelected(ZuopinEntity entity, boolean selected) {
        if (selected) {
            if (selectedEntities == null) {
                selectedEntities = new ArrayList<ZuopinEntity>();
            }
            selectedEntities.add(entity);
            // The bottom menu appears with the first selection and goes away when the last one is
            // removed: selecting A shows it, selecting B leaves it, and clearing both hides it.
            if(selectedEntities.size() == 1){
                showBottomMenu();
            }
        } else {
            if (selectedEntities != null) {
                selectedEntities.remove(entity);
                if(selectedEntities.size() == 0) {
                    hideBottomMenu();
                }
            }
        }
    }

    @Override
    public boolean isSelected(ZuopinEntity entity) {
        if (selectedEntities != null
                && selectedEntities.size() != 0) {
            for(int i = 0, size= selectedEntities.size();i<size;i++){
                // Entities are matched by reference, so an equal but separate object counts as not
                // selected.
                if(selectedEntities.get(i) == entity){
                    return true;
                }
            }
        }
        return false;
    }

    final void showBottomMenu() {
        // A popup is built only when none is showing, so repeated calls do not stack popups.
        if (deletePopup == null) {
            LinearLayout menuView = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.bottom_munu_delete, null);
            menuView.findViewById(R.id.bottom_menu_bttn_delete).setOnClickListener(this);
            deletePopup = new PopupWindow(menuView, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // 优先挂在最外层窗口上，以便显示在底栏之上
            View anchor = getParentGroup() == null ? getWindow().getDecorView()
                    : getParentGroup().getHostActivity() == null ? getParentGroup().getWindow().getDecorView()
                    : getParentGroup().getHostActivity().getWindow().getDecorView();
            deletePopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            // The slide-up animation runs on the content view after the popup is shown.
            menuView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.trans_up_in));
        }
    }

    private void hideBottomMenu() {
        if (deletePopup != null) {
            deletePopup.dismiss();
            deletePopup = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("NewLuyinTabActivity", "dispatchKeyEvent activityname = " + getClass().getName());
        // Back first clears a non-empty search, and only then leaves manage mode; in both cases
        // the event still goes to super, but true is returned.
        if(KeyEvent.KEYCODE_BACK == event.getKeyCode()
                && event.getAction() == KeyEvent.ACTION_DOWN){
            if(searchEdit!=null && !searchEdit.getText().toString().equals("")){
                Log.d("NewLuyinTabActivity", "退出搜索模式");
                searchEdit.setText("");
                searchEdit.setFocusable(false);
                super.dispatchKeyEvent(event);
                return true;
            }
            else if(manageMode) {
                Log.d("NewLuyinTabActivity", "退出管理模式");
                exitManageMode();
                super.dispatchKeyEvent(event);
                return true;
            }
        }
        // Any other key, or back with an empty search outside manage mode, gets the default
        // handling.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int[] location = new int[2];
        searchBox.getLocationOnScreen(location);
        int[] container = new int[2];
        this.container.getLocationOnScreen(container);
        // A touch below the search box hides the keyboard and unfocuses the field. With the box at
        // screen y 200 and 80 high, and the container at screen y 150, the line is at 130, so a
        // touch at y 140 counts as below it.
        if (ev.getY() > location[1] + searchBox.getMeasuredHeight() - container[1]) {
            boolean edit = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            searchEdit.setFocusable(false);
            // When hiding the keyboard succeeds, true is returned and super never dispatches the
            // touch; otherwise it is dispatched as usual.
            return edit || super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
    }

    @Override
    public void notifySelectionChanged() {
        super.notifySelectionChanged();
    }

    /**
     * Deletes selectedEntities off the main thread behind a loading dialog; start is called
     * instead of execute so it can pick the executor.
     */
    class DeleteTask extends AsyncTask<Void, Void, Void> {
        LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The parent group is notified first, through the same hook as onStackClear.
            onStackClear(5);
            // The dialog is hosted on the outermost activity available: the group's host, then the
            // group, then this activity.
            Context host = getParentGroup()==null?NewLuyinTabActivity.this:
                    getParentGroup().getHostActivity()==null?NewLuyinTabActivity.this.getParentGroup():
                            getParentGroup().getHostActivity();
            progressDialog = LoadingDialog.create(host);
            progressDialog.setMessage("正在删除...");
            progressDialog.show();
            // If any selected recording is playing, the player is released before its file is
            // removed; one release covers the whole list, so the loop stops there.
            for(int i = 0, size = selectedEntities.size();i<size;i++){
                if(recordingManager.isPlaying(selectedEntities.get(i).getLocalKey())){
                    recordingManager.releasePlayer();
                    break;
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads selectedEntities from the background thread; onPostExecute clears that list
            // only after this returns.
            RecordingsManager.getInstance().removeRecordings(selectedEntities);
            return null;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void start(){
            // From Honeycomb on, tasks run one at a time by default, so the thread-pool executor
            // is requested to let this task run alongside other tasks.
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                execute();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Leaving manage mode also clears the selection and the bottom menu; pending recording
            // work then resumes.
            exitManageMode();
            RecordingsManager.getInstance().startPendingRecording();
        }
    }

    class PhoneCallListener extends PhoneStateListener {
        /**
         * Set when the phone rings and consumed by the next idle state, so only an idle that
         * follows a ring resumes from here.
         */
        private boolean incomingCall = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Logger2.log("PhoneCall", "空闲");
                    if (incomingCall) {
                        incomingCall = false;
                        Logger2.log("PhoneCall", "来电后空闲");
                        if (recordingManager == null) {
                            recordingManager = RecordingsManager.getInstance();
                        }
                        // Playback resumes only if the recording is still paused and the user did
                        // not pause it.
                        if (recordingManager.isPaused(callNumber) && !recordingManager.isPausedByUser(callNumber)) {
                            recordingManager.resumePlayback(callNumber);
                        }
                    }
                    // An outgoing call sets its own flag through CallAccountReceiver and gets the
                    // same resume check.
                    if (outgoingCall) {
                        outgoingCall = false;
                        Log.d("PlaysongActivity", "去电后空闲");

                        if (recordingManager == null) {
                            recordingManager = RecordingsManager.getInstance();
                        }
                        if (recordingManager.isPaused(callNumber) && !recordingManager.isPausedByUser(callNumber)) {
                            recordingManager.resumePlayback(callNumber);
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Logger2.log("PhoneCall", "来电");
                    incomingCall = true;
                    // 停止播放
                    if (recordingManager == null) {
                        recordingManager = RecordingsManager.getInstance();
                    }
                    // Stops playback, and its return value is stored as callNumber for the resume
                    // checks above.
                    callNumber = recordingManager.stopPlayback(false);
                    break;
                // Off-hook and any other state change nothing.
                default:
                    break;
            }
        }
    }



    class MediaMountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.d("NewLuyinTabActivity", action);
                // A mounted card shows the list again and reloads recordings; any removal or
                // unmount shows the no-sdcard hint.
                if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                    showContent();
                    recordingManager.loadRecordingsInfo(NewLuyinTabActivity.this);
                    recordingManager.startPendingRecording();
                } else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                        || Intent.ACTION_MEDIA_EJECT.equals(action)
                        || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                        || Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                    showNoSdcard();
                }
            }
        }
    }

    class CallAccountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only outgoing calls and account changes are handled; PHONE_STATE broadcasts fall
            // through without effect.
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
                outgoingCall = true;
                Log.d("PlaysongActivity", "onReceive");
                // 停止播放
                if (recordingManager == null) {
                    recordingManager = RecordingsManager.getInstance();
                }
                // The return value of stopPlayback(false) is stored in callNumber, as for an
                // incoming call.
                callNumber = recordingManager.stopPlayback(false);
            } else if (AccountManager.CUR_ACCOUNT_CHANGED_ACTION
                    .equals(action)) {
                // Refreshing the user id and name makes the next server total requests use the new
                // account.
                AccountManager am = AccountManager.getInstance();
                userId = am.getCurrentUid(NewLuyinTabActivity.this);
                userName = am.getCurrentUsername(NewLuyinTabActivity.this);
            }
        }
    }
}
