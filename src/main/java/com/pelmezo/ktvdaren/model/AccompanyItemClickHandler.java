/*
 * Handles a tap on an accompaniment list row. It reads the download task status for the track's id
 * and picks an action: queue a new download, pause, resume or reset an existing task, or go on to
 * recording. handleAccompanyAction is the shared entry point, and onItemClick reaches it with
 * isInPushQueue false. On network types 1 or 2, while NetworkState.enabled is set, the download
 * branches stop and show NetStatePopup, whose OK button repeats the same download step. For a
 * finished track, canStartRecording checks storage, pending file updates and the account, and may
 * hand off to showUpdateDialog and UpdateConfirmCallback; startRecording then builds the recording
 * screen intent from the stored files.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.RecordingAty;
import com.pelmezo.ktvdaren.activities.live.PickingManager;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdaren.popup.BasePopup;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.LoginHelper;
import com.pelmezo.ktvdaren.util.NetworkTypeUtils;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.download.DownloadStateFlags;
import com.pelmezo.ktvdarenlib.download.IntValueStore;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.StorageUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;

public class AccompanyItemClickHandler implements AdapterView.OnItemClickListener
{

    public static final String TAG = AccompanyItemClickHandler.class.getSimpleName();

    final Context context;
    /**
     * Selects picking mode: when it is 1, a finished track goes to PickingManager.finishPicking
     * instead of the login and recording path.
     */
    private int mode;

    /**
     * Static, so every handler instance and every NetStatePopup share one value, and the handler
     * constructed last decides the text for all of them; it is formatted with the track's
     * getAddUser value.
     */
    private static String songTipFormat;

    public AccompanyItemClickHandler(Context context, int mode)
    {
        this.context = context;
        songTipFormat = context.getString(R.string.accompany_appreciate);
        this.mode = mode ;
    }

    /**
     * Only the two known row view types yield a track; any other view gives null, which
     * handleAccompanyAction ignores. The position and row id arguments are not used.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        AccompanyTrack accompany = null;
        if (view instanceof AccompanyItemView2)
        {
            accompany = ((AccompanyItemView2) view).getAccompanyEntity();
        }
        else if (view instanceof NewAccompanyItemView)
        {
            accompany = ((NewAccompanyItemView) view).getAccompanyEntity();
        }
        onAccompanyChosen(accompany);
    }

    /**
     * Taps from the list always pass isInPushQueue false, so a track whose status is 256 gets
     * paused.
     */
    private void onAccompanyChosen(AccompanyTrack accompanyEntity)
    {
        handleAccompanyAction(accompanyEntity, false);
    }

    /**
     * Dispatches on the value DownloadStateFlags.highByte returns for the task status; any value
     * other than 0, 256, 512, 1024 or 2048 does nothing. isInPushQueue only matters for status
     * 256, where true leaves the task untouched. A null entity returns at once, before the
     * download manager is asked anything.
     */
    public void handleAccompanyAction(AccompanyTrack accompanyEntity,
            boolean isInPushQueue)
    {
        if (accompanyEntity == null)
        {
            return;
        }
        AccompanyDownloadManager dm = AccompanyDownloadManager.getInstance();
        int taskStatus = AccompanyDownloadManager.getInstance().getTaskStatus(
                accompanyEntity.getBzId());
        // The switch cases are compared against this derived value, not against the raw status.
        int statusBits = DownloadStateFlags.highByte(taskStatus);
        switch (statusBits)
        {
            case 0:
            {
                int condition = NetworkTypeUtils.getNetworkType(context);
                // ask first when on a metered network and the prompt is enabled
                if (NetworkState.enabled
                        && (condition == 1 || condition == 2))
                {
                    // The popup shows itself from its constructor, so no reference is kept; on
                    // this path the download is started later by the popup's OK button, not here.
                    new NetStatePopup(context, taskStatus,
                            accompanyEntity, songTipFormat);
                    return;
                }
                // Without mounted external storage nothing is queued; the toast reports that the
                // SD card was not found.
                String status = Environment.getExternalStorageState();
                if (!Environment.MEDIA_MOUNTED.equals(status))
                {
                    ToastUtils.show(context, "对不起！未找到SD卡", Toast.LENGTH_SHORT);
                    return;
                }
                double size = StorageUtils.getAvailableSize("MB") - StorageUtils.getTotalSize("MB");
                Logger2.debug(TAG, size + "MB" + " space available");
                if (size < 10)
                {
                    ToastUtils.showShort(
                            context,
                            context.getResources().getString(
                                    R.string.accomapny_download_storage_warning));
                    return;
                }
                // 加入下载队列
                {
                    // The name in the tip comes from getAddUser; a null or empty value skips the
                    // toast but not the download.
                    String songName = accompanyEntity.getAddUser();
                    if (songName != null && !"".equals(songName))
                    {
                        ToastUtils.showShort(context, String.format(songTipFormat, songName));
                    }
                    // fill empty file names from their fallback fields
                    if (MiscUtils.isEmptyString(accompanyEntity.getLyricFile(), false))
                    {
                        accompanyEntity.setLyricFile(accompanyEntity.getCaptionSortKey());
                    }
                    if (MiscUtils.isEmptyString(accompanyEntity.getTslFile(), false))
                    {
                        accompanyEntity.setTslFile(accompanyEntity.getCaptionKey());
                    }
                    if (MiscUtils.isEmptyString(accompanyEntity.getSortKey(), false))
                    {
                        accompanyEntity.setSortKey(accompanyEntity.getSingerKey());
                    }
                    // addTask gets the same object the caller passed, so the fallback values
                    // filled above also change the caller's entity.
                    dm.addTask(accompanyEntity);
                }
                break;
            }
            case 256:
            {
                // With isInPushQueue true this status leads to no action at all.
                if (!isInPushQueue)
                {
                    dm.pauseTask(accompanyEntity.getBzId());
                }
                break;
            }
            case 512:
                {
                    // Mode 1 ends picking with this track and skips both the guest check and the
                    // recording checks.
                    if (mode == 1) {
                        PickingManager.finishPicking(accompanyEntity);
                        return;
                    }
                    // Guests get the login dialog instead of a recording attempt.
                    if (AccountManager.getInstance().getState() == AccountManager.AccountState.GUEST) {
                        LoginHelper.createLoginDialog(context);
                        return ;
                    }
                    // When it refuses, canStartRecording has already shown its own toast or update
                    // dialog, or has returned quietly, so nothing more is done here on false.
                    if (canStartRecording(accompanyEntity))
                    {
                        startRecording(accompanyEntity);
                    }
                    break;
                }
            // States 1024 and 2048 resume or update: pending song or lyric updates reset the task,
            // otherwise the task resumes.
            case 1024:
            case 2048:
            {
                // Same network check as for a new download; the popup's OK path repeats the
                // reset-or-resume choice made below.
                int condition = NetworkTypeUtils.getNetworkType(context);
                if (NetworkState.enabled
                        && (condition == 1 || condition == 2))
                {
                    new NetStatePopup(context, taskStatus, accompanyEntity,
                            songTipFormat);
                    return;
                }
                String status = Environment.getExternalStorageState();
                if (!Environment.MEDIA_MOUNTED.equals(status))
                {
                    ToastUtils.show(context, "对不起！未找到SD卡", Toast.LENGTH_SHORT);
                    return;
                }
                // The progress value is split into bytes: the high and middle bytes are the
                // pending song and lyric update values, and the low byte is passed through to
                // resetTask as the third value.
                int progress = AccompanyDownloadManager.getInstance()
                        .getProgress(accompanyEntity.getBzId());
                int redSong = IntValueStore.getHighByte(progress);
                int redLyric = IntValueStore.getMiddleByte(progress);
                if (redSong > 0 || redLyric > 0)
                {
                    // The manager's stored task is used for the reset when one exists for this id;
                    // only when it is missing is the tapped entity reset instead.
                    AccompanyTrack task = AccompanyDownloadManager.getInstance()
                            .getTaskById(accompanyEntity.getBzId()) ;
                    dm.resetTask(task == null ? accompanyEntity : task, redSong,
                            redLyric, IntValueStore.getLowByte(progress));
                }
                else
                {
                    dm.resumeTask(accompanyEntity) ;
                }
            }
            // Cases 1024 and 2048 fall through to here, which only breaks.
            default:
                break;
        }
    }

    /**
     * Runs its checks in a fixed order and returns true only when all of them pass: status value
     * 512, external storage mounted, the storage space check, a stored task for the id, no pending
     * song or lyric update, and a non-empty current username. The status and stored-task checks
     * fail quietly; every other failing check shows a toast or the update dialog before returning
     * false.
     */
    public boolean canStartRecording(AccompanyTrack accompanyEntity)
    {
        String name = "";
        AccompanyDownloadManager dm = AccompanyDownloadManager.getInstance();
        int taskStatus = dm.getTaskStatus(accompanyEntity.getBzId());
        int statusBits = DownloadStateFlags.highByte(taskStatus);
        if (statusBits != 512)
        {
            return false;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            ToastUtils.show(context, "请检查SD卡", Toast.LENGTH_SHORT);
            return false;
        }

        double mb = StorageUtils.getAvailableSize("MB") - StorageUtils.getTotalSize("MB");
        if (mb < 50.0)
        {
            ToastUtils.showShort(context, context.getResources().getString(R.string.record_storage_warning));
            return false;
        }
        // 伴奏更新
        {
            int progress = AccompanyDownloadManager.getInstance().getProgress(accompanyEntity.getBzId());
            int redSong = IntValueStore.getHighByte(progress);
            int redLyric = IntValueStore.getMiddleByte(progress);
            // Without a stored task there is nothing to compare versions against, so recording is
            // refused without a message.
            AccompanyTrack task = AccompanyDownloadManager.getInstance().getTaskById(accompanyEntity.getBzId());
            if (task == null)
            {
                return false;
            }
            // Pending update bytes in the progress value come first: the dialog offers them, and
            // recording waits for the user's answer.
            if (redSong > 0 || redLyric > 0)
            {
                showUpdateDialog(task, redSong, redLyric, IntValueStore.getLowByte(progress));
                return false;
            }
            else if (accompanyEntity != task)
            {
                // When the tapped entity is a different object from the stored task, a higher
                // version on the tapped entity counts as an update, and the version number itself
                // is passed on rather than a flag. For example, stored version 3 and tapped
                // version 4 with equal lyric versions gives songUpdate 4 and lyricUpdate 0, since
                // both bytes were 0 to reach this branch.
                int songUpdate = redSong, lyricUpdate = redLyric;
                if (accompanyEntity.getVersion() > task.getVersion())
                {
                    songUpdate = accompanyEntity.getVersion();
                }
                if (accompanyEntity.getLyricVersion() > task.getLyricVersion())
                {
                    lyricUpdate = accompanyEntity.getLyricVersion();
                }
                if (songUpdate > 0 || lyricUpdate > 0)
                {
                    showUpdateDialog(task, songUpdate, lyricUpdate, IntValueStore.getLowByte(progress));
                    return false;
                }
            }
        }

        // Reached only when no update is pending; an empty or missing username refuses recording
        // with a toast saying recordings could not be saved.
        String username = AccountManager.getInstance().getCurrentUsername(context);
        if (username == null || "".equals(username))
        {
            name = "当前没有账户信息，录音将无法保存，请您到账户管理界面进行设置";
            ToastUtils.showShort(context, name);
            return false;
        }
        return true;
    }

    /**
     * The message names what changed: both files, only the lyric file or only the song file. If
     * neither count is above 0 the message stays null, but callers here only call when at least
     * one is. blue is passed on to the callback as its audio update value.
     */
    private void showUpdateDialog(final AccompanyTrack task, int redSong, int redLyric, int blue)
    {
        String message = null;
        if (redSong > 0 && redLyric > 0)
        {
            message =
                    "检测到《" + task.getCaption() + "》有更新，是否立即更新至最新版本？";
        }
        else if (redLyric > 0)
        {
            message =
                    "检测到《" + task.getCaption() + "》" + "的歌词文件有更新，是否立即更新至最新版本？";
        }
        else if (redSong > 0)
        {
            message =
                    "检测到《" + task.getCaption() + "》" + "的歌曲文件有更新，是否立即更新至最新版本？";
        }

        // Confirming resets the task through UpdateConfirmCallback; declining still lets that
        // callback start recording with the current files.
        new ConfirmPwDialog.ConfirmPwBuilder(context, new UpdateConfirmCallback(this, task, redSong, redLyric, blue))
                .setTitle("更新提示")
                .setMessage(message)
                .setPositiveText("立即更新")
                .setNegativeText("暂不更新")
                .build()
                .show();
    }

    /**
     * Launches the recording screen for a downloaded track. User fields come from the current
     * account. The accompaniment and lyric paths are rebuilt in the hidden accompaniment directory
     * from the base name of the entity's path rather than taken as given, and a missing mp3 only
     * gets a toast.
     */
    public void startRecording(AccompanyTrack accompanyEntity)
    {
        AccompanyDownloadManager.getInstance().isStorageReady();

        // 准备录音所需资料
        UserInfoEntity userinfo = AccountManager.getInstance()
                .getCurrentUser(context);
        if (userinfo == null)
        {
            ToastUtils.showShort(context, "请先登录!");
            return;
        }
        int userid = userinfo.getUserid();
        String uname = userinfo.getUsername();
        String unick = userinfo.getUsernick();
        String uHead = userinfo.getUserhead();
        // When the head image is null, the current user is read a second time and head and
        // nickname come from that copy; userid and username keep the values from the first read.
        if (uHead == null)
        {
            userinfo = AccountManager.getInstance().getCurrentUser(context);
            if (userinfo != null)
            {
                uHead = userinfo.getUserhead();
                unick = userinfo.getUsernick();
            }
        }

        // A userid of 0 or a null username counts as not logged in.
        if (userid == 0 || uname == null)
        {
            ToastUtils.showShort(context, "请先登录!");
            return;
        }

        String accompanyFilePath = accompanyEntity.getPath();

        // This takes the text between the last '/' and the first '.' after it. For "/a/123.mp3" it
        // gives "123". A file name with no '.' throws.
        String fileName = accompanyFilePath.substring((accompanyFilePath
                .lastIndexOf('/') + 1), accompanyFilePath.indexOf('.',
                accompanyFilePath.lastIndexOf('/') + 1));

        // 得到伴奏文件和lrc歌词文件路径，准备开启录音界面
        final File accompanyFile = new File(StoragePaths.hiddenAccompanyDir, fileName
                + ".mp3");

        File lyricFile = null;

        RecordingAty.LyricType lyricType = null;
        // Lyric type 0 picks a .tsl file and type 1 a .lrc file with the same base name as the
        // mp3; any other type leaves lyricFile null and uses NO_LYRIC.
        switch (accompanyEntity.getLyricType())
        {
            case 0:
                lyricFile = new File(StoragePaths.hiddenAccompanyDir, fileName
                        + ".tsl");
                lyricType = RecordingAty.LyricType.TSL;
                break;
            case 1:
                lyricFile = new File(StoragePaths.hiddenAccompanyDir, fileName
                        + ".lrc");
                lyricType = RecordingAty.LyricType.LRC;
                break;
            default:
                lyricType = RecordingAty.LyricType.NO_LYRIC;
                break;
        }

        // Only the mp3 has to exist for the screen to start; the lyric file's existence is not
        // checked.
        if (accompanyFile.exists())
        {
            // AppCleanup.release and stopRecording(false) run only on the path that goes on to
            // launch the recording screen.
            AppCleanup.release();


            RecordingsManager.getInstance().stopRecording(false);

            // 歌名 歌手
            String songName = accompanyEntity.getCaption();
            String singerName = accompanyEntity.getSingerName();

            int zTrack = accompanyEntity.getZTrack();
            int yTrack = accompanyEntity.getYTrack();
            // fullTrack is 1 only when zTrack is 1 and yTrack is 2; for example zTrack 1 with
            // yTrack 1 gives 0.
            int fullTrack = (zTrack == 1 && yTrack == 2) ? 1 : 0;

            // 配置录音Intent
            RecordingAty.RecordingIntentBuilder builder = new RecordingAty.RecordingIntentBuilder(context);

            builder.withUser(userid, uname, unick, uHead)
                    .withRecordingInfo(RecordingAty.RecordingType.NORMAL, songName, singerName)
                    .withAccompany(accompanyEntity.getBzId(),
                            fileName, fullTrack, accompanyFile, lyricFile,
                            lyricType, null,
                            null);

            // A context that implements OnCompleteListener is notified before the activity starts.
            if (context instanceof OnCompleteListener)
                ((OnCompleteListener) context).onComplete();

            context.startActivity(builder.build());
        }
        else
        {
            ToastUtils.showShort(context, "伴奏文件不存在");
        }
    }

    /**
     * Full-screen popup that shows itself from its constructor. It keeps the raw task status as
     * actionType along with the entity, and its OK button repeats the matching download step of
     * handleAccompanyAction. Its checkbox toggles the static NetworkState.enabled flag, which
     * decides whether later taps open this popup.
     */
    public class NetStatePopup extends BasePopup
    {
        private PopupWindow popupWindow;
        private View contentView;
        private LayoutInflater inflater;
        private ImageView radioView;
        private ImageView backgroundView;
        private Button cancelButton;
        private Button okButton;
        private Context context;
        /**
         * OK only acts for 0, 1024 and 2048; for any other value it just dismisses.
         */
        private int actionType = 0;
        private AccompanyTrack entity;
        private String songFormat = "";

        @SuppressWarnings("deprecation")
        public NetStatePopup(Context context, int actionType, AccompanyTrack entity, String songFormat)
        {
            this.context = context;
            this.actionType = actionType;
            this.entity = entity;
            this.songFormat = songFormat;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.contentView = inflater.inflate(R.layout.netstate_popup, null,
                    false);
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
            // A background drawable is set because older PopupWindow versions need one before
            // outside touches and the back key can dismiss the window.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // The window is shown before initViews binds the buttons, and is made focusable
            // afterwards; update() applies that focus change to the window already showing.
            popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            initViews(contentView);
            popupWindow.setFocusable(true);
            popupWindow.update();
        }

        public void initViews(View v)
        {
            okButton = (Button) v.findViewById(R.id.net_state_ok);
            okButton.setOnClickListener(new NetStatePopupClickListener());
            cancelButton = (Button) v.findViewById(R.id.net_state_cancle);
            cancelButton.setOnClickListener(new NetStatePopupClickListener());
            radioView = (ImageView) v.findViewById(R.id.net_state_radio);
            radioView.setOnClickListener(new NetStatePopupClickListener());
            // The background image also gets a listener, but onClick has no case for its id, so a
            // tap there does nothing.
            backgroundView = (ImageView) v.findViewById(R.id.netstate_viewbg);
            backgroundView.setOnClickListener(new NetStatePopupClickListener());
        }

        /**
         * Closes the PopupWindow and then calls BasePopup.dismiss; both OK and cancel end here.
         */
        @Override
        public void dismiss()
        {
            popupWindow.dismiss();
            super.dismiss();
        }

        class NetStatePopupClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                AccompanyDownloadManager dm = AccompanyDownloadManager.getInstance();
                switch (v.getId()) {
                    // Toggles the prompt flag and shows the checked image when it turns the flag
                    // off. The flag is static, so the change affects every later tap, not just
                    // this popup.
                    case R.id.net_state_radio: {
                        if (NetworkState.enabled) {
                            radioView.setImageResource(R.drawable.report_checkbox_true);
                            NetworkState.enabled = false;
                        } else {
                            radioView.setImageResource(R.drawable.report_checkbox_false);
                            NetworkState.enabled = true;
                        }
                        break;
                    }
                    case R.id.net_state_ok: {
                        // Same reset-or-resume choice as handleAccompanyAction, except that a
                        // stored task found for the id replaces this popup's entity field.
                        if (actionType == 1024 || actionType == 2048) {
                            String status = Environment.getExternalStorageState();
                            if (!Environment.MEDIA_MOUNTED.equals(status)) {
                                ToastUtils.show(context, "对不起！未找到SD卡", Toast.LENGTH_SHORT);
                                // Breaking here skips dismiss, so the popup stays open after the
                                // toast; the breaks at the storage checks below do the same.
                                break;
                            }
                            int progress = AccompanyDownloadManager.getInstance()
                                    .getProgress(entity.getBzId());
                            int redSong = IntValueStore.getHighByte(progress);
                            int redLyric = IntValueStore.getMiddleByte(progress);
                            if (redSong > 0 || redLyric > 0) {
                                AccompanyTrack task = AccompanyDownloadManager
                                        .getInstance().getTaskById(entity.getBzId());
                                if (task != null) {
                                    entity = task;
                                }
                                dm.resetTask(entity, redSong, redLyric,
                                        IntValueStore.getLowByte(progress));
                            } else {
                                dm.resumeTask(entity);
                            }
                        } else if (actionType == 0) {
                            String status = Environment.getExternalStorageState();
                            if (!Environment.MEDIA_MOUNTED.equals(status)) {
                                ToastUtils.show(context, "对不起！未找到SD卡", Toast.LENGTH_SHORT);
                                break;
                            }
                            // 加入下载队列
                            double size = StorageUtils.getAvailableSize("MB") - StorageUtils.getTotalSize("MB");
                            Logger2.debug(TAG, size + "MB" + " space available");
                            if (size < 10) {
                                ToastUtils.showShort(context, context.getResources()
                                                .getString(R.string.accomapny_download_storage_warning)
                                );
                                break;
                            }
                            String songName = entity.getAddUser();
                            if (songName != null && !"".equals(songName)) {
                                ToastUtils.showShort(context, String.format(songFormat, songName));
                            }

                            // fill empty file names from their fallback fields
                            if (MiscUtils.isEmptyString(entity.getLyricFile(), false))
                            {
                                entity.setLyricFile(entity.getCaptionSortKey());
                            }
                            if (MiscUtils.isEmptyString(entity.getTslFile(), false))
                            {
                                entity.setTslFile(entity.getCaptionKey());
                            }
                            if (MiscUtils.isEmptyString(entity.getSortKey(), false))
                            {
                                entity.setSortKey(entity.getSingerKey());
                            }

                            // Queues the task without checking the network again, unlike the
                            // handler's own path.
                            dm.addTask(entity);
                        }
                        dismiss();
                        break;
                    }
                    // Cancel only closes the popup; no task is added, resumed or reset.
                    case R.id.net_state_cancle: {
                        dismiss();
                        break;
                    }
                }
            }
        }
    }
}
