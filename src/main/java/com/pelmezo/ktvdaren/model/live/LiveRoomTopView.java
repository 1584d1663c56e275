/*
 * Drives the top area of a live room: it binds room and singer details, rotates cover images,
 * shows lyrics against a play position, and hosts the video surface used for playback or for
 * camera publishing. The room mode chosen in setRoomType decides which controls are visible and
 * whether positions come from the publisher (mode 1) or the player (mode 2). For publishing, a
 * short probe recording supplies the avcC bytes, then PublishTask records H.264 into a local
 * socket pair and forwards length-prefixed frames to the publisher. Two semaphores order that task
 * against setPublisher: frames flow only after a publisher is set, and clearing it waits for the
 * task to finish.
 */
package com.pelmezo.ktvdaren.model.live;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.live.LivePublisher;
import com.pelmezo.ktvdaren.live.TDPlayer;
import com.pelmezo.ktvdaren.model.CircleImageView;
import com.pelmezo.ktvdaren.model.DotsCountDownView;
import com.pelmezo.ktvdaren.model.LyricLineTextView;
import com.pelmezo.ktvdaren.model.LyricController;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.recording.LrcParser;
import com.pelmezo.ktvdaren.recording.PlayPositionSource;
import com.pelmezo.ktvdaren.recording.TslFile;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.ImageSet;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;
import com.pelmezo.ktvdarenlib.model.live.RoomSessionInfo;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.FileDownloader;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class LiveRoomTopView extends LinearLayout implements SurfaceHolder.Callback, View.OnClickListener,
		PlayPositionSource, BitmapViewHelper.ViewRecyclable {

	private static final String TAG = LiveRoomTopView.class.getSimpleName();

	/**
	 * File that keeps the avcC bytes across runs, so the probe recording is needed only when it is
	 * missing or empty.
	 */
	private static final String cachePath = KtvDarenApplication.application.getFilesDir() + "cachedavcdcr";

	/**
	 * Output of the short probe recording that generateAvcdcr parses for its avcC bytes.
	 */
	private static final String probeFilePath = KtvDarenApplication.application.getFilesDir() + "probe.3gp";

	CircleImageView mImgHeadImage;
	TextView mTvUserName;
	TextView mTvTotalTime;
	private FrameLayout mFlytTopShowView;

	ImageSwitcher mIsImgs;
	int mOwnerUserId;
	private ImageView mIbtnAddAttention;

	private ImageButton mIbtnGoBack;
	private ImageButton mIbtnGenduo;

	TextView mTvCurTime;
	private TextView mTvTimeTotal;

	private LinearLayout mLlytPlayStatus;
	private LinearLayout mLlytHeadIconPanel;
	private FrameLayout mFlytBottom;
	private RelativeLayout mRlytPresentShow;
	public RelativeLayout getPresentShowArea() {
		return mRlytPresentShow;
	}

	private TextView mTvSongName;
	private TextView mTvRoomName;
	private TextView mTvRoomID;
	private TextView mTvPeopleTotal;

	private LiveHomeEntity liveHomeEntity;

	String logTag = "LiveTopViewLOG";

	/**
	 * Holds 0, 1 or 2 as set by setRoomType; getPosition reads the publisher in mode 1 and the
	 * player in mode 2, and reports 0 otherwise.
	 */
	int roomMode = 0;

	Context context;

	/**
	 * Cover image URLs, capped at five distinct entries by addImageUrl; clearImages drops their
	 * cache entries.
	 */
	List<String> imgsUrlList = new ArrayList<String>();
	ArrayList<ImageSet> songList;

	/**
	 * Holds the user id passed to setSongUrl; empty means no song area, and refreshAttentionButton
	 * compares it with the login user's encrypted id.
	 */
	String songUrl;
	boolean hasBackground;

	/**
	 * Single thread for the periodic cover task; it is shut down when the view is detached.
	 */
	private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	Handler mainHandler = new Handler();

	int mImgsIndex = 0;

	private com.android.volley.toolbox.ImageLoader.ImageListener imageListener;
	private int recycledCount = 0;
	int mLoginUserID = 0;
	private String mLoginEncryptuserid;

	ChatUser attentionInfo;

	/**
	 * Pending cover loads, kept so recycle can cancel them.
	 */
	List<com.android.volley.toolbox.ImageLoader.ImageContainer> requests = new ArrayList<com.android.volley.toolbox.ImageLoader.ImageContainer>();

	/**
	 * Posted as the callback of a MSG_UPDATE_PLAY_POSITION message, so cancelProgressUpdate can
	 * remove it by that code.
	 */
	Runnable mTimerRunnable = new LiveRoomTopTimerRunnable(this);

	private TDPlayer mPlayer;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	/**
	 * True between surfaceCreated and surfaceDestroyed; setPlayer uses it to attach a player that
	 * arrives after the surface exists.
	 */
	private boolean mSurfaceReady;

	private LocalSocket mLocalServerSocket;
	private LocalSocket mLocalClientSocket;
	private LocalServerSocket mServerSocket;

	private int mNextLocalSocketPrefix;

	/**
	 * Volatile because PublishTask reads it on a background thread while setPublisher writes it
	 * from the caller's thread.
	 */
	private volatile LivePublisher mPublisher;

	/**
	 * Last mode given to showVideoSurface; 0 shows the image switcher, any other value the
	 * surface, and 2 also makes surfaceChanged start publishing.
	 */
	private int mDisplayMode;

	private PublishTask mPublishTask;
	/**
	 * Starts at zero; setPublisher releases one permit per publisher and PublishTask waits on it
	 * before streaming, while cancel releases one to wake a waiting task.
	 */
	private Semaphore mPublishPermits = new Semaphore(0);
	/**
	 * Starts at one so a first setPublisher(null) does not block; PublishTask drains it when it
	 * starts and releases it on its way out, and setPublisher(null) acquires it to wait for that
	 * exit.
	 */
	private Semaphore mTaskDone = new Semaphore(1);

	static final int MSG_UPDATE_PLAY_POSITION = 1;

	private RoomSessionInfo liveRoomInfo;

	private LyricLineTextView[] mLyricLines;
	private LinearLayout mLyricProgressPanel;
	private DotsCountDownView mLyricCountdown;
	private RelativeLayout mLyricPanel;

	private LyricController mLyricController;
	private LyricLoadTask mLyricLoadTask;

	/**
	 * avcC bytes handed to the publisher before the first frame; filled by prepareAvcdcr from
	 * memory, the cache file or a probe recording.
	 */
	private byte[] mAvcdcrData;

	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	/**
	 * Set after MediaRecorder.start succeeds so stopRecorder calls stop only on a started
	 * recorder, which the platform requires.
	 */
	private boolean mRunning;

	public LiveRoomTopView(Context context) {
		super(context);
	}

	public LiveRoomTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Panel height is three quarters of the screen width, e.g. 1080 px wide gives 810 px.
		int height = ScreenUtil2.getScreenWidth(getContext()) * 3 / 4;
		getLayoutParams().height = height;
		mImgHeadImage = (CircleImageView) findViewById(R.id.live_room_top_image);
		mTvUserName = (TextView) findViewById(R.id.live_room_top_userName);
		mTvUserName.setDrawingCacheEnabled(true);
		mTvTotalTime = (TextView) findViewById(R.id.live_room_top_total_time);
		mFlytTopShowView = (FrameLayout) findViewById(R.id.live_room_top_showviewbg);
		mFlytTopShowView.setOnClickListener(this);
		mIsImgs = (ImageSwitcher) findViewById(R.id.live_room_top_isImgs);
		mLlytPlayStatus = (LinearLayout) findViewById(R.id.live_room_top_llytPlayStatus);
		mTvCurTime = (TextView) findViewById(R.id.live_room_top_tv_time);
		mTvTimeTotal = (TextView) findViewById(R.id.live_room_top_tv_time_total);
		mFlytBottom = (FrameLayout) findViewById(R.id.live_room_top_flytBottom);
		mLlytHeadIconPanel = (LinearLayout) findViewById(R.id.live_room_top_llytHeadIconPanel);
		mLyricPanel = (RelativeLayout) findViewById(R.id.live_room_top_lyric_panel);
		mLyricProgressPanel = (LinearLayout) findViewById(R.id.live_room_top_lyric_countdown_container);
		mLyricCountdown = (DotsCountDownView) mLyricProgressPanel.findViewById(R.id.live_room_top_countdown);
		mLyricLines = new LyricLineTextView[2];
		mLyricLines[0] = (LyricLineTextView) findViewById(R.id.live_room_top_lyric_line1);
		mLyricLines[1] = (LyricLineTextView) findViewById(R.id.live_room_top_lyric_line2);
		mTvSongName = (TextView) findViewById(R.id.live_room_top_song);
		mTvSongName.setDrawingCacheEnabled(true);
		mIbtnAddAttention = (ImageView) findViewById(R.id.live_room_top_addattention);
		mIbtnAddAttention.setOnClickListener(this);

		mIbtnGoBack = (ImageButton) findViewById(R.id.live_room_top_goback);
		mIbtnGenduo = (ImageButton) findViewById(R.id.live_room_top_gengduo);

		mTvRoomName = (TextView) findViewById(R.id.live_room_top_room_name);
		mTvRoomID = (TextView) findViewById(R.id.live_room_top_room_id);
		mTvPeopleTotal = (TextView) findViewById(R.id.live_room_top_people_total);
		mTvPeopleTotal.setVisibility(View.INVISIBLE);

		mRlytPresentShow = (RelativeLayout)findViewById(R.id.frame_layout_present_show);

		mLlytPlayStatus.setVisibility(View.INVISIBLE);
		mLlytHeadIconPanel.setVisibility(View.INVISIBLE);
		// Login details are read once here; mLoginUserID stays 0 when nobody is logged in, and
		// refreshAttentionButton then leaves the follow button alone.
		UserInfoEntity loginUser = AccountManager.getInstance().getCurrentUser(getContext());
		if (loginUser != null) {
			mLoginUserID = loginUser.getUserid();
			mLoginEncryptuserid = loginUser.getEncryptuserid();
		}

		imageListener = new RoomTopImageListener(this);

		setupSwitcher();
		initSurface();
		// Display mode 0 hides the new surface, so the image switcher shows until showVideoSurface
		// is called with another mode.
		showVideoSurface(0, false);
	}

	/**
	 * Installs the view factory and fade animations on the switcher, then schedules
	 * LiveRoomTopRotateRunnable first after 8 seconds and then 8 seconds after each run ends, so
	 * runs never overlap.
	 */
	private void setupSwitcher() {
		mIsImgs.setFactory(new RoomTopImageFactory(this));
		mIsImgs.setInAnimation(context, R.anim.fade_in);
		mIsImgs.setOutAnimation(context, R.anim.fade_out);

		mIsImgs.getOutAnimation().setAnimationListener(new RoomTopAnimationListener(this));
		scheduler.scheduleWithFixedDelay(new LiveRoomTopRotateRunnable(this), 8000, 8000, TimeUnit.MILLISECONDS);
	}

	/**
	 * Frees cover memory: each cover URL's cache entry is removed with the same 0x0 size key that
	 * loadBitmap uses, then every switcher child except the one at curPos loses its drawable and
	 * bitmap. Passing -1 matches no child, so all are cleared.
	 */
	void clearImages(int curPos) {
		for (String imgUrl : imgsUrlList) {
			// drop the cached bitmaps of the cover urls
			NetworkManager.getInstance().getImageCache()
					.remove(com.android.volley.toolbox.ImageLoader2.getCacheKey(imgUrl, 0, 0));
		}

		int count = mIsImgs.getChildCount();
		for (int i = 0; i < count; ++i) {
			if (i != curPos) {
				View view = mIsImgs.getChildAt(i);
				if (view instanceof ImageView) {
					ImageView imgView = (ImageView) view;
					Drawable d = imgView.getDrawable();
					// The drawable is detached before its bitmap is recycled so the view never
					// draws a recycled bitmap.
					imgView.setImageDrawable(null);
					if (d != null && d instanceof BitmapDrawable) {
						recycleBitmap(((BitmapDrawable) d).getBitmap());
					}
				}
			}
		}
	}

	/**
	 * Skips null and already recycled bitmaps; recycledCount counts only actual recycles.
	 */
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				++recycledCount;
			}
			Log.d(logTag, "recycledBitmap2: " + recycledCount);
		}
	}

	void showToast(String msg) {
		ToastUtils.showShort(context, msg);
	}

	public TextView getTvRoomID() {
		return mTvRoomID;
	}

	public TextView getTvRoomName() {
		return mTvRoomName;
	}

	/**
	 * A null entity puts the panel back to its defaults and hides the follow button and people
	 * count. Otherwise the background is reset only for a different user: a new object with the
	 * same user id keeps the current background, while a switch from user 7 to user 9 resets it.
	 */
	public void bindRoomInfo(LiveHomeEntity liveHomeEntity, int roomNumber) {
		if (liveHomeEntity == null) {
			mImgHeadImage.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
			mTvUserName.setText("");
			mTvTotalTime.setText("00:00");
			mTvSongName.setText("签名: ");
			mIbtnAddAttention.setVisibility(View.GONE);
			mTvPeopleTotal.setVisibility(View.INVISIBLE);
			this.liveHomeEntity = null;
		} else {
			boolean isNew = false;
			if (this.liveHomeEntity != liveHomeEntity
					&& (this.liveHomeEntity == null || liveHomeEntity == null 
					|| this.liveHomeEntity.getUserid() != liveHomeEntity.getUserid())) {
				isNew = true;
			}
			this.liveHomeEntity = liveHomeEntity;
			if (isNew) {
				resetBackground();
			}
			mTvRoomName.setText(liveHomeEntity.getRoomname());
			mTvRoomID.setText("ID:" + roomNumber);
			mTvPeopleTotal.setText("" + liveHomeEntity.getPeopletotal());
			mTvPeopleTotal.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies the control layout for the mode, then restarts lyric loading. Mode 2 shows head
	 * icons and hides lyrics, mode 1 shows play status and lyrics with precise times, and mode 0
	 * hides the bottom area and clears the song.
	 */
	public void setRoomType(int mode, RoomSessionInfo liveRoomInfo) {
		roomMode = mode;

		this.liveRoomInfo = liveRoomInfo;
		if (roomMode == 2) {
			mIbtnGoBack.setImageResource(R.drawable.live_room_power);
			mIbtnGenduo.setImageResource(R.drawable.live_room_more);
			mLlytPlayStatus.setVisibility(View.INVISIBLE);
			mLlytHeadIconPanel.setVisibility(View.VISIBLE);
			mLyricPanel.setVisibility(View.INVISIBLE);
			mFlytBottom.setVisibility(View.VISIBLE);
			for (LyricLineTextView view : mLyricLines) {
				view.setShowPreciseTime(false);
			}
			mLyricProgressPanel.setVisibility(View.INVISIBLE);
		} else if (roomMode == 1) {
			mIbtnGoBack.setImageResource(R.drawable.live_room_download_music);
			mIbtnGenduo.setImageResource(R.drawable.live_room_tuning);
			mLlytPlayStatus.setVisibility(View.VISIBLE);
			mFlytBottom.setVisibility(View.VISIBLE);
			mLlytHeadIconPanel.setVisibility(View.INVISIBLE);
			mLyricPanel.setVisibility(View.VISIBLE);
			for (LyricLineTextView view : mLyricLines) {
				view.setShowPreciseTime(true);
			}
			mLyricProgressPanel.setVisibility(View.VISIBLE);
		} else if (roomMode == 0) {
			mIbtnGoBack.setImageResource(R.drawable.live_room_power);
			mIbtnGenduo.setImageResource(R.drawable.live_room_more);
			mLlytPlayStatus.setVisibility(View.INVISIBLE);
			mFlytBottom.setVisibility(View.INVISIBLE);
			setSongUrl(null);
		}

		// The load for the previous song is cancelled first; LyricLoadTask.onPostExecute also
		// drops a result whose song id no longer matches the current room info.
		if (mLyricLoadTask != null) {
			mLyricLoadTask.cancel(true);
			mLyricLoadTask = null;
		}

		// In modes 1 and 2 with room info, the song area shows the singer and caption, and the
		// parsed music id keys both the download lookup and the later result check; otherwise the
		// song area is cleared.
		if (roomMode != 0 && liveRoomInfo != null) {
			setSongUrl(liveRoomInfo.getUserId());
			mTvUserName.setText(liveRoomInfo.getUserNick());
			resetHeadImage();
			mTvSongName.setText(liveRoomInfo.getCaption());
			int songId = MiscUtils.toInt(liveRoomInfo.getMusicId());
			String path;
			int type;
			AccompanyTrack track = AccompanyDownloadManager.getInstance().findTaskById(songId);
			// A locally downloaded track supplies its own path and lyric type; otherwise the
			// room's path is used with type 0, which LyricLoadTask loads as a .tsl file.
			if (track != null) {
				path = track.getPath();
				type = track.getLyricType();
			} else {
				path = liveRoomInfo.getPath();
				int[] lyricTag = new int[1];
				int[] lyricTagExtra = new int[1];
				AccompanyTrack.parseFirstLyricTag(liveRoomInfo.getLyricVersion(), lyricTag, lyricTagExtra);
				type = 0;
			}

			mLyricLoadTask = new LyricLoadTask(path, type, songId);
			mLyricLoadTask.executeParallel();
		} else {
			setSongUrl(null);
		}
	}

	@SuppressWarnings("deprecation")
	public void showVideoSurface(int displayMode, boolean isRatio4_3) {
		mDisplayMode = displayMode;
		if (displayMode != 0) {
			int width = ScreenUtil2.getScreenWidth(getContext());
			int height;
			if (isRatio4_3) {
				height = width * 4 / 3;
			} else {
				height = width * 3 / 4;
			}
			mSurfaceView.getLayoutParams().height = height;
			mSurfaceView.layout(0, 0, width, height);
			Log.d("tdplayer", "surface w = " + mSurfaceView.getWidth() + ", h = " + mSurfaceView.getHeight() + 
					"height = " + height);
			mSurfaceView.setVisibility(View.VISIBLE);
			mIsImgs.setVisibility(View.INVISIBLE);
		} else {
			mSurfaceView.setVisibility(View.INVISIBLE);
			mIsImgs.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null player stops position updates; otherwise updates start and, if the surface already
	 * exists and the player has video, it is attached now. surfaceCreated covers the opposite
	 * order.
	 */
	public void setPlayer(TDPlayer player) {
		mPlayer = player;
		if (mPlayer == null) {
			cancelProgressUpdate();
		} else {
			scheduleProgressUpdate();
			if (mPlayer.hasVideo() && mSurfaceReady) {
				mPlayer.setSurface(mSurfaceHolder.getSurface());
			}
		}
	}

	/**
	 * Clearing the publisher cancels a running PublishTask and blocks the caller on mTaskDone
	 * until the task has stopped the recorder, then drains leftover permits so a later task cannot
	 * stream without a new publisher. Setting one releases the permit a waiting task needs and
	 * restarts position updates. Either way the total time label is refreshed.
	 */
	public void setPublisher(LivePublisher publisher) {
		Log.d(TAG, "setPublisher");
		if (publisher == null) {
			cancelProgressUpdate();
			Log.d(TAG, "setPublisher to null");
			if (mPublishTask != null) {
				Log.d(TAG, "mPublishTask != null");
				mPublishTask.cancel();
				Log.d(TAG, "pushtask canceled");
				try {
					mTaskDone.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "pushtask ended");
				mPublishTask = null;
			}
			mPublishPermits.drainPermits();
			mPublisher = null;
		} else {
			mPublisher = publisher;
			mPublishPermits.release();
			scheduleProgressUpdate();
		}
		mTvTimeTotal.setText(MiscUtils.formatDuration(getDuration()));
	}

	private void scheduleProgressUpdate() {
		Message msg = Message.obtain(mainHandler, mTimerRunnable);
		// The what code lets cancelProgressUpdate remove this callback message by code.
		msg.what = MSG_UPDATE_PLAY_POSITION;
		mainHandler.sendMessage(msg);
	}

	private void cancelProgressUpdate() {
		// Removes only messages still queued; a callback that is already running is not
		// interrupted.
		mainHandler.removeMessages(MSG_UPDATE_PLAY_POSITION);
	}


	final long getPosition() {
		long position = 0;
		switch (roomMode) {
		case 1:
			if (mPublisher != null) {
				position = mPublisher.getPosition();
			}
			break;
		case 2:
			if (mPlayer != null) {
				position = mPlayer.getPosition();
			}
			break;
		default:
			break;
		}
		return position;
	}
	
	/**
	 * Only mode 1 reports a duration, taken from the publisher; every other mode returns 0.
	 */
	private long getDuration(){
		long duration = 0;
		switch(roomMode) {
		case 1:
			if (mPublisher != null) {
				Log.d(logTag, "duration = " + mPublisher.getDuration());
				duration = mPublisher.getDuration();
			}
			break;
		case 2:
			
			break;
		}
		return duration;
	}
	
	

	/**
	 * Clears covers and both lists, then, by songUrl, either shows the default background without
	 * the shadow or adds the shadow and starts LiveRoomTopInfoTask with argument 1.
	 */
	private void resetSongState() {
		resetBackground();
		if (songList != null) {
			songList.clear();
		}
		if (imgsUrlList != null) {
			imgsUrlList.clear();
		}

		if (TextUtils.isEmpty(songUrl)) {
			mFlytBottom.setBackgroundDrawable(null);
			showDefaultBackground();
		} else {
			mFlytBottom.setBackgroundResource(R.drawable.live_room_top_shadow);
			new LiveRoomTopInfoTask(this).execute(new Integer[]{1,});
		}
	}

	void loadSongCovers() {
		// Runs only for a positive owner id, sent as the UserID parameter of a searchsongcoverurls
		// request whose result goes to LiveRoomTopDataListener.
		if (this.mOwnerUserId > 0) {
			String params = "UserID=" + mOwnerUserId;
			new ServiceRequest("UserMusicService.aspx",
					 "searchsongcoverurls", params).execute(new LiveRoomTopDataListener(this));
		}
	}

	private void showDefaultBackground() {
		// Puts the fixed background resource behind an empty switcher and clears hasBackground.
		mFlytTopShowView.setBackgroundResource(R.drawable.live_room_top_view_bg);
		mIsImgs.setImageDrawable(null);
		hasBackground = false;
	}

	private void resetHeadImage() {
		mImgHeadImage.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
	}

	public void resetBackground() {
		showDefaultBackground();
	}

	final Bitmap loadBitmap(String imgUrl) {
		// Size 0x0 matches the cache key that clearImages removes.
		return NetworkManager.getInstance().getBitmap(imgUrl, 0, 0);
	}

	void addCoverRequest(ImageSource imageSource) {
		// Null sources are ignored; each started load is kept in requests so recycle can cancel
		// it.
		if (imageSource != null) {
			com.android.volley.toolbox.ImageLoader.ImageContainer request = NetworkManager.getInstance().getImageLoader()
					.get(imageSource.getFullUrl(), imageListener, 0, 0, true, 5000);
			requests.add(request);
		}
	}

	final void addImageUrl(String imgUrl) {
		// Keeps at most five distinct URLs: a sixth new URL, or a repeat of one already kept, is
		// ignored.
		if (imgsUrlList.size() < 5) {
			if (!imgsUrlList.contains(imgUrl)) {
				imgsUrlList.add(imgUrl);
			}
		}
	}

	public LiveHomeEntity getLiveHomeEntity() {
		return liveHomeEntity;
	}

	@Override
	public void recycle() {
		// Cancels and forgets every pending cover load, front first, until the list is empty.
		while (requests.size() > 0) {
			requests.remove(0).cancelRequest();
		}
	}

	@Override
	public void restore() {
		// Undoes recycle by showing the default background and starting the song area refresh
		// again.
		resetBackground();
		refreshSongArea();
	}

	public ImageButton getIbtnGoBack() {
		return mIbtnGoBack;
	}

	public ImageButton getIbtnGenduo() {
		return mIbtnGenduo;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the cover scheduler, halts the countdown, recycles every cover bitmap (-1 spares
		// none) and cancels pending loads before the view leaves the window.
		scheduler.shutdown();
		mLyricCountdown.stop();
		clearImages(-1);
		recycle();
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		// Taps on the show area matter only in mode 2, where they swap lyrics and head icons; the
		// follow button toggles following in any mode.
		switch(v.getId()) {
		case R.id.live_room_top_showviewbg:
			switch (roomMode) {
			case 2:
				if (isLrcPanelVisible()) {
					setLrcLinePanelVisible(false);
				} else {
					setLrcLinePanelVisible(true);
				}
				break;
			}
			break;
		case R.id.live_room_top_addattention:
			this.toggleAttention();
			break;
		}
	}

	private void setLrcLinePanelVisible(boolean visible) {
		if (visible) {
			mLyricPanel.setVisibility(View.VISIBLE);
			mLlytHeadIconPanel.setVisibility(View.INVISIBLE);
		} else {
			mLyricPanel.setVisibility(View.INVISIBLE);
			mLlytHeadIconPanel.setVisibility(View.VISIBLE);
		}
	}

	private boolean isLrcPanelVisible() {
		return mLyricPanel.getVisibility() == View.VISIBLE;
	}

	public void setLyricData(TslFile lyrics) {
		// A new controller is built for each lyric file and reads time from this view through
		// getCurPosition; update runs once right away.
		mLyricController = new LyricController();
		mLyricController.setProgressView(mLyricCountdown);
		mLyricController.setLineViews(mLyricLines);
		mLyricController.setLyrics(lyrics);
		mLyricController.setPlayer(this);

		mLyricController.update();
	}

	public void resetViews() {
		// Returns the times to 00:00, blanks both lyric lines with index -1 and stops the
		// countdown.
		mTvCurTime.setText("00:00");
		mTvTimeTotal.setText("00:00");
		mTvTotalTime.setText("00:00");
		mLyricLines[0].showLine(-1, "", false, 0);
		mLyricLines[1].showLine(-1, "", false, 0);
		mLyricCountdown.stop();
	}

	public void setSongUrl(String userId) {
		// Stores the user id in songUrl and rebuilds the song area; a null or empty id leaves the
		// default head image and background.
		mImgsIndex = 0;
		songUrl = userId;
		resetViews();
		refreshSongArea();
		resetSongState();
	}

	private void refreshSongArea() {
		if (TextUtils.isEmpty(songUrl)) {
			resetHeadImage();
		} else {
			new LiveRoomTopAdTask(this).execute();
		}
	}

	protected void refreshAttentionButton() {
		// Needs attentionInfo when a user is logged in and songUrl names another user. The button
		// is hidden in the user's own room and when getFans() is 1; otherwise it shows the add
		// image.
		if (mLoginUserID != 0) {
			if (mLoginEncryptuserid.equals(songUrl)) {
				mIbtnAddAttention.setVisibility(View.GONE);
			} else {
				mIbtnAddAttention.setVisibility(View.VISIBLE);
				if (attentionInfo.getFans() == 1) {
					mIbtnAddAttention.setVisibility(View.GONE);
					mIbtnAddAttention.setImageResource(R.drawable.personalinfo_cancle_attention);
				} else {
					mIbtnAddAttention.setVisibility(View.VISIBLE);
					mIbtnAddAttention.setImageResource(R.drawable.personalinfo_add_attention);
				}
			}
		}
	}

	private synchronized void toggleAttention() {
		// getFans() of 1 leads to unfollowing and any other value to following; synchronized so
		// two taps do not interleave their checks.
		if (attentionInfo.getFans() == 1) {
			unfollowUser();
		} else {
			followUser();
		}
	}

	private void followUser() {
		// Shows a progress popup at once with FollowResultListener and hands the popup to
		// LiveRoomTopCountTask.
		CommonPopupWindow commonPopupWindow = new CommonPopupWindow(context);
		commonPopupWindow.show("添加关注中...", new FollowResultListener(this));
		commonPopupWindow.showNow();

		new LiveRoomTopCountTask(this, commonPopupWindow).execute();
	}

	private void unfollowUser() {
		// Same flow as followUser, with UnfollowResultListener and LiveRoomTopStateTask.
		CommonPopupWindow commonPopupWindow = new CommonPopupWindow(context);
		commonPopupWindow.show("取消关注中...", new UnfollowResultListener(this));
		commonPopupWindow.showNow();

		new LiveRoomTopStateTask(this, commonPopupWindow).execute();
	}

	@Override
	public int getCurPosition() {
		// Narrows getPosition to int for the lyric controller.
		return (int) this.getPosition();
	}

	public void setTotalPeople(int totalPeople) {
		mTvPeopleTotal.setText("" + totalPeople);
	}

	private void initSurface() {
		// Sizes the surface like the panel, three quarters of the screen width, centred in its
		// frame. Push buffers were required for camera preview on older platform versions and are
		// ignored on newer ones.
		mSurfaceView = (SurfaceView) findViewById(R.id.live_room_surfaceview);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		int height = ScreenUtil2.getScreenWidth(getContext()) * 3 / 4;
		mSurfaceView.getLayoutParams().height = height;
		((FrameLayout.LayoutParams) mSurfaceView.getLayoutParams()).gravity = Gravity.CENTER;

		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");
		// Marks the surface ready and attaches it to a player with video that was set earlier.
		mSurfaceReady = true;
		if (mPlayer != null && mPlayer.hasVideo()) {
			mPlayer.setSurface(holder.getSurface());
		}
	}

	@TargetApi(11)
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged");
		// Starts one PublishTask when the display mode is 2 and none exists; later size changes do
		// nothing while it runs, and onPostExecute clears the field so a new task can start.
		if (mDisplayMode == 2 && mPublishTask == null) {
			mPublishTask = new PublishTask();
			mPublishTask.executeParallel();
		}
	}
	
	private boolean prepareAvcdcr() {
		// Takes avcC bytes from memory, then the cache file, then a new probe recording written
		// back to the cache. It returns false only when the probe fails; an empty result still
		// counts, is cached as an empty file, and readCachedAvcdcr treats that file as absent next
		// time.
		if (mAvcdcrData == null) {
			mAvcdcrData = readCachedAvcdcr();
		}
		if (mAvcdcrData == null) {
			mAvcdcrData = generateAvcdcr();
			if (mAvcdcrData != null) {
				writeCachedAvcdcr(mAvcdcrData);
			} else {
				return false;
			}
		}
		return true;
	}

	private byte[] readCachedAvcdcr() {
		// Returns null for a missing or empty file or a read failure; otherwise the whole file as
		// one array.
		File cached = new File(cachePath);
		if (cached.exists()) {
			int length = (int) cached.length();
			if (length == 0) {
				return null;
			}
			FileInputStream in = null;
			try {
				in = new FileInputStream(cachePath);
				byte[] data = new byte[length];
				in.read(data);
				return data;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	private void writeCachedAvcdcr(byte[] data) {
		// Overwrites the cache file; failures are only logged, and the bytes still serve this run
		// from memory.
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(cachePath, false);
			out.write(data);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private byte[] generateAvcdcr() {
		// Records about half a second from camera 0 into the probe file, stops and parses it; a
		// failed setup or start releases recorder and camera and returns null.
		if (!setupRecorder(0, true)) {
			stopRecorder();
			return null;
		}
		if (!startRecorder()) {
			stopRecorder();
			return null;
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stopRecorder();
		return extractAvcdcr();
	}

	private boolean setupRecorder(int cameraId, boolean toFile) {
		// Configures MediaRecorder in the order it requires: camera and source, then output
		// format, then rate, size, encoder and bit rate (2048*1024 = 2,097,152 bit/s), then
		// output. The camera is unlocked first so the recorder can take it over, and limits of 0
		// turn off the duration and size caps. Without toFile, a fresh socket pair is opened and
		// the recorder writes into the server end.
		if (!openCamera(cameraId)) {
			releaseCamera();
			return false;
		}
		
		mMediaRecorder = new MediaRecorder();
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);
		
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mMediaRecorder.setVideoFrameRate(25);
		mMediaRecorder.setVideoSize(640, 480);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setVideoEncodingBitRate(2048 * 1024);
		// Preview goes to this view's surface, so the surface must exist before recording starts.
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		mMediaRecorder.setMaxDuration(0);
        mMediaRecorder.setMaxFileSize(0);
        if (toFile) {
        	mMediaRecorder.setOutputFile(probeFilePath);
        } else {
        	closeLocalSockets();
        	try {
        		openLocalSockets();
        	} catch (IOException e) {
        		e.printStackTrace();
				return false;
			}
			mMediaRecorder.setOutputFile(mLocalServerSocket.getFileDescriptor());
        }
        return true;
	}
	
	private boolean startRecorder() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.prepare();
				mMediaRecorder.start();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			mRunning = true;
			return true;
		}
		return false;
	}
	
	private void stopRecorder() {
		// Stops only a started recorder, then resets and releases it, and always releases the
		// camera; a second call finds nothing left to release.
		if (mMediaRecorder != null) {
			if (mRunning) {
				mMediaRecorder.stop();
				mRunning = false;
			}
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		releaseCamera();
	}
	
	@TargetApi(14)
	private boolean openCamera(int camera) {
		mCamera = Camera.open(camera);
		Camera.Parameters param = mCamera.getParameters();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			param.setRecordingHint(true);
		}
		param.set("orientation", "portrait");
		List<String> focusModes = param.getSupportedFocusModes();
		for (String mode : focusModes) {
			if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(mode)) {
				param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				break;
			}
		}
		// Preview sizes are only logged; the recorder size stays fixed at 640x480.
		List<Camera.Size> sizes = param.getSupportedPreviewSizes();
		for (Camera.Size size : sizes) {
			Log.d(TAG, "supported video size: " + size.width + ":" + size.height);
		}
		mCamera.setParameters(param);
		mCamera.setDisplayOrientation(90);
		return true;
	}
	
	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}
	
	private byte[] extractAvcdcr() {
		// Finds the last occurrence of the four bytes 'avcC' in the probe file and copies from
		// right after it. A file without the tag gives an empty array, and read errors give null.
		File file = new File(probeFilePath);
		try {
			FileInputStream fileInput = new FileInputStream(file);
			int length = (int) file.length();
			byte[] data = new byte[length];
			fileInput.read(data);
			
			int pos = 0;
			for (int i = 0; i < length - 3; ++i) {
				if (data[i] == 'a' && data[i + 1] == 'v' && data[i + 2] == 'c' && data[i + 3] == 'C') {
					pos = i + 4;
				}
			}
			if (pos == 0) {
				return new byte[0];
			}
			// the avcC box payload starts here
			int start = pos;
			byte[] len = new byte[2];
			// Five fixed bytes precede the SPS count in the low five bits; each SPS and PPS entry
			// is a two-byte big-endian length plus that many bytes. One SPS of 0x0017 = 23 bytes
			// and one PPS of 4 bytes give 5+1+2+23+1+2+4 = 38 bytes copied.
			pos += 5;
			int numSps = data[pos] & 0x1f;
			pos += 1;
			for (int i = 0; i < numSps; ++i) {
				len[0] = data[pos++];
				len[1] = data[pos++];
				int spsLen = len[0] << 8 | len[1];
				pos += spsLen;
			}
			int numPps = data[pos];
			pos += 1;
			for (int i = 0; i < numPps; ++i) {
				len[0] = data[pos++];
				len[1] = data[pos++];
				int spsLen = len[0] << 8 | len[1];
				pos += spsLen;
			}
			length = pos - start;
			byte[] avcdcr = new byte[length];
			System.arraycopy(data, start, avcdcr, 0, length);
			return avcdcr;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");
		// Clears the ready flag so setPlayer stops attaching this surface.
		mSurfaceReady = false;
	}

	/**
	 * Runs the camera-to-publisher pipeline off the UI thread. It is started from surfaceChanged
	 * in display mode 2, and cancel() clears a flag that the frame loop checks between frames
	 * and wakes a task that is still waiting for a publisher.
	 */
	class PublishTask extends CompatAsyncTask {
		/**
		 * Distinct from the outer recorder flag of the same name: this one says the task should
		 * keep streaming, and cancel clears it.
		 */
		private volatile boolean mRunning;
		PublishTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		void cancel() {
			mRunning = false;
			// The released permit wakes a task still waiting in doInBackground, which then sees
			// mRunning false and exits.
			mPublishPermits.release();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			boolean error = false;
			
			mRunning = true;
			// Drained first so setPublisher(null) blocks until one of the exit paths below
			// releases it.
			mTaskDone.drainPermits();
			if (!prepareAvcdcr()) {
				error = true;
				mTaskDone.release();
			}
			if (!error) {
				if (!setupRecorder(0, false)) {
					stopRecorder();
					error = true;
					mTaskDone.release();
				}
			}
			if (!error) {
				if (!startRecorder()) {
					stopRecorder();
					error = true;
					mTaskDone.release();
				}
			}
			// Waits here, with the recorder already writing, until setPublisher supplies a
			// publisher or cancel wakes the task.
			try {
				mPublishPermits.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
				stopRecorder();
				mTaskDone.release();
				return null;
			}
			if (!mRunning) {
				stopRecorder();
				mTaskDone.release();
				return null;
			}
			// Setup errors are acted on only after a publisher exists, so that publisher can be
			// stopped.
			if (error) {
				mPublisher.stop();
				stopRecorder();
				mTaskDone.release();
				return null;
			}
			
			// Streaming runs until cancel or a stream error; an IOException, including a read
			// timeout on the client socket, stops the publisher.
			try {
				streamAvcFrames();
			} catch (IOException e) {
				e.printStackTrace();
				mPublisher.stop();
			}
			stopRecorder();
			mTaskDone.release();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Clearing the field lets the next surfaceChanged start a new task.
			mPublishTask = null;
		}
		
		private void streamAvcFrames() throws IOException {
			// Discards bytes until the 'mdat' tag, then sends the avcC bytes once and forwards
			// frames. The search reads single bytes up to an 'm', then the next three; a miss
			// resumes after those three.
			InputStream in = mLocalClientSocket.getInputStream();
			byte[] tailBuffer = new byte[4];
			// skip ahead to the "mdat" box
			while (!Thread.interrupted()) {
				while (in.read() != 'm'){};
				in.read(tailBuffer, 0, 3);
				if (tailBuffer[0] == 'd' &&
					tailBuffer[1] == 'a' &&
					tailBuffer[2] == 't') {
					break;
				}
			}
			
			mPublisher.setAvcdcr(mAvcdcrData, mAvcdcrData.length);

			DataInputStream dis = new DataInputStream(in);
			// Each frame is a four-byte big-endian length plus that many bytes. The buffer holds
			// 480*640*3/2 = 460,800 bytes; a length that large or larger ends the loop, while
			// 0x00001A2B = 6,699 is read fully and fed with the current wall-clock time.
			int bufferSize = 480 * 640 * 3 / 2;
			byte[] buffer = new byte[bufferSize];
			while (mRunning) {
				int len = dis.readInt();
				if (len >= bufferSize){
					break;
				} else {
					// The whole frame is read before it is passed to the publisher.
					dis.readFully(buffer, 0, len);
					mPublisher.feedEncodedFrame(buffer, len, System.currentTimeMillis());
                }
			}
		}
	}

	/**
	 * Downloads the lyric file for a song path unless cached, and parses it into a TslFile in the
	 * background.
	 */
	class LyricLoadTask extends CompatAsyncTask {
		int songId;
		String songPath;
		int lyricFormat;

		public LyricLoadTask(String songPath, int lyricFormat, int songId) {
			this.songId = songId;
			this.songPath = songPath;
			this.lyricFormat = lyricFormat;
		}

		@Override
		protected Object doInBackground(Object... params) {
			int start;
			int end;
			String fileName;
			String downloadPath;
			File targetFile;
			String ext = ".tsl";
			// Format 0 selects .tsl, 1 selects .lrc, and any other value ends the task with no
			// result.
			switch (lyricFormat) {
			case 0:
				ext = ".tsl";
				break;
			case 1:
				ext = ".lrc";
				break;
			default:
				Logger2.log(logTag, "lyricFormat is illegal");
				return null;
			}

			// 从path中配置出歌词的下载地址和保存路径，下载，解析，显示
			start = songPath.indexOf('.');
			// The name is the part between the last '/' and the first '.': abc/12345.mp3 gives end
			// 4 and start 9, so 12345.tsl in the play cache and a download path ending in
			// abc/12345.tsl. A dot before the slash, as in a.b/c.mp3, puts start 1 below end 4 and
			// the task gives up.
			int slashPos = songPath.lastIndexOf('/');
			if (slashPos < 0) {
				end = 0;
			} else {
				end = slashPos + 1;
			}
			if (start < end) {
				Logger2.log(logTag, "" + "end < start" + (start < end));
				return null;
			}
			fileName = songPath.substring(end, start) + ext;
			targetFile = new File(StoragePaths.playCacheDir, fileName);
			start = songPath.indexOf('.');
			downloadPath = "http://lyrics.example/music/"
					+ songPath.substring(0, start) + ext;

			// 先检查文件是否已经存在
			if (!targetFile.exists()) {
				int result = FileDownloader.download(downloadPath, targetFile, false);
				// Results 0 and 1 go on to parsing; any other result ends the task with no lyrics.
				switch (result) {
				case 1:
				case 0:
					break;
				default:
					return null;
				}
			}

			// Format 0 loads directly, while .lrc files are parsed and converted, so the
			// controller always receives a TslFile; a load exception yields null.
			if (lyricFormat == 0) {
				try {
					return TslFile.load(targetFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				LrcParser lrcFile = LrcParser.parseFile(targetFile);
				if (lrcFile == null) {
					Logger2.log(logTag, "lrcFile == null");
					return null;
				}
				return TslFile.fromSource(lrcFile);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			TslFile lyrics;
			// Null shows a failure toast; a result is applied only if the room still plays the
			// song it was loaded for.
			if (result == null) {
				ToastUtils.showShort(getContext(), "加载歌词失败...");
			} else if (liveRoomInfo != null && liveRoomInfo.getMusicId().equals("" + songId)) {
				lyrics = (TslFile) result;
				setLyricData(lyrics);
			}
		}
	}

	/**
	 * Binds a local server socket under a random name, retrying up to ten times when the name is
	 * taken, then connects a client. The client connects before accept, so accept returns the
	 * queued connection instead of blocking. The recorder writes into the accepted end and
	 * PublishTask reads the client end, whose 3000 ms timeout fails a stalled read.
	 */
	protected void openLocalSockets() throws IOException {
		{
			int tries = 10;
			while (tries-- > 0) {
				try {
					mNextLocalSocketPrefix = new Random()
							.nextInt();
					mServerSocket = new LocalServerSocket("com.pelmezo.ktvdaren-"
							+ mNextLocalSocketPrefix);
					break;
				} catch (IOException e) {
					// name already taken, try another one
				}
			}
		}

		mLocalClientSocket = new LocalSocket();
		mLocalClientSocket.connect(new LocalSocketAddress("com.pelmezo.ktvdaren-"
				+ mNextLocalSocketPrefix));
		mLocalClientSocket.setReceiveBufferSize(500000);
		mLocalClientSocket.setSoTimeout(3000);

		mLocalServerSocket = mServerSocket.accept();
		mLocalServerSocket.setSendBufferSize(500000);

	}

	/**
	 * Closes each socket separately so one failure does not skip the rest, then nulls all three;
	 * with nothing open it does nothing.
	 */
	protected void closeLocalSockets() {
		if (mLocalClientSocket != null) {
			try {
				mLocalClientSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mLocalServerSocket != null) {
			try {
				mLocalServerSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mServerSocket != null) {
			try {
				mServerSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mServerSocket = null;
		mLocalServerSocket = null;
		mLocalClientSocket = null;

	}
}
