/*
 * Shows a shared song list five names at a time and reacts to phone shakes and broadcasts.
 * onCreate starts a ShakeDetector whose listener posts shakeRunnable one second after the last
 * shake. It also registers a receiver whose command codes insert the next queued packet, refresh
 * the room label or post reloadRunnable, and initViews posts refreshRunnable for the first
 * download. Page position lives in static fields shared with the package's helper runnables and
 * callbacks, and onDestroy resets currentPage and NetworkState.recording and clears
 * NetworkState.roomList. A static quicksort orders RecordInfo lists by descending score.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdaren.packet.UserInfoPacket;
import com.pelmezo.ktvdaren.shake.ShakeDetector;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.RoomSyncService;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.RecordInfo;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShakeSongActivity extends BasicActivity {

    MoreShakeReceiver shakeReceiver;

    /**
     * Slot i is bound to songNameIds[i] in initViews; showSongPage assumes exactly five slots,
     * which is also its page size.
     */
    private TextView[] songNameViews = new TextView[5];
    private int[] songNameIds = {
            R.id.songname1, R.id.songname2,
            R.id.songname3, R.id.songname4,
            R.id.songname5
    };

    LoadingDataProgress loadingProgress;

    private ImageButton goBackButton;
    private ImageButton refreshButton;

    private ShakeDetector shakeManager;

    private ImageView shakeImage;
    private TextView roomText;

    private RoomSyncService mediaInserter;

    /**
     * Built on the thread that creates the activity, so all posted runnables run there one at a
     * time; callers remove before posting so at most one copy of each is queued.
     */
    Handler handler = new Handler();
    int userId = 0;

    /**
     * Each runnable keeps a reference to this activity. refreshRunnable is posted by
     * downloadUserData, shakeRunnable by a shake and reloadRunnable by broadcast command 16.
     */
    private Runnable refreshRunnable = new UserDataDownloadRunnable(this);
    private Runnable shakeRunnable = new SelectedDataRunnable(this);
    private Runnable reloadRunnable = new ShakeSongSender(this);
    Runnable updateRunnable = new ShakeSongRefresher(this);

    /**
     * Static, so these values are shared by every instance and outlive the activity; swapBuffer is
     * the scratch copy used by swapSongs.
     */
    static RecordInfo swapBuffer;
    /**
     * showSongPage reads pageCount and songCount, but this class never assigns them; only
     * currentPage is changed here.
     */
    static int pageCount = 0, currentPage = 0, songCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        super.setContentView(R.layout.shake_song_activity);

        // Empties the list left by an earlier session so it cannot be paged through. The null
        // check applies only here: showSongPage and onDestroy use roomList without one.
        if (NetworkState.roomList != null) NetworkState.roomList.clear();
        mediaInserter = RoomSyncService.getInstance(getApplication());
        shakeManager = new ShakeDetector(getApplication());
        shakeManager.addListener(new ShakeSongListener());
        shakeManager.start();
        // Only broadcasts with this action reach MoreShakeReceiver, and each must carry an int
        // extra "MoreShake".
        IntentFilter filter = new IntentFilter("com.pelmezo.pocketktv.activity.ShakeSongActivity");
        shakeReceiver = new MoreShakeReceiver();
        registerReceiver(shakeReceiver, filter);

        // A result of 0 means no account, which loadUserMusic treats as failure.
        userId = AccountManager.getInstance().getCurrentUid(this);

        initViews();

        ActivityStack.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * With userId 0, no request is made and UserInfoFailRunnable is posted to the main looper, so
     * this may be called from any thread. Otherwise it asks the service for the first ten records
     * (RecordStart=0, RecordCount=10) and passes the reply and callback to ShakeSongListCallback.
     */
    void loadUserMusic(Runnable callback, int userId) {
        if (userId == 0) {
            android.os.Handler mHandler = new android.os.Handler(
                    Looper.getMainLooper());
            mHandler.post(new UserInfoFailRunnable(this));
        } else {
            String requestParam = "Userid=" + userId + "&RecordStart=0&RecordCount=10";
            ServiceRequest sr = new ServiceRequest(
                    "UserMusicService.aspx", "SearchAllUserMusic",
                    requestParam, new Object[]{

            });

            sr.execute(new ShakeSongListCallback(this, callback));
        }

    }


    /**
     * currentPage is the page shown on this call and is advanced afterwards. Example with
     * songCount 12 and pageCount 3: the first call shows 0–4, the next shows 5–9, and the third
     * shows 10–11 (rest 2), wraps currentPage to 0 and sets recording true. If pageCount is not
     * above currentPage, every slot stays hidden.
     */
    final void showSongPage() {
        // An empty list returns before the slots are cleared, so the previous page stays on
        // screen.
        if (NetworkState.roomList.size() == 0) return;

        for (int i = 0; i < 5; ++i) {
            songNameViews[i].setText("");
            songNameViews[i].setVisibility(View.INVISIBLE);
        }

        if (pageCount == currentPage + 1) {
            // A remainder of 0 means the last page is full; for example, songCount 10 shows five
            // names.
            int rest = songCount % 5;

            if(rest == 0 ){
                for (int i = 0; i < 5; ++i) {
                    songNameViews[i].setVisibility(View.VISIBLE);
                    songNameViews[i].setText(
                            NetworkState.roomList.get(currentPage * 5 + i).getSongName());
                }
            }else{
                for (int i = 0; i <rest; ++i) {
                    songNameViews[i].setVisibility(View.VISIBLE);
                    songNameViews[i].setText(
                            NetworkState.roomList.get(currentPage * 5 + i).getSongName());
                }
            }
            currentPage = 0;
            NetworkState.recording =true;
        } else if (pageCount > currentPage + 1) {
            for (int i = 0; i < 5; ++i) {
                songNameViews[i].setVisibility(View.VISIBLE);
                songNameViews[i].setText(
                        NetworkState.roomList.get(currentPage * 5 + i).getSongName());
            }
            currentPage++;
            NetworkState.recording = false;
        } else {
            for (int i = 0; i < 5; ++i) {
                songNameViews[i].setVisibility(View.INVISIBLE);
            }
        }
        shakeImage.setVisibility(View.VISIBLE);
    }


    /**
     * Binds the five name slots hidden, sets up the loading indicator and buttons, and then queues
     * the first download.
     */
    private void initViews() {
        for (int i = 0; i < 5; ++i) {
            songNameViews[i] = (TextView) findViewById(songNameIds[i]);
            songNameViews[i].setVisibility(View.INVISIBLE);
        }
        loadingProgress = (LoadingDataProgress) this
                .findViewById(R.id.zuopin_loading);
        loadingProgress.setVisibility(View.INVISIBLE);
        if (loadingProgress != null) {
            // Enabling the indicator lets onWindowSelected show the loading text again later.
            loadingProgress.setEnable(true);
            loadingProgress.showLoading("加载歌曲信息", 0);
        }

        goBackButton = (ImageButton) findViewById(R.id.more_shake_goback);
        goBackButton.setOnClickListener(new ShakeSongCloseListener(this));
        refreshButton = (ImageButton) findViewById(R.id.more_shake_refresh);
        refreshButton.setOnClickListener(new ShakeSongRetryListener(this));
        shakeImage = (ImageView) findViewById(R.id.more_shake_image);
        shakeImage.setVisibility(View.INVISIBLE);
        roomText = (TextView) findViewById(R.id.more_shake_room);
        // Initial room label; broadcast command 15 rewrites it when serverIp is set.
        roomText.setText("已绑定" + NetworkState.serverIp + "房间");

        downloadUserData();
    }

    /**
     * Removes before posting, so repeated calls leave a single pending run of refreshRunnable.
     */
    public void downloadUserData() {
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        }
    }

    /**
     * Peeks the head packet, sends its fields through RoomSyncService, and only then dequeues it,
     * so a packet leaves NetworkState.helper only after sendRequest returns. An empty queue only
     * shows a toast.
     */
    public void insertNextSong() {
        if (!NetworkState.helper.isEmpty()) {
            UserInfoPacket pkt = new UserInfoPacket();
            pkt = NetworkState.helper.peek();
            Log.d("Shake", "getMediaGroup" + pkt.getUserLevel());
            mediaInserter.sendRequest(pkt.getUserId(), pkt.getIntro(),pkt.getGender(),pkt.getTags(),pkt.getNickname(), pkt.getUserLevel());
            NetworkState.helper.dequeue();
        } else {
            ToastUtils.showShort(this, "没有歌曲数据，插歌失败！");
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, so broadcasts stop arriving once the
        // activity is gone.
        unregisterReceiver(shakeReceiver);
        if (NetworkState.roomList.size() != 0) {
            NetworkState.roomList.clear();
        }
        shakeManager.stop();
        shakeManager = null;
        // Only currentPage is reset; pageCount and songCount keep their static values for the next
        // instance.
        currentPage = 0;
        NetworkState.recording = false ;
        ActivityStack.remove(this);
        super.onDestroy();
    }

    /**
     * Sorts s over the half-open range [first, last) by descending score. Example with scores
     * [3,9,5] and range 0 to 3: partition returns 1 and leaves [9,5,3], and both sub-ranges [0,1)
     * and [2,3) are single items.
     */
    static void quickSort(ArrayList<RecordInfo> s, int first, int last) {
        if (first < last) {
            int q = partition(s, first, last);
            quickSort(s, first, q);
            quickSort(s, q + 1, last);
        }
    }

    /**
     * Lomuto scheme with the element at last-1 as pivot. Items scoring at or above the pivot are
     * moved to the front, and the pivot ends at the returned index. Equal scores all go left, so
     * many ties give lopsided splits.
     */
    private static int partition(ArrayList<RecordInfo> arr, int first, int last) {
        RecordInfo x = arr.get(last - 1);
        int i = first - 1;
        for (int j = first; j < last - 1; j++)
            if (arr.get(j).getScore() >= x.getScore()) {
                i = i + 1;
                swapSongs(arr, i, j);
            }
        swapSongs(arr, i + 1, last - 1);
        return (i + 1);
    }

    /**
     * Exchanges the contents of the two records field by field instead of their list positions.
     * Each object stays in its slot, so anything holding a reference sees its data change. Only
     * these nine properties move.
     */
    private static void swapSongs(ArrayList<RecordInfo> arr, int i, int j) {
        swapBuffer = new RecordInfo(arr.get(j).getMusicId(), arr.get(j).getSongName(), arr.get(j).getUploadTime(), arr.get(j)
                .getSinger(), arr.get(j).getPlayCount(), arr.get(j).getScore(), arr.get(j).getFileUrl(), arr.get(j).getCoverUrl(), arr
                .get(j).getRemark());

        arr.get(j).setRemark(arr.get(i).getRemark());
        arr.get(j).setSinger(arr.get(i).getSinger());
        arr.get(j).setCoverUrl(arr.get(i).getCoverUrl());
        arr.get(j).setUploadTime(arr.get(i).getUploadTime());
        arr.get(j).setScore(arr.get(i).getScore());
        arr.get(j).setMusicId(arr.get(i).getMusicId());
        arr.get(j).setPlayCount(arr.get(i).getPlayCount());
        arr.get(j).setSongName(arr.get(i).getSongName());
        arr.get(j).setFileUrl(arr.get(i).getFileUrl());

        arr.get(i).setRemark(swapBuffer.getRemark());
        arr.get(i).setSinger(swapBuffer.getSinger());
        arr.get(i).setCoverUrl(swapBuffer.getCoverUrl());
        arr.get(i).setUploadTime(swapBuffer.getUploadTime());
        arr.get(i).setScore(swapBuffer.getScore());
        arr.get(i).setMusicId(swapBuffer.getMusicId());
        arr.get(i).setPlayCount(swapBuffer.getPlayCount());
        arr.get(i).setSongName(swapBuffer.getSongName());
        arr.get(i).setFileUrl(swapBuffer.getFileUrl());
    }

    /**
     * Scans every entry of NetworkState.pendingIds without stopping at a match, logging each one.
     * Returns true if any entry equals songIDToGet and false for an empty list.
     */
    public static boolean isSongInList(int songIDToGet) {
        boolean hasSong = false;
        for (int i = 0; i < NetworkState.pendingIds.size(); ++i) {
            int pendingId = NetworkState.pendingIds.get(i).intValue();
            Logger2.debug("ShakeSongActivity", "ss="+pendingId);
            if (pendingId == songIDToGet) {
                hasSong = true;
            }
        }
        return hasSong;
    }

    @Override
    public void onWindowSelected() {
        super.onWindowSelected();
        // Shows the loading text again when the window comes back while loading is still enabled.
        if(loadingProgress != null && loadingProgress.isLoadingEnabled()){
            loadingProgress.showLoading("加载歌曲信息", 0);
        }
    }

    @Override
    public void onWindowDeselected() {
        super.onWindowDeselected();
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

    class ShakeSongListener implements ShakeDetector.ShakeListener{

        @Override
        public void onShake() {
            Logger2.info("ShakeSongActivity", "--->手机被摇动");
            // Cancels any pending run before posting again, so a burst of shakes runs
            // shakeRunnable once, one second after the last shake.
            if(shakeRunnable!=null){
                handler.removeCallbacks(shakeRunnable);
                handler.postDelayed(shakeRunnable,1000);
            }
        }
    }

    private class MoreShakeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Throws if the broadcast has no extras. A missing key yields 0, which falls to the
            // default case.
            int cmd = intent.getExtras().getInt("MoreShake");

            switch (cmd) {
                case 14:
                    Logger2.debug("ShakeSongActivity", "shake event received, insert song...");
                    insertNextSong();
                    break;
                case 15:
                    // Leaves the label unchanged while no server address is known.
                    if (NetworkState.serverIp != null) {
                        roomText.setText("已绑定" + NetworkState.serverIp + "房间");
                    }
                    break;
                case 16:
                    if (reloadRunnable != null) {
                        handler.removeCallbacks(reloadRunnable);
                        handler.post(reloadRunnable);
                    }
                    break;
                default:
                    break;
            }

        }

    }

}
