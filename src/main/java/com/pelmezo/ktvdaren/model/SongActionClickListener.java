/*
 * Handles taps on a song action button in SongRankListActivity. Each accepted click reads the
 * activity's state, and DownloadStateFlags.highByte of it picks the action: 0 starts a download,
 * 256 pauses it, 512 checks for pending updates and then opens recording, and 1024 or 2048 resume
 * the download or reset it with pending updates. The song acted on is the static currentSong, so a
 * null song makes clicks do nothing. When NetworkState.enabled is set and the network type is 1 or
 * 2, states 0, 1024 and 2048 first open NetStatePopup. That popup's OK button then runs the same
 * steps without the network check.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.RecordingAty;
import com.pelmezo.ktvdaren.activities.SongRankListActivity;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdaren.popup.BasePopup;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.NetworkTypeUtils;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.download.DownloadStateFlags;
import com.pelmezo.ktvdarenlib.download.IntValueStore;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.StorageUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;

public class SongActionClickListener implements View.OnClickListener {
    /**
     * Log tag used for the free-space messages.
     */
    public static final String TAG = SongActionClickListener.class.getSimpleName();
    /**
     * The song every click acts on. Because it is static, it is shared by all listeners, and it
     * must be set before a click has any effect.
     */
    public static AccompanyTrack currentSong;
    /**
     * Format pattern with one argument, filled with the song's adding user. Because it is static,
     * each new listener overwrites it from its own context's resources.
     */
    private static String appreciateText;

    /**
     * Uptime of this listener's last accepted click, used for the 500 ms debounce.
     */
    private long lastClickTime;
    final Context context;


    public SongActionClickListener(Context context) {
        this.context = context;
        appreciateText = context.getString(R.string.accompany_appreciate);
    }


    @Override
    public void onClick(View v) {
        // 防止快速多次点击
        long currentClickTime = SystemClock.uptimeMillis();
        // Example: after a click accepted at 1000 ms, one at 1400 ms is ignored. Ignored clicks do
        // not update lastClickTime, so a click at 1600 ms is accepted.
        if (currentClickTime - lastClickTime < 500) {
            return;
        }
        // Stored before the Button and song checks, so a click rejected by those checks still
        // starts a new 500 ms window.
        lastClickTime = currentClickTime;

        // 只对按钮操作
        if (v == null || !(v instanceof Button)) {
            return;
        }

        if (currentSong == null) {
            return;
        }

        AccompanyDownloadManager downloadManager = AccompanyDownloadManager.getInstance();
        // The context is cast to SongRankListActivity here. With any other context, a button click
        // while a song is set fails with ClassCastException.
        switch (DownloadStateFlags.highByte(((SongRankListActivity) context).getState())) {
            case 0: {

                // 判断网络状态
                int netWorkType = NetworkTypeUtils.getNetworkType(context);
                // The popup shows itself in its constructor, so creating it is enough. The click
                // ends here, and the popup's OK button continues the download.
                if (NetworkState.enabled && (netWorkType == 1 || netWorkType == 2)) {
                    new NetStatePopup(context,
                            DownloadStateFlags.highByte(((SongRankListActivity) context).getState()),
                            currentSong, appreciateText);
                    return;
                }

                // SD卡是否插入
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    ToastUtils.show(context, "对不起！未找到SD卡", 0);
                    return;
                }

                // The value is the available size minus the total size, both in MB. The download
                // goes ahead only when it is at least 10.
                double absTotalSpace =
                        StorageUtils.getAvailableSize("MB") - StorageUtils.getTotalSize("MB");
                Logger2.log(TAG, absTotalSpace + "MB space available");
                if (absTotalSpace < 10.0) {
                    ToastUtils.showShort(
                            context,
                            context.getResources().getString(
                                    R.string.accomapny_download_storage_warning));
                    return;
                }

                // A non-empty adding user is shown in a short toast built from appreciateText
                // before the task is queued.
                String addUser = currentSong.getAddUser();
                if (addUser != null && !"".equals(addUser)) {
                    ToastUtils.showShort(context, String.format(appreciateText, addUser));
                }

                // Empty lyric, TSL and sort keys are filled from the caption sort key, the caption
                // key and the singer key. The task is then queued with these fallbacks in place of
                // the empty fields.
                if (MiscUtils.isEmptyString(currentSong.getLyricFile(), false)) {
                    currentSong.setLyricFile(currentSong.getCaptionSortKey());
                }
                if (MiscUtils.isEmptyString(currentSong.getTslFile(), false)) {
                    currentSong.setTslFile(currentSong.getCaptionKey());
                }
                if (MiscUtils.isEmptyString(currentSong.getSortKey(), false)) {
                    currentSong.setSortKey(currentSong.getSingerKey());
                }

                downloadManager.addTask(currentSong);
                break;
            }
            // Pauses the song's task by its bzId, with no further checks.
            case 256: {
                downloadManager.pauseTask(currentSong.getBzId());
                break;
            }
            // Recording needs mounted storage, at least 50 by the same MB measure, no pending
            // update and a current username before startRecording is called.
            case 512: {

                // SD卡是否插入
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    ToastUtils.show(context, "请检查SD卡", 0);
                    return;
                }

                // 判断SD卡空间

                double absTotalSpace =
                        StorageUtils.getAvailableSize("MB") - StorageUtils.getTotalSize("MB");
                // Recording requires 50 here, where starting a download requires 10.
                if (absTotalSpace < 50.0) {
                    ToastUtils.showShort(context,
                            context.getResources().getString(R.string.record_storage_warning));
                    return;
                }

                // Both start at 0 and are then overwritten from the progress flags. The version
                // comparison below may set them again.
                int updateVersion = 0;
                int updateLyric = 0;
                int currentFlags =
                        AccompanyDownloadManager.getInstance().getProgress(currentSong.getBzId());
                // The progress int packs the pending song version as its high byte, lyric version as
                // its middle byte and a type as its low byte.
                updateVersion = IntValueStore.getHighByte(currentFlags);
                updateLyric = IntValueStore.getMiddleByte(currentFlags);

                // The manager's stored task for the same bzId. It is fetched before the flag check
                // so the update dialog can show that task's caption.
                AccompanyTrack theSong =
                        AccompanyDownloadManager.getInstance().getTaskById(currentSong.getBzId());
                if (updateVersion > 0 || updateLyric > 0) {
                    showUpdateDialog(theSong, updateVersion, updateLyric,
                            IntValueStore.getLowByte(currentFlags));
                    return;
                }

                // Reference comparison: when the listed song is a different object from the stored
                // task, their versions are compared. Example: listed version 3 against stored
                // version 2 sets updateVersion to 3 and opens the dialog instead of recording.
                if (currentSong != theSong) {
                    if (currentSong.getVersion() > theSong.getVersion()) {
                        updateVersion = currentSong.getVersion();
                    }
                    if (currentSong.getLyricVersion() > theSong.getLyricVersion()) {
                        updateLyric = currentSong.getLyricVersion();
                    }
                    if (updateVersion > 0 || updateLyric > 0) {
                        showUpdateDialog(theSong, updateVersion, updateLyric,
                                IntValueStore.getLowByte(currentFlags));
                        return;
                    }
                }

                // A null or empty username shows a toast and stops before any recording screen
                // opens.
                String currentUserName =
                        AccountManager.getInstance().getCurrentUsername(context);
                if (currentUserName == null || "".equals(currentUserName)) {
                    ToastUtils.showShort(context, "当前没有账户信息，录音将无法保存，请您到账户管理界面进行设置");
                    return;
                }
                // Recording uses the listed song, not the stored task.
                startRecording(context, currentSong);
                break;
            }
            // States 1024 and 2048 share one path: the network prompt, the storage check, then
            // reset or resume.
            case 1024:
            case 2048: {

                // 判断网络状态
                int netWorkType = NetworkTypeUtils.getNetworkType(context);
                if (NetworkState.enabled && (netWorkType == 1 || netWorkType == 2)) {
                    new NetStatePopup(context,
                            DownloadStateFlags.highByte(((SongRankListActivity) context).getState()),
                            currentSong, appreciateText);
                    return;
                }

                // SD卡是否插入
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    ToastUtils.show(context, "对不起！未找到SD卡", 0);
                    return;
                }

                int updateVersion = 0;
                int updateLyric = 0;
                int currentFlags =
                        AccompanyDownloadManager.getInstance().getProgress(currentSong.getBzId());
                updateVersion = IntValueStore.getHighByte(currentFlags);
                updateLyric = IntValueStore.getMiddleByte(currentFlags);

                // With a pending update, the stored task is reset with those versions and the
                // low-byte type, falling back to the listed song when no task is stored. Otherwise
                // the download is resumed.
                if (updateVersion > 0 || updateLyric > 0) {
                    AccompanyTrack theSong =
                            AccompanyDownloadManager.getInstance().getTaskById(
                                    currentSong.getBzId());
                    downloadManager.resetTask(theSong != null ? theSong : currentSong,
                            updateVersion, updateLyric, IntValueStore.getLowByte(currentFlags));
                    return;
                }

                downloadManager.resumeTask(currentSong);
                break;
            }
        }

    }


    /**
     * Opens RecordingAty for a downloaded accompaniment. It requires a current user with a
     * non-zero id and a username, plus the accompaniment mp3 in StoragePaths.hiddenAccompanyDir.
     * The lyric file and lyric type are chosen from the track's lyric type. AppCleanup.release and
     * stopRecording(false) run before the recording intent is started.
     */
    public void startRecording(final Context context, final AccompanyTrack accompanyTrack) {
        AccompanyDownloadManager.getInstance().isStorageReady();

        UserInfoEntity user = AccountManager.getInstance().getCurrentUser(this.context);
        if (user == null) {
            ToastUtils.showShort(context, "请先登录!");
            return;
        }
        int uid = user.getUserid();
        String userName = user.getUsername();
        String userNick = user.getUsernick();
        String userHead = user.getUserhead();
        // When the head image is null, the current user is fetched again, and both head and nick
        // are taken from that result.
        if (userHead == null) {
            UserInfoEntity currentUser = AccountManager.getInstance().getCurrentUser(this.context);
            if (currentUser != null) {
                userHead = currentUser.getUserhead();
                userNick = currentUser.getUsernick();
            }
        }

        // A user with id 0 or no username is treated as not logged in.
        if (uid == 0 || userName == null) {
            ToastUtils.showShort(context, "请先登录!");
            return;
        }

        // Example: the path "/sdcard/bz/12345.mp3" gives fileName "12345". The first '.' anywhere
        // in the path must come after the last '/' for this substring to work.
        String fileName = accompanyTrack.getPath();
        int sIndex = fileName.lastIndexOf('/');
        int eIndex = fileName.indexOf('.');

        fileName = fileName.substring(sIndex + 1, eIndex);

        // Both the accompaniment and the lyric file are looked up by that base name in the same
        // directory.
        File accompanyFile = new File(StoragePaths.hiddenAccompanyDir, fileName + ".mp3");
        File lyricFile = null;
        RecordingAty.LyricType lyricType = null;
        // Lyric type 0 selects a .tsl file and 1 selects a .lrc file. Any other value records with
        // a null lyric file and NO_LYRIC.
        switch (accompanyTrack.getLyricType()) {
            case 0:
                lyricFile = new File(StoragePaths.hiddenAccompanyDir, fileName + ".tsl");
                lyricType = RecordingAty.LyricType.TSL;
                break;
            case 1:
                lyricFile = new File(StoragePaths.hiddenAccompanyDir, fileName + ".lrc");
                lyricType = RecordingAty.LyricType.LRC;
                break;
            default:
                lyricType = RecordingAty.LyricType.NO_LYRIC;
                break;
        }
        // Only the mp3 is checked here. A missing lyric file does not stop the launch.
        if (!accompanyFile.exists()) {
            ToastUtils.showShort(context, "伴奏文件不存在");
            return;
        }
        // These two calls run only after every check has passed, right before the recording screen
        // is built.
        AppCleanup.release();
        RecordingsManager.getInstance().stopRecording(false);
        int z = accompanyTrack.getZTrack();
        int y = accompanyTrack.getYTrack();
        // A track counts as chorus only when its Z track is 1 and its Y track is 2. The builder
        // receives this as 1 or 0.
        boolean isChorus = false;
        if (z == 1 && y == 2) {
            isChorus = true;
        }

        RecordingAty.RecordingIntentBuilder builder =
                new RecordingAty.RecordingIntentBuilder(context);

        builder.withUser(uid, userName, userNick, userHead)
                .withRecordingInfo(RecordingAty.RecordingType.NORMAL,
                        accompanyTrack.getCaption(), accompanyTrack.getSingerName())
                .withAccompany(accompanyTrack.getBzId(), fileName, isChorus ? 1 : 0,
                        accompanyFile, lyricFile, lyricType, null,
                        null);
        // A context that implements OnCompleteListener is notified before the recording activity
        // starts.
        if (context instanceof OnCompleteListener) {
            ((OnCompleteListener) context).onComplete();
        }
        // The intent is started from the context parameter, while the user was looked up with the
        // listener's own context.
        context.startActivity(builder.build());
    }


    /**
     * Builds the update prompt for a stored task. Its message names the task's caption and says
     * whether both parts, only the lyric file or only the song file have an update. Both callers
     * invoke it only when one version is above 0, so msg is always set. The positive action is a
     * RecordStartAction holding this listener, the task, both versions and the type.
     */
    private void showUpdateDialog(AccompanyTrack theSong, int updateVersion, int updateLyric, int type) {
        String msg = null;
        if (updateVersion > 0 && updateLyric > 0) {
            msg = "检测到《"
                    + theSong.getCaption() + "》有更新，是否立即更新至最新版本？";
        } else if (updateLyric > 0) {
            msg = "检测到《"
                    + theSong.getCaption()
                    + "》的歌词文件有更新，是否立即更新至最新版本？";
        } else if (updateVersion > 0) {
            msg = "检测到《"
                    + theSong.getCaption()
                    + "》的歌曲文件有更新，是否立即更新至最新版本？";
        }
        ConfirmPwDialog.ConfirmPwBuilder builder =
                new ConfirmPwDialog.ConfirmPwBuilder(context, new RecordStartAction(this, theSong, updateVersion, updateLyric, type));
        builder.setTitle("更新提示")
                .setMessage(msg)
                .setPositiveText("立即更新")
                .setNegativeText("暂不更新").build().show();
    }

    /**
     * Full-screen confirmation popup shown before a download on network types 1 and 2. actionType
     * is the state high byte that opened it and decides what OK does. The song is held in its own
     * field, so changing the static currentSong later does not change what this popup acts on.
     */
    public class NetStatePopup extends BasePopup {

        private int actionType;
        private AccompanyTrack currentSong;
        private String appreciateText;

        private View contentView;
        private LayoutInflater inflater;
        private PopupWindow popupWindow;

        private Button okButton;
        private Button cancelButton;
        private ImageView checkBox;
        private ImageView backGround;
        private Context context;


        public NetStatePopup(final Context context, int actionType,
                AccompanyTrack accompanyTrack, String appreciateText) {
            this.context = context;
            this.actionType = actionType;
            this.currentSong = accompanyTrack;
            this.appreciateText = appreciateText;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.netstate_popup, null, false);
            // FILL_PARENT in both directions makes the window cover the screen. The true argument
            // makes it focusable, and focus is set again below before update.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // The window is shown before bindViews runs, so the listeners are attached right after
            // it appears.
            popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            bindViews(contentView);
            
            popupWindow.setFocusable(true);
            popupWindow.update();

        }


        /**
         * Each view gets its own NetStateClickListener. The background view has no case in the
         * switch, so taps on it do nothing.
         */
        public void bindViews(View contentView) {
            okButton = (Button) contentView.findViewById(R.id.net_state_ok);
            okButton.setOnClickListener(new NetStateClickListener());
            cancelButton = (Button) contentView.findViewById(R.id.net_state_cancle);
            cancelButton.setOnClickListener(new NetStateClickListener());
            checkBox = (ImageView) contentView.findViewById(R.id.net_state_radio);
            checkBox.setOnClickListener(new NetStateClickListener());
            backGround = (ImageView) contentView.findViewById(R.id.netstate_viewbg);
            backGround.setOnClickListener(new NetStateClickListener());
        }


        @Override
        public void dismiss() {
            // The PopupWindow is closed first, then BasePopup's own dismiss runs.
            popupWindow.dismiss();
            super.dismiss();
        }

        class NetStateClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                AccompanyDownloadManager downloadManager =
                        AccompanyDownloadManager.getInstance();

                switch (v.getId()) {
                    // OK repeats onClick's steps for the stored actionType, without the network
                    // check, and then dismisses. A failed storage check returns early and leaves
                    // the popup open.
                    case R.id.net_state_ok: {
                        if (actionType == 1024
                                || actionType == 2048) {

                            // SD卡是否插入
                            if (!Environment.MEDIA_MOUNTED
                                    .equals(Environment.getExternalStorageState())) {
                                ToastUtils.show(NetStatePopup.this.context, "对不起！未找到SD卡", 0);
                                return;
                            }

                            int updateVersion = 0;
                            int updateLyric = 0;
                            int currentFlags =
                                    AccompanyDownloadManager.getInstance().getProgress(
                                            currentSong.getBzId());
                            updateVersion = IntValueStore.getHighByte(currentFlags);
                            updateLyric = IntValueStore.getMiddleByte(currentFlags);

                            // Unlike onClick, this replaces the popup's song field with the stored
                            // task when one exists, so later uses in this popup refer to that
                            // task.
                            if (updateVersion > 0 || updateLyric > 0) {
                                AccompanyTrack theSong =
                                        AccompanyDownloadManager.getInstance().getTaskById(
                                                currentSong.getBzId());
                                if (theSong != null) {
                                    currentSong = theSong;
                                }
                                downloadManager.resetTask(currentSong,
                                        updateVersion, updateLyric,
                                        IntValueStore.getLowByte(currentFlags));
                            } else {
                                downloadManager.resumeTask(currentSong);
                            }

                        } else if (actionType == 0) {
                            // State 0 repeats onClick's start path: the storage checks, the
                            // adding-user toast and the key fallbacks before addTask.
                            if (!Environment.MEDIA_MOUNTED
                                    .equals(Environment.getExternalStorageState())) {
                                ToastUtils.show(NetStatePopup.this.context, "对不起！未找到SD卡", 0);
                                return;
                            }

                            double absTotalSpace =
                                    StorageUtils.getAvailableSize("MB")
                                            - StorageUtils.getTotalSize("MB");
                            Logger2.log(TAG, absTotalSpace + "MB space available");
                            if (absTotalSpace < 10.0) {
                                ToastUtils.showShort(
                                        context,
                                        context.getResources().getString(
                                                R.string.accomapny_download_storage_warning));
                                return;
                            }

                            String addUser = currentSong.getAddUser();
                            if (addUser != null && !"".equals(addUser)) {
                                ToastUtils.showShort(context,
                                        String.format(appreciateText, addUser));
                            }

                            if (MiscUtils.isEmptyString(currentSong.getLyricFile(), false)) {
                                currentSong.setLyricFile(currentSong.getCaptionSortKey());
                            }
                            if (MiscUtils.isEmptyString(currentSong.getTslFile(), false)) {
                                currentSong.setTslFile(currentSong.getCaptionKey());
                            }
                            if (MiscUtils.isEmptyString(currentSong.getSortKey(), false)) {
                                currentSong.setSortKey(currentSong.getSingerKey());
                            }
                            downloadManager.addTask(currentSong);
                        }

                        dismiss();
                        break;
                    }
                    case R.id.net_state_cancle:
                        dismiss();
                        break;
                    case R.id.net_state_radio:
                        // Toggles the shared NetworkState.enabled flag. When the flag was set, the
                        // box shows the checked icon and the flag is cleared, so later clicks in
                        // onClick skip this popup. Tapping again restores both.
                        if (NetworkState.enabled) {
                            checkBox.setImageResource(R.drawable.report_checkbox_true);
                            NetworkState.enabled = false;
                        } else {
                            checkBox.setImageResource(R.drawable.report_checkbox_false);
                            NetworkState.enabled = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
