/*
 * Runs a player screen for the favourite-song list. A three-page pager holds the song list, the
 * main info panel and the lyrics, over a cycling cover-image background, and seek bars and play
 * controls drive a bound MusicService through MusicPlayControl. onStart registers
 * PlayerStatusReceiver and binds the service, and playlist, progress, state and completion updates
 * then arrive as broadcasts handled by that receiver. Each song change goes through prepareSong:
 * it copies the selected SongDetail into fields, refreshes the UI, restarts cover loading,
 * requests song info and lyrics, and builds the play intent. ThemeShowThread decodes the next
 * cover under coverLock and posts it to the main thread. onStop pauses that thread and recycles
 * bitmaps, and onResume restarts it.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.ViewListPagerAdapter;
import com.pelmezo.ktvdaren.favorites.MusicCollectedHelper;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdaren.global.PlayConfig;
import com.pelmezo.ktvdaren.intergral.PresentDisplayAty;
import com.pelmezo.ktvdaren.model.CircleImageView;
import com.pelmezo.ktvdaren.model.LrcShowListView;
import com.pelmezo.ktvdaren.model.NewViewPager;
import com.pelmezo.ktvdaren.model.TransChildrenFrameLayout;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.popup.PopupMenu;
import com.pelmezo.ktvdaren.popup.PopupMenuDialog;
import com.pelmezo.ktvdaren.popup.ShareDialog;
import com.pelmezo.ktvdaren.recording.LrcParser;
import com.pelmezo.ktvdaren.recording.TslFile;
import com.pelmezo.ktvdaren.services.MusicService;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.MusicPlayControl;
import com.pelmezo.ktvdaren.util.NetworkTypeUtils;
import com.pelmezo.ktvdaren.util.ScreenUtil;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.database.FriendsDbManager;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.model.ImageSet;
import com.pelmezo.ktvdarenlib.model.LoopCursor;
import com.pelmezo.ktvdarenlib.model.MediaItem;
import com.pelmezo.ktvdarenlib.model.ItemList;
import com.pelmezo.ktvdarenlib.model.RandomItemPicker;
import com.pelmezo.ktvdarenlib.model.CurrentItem;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.model.SongInfo;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.GiftMessage;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.util.BitmapUtils;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 我的收藏
 */
public class MyFavoratePlaySongActivity extends BaseAty implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Set true in onResume and false in onPause, so it is true only while this screen is in the
     * foreground; being static, other code can read it without a reference to the activity.
     */
    public static boolean isRunning = false;

    // 列表循环、单曲循环、随机播放
    private final static int[] playModes = new int[] {
            2,
            0,
            4
    };

    /**
     * Parallel to playModes: entry i is the icon for playModes[i], so modeIndex picks both the
     * mode value and its icon.
     */
    private final static int[] playModeIcons = new int[] {
            R.drawable.playsong_new_mode_loop_all,
            R.drawable.playsong_new_mode_loop_single,
            R.drawable.playsong_new_mode_random
    };

    /**
     * The parent of imageSwitcher, obtained by cast in bindViews; setupListeners hands it a
     * PanelTransformListener.
     */
    TransChildrenFrameLayout transformContainer;
    ImageSwitcher imageSwitcher;
    private View dimLayer;
    private NewViewPager viewPager;
    private RelativeLayout titleBar;
    private LinearLayout pageIndicatorBar;
    /**
     * One dot per pager page (list, main, lyrics); onPageSelected lights the selected one and dims
     * the other two.
     */
    private ImageView[] pageIndicators;

    private ImageButton backButton;
    private TextView titleText;
    private TextView singerText;
    private ImageButton messageButton;
    private ImageButton menuButton;

    /**
     * Page 1 of the pager: a FrameLayout that wraps the inflated main layout, whose root is pinned
     * to the bottom.
     */
    private ViewGroup mainPanel;
    private CircleImageView userHeadView;
    private TextView userNicknameText;
    TextView listenedCountText;
    TextView flowerCountText;
    private ImageButton playButton;
    TextView signatureText;
    private TextView bottomNicknameText;
    private TextView chorusNicknameText;
    private CircleImageView chorusHeadView;
    private LinearLayout morePanel;
    /**
     * Both seek bars get max 1000, so progress is in per-mille of the song; every programmatic
     * update writes the same value to this bar and controlSeekBar.
     */
    private SeekBar morePanelSeekBar;
    private TextView moreDuration;
    private TextView moreRemain;
    
    private View flowerButton;
    private View giftButton;
    private View followButton;
    private View commentButton;
    private View shareButton;
    TextView followText;

    /**
     * Inflated without a parent and moved by movePanelToPage between listPanel and lyricPanel as
     * the pager scrolls, so it sits at the bottom of whichever side page is coming into view.
     */
    private View controlPanel;
    private SeekBar controlSeekBar;
    private TextView controlDuration;
    private TextView controlRemain;
    private ImageButton controlPlayButton;
    private ImageButton controlPrevButton;
    private ImageButton controlNextButton;
    private ImageButton controlModeButton;
    private ImageButton likeButton;

    private ViewGroup lyricPanel;
    LrcShowListView lyricView;
    private TextView lyricHintText;

    private ViewGroup listPanel;
    private ListView songListView;
    private TextView listHeaderText;
    SongListAdapter songAdapter;

    /**
     * Id of the current account, or 0 when AccountManager returns no user; follow, comment and
     * flower actions check for 0 to require login.
     */
    int userId;

    /**
     * Counters of decoded and recycled bitmaps; they are only incremented and written to the log.
     */
    static int decodedBitmapCount = 0;
    static int recycledBitmapCount = 0;
    /**
     * runAfterSongLoaded runs its action at once when this is non-null and otherwise loads user
     * info first with UserInfoLoadTask2.
     */
    ChorusDetail songInfo = null;

    /**
     * Filled by loadFavoriteEntity from SongDetail.getSongId(); it identifies the song's owner in
     * fallback URLs, follow, blacklist, gift and comment requests.
     */
    int songOwnerId;
    int songId;
    /**
     * Row of the song being shown: -1 until prepareSong runs, then clamped into the adapter range;
     * the adapter draws the cursor icon on this row.
     */
    int selectedPosition;

    String ownerNickname;
    String ownerHeadName;
    String ownerHeadBaseUrl;
    private String songUrlBase;
    private String songFileName;
    /**
     * songDuration comes from SongDetail.getTimestamp() and fileLength from getDuration(); the
     * like branch of onClick writes them back the same way, so the two mappings must change
     * together.
     */
    private int songDuration;
    private int fileLength;
    String songTitle;
    private boolean isChorus;

    private int chorusUserId;

    private String chorusNickname;

    private String chorusHeadName;
    private String chorusHeadBaseUrl;

    private String songCoverName;

    private String songDescription;

    private String songIntro;
    int listenCount;
    int flowerCount;

    /**
     * lyricType 0 means a .tsl file and 1 a .lrc file; a blank name or type -1 makes loadLyric
     * show the failure hint instead of downloading.
     */
    String lyricFileName;
    int lyricType;

    /**
     * Copied from SongDetail.getLevel(); followUser and resetPlayerUi switch on it, and -3 flips
     * the menu entry to the remove-from-blacklist wording.
     */
    int blacklistState = 0;
    /**
     * Copied from SongDetail.getBitrate(); a value of -4 makes follow, share and flower actions
     * stop with a toast, and openComments forwards it as IsBlackList.
     */
    int privacyState;

    /**
     * Next cover to display. It is written by ThemeShowThread and onResume, shown and cleared by
     * onResume, and recycled by onStop; all of this happens inside coverLock.
     */
    Bitmap pendingBitmap;
    /**
     * Image sets saved for the current song id; reloadSong replaces the list, and the like action
     * saves a copy of it back under the same id.
     */
    private volatile List<ImageSet> favoriteSongs;
    /**
     * Cover file names relative to MusicCache's data dir, kept free of duplicates by addCoverPath;
     * reloadSong clears it under coverLock when the song changes.
     */
    private List<String> coverPaths;
    private ThemeShowThread themeThread;

    /**
     * Reads the account id, the starting song id and the saved play mode. The song id comes from
     * the "songId" extra unless a MediaItem "item" extra is present, whose track number wins.
     * AccountChangeReceiver calls this again after an account switch.
     */
    private void readIntentArgs() {
        UserInfoEntity account = AccountManager.getInstance().getCurrentUser(this);
        if (account != null) {
            userId = account.getUserid();
        }
        selectedPosition = -1;
        songId = getIntent().getIntExtra("songId", 0);
        MediaItem item = (MediaItem) getIntent().getSerializableExtra("item");
        if (item != null) {
            songId = item.getTrackNo();
        }
        // Example: a stored value of 4 matches playModes[2], so modeIndex becomes 2; a stored
        // value such as 1, absent from playModes, falls through to index 0.
        int type = PlayConfig.loadInt(this, "mode_my_favorate", 2);
        int i;
        for (i = 0; i < MyFavoratePlaySongActivity.playModes.length; ++i) {
            if (type == MyFavoratePlaySongActivity.playModes[i]) {
                modeIndex = i;
                break;
            }
        }
        // i reaches playModes.length only when the loop ended without a break, meaning no entry
        // matched the stored value.
        if (i == MyFavoratePlaySongActivity.playModes.length) {
            modeIndex = 0;
        }
    }

    /**
     * When true, showGiftIcon swaps the gift image but does not start giftAnimation.
     */
    boolean animationSkipped = false;

    /**
     * ImageSwitcher asks this factory for its two children; each is a full-size, centre-cropped
     * ImageView with a transparent background, so cover bitmaps of any aspect fill the screen.
     */
    class ImageSwitcherFactory implements ViewSwitcher.ViewFactory {

        @Override
        public View makeView() {
            ImageView view = new ImageView(MyFavoratePlaySongActivity.this);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setBackgroundColor(0);
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return view;
        }
    }

    private Animation giftAnimation;

    ImageView presentImage;

    /**
     * Builds the gift effect: a 200 ms decelerating scale-in, then from 600 ms a 200 ms fade-out,
     * giving an 800 ms set that holds the icon for about 400 ms in between.
     */
    private void initAnimations() {
        AnimationSet set = new AnimationSet(true);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_in);
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator(2.0f));
        set.addAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        anim.setDuration(200);
        anim.setStartOffset(600);
        set.addAnimation(anim);

        set.setDuration(800);
        this.giftAnimation = set;
        giftAnimation.setAnimationListener(new PanelAnimationListener(this));
    }

    /**
     * readIntentArgs must run before setupListeners, which uses modeIndex for the mode icon. The
     * account receiver registered here lives until onDestroy, while playerReceiver is only created
     * here and is registered in onStart and unregistered in onStop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_song_aty);

        readIntentArgs();
        bindViews();
        setupListeners();
        initAnimations();

        accountReceiver = new AccountChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AccountManager.CUR_ACCOUNT_CHANGED_ACTION);
        registerReceiver(accountReceiver, intentFilter);

        playerReceiver = new PlayerStatusReceiver();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Registers the player receiver before binding the service, so broadcasts are listened to only
     * between onStart and onStop; the registered flag makes repeat calls harmless.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (playerReceiver != null && !playerReceiver.isRegistered()) {
            playerReceiver.register();
        }
        bindService(new Intent(this, MusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * True from onServiceConnected until onStop unbinds or the service disconnects; onStop checks
     * it so unbindService runs only for an active binding.
     */
    private boolean serviceBound = false;
    private ServiceConnection serviceConnection = new MusicServiceConnection();
    /**
     * Set on the first resume and consumed once by the get_playlist branch of
     * PlayerStatusReceiver, which then picks a play model and starts the selected song.
     */
    private boolean resumePlayOnConnect = false;
    /**
     * Set by onPause while the player is not stopped; when the service connects again,
     * onServiceConnected re-prepares the service's current index and clears the flag.
     */
    private boolean wasPausedBeforeBind;

    /**
     * Restarts the cover cycle and, after the first resume, mirrors the global player's state on
     * the icons and seek bars if it is still playing this song.
     */
    @Override
    protected void onResume() {
        super.onResume();

        isRunning = true;

        // coverLock is held because ThemeShowThread also writes pendingBitmap. The next cover is
        // decoded right away into the displayed child, or the default picture is decoded when
        // there is no cover yet.
        synchronized (coverLock) {
            if (themeThread != null) {
                themeThread.paused = false;
            }
            pendingBitmap = loadNextCover();

            View child = imageSwitcher.getChildAt(imageSwitcher.getDisplayedChild());
            if (child != null) {
                if (pendingBitmap == null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playsong_new_default);
                    ((ImageView) child).setImageBitmap(bitmap);
                    ++decodedBitmapCount;
                    defaultBitmapShown = true;
                    Log.d("FavoratePlaySongAty", "decodedBitmap0: " + decodedBitmapCount);
                } else {
                    ((ImageView) child).setImageDrawable(new BitmapDrawable(getResources(), pendingBitmap));
                    defaultBitmapShown = false;
                    pendingBitmap = null;
                }
            }
        }
        // On the first resume the playlist has not arrived, so syncing is left to the get_playlist
        // broadcast via resumePlayOnConnect.
        if (firstResume) {
            resumePlayOnConnect = true;
            firstResume = false;
            return;
        }

        // Only when the global player is on this song id are the icon, times and seek bars copied
        // from AppCleanup; otherwise the play icon is shown.
        if (AppCleanup.getCurrentSongId() == songId) {
            playbackCancelled = false;
            if (AppCleanup.isStopped()) {
                showPlayIcon();
            } else {
                showPauseIcon();
                resumePlayOnConnect = false;
            }
            int duration = AppCleanup.getDuration();
            int curPos = AppCleanup.getPosition();

            String s = MiscUtils.formatDuration(duration);
            moreDuration.setText(s);
            controlDuration.setText(s);

            // Clamped so the remaining time never shows negative: duration 180000 with position
            // 181000 gives -1000, shown as "-" plus the formatted zero.
            int remaining = duration - curPos;
            if (remaining < 0) {
                remaining = 0;
            }
            s = "-" + MiscUtils.formatDuration(remaining);
            moreRemain.setText(s);
            controlRemain.setText(s);

            if (duration > 0 && !userSeeking) {
                // Per-mille progress: position 45000 of duration 180000 gives 0.25 * 1000 = 250.
                // The bars are left alone while the user drags, or when the duration is 0.
                int progress = (int) (curPos / (float) duration * 1000);
                morePanelSeekBar.setProgress(progress);
                controlSeekBar.setProgress(progress);
            }
        } else {
            showPlayIcon();
        }
    }

    /**
     * Cleared by the first onResume, so only that call takes the early-return path.
     */
    private boolean firstResume = true;

    /**
     * Clears isRunning and records whether playback was active so the next service connection
     * re-syncs the shown song.
     */
    @Override
    protected void onPause() {
        super.onPause();

        isRunning = false;

        if (!AppCleanup.isStopped()) {// 服务重新连接时刷新当前歌曲
            wasPausedBeforeBind = true;
        }

    }

    /**
     * If the player is still running, the service posts a notification for this activity class; if
     * it is stopped, the service is stopped. Then the binding and receiver are released, the mode
     * is saved, and the cover bitmaps are freed.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (musicService != null) {
            if (!AppCleanup.isStopped()) {
                Log.d("AppTag", "PlaySongAty::onStop() postNotification");
                musicService.postNotification(getClass());
            } else if (AppCleanup.isStopped()) {
                stopService(new Intent(this, MusicService.class));
            }
        }
        if (serviceBound && serviceConnection != null) {
            unbindService(serviceConnection);
            serviceBound = false;
            Log.d("FavoratePlaySongAty", "unbindService");
        }
        if (playerReceiver != null && playerReceiver.isRegistered()) {
            playerReceiver.unregister();
        }
        // The mode value itself is stored, not modeIndex, so readIntentArgs maps it back through
        // playModes on the next launch.
        PlayConfig.saveInt(this, "mode_my_favorate", MyFavoratePlaySongActivity.playModes[modeIndex]);

        // Pausing the theme thread, recycling pendingBitmap and clearing the switcher share
        // coverLock with the thread's decode-and-post step, so they do not interleave with it.
        synchronized (coverLock) {
            if (themeThread != null) {
                themeThread.paused = true;
            }
            if (pendingBitmap != null) {
                if (!pendingBitmap.isRecycled()) {
                    pendingBitmap.recycle();
                    ++recycledBitmapCount;
                }
                pendingBitmap = null;
                Log.d("FavoratePlaySongAty", "recycledBitmap0: " + recycledBitmapCount);
            }
            // Each child's drawable is detached before its bitmap is recycled, so the ImageView no
            // longer references a recycled bitmap when it next draws.
            for (int i = 0; i < imageSwitcher.getChildCount(); ++i) {
                View child = imageSwitcher.getChildAt(i);
                if (child != null && child instanceof ImageView) {
                    ImageView iv = (ImageView) child;
                    Drawable d = iv.getDrawable();
                    iv.setImageDrawable(null);
                    if (d != null && d instanceof BitmapDrawable) {
                        Bitmap b = ((BitmapDrawable) d).getBitmap();
                        if (b != null) {
                            if (!b.isRecycled()) {
                                b.recycle();
                                ++recycledBitmapCount;
                            }
                            Log.d("FavoratePlaySongAty", "recycledBitmap1: " + recycledBitmapCount);
                        }
                    }
                }
            }
        }
        // Drops the drawing caches that setupListeners enabled on these text views, then requests
        // a garbage collection.
        singerText.destroyDrawingCache();
        userNicknameText.destroyDrawingCache();
        bottomNicknameText.destroyDrawingCache();
        chorusNicknameText.destroyDrawingCache();
        signatureText.destroyDrawingCache();
        listHeaderText.destroyDrawingCache();
        System.gc();
    }

    private void showPlayIcon() {
        controlPlayButton.setImageResource(R.drawable.playsong_new_playcontrol_play);
        playButton.setImageResource(R.drawable.playsong_new_play);
    }

    private void showPauseIcon() {
        controlPlayButton.setImageResource(R.drawable.playsong_new_playcontrol_pause);
        playButton.setImageResource(R.drawable.playsong_new_pause);
    }

    /**
     * Linear search by track number; returns -1 when absent, and callers substitute position 0 for
     * -1.
     */
    private int findPositionBySongId(int id) {
        int count = songAdapter.getCount();
        for (int i = 0; i < count; ++i) {
            if (songAdapter.getSong(i).getTrackNo() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Looks up title-bar views and builds the three pager pages plus the floating control panel;
     * setupListeners then wires them, so it must run first.
     */
    private void bindViews() {
        imageSwitcher = (ImageSwitcher) findViewById(R.id.playsong_new_imageswitcher);
        dimLayer = findViewById(R.id.playsong_new_dim_layer);
        viewPager = (NewViewPager) findViewById(R.id.playsong_new_viewpager);
        titleBar = (RelativeLayout) findViewById(R.id.playsong_new_layout_title);
        pageIndicatorBar = (LinearLayout) findViewById(R.id.playsong_new_page_indicator);
        transformContainer = (TransChildrenFrameLayout) imageSwitcher.getParent();

        backButton = (ImageButton) titleBar.findViewById(R.id.playsong_new_bttn_back);
        titleText = (TextView) titleBar.findViewById(R.id.playsong_new_txt_title);
        singerText = (TextView) titleBar.findViewById(R.id.playsong_new_txt_singer);
        messageButton = (ImageButton) titleBar.findViewById(R.id.play_song_ibtn_msg);
        menuButton = (ImageButton) titleBar.findViewById(R.id.play_song_ibtn_menu);

        mainPanel = createMainPanel();
        controlPanel = createControlPanel();
        // setLyricPanel stores the whole lyric panel container. getLyricPanel returns that same
        // container.
        setLyricPanel(createLyricPanel());
        listPanel = createListPanel();

        // Three indicators, matching the three pages that setupListeners gives the pager.
        pageIndicators = new ImageView[3];
        pageIndicators[0] = (ImageView) pageIndicatorBar.findViewById(R.id.playsong_new_page_indicator_0);
        pageIndicators[1] = (ImageView) pageIndicatorBar.findViewById(R.id.playsong_new_page_indicator_1);
        pageIndicators[2] = (ImageView) pageIndicatorBar.findViewById(R.id.playsong_new_page_indicator_2);

        // Container for presentImage, which setupListeners sizes, centres and adds.
        presentContainer = (RelativeLayout) this.findViewById(R.id.frame_layout_play_present_show);
        presentImage = new ImageView(this);
    }

    private RelativeLayout presentContainer;

    /**
     * The panel is inflated with no parent; it is attached only when movePanelToPage adds it to
     * the list or lyric page.
     */
    private View createControlPanel() {
        View controlPanelNew = LayoutInflater.from(this).inflate(R.layout.play_song_play_control_panel, null);

        controlSeekBar = (SeekBar) controlPanelNew.findViewById(R.id.playsong_new_seekbar2);
        controlDuration = (TextView) controlPanelNew.findViewById(R.id.playsong_new_txt_duration2);
        controlRemain = (TextView) controlPanelNew.findViewById(R.id.playsong_new_txt_remain2);
        controlPlayButton = (ImageButton) controlPanelNew.findViewById(R.id.playsong_new_bttn_playcontrol_play);
        controlPrevButton = (ImageButton) controlPanelNew.findViewById(R.id.playsong_new_bttn_playcontrol_prev);
        controlNextButton = (ImageButton) controlPanelNew.findViewById(R.id.playsong_new_bttn_playcontrol_next);
        controlModeButton = (ImageButton) controlPanelNew.findViewById(R.id.playsong_new_bttn_mode);
        likeButton = (ImageButton) controlPanelNew.findViewById(R.id.playsong_new_bttn_like_it);
        return controlPanelNew;
    }

    /**
     * One touch listener shared by the control panel, the more panel and the title bar.
     */
    private View.OnTouchListener panelTouchListener = new ConsumeTouchListener2(this);

    private void setupListeners() {
        transformContainer.setTransformGetter(new PanelTransformListener(this));

        // Pager order is list (0), main (1), lyrics (2); the pager starts on page 1, which
        // onPageScrolled treats as offset 0.
        List<View> pageViewList = new ArrayList<View>();
        pageViewList.add(listPanel);
        pageViewList.add(mainPanel);
        pageViewList.add(getLyricPanel());
        viewPager.setAdapter(new ViewListPagerAdapter(pageViewList));
        viewPager.setCurrentItem(1);
        viewPager.setTransformationGetter(new PageFadeTransformer(this));
        viewPager.setOnPageChangeListener(this);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pageIndicatorBar.getLayoutParams();
        if (lp != null) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            pageIndicatorBar.setLayoutParams(lp);
        }
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.playsong_new_page_indicator_margin_top);
        // setOnPageChangeListener is installed after setCurrentItem(1), so the initial indicator
        // state is set by this direct call.
        onPageSelected(1);

        controlPanel.setOnTouchListener(panelTouchListener);

        morePanel.setOnTouchListener(panelTouchListener);

        pageOffset = 0f;

        // One listener serves both seek bars, and both use max 1000 so their per-mille values
        // match.
        SeekProgressListener seekProgressListener = new SeekProgressListener(this);
        morePanelSeekBar.setMax(1000);
        controlSeekBar.setMax(1000);
        morePanelSeekBar.setOnSeekBarChangeListener(seekProgressListener);
        controlSeekBar.setOnSeekBarChangeListener(seekProgressListener);

        playButton.setOnClickListener(this);
        controlNextButton.setOnClickListener(this);
        controlPrevButton.setOnClickListener(this);
        controlModeButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);

        flowerButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Shows the icon for the mode that readIntentArgs restored.
        controlModeButton.setImageResource(playModeIcons[modeIndex]);

        likeButton.setImageResource(R.drawable.light_large_my_favorite_p);

        titleBar.setOnTouchListener(panelTouchListener);
        titleText.setText("");
        singerText.setText("");
        backButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        if (songOwnerId == userId) {
            messageButton.setVisibility(View.INVISIBLE);
            menuButton.setVisibility(View.INVISIBLE);
        }

        refreshUserInfo();

        userNicknameText.setText("");
        bottomNicknameText.setText("");
        flowerCountText.setText("");
        listenedCountText.setText("");

        controlPlayButton.setOnClickListener(this);

        userHeadView.setOnClickListener(this);
        chorusHeadView.setOnClickListener(this);

        chorusNicknameText.setText("");

        // The adapter starts empty, so the header reads zero songs until the get_playlist
        // broadcast fills it.
        songAdapter = new SongListAdapter();
        songListView.setAdapter(songAdapter);
        String headerText = "我的收藏（" + songAdapter.getCount() + "首）";
        listHeaderText.setText(headerText);

        // The factory creates the switcher's two ImageViews; the out-animation listener reacts
        // when an outgoing cover finishes fading.
        imageSwitcher.setFactory(new ImageSwitcherFactory());
        imageSwitcher.setInAnimation(this, R.anim.fade_in);
        imageSwitcher.setOutAnimation(this, R.anim.fade_out);
        imageSwitcher.getOutAnimation().setAnimationListener(new ImageSwitchOutListener(this));

        lyricView.setLineTextViewId(R.layout.lrc_line_item_small);
        // Fading edge is 40% of the lyric area between title and control panel: content height
        // 1600, title 120 and panel 280 give (1600-120-280)*0.4 = 480 px.
        int size = (int) ((ScreenUtil.getInstance(this).getContentHeight() - getTitleHeight() - getControlPanelHeight()) * 0.4);
        lyricView.setFadingEdgeLength(size);
        lyricHintText.setOnClickListener(this);


        // These caches are destroyed again in onStop.
        singerText.setDrawingCacheEnabled(true);
        userNicknameText.setDrawingCacheEnabled(true);
        bottomNicknameText.setDrawingCacheEnabled(true);
        chorusNicknameText.setDrawingCacheEnabled(true);
        signatureText.setDrawingCacheEnabled(true);
        listHeaderText.setDrawingCacheEnabled(true);

        // The gift image is a square of play_present_size_show, centred in presentContainer.
        float showSize = getResources().getDimension(R.dimen.play_present_size_show);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) showSize, (int) showSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        presentImage.setLayoutParams(layoutParams);

        presentContainer.addView(presentImage);
    }

    /**
     * Inflating into a FrameLayout attaches the layout and returns that FrameLayout, so the root
     * gets FrameLayout.LayoutParams; the cast relies on this. The root is then bottom-aligned at
     * its natural height.
     */
    private ViewGroup createMainPanel() {
        ViewGroup container = new FrameLayout(this);
        container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.play_song_main, container);
        View root = container.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;

        userHeadView = (CircleImageView) root.findViewById(R.id.playsong_new_img_user_head);
        userNicknameText = (TextView) root.findViewById(R.id.playsong_new_txt_user_nickname);
        listenedCountText = (TextView) root.findViewById(R.id.playsong_new_txt_listened_count);
        flowerCountText = (TextView) root.findViewById(R.id.playsong_new_txt_flower_count);
        playButton = (ImageButton) root.findViewById(R.id.playsong_new_bttn_play);
        signatureText = (TextView) root.findViewById(R.id.playsong_new_txt_signature);
        bottomNicknameText = (TextView) root.findViewById(R.id.playsong_new_txt_user_nickname_bottom);
        chorusNicknameText = (TextView) root.findViewById(R.id.playsong_new_txt_chorus_user_nickname_bottom);
        chorusHeadView = (CircleImageView) root.findViewById(R.id.playsong_new_img_chorus_user_head);

        morePanel = (LinearLayout) root.findViewById(R.id.playsong_new_panel_more_operate);
        morePanelSeekBar = (SeekBar) morePanel.findViewById(R.id.playsong_new_seekbar1);
        moreDuration = (TextView) morePanel.findViewById(R.id.playsong_new_txt_duration1);
        moreRemain = (TextView) morePanel.findViewById(R.id.playsong_new_txt_remain1);

        flowerButton = morePanel.findViewById(R.id.playsong_new_bttn_flower);
        giftButton = morePanel.findViewById(R.id.playsong_new_bttn_gift);
        followButton = morePanel.findViewById(R.id.playsong_new_bttn_follow);
        commentButton = morePanel.findViewById(R.id.playsong_new_bttn_comment);
        shareButton = morePanel.findViewById(R.id.playsong_new_bttn_share);

        followText = (TextView) morePanel.findViewById(R.id.playsong_new_txt_follow);
        return container;
    }

    /**
     * The lyric list fills the space between the title bar and the control panel through top and
     * bottom margins. A hint line, hidden at first, is overlaid in the same container.
     */
    private ViewGroup createLyricPanel() {
        ViewGroup container = new FrameLayout(this);
        container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.playsong_activity_new_lyric, container);
        View root = container.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        params.topMargin = getTitleHeight();
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.bottomMargin = getControlPanelHeight();
        params.gravity = Gravity.TOP;
        lyricView = (LrcShowListView) root.findViewById(R.id.playsong_new_lyric_list);
        lyricHintText = (TextView) LayoutInflater.from(this).inflate(R.layout.lrc_line_item_small, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Places the hint 30% down the lyric area, below the title: with content 1600, title 120
        // and panel 280, (1200)*0.3 + 120 = 480 px.
        lp.topMargin = (int) ((ScreenUtil.getInstance(this).getContentHeight() - getTitleHeight() - getControlPanelHeight()) * 0.3 + getTitleHeight());
        lp.gravity = Gravity.TOP;
        lyricHintText.setVisibility(View.INVISIBLE);
        container.addView(lyricHintText, lp);
        return container;
    }

    /**
     * The list sits below the title plus an extra margin and above the control panel; the header
     * row shows the song count.
     */
    private ViewGroup createListPanel() {
        ViewGroup container = new FrameLayout(this);
        container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.playsong_activity_new_list, container);
        View root = container.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        int marginTop = getResources().getDimensionPixelSize(R.dimen.playsong_new_songlist_margin_top);
        params.topMargin = getTitleHeight() + marginTop;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.bottomMargin = getControlPanelHeight();
        params.gravity = Gravity.TOP;

        songListView = (ListView) root.findViewById(R.id.playsong_new_song_list);
        LinearLayout header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.playsong_activity_new_list_header, null);
        listHeaderText = (TextView) header.findViewById(R.id.playsong_new_txt_songlist_header);
        // The header takes ListView position 0, so ListView positions are one ahead of adapter
        // positions.
        songListView.addHeaderView(header);
        songListView.setVerticalFadingEdgeEnabled(true);
        songListView.setOnItemClickListener(new FavoriteSongItemClickListener(this));
        return container;
    }

    public View getLyricPanel() {
        return lyricPanel;
    }

    public void setLyricPanel(ViewGroup viewGroup) {
        this.lyricPanel = viewGroup;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    float pageOffset = 0f;

    /**
     * Converts the pager scroll into one offset in [-1, 1] with 0 on the main page, then dims the
     * background and moves the control panel toward the side being revealed.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Example: position 0 with offset 0.4 (60% of the list page still visible) gives -0.6;
        // position 1 with 0.3 gives 0.3; position 2 with 0 gives 1.
        switch (position) {
        case 0:
            pageOffset = positionOffset - 1;
            break;
        case 1:
            pageOffset = positionOffset;
            break;
        case 2:
            pageOffset = 1 - positionOffset;
            break;
        default:
            break;
        }

        // Dim alpha scales up to 153: an offset of -0.6 gives (int)(0.6*153) = 91, and the main
        // page at 0 is fully clear.
        int color = Color.argb((int) (Math.abs(pageOffset) * 153), 0, 0, 0);
        dimLayer.setBackgroundColor(color);

        // Caches the more panel's parent width the first time it is non-zero, which happens once
        // layout has run.
        if (panelWidth == 0) {
            panelWidth = ((View) morePanel.getParent()).getWidth();
        }
        // A positive offset means the lyric page is entering, a negative one the list page; at
        // exactly 0 the panel stays where it is.
        if (pageOffset > 0) {
            movePanelToPage(2);
        } else if (pageOffset < 0) {
            movePanelToPage(0);
        }
        controlPanel.invalidate();
        morePanel.invalidate();
    }

    int panelWidth;
    private boolean controlPanelOnLeft = false;
    private boolean controlPanelOnRight = false;

    /**
     * Moves controlPanel out of one side page and into the other at the panel's fixed height,
     * bottom-aligned. The flags stop this from reparenting on every scroll frame; removeView on a
     * group that does not hold the panel does nothing, so the first move simply adds it.
     */
    private void movePanelToPage(int page) {
        switch (page) {
        case 0:
            if (!controlPanelOnLeft) {
                if (!containsControlPanel(listPanel)) {
                    lyricPanel.removeView(controlPanel);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getControlPanelHeight(), Gravity.BOTTOM);
                    listPanel.addView(controlPanel, params);
                    controlPanelOnRight = false;
                    controlPanelOnLeft = true;
                }
            }
            break;
        case 2:
            if (!controlPanelOnRight) {
                if (!containsControlPanel(lyricPanel)) {
                    listPanel.removeView(controlPanel);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getControlPanelHeight(), Gravity.BOTTOM);
                    lyricPanel.addView(controlPanel, params);
                    controlPanelOnLeft = false;
                    controlPanelOnRight = true;
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Checks only direct children, which is where movePanelToPage adds the panel.
     */
    private boolean containsControlPanel(ViewGroup container) {
        boolean result = false;
        for (int i = 0; i < container.getChildCount(); ++i) {
            if (container.getChildAt(i) == controlPanel) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Lights the selected indicator. The list page refreshes its rows and gets a scrollbar;
     * leaving any page except lyrics resets the lyric view's offset.
     */
    @Override
    public void onPageSelected(int page) {

        for (int i = 0; i < 3; ++i) {
            if (i == page) {
                pageIndicators[i].setImageResource(R.drawable.playsong_new_page_indicator_light);
            } else {
                pageIndicators[i].setImageResource(R.drawable.playsong_new_page_indicator_dim);
            }
        }
        if (page == 0) {
            if (songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
            if (songListView != null) {
                songListView.setVerticalScrollBarEnabled(true);
            }
        } else {
            if (songListView != null) {
                songListView.setVerticalScrollBarEnabled(false);
            }
        }

        if (page != 2 && lyricView != null) {
            lyricView.setOffset(0);
        }
    }

    private int getControlPanelHeight() {
        return getResources().getDimensionPixelSize(R.dimen.playsong_new_play_control_panel_height);
    }

    private int getTitleHeight() {
        return getResources().getDimensionPixelSize(R.dimen.playsong_new_title_height);
    }

    /**
     * With no head file name the default avatar is used. Otherwise the URL is the base URL plus
     * "/" plus the encoded name, or, when the base is blank, a fixed per-user photo path built
     * from songOwnerId.
     */
    private void loadUserHead() {
        if (TextUtils.isEmpty(ownerHeadName)) {
            userHeadView.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
        } else {
            String headUrl ;
            if (CacheImageUtil.isBlankString(ownerHeadBaseUrl)) {
                headUrl = "http://www.songhost.example/userdata/" + songOwnerId + "/photo/" + URLEncoder.encode(ownerHeadName);
            } else {
                headUrl = ownerHeadBaseUrl + "/" + URLEncoder.encode(ownerHeadName);
            }
            userHeadView.loadUrlWithResource(headUrl, R.drawable.personalinfo_defaultheadimage_style2);
        }
    }

    /**
     * Builds the chorus head URL the same way as loadUserHead; with an empty name the view keeps
     * whatever it showed before.
     */
    private void loadChorusHead() {
        if (!TextUtils.isEmpty(chorusHeadName)) {
            String headUrl ;
            if (CacheImageUtil.isBlankString(chorusHeadBaseUrl)) {
                headUrl = "http://www.songhost.example/userdata/" + songOwnerId + "/photo/" + URLEncoder.encode(chorusHeadName);
            } else {
                headUrl = chorusHeadBaseUrl + "/" + URLEncoder.encode(chorusHeadName);
            }
            chorusHeadView.loadUrlWithResource(headUrl, R.drawable.personalinfo_defaultheadimage_style2);
        }
    }

    /**
     * Requests song info for the current user, song and owner; FavoriteSongInfoCallback handles
     * the reply, and the lyric retry path also calls this when lyric data is missing.
     */
    private void requestSongInfo() {
        String paramStr = "UserID=" + userId + "&MusicID=" + songId + "&MusicAuthorID=" + songOwnerId;
        ServiceRequest request = new ServiceRequest("UserMusicService.aspx", "searchmusicinfo", paramStr, new Object[0]);
        request.execute(new FavoriteSongInfoCallback(this));
    }

    /**
     * Downloads one lyric file into MusicCache's cache dir. The song id is captured at creation,
     * so a result that arrives after the user moved to another song is ignored.
     */
    class LyricDownloadTask extends AsyncTask<Void, Void, Boolean> {
        final MyFavoratePlaySongActivity host = MyFavoratePlaySongActivity.this;
        int songId;
        File lyricFile;
        File lyricTmpFile;
        String lyricUrl;
        int lyricType;

        public LyricDownloadTask(int songId, String lyricName, int lyricType) {
            this.songId = songId;
            // Encoded spaces become %20 and slashes are kept: "a b/c.lrc" encodes to "a+b%2Fc.lrc"
            // and ends up as "a%20b/c.lrc".
            this.lyricUrl = "http://media.songhost.example/BzMusic/" + URLEncoder.encode(lyricName).replace("+", "%20").replace("%2F", "/");
            this.lyricType = lyricType;
            // The local name keeps text from the last slash on, slash included ("a/b.lrc" becomes
            // "/b.lrc"); File(dir, child) still resolves it inside the cache dir.
            int slashIndex = lyricName.lastIndexOf('/');
            if (slashIndex > 0) {
                lyricName = lyricName.substring(slashIndex);
            }
            File dataDir = MusicCache.getInstance().getCacheDir();
            lyricFile = new File(dataDir, lyricName);
            lyricTmpFile = new File(dataDir, lyricName + ".tmp");
        }

        /**
         * The loading hint is shown only when a download will happen; a cached file skips it.
         */
        @Override
        protected void onPreExecute() {
            if (!lyricFile.exists()) {
                showLyricLoading();
            }
        }

        /**
         * Any existing lyricFile counts as cached. Data goes to a .tmp file that is renamed when
         * complete, so a half-written download is not taken for a cached lyric.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            if (!lyricFile.exists()) {
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    URL url = new URL(lyricUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    in = conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    out = new FileOutputStream(lyricTmpFile);
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    lyricTmpFile.renameTo(lyricFile);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } else {
                Log.d("FavoratePlaySongAty", "lyrics File exsist: " + lyricFile);
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onLyricDownloaded(result);
        }

        /**
         * Clears lyricTask, then parses the file only if this task's song is still the current
         * one. Type 0 reads a TslFile and converts it with LrcParser.fromWords; type 1 parses the
         * file directly. Any other type leaves the parser null, which shows the failure hint.
         */
        protected void onLyricDownloaded(Boolean result) {
            lyricTask = null;
            if (result && this.songId == MyFavoratePlaySongActivity.this.songId) {
                LrcParser lrcParser = null;
                switch (lyricType) {
                    case 0:
                        try {
                            TslFile tslFile = TslFile.load(lyricFile);
                            lrcParser = LrcParser.fromWords(tslFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A TSL file that fails to parse is deleted, so the next retry
                            // downloads it again instead of reusing the bad copy.
                            lyricFile.delete();
                        }
                        break;
                    case 1:
                        lrcParser = LrcParser.parseFile(lyricFile);//加载歌词
                        break;
                }
                // On success the hint is hidden and the lyric view is driven by
                // RecordingPositionProvider for timing.
                if (lrcParser == null) {
                    showLyricLoadFailed();
                } else {
                    hideLyricHint();
                    lyricView.setLrcFile(lrcParser);
                    lyricView.setTimeProvider(new RecordingPositionProvider(this));
                    lyricView.start();
                }
            } else if (this.songId == MyFavoratePlaySongActivity.this.songId) {
                showLyricLoadFailed();
            }
        }
    }

    private LyricDownloadTask lyricTask;

    /**
     * The four hint states differ in text, visibility and enabled; only showLyricLoadFailed sets
     * lyricFailed, which lets onClick treat a tap on the hint as a retry.
     */
    final void showNoLyric() {
        lyricHintText.setText("暂无歌词");
        lyricHintText.setVisibility(View.VISIBLE);
        lyricHintText.setEnabled(false);
        lyricFailed = false;
    }

    boolean lyricFailed;

    final void showLyricLoadFailed() {
        lyricHintText.setText("加载歌词失败，点击重试");
        lyricHintText.setVisibility(View.VISIBLE);
        lyricHintText.setEnabled(true);
        lyricFailed = true;
    }

    private void hideLyricHint() {
        lyricHintText.setVisibility(View.INVISIBLE);
        lyricHintText.setEnabled(false);
        lyricFailed = false;
    }

    private void showLyricLoading() {
        lyricHintText.setText("正在加载歌词...");
        lyricHintText.setVisibility(View.VISIBLE);
        lyricHintText.setEnabled(false);
        lyricFailed = false;
    }

    /**
     * Handle of the latest cover-URL request; requestSongCover cancels the previous one before
     * issuing a new one.
     */
    ServiceRequest.RequestHandle coverRequest = null;
    /**
     * Lock object for pendingBitmap, coverPaths, the theme thread's paused flag and the switcher's
     * bitmaps; ThemeShowThread also waits on it when no cover is available.
     */
    Object coverLock = new byte[0];

    /**
     * Asks the server for the cover URL of songId; FavoriteSongDetailCallback receives the reply.
     */
    private void requestSongCover() {
        if (coverRequest != null) {
            coverRequest.cancel();
        }
        String paramStr = "SongID=" + songId;
        ServiceRequest request = new ServiceRequest("UserMusicService.aspx", "searchsongcoverurl", paramStr, new Object[0]);
        coverRequest = request.execute(new FavoriteSongDetailCallback(this));
    }

    /**
     * Resets cover state for a new song and starts a SongLoadTask for each non-null image set
     * saved under songId. The default picture is shown when there are no sets or none of them is
     * cached yet, unless it is already on screen.
     */
    private void reloadSong() {
        cancelCoverTasks();
        // The old thread is interrupted and the path list dropped under coverLock, so the old
        // thread cannot decode a path from the previous song after this block.
        synchronized (coverLock) {
            if (themeThread != null) {
                themeThread.interrupt();
                themeThread = null;
            }
            if (coverPaths != null) {
                coverPaths.clear();
                coverPaths = null;
            }
        }
        // A fresh ThemeShowThread is started for the new song; it waits until cover paths arrive.
        themeThread = new ThemeShowThread();
        themeThread.start();

        // A null result and an empty list both end in the default picture; only a non-empty list
        // starts downloads.
        favoriteSongs = MusicCollectedHelper.loadItemsByCategory(this, songId);
        if (favoriteSongs != null) {
            int count = favoriteSongs.size();
            if (count == 0) {
                if (!defaultBitmapShown) {
                    // ImageSwitcher.setImageDrawable fills the non-displayed child and switches to
                    // it, so that child's old bitmap is recycled first.
                    recycleOtherBitmaps();
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playsong_new_default);
                    imageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                    defaultBitmapShown = true;
                    ++decodedBitmapCount;
                    Log.d("FavoratePlaySongAty", "decodedBitmap0: " + decodedBitmapCount);
                }
                return;
            }
            boolean coverExists = false;
            for (int i = 0; i < count; ++i) {
                ImageSet set = favoriteSongs.get(i);
                if (set != null) {
                    CoverDownloadTask task = new SongLoadTask(this, set);
                    // Checks only whether a cover file was already on disk before downloading,
                    // which decides whether the default picture is needed now.
                    if (!coverExists && task.coverExists()) {
                        coverExists = true;
                    }
                    coverTasks.add(task);
                    task.startDownload();
                }
            }

            if (!coverExists && !defaultBitmapShown) {
                recycleOtherBitmaps();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playsong_new_default);
                imageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                defaultBitmapShown = true;
                ++decodedBitmapCount;
                Log.d("FavoratePlaySongAty", "decodedBitmap0: " + decodedBitmapCount);
            }
        } else {
            if (!defaultBitmapShown) {
                recycleOtherBitmaps();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playsong_new_default);
                imageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                defaultBitmapShown = true;
                ++decodedBitmapCount;
                Log.d("FavoratePlaySongAty", "decodedBitmap0: " + decodedBitmapCount);
            }
        }
    }

    /**
     * Downloads one cover file for an image set into MusicCache's data dir. onCoverReady is an
     * empty hook that doInBackground calls on the worker thread whenever the file is present, and
     * subclasses such as SongLoadTask can override it.
     */
    class CoverDownloadTask extends AsyncTask<Void, Void, Boolean> {
        String coverFileName;
        File coverFile;
        ImageSet song;
        String coverUrl;

        /**
         * With no set or no primary image, name, file and URL stay null, and doInBackground then
         * returns false at its first check.
         */
        public CoverDownloadTask(ImageSet song) {
            this.song = song;
            if (song != null) {
                ImageSource source = song.getPrimaryImage();
                if (source != null) {
                    this.coverFileName = BitmapUtils.sanitizeFileName(source.getFileName());
                    if (MiscUtils.isEmptyString(coverFileName, false)) {
                        coverFile = null;
                    }
                    // The source's full URL is used when present; otherwise a per-user photo path
                    // is built from songOwnerId and the encoded file name.
                    coverUrl = source.getFullUrl();
                    if (MiscUtils.isEmptyString(coverUrl, false)) {
                        coverUrl = "http://www.songhost.example/userdata/" + songOwnerId + "/photo/" + URLEncoder.encode(source.getFileName());
                    }
                    coverFile = new File(MusicCache.getInstance().getDataDir() + "/" + coverFileName);
                } else {
                    this.coverFileName = null;
                    coverFile = null;
                    coverUrl = null;
                }
            } else {
                this.coverFileName = null;
                coverFile = null;
                coverUrl = null;
            }
        }

        HttpURLConnection connection;

        void onCoverReady() {
        }

        /**
         * True only when a file path exists and the file is already on disk.
         */
        boolean coverExists() {
            return coverFile != null && coverFile.exists();
        }

        /**
         * Returns true when the cover file exists or a download completes, and false for a blank
         * name, a directory that cannot be created, a non-200 response or any exception.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            if (MiscUtils.isEmptyString(coverFileName, false)) {
                return false;
            }
            if (StoragePaths.userImageDir.exists() || StoragePaths.userImageDir.mkdirs()) {
                if (coverFile.exists()) {
                    onCoverReady();
                    return true;
                } else {
                    // The existence check is repeated inside a lock on the image set, so two tasks
                    // for the same set object do not both download; the second finds the file and
                    // returns.
                    synchronized (song) {
                        if (coverFile.exists()) {
                            onCoverReady();
                            return true;
                        }
                        File tmpFile = new File(coverFile.getPath() + ".tmp");
                        InputStream in = null;
                        FileOutputStream out = null;
                        try {
                            URL url = new URL(coverUrl);
                            connection = (HttpURLConnection) url.openConnection();
                            // Only an HTTP 200 response is copied; any other code returns false
                            // without creating a file.
                            if (connection.getResponseCode() == 200) {
                                in = connection.getInputStream();
                                out = new FileOutputStream(tmpFile);
                                byte[] buffer = new byte[1024];
                                int len;
                                while ((len = in.read(buffer)) > 0) {
                                    out.write(buffer, 0, len);
                                }
                                // Writing to a .tmp file and renaming it means coverFile appears
                                // only once fully written, which coverExists and the early-exit
                                // checks rely on.
                                tmpFile.renameTo(coverFile);
                                onCoverReady();
                                return true;
                            }
                            return false;
                        } catch (Exception e) {
                            return false;
                        } finally {
                            try {
                                if (in != null) {
                                    in.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                                if (connection != null) {
                                    connection.disconnect();
                                    connection = null;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Starts the task, swallowing any exception from execute, such as starting it twice.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        void startDownload() {
            try {
                // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool
                // is used to let several covers download at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                } else {
                    execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Before the first cover is shown (index -1) one path is enough; after that at least two are
     * needed, so that advancing shows a different image.
     */
    boolean hasCoverImages() {
        if (coverIndex < 0) {
            return coverPaths != null && coverPaths.size() > 0;
        } else {
            return coverPaths != null && coverPaths.size() > 1;
        }
    }

    /**
     * Advances coverIndex cyclically and decodes that file from the data dir. It returns null when
     * there are no paths, when the entry is blank, or when decoding fails. Callers hold coverLock.
     */
    Bitmap loadNextCover() {
        Bitmap result = null;
        if (coverPaths == null || coverPaths.size() == 0) {
            return null;
        }
        if (coverIndex < 0) {
            coverIndex = 0;
        } else {
            // Example: with three paths and index 2, the index becomes 3 % 3 = 0, wrapping to the
            // first cover.
            ++coverIndex;
            coverIndex %= coverPaths.size();
        }
        String next = coverPaths.get(coverIndex);
        if (!CacheImageUtil.isBlankString(next)) {
            ++decodedBitmapCount;
            Log.d("FavoratePlaySongAty", "decodedBitmap1: " + decodedBitmapCount);
            result = BitmapFactory.decodeFile(MusicCache.getInstance().getDataDir() + "/" + next);
        }
        return result;
    }

    private int coverIndex = -1;

    /**
     * Recycles the bitmap of every switcher child except the displayed one, detaching each
     * drawable first, before that child is reused for a new image.
     */
    final void recycleOtherBitmaps() {
        int index = imageSwitcher.getDisplayedChild();
        for (int i = 0; i < imageSwitcher.getChildCount(); ++i) {
            if (i != index) {
                View child = imageSwitcher.getChildAt(i);
                if (child instanceof ImageView) {
                    ImageView iv = (ImageView) child;
                    Drawable d = iv.getDrawable();
                    iv.setImageDrawable(null);
                    if (d != null && d instanceof BitmapDrawable) {
                        Bitmap b = ((BitmapDrawable) d).getBitmap();
                        if (b != null) {
                            if (!b.isRecycled()) {
                                b.recycle();
                                ++recycledBitmapCount;
                            }
                            Log.d("FavoratePlaySongAty", "recycledBitmap3: " + recycledBitmapCount);
                        }
                    }
                }
            }
        }
    }


    /**
     * Posted to the main thread by ThemeShowThread after each decoded cover.
     */
    Runnable coverUpdater = new AlbumImageUpdater(this);

    /**
     * Background loop that rotates covers. While paused it polls every 3 s; otherwise it decodes
     * the next cover under coverLock, posts coverUpdater, and sleeps 10 s. Interruption ends it:
     * interrupted() exits the loop, and an InterruptedException during sleep or wait breaks or
     * returns.
     */
    class ThemeShowThread extends Thread {
        private boolean paused = false;

        public ThemeShowThread() {
            setName("theme_show_thread" + this.getId());
        }

        @Override
        public void run() {

            // Lowers the thread's priority so bitmap decoding competes less with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            while (!interrupted()) {
                if (paused) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                } else {
                    synchronized (coverLock) {
                        // paused is checked again after taking the lock, since onStop sets it
                        // inside coverLock.
                        if (paused) {
                            continue;
                        }
                        // With no usable cover the thread waits on coverLock, releasing it, until
                        // another thread notifies that lock.
                        if (!hasCoverImages()) {
                            try {
                                coverLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        // The posted runnable reads pendingBitmap on the main thread.
                        pendingBitmap = loadNextCover();
                        CacheImageUtil.getMainHandler().post(coverUpdater);
                    }
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
    }

    private ShareDialog shareDialog;

    /**
     * Forwards results to the share dialog, which may have started another activity for the share.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Index into playModes and playModeIcons; the mode button advances it and onStop saves the
     * matching mode value.
     */
    private int modeIndex;

    /**
     * Cover tasks started by reloadSong; cancelCoverTasks cancels and removes them when the song
     * changes or the screen finishes.
     */
    List<CoverDownloadTask> coverTasks = new ArrayList<CoverDownloadTask>();

    private PhoneCallListener phoneListener;
    private OutgoingCallReceiver outgoingCallReceiver;

    /**
     * Shared by OutgoingCallReceiver, which sets them when a call is dialled, and
     * PhoneCallListener, which clears them when the line goes idle.
     */
    private boolean outgoingCall = false;
    private boolean outgoingCallInterrupted = false;

    private PlayerStatusReceiver playerReceiver;

    /**
     * True after the service reports a cancel for this song, or a dead status with result -16; the
     * play button then builds a new play intent instead of pausing.
     */
    boolean playbackCancelled = false;
    /**
     * Time of the last accepted prev/next tap, for the 500 ms debounce in onClick.
     */
    private long lastClickTime;
    
    
    /**
     * Pauses and resumes the player around phone calls. It holds the activity only through
     * setActivity, and finish clears that reference.
     */
    static class PhoneCallListener extends PhoneStateListener {

        private MyFavoratePlaySongActivity activity;

        private boolean wasRinging;
        private boolean pendingResume;

        public void setActivity(MyFavoratePlaySongActivity activity) {
            this.activity = activity;
        }

        /**
         * Ringing stops a playing player and remembers to resume it. On idle after ringing it
         * resumes only if the player is still stopped or paused; on idle after an outgoing call it
         * resumes only if the outgoing receiver had interrupted playback.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Logger2.d("PlaysongActivity", "空闲");

                if (wasRinging) {
                    wasRinging = false;
                    Logger2.d("PhoneCall", "来电后空闲");
                    Mp3StreamPlayer player = activity.getPlayerHelper();
                    if (player != null) {
                        if (player.isStoppedOrPaused() && pendingResume) {
                            pendingResume = false;
                            player.resume();
                        }
                    }
                }
                if (activity.isOutgoingCall()) {
                    activity.setOutgoingCall(false);
                    Logger2.d("PlaysongActivity", "去电后空闲");
                    Mp3StreamPlayer player = activity.getPlayerHelper();
                    if (player != null) {
                        if (player.isStoppedOrPaused() && activity.isOutgoingCallInterrupted()) {
                            Logger2.d("PlaysongActivity", "去电后空闲播放");
                            activity.setOutgoingCallInterrupted(false);
                            player.resume();
                        }
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Logger2.d("PhoneCall", "摘机");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Logger2.d("PhoneCall", "来电");
                wasRinging = true;
                Mp3StreamPlayer player = activity.getPlayerHelper();
                if (player != null) {
                    if (!player.isStoppedOrPaused()) {
                        pendingResume = true;
                        player.stop();
                    }
                }
                break;
            default:
                break;
            }
        }
    }


    /**
     * On an outgoing call it marks the call and stops a playing player, noting the interruption so
     * PhoneCallListener can resume later. The favourite-update action refreshes the like icon from
     * the cache.
     */
    class OutgoingCallReceiver extends BroadcastReceiver {

        MyFavoratePlaySongActivity activity;


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                activity.outgoingCall = true;
                Logger2.d("PlaysongActivity", "onReceive");
                if (activity.playerHelper != null && !activity.playerHelper.isStoppedOrPaused()) {
                    activity.outgoingCallInterrupted = true;
                    activity.playerHelper.stop();
                }
            } else if (action.equals("BC_Update_MyFavorateSong")) {

                // The like icon is filled when MusicCache holds this song id and hollow otherwise.
                if (MusicCache.getInstance() != null && MusicCache.getInstance().isSongCached(activity, activity.songId)) {
                    activity.likeButton.setImageResource(R.drawable.light_large_my_favorite_p);
                } else {
                    activity.likeButton.setImageResource(R.drawable.light_large_my_favorite_n);
                }

            }

        }
    }

    public void setOutgoingCall(boolean outgoingCall) {
        this.outgoingCall = outgoingCall;
    }

    public void setOutgoingCallInterrupted(boolean outgoingCallInterrupted) {
        this.outgoingCallInterrupted = outgoingCallInterrupted;
    }

    public boolean isOutgoingCall() {
        return outgoingCall;
    }

    public boolean isOutgoingCallInterrupted() {
        return outgoingCallInterrupted;
    }

    /**
     * Gifting one's own song is refused, with a separate toast for type 1 and type 2. Otherwise a
     * loading dialog replaces any earlier one, and a FlowerSendTask is queued on a
     * FavoriteListLoader worker.
     */
    private void sendGift(int songId, int senderId, int giftType) {
        if (senderId == songOwnerId) {
            switch (giftType) {
            case 1:
                ToastUtils.showShort(this, "不能为自己送鲜花");
                break;
            case 2:
                ToastUtils.showShort(this, "不能为自己送大便");
                break;
            }
        } else {
            if (sendGiftDialog != null) {
                sendGiftDialog.dismiss();
                sendGiftDialog = null;
            }
            sendGiftDialog = LoadingDialog.create(this);
            sendGiftDialog.setMessage("赠送中...");
            sendGiftDialog.show();

            FavoriteListLoader loader = new FavoriteListLoader(this, giftType);

            FlowerSendTask sendTask = new FlowerSendTask(this, 0, 1, songId, senderId, giftType);
            loader.addItem(sendTask);
            loader.createWorker();
        }
    }

    LoadingDialog sendGiftDialog;

    /**
     * Clears any running gift animation before restarting it, so repeated taps restart the effect
     * from the beginning.
     */
    final void showGiftEffect(int type) {
        clearGiftAnimation();
        showGiftIcon(type);
    }

    /**
     * Type 1 shows the large flower and type 2 the large favourite icon; any other type keeps the
     * current image but still animates.
     */
    private void showGiftIcon(int type) {
        switch (type) {
        case 1:
            presentImage.setImageResource(R.drawable.present_flower_large);
            break;
        case 2:
            presentImage.setImageResource(R.drawable.my_favorate_large);
            break;
        }
        if (!animationSkipped) {
            presentImage.startAnimation(giftAnimation);
        }
    }

    private void clearGiftAnimation() {
        presentImage.clearAnimation();
    }

    private AccountChangeReceiver accountReceiver;

    /**
     * Releases the share dialog, head images and adapter, and unregisters the account receiver
     * registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        super.onDestroy();
        userHeadView.setImageDrawable(null);
        chorusHeadView.setImageDrawable(null);
        songListView.setAdapter(null);
        songAdapter = null;
        if (accountReceiver != null) {
            unregisterReceiver(accountReceiver);
            accountReceiver = null;
        }
    }

    /**
     * Returns the listen and flower counts and the music id to the caller, then tears down the
     * phone listeners, player listener, theme thread, lyric task and cover tasks. This cleanup
     * runs only when the screen is closed through finish.
     */
    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("listencount", listenCount);
        result.putExtra("flowercount", flowerCount);
        result.putExtra("musicid", songId);
        // RESULT_FIRST_USER is 1, so the caller receives result code 2.
        setResult(RESULT_FIRST_USER + 1, result);
        super.finish();

        if (phoneListener != null) {
            TelephonyManager tpManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tpManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener.setActivity(null);
            phoneListener = null;
        }

        if (outgoingCallReceiver != null) {
            unregisterReceiver(outgoingCallReceiver);
            outgoingCallReceiver = null;
        }

        if (playerHelper != null && !playerHelper.isStopped()) {
            if (!playerHelper.isStoppedOrPaused()) {
                playerHelper.setMuted(true);
                playerHelper.resumeDownload();
                Log.d("FavoratePlaySongAty", "弹出到消息通知栏");
            } else {
                playerHelper.release();
            }
            if (playerHelperListener != null) {
                playerHelper.removeListener(playerHelperListener);
                playerHelperListener = null;
            }
        }
        // Interrupting the theme thread ends its loop whether it is sleeping, waiting or running.
        if (themeThread != null) {
            themeThread.interrupt();
            themeThread = null;
        }

        if (this.lyricTask != null) {
            lyricTask.cancel(true);
            lyricTask = null;
        }
        cancelCoverTasks();

        lyricView.stop();
    }

    /**
     * Removes tasks from the front until the list is empty; cancel(true) also interrupts a task
     * that is already running.
     */
    private void cancelCoverTasks() {
        while (coverTasks.size() > 0) {
            coverTasks.remove(0).cancel(true);
        }
    }

    /**
     * Checked before every programmatic seek-bar progress update so the bars do not jump under the
     * user's finger while dragging.
     */
    boolean userSeeking;
    private Mp3StreamPlayer.PlayerListener playerHelperListener;
    private Mp3StreamPlayer playerHelper;

    /**
     * Adds the song owner to the current user's blacklist; BlacklistAddCallback handles the reply.
     */
    final void blockUser() {
        String paramStr = "UserID=" + songOwnerId + "&OperaterID=" + userId;
        Log.d("OtherSpace", "paramStr" + paramStr);
        ServiceRequest request = new ServiceRequest("AttentionService.aspx", "insertblacklist", paramStr, new Object[0]);
        request.execute(new BlacklistAddCallback(this));
    }

    /**
     * The delete call names its parameters differently from the insert call: the owner goes in
     * BlackUserID and the current user in UserID.
     */
    final void unblockUser() {
        String paramStr = "BlackUserID=" + songOwnerId + "&UserID=" + userId;
        Log.d("OtherSpace", "paramStr" + paramStr);
        ServiceRequest request = new ServiceRequest("AttentionService.aspx", "deleteblacklist", paramStr, new Object[0]);
        request.execute(new BlacklistRemoveCallback(this));
    }

    /**
     * Ids are passed to the comments screen as strings, with privacyState as IsBlackList.
     */
    private void openComments(int uid) {
        Intent intent = new Intent(this, PinglunBriefActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("UserId", "" + songOwnerId);
        bundle.putString("SongId", "" + songId);
        bundle.putString("CurUserID", "" + uid);
        bundle.putInt("IsBlackList", privacyState);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Following oneself is refused. States 0 and 3 send the follow request unless privacyState is
     * -4; -3 and 2 give their own toasts, and any other state does nothing.
     */
    private void followUser(int uid) {
        if (uid == songOwnerId) {
            ToastUtils.showShort(this, "对不起，您不能关注自己！");
        } else {
            switch (blacklistState) {
            case 0:
            case 3:
                if (privacyState == -4) {
                    ToastUtils.showShort(this, "很抱歉，由于对方设置隐私，无法关注");
                } else {
                    String paramStr = "AddUserID=" + uid + "&AttentionUserID=" + songOwnerId + "&GroupID=1";
                    Log.d("Playsong", "2paramStr" + paramStr);
                    ServiceRequest followRequest = new ServiceRequest("AttentionService.aspx", "insertattention", paramStr, new Object[0]);
                    followRequest.execute(new FollowCallback(this));
                }
                break;
            case -3:
                ToastUtils.showShort(this, ownerNickname + "在您的黑名单中，暂时无法关注");
                break;
            case 2:
                ToastUtils.showShort(this, "您已关注过" + ownerNickname);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Uses songUrlBase plus "/" plus the file name when the base is not blank, otherwise a
     * per-user audio path built from songOwnerId; joinSongUrl applies the same rule to its
     * arguments.
     */
    private String buildSongUrl() {
        if (songUrlBase != null && !songUrlBase.trim().equals("")) {
            return songUrlBase + "/" + songFileName;
        }
        return "http://www.songhost.example/userdata/" + songOwnerId + "/audio/" + songFileName;
    }

    /**
     * Packs the current song into a SongInfo for ShareDialog, reusing generic fields: status
     * carries fileLength, level listenCount, flag flowerCount, checked isChorus, and the city
     * fields the chorus partner.
     */
    private void shareSong() {
        String thumb;
        if (songDescription != null) {
            thumb = songDescription;
        } else {
            thumb = "";
        }

        SongInfo songInfo = new SongInfo();

        songInfo.setSongId(songId);
        songInfo.setSongName(songTitle == null ? "" : songTitle);
        songInfo.setSongThumb(thumb);
        songInfo.setSongUrl(buildSongUrl());

        songInfo.setSongDuration(songDuration);
        songInfo.setSongStatus(fileLength);
        songInfo.setSongLevel(listenCount);
        songInfo.setSongFlag(flowerCount);

        songInfo.setUserId(songOwnerId);
        songInfo.setUserName(ownerNickname);
        songInfo.setUserAvatar(ownerHeadName != null ? ownerHeadName.toString() : "");
        songInfo.setChecked(isChorus);
        songInfo.setCityId(chorusUserId);
        songInfo.setCityName(chorusNickname);
        songInfo.setCityUrl(chorusHeadName != null ? chorusHeadName.toString() : "");

        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        // Any open share dialog is dismissed first, so only one is live and onActivityResult
        // reaches the current one.
        shareDialog = new ShareDialog.ShareBuilder(this, null).setShareContent(songInfo).build();
        shareDialog.show();

    }

    LoadingDialog loadingDialog;

    /**
     * Creates the list on first use and ignores a path already present, comparing with
     * CacheImageUtil.equalsSafe.
     */
    void addCoverPath(String path) {
        if (coverPaths == null) {
            coverPaths = new ArrayList<String>();
        }
        for (String s : coverPaths) {
            if (CacheImageUtil.equalsSafe(s, path)) {
                return;
            }
        }
        coverPaths.add(path);
    }

    /**
     * Tracks whether the default picture is on screen, so reloadSong does not decode it again;
     * onResume clears it when a real cover is shown.
     */
    boolean defaultBitmapShown = false;

    PopupMenu moreMenu;

    /**
     * Shown only for other users' songs. The third entry reads remove-from-blacklist when
     * blacklistState is -3 and add-to-blacklist otherwise; the menu is 140 wide and is shifted 100
     * dp left of the menu button.
     */
    private void showMoreMenu() {
        if (songOwnerId != userId) {
            List<CharSequence> items = new ArrayList<CharSequence>();
            items.add("我也要唱");
            items.add("踩踩Ta");
            items.add(blacklistState == -3 ? "从黑名单中移除" : "加入黑名单");
            items.add("举报用户");

            if (moreMenu != null) {
                moreMenu.dismiss();
                moreMenu = null;
            }
            moreMenu = new PopupMenu.Builder(this, new MenuActionListener(this)).setItems(items).setWidth(140).build();

            moreMenu.showAsDropDown(menuButton, ScreenUtil2.dpToPx(this, -100), 20);
        }
    }

    /**
     * Starts FetchAccompanyTask in parallel and shows a loading dialog, replacing any earlier one.
     */
    final void showLoadingDialog() {
        if (refreshDialog != null) {
            refreshDialog.dismiss();
            refreshDialog = null;
        }
        FetchAccompanyTask task = new FetchAccompanyTask(this);
        task.executeParallel();
        refreshDialog = LoadingDialog.create(this);
        refreshDialog.setMessage("加载中...");
        if (refreshDialog != null) {
            refreshDialog.show();
        }
    }

    LoadingDialog refreshDialog;

    /**
     * A null or whitespace-only base falls back to the per-user audio path; otherwise base and
     * file name are joined with a slash.
     */
    private String joinSongUrl(String songUrlBase, String songFileName) {
        if (songUrlBase == null || songUrlBase.trim().equals("")) {
            return "http://www.songhost.example/userdata/" + songOwnerId + "/audio/" + songFileName;
        } else {
            return songUrlBase + "/" + songFileName;
        }
    }

    /**
     * Builds the intent handed to MusicPlayControl.playIntentAt. It also seeds both seek bars from the
     * service's current position and buffer, as per-mille values.
     */
    public Intent buildPlayIntent(String userBaseUrl, String songFileName, int songId, int songDuration) {
        String songPath = joinSongUrl(userBaseUrl, songFileName);
        Log.d("FavoratePlaySongAty", "SongPath = " + songPath);
        playbackCancelled = false;
        // With a zero duration and position 0 the ratio is NaN, and casting NaN to int gives 0, so
        // the bar starts empty.
        float point = AppCleanup.getPosition() / (float) AppCleanup.getDuration();
        int bar = (int) (point * 1000);
        // Buffered share in per-mille: 512000 of 2048000 bytes received gives 250.
        int secondProgress = (int) (AppCleanup.getReceivedLength() / (float) AppCleanup.getTotalLength() * 1000);
        morePanelSeekBar.setProgress(bar);
        controlSeekBar.setProgress(bar);
        morePanelSeekBar.setSecondaryProgress(secondProgress);
        controlSeekBar.setSecondaryProgress(secondProgress);
        // The song URL travels as an ImageSource extra.
        ImageSource imageSource = ImageSource.parse(songPath);
        Intent intent = new Intent();
        intent.putExtra("userId", songOwnerId);
        intent.putExtra("songId", songId);
        intent.putExtra("songPath", imageSource);
        intent.putExtra("songDuration", songDuration);
        intent.putExtra("songFileLen", fileLength);
        intent.putExtra("notification", false);
        intent.putExtra("title", songTitle);
        intent.putExtra("nickname", ownerNickname);
        intent.putExtra("isTop", false);
        return intent;
    }

    /**
     * Ignores negative positions. Without a network check the service index is set and the intent
     * is played; with a check, playback starts only when NetworkTypeUtils returns 0 or -1.
     */
    private void playPosition(int pos, boolean checkNetwork) {
        if (pos < 0) {
            return;
        }
        Intent intent = prepareSong(pos);
        if (intent != null) {
            if (!checkNetwork) {
                if (musicService != null) {
                    musicService.setCurrentIndex(pos);
                }
                MusicPlayControl.playIntentAt(this, intent, false);
            } else {
                int type = NetworkTypeUtils.getNetworkType(this);

                if (type == 0 || type == -1) {
                    MusicPlayControl.playIntentAt(this, intent, false);
                    if (musicService != null) {
                        musicService.setCurrentIndex(pos);
                    }
                }
            }
        }
    }

    final void playSongAt(int pos) {
        playPosition(pos, false);
    }

    /**
     * Clamps the position, loads that row into the fields, refreshes the UI and builds the play
     * intent. If the global player is on this song, times and bars are synced. Finally song info
     * and cover requests are sent. It returns null when the row has no SongDetail.
     */
    private Intent prepareSong(int pos) {
        Intent intent = null;
        // Clamps into [0, count-1]: with 5 songs a request for 7 becomes 4, and -3 becomes 0.
        selectedPosition = Math.min(songAdapter.getCount() - 1, Math.max(0, pos));
        songAdapter.notifyDataSetChanged();

        if (!loadFavoriteEntity(selectedPosition)) {
            Log.e("FavoratePlaySongAty", "my favorate entity == null");
        } else {
            refreshSongUi();
            getIntent().putExtra("position", songId);
            intent = buildPlayIntent(songUrlBase, songFileName, songId, songDuration);
            if (AppCleanup.isStopped()) {
                showPlayIcon();
            } else {
                showPauseIcon();

                // Progress is copied only when the running player is on this same song; otherwise
                // the zeroed values from resetPlayerUi stay.
                if (AppCleanup.getCurrentSongId() == songId) {
                    playbackCancelled = false;

                    int totalDuration = AppCleanup.getDuration();
                    int curPos = AppCleanup.getPosition();
                    String s = MiscUtils.formatDuration(totalDuration);
                    moreDuration.setText(s);
                    controlDuration.setText(s);

                    int remaining = totalDuration - curPos;
                    if (remaining < 0) {
                        remaining = 0;
                    }
                    s = "-" + MiscUtils.formatDuration(remaining);
                    moreRemain.setText(s);
                    controlRemain.setText(s);

                    if (totalDuration > 0 && !userSeeking) {
                        int bar = (int) (curPos / (float) totalDuration * 1000);
                        morePanelSeekBar.setProgress(bar);
                        controlSeekBar.setProgress(bar);
                    }
                }
            }
            requestSongInfo();
            requestSongCover();
        }
        return intent;
    }

    /**
     * Copies the row's SongDetail into the song fields using a fixed field mapping (owner id in
     * getSongId, title in getArtist, lyric name in getTag and so on), and returns false when the
     * item has no detail.
     */
    private boolean loadFavoriteEntity(int position) {
        MediaItem item = songAdapter.getSong(position);
        SongDetail detail = (SongDetail) item.getSource();
        if (detail == null) {
            return false;
        }

        songOwnerId = detail.getSongId();
        ownerNickname = detail.getName();
        ownerHeadName = detail.getCoverName();

        ownerHeadBaseUrl = detail.getCoverPath();
        songId = detail.getTrackNo();
        songUrlBase = detail.getFolder();
        songFileName = detail.getFileName();
        songDuration = (int) detail.getTimestamp();
        fileLength = (int) detail.getDuration();
        songTitle = detail.getArtist();
        songCoverName = detail.getNote();
        songDescription = detail.getRemark();
        songIntro = detail.getCaption();
        // A getExplicit() value of 1 marks a chorus, which fills the partner's id, nickname and
        // head fields.
        isChorus = detail.getExplicit() == 1;
        if (isChorus) {
            chorusUserId = detail.getSort();
            chorusNickname = detail.getGenre();
            chorusHeadBaseUrl = detail.getPhotoFolder();
            chorusHeadName = detail.getPhotoName();
        }
        listenCount = detail.getVersion();
        flowerCount = detail.getRank();
        lyricFileName = detail.getTag();
        lyricType = detail.getRating();
        blacklistState = detail.getLevel();
        privacyState = detail.getBitrate();
        return true;
    }

    /**
     * Covers are reloaded first, then title, zeroed player widgets, user info, list cursor and
     * lyrics, all from the fields loadFavoriteEntity just set.
     */
    private void refreshSongUi() {
        reloadSongData();
        showSongTitle();
        resetPlayerUi();
        refreshUserInfo();
        notifyAdapterChanged();
        refreshLyricView();
    }

    /**
     * Restarts local cover downloads and asks the server for the owner's cover URLs.
     */
    private void reloadSongData() {
        reloadSong();
        requestSongCovers();
    }

    private void showSongTitle() {
        titleText.setText(songTitle);
        if (isChorus) {
            singerText.setText(ownerNickname + " & " + chorusNickname);
        } else {
            singerText.setText(ownerNickname);
        }
    }

    /**
     * Resets both seek bars and time labels to zero placeholders, sets the follow label from
     * blacklistState, and sets the like icon from whether MusicCache holds the song.
     */
    private void resetPlayerUi() {
        morePanelSeekBar.setProgress(0);
        morePanelSeekBar.setSecondaryProgress(0);
        moreDuration.setText("00:00'");
        moreRemain.setText("00:00'");
        controlSeekBar.setProgress(0);
        controlSeekBar.setSecondaryProgress(0);
        controlDuration.setText("00:00'");
        controlRemain.setText("00:00'");

        // States -3, 0 and 3 show the follow label; state 2 shows the following label unless the
        // song is the user's own; other states keep the previous text.
        switch (blacklistState) {
        case -3:
        case 0:
        case 3:
            followText.setText("关注");
            break;
        case 2:
            if (songOwnerId != userId) {
                followText.setText("关注中");
            }
            break;
        default:
            break;
        }

        if (MusicCache.getInstance().isSongCached(this, songId)) {
            likeButton.setImageResource(R.drawable.light_large_my_favorite_p);
        } else {
            likeButton.setImageResource(R.drawable.light_large_my_favorite_n);
        }
    }

    /**
     * Fills the nickname, counts, signature and heads. A chorus shows both heads with the
     * nicknames at the bottom and hides the top nickname and counts.
     */
    private void refreshUserInfo() {
        userNicknameText.setText(ownerNickname);
        bottomNicknameText.setText(ownerNickname);
        listenedCountText.setText("" + listenCount);
        flowerCountText.setText("" + flowerCount);
        chorusNicknameText.setText(chorusNickname == null ? "" : chorusNickname);
        signatureText.setText(songIntro == null ? "" : songIntro);
		
        loadUserHead();
        loadChorusHead();
        if (isChorus) {
            userNicknameText.setVisibility(View.INVISIBLE);
            flowerCountText.setVisibility(View.INVISIBLE);
            listenedCountText.setVisibility(View.INVISIBLE);
            chorusHeadView.setVisibility(View.VISIBLE);
            bottomNicknameText.setVisibility(View.VISIBLE);
            chorusNicknameText.setVisibility(View.VISIBLE);
        } else {
            userNicknameText.setVisibility(View.VISIBLE);
            flowerCountText.setVisibility(View.VISIBLE);
            listenedCountText.setVisibility(View.VISIBLE);
            chorusHeadView.setVisibility(View.INVISIBLE);
            // For a solo song the bottom nicknames are GONE and take no space, while the chorus
            // head is only INVISIBLE and keeps its place in the layout.
            bottomNicknameText.setVisibility(View.GONE);
            chorusNicknameText.setVisibility(View.GONE);
        }
    }

    private void notifyAdapterChanged() {
        songAdapter.notifyDataSetChanged();
    }

    /**
     * Stops and clears the lyric view before the new download, so the previous song's lyrics do
     * not keep scrolling against the new song.
     */
    private void refreshLyricView() {
        lyricView.stop();
        lyricView.setLrcFile(null);
        showLyricLoading();
        loadLyric(songId, lyricFileName, lyricType);
    }

    /**
     * The songFileName parameter is the lyric file name. Its extension is replaced by .tsl or .lrc
     * according to the type; for "dir/song.mp3" with type 1 the task fetches "dir/song.lrc".
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void loadLyric(int songId, String songFileName, int lyricType) {
        // Nothing to fetch: the failure hint doubles as a retry button that asks the server for
        // song info again.
        if (CacheImageUtil.isBlankString(songFileName) || lyricType == -1) {
            showLyricLoadFailed();
            return;
        }
        // The dot is stripped only when it is past the first character, so ".hidden" keeps its
        // whole name.
        int index = songFileName.lastIndexOf('.');
        String name ;
        if (index > 0) {
            name = songFileName.substring(0, index);
        } else {
            name = songFileName;
        }
        // Types other than 0 and 1 append nothing, so the name stays without an extension, and
        // onLyricDownloaded later finds no parser for that type.
        switch (lyricType) {
        case 0:
            name += ".tsl";
            break;
        case 1:
            name += ".lrc";
            break;
        }
        // Only one lyric task runs at a time; the previous one is cancelled and dropped.
        if (lyricTask != null) {
            lyricTask.cancel(true);
            lyricTask = null;
        }
        lyricTask = new LyricDownloadTask(songId, name, lyricType);
        try {
            // A thread-pool executor keeps the lyric download from queuing behind cover tasks on
            // the serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                lyricTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
            } else {
                lyricTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id. Cases that return early also skip the lyric-hint retry check at the
     * end.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.playsong_new_bttn_back:
            finish();
            break;
        case R.id.play_song_ibtn_msg:
            // Opens the message flow once song info is available; RefreshRunnable2 runs on the UI
            // thread.
            runAfterSongLoaded(songOwnerId, userId, new RefreshRunnable2(this));
            break;
        case R.id.play_song_ibtn_menu:
            showMoreMenu();
            break;
        // Profile pages open only when the owner or partner id is known, meaning not 0.
        case R.id.playsong_new_img_user_head:
            if (songOwnerId != 0) {
                Intent intent = new Intent(this, KongjianActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("WoStatus", 2);
                bundle.putInt("UserId", songOwnerId);
                bundle.putString("UserName", ownerNickname);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
        case R.id.playsong_new_img_chorus_user_head:
            if (chorusUserId != 0) {
                Intent intent = new Intent(this, KongjianActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("WoStatus", 2);
                bundle.putInt("UserId", chorusUserId);
                bundle.putString("UserName", chorusNickname);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
        case R.id.playsong_new_bttn_play:
        case R.id.playsong_new_bttn_playcontrol_play:
            // After a cancel, or when the player is stopped, a fresh play intent restarts the
            // current song from offset 0 of the lyrics; otherwise the tap pauses through
            // MusicPlayControl.
            if (playbackCancelled) {
                Intent intent = buildPlayIntent(songUrlBase, songFileName, songId, songDuration);
                MusicPlayControl.playIntentAt(this, intent, false);
                lyricView.setOffset(0);
            } else {
                if (AppCleanup.isStopped()) {
                    Intent intent = buildPlayIntent(songUrlBase, songFileName, songId, songDuration);
                    if (intent != null) {
                        MusicPlayControl.playIntentAt(this, intent, false);
                        lyricView.setOffset(0);
                    } else {
                        return;
                    }
                } else {
                    MusicPlayControl.pause(this);
                }
            }
            break;
        // The flower and gift buttons both go through runWhenLoggedIn with a GiftClickRunnable
        // that remembers which view was tapped.
        case R.id.playsong_new_bttn_flower:
            //                送花
            runWhenLoggedIn(new GiftClickRunnable(v), this);
            break;
        case R.id.playsong_new_bttn_gift:
            //                大便
            runWhenLoggedIn(new GiftClickRunnable(v), this);
            break;
        // Following requires a logged-in user (userId not 0); followUser then applies the owner,
        // blacklist and privacy rules.
        case R.id.playsong_new_bttn_follow:
            //                关注
            if (userId != 0) {
                followUser(userId);
            } else {
                ToastUtils.showShort(this, "请先登录");
            }
            break;
        case R.id.playsong_new_bttn_comment:
            if (userId != 0) {
                openComments(userId);
            } else {
                ToastUtils.showShort(this, "请先登录再进行评论");
            }
            break;
        // When privacyState is -4 the share is refused, and the early return also skips the lyric
        // retry check.
        case R.id.playsong_new_bttn_share:
            //                分享
            if (privacyState == -4) {
                ToastUtils.showShort(this, "很抱歉，由于对方设置隐私，无法分享");
                return;
            }
            shareSong();
            break;
        // Cycles the mode: from index 2, (2+1) % 3 = 0. The icon and the toast follow the new
        // value.
        case R.id.playsong_new_bttn_mode:
            modeIndex++;
            modeIndex %= MyFavoratePlaySongActivity.playModes.length;
            controlModeButton.setImageResource(playModeIcons[modeIndex]); // 更换播放模式的图标显示
            // The service is told the new mode along with the current list position, so the new
            // ordering starts from the song on screen.
            MusicPlayControl.setPlayMode(this, playModes[modeIndex], selectedPosition);// 通知服务更改模式
            // 点击按钮后显示对应的提示
            switch (playModes[modeIndex]) {
            case 0:
                ToastUtils.showShort(this, "单曲循环");
                break;
            case 1:
                ToastUtils.showShort(this, "顺序播放");
                break;
            case 2:
                ToastUtils.showShort(this, "列表循环");
                break;
            case 4:
                ToastUtils.showShort(this, "随机播放");
                break;
            }
            break;
        // Prev and next share lastClickTime, so any two taps within 500 ms of each other, on
        // either button, count once.
        case R.id.playsong_new_bttn_playcontrol_prev: {
            long time = SystemClock.uptimeMillis();
            if (time - lastClickTime < 500) {
                return;
            }
            lastClickTime = time;
            playPrevious(false);
            break;
        }
        case R.id.playsong_new_bttn_playcontrol_next: {
            long time = SystemClock.uptimeMillis();
            if (time - lastClickTime < 500) {
                return;
            }
            lastClickTime = time;
            playNext(false);
            break;
        }
        // Toggles the favourite: a cached song is removed; otherwise a SongDetail is built that
        // mirrors loadFavoriteEntity's field mapping, so the stored entry reloads with the same
        // values.
        case R.id.playsong_new_bttn_like_it:
            if (MusicCache.getInstance().isSongCached(this, songId)) {
                MusicCache.getInstance().removeSongById(this, songId);
                likeButton.setImageResource(R.drawable.light_large_my_favorite_n);
                ToastUtils.showShort(this, "取消收藏成功");
            } else {
//                收藏
                SongDetail info = new SongDetail();

                info.setSongId(songOwnerId);
                info.setName(ownerNickname);
                info.setCoverName(ownerHeadName);

                info.setCoverPath(ownerHeadBaseUrl);
                info.setTrackNo(songId);
                info.setArtist(songTitle);

                info.setCaption(songIntro);
                info.setFileName(songFileName);
                info.setFolder(songUrlBase);
                info.setVersion(listenCount);
                info.setRank(flowerCount);
                info.setTimestamp((long) songDuration);
                info.setDuration((long) fileLength);
                info.setFolder(songUrlBase);
                info.setFileName(songFileName);
                info.setExplicit(isChorus ? 1 : 0);
                info.setNote(songCoverName);
                info.setRemark(songDescription);
                if (isChorus) {
                    info.setGenre(chorusNickname);
                    info.setSort(chorusUserId);
                    info.setPhotoFolder(chorusNickname);
                    info.setPhotoName(chorusHeadName);
                    info.setPhotoFolder(chorusHeadBaseUrl);
                }
                info.setLevel(blacklistState);
                info.setBitrate(privacyState);
                info.setTag(lyricFileName);
                info.setRating(lyricType);

                // After storing the song, the favourite effect plays, the icon fills, and the
                // current image sets are saved under this song id.
                MusicCache.getInstance().addSong(MyFavoratePlaySongActivity.this, info);
                showGiftEffect(2);
                this.likeButton.setImageResource(R.drawable.light_large_my_favorite_p);
                
                ArrayList<ImageSet> resultList = new ArrayList<ImageSet>();
                if (favoriteSongs != null) {
                    resultList.addAll(favoriteSongs);
                }
                MusicCollectedHelper.saveCategoryItems(MyFavoratePlaySongActivity.this, songId, resultList);
            }
            // The header count is refreshed after either toggle.
            songAdapter.notifyDataSetChanged();
            String text = "我的收藏（" + songAdapter.getCount() + "首）";
            listHeaderText.setText(text);
            break;
        default:
            break;
        }
        // A tap on the lyric hint retries only in the failed state. Missing lyric data asks the
        // server again; otherwise the lyric file is downloaded again.
        if (v == lyricHintText && lyricFailed) {
            if (CacheImageUtil.isBlankString(lyricFileName) || lyricType == -1) {
                showLyricLoading();
                requestSongInfo();
            } else {
                loadLyric(songId, lyricFileName, lyricType);
            }
        }
    }

    /**
     * Deferred action for the flower and gift buttons, run by runWhenLoggedIn.
     */
    class GiftClickRunnable implements Runnable {
        final MyFavoratePlaySongActivity host = MyFavoratePlaySongActivity.this;
        private int viewId;

        public GiftClickRunnable(View view) {
            this.viewId = view.getId();
        }

        @Override
        public void run() {
            // Flower: blocked when privacyState is -4, and requires userId to be non-zero before
            // sendGift with type 1. Gift: the owner sees the received-gifts screen with the flower
            // count, while others run GiftLaunchRunnable once song info is loaded.
            switch (viewId) {
            case R.id.playsong_new_bttn_flower:
                if (privacyState == -4) {
                    ToastUtils.showShort(MyFavoratePlaySongActivity.this, "很抱歉，由于对方设置了隐私，无法送花");
                    return;
                }
                if (userId != 0) {
                    sendGift(songId, userId, 1);
                } else {
                    ToastUtils.showShort(MyFavoratePlaySongActivity.this, "请先登录");
                    return;
                }
                break;
            case R.id.playsong_new_bttn_gift:
                if (userId == songOwnerId) {
                    Intent intent = new Intent(MyFavoratePlaySongActivity.this, PresentDisplayAty.class);
                    Bundle b = new Bundle();
                    b.putInt("flower_number", flowerCount);
                    b.putInt("userid", songOwnerId);
                    b.putInt("musicid", songId);
                    b.putInt("type", GiftMessage.GiftType.FOR_MUSIC.getCode());
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    runAfterSongLoaded(songOwnerId, userId, new GiftLaunchRunnable(this));
                }
                break;
            default:
                break;
            }

            if (viewId != 0) {
                if (!lyricFailed) {
                    return;
                }
                if (CacheImageUtil.isBlankString(lyricFileName) || lyricType == -1) {
                    showLyricLoading();
                    requestSongInfo();
                } else {
                    loadLyric(songId, lyricFileName, lyricType);
                }
            }
            viewId = 0;
        }
    }

    /**
     * Delegates to the service; the outcome arrives as a control.previous broadcast handled in
     * PlayerStatusReceiver.
     */
    private void playPrevious(boolean manual) {
        MusicPlayControl.previous(this);
    }

    /**
     * Delegates to the service; the outcome arrives as a control.next broadcast handled in
     * PlayerStatusReceiver.
     */
    private void playNext(boolean clicked) {
        MusicPlayControl.next(this);
    }

    /**
     * Set while bound; null before connection and after disconnect, so callers check it before
     * use.
     */
    MusicService musicService;

    public Mp3StreamPlayer getPlayerHelper() {
        return playerHelper;
    }

    /**
     * On an account switch it re-reads the account and intent state and stops the music service.
     */
    private class AccountChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AccountManager.CUR_ACCOUNT_CHANGED_ACTION.equals(action)) {
                readIntentArgs();
                stopService(new Intent(MyFavoratePlaySongActivity.this, MusicService.class));
            }
        }
    }

    /**
     * On connect it clears the notification posted in onStop and loads the playlist into the
     * service, then re-prepares the service's current song when playback was running before the
     * pause.
     */
    private class MusicServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
            musicService = binder.getService();
            serviceBound = true;
            if (musicService != null) {
                musicService.cancelNotification();
                musicService.loadPlaylistFromGlobal();
                // Guarded by index >= 0, so a service with no current song leaves the screen
                // unchanged.
                if (wasPausedBeforeBind) {
                    int index = musicService.getCurrentIndex();
                    if (index >= 0) {
                        prepareSong(index);
                    }
                    wasPausedBeforeBind = false;
                }
            }
            Log.d("FavoratePlaySongAty", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            musicService = null;
            Log.d("FavoratePlaySongAty", "onServiceDisconnected");
        }
    }

    /**
     * Receives the service's playback broadcasts. Most branches act only when the global current
     * song id equals songId and songId > 0, so updates for another song do not touch the bars.
     */
    private class PlayerStatusReceiver extends com.pelmezo.ktvdaren.services.PlayerStatusReceiver {
        private boolean registered = false;

        /**
         * Adds the phone-state and outgoing-call actions to the base filter. The flag prevents
         * double registration, and unregister skips the call when not registered, since
         * unregistering an unknown receiver throws.
         */
        public void register() {
            if (!registered) {
                IntentFilter filter = createFilter();
                filter.addAction("com.pelmezo.ktvdaren.phone.state.idle");
                filter.addAction("com.pelmezo.ktvdaren.phone.state.offhook");
                filter.addAction("com.pelmezo.ktvdaren.phone.state.ringing");
                filter.addAction("com.pelmezo.ktvdaren.phone.outgoing");
                MyFavoratePlaySongActivity.this.registerReceiver(this, filter);
                Log.d("AppTag", "register MediaPlayerBroadcastReceiver");
            }
            registered = true;
        }

        public void unregister() {
            if (registered) {
                MyFavoratePlaySongActivity.this.unregisterReceiver(this);
                registered = false;
                Log.d("AppTag", "unregister MediaPlayerBroadcastReceiver");
            }
        }

        public boolean isRegistered() {
            return registered;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Log.d("FavoratePlaySongAty", "action = " + action);
            // -1 shows a connecting label, 0 to 100 shows the buffer percentage, and any other
            // value is ignored.
            if ("com.pelmezo.ktvdaren.musicplayer.status.buffer_percent".equals(action)) {
                if (AppCleanup.getCurrentSongId() == songId && songId > 0) {
                    int percent = intent.getIntExtra("percent", -1);
                    if (percent == -1) {
                        moreRemain.setText("连接中...");
                        controlRemain.setText("连接中...");
                    } else if (percent >= 0 && percent <= 100) {
                        moreRemain.setText("缓冲" + percent + "%");
                        controlRemain.setText("缓冲" + percent + "%");
                    }
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.status.cancel".equals(action)) {
                // A cancel for this song marks playbackCancelled, resets both bars, and shows the
                // full duration as remaining.
                Log.d("FavoratePlaySongAty", "取消播放");
                if (AppCleanup.getCurrentSongId() == songId && songId > 0) {
                    playbackCancelled = true;
                    moreRemain.setText("-" + moreDuration.getText().toString());
                    controlRemain.setText("-" + controlDuration.getText().toString());
                    morePanelSeekBar.setProgress(0);
                    controlSeekBar.setProgress(0);
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.status.complete".equals(action)) {
                // Completion needs code 0, and a missing code defaults to 1, meaning failure. The
                // bars are reset and the song at the broadcast's position is prepared, so the
                // screen follows the service to the next track.
                Logger2.d("FavoratePlaySongAty", "播放完成");
                int curId = AppCleanup.getCurrentSongId();
                int code = intent.getIntExtra("code", 1);
                if (curId == songId && songId > 0 && code == 0) {
                    moreRemain.setText("-" + moreDuration.getText().toString());
                    controlRemain.setText("-" + controlDuration.getText().toString());
                    morePanelSeekBar.setProgress(0);
                    controlSeekBar.setProgress(0);
                    int position = intent.getIntExtra("position", 0);
                    prepareSong(position);
                    if (songAdapter != null && songAdapter.getCount() == 0) {
                    }
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.status.dead".equals(action)) {
                // Of the dead results, only -16 for the current song is handled, in the same way
                // as a cancel.
                int curId = AppCleanup.getCurrentSongId();
                int result = intent.getIntExtra("result", 0);
                Logger2.d("FavoratePlaySongAty", "出错处理  = " + result);
                if (result == -16 && curId == songId && songId > 0) {
                    playbackCancelled = true;
                    moreRemain.setText("-" + moreDuration.getText().toString());
                    controlRemain.setText("-" + controlDuration.getText().toString());
                    morePanelSeekBar.setProgress(0);
                    controlSeekBar.setProgress(0);
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.status.download_progress".equals(action)) {
                // totalLength > 0 avoids dividing by zero; 300000 of 1200000 received gives a
                // secondary progress of 250.
                int curId = AppCleanup.getCurrentSongId();
                int totalLength = intent.getIntExtra("totalLength", 0);
                int receivedLength = intent.getIntExtra("receivedLength", 0);
                if (curId == songId && songId > 0 && totalLength > 0) {
                    int secondProgress = (int) (receivedLength / (float) totalLength * 1000);
                    morePanelSeekBar.setSecondaryProgress(secondProgress);
                    controlSeekBar.setSecondaryProgress(secondProgress);
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.data.get_playlist".equals(action)) {
                // A code of 0 means the playlist can be read from the service; any other code
                // shows a load-failure toast.
                Log.d("AppTag", "GetPlayList");
                if (intent.getIntExtra("code", 1) == 0) {
                    if (musicService != null) {
                        songAdapter.addSongs(musicService.getPlaylist());
                        listHeaderText.setText("我的收藏（" + songAdapter.getCount() + "首）");
                        // Runs once after the first resume: it finds the launched song in the list
                        // (or uses 0), builds the play model matching the saved mode, hands it to
                        // the service, and starts playback with the network check.
                        if (resumePlayOnConnect) {
                            resumePlayOnConnect = false;
                            int position = 0;
                            int found = findPositionBySongId(songId);
                            if (found >= 0) {
                                position = found;
                            }
                            ItemList playModel;
                            // Mode 0 uses CurrentItem, 2 LoopCursor and 4 RandomItemPicker; any
                            // other value falls back to CurrentItem.
                            switch (playModes[modeIndex]) {
                            case 0:
                                playModel = new CurrentItem(musicService.getPlaylist(), position);
                                break;
                            case 2:
                                playModel = new LoopCursor(musicService.getPlaylist(), position);
                                break;
                            case 4:
                                playModel = new RandomItemPicker(musicService.getPlaylist(), position);
                                break;
                            default:
                                playModel = new CurrentItem(musicService.getPlaylist(), position);
                                break;
                            }
                            musicService.setPlayModel(playModel);
                            prepareSong(position);
                            playPosition(position, true);
                        }
                    }
                } else {
                    ToastUtils.showShort(MyFavoratePlaySongActivity.this, "获取收藏失败");
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.status.play_progress".equals(action)) {
                int curId = AppCleanup.getCurrentSongId();
                int duration = intent.getIntExtra("duration", 0);
                int curPos = intent.getIntExtra("curPos", 0);
                Log.d("FavoratePlaySongAty", "curPlayMusicID = " + curId + ", mSongId = " + songId);
                if (curId == songId && songId > 0) {
                    String s = MiscUtils.formatDuration(duration);
                    moreDuration.setText(s);
                    controlDuration.setText(s);
                    // Same formulas as onResume: remaining time clamped at zero, and per-mille
                    // progress unless the user is dragging.
                    s = "-" + MiscUtils.formatDuration(duration - curPos >= 0 ? duration - curPos : 0);
                    moreRemain.setText(s);
                    controlRemain.setText(s);
                    if (duration > 0 && !userSeeking) {
                        int bar = (int) (curPos / (float) duration * 1000);
                        morePanelSeekBar.setProgress(bar);
                        controlSeekBar.setProgress(bar);
                    }
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.status.status_changed".equals(action)) {
                // If the player moved to a different song than the one shown, the screen jumps to
                // that song's row (row 0 when absent) and tells the service that index.
                int status = intent.getIntExtra("status", 0);
                int curId = AppCleanup.getCurrentSongId();
                Log.d("FavoratePlaySongAty", "播放状态  status = " + status + "   curPlayMusicID = " + curId
                        + "   SongId = " + songId);
                if (!AppCleanup.isStopped() && curId != songId && songAdapter.getCount() > 0) {
                    int position = findPositionBySongId(curId);
                    if (position < 0) {
                        position = 0;
                    }
                    prepareSong(position);
                    if (musicService != null) {
                        musicService.setCurrentIndex(position);
                    }
                }
                // Status 1 shows the pause icon and clears playbackCancelled; 2, 4 and 6 show the
                // play icon; other values change nothing.
                if (curId == songId && songId > 0) {
                    switch (status) {
                    case 1:
                        Log.d("FavoratePlaySongAty", "播放");
                        playbackCancelled = false;
                        showPauseIcon();
                        break;
                    case 2:
                    case 6:
                        Log.d("FavoratePlaySongAty", "暂停");
                        showPlayIcon();
                        break;
                    case 4:
                        showPlayIcon();
                        break;
                    default:
                        break;
                    }
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.action.control.next".equals(action)) {
                // Code 0 means the switch succeeded; any other code shows a no-more-songs toast.
                if (intent.getIntExtra("code", 1) == 0) {
                    if (intent.getIntExtra("position", -1) >= 0) {
                        Log.d("FavoratePlaySongAty", "下一首歌切换成功");
                    }
                } else {
                    ToastUtils.showShort(MyFavoratePlaySongActivity.this, "没有下一首了");
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.action.control.previous".equals(action)) {
                if (intent.getIntExtra("code", 1) == 0) {
                    if (intent.getIntExtra("position", -1) >= 0) {
                        Log.d("FavoratePlaySongAty", "上一首歌切换成功");
                    }
                } else {
                    ToastUtils.showShort(MyFavoratePlaySongActivity.this, "没有上一首了");
                }
            }
        }
    }

    /**
     * Holds the playlist from the service. addSongs replaces the current list, so a repeated
     * get_playlist broadcast does not add duplicates.
     */
    class SongListAdapter extends BaseAdapter {
        private List<MediaItem> songs = new ArrayList<MediaItem>();

        @Override
        public Object getItem(int position) {
            return getSong(position);
        }

        public SongListAdapter() {
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        /**
         * Out-of-range positions, including -1, return null instead of throwing.
         */
        public MediaItem getSong(int position) {
            return position >= 0 && position < getCount() ? songs.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows by storing the title and cursor views as keyed tags on the row view. The
         * artist field is shown as the row title, and the cursor appears only on selectedPosition.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView titleView;
            ImageView cursorView;
            if (convertView == null) {
                convertView = LayoutInflater.from(MyFavoratePlaySongActivity.this).inflate(R.layout.playsong_activity_new_list_item, null);
                titleView = (TextView) convertView.findViewById(R.id.playsong_new_songlist_txt_title);
                cursorView = (ImageView) convertView.findViewById(R.id.playsong_new_songlist_img_cursong);
                convertView.setTag(R.id.playsong_new_songlist_txt_title, titleView);
                convertView.setTag(R.id.playsong_new_songlist_img_cursong, cursorView);
            } else {
                titleView = (TextView) convertView.getTag(R.id.playsong_new_songlist_txt_title);
                cursorView = (ImageView) convertView.getTag(R.id.playsong_new_songlist_img_cursong);
            }
            titleView.setText(getSong(position).getArtist());
            cursorView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }

        /**
         * A null list is ignored and the current songs stay.
         */
        public void addSongs(List<MediaItem> list) {
            if (list != null) {
                songs.clear();
                songs.addAll(list);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks the server for all cover URLs of the song owner; SongListCallback2 receives the reply.
     */
    private void requestSongCovers() {
        String paramStr = "UserID=" + songOwnerId;
        ServiceRequest request = new ServiceRequest("UserMusicService.aspx", "searchsongcoverurls", paramStr, new Object[0]);
        request.execute(new SongListCallback2(this));
    }


    /**
     * 根据关注状态更新关注图标
     */
    final void updateFollowIcon(int friendsTag) {
        // Tag 2 shows the lit icon; 3, -3 and -4 show the dim one; any other value leaves the icon
        // as it was.
        ImageView iView = (ImageView) followButton.findViewById(R.id.playsong_new_bttn_follow_img);
        if (friendsTag == 2) {
            iView.setImageResource(R.drawable.light_attention_p);
        } else if (friendsTag == 3) {
            iView.setImageResource(R.drawable.light_attention_n);
        } else if (friendsTag == -3) {
            iView.setImageResource(R.drawable.light_attention_n);
        } else if (friendsTag == -4) {
            iView.setImageResource(R.drawable.light_attention_n);
        }

    }

    /**
     * Saves or updates a contact row in the IM database, then opens the conversation using that
     * row's id, type and name.
     */
    final void openChat(ChatUser input) {
        ChatMessage msg = IMDatabaseHelper.saveContact(this, 1, "", input.getCircleId(), input.getNickname(), input.getAvatar() == null ? "" : input.getAvatar().toString(), "",
                Calendar.getInstance().getTimeInMillis());
        Intent intent = new Intent();
        IMConversationActivity.putConversationExtras(intent, msg.getId(), msg.getType(), msg.getName(), input.getCircleId(), 1);
        intent.setClass(this, IMConversationActivity.class);
        startActivity(intent);
    }

    /**
     * Runs the action at once when song info is present; otherwise it shows a loading dialog and
     * starts UserInfoLoadTask2 in parallel, carrying the action with it.
     */
    private void runAfterSongLoaded(final int ownerId, final int userId, final Runnable runnable) {
        if (songInfo != null) {
            runOnUiThread(runnable);
            return;
        }
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setMessage("加载中...");
        loadingDialog.show();
        UserInfoLoadTask2 task = new UserInfoLoadTask2(this, ownerId, userId, runnable);
        task.executeParallel();
    }

    protected LoadingDialog userHeadProfile;

    protected long lastTickTime;

    /**
     * Builds a ChatUser from the ChorusDetail fields: the name as circle id, getLyricPath as
     * nickname, the thumbnail as avatar, and the description as signature. It then decides between
     * chat, a follow prompt and an invite menu.
     */
    void handleSongInfo(ChorusDetail songInfo) {
        if (songInfo.getName() != null) {
            ChatUser user = new ChatUser();
            user.setCircleId(songInfo.getName());
            // Fans and follows come from the local friends database, with -1 meaning the user is
            // not found there.
            if (FriendsDbManager.findFriend(MyFavoratePlaySongActivity.this, songInfo.getName()) != null) {
                user.setFans(FriendsDbManager.findFriend(MyFavoratePlaySongActivity.this, songInfo.getName()).getFans());
            } else {
                user.setFans(-1);
            }
            if (FriendsDbManager.findFriend(MyFavoratePlaySongActivity.this, songInfo.getName()) != null) {
                user.setFollows(FriendsDbManager.findFriend(MyFavoratePlaySongActivity.this, songInfo.getName()).getFollows());
            } else {
                user.setFollows(-1);
            }
            user.setUserId(songInfo.getUserId());
            user.setNickname(songInfo.getLyricPath());
            user.setAvatar(songInfo.getThumbnail());
            user.setSignature(songInfo.getDescription());

            // Chat actions require a logged-in account; uid 0 shows a toast and stops.
            final int uid = AccountManager.getInstance().getCurrentUid(this);

            if (uid == 0) {
                showToast("还未登录哦，请先登录！");
                return;
            }
            boolean isFans = user.getFans() == 1;//是粉丝的话
            boolean isFollow = user.getFollows() == 1;//是关注的话
            // Following with fans (both flags 1) opens the chat. Following alone asks for
            // confirmation through FollowClickCallback. Not following shows PopupMenuDialog with
            // FriendInviteCallback.
            if (isFollow) {
                if (isFans) {
                    openChat(user);
                } else {
                    new ConfirmPwDialog.ConfirmPwBuilder(this, new FollowClickCallback(this, user, uid, songInfo))
                            .setTitle("添加关注").setPositiveText("您需要关注" + user.getNickname() + "才能和Ta聊天哦").setPositiveText("关注Ta")
                            .build().show();
                }
            } else {
                PopupMenuDialog dialog = PopupMenuDialog.create(this, user, uid);
                FriendInviteCallback callback = new FriendInviteCallback(this, dialog);
                dialog.setListener(callback);
                dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            }
        }
    }
}
