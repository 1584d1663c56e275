/*
 * onCreate and onNewIntent read the work into plain fields, repaint them with refreshSongUi, which
 * also sends the info, cover and cover-list requests, and hand the launching intent to
 * MusicPlayControl unless the player is already on that song id. From then on the screen follows
 * the player: PlayerStatusReceiver, registered from onStart to onStop, drives progress, icons and
 * the queue and adopts a new queue entry when the service moves on. MusicService, bound over the
 * same span, supplies the queue. A background RefreshRunnable cycles the cover images and shares
 * its state with the UI under coverLock.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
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

import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.ViewListPagerAdapter;
import com.pelmezo.ktvdaren.favorites.MusicCollectedHelper;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdaren.intergral.PresentDisplayAty;
import com.pelmezo.ktvdaren.model.CircleImageView;
import com.pelmezo.ktvdaren.model.LrcShowListView;
import com.pelmezo.ktvdaren.model.NewViewPager;
import com.pelmezo.ktvdaren.model.TransChildrenFrameLayout;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.popup.PopupMenuDialog;
import com.pelmezo.ktvdaren.popup.ShareDialog;
import com.pelmezo.ktvdaren.popup.PopupMenu;
import com.pelmezo.ktvdaren.recording.LrcParser;
import com.pelmezo.ktvdaren.recording.TslFile;
import com.pelmezo.ktvdaren.services.MusicService;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.MusicPlayControl;
import com.pelmezo.ktvdaren.util.ScreenUtil;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.database.FriendsDbManager;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.model.ImageSet;
import com.pelmezo.ktvdarenlib.model.MediaItem;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.model.SongInfo;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.GiftMessage;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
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
 * Player screen for one work (a published recording). It opens on the work handed over in the
 * launching intent, either as a MediaItem under "item" or as the extras that the put* helpers
 * below write (the same extras MusicService.parseItemFromIntent reads), and plays it through
 * MusicService. Like MyFavoratePlaySongActivity it has three pages: the play queue, the main panel
 * with the owner's info and actions, and the lyrics.
 */
public class PlaySongAty extends BaseAty implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * True while an instance exists. MusicService reads it to decide whether a notification should
     * lead back here.
     */
    public static boolean isRunning = false;

    // ---- launching extras ----------------------------------------------------------------------

    public static void putUserExtras(Intent intent, int userId, String nickname, ImageSource headPath) {
        // These keys are the ones readIntentArgs reads back; headPath travels as a Serializable
        // and comes back through getSerializableExtra, null when it was never put.
        intent.putExtra("userId", userId);
        intent.putExtra("nickname", nickname);
        intent.putExtra("headPath", headPath);
    }

    /**
     * Writes exactly the extras putUserExtras writes, under the same keys.
     */
    public static void putUserInfo(Intent intent, int userId, String nickname, ImageSource headPath) {
        putUserExtras(intent, userId, nickname, headPath);
    }

    /**
     * The form used for recommended works: the owner's line and counts come with the song time and
     * date shown in the list.
     */
    public static void putUserExtras(Intent intent, int userId, String nickname, String songTime, String dispDate,
            int flowerCount, int listenedCount, ImageSource headPath, String fullName) {
        // listenedCount and flowerCount share their keys with the long putSongExtras, so when both
        // helpers are used on one intent the one called last decides the counts.
        putUserExtras(intent, userId, nickname, headPath);
        intent.putExtra("songTime", songTime);
        intent.putExtra("dispDate", dispDate);
        intent.putExtra("flowerCount", flowerCount);
        intent.putExtra("listenedCount", listenedCount);
        intent.putExtra("fullName", fullName);
    }

    public static void putSongExtras(Intent intent, int songId, String title, int listenedCount, int flowerCount,
            int songFileLen, int songDuration, ImageSource songPath, String uploadSource) {
        // readIntentArgs reads every key here with 0 or null as the default, so an absent key
        // shows as zero or an empty name rather than failing.
        intent.putExtra("songId", songId);
        intent.putExtra("title", title);
        intent.putExtra("listenedCount", listenedCount);
        intent.putExtra("flowerCount", flowerCount);
        intent.putExtra("songFileLen", songFileLen);
        intent.putExtra("songDuration", songDuration);
        intent.putExtra("songPath", songPath);
        intent.putExtra("uploadSource", uploadSource);
    }

    public static void putSongInfo(Intent intent, int songId, String title, int listenedCount, int flowerCount,
            int songFileLen, int songDuration, ImageSource songPath, String uploadSource) {
        putSongExtras(intent, songId, title, listenedCount, flowerCount, songFileLen, songDuration, songPath,
                uploadSource);
    }

    /**
     * The short form used for recommended works, whose audio address comes with the "item" extra.
     */
    public static void putSongExtras(Intent intent, int songId, String title, ImageSource songPath) {
        // Leaves the counts and lengths unset, so readIntentArgs reads them as 0 unless another
        // helper puts them.
        intent.putExtra("songId", songId);
        intent.putExtra("title", title);
        intent.putExtra("songPath", songPath);
    }

    public static void putChorusExtras(Intent intent, boolean isChorus, int chorusUserId, String chorusUserNickName,
            ImageSource chorusUserHeadPath) {
        // An isChorus of false, or no key at all, makes refreshSongUi hide the chorus head and
        // both bottom names.
        intent.putExtra("isChorus", isChorus);
        intent.putExtra("chorusUserId", chorusUserId);
        intent.putExtra("chorusUserNickName", chorusUserNickName);
        intent.putExtra("chorusUserHeadPath", chorusUserHeadPath);
    }

    /**
     * The chorus group for callers whose record keeps it untyped (a news entry): each value is put
     * under its chorus key only when it has that key's type (Boolean, Integer, String,
     * ImageSource); a null or other value leaves the key unset, which reads as a solo work.
     */
    public static void putPlayExtras(Intent intent, Object isChorus, Object chorusUserId, Object chorusUserNickName,
            Object chorusUserHeadPath) {
        // Each check is done separately, so a caller can pass any mix of typed and untyped values
        // and only the typed ones land in the intent.
        if (isChorus instanceof Boolean) intent.putExtra("isChorus", (Boolean) isChorus);
        if (chorusUserId instanceof Integer) intent.putExtra("chorusUserId", (Integer) chorusUserId);
        if (chorusUserNickName instanceof String) intent.putExtra("chorusUserNickName", (String) chorusUserNickName);
        if (chorusUserHeadPath instanceof ImageSource) intent.putExtra("chorusUserHeadPath", (ImageSource) chorusUserHeadPath);
    }

    public static void putPreviewInfo(Intent intent, boolean isChorus, int chorusUserId, String chorusUserNickName,
            ImageSource chorusUserHeadPath) {
        putChorusExtras(intent, isChorus, chorusUserId, chorusUserNickName, chorusUserHeadPath);
    }

    /**
     * A chorus request: the part to sing along with, its signature text, lyric path and lyric
     * format (0 word-timed, 1 plain).
     */
    public static void putChorusRequestExtras(Intent intent, boolean isChorusRequest, String chorusRequestSig,
            String chorusRequestLyricPath, int chorusRequestLyricFormat) {
        intent.putExtra("isChorusRequest", isChorusRequest);
        intent.putExtra("chorusRequestSig", chorusRequestSig);
        intent.putExtra("chorusRequestLyricPath", chorusRequestLyricPath);
        intent.putExtra("chorusRequestLyricFormat", chorusRequestLyricFormat);
    }

    public static void putChorusInfo(Intent intent, boolean isChorusRequest, String chorusRequestSig,
            String chorusRequestLyricPath, int chorusRequestLyricFormat) {
        putChorusRequestExtras(intent, isChorusRequest, chorusRequestSig, chorusRequestLyricPath,
                chorusRequestLyricFormat);
    }

    /**
     * The recording a square news item refers to.
     */
    public static void putRecordingInfo(Intent intent, int recordingId, String recordingUrl, String recordingTitle,
            ImageSource recordingCover) {
        intent.putExtra("recordingId", recordingId);
        intent.putExtra("recordingUrl", recordingUrl);
        intent.putExtra("recordingTitle", recordingTitle);
        intent.putExtra("recordingCover", recordingCover);
    }

    /**
     * Where a recommended work was opened from, for the play statistics.
     */
    public static void putSourceExtras(Intent intent, int fSource, int fId, int fType, String hotwords) {
        // These extras ride on the intent that playCurrent and the play button hand to
        // MusicPlayControl.playIntentAt as it is.
        intent.putExtra("fSource", fSource);
        intent.putExtra("fId", fId);
        intent.putExtra("fType", fType);
        intent.putExtra("hotwords", hotwords);
    }

    /**
     * Opens the player with the extras already put into intent.
     */
    public static void startWithExtras(Context context, Intent intent) {
        // setClass replaces whatever component the intent named while leaving its extras as they
        // are, so the put helpers can run in any order before this.
        intent.setClass(context, PlaySongAty.class);
        context.startActivity(intent);
    }

    // ---- views ---------------------------------------------------------------------------------

    TransChildrenFrameLayout transformLayout;
    /**
     * Full-screen cover behind the pages; its parent is taken as transformLayout in bindViews, and
     * setupListeners gives it its factory, fades and default picture.
     */
    ImageSwitcher imageSwitcher;
    /**
     * Tinted by onPageScrolled, from clear on the main page to black at alpha 153 on either side
     * page.
     */
    private View dimLayer;
    private NewViewPager viewPager;
    private RelativeLayout titleBar;
    private LinearLayout pageIndicatorBar;
    /**
     * One dot per page, lit by onPageSelected for the page that is selected.
     */
    private ImageView[] pageIndicators;

    private ImageButton backButton;
    private TextView titleText;
    private TextView singerText;
    private ImageButton messageButton;
    private ImageButton menuButton;

    /**
     * The pager's middle page, with the owner's info, counts and the action buttons.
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
     * Shared by the queue and lyric pages; movePanelToPage moves it to whichever side page is
     * coming into view, since a view can have only one parent.
     */
    private View controlPanel;
    private SeekBar controlSeekBar;
    private TextView controlDuration;
    private TextView controlRemain;
    private ImageButton controlPlayButton;
    private ImageButton controlPrevButton;
    private ImageButton controlNextButton;
    private ImageButton likeButton;

    private ViewGroup lyricPanel;
    /**
     * Cleared and stopped on every refreshSongUi and filled by LyricDownloadTask when a download
     * for the current work succeeds.
     */
    LrcShowListView lrcListView;
    /**
     * One status line over the lyrics: loading, no lyrics, or a failed load; only the failed state
     * is enabled and retries on a click.
     */
    private TextView lyricHintText;

    private ViewGroup listPanel;
    private ListView songListView;
    private TextView listHeaderText;
    /**
     * Holds a copy of the service's queue, filled by showPlaylist.
     */
    private SongListAdapter songAdapter;

    private RelativeLayout presentContainer;
    /**
     * Centred in presentContainer and sized by setupListeners; showFavoriteAnimation sets its
     * picture and plays giftAnimation on it.
     */
    ImageView presentImage;
    /**
     * Built once in initAnimations and replayed for every flower or favourite.
     */
    private Animation giftAnimation;

    // ---- state ---------------------------------------------------------------------------------

    /** The logged-in user, 0 when nobody is logged in. */
    int loginUserId;
    /** The owner of the work shown. */
    int userId;
    String userNickname;
    ImageSource userHeadPath;

    /**
     * A value of 0 or less means no work: playCurrent does nothing and PlayerStatusReceiver never
     * treats the player as being on this screen's work.
     */
    int songId;
    String songTitle;
    /**
     * Filled from the songFileLen extra or a MediaItem's duration, and stored back into
     * SongDetail's duration by toggleFavorite.
     */
    private int songFileLen;
    private int songDuration;
    private ImageSource songPath;
    private String uploadSource;
    /** The queue entry shown, null while the launching intent's work is shown. */
    private MediaItem queueItem;
    /**
     * finish hands this and flowerCount back to the caller under listencount and flowercount.
     */
    int listenedCount;
    int flowerCount;

    /**
     * Drives the chorus layout in refreshSongUi and whether toggleFavorite stores the partner
     * fields.
     */
    private boolean isChorus;
    private int chorusUserId;
    private String chorusUserNickName;
    private ImageSource chorusUserHeadPath;

    /** -3 blacklisted by the viewer, 0 and 3 not followed, 2 followed. */
    int relationState;
    /** -4 when the owner's privacy settings refuse following and sharing. */
    int blacklistState;

    String lyricPath;
    /**
     * -1 means unknown and makes loadLyric refuse to load; 0 selects the .tsl word-timed file and
     * 1 the .lrc file.
     */
    int lyricFormat = -1;

    /** The owner's profile, loaded on demand by UserInfoTask. */
    ChorusDetail currentSongInfo;
    /** The cover shown on the main page, from the searchsongcoverurl reply. */
    ImageSource songCoverPath;
    /**
     * Kept so the next requestSongCover can cancel a reply still on its way for the previous work.
     */
    ServiceRequest.RequestHandle songCoverRequest;

    /** The work's cover images, from the searchsongcoverurls reply. */
    List<ImageSet> coverUrls;
    /** Image requests still running for coverUrls. */
    List<ImageLoader.ImageContainer> pendingTasks = new ArrayList<ImageLoader.ImageContainer>();
    /** Guards currentCoverBitmap and loadedCoverUrls between the slideshow thread and the UI. */
    final Object coverLock = new byte[0];
    /**
     * Written by the slideshow thread and read by coverUpdater on the main thread, both under
     * coverLock; onStop drops the reference.
     */
    Bitmap currentCoverBitmap;
    /**
     * Covers whose images have arrived, each at most once (see addCoverUrl); the slideshow cycles
     * through this list.
     */
    private List<String> loadedCoverUrls = new ArrayList<String>();
    /**
     * Position of the cover last shown; -1 before the first, so the first step lands on index 0.
     */
    private int coverIndex = -1;
    /**
     * Replaced on every requestSongCovers; onStop pauses it, onResume unpauses it and onDestroy
     * interrupts it.
     */
    RefreshRunnable themeThread;
    /**
     * One instance, posted again for each new cover.
     */
    private final Runnable coverUpdater = new CoverDrawableUpdater(this);

    MusicService musicService;
    /**
     * Set only once the connection reports the service, and cleared on unbind or disconnect.
     */
    private boolean serviceBound;
    private final ServiceConnection serviceConnection = new MusicServiceConnection();
    /**
     * Created in onCreate but registered only from onStart to onStop, so no broadcasts are handled
     * while the screen is hidden.
     */
    private PlayerStatusReceiver playerReceiver;

    /**
     * While true showProgress leaves both bars alone, so playback updates do not overwrite the
     * user's drag.
     */
    boolean isSeeking;
    /**
     * Set when the player cancels or dies on this work; the play button then starts the work again
     * instead of pausing.
     */
    boolean isPlayerCancelled;
    /**
     * When true showFavoriteAnimation still sets the picture but plays no animation.
     */
    boolean isAnimationSuppressed;
    /**
     * Runs from -1 on the queue page through 0 on the main page to 1 on the lyrics page,
     * fractional while swiping.
     */
    float pageOffset = 0f;
    int panelWidth;
    /**
     * Which side page holds controlPanel; both are false until the first swipe away from the main
     * page.
     */
    private boolean controlPanelOnLeft;
    private boolean controlPanelOnRight;

    LoadingDialog loadingDialog;
    LoadingDialog profileLoadingDialog;
    LoadingDialog requestLoadingDialog;
    LoadingDialog giftDialog;
    long lastActionTime;
    PopupMenu menuPopup;
    private ShareDialog shareDialog;
    private LyricDownloadTask lyricTask;
    private boolean lyricFailed;
    /**
     * Time of the last accepted previous or next tap, in uptime milliseconds.
     */
    private long lastClickTime;

    /**
     * Shared by the control panel, the more panel and the title bar.
     */
    private final View.OnTouchListener panelTouchListener = new PlaySongTouchConsumer(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so MusicService sees the screen as running from the start.
        isRunning = true;
        setContentView(R.layout.play_song_aty);

        // Order matters: the fields come from the intent before any view is painted, and
        // refreshSongUi needs songAdapter and lrcListView, which bindViews and setupListeners
        // create.
        readIntentArgs(getIntent());
        bindViews();
        setupListeners();
        initAnimations();
        // Registered in onStart, not here, so registration follows visibility.
        playerReceiver = new PlayerStatusReceiver();

        refreshSongUi();
        // Runs after the UI is painted so icons reflect the decision made in playCurrent.
        playCurrent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // playCurrent and the play button hand getIntent() to the player, so without setIntent the
        // previous work's extras would be played again.
        setIntent(intent);
        readIntentArgs(intent);
        refreshSongUi();
        playCurrent();
    }

    /**
     * Reads the work from a MediaItem under "item" (the notification and some lists hand one over)
     * or else from the separate extras. A MediaItem maps its fields the way SongRecord stores them.
     */
    private void readIntentArgs(Intent intent) {
        // Read again for every intent, so a login between two launches is picked up.
        loginUserId = AccountManager.getInstance().getCurrentUid(this);
        MediaItem item = (MediaItem) intent.getSerializableExtra("item");
        // A MediaItem takes precedence; the separate extras are then not read at all.
        if (item != null) {
            loadFromItem(item);
        } else {
            userId = intent.getIntExtra("userId", 0);
            userNickname = intent.getStringExtra("nickname");
            userHeadPath = (ImageSource) intent.getSerializableExtra("headPath");
            songId = intent.getIntExtra("songId", 0);
            songTitle = intent.getStringExtra("title");
            listenedCount = intent.getIntExtra("listenedCount", 0);
            flowerCount = intent.getIntExtra("flowerCount", 0);
            songFileLen = intent.getIntExtra("songFileLen", 0);
            songDuration = intent.getIntExtra("songDuration", 0);
            songPath = (ImageSource) intent.getSerializableExtra("songPath");
            uploadSource = intent.getStringExtra("uploadSource");
            isChorus = intent.getBooleanExtra("isChorus", false);
            chorusUserId = intent.getIntExtra("chorusUserId", 0);
            chorusUserNickName = intent.getStringExtra("chorusUserNickName");
            chorusUserHeadPath = (ImageSource) intent.getSerializableExtra("chorusUserHeadPath");
        }
        // Relation, profile and lyric state belong to the previous work and are reset whichever
        // source filled the fields.
        relationState = 0;
        blacklistState = 0;
        currentSongInfo = null;
        lyricPath = null;
        lyricFormat = -1;
        queueItem = null;
    }

    private void loadFromItem(MediaItem item) {
        queueItem = item;
        // The field use matches toggleFavorite's SongDetail: the item's song id holds the owner,
        // track number the work, artist the title, duration the file length and timestamp the play
        // time.
        userId = item.getSongId();
        userNickname = item.getName();
        userHeadPath = item.getCover();
        songId = item.getTrackNo();
        songTitle = item.getArtist();
        // The long values are cast to int, keeping only their low 32 bits.
        songFileLen = (int) item.getDuration();
        songDuration = (int) item.getTimestamp();
        songPath = item.getAudioSource();
        uploadSource = item.getNote();
        listenedCount = item.getVersion();
        flowerCount = item.getRank();
        isChorus = item.isExplicit();
        chorusUserId = item.getSort();
        chorusUserNickName = item.getGenre();
        chorusUserHeadPath = item.getPhoto();
    }

    /**
     * Starts the work unless the player is already on it. The service gets a play order over its
     * queue (played once in order), then the launching intent's extras as they are, so it builds
     * the same queue item.
     */
    private void playCurrent() {
        // Without a valid work id there is nothing to play.
        if (songId <= 0) {
            return;
        }
        // The player is already on this work and not stopped, so it is not restarted; only the
        // pause icon is shown.
        if (AppCleanup.getCurrentSongId() == songId && !AppCleanup.isStopped()) {
            showPauseIcon();
            return;
        }
        // A fresh start clears any cancel recorded for an earlier play.
        isPlayerCancelled = false;
        MusicPlayControl.setPlayMode(this, 1, 0);
        MusicPlayControl.playIntentAt(this, getIntent(), true);
        // The lyrics scroll back to the top for the new play.
        lrcListView.setOffset(0);
    }

    /**
     * Plays an entry of the play queue (the list page).
     */
    final void playItem(int position) {
        // getSong returns null for an out-of-range position, so a stale position is ignored.
        MediaItem item = songAdapter.getSong(position);
        if (item == null) {
            return;
        }
        loadFromItem(item);
        relationState = 0;
        blacklistState = 0;
        currentSongInfo = null;
        refreshSongUi();
        if (musicService != null) {
            // Tells the service which queue entry is current, the same index PlayerStatusReceiver
            // reads back through getCurrentIndex when the work changes.
            musicService.setCurrentIndex(position);
        }
        isPlayerCancelled = false;
        // Plays from the MediaItem itself rather than the launching intent, unlike playCurrent.
        MusicPlayControl.playItemAt(this, item, false);
        lrcListView.setOffset(0);
    }

    private void initAnimations() {
        // A scale-in and a later fade-out are combined in one set that showFavoriteAnimation plays
        // on presentImage.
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
        giftAnimation = set;
        // ImageFadeListener receives the set's start, repeat and end callbacks.
        giftAnimation.setAnimationListener(new ImageFadeListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isRegistered guards against registering the same receiver twice.
        if (playerReceiver != null && !playerReceiver.isRegistered()) {
            playerReceiver.register();
        }
        // Bound on every start and unbound in onStop; serviceBound turns true only in
        // onServiceConnected.
        bindService(new Intent(this, MusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Wakes the cover slideshow that onStop paused; the flag is read by the thread on its next
        // round.
        synchronized (coverLock) {
            if (themeThread != null) {
                themeThread.paused = false;
            }
        }
        // Broadcasts were not received while stopped, so icons and progress are repainted from
        // AppCleanup's current state.
        if (AppCleanup.getCurrentSongId() == songId) {
            if (AppCleanup.isStopped()) {
                showPlayIcon();
            } else {
                showPauseIcon();
            }
            showProgress(AppCleanup.getDuration(), AppCleanup.getPosition());
        } else {
            showPlayIcon();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped when the service never connected, since there is nothing to ask.
        if (musicService != null) {
            // While playing, the service posts a notification that leads back here.
            if (!AppCleanup.isStopped()) {
                musicService.postNotification(getClass());
            }
        }
        // Unbinding clears serviceBound, so a second onStop without a new connection does not
        // unbind again.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        if (playerReceiver != null && playerReceiver.isRegistered()) {
            playerReceiver.unregister();
        }
        // The slideshow is paused rather than ended, and the bitmap reference is dropped while the
        // screen is hidden.
        synchronized (coverLock) {
            if (themeThread != null) {
                themeThread.paused = true;
            }
            if (currentCoverBitmap != null) {
                currentCoverBitmap = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared first so MusicService no longer treats the screen as running.
        isRunning = false;
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
        super.onDestroy();
        // interrupt ends the slideshow whether it is waiting on coverLock or sleeping, since both
        // catch blocks leave the loop.
        if (themeThread != null) {
            themeThread.interrupt();
            themeThread = null;
        }
        // Cancels image loads still running for the covers.
        cancelCoverRequests();
        if (lyricTask != null) {
            lyricTask.cancel(true);
            lyricTask = null;
        }
        lrcListView.stop();
        songListView.setAdapter(null);
    }

    /**
     * Returns the latest counts to the caller, the same way MyFavoratePlaySongActivity does.
     */
    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("listencount", listenedCount);
        result.putExtra("flowercount", flowerCount);
        result.putExtra("musicid", songId);
        // Callers read listencount, flowercount and musicid from the intent returned with this
        // result code.
        setResult(RESULT_FIRST_USER + 1, result);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities the share dialog started are passed back to it.
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ---- view setup ----------------------------------------------------------------------------

    private void bindViews() {
        imageSwitcher = (ImageSwitcher) findViewById(R.id.playsong_new_imageswitcher);
        dimLayer = findViewById(R.id.playsong_new_dim_layer);
        viewPager = (NewViewPager) findViewById(R.id.playsong_new_viewpager);
        titleBar = (RelativeLayout) findViewById(R.id.playsong_new_layout_title);
        pageIndicatorBar = (LinearLayout) findViewById(R.id.playsong_new_page_indicator);
        // The switcher's parent is the transforming frame that setupListeners gives
        // PanelTransformer.
        transformLayout = (TransChildrenFrameLayout) imageSwitcher.getParent();

        backButton = (ImageButton) titleBar.findViewById(R.id.playsong_new_bttn_back);
        titleText = (TextView) titleBar.findViewById(R.id.playsong_new_txt_title);
        singerText = (TextView) titleBar.findViewById(R.id.playsong_new_txt_singer);
        messageButton = (ImageButton) titleBar.findViewById(R.id.play_song_ibtn_msg);
        menuButton = (ImageButton) titleBar.findViewById(R.id.play_song_ibtn_menu);

        // Each create call inflates one page and stores its child views in fields used later.
        mainPanel = createMainPanel();
        controlPanel = createControlPanel();
        lyricPanel = createLyricPanel();
        listPanel = createListPanel();

        // Three dots, one per pager page.
        pageIndicators = new ImageView[3];
        pageIndicators[0] = (ImageView) pageIndicatorBar.findViewById(R.id.playsong_new_page_indicator_0);
        pageIndicators[1] = (ImageView) pageIndicatorBar.findViewById(R.id.playsong_new_page_indicator_1);
        pageIndicators[2] = (ImageView) pageIndicatorBar.findViewById(R.id.playsong_new_page_indicator_2);

        presentContainer = (RelativeLayout) findViewById(R.id.frame_layout_play_present_show);
        // Created in code; setupListeners sizes it and adds it to presentContainer.
        presentImage = new ImageView(this);
    }

    private ViewGroup createMainPanel() {
        ViewGroup container = new FrameLayout(this);
        // inflate with a root attaches the layout to the new FrameLayout and returns that
        // FrameLayout, so getChildAt(0) is the inflated root view.
        container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.play_song_main, container);
        View root = container.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        // The panel sits at the bottom of its page and takes only the height it needs.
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

    private View createControlPanel() {
        // Inflated without a parent because movePanelToPage adds it to a side page later.
        View panel = LayoutInflater.from(this).inflate(R.layout.play_song_play_control_panel, null);
        controlSeekBar = (SeekBar) panel.findViewById(R.id.playsong_new_seekbar2);
        controlDuration = (TextView) panel.findViewById(R.id.playsong_new_txt_duration2);
        controlRemain = (TextView) panel.findViewById(R.id.playsong_new_txt_remain2);
        controlPlayButton = (ImageButton) panel.findViewById(R.id.playsong_new_bttn_playcontrol_play);
        controlPrevButton = (ImageButton) panel.findViewById(R.id.playsong_new_bttn_playcontrol_prev);
        controlNextButton = (ImageButton) panel.findViewById(R.id.playsong_new_bttn_playcontrol_next);
        likeButton = (ImageButton) panel.findViewById(R.id.playsong_new_bttn_like_it);
        return panel;
    }

    private ViewGroup createLyricPanel() {
        ViewGroup container = new FrameLayout(this);
        container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.playsong_activity_new_lyric, container);
        View root = container.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        // The lyric list fills the space between the title bar and the control panel.
        params.topMargin = getTitleHeight();
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.bottomMargin = getControlPanelHeight();
        params.gravity = Gravity.TOP;
        lrcListView = (LrcShowListView) root.findViewById(R.id.playsong_new_lyric_list);
        lyricHintText = (TextView) LayoutInflater.from(this).inflate(R.layout.lrc_line_item_small, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The hint sits 30 percent of the way down the lyric area, below the title: for a 1000 px
        // content height, 100 px title and 200 px panel, (1000 - 100 - 200) * 0.3 + 100 = 310 px.
        lp.topMargin = (int) ((ScreenUtil.getInstance(this).getContentHeight() - getTitleHeight()
                - getControlPanelHeight()) * 0.3 + getTitleHeight());
        lp.gravity = Gravity.TOP;
        // Hidden until refreshSongUi or a lyric result shows a status.
        lyricHintText.setVisibility(View.INVISIBLE);
        container.addView(lyricHintText, lp);
        return container;
    }

    private ViewGroup createListPanel() {
        ViewGroup container = new FrameLayout(this);
        container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.playsong_activity_new_list, container);
        View root = container.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        int marginTop = getResources().getDimensionPixelSize(R.dimen.playsong_new_songlist_margin_top);
        // The queue starts below the title bar plus an extra margin from the resources.
        params.topMargin = getTitleHeight() + marginTop;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.bottomMargin = getControlPanelHeight();
        params.gravity = Gravity.TOP;

        songListView = (ListView) root.findViewById(R.id.playsong_new_song_list);
        LinearLayout header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.playsong_activity_new_list_header, null);
        listHeaderText = (TextView) header.findViewById(R.id.playsong_new_txt_songlist_header);
        // The header takes position 0 of the ListView, so positions there run one ahead of
        // songAdapter's.
        songListView.addHeaderView(header);
        songListView.setVerticalFadingEdgeEnabled(true);
        songListView.setOnItemClickListener(new ItemClickListener2(this));
        return container;
    }

    private void setupListeners() {
        // PanelTransformer supplies the transforms for the frame around the cover.
        transformLayout.setTransformGetter(new PanelTransformer(this));

        // Page order is the queue (0), the main panel (1) and the lyrics (2).
        List<View> pages = new ArrayList<View>();
        // Page order matters: onPageScrolled and onPageSelected assume the queue is 0, the main
        // panel 1 and the lyrics 2.
        pages.add(listPanel);
        pages.add(mainPanel);
        pages.add(lyricPanel);
        viewPager.setAdapter(new ViewListPagerAdapter(pages));
        // Opens on the main panel, the middle page.
        viewPager.setCurrentItem(1);
        viewPager.setTransformationGetter(new PagerTransformer(this));
        viewPager.setOnPageChangeListener(this);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.playsong_new_page_indicator_margin_top);
        pageIndicatorBar.setLayoutParams(lp);
        // The listener was set after setCurrentItem, so this call lights the middle dot and sets
        // the list state by hand.
        onPageSelected(1);

        // The three areas share one touch listener, PlaySongTouchConsumer.
        controlPanel.setOnTouchListener(panelTouchListener);
        morePanel.setOnTouchListener(panelTouchListener);
        titleBar.setOnTouchListener(panelTouchListener);

        SeekBarListener seekListener = new SeekBarListener(this);
        // Both bars use a 0 to 1000 scale, the one showProgress and the download broadcast map
        // onto.
        morePanelSeekBar.setMax(1000);
        controlSeekBar.setMax(1000);
        morePanelSeekBar.setOnSeekBarChangeListener(seekListener);
        controlSeekBar.setOnSeekBarChangeListener(seekListener);

        backButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        controlPlayButton.setOnClickListener(this);
        controlPrevButton.setOnClickListener(this);
        controlNextButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        flowerButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        userHeadView.setOnClickListener(this);
        chorusHeadView.setOnClickListener(this);
        lyricHintText.setOnClickListener(this);

        songAdapter = new SongListAdapter();
        // Empty until the service connects and showPlaylist fills it.
        songListView.setAdapter(songAdapter);

        imageSwitcher.setFactory(new ImageSwitcherFactory());
        imageSwitcher.setInAnimation(this, R.anim.fade_in);
        imageSwitcher.setOutAnimation(this, R.anim.fade_out);
        // A bundled default picture shows until the first cover arrives.
        imageSwitcher.setImageDrawable(new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.playsong_new_default)));

        lrcListView.setLineTextViewId(R.layout.lrc_line_item_small);
        // The fading edge is 40 percent of the lyric area: with 700 px between title and control
        // panel it is 280 px.
        int size = (int) ((ScreenUtil.getInstance(this).getContentHeight() - getTitleHeight()
                - getControlPanelHeight()) * 0.4);
        lrcListView.setFadingEdgeLength(size);

        // The present icon is a square of this dimension, centred in its container.
        float showSize = getResources().getDimension(R.dimen.play_present_size_show);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) showSize, (int) showSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        presentImage.setLayoutParams(layoutParams);
        presentContainer.addView(presentImage);
    }

    class ImageSwitcherFactory implements ViewSwitcher.ViewFactory {
        @Override
        public View makeView() {
            ImageView view = new ImageView(PlaySongAty.this);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            return view;
        }
    }

    private int getControlPanelHeight() {
        return getResources().getDimensionPixelSize(R.dimen.playsong_new_play_control_panel_height);
    }

    private int getTitleHeight() {
        return getResources().getDimensionPixelSize(R.dimen.playsong_new_title_height);
    }

    // ---- pages ---------------------------------------------------------------------------------

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Maps the pager's position to -1..1 around the main page: position 0 with offset 0.25
        // gives -0.75, position 1 with offset 0.25 gives 0.25.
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
        // The dim grows with distance from the main page: a pageOffset of 0.5 or -0.5 gives alpha
        // 76, a side page 153.
        dimLayer.setBackgroundColor(Color.argb((int) (Math.abs(pageOffset) * 153), 0, 0, 0));
        // The control panel goes to the side being revealed; at exactly 0 it stays where it is.
        if (pageOffset > 0) {
            movePanelToPage(2);
        } else if (pageOffset < 0) {
            movePanelToPage(0);
        }
        // Redraws the panels so their transforms follow the new offset.
        controlPanel.invalidate();
        morePanel.invalidate();
    }

    /**
     * The control panel has one parent at a time, so it moves to whichever side page comes in.
     */
    private void movePanelToPage(int page) {
        // The panel spans the page width at its fixed height, at the bottom.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getControlPanelHeight(), Gravity.BOTTOM);
        // The flags turn repeated calls for the same side into no-ops, since onPageScrolled calls
        // this on every scroll step.
        if (page == 0 && !controlPanelOnLeft) {
            lyricPanel.removeView(controlPanel);
            listPanel.addView(controlPanel, params);
            controlPanelOnLeft = true;
            controlPanelOnRight = false;
        } else if (page == 2 && !controlPanelOnRight) {
            listPanel.removeView(controlPanel);
            lyricPanel.addView(controlPanel, params);
            controlPanelOnLeft = false;
            controlPanelOnRight = true;
        }
    }

    @Override
    public void onPageSelected(int page) {
        // Lights the dot of the selected page and dims the other two.
        for (int i = 0; i < 3; ++i) {
            pageIndicators[i].setImageResource(i == page ? R.drawable.playsong_new_page_indicator_light
                    : R.drawable.playsong_new_page_indicator_dim);
        }
        // Only the queue page shows a scroll bar.
        songListView.setVerticalScrollBarEnabled(page == 0);
        if (page == 0) {
            // Redraws the rows so the marker on the current work is up to date.
            songAdapter.notifyDataSetChanged();
        }
        if (page != 2) {
            // Leaving the lyrics resets their scroll offset.
            lrcListView.setOffset(0);
        }
    }

    // ---- song data -----------------------------------------------------------------------------

    /**
     * Shows the current work and asks the server for its counts, lyrics and covers.
     */
    private void refreshSongUi() {
        // Null titles and names show as empty text.
        titleText.setText(songTitle == null ? "" : songTitle);
        // A chorus work lists owner and partner together in the title bar.
        singerText.setText(isChorus ? userNickname + " & " + chorusUserNickName
                : (userNickname == null ? "" : userNickname));
        userNicknameText.setText(userNickname == null ? "" : userNickname);
        bottomNicknameText.setText(userNickname == null ? "" : userNickname);
        chorusNicknameText.setText(chorusUserNickName == null ? "" : chorusUserNickName);
        listenedCountText.setText("" + listenedCount);
        flowerCountText.setText("" + flowerCount);
        signatureText.setText("");
        signatureText.setVisibility(View.GONE);
        // Follow label and icon go back to the not-followed look; updateFollowIcon(3) dims the
        // icon until a relation is known.
        followText.setText("关注");
        updateFollowIcon(3);

        // Without a head path the default picture is set directly instead of loading.
        if (userHeadPath != null) {
            userHeadView.loadUrlWithResource(userHeadPath.toString(), R.drawable.personalinfo_defaultheadimage_style2);
        } else {
            userHeadView.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
        }
        // The partner's head loads only for a chorus with a known path.
        if (isChorus && chorusUserHeadPath != null) {
            chorusHeadView.loadUrlWithResource(chorusUserHeadPath.toString(),
                    R.drawable.personalinfo_defaultheadimage_style2);
        }
        // INVISIBLE keeps the chorus head's space in the layout, while the bottom names use GONE
        // and take none.
        chorusHeadView.setVisibility(isChorus ? View.VISIBLE : View.INVISIBLE);
        bottomNicknameText.setVisibility(isChorus ? View.VISIBLE : View.GONE);
        chorusNicknameText.setVisibility(isChorus ? View.VISIBLE : View.GONE);
        // Solo works show the single nickname; chorus works hide it (keeping its space) in favour
        // of the two bottom names.
        userNicknameText.setVisibility(isChorus ? View.INVISIBLE : View.VISIBLE);

        // Messaging and the menu make no sense on one's own work.
        int ownVisibility = userId == loginUserId ? View.INVISIBLE : View.VISIBLE;
        messageButton.setVisibility(ownVisibility);
        menuButton.setVisibility(ownVisibility);

        // The like icon shows whether MusicCache already holds this work's id.
        likeButton.setImageResource(MusicCache.getInstance().isSongCached(this, songId)
                ? R.drawable.light_large_my_favorite_p : R.drawable.light_large_my_favorite_n);

        // Bars and times start from zero for the new work until the player reports progress.
        resetProgress();
        songAdapter.notifyDataSetChanged();

        // Old lyrics are stopped and cleared, and the hint shows the loading state until loadLyric
        // succeeds or fails.
        lrcListView.stop();
        lrcListView.setLrcFile(null);
        showLyricLoading();

        // Three independent requests; each callback fills in its part when its reply arrives.
        requestSongInfo();
        requestSongCover();
        requestSongCovers();
    }

    private void requestSongInfo() {
        // loginUserId is 0 when nobody is logged in and is sent as such.
        String paramStr = "UserID=" + loginUserId + "&MusicID=" + songId + "&MusicAuthorID=" + userId;
        ServiceRequest request = new ServiceRequest("UserMusicService.aspx", "searchmusicinfo", paramStr);
        request.execute(new PlaySongInfoCallback(this));
    }

    private void requestSongCover() {
        // Only one single-cover request is kept; one still running for an earlier work is
        // cancelled.
        if (songCoverRequest != null) {
            songCoverRequest.cancel();
        }
        // Keeps the handle so the next call can cancel this request.
        ServiceRequest request = new ServiceRequest("UserMusicService.aspx", "searchsongcoverurl", "SongID=" + songId);
        songCoverRequest = request.execute(new PlayInfoCallback(this));
    }

    /**
     * Restarts the cover slideshow for the current work. PlaylistLoadCallback fetches the covers
     * and starts a new slideshow thread once they are known.
     */
    private void requestSongCovers() {
        // Old image loads are cancelled, then under the lock the slideshow stops and its state
        // resets, so no cover of the previous work is shown for the new one.
        cancelCoverRequests();
        synchronized (coverLock) {
            if (themeThread != null) {
                themeThread.interrupt();
                themeThread = null;
            }
            loadedCoverUrls.clear();
            coverIndex = -1;
            // A null coverUrls also makes cacheCoverImages do nothing until the new list arrives.
            coverUrls = null;
        }
        // PlaylistLoadCallback receives the cover list and, per its role above, starts the next
        // slideshow.
        ServiceRequest request = new ServiceRequest("UserMusicService.aspx", "searchsongcoverurls", "SongID=" + songId);
        request.execute(new PlaylistLoadCallback(this));
    }

    private void cancelCoverRequests() {
        // Drains the list from the front; null entries are skipped.
        while (pendingTasks.size() > 0) {
            ImageLoader.ImageContainer container = pendingTasks.remove(0);
            if (container != null) {
                container.cancelRequest();
            }
        }
    }

    /**
     * Called under coverLock when a cover image has arrived.
     */
    final void addCoverUrl(String url) {
        // Null and repeated addresses are ignored, so each cover appears once in the rotation.
        if (url != null && !loadedCoverUrls.contains(url)) {
            loadedCoverUrls.add(url);
        }
    }

    /**
     * Copies the covers of a favourite work from the network cache into the music data directory,
     * where the favourites player reads them while offline.
     */
    final void cacheCoverImages() {
        // Nothing to copy before the cover list has arrived.
        if (coverUrls == null) {
            return;
        }
        for (ImageSet set : coverUrls) {
            if (set != null && set.getPrimaryImage() != null) {
                // Each primary image is fetched through the shared image loader, and
                // AccompanyDownloadListener2 receives the result.
                NetworkManager.getInstance().getImageLoader().get(set.getPrimaryImage().toString(),
                        new AccompanyDownloadListener2(this));
            }
        }
    }

    /**
     * Background slideshow over the covers that have arrived: every 10 s the next one is decoded
     * and handed to the switcher on the main thread.
     */
    class RefreshRunnable extends Thread {
        boolean paused = false;

        RefreshRunnable() {
            // getId makes each slideshow thread's name unique.
            setName("play_song_theme_thread" + getId());
        }

        @Override
        public void run() {
            // Background priority keeps the decoding away from the UI thread's share of the
            // processor.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (!interrupted()) {
                // While paused the thread only checks the flag every 3 seconds.
                if (paused) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                synchronized (coverLock) {
                    // With no cover yet the thread waits on coverLock until another thread
                    // notifies it or it is interrupted, which ends it.
                    if (loadedCoverUrls.isEmpty()) {
                        try {
                            coverLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // The check is repeated after waiting; one cover already shown is not decoded
                    // again. With 3 covers and coverIndex 2 the next is (2 + 1) % 3 = 0.
                    if (!loadedCoverUrls.isEmpty() && !(coverIndex >= 0 && loadedCoverUrls.size() == 1)) {
                        coverIndex = (coverIndex + 1) % loadedCoverUrls.size();
                        // The bitmap is decoded at screen size on this thread while the lock is
                        // held, so the UI side reads a finished bitmap.
                        currentCoverBitmap = NetworkManager.getInstance().getBitmap(loadedCoverUrls.get(coverIndex),
                                ScreenUtil2.getScreenWidth(PlaySongAty.this),
                                ScreenUtil2.getScreenHeight(PlaySongAty.this));
                        // View changes belong on the main thread, so coverUpdater does the switch
                        // there.
                        CacheImageUtil.getMainHandler().post(coverUpdater);
                    }
                }
                try {
                    // Ten seconds between covers; an interrupt during the sleep ends the thread.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    // ---- lyrics --------------------------------------------------------------------------------

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void loadLyric(int musicId, String path, int format) {
        // A blank path or unknown format cannot be fetched, so the retry hint shows at once.
        if (CacheImageUtil.isBlankString(path) || format == -1) {
            showLyricFailedHint();
            return;
        }
        // The extension is swapped by format: 'a/b.mp3' with format 0 becomes 'a/b.tsl'. A path
        // whose only dot is at index 0, or that has none, keeps its whole name before the suffix.
        int index = path.lastIndexOf('.');
        String name = index > 0 ? path.substring(0, index) : path;
        switch (format) {
        case 0:
            name += ".tsl";
            break;
        case 1:
            name += ".lrc";
            break;
        // Formats other than 0 and 1 keep the name without an extension.
        default:
            break;
        }
        // A download still running for an earlier request is cancelled; onPostExecute also checks
        // the work id for results that arrive anyway.
        if (lyricTask != null) {
            lyricTask.cancel(true);
        }
        lyricTask = new LyricDownloadTask(musicId, name, format);
        // The thread pool lets this run beside other AsyncTasks instead of queueing behind them on
        // the default serial executor.
        lyricTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Downloads a lyric file into the music cache unless it is there, then shows it if the work is
     * still the current one.
     */
    class LyricDownloadTask extends AsyncTask<Void, Void, Boolean> {
        final int musicId;
        final int format;
        final String lyricUrl;
        final File lyricFile;
        final File lyricTmpFile;

        LyricDownloadTask(int musicId, String lyricName, int format) {
            this.musicId = musicId;
            this.format = format;
            // The name is URL-encoded, then spaces become %20 and encoded slashes go back to '/',
            // so folder parts stay in the path.
            this.lyricUrl = "http://media.songhost.example/BzMusic/" + URLEncoder.encode(lyricName).replace("+", "%20").replace("%2F", "/");
            int slashIndex = lyricName.lastIndexOf('/');
            // Only the last part of the path names the cache file; it keeps its leading '/', which
            // File(dir, child) places inside dataDir.
            if (slashIndex > 0) {
                lyricName = lyricName.substring(slashIndex);
            }
            File dataDir = MusicCache.getInstance().getCacheDir();
            lyricFile = new File(dataDir, lyricName);
            // The download is written to a .tmp file and renamed when complete.
            lyricTmpFile = new File(dataDir, lyricName + ".tmp");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A file already in the cache is used without downloading.
            if (lyricFile.exists()) {
                return true;
            }
            HttpURLConnection conn = null;
            InputStream in = null;
            FileOutputStream out = null;
            try {
                conn = (HttpURLConnection) new URL(lyricUrl).openConnection();
                in = conn.getInputStream();
                // The cache folder is created once the connection has opened and before writing.
                lyricTmpFile.getParentFile().mkdirs();
                out = new FileOutputStream(lyricTmpFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                // Closed before the rename so all bytes are written; out is set to null so finally
                // does not close it again.
                out.close();
                out = null;
                // The file appears under its final name only when complete, and a failed rename
                // reports failure.
                return lyricTmpFile.renameTo(lyricFile);
            } catch (IOException e) {
                // Any IO error reports false to onPostExecute.
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared first so a later loadLyric starts a fresh task.
            lyricTask = null;
            // A result for a work no longer shown is dropped silently; only the current work's
            // failure shows the retry hint.
            if (!result || musicId != songId) {
                if (musicId == songId) {
                    showLyricFailedHint();
                }
                return;
            }
            LrcParser parser = null;
            switch (format) {
            case 0:
                try {
                    // Word-timed files go through TslFile; a file that fails to parse is deleted
                    // so a retry downloads it again.
                    parser = LrcParser.fromWords(TslFile.load(lyricFile));
                } catch (Exception e) {
                    e.printStackTrace();
                    lyricFile.delete();
                }
                break;
            case 1:
                // Plain .lrc parse; a null parser falls to the failure hint below.
                parser = LrcParser.parseFile(lyricFile);
                break;
            default:
                break;
            }
            // Any format other than 0 and 1 also leaves the parser null and shows the retry hint.
            if (parser == null) {
                showLyricFailedHint();
            } else {
                hideLyricHint();
                lrcListView.setLrcFile(parser);
                // The time provider from RecordingPositionAdapter drives the list's timing once
                // started.
                lrcListView.setTimeProvider(new RecordingPositionAdapter(this));
                lrcListView.start();
            }
        }
    }

    final void showNoLyricHint() {
        // Disabled: with no lyrics there is nothing to retry.
        lyricHintText.setText("暂无歌词");
        lyricHintText.setVisibility(View.VISIBLE);
        lyricHintText.setEnabled(false);
        lyricFailed = false;
    }

    final void showLyricFailedHint() {
        // The only state where the hint is enabled and onClick retries.
        lyricHintText.setText("加载歌词失败，点击重试");
        lyricHintText.setVisibility(View.VISIBLE);
        lyricHintText.setEnabled(true);
        lyricFailed = true;
    }

    private void showLyricLoading() {
        lyricHintText.setText("正在加载歌词...");
        lyricHintText.setVisibility(View.VISIBLE);
        lyricHintText.setEnabled(false);
        lyricFailed = false;
    }

    private void hideLyricHint() {
        lyricHintText.setVisibility(View.INVISIBLE);
        lyricHintText.setEnabled(false);
        lyricFailed = false;
    }

    // ---- playback display ----------------------------------------------------------------------

    private void showPlayIcon() {
        controlPlayButton.setImageResource(R.drawable.playsong_new_playcontrol_play);
        playButton.setImageResource(R.drawable.playsong_new_play);
    }

    private void showPauseIcon() {
        controlPlayButton.setImageResource(R.drawable.playsong_new_playcontrol_pause);
        playButton.setImageResource(R.drawable.playsong_new_pause);
    }

    private void resetProgress() {
        morePanelSeekBar.setProgress(0);
        morePanelSeekBar.setSecondaryProgress(0);
        controlSeekBar.setProgress(0);
        controlSeekBar.setSecondaryProgress(0);
        moreDuration.setText("00:00'");
        moreRemain.setText("00:00'");
        controlDuration.setText("00:00'");
        controlRemain.setText("00:00'");
    }

    /**
     * Both bars run from 0 to 1000, e.g. 45000 ms into a 180000 ms work gives 250.
     */
    private void showProgress(int duration, int position) {
        // Both panels show the same total and remaining time.
        String s = MiscUtils.formatDuration(duration);
        moreDuration.setText(s);
        controlDuration.setText(s);
        // Remaining time is clamped at zero, so a position past the duration shows as 00:00.
        s = "-" + MiscUtils.formatDuration(Math.max(0, duration - position));
        moreRemain.setText(s);
        controlRemain.setText(s);
        // The bars stay put during a drag and when the duration is 0.
        if (duration > 0 && !isSeeking) {
            int bar = (int) (position / (float) duration * 1000);
            morePanelSeekBar.setProgress(bar);
            controlSeekBar.setProgress(bar);
        }
    }

    private void showCancelled() {
        // The labels show the full duration as remaining and the bars go back to zero, as before
        // play.
        isPlayerCancelled = true;
        moreRemain.setText("-" + moreDuration.getText().toString());
        controlRemain.setText("-" + controlDuration.getText().toString());
        morePanelSeekBar.setProgress(0);
        controlSeekBar.setProgress(0);
        showPlayIcon();
    }

    // ---- actions -------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.playsong_new_bttn_back:
            finish();
            return;
        case R.id.play_song_ibtn_msg:
        case R.id.playsong_new_bttn_flower:
        case R.id.playsong_new_bttn_gift:
            // Message, flower and gift need a login; ClickAction keeps only the view id and runs
            // once the user is logged in.
            runWhenLoggedIn(new ClickAction(v), this);
            return;
        case R.id.play_song_ibtn_menu:
            showMoreMenu();
            return;
        case R.id.playsong_new_img_user_head:
            openSpace(userId, userNickname);
            return;
        case R.id.playsong_new_img_chorus_user_head:
            openSpace(chorusUserId, chorusUserNickName);
            return;
        case R.id.playsong_new_bttn_play:
        case R.id.playsong_new_bttn_playcontrol_play:
            // The tap restarts the work when the player was cancelled, is on another work or is
            // stopped; otherwise it pauses.
            if (isPlayerCancelled || AppCleanup.getCurrentSongId() != songId || AppCleanup.isStopped()) {
                isPlayerCancelled = false;
                // A queue entry plays again from its MediaItem, anything else from the launching
                // intent.
                if (queueItem != null) {
                    MusicPlayControl.playItemAt(this, queueItem, false);
                } else {
                    MusicPlayControl.playIntentAt(this, getIntent(), true);
                }
                lrcListView.setOffset(0);
            } else {
                MusicPlayControl.pause(this);
            }
            return;
        case R.id.playsong_new_bttn_playcontrol_prev:
        case R.id.playsong_new_bttn_playcontrol_next: {
            // Previous and next share a 500 ms debounce.
            long time = SystemClock.uptimeMillis();
            // Taps at 1000 and 1300 ms: the second is within 500 ms and dropped.
            if (time - lastClickTime < 500) {
                return;
            }
            lastClickTime = time;
            if (v.getId() == R.id.playsong_new_bttn_playcontrol_next) {
                MusicPlayControl.next(this);
            } else {
                MusicPlayControl.previous(this);
            }
            return;
        }
        case R.id.playsong_new_bttn_follow:
            // loginUserId 0 means nobody is logged in.
            if (loginUserId != 0) {
                followUser();
            } else {
                ToastUtils.showShort(this, "请先登录");
            }
            return;
        case R.id.playsong_new_bttn_comment:
            if (loginUserId != 0) {
                openComments();
            } else {
                ToastUtils.showShort(this, "请先登录再进行评论");
            }
            return;
        case R.id.playsong_new_bttn_share:
            // blacklistState -4 blocks sharing before any dialog is built.
            if (blacklistState == -4) {
                ToastUtils.showShort(this, "很抱歉，由于对方设置隐私，无法分享");
                return;
            }
            shareSong();
            return;
        case R.id.playsong_new_bttn_like_it:
            toggleFavorite();
            return;
        default:
            break;
        }
        // Views without a case reach here; only the lyric hint acts, and only in its failed state.
        if (v == lyricHintText && lyricFailed) {
            // Without a known lyric path or format, the work's info is requested again instead of
            // the lyric file.
            if (CacheImageUtil.isBlankString(lyricPath) || lyricFormat == -1) {
                showLyricLoading();
                requestSongInfo();
            } else {
                loadLyric(songId, lyricPath, lyricFormat);
            }
        }
    }

    /**
     * A click that needs a login; it runs once the user is logged in.
     */
    class ClickAction implements Runnable {
        final PlaySongAty activity = PlaySongAty.this;
        private final int viewId;

        ClickAction(View view) {
            // Only the id is kept, so the action does not hold the view.
            viewId = view.getId();
        }

        @Override
        public void run() {
            switch (viewId) {
            case R.id.play_song_ibtn_msg:
                // Messaging needs the owner's profile, so the action waits for it through
                // runAfterSongLoaded.
                runAfterSongLoaded(new RefreshRunnable3(this));
                break;
            case R.id.playsong_new_bttn_flower:
                // blacklistState -4 blocks flowers as well.
                if (blacklistState == -4) {
                    ToastUtils.showShort(activity, "很抱歉，由于对方设置了隐私，无法送花");
                } else {
                    sendGift(1);
                }
                break;
            case R.id.playsong_new_bttn_gift:
                // On one's own work the gift button opens PresentDisplayAty with the flower count,
                // owner, work and gift type instead of sending.
                if (loginUserId == userId) {
                    Intent intent = new Intent(activity, PresentDisplayAty.class);
                    Bundle b = new Bundle();
                    b.putInt("flower_number", flowerCount);
                    b.putInt("userid", userId);
                    b.putInt("musicid", songId);
                    b.putInt("type", GiftMessage.GiftType.FOR_MUSIC.getCode());
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    runAfterSongLoaded(new GiftLaunchRunnable2(this));
                }
                break;
            default:
                break;
            }
        }
    }

    private void openSpace(int uid, String name) {
        // A uid of 0, such as a solo work's chorus partner, opens nothing.
        if (uid != 0) {
            Intent intent = new Intent(this, KongjianActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("WoStatus", 2);
            bundle.putInt("UserId", uid);
            bundle.putString("UserName", name);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void openComments() {
        Intent intent = new Intent(this, PinglunBriefActivity.class);
        Bundle bundle = new Bundle();
        // The ids travel as strings, the blacklist state as an int.
        bundle.putString("UserId", "" + userId);
        bundle.putString("SongId", "" + songId);
        bundle.putString("CurUserID", "" + loginUserId);
        bundle.putInt("IsBlackList", blacklistState);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Runs the action at once if the owner's profile is loaded, else loads it first.
     */
    private void runAfterSongLoaded(Runnable action) {
        // runOnUiThread runs the action at once when already on the UI thread.
        if (currentSongInfo != null) {
            runOnUiThread(action);
            return;
        }
        profileLoadingDialog = LoadingDialog.create(this);
        profileLoadingDialog.setMessage("加载中...");
        profileLoadingDialog.show();
        // The dialog stays in a field while UserInfoTask loads the profile for the owner as seen
        // by the viewer and then runs the action.
        new UserInfoTask(this, userId, loginUserId, action).executeParallel();
    }

    /**
     * Opens a chat with the owner. Chat is open to mutual follows; a one-way follow is asked to be
     * mutual first, and a stranger gets the friend invite.
     */
    final void chatWithOwner(ChorusDetail info) {
        // Without a profile or its circle name there is nobody to address.
        if (info == null || info.getName() == null) {
            return;
        }
        // The login is checked after the profile, so a missing profile returns silently even when
        // logged out.
        if (loginUserId == 0) {
            showToast("还未登录哦，请先登录！");
            return;
        }
        ChatUser user = new ChatUser();
        user.setCircleId(info.getName());
        // The local friend table supplies the follow flags; -1 means unknown when the owner is not
        // in it.
        ChatUser friend = FriendsDbManager.findFriend(this, info.getName());
        user.setFans(friend != null ? friend.getFans() : -1);
        user.setFollows(friend != null ? friend.getFollows() : -1);
        user.setUserId(info.getUserId());
        user.setNickname(info.getLyricPath());
        user.setAvatar(info.getThumbnail());
        user.setSignature(info.getDescription());

        // follows 1 and fans 1 opens the chat at once; follows 1 alone offers to follow first; any
        // other value, including -1, shows the invite menu.
        if (user.getFollows() == 1) {
            if (user.getFans() == 1) {
                openChat(user);
            } else {
                new ConfirmPwDialog.ConfirmPwBuilder(this, new FollowUserListener(this, user, loginUserId, info))
                        .setTitle("添加关注").setMessage("您需要关注" + user.getNickname() + "才能和Ta聊天哦")
                        .setPositiveText("关注Ta").build().show();
            }
        } else {
            PopupMenuDialog dialog = PopupMenuDialog.create(this, user, loginUserId);
            dialog.setListener(new InviteFriendListener(this, dialog));
            dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    final void openChat(ChatUser user) {
        // The contact is saved with the current time, then the conversation opens by the saved
        // message's id and type.
        ChatMessage msg = IMDatabaseHelper.saveContact(this, 1, "", user.getCircleId(), user.getNickname(),
                user.getAvatar() == null ? "" : user.getAvatar().toString(), "", Calendar.getInstance().getTimeInMillis());
        Intent intent = new Intent();
        IMConversationActivity.putConversationExtras(intent, msg.getId(), msg.getType(), msg.getName(),
                user.getCircleId(), 1);
        intent.setClass(this, IMConversationActivity.class);
        startActivity(intent);
    }

    /**
     * Tags 2 (followed) light the follow icon; 3, -3 and -4 dim it; other values leave it.
     */
    final void updateFollowIcon(int friendsTag) {
        ImageView icon = (ImageView) followButton.findViewById(R.id.playsong_new_bttn_follow_img);
        // Other tags leave the icon as it was.
        if (friendsTag == 2) {
            icon.setImageResource(R.drawable.light_attention_p);
        } else if (friendsTag == 3 || friendsTag == -3 || friendsTag == -4) {
            icon.setImageResource(R.drawable.light_attention_n);
        }
    }

    private void followUser() {
        // Following oneself is refused before the relation is checked.
        if (loginUserId == userId) {
            ToastUtils.showShort(this, "对不起，您不能关注自己！");
            return;
        }
        // relationState picks the reply; 0 and 3 send the follow request unless the owner's
        // privacy (-4) blocks it.
        switch (relationState) {
        case 0:
        case 3:
            if (blacklistState == -4) {
                ToastUtils.showShort(this, "很抱歉，由于对方设置隐私，无法关注");
            } else {
                String paramStr = "AddUserID=" + loginUserId + "&AttentionUserID=" + userId + "&GroupID=1";
                new ServiceRequest("AttentionService.aspx", "insertattention", paramStr)
                        .execute(new FollowCallback2(this));
            }
            break;
        case -3:
            ToastUtils.showShort(this, userNickname + "在您的黑名单中，暂时无法关注");
            break;
        case 2:
            ToastUtils.showShort(this, "您已关注过" + userNickname);
            break;
        default:
            break;
        }
    }

    final void addToBlacklist() {
        // The parameter roles differ between the two calls: here UserID is the owner, while in
        // removeFromBlacklist UserID is the viewer and BlackUserID the owner.
        String paramStr = "UserID=" + userId + "&OperaterID=" + loginUserId;
        new ServiceRequest("AttentionService.aspx", "insertblacklist", paramStr)
                .execute(new BlacklistAddCallback2(this));
    }

    final void removeFromBlacklist() {
        String paramStr = "BlackUserID=" + userId + "&UserID=" + loginUserId;
        new ServiceRequest("AttentionService.aspx", "deleteblacklist", paramStr)
                .execute(new BlacklistRemoveCallback2(this));
    }

    /**
     * "I want to sing it too": looks up the accompaniment of the work.
     */
    final void showLoadingDialog() {
        // An earlier dialog is dismissed so only one shows while AccompanyMusicTask runs.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setMessage("加载中...");
        loadingDialog.show();
        new AccompanyMusicTask(this).executeParallel();
    }

    private void showMoreMenu() {
        // No menu on one's own work, matching the menu button hidden in refreshSongUi.
        if (userId == loginUserId) {
            return;
        }
        List<CharSequence> items = new ArrayList<CharSequence>();
        items.add("我也要唱");
        items.add("踩踩Ta");
        // The third item adds or removes the owner by whether relationState is -3.
        items.add(relationState == -3 ? "从黑名单中移除" : "加入黑名单");
        items.add("举报用户");
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        menuPopup = new PopupMenu.Builder(this, new PlaySongActionListener(this)).setItems(items).setWidth(140).build();
        // Dropped below the menu button, shifted 100 dp left and 20 px down.
        menuPopup.showAsDropDown(menuButton, ScreenUtil2.dpToPx(this, -100), 20);
    }

    /**
     * giftType 1 is a flower.
     */
    private void sendGift(int giftType) {
        // Sending flowers to oneself is refused before any dialog shows.
        if (loginUserId == userId) {
            ToastUtils.showShort(this, "不能为自己送鲜花");
            return;
        }
        if (giftDialog != null) {
            giftDialog.dismiss();
        }
        giftDialog = LoadingDialog.create(this);
        giftDialog.setMessage("赠送中...");
        giftDialog.show();
        // SongListCallback3 gets one SendFlowerRequest for this work from the viewer before
        // createWorker starts it.
        SongListCallback3 loader = new SongListCallback3(this, giftType);
        loader.addItem(new SendFlowerRequest(this, 0, 1, songId, loginUserId, giftType));
        loader.createWorker();
    }

    /**
     * Pops the flower (1) or favourite (2) icon over the cover.
     */
    final void showFavoriteAnimation(int type) {
        // clearAnimation stops a pop still running, so quick repeats start over.
        presentImage.clearAnimation();
        presentImage.setImageResource(type == 1 ? R.drawable.present_flower_large : R.drawable.my_favorate_large);
        // While suppressed the picture still changes but does not animate.
        if (!isAnimationSuppressed) {
            presentImage.startAnimation(giftAnimation);
        }
    }

    /**
     * Adds the work to the favourites (MusicCache) with the field mapping that
     * MyFavoratePlaySongActivity reads back, or removes it.
     */
    private void toggleFavorite() {
        // A second tap removes the work, and the icon and toast change at once.
        if (MusicCache.getInstance().isSongCached(this, songId)) {
            MusicCache.getInstance().removeSongById(this, songId);
            likeButton.setImageResource(R.drawable.light_large_my_favorite_n);
            ToastUtils.showShort(this, "取消收藏成功");
            return;
        }
        // Stored with the same field use that loadFromItem reads from a MediaItem.
        SongDetail info = new SongDetail();
        info.setSongId(userId);
        info.setName(userNickname);
        info.setCoverName(userHeadPath == null ? null : userHeadPath.getFileName());
        info.setCoverPath(userHeadPath == null ? null : userHeadPath.getFolderUrl());
        info.setTrackNo(songId);
        info.setArtist(songTitle);
        info.setFileName(songPath == null ? null : songPath.getFileName());
        info.setFolder(songPath == null ? null : songPath.getFolderUrl());
        info.setVersion(listenedCount);
        info.setRank(flowerCount);
        info.setTimestamp((long) songDuration);
        info.setDuration((long) songFileLen);
        info.setExplicit(isChorus ? 1 : 0);
        if (isChorus) {
            info.setSort(chorusUserId);
            info.setGenre(chorusUserNickName);
            info.setPhotoName(chorusUserHeadPath == null ? null : chorusUserHeadPath.getFileName());
            info.setPhotoFolder(chorusUserHeadPath == null ? null : chorusUserHeadPath.getFolderUrl());
        }
        // Relation, blacklist and lyric data are kept in the level, bitrate, tag and rating
        // fields.
        info.setLevel(relationState);
        info.setBitrate(blacklistState);
        info.setTag(lyricPath);
        info.setRating(lyricFormat);
        MusicCache.getInstance().addSong(this, info);
        // Saves a copy of coverUrls, or an empty list when the covers have not arrived.
        MusicCollectedHelper.saveCategoryItems(this, songId, coverUrls == null ? new ArrayList<ImageSet>() : new ArrayList<ImageSet>(coverUrls));
        // The images are copied after the list is saved, each fetched separately.
        cacheCoverImages();
        showFavoriteAnimation(2);
        likeButton.setImageResource(R.drawable.light_large_my_favorite_p);
    }

    private void shareSong() {
        // SongInfo fields are reused: status holds the file length, level the listens, flag the
        // flowers and the city fields the chorus partner.
        SongInfo info = new SongInfo();
        info.setSongId(songId);
        info.setSongName(songTitle == null ? "" : songTitle);
        info.setSongThumb(songCoverPath == null ? "" : songCoverPath.toString());
        info.setSongUrl(songPath == null ? "" : songPath.toString());
        info.setSongDuration(songDuration);
        info.setSongStatus(songFileLen);
        info.setSongLevel(listenedCount);
        info.setSongFlag(flowerCount);
        info.setUserId(userId);
        info.setUserName(userNickname);
        info.setUserAvatar(userHeadPath == null ? "" : userHeadPath.toString());
        info.setChecked(isChorus);
        info.setCityId(chorusUserId);
        info.setCityName(chorusUserNickName);
        info.setCityUrl(chorusUserHeadPath == null ? "" : chorusUserHeadPath.toString());
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        // A fresh dialog is built each time after the old one is dismissed.
        shareDialog = new ShareDialog.ShareBuilder(this, null).setShareContent(info).build();
        shareDialog.show();
    }

    // ---- the play queue ------------------------------------------------------------------------

    /**
     * The service's play queue; the row of the current work is marked.
     */
    class SongListAdapter extends BaseAdapter {
        private final List<MediaItem> songs = new ArrayList<MediaItem>();

        void setSongs(List<MediaItem> list) {
            // Keeps its own list, so later changes to the caller's list do not show until the next
            // setSongs.
            songs.clear();
            if (list != null) {
                songs.addAll(list);
            }
            notifyDataSetChanged();
        }

        MediaItem getSong(int position) {
            // Out-of-range positions return null instead of throwing.
            return position >= 0 && position < songs.size() ? songs.get(position) : null;
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            return getSong(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when no recycled view is given.
                convertView = LayoutInflater.from(PlaySongAty.this).inflate(R.layout.playsong_activity_new_list_item, null);
            }
            TextView titleView = (TextView) convertView.findViewById(R.id.playsong_new_songlist_txt_title);
            ImageView cursorView = (ImageView) convertView.findViewById(R.id.playsong_new_songlist_img_cursong);
            MediaItem item = getSong(position);
            titleView.setText(item == null ? "" : item.getArtist());
            // Only the row whose track number equals songId shows the marker; every other row
            // hides it, so recycled rows do not keep it.
            cursorView.setVisibility(item != null && item.getTrackNo() == songId ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }

    private void showPlaylist() {
        // Without a bound service there is no queue to show.
        if (musicService != null) {
            songAdapter.setSongs(musicService.getPlaylist());
            listHeaderText.setText("播放列表（" + songAdapter.getCount() + "首）");
        }
    }

    private class MusicServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicService.LocalBinder) service).getService();
            serviceBound = true;
            // While the screen is bound the notification is removed; onStop posts it again if
            // still playing.
            musicService.cancelNotification();
            // The queue shows as soon as the service is known.
            showPlaylist();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, calls that need the service see null and skip.
            serviceBound = false;
            musicService = null;
        }
    }

    /**
     * Routes player broadcasts to the screen. Progress and state apply only while the player is on
     * this screen's work; a change of work in the service (next, previous, end of a song in the
     * queue) makes the screen follow it.
     */
    private class PlayerStatusReceiver extends com.pelmezo.ktvdaren.services.PlayerStatusReceiver {
        private boolean registered = false;

        void register() {
            // The flag keeps register and unregister balanced however often onStart and onStop
            // run.
            if (!registered) {
                PlaySongAty.this.registerReceiver(this, createFilter());
                registered = true;
            }
        }

        void unregister() {
            if (registered) {
                PlaySongAty.this.unregisterReceiver(this);
                registered = false;
            }
        }

        boolean isRegistered() {
            return registered;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            int curId = AppCleanup.getCurrentSongId();
            // current is true only while the player is on this screen's work; a songId of 0 never
            // counts.
            boolean current = curId == songId && songId > 0;
            if ("com.pelmezo.ktvdaren.musicplayer.status.buffer_percent".equals(action)) {
                int percent = intent.getIntExtra("percent", -1);
                // percent -1, also the default when missing, means still connecting; 0 to 100
                // shows buffering; other values are ignored.
                if (current && percent == -1) {
                    moreRemain.setText("连接中...");
                    controlRemain.setText("连接中...");
                } else if (current && percent >= 0 && percent <= 100) {
                    moreRemain.setText("缓冲" + percent + "%");
                    controlRemain.setText("缓冲" + percent + "%");
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.status.cancel".equals(action)) {
                if (current) {
                    showCancelled();
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.status.dead".equals(action)) {
                // Only the dead result -16 is treated as a cancel here.
                if (current && intent.getIntExtra("result", 0) == -16) {
                    showCancelled();
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.status.download_progress".equals(action)) {
                int totalLength = intent.getIntExtra("totalLength", 0);
                int receivedLength = intent.getIntExtra("receivedLength", 0);
                if (current && totalLength > 0) {
                    // Download progress uses the secondary bar on the 0 to 1000 scale: 300 of 1200
                    // bytes gives 250.
                    int second = (int) (receivedLength / (float) totalLength * 1000);
                    morePanelSeekBar.setSecondaryProgress(second);
                    controlSeekBar.setSecondaryProgress(second);
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.status.play_progress".equals(action)) {
                if (current) {
                    showProgress(intent.getIntExtra("duration", 0), intent.getIntExtra("curPos", 0));
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.data.get_playlist".equals(action)) {
                // The queue is refreshed for any work, current or not.
                showPlaylist();
            } else if ("com.pelmezo.ktvdaren.musicplayer.status.status_changed".equals(action)) {
                // When the player moved to another work, the screen adopts it if the service's
                // index points to a queue entry with that track number, and the status below then
                // applies to it.
                if (!AppCleanup.isStopped() && curId != songId && musicService != null) {
                    int index = musicService.getCurrentIndex();
                    MediaItem item = songAdapter.getSong(index);
                    if (item != null && item.getTrackNo() == curId) {
                        loadFromItem(item);
                        relationState = 0;
                        blacklistState = 0;
                        currentSongInfo = null;
                        refreshSongUi();
                        current = true;
                    }
                }
                if (current) {
                    // 1 clears the cancel flag and shows the pause icon; 2, 4 and 6 show the play
                    // icon; other codes leave the icons.
                    switch (intent.getIntExtra("status", 0)) {
                    case 1:
                        isPlayerCancelled = false;
                        showPauseIcon();
                        break;
                    case 2:
                    case 4:
                    case 6:
                        showPlayIcon();
                        break;
                    default:
                        break;
                    }
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.action.control.next".equals(action)) {
                // A non-zero code, or 1 when missing, shows the end-of-queue toast.
                if (intent.getIntExtra("code", 1) != 0) {
                    ToastUtils.showShort(PlaySongAty.this, "没有下一首了");
                }
            } else if ("com.pelmezo.ktvdaren.musicplayer.action.control.previous".equals(action)) {
                if (intent.getIntExtra("code", 1) != 0) {
                    ToastUtils.showShort(PlaySongAty.this, "没有上一首了");
                }
            }
        }
    }
}
