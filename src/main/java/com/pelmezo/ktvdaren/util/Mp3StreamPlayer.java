/*
 * Plays an MP3 either from a local directory or by streaming it over HTTP into a working file in a
 * cache folder, with a MediaPlayer reading that file while bytes are still arriving. setup stores
 * the track and starts a DownloadTask; the task copies any partial cache file, requests the
 * remaining byte range, writes into a RandomAccessFile and creates the player once enough bytes
 * past stoppedLength have arrived. The UI-facing methods (resume, seekTo, stop, pause, reset) and
 * the download thread share mediaPlayer under playerLock, plus the paused and stopped flags and
 * the byte and position counters. Progress and result codes travel through publishProgress to
 * onDownloadProgress and onDownloadResult, which notify the registered PlayerListener objects.
 * When a streamed download ends, saveCacheFile copies the received bytes to a .mp3 file, or to a
 * .temp file that a later download resumes from.
 */
package com.pelmezo.ktvdaren.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.FileOperationHelper;
import com.pelmezo.ktvdarenlib.util.StorageUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//播放mp3文件
public class Mp3StreamPlayer {

	/**
	 * Created by startPlayer and nulled by setup, startPlayer, release and reset; most accesses
	 * happen inside playerLock because the download thread also creates and restarts it.
	 */
	MediaPlayer mediaPlayer;
	private final int STATE_PLAYING = 1; // 正在播放
	private final int STATE_PAUSED = 2; // 暂停
	Handler mainHandler;
	private String mediaUrl;
	private String fileName;
	/**
	 * Starts true in setup; while true the download loop keeps writing data but does not create or
	 * restart the player.
	 */
	private volatile boolean paused;
	int duration;
	/**
	 * Byte count the buffer threshold is measured from: playback starts once receivedLength -
	 * stoppedLength reaches BUFFER_THRESHOLD. setup and release zero it, and resume sets it to
	 * totalLength for a complete cache file.
	 */
	int stoppedLength;
	int totalLength; // 总长度
	/**
	 * Playback position in milliseconds that a newly created player seeks to; seekTo sets it and
	 * getCurrentPosition never reports less than it.
	 */
	int stoppedPosition;
	/**
	 * Written by the download thread and by resume, read by seekTo and getBufferProgress to decide
	 * what has been buffered.
	 */
	int receivedLength; // 已经接收到的mp3长度
	private DownloadTask downloadTask;
	/**
	 * Checked by the download loop on every chunk; once true the loop returns 2 and
	 * onDownloadProgress drops further updates.
	 */
	volatile boolean stopped;
	/**
	 * Used as totalLength when the HEAD request does not answer 200 with a length.
	 */
	private long totalBytesHint = 0; // 传入的总长度
	private Context context;
	/**
	 * Reset by setup and set only when a DownloadTask result of 1 is delivered; while false,
	 * resume and seekTo replace a finished task with a new one.
	 */
	private boolean completed = false;
	private MusicNotification notification;
	private File cacheDir;
	private int songId;
	/**
	 * Set in setup from whether MusicCache reports the song cached; download uses it to pick the
	 * cache folder and to skip MusicCache.downloadSong afterwards.
	 */
	private boolean useSdCard;// 是否使用sd卡缓存目录
	Object playerLock = new Object();
	/**
	 * Megabytes; download compares free space against CACHE_RESERVE_MB * 1024 * 1024 = 125829120
	 * bytes.
	 */
	private final int CACHE_RESERVE_MB = 100 + 20; // 保留多大空间，不做使用
	private File cacheRootDir = StoragePaths.playCacheDir;
	int retryCount = 0;

	/**
	 * Bytes that must arrive beyond stoppedLength before a player is created or restarted; it is
	 * also the 100% mark of the buffering percentage.
	 */
	private static int BUFFER_THRESHOLD = 102400;

	/**
	 * Keeps cacheRootDir in step with useSdCard; cacheRootDir is where resume looks for a cached
	 * file and where saveCacheFile writes.
	 */
	private void setUseSdCard(boolean sdCard) {
		this.useSdCard = sdCard;
		cacheRootDir = sdCard ? MusicCache.getInstance().getCacheDir()
				: StoragePaths.playCacheDir;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Callbacks run on the calling thread: resume, seekTo, stop, reset and release notify
	 * directly, while download progress and results arrive through the task's AsyncTask callbacks.
	 */
	public interface PlayerListener {
		public void onResult(int result);

		public void onBufferProgress(int max, int progress);

		public void onPlayStart();

		// 1开始播放，2暂停，3拖动播放，4准备播放，5重置，6释放
		public void onStateChanged(int state);

		public void onPlayProgress(int max, int progress);

		public void onPlayStop();

		public void onBuffering(int buffer);
	}

	/**
	 * Created lazily by addListener and set to null by release, so most notifying code checks for
	 * null first.
	 */
	ArrayList<PlayerListener> listeners;

	/**
	 * Posted to the main looper by scheduleProgressUpdate whenever playback starts or restarts.
	 */
	private Runnable progressUpdater = new ProgressUpdateTask(this);

	/**
	 * A listener already in the list is not added again, so each is registered at most once.
	 */
	public void addListener(PlayerListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<PlayerListener>();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		Log.d("PlayMp3Task", toString() + " listsize = " + listeners.size());
	}

	public void removeListener(PlayerListener listener) {
		if (listeners != null) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
			Log.d("PlayMp3Task", toString() + "listsize = " + listeners.size());
			for (int i = 0; i < listeners.size(); i++) {
			}
		}
	}

	/**
	 *  播放 网络音乐
	 */
	public Mp3StreamPlayer(Context context, String mediaUrl,
			String uniqueName, int songId, int duration, long totalBytesHint,
			MusicNotification notification) {
		// Streaming form: cacheDir is null, so the DownloadTask fetches mediaUrl over HTTP into
		// the cache folder.
		setup(context, mediaUrl, null, uniqueName, songId, duration,
				totalBytesHint, notification);
	}
	
	/**
	 *  播放本地音乐
	 */
	public Mp3StreamPlayer(Context context, File cacheDir, String uniqueName,
			int songId, int duration, long totalBytesHint) {
		// Local form: mediaUrl and notification are null, so the DownloadTask only plays
		// cacheDir/uniqueName and returns -1 if it is missing.
		setup(context, null, cacheDir, uniqueName, songId, duration,
				totalBytesHint, null);
	}

	/**
	 * Can be called again on a live instance to switch tracks: it frees any existing player,
	 * cancels the previous task, tells listeners state 4 and starts a new task. paused starts
	 * true, so the new task buffers but does not start playback until resume clears paused.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setup(Context context, String mediaUrl, File cacheDir,
			String fileName, int songId, int duration, long totalBytesHint,
			MusicNotification notification) {
		this.context = context;
		this.mediaUrl = mediaUrl;
		this.fileName = fileName;
		this.cacheDir = cacheDir;
		this.songId = songId;
		this.duration = duration;
		this.totalBytesHint = totalBytesHint;
		this.stoppedPosition = 0;
		this.stoppedLength = 0;

		mainHandler = new Handler(Looper.getMainLooper());
		this.paused = true;
		this.stopped = false;
		// 查查是否在cache中
		setUseSdCard(MusicCache.getInstance().isSongCached(this.context, songId));

		synchronized (playerLock) {
			// 如果已经开始播放
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		completed = false;

		this.notification = notification;

		if (notification != null) {
			notification.show();
		}

		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onStateChanged(4);
			}
		}

		// cancel(true) may interrupt the old task, whose loop also checks isCancelled on each
		// pass; the new task captures the fields just stored.
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		downloadTask = new DownloadTask(this.mediaUrl, this.cacheDir,
				this.fileName, this.totalBytesHint);
		downloadTask.start();
	}

	/**
	 * Every caller in this class holds playerLock. It replaces any existing player with a new one
	 * on localFile, prepares synchronously on the calling thread, seeks to startPosition in
	 * milliseconds and starts it. If stopped is set it only frees the old player and leaves
	 * mediaPlayer null. Exceptions from the data source, prepare and seek are caught and printed
	 * here, so they do not reach callers.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void startPlayer(File localFile, int startPosition)
			throws IllegalArgumentException, IllegalStateException, IOException {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// 是否停止播放
		if (stopped) {
			return;
		}
		mediaPlayer = new MediaPlayer(); // 新建一个播放器
		mediaPlayer.setOnCompletionListener(new PlayCompletionListener(this));
		mediaPlayer.setOnPreparedListener(new PlayPreparedListener(this));

		try {

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(localFile.getPath());
			mediaPlayer.prepare(); // might take long!
			// A duration passed in as 0 is taken from the prepared file; seekTo and getProgress
			// divide by it.
			if (duration == 0) {
				duration = mediaPlayer.getDuration();
			}
			mediaPlayer.seekTo(startPosition);
			mediaPlayer.setVolume(1.0f, 1.0f);
			mediaPlayer.start();
			// 开始计划播放进度更新
			scheduleProgressUpdate();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * removeCallbacks first so repeated calls leave a single pending run of progressUpdater.
	 */
	private void scheduleProgressUpdate() {
		if (progressUpdater != null) {
			mainHandler.removeCallbacks(progressUpdater);
			mainHandler.post(progressUpdater);
		}
	}

	// 通知进度
	void notifyProgress(int max, int progress) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onBufferProgress(max, progress);
		}
	}

	// 令后台播放任务停止工作
	public void stop() {
		// With a context and a network type of 0 it only pauses; otherwise it also sets stopped,
		// which ends the download loop with result 2 and makes isSameTrack false. Without a
		// context it only pauses. Listeners get state 2 in all three branches.
		synchronized (playerLock) {
			if (context != null) {
				if (context == null
						|| NetworkTypeUtils.getNetworkType(context) == 0) {
					pause();

					if (this.listeners != null) {
						for (int i = 0; i < listeners.size(); i++) {
							listeners.get(i).onStateChanged(2);
						}
					}
				} else {
					stopped = true;
					pause();

					if (this.listeners != null) {
						for (int i = 0; i < listeners.size(); i++) {
							listeners.get(i).onStateChanged(2);
						}
					}

				}
			} else {
				pause();

				if (this.listeners != null) {
					for (int i = 0; i < listeners.size(); i++) {
						listeners.get(i).onStateChanged(2);
					}
				}
			}
		}

	}

	/**
	 * Pauses playback only; the download loop keeps writing while paused but will not start or
	 * restart the player.
	 */
	public void pause() {
		paused = true;
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}

	}

	// 如果已经存在，则继续播放
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void resume() {
		// Does nothing for a blank fileName. Otherwise clears paused and stopped, keeps a download
		// task running unless one has completed, then restarts an existing player, plays the local
		// file from cacheDir, or plays a fully cached file from cacheRootDir. A partly cached
		// stream is left for the download loop, which starts the player once enough bytes arrive.
		if (fileName != null && !fileName.trim().equals("")) {
			if (paused && listeners != null) {
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onStateChanged(1);
				}
			}
			stopped = false;
			paused = false;
			// A PENDING task is started, a RUNNING one is left alone, and a FINISHED or missing
			// one is replaced, since an AsyncTask can run only once.
			if(!completed){
				if (downloadTask != null
						&& !downloadTask.getStatus().equals(
								AsyncTask.Status.FINISHED)) {
					if (downloadTask.getStatus().equals(
							AsyncTask.Status.PENDING)) {
						downloadTask.start();
					}
				} else {
					downloadTask = new DownloadTask(mediaUrl, cacheDir,
							fileName, totalBytesHint);
					downloadTask.start();
				}
			}
			
			// 如果已经播放器已经setup，则处于暂停状态
			if (mediaPlayer != null) {
				Log.d("PlayMp3Task", "暂停状态，直接播放");
				synchronized (playerLock) {
					if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
						mediaPlayer.start();
						scheduleProgressUpdate();
					}
				}
			} else if (cacheDir != null) {// 本地播放
				// totalLength and receivedLength are set to the file size, so seekTo and
				// getBufferProgress treat a local file as fully buffered.
				File cacheFolder = cacheDir;
				File mp3File = new File(cacheDir, fileName);
				boolean error = false;
				if (!cacheFolder.exists() || !mp3File.exists()) {
					error = true;
				}
				if (!error) {
					int length = (int) mp3File.length();
					totalLength = length;
					receivedLength = totalLength;
					
					try {
						synchronized (playerLock) {
							if (downloadTask != null) {
								downloadTask.publish(1, totalLength,
										receivedLength);
							}
							startPlayer(mp3File, stoppedPosition);
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else {
					if (this.listeners != null) {
						for (int i = 0; i < listeners.size(); i++) {
							listeners.get(i).onResult(-1);
						}
					}
				}
			} else {//缓存文件播放
				File cacheFolder = this.cacheRootDir;
				File mp3File = new File(cacheFolder, fileName);
				boolean error = false;
				if (!cacheFolder.exists() || !mp3File.exists()) {
					error = true;
				}
				if (!error) {
					try {
						int length = (int) mp3File.length();
						// Plays only when the cached file's size equals a known nonzero
						// totalLength; otherwise nothing starts here.
						if (length == totalLength && totalLength != 0) {// 已经缓存完毕
							// With stoppedLength equal to totalLength the threshold difference
							// below is 0, so the length == totalLength test is what passes.
							stoppedLength = totalLength;
							synchronized (playerLock) {
								if (mediaPlayer == null // 初始化播放
										&& (length - stoppedLength >= BUFFER_THRESHOLD || length == totalLength)) { // 有足够缓存或下载完成
									
									startPlayer(mp3File, stoppedPosition);
									if (downloadTask != null) {
										downloadTask.publish(1, totalLength,
												stoppedLength);
									}
								}
								
							}
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	// 跳到指定的进度
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void seekTo(int newIndexLength) {
		// newIndexLength is a byte position. When at least 1024 bytes past it have been received,
		// it is mapped to milliseconds in proportion to duration and playback jumps there;
		// otherwise playback is marked resumed and a download is started if the network allows.
		// Example: index 2000000 of totalLength 4000000 with duration 240000 gives offset 120000
		// ms.
		Log.d("PlayMp3Task", "newIndexLength = " + newIndexLength
				+ "   totallength = " + totalLength + "   receivelength = "
				+ receivedLength);
		// Clamps a position past the end to totalLength.
		int index = Math.min(newIndexLength, totalLength);
		// 拖到缓存数据范围内，立即播放
		if (receivedLength - index >= 1024&&totalLength>0) {
			int offset = (int) (((float) index) / totalLength * duration);

			if (mediaPlayer != null) {
				synchronized (playerLock) {
					if (mediaPlayer != null) {
						stoppedPosition = offset;
						// Both branches pause, seek and restart; only the paused one sends state
						// 1, since playback was not running before.
						if (paused) {// 暂停状态下拖动，直接开始播放
							pause();
							mediaPlayer.seekTo(offset);
							mediaPlayer.start();
							paused = false;
							stopped = false;

							if (this.listeners != null) {
								for (int i = 0; i < listeners.size(); i++) {
									listeners.get(i).onStateChanged(1);
								}
							}
						} else {
							// 播放状态
							pause();
							mediaPlayer.seekTo(offset);
							mediaPlayer.start();
							paused = false;
							stopped = false;
						}

					}
				}

				if(!completed){
					if (downloadTask != null
							&& !downloadTask.getStatus().equals(
									AsyncTask.Status.FINISHED)) {
						if (downloadTask.getStatus().equals(
								AsyncTask.Status.PENDING)) {
							downloadTask.start();
						}
					} else {
						downloadTask = new DownloadTask(mediaUrl, cacheDir,
								fileName, totalBytesHint);
						downloadTask.start();
					}
				}
				
				scheduleProgressUpdate();
			} else {
				// 播放器还没有创建，从指定位置开始播放
				paused = true;
				stopped = false;
				stoppedPosition = offset;
				resume();
			}
			if (this.listeners != null) {
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onStateChanged(3);
				}
			}

		} else {
			// 播放器还没有缓存够
			Log.d("PlayMp3Task", "SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS");
			// The requested position is not stored in this branch; a player created later by the
			// download starts at stoppedPosition.
			if (paused && listeners != null) {
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onStateChanged(1);
				}
			}

			paused = false;
			stopped = false;
			if(!completed){
				// A new download starts here only when the network type is not 0.
				if (context != null
						&& !(context == null || NetworkTypeUtils
								.getNetworkType(context) == 0)) {
					if (downloadTask != null
							&& !downloadTask.getStatus().equals(
									AsyncTask.Status.FINISHED)) {
						if (downloadTask.getStatus().equals(
								AsyncTask.Status.PENDING)) {
							downloadTask.start();
						}
					} else {
						downloadTask = new DownloadTask(mediaUrl, cacheDir,
								fileName, totalBytesHint);
						downloadTask.start();
					}
				}
			}
		}
	}

	/**
	 * Cancels the download, sets stopped and frees the player, then gives each listener
	 * onPlayStart and state 6 and removes it, leaving listeners null so a later addListener starts
	 * a new list; the notification is cancelled and dropped.
	 */
	public void release() {
		if (downloadTask != null)
			downloadTask.cancel(true);
		stopped = true;
		stoppedLength = 0;
		stoppedPosition = 0;
		paused = true;
		synchronized (playerLock) {
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}

		}
		if (listeners != null) {
			while(listeners.size()>0){
				listeners.get(0).onPlayStart();
				listeners.get(0).onStateChanged(6);
				listeners.remove(0);
			}
			listeners = null;
		}

		if (notification != null) {
			notification.cancel();
			notification = null;
		}

	}

	/**
	 * Unlike release, it neither sets stopped nor clears stoppedLength, and a cancelled task does
	 * not reach onPostExecute, so completed keeps its value.
	 */
	public void reset() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		stoppedPosition = 0;
		paused = true;
		synchronized (playerLock) {
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		// Unlike release(), reset keeps the listeners. Each one gets onPlayStop and state 5.
		if (listeners != null) {
			List<PlayerListener> tmpListeners = listeners;

			for (int i = 0; i < tmpListeners.size(); i++) {
				PlayerListener listener = tmpListeners.get(i);
				if (listener != null) {
					listener.onPlayStop();
					listener.onStateChanged(5);
				}
			}
		}

		if (this.notification != null) {
			notification.cancel();
		}
	}

	/**
	 * Only hides the notification; the download itself keeps running.
	 */
	public void pauseDownload() {
		if (this.notification != null) {
			notification.cancel();
		}
	}

	/**
	 * Only shows the notification again; the download is not touched.
	 */
	public void resumeDownload() {
		if (this.notification != null) {
			notification.show();
		}
	}

	// 获取总长度
	public int getTotalLength() {
		return totalLength;
	}
	
	//获取当前下载过的长度
	public int getReceivedLength(){
		return receivedLength;
	}

	// 获取长度 ms
	public int getDuration() {
		return duration;
	}

	// 获取当前播放的position ms

	public int getCurrentPosition() {
		// Never reports less than stoppedPosition, so a position set by seekTo before a player
		// exists shows at once; 0 with no player and no stored position.
		int curPos = 0;
		synchronized (playerLock) {
			curPos = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
			return Math.max(stoppedPosition, curPos);
		}

	}

	// 获取进度
	public float getProgress() {
		// Fraction of duration played; 0 when duration is unknown or no player exists. Example:
		// 60000 ms of 240000 gives 0.25.
		synchronized (playerLock) {
			float progress = 0;
			if (duration == 0 || mediaPlayer == null) {
				progress = 0;
			} else {
				progress = (float) Math.max(stoppedPosition,
						mediaPlayer.getCurrentPosition()) / duration;
			}
			return progress;
		}

	}

	// 获取缓存进度
	public float getBufferProgress() {
		// receivedLength is clamped to totalLength so the result stays at most 1; 0 while the
		// total is unknown. Example: 1500000 of 3000000 bytes gives 0.5.
		float progress = 0;
		if (totalLength == 0) {
			progress = 0;
		} else {
			progress = ((float) Math.min(receivedLength, totalLength))
					/ totalLength;
		}
		return progress;
	}

	// 判断是否对当前播放的歌曲响应准备
	public boolean isSameTrack(String mediaUrl, String uniqueName, int songId) {
		// A local-file player has a null mediaUrl and so never matches, and a stopped player never
		// matches either.
		return mediaUrl != null && this.songId == songId && mediaUrl.equals(this.mediaUrl)
				&& uniqueName != null && uniqueName.equals(this.fileName)
				&& !stopped;
	}

	public boolean isStoppedOrPaused() {
		return stopped ? true : paused;
	}
	
	public boolean isStopped() {
		return stopped;
	}

	public int getSongId() {
		return songId;
	}

	/**
	 * Passes mute straight to the notification's visibility; the player's volume is not changed.
	 */
	public void setMuted(boolean mute) {
		if (notification != null) {
			notification.setVisible(mute);
		}
	}

	/**
	 * Called from download's finally block on the download thread. Copies the first receivedLength
	 * bytes of the working file KtvDarenMediaplayerCache.mp3 in cacheRootDir to a file named after
	 * the track: the .mp3 name when the whole working file was received, otherwise the .temp name
	 * that download resumes from. Nothing happens if the working file is absent.
	 */
	public void saveCacheFile() {
		DataOutputStream output = null;
		DataInputStream input = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		File destFolder = cacheRootDir;// 目标路径
		if (destFolder != null) {
			try {

				// 如果路径不存在，则创建路径
				if (!destFolder.exists()) {
					destFolder.mkdirs();
				}
				// 临时操作的音乐文件
				final String cacheFileName = "KtvDarenMediaplayerCache.mp3";
				File cacheFile = new File(destFolder, cacheFileName);
				if (cacheFile.exists()) {
					Log.d("PlayMp3Task", "saveCacheFile 3 mUniName = "
							+ fileName + "   mReceivedLenth = "
							+ receivedLength + "  filesize = "
							+ cacheFile.length());
					// 每次缓存文件存在的时候，清理一次
					File targetFile = null;
					// The old .temp for this track is deleted first, so a completed save leaves no
					// stale partial file beside the .mp3.
					String newFileName = fileName.replace(".mp3", ".temp");
					File tempFile = new File(destFolder, newFileName);
					tempFile.delete();
					// 没有下载完的保存为 .temp
					if (receivedLength < cacheFile.length()) {
						newFileName = fileName.replace(".mp3", ".temp");
					} else {
						newFileName = fileName;
					}
					targetFile = new File(destFolder, newFileName);

					if (targetFile.exists()) {
						targetFile.delete();
					}

					targetFile.createNewFile();
					// 保存缓存数据
					if (receivedLength > 0) {// 已经缓存了的内容
						int ktvDarenIOBufferSize = 60 * 1024;

						byte[] ktvDarenIOBuffer = new byte[ktvDarenIOBufferSize];
						int i = 0;
						int incrementLength = 0; // 增加的长度
						// Each read is capped at what is still owed. Example: receivedLength
						// 150000 reads 61440, 61440, then 27120 and stops.
						if (receivedLength >= ktvDarenIOBufferSize) {
							incrementLength = ktvDarenIOBufferSize;
						} else {
							incrementLength = receivedLength;
						}
						int newLength = 0;// 缓存的长度

						fis = new FileInputStream(cacheFile);
						input = new DataInputStream(fis);
						fos = new FileOutputStream(targetFile);
						output = new DataOutputStream(fos);
						while ((i = input.read(ktvDarenIOBuffer, 0,
								incrementLength)) != -1) {
							// 写入文件
							output.write(ktvDarenIOBuffer, 0, i);
							newLength += i;
							incrementLength = receivedLength - newLength >= ktvDarenIOBufferSize ? ktvDarenIOBufferSize
									: (receivedLength - newLength);
							// Stops once exactly receivedLength bytes are copied, even though the
							// working file was pre-sized to totalLength and may be longer.
							if (incrementLength <= 0) {
								break;
							}

						}

						output.close();
						fos.close();
						input.close();
						fis.close();

					}

				}
			} catch (Exception ioe) {
				// Streams are closed here only on failure; on success they were closed above.
				try {
					if (output != null) {
						output.close();
					}
					if (fos != null) {
						fos.close();
					}
					if (input != null) {
						input.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Its own mediaUrl, cacheDir and fileName shadow the outer fields, so a task keeps the values
	 * it was created with, while lengths, flags and the player are shared with the outer instance.
	 */
	public class DownloadTask extends AsyncTask<Void, Integer, Integer> {

		private String mediaUrl;
		private long totalLengthHint = 0;
		private File cacheDir;
		private String fileName;

		public DownloadTask(String mediaUrl, File cacheDir, String fileName,
				long totalLengthHint) {
			this.mediaUrl = mediaUrl;
			this.cacheDir = cacheDir;
			this.fileName = fileName;
			this.totalLengthHint = totalLengthHint;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// -1本地文件不存在
		protected Integer download(Void... params) {
			String newFileName = "";
			DataInputStream dis = null;
			FileInputStream fileis = null;
			InputStream input = null;
			int maxLength = -1;
			RandomAccessFile outputStream = null;
			String status = Environment.getExternalStorageState();

			// 没有插入sd卡
			if (!Environment.MEDIA_MOUNTED.equals(status)) {
				return 0;
			}

			if (fileName == null || fileName.trim().equals("")) {
				return -8;
			}
			// 本地文件播放
			if (cacheDir != null) {
				File cacheFolder = cacheDir;
				File mp3File = new File(cacheDir, fileName);

				if (!cacheFolder.exists()) {
					return -1;
				}

				if (!mp3File.exists()) {
					return -1;
				}

				int length = (int) mp3File.length();
				totalLength = length;
				receivedLength = totalLength;

				// Starts playback here only if resume has already cleared paused; otherwise resume
				// starts it later from the same file.
				synchronized (playerLock) {
					if (mediaPlayer == null) { // 初始化播放
						if (paused) { // 如果处于暂停
							// 不启动播放
						} else {
							try {
								startPlayer(mp3File, stoppedPosition);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								return -1;
							} catch (IOException e) {
								e.printStackTrace();
								return -4;
							}
						}

					}
				}

				publish(1, totalLength, receivedLength);

				return 1;
			} else if (mediaUrl != null && !"".equals(mediaUrl)) {
				publish(2, -1);
				URL url = null;
				// The hint is the fallback; a 200 answer to the HEAD request below replaces it
				// with the server's Content-Length.
				totalLength = (int) totalLengthHint;
				Log.d("PlayMp3Task", "* totalLength = " + totalLength);
				try {
					url = new URL(mediaUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				HttpURLConnection urlConnection = null;
				// 获取服务器上的文件长度
				if (url != null) {
					try {
						System.out.println("mMediaPath = " + mediaUrl);
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setAllowUserInteraction(true);
						urlConnection.setRequestMethod("HEAD");
						if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							maxLength = urlConnection.getContentLength();
							totalLength = maxLength;
						}
						// Returns -4 when neither hint nor HEAD gave a positive length. If the
						// HEAD request throws, the hint is kept and the method continues.
						if (totalLength <= 0) {
							return -4;
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				File cacheFolder = null;
				if (useSdCard) {
					cacheFolder = MusicCache.getInstance().getCacheDir();
				} else {
					cacheFolder = StoragePaths.playCacheDir;
				}
				// 不存在文件夹
				if (!cacheFolder.exists()) {
					cacheFolder.mkdirs();
				}
				File cacheFile = new File(cacheFolder, fileName);
				// 没有完整的mp3时使用未下载完的 .temp 文件
				if (!cacheFile.exists() && fileName != null
						&& fileName.contains(".mp3")) {
					newFileName = fileName.replace(".mp3", ".temp");
					cacheFile = new File(cacheFolder, newFileName);
				}

				Log.d("PlayMp3Task", "totalLength = " + totalLength
						+ "  cacheFile.length()= "
						+ (cacheFile != null ? cacheFile.length() : 0));
				// Anything but a cached file of exactly totalLength bytes goes through the
				// download path; a matching one is played directly in the else branch.
				if (!cacheFile.exists() || cacheFile.length() != totalLength) {
					long space = 0;
					// For the SD-card cache the device's free bytes are used; otherwise
					// FileOperationHelper.freeSpace supplies the figure for cacheRootDir.
					if (useSdCard) {
						space = (long) StorageUtils.getAvailableSize("byte");
					}else {
						space = FileOperationHelper.freeSpace(cacheRootDir, new String[]{".temp",".mp3"}, new int[]{2, 30}, CACHE_RESERVE_MB);
					}
					Log.d("PlayMp3Task", "剩余空间  space = " + space);
					// Below the reserve, playback is refused with -16 when there is no room for
					// twice the file, otherwise only a warning appears. Example: a 4000000-byte
					// file with 6000000 bytes free gives 6000000 < 8000000, so -16.
					if (space < CACHE_RESERVE_MB * 1024 * 1024) {// 不足
						if (space < totalLength * 2) {
							ToastUtils.showShort(context, "SD卡剩余空间不足"
									+ (totalLength * 2 / (1024 * 1024)) + " M，无法播放！");
							return -16;
						} else {
							ToastUtils.showShort(context,
									"SD卡剩余空间不足 " + CACHE_RESERVE_MB
											+ " M，为避免影响使用，请清除缓存！"
											);
						}
					}
					if (!cacheFolder.exists()) {
						cacheFolder.mkdirs();
					}

					cacheFile = new File(cacheFolder, fileName);
					if (!cacheFile.exists() && fileName != null
							&& fileName.contains(".mp3")) {
						newFileName = fileName.replace(".mp3", ".temp");
						cacheFile = new File(cacheFolder, newFileName);
					}

					// 临时操作的音乐文件
					final String workingFileName = "KtvDarenMediaplayerCache.mp3";
					// The streaming path plays from this working file, not from the named cache
					// file; it is recreated empty at the start of each download.
					File workingFile = new File(cacheFolder, workingFileName);
					int ktvDarenIOBufferSize = 60 * 1024;
					int offset = 0;

					try {
						if (!workingFile.exists()) {
							workingFile.createNewFile();
						} else {
							workingFile.delete();
							workingFile.createNewFile();
						}

						// 边下载边写本地文件
						outputStream = new RandomAccessFile(workingFile, "rwd");
						if (totalLength > 0) {
							// Pre-sizing to totalLength fixes the file length, so saveCacheFile
							// decides completeness by comparing receivedLength with it.
							outputStream.setLength(totalLength);
						}
						// An existing partial file is copied to the start of the working file and
						// the HTTP download resumes from its length. Example: a 300000-byte .temp
						// sets offset 300000 and requests bytes=300000-totalLength.
						if (cacheFile.exists()) {
							offset = (int) cacheFile.length();
							fileis = new FileInputStream(cacheFile);
							dis = new DataInputStream(fileis);
							byte[] ktvDarenIOBuffer = new byte[ktvDarenIOBufferSize];
							int i = 0;
							int copiedLength = 0;
							while ((i = dis.read(ktvDarenIOBuffer, 0,
									ktvDarenIOBufferSize)) != -1) {
								outputStream.write(ktvDarenIOBuffer, 0, i);
								copiedLength += i;
								outputStream.seek(copiedLength);
							}
							// If the copy fell short of the source size, the working file is
							// recreated and the download restarts from 0.
							if (copiedLength == offset && copiedLength != 0) {
								// 开始播放缓存文件
								synchronized (playerLock) {
									if (mediaPlayer == null) { // 初始化播放
										if (paused) { // 如果处于暂停
											// 不启动播放
										} else {
											// With stoppedLength 0 after setup, a copied prefix of
											// at least BUFFER_THRESHOLD bytes is enough to start
											// playing before any new data arrives.
											int increment = copiedLength
													- stoppedLength;
											if (increment >= BUFFER_THRESHOLD) {// 可以缓存了
												try {
													startPlayer(workingFile,
															stoppedPosition);
												} catch (IllegalArgumentException e) {
													e.printStackTrace();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
											} else {
												// 缓冲时长不足，不启动
											}

										}
									}
									publish(1, totalLength, offset);
								}
							} else {
								// 缓存数据不完整，重新下载
								if (outputStream != null) {
									outputStream.close();
									outputStream = null;
								}

								if (workingFile.exists()) {// 如果存在，删除之前的数据
									workingFile.delete();
								}
								workingFile.createNewFile();
								outputStream = new RandomAccessFile(
										workingFile, "rwd");
								outputStream.seek(0);
								if (totalLength > 0) {
									outputStream.setLength(totalLength);
								}
								offset = 0;
							}
						} else {
							outputStream.seek(0);
						}

						input = null;
						if (url == null) {
							url = new URL(mediaUrl);
						}
						urlConnection = (HttpURLConnection) url
								.openConnection();

						// 从已缓存的位置继续下载
						urlConnection.addRequestProperty("Range",
								String.format("bytes=%d-%d", offset,
										totalLength));
						// Connect and read each time out after 10000 ms; a read timeout is an
						// IOException and returns -4.
						urlConnection.setConnectTimeout(10000);
						urlConnection.setReadTimeout(10000);
						Log.d("PlayMp3Task", "doInBackground 2");
						input = urlConnection.getInputStream();

						if (input == null) {
							return -4;
						}
						byte[] readBuffer = new byte[ktvDarenIOBufferSize];
						// Starts at the copied length, so progress and the buffer threshold count
						// the reused bytes.
						receivedLength = offset;
						long mLastPublish = 0;
						int bytesRead = 0;
						while (true) {
							// The loop ends when the whole file has arrived, stop() has set
							// stopped or reset() has cancelled the task. It returns 2 for a stop
							// and 1 otherwise, and only 1 marks the player completed in
							// onDownloadResult; a cancelled task's result is not delivered.
							if (receivedLength >= totalLength || stopped || isCancelled()) {
								Log.d("PlayMp3Task", "doInBackground 5 mReceivedLenth = " + receivedLength + "  mLastStoppedLength = " + stoppedLength);
								return stopped ? 2 : 1;
							}
							bytesRead = input.read(readBuffer, 0,
									readBuffer.length);
							// A negative count means the stream ended before totalLength, reported
							// as -4; the partial data is still saved in finally.
							if (bytesRead < 0 || bytesRead > readBuffer.length) {
								Log.d("PlayMp3Task", "任务异常  mReceivedLenth = "
										+ receivedLength + "   incrementLength = "
										+ bytesRead);
								// 意外结束 下次重新播放
								return -4;
							}
							receivedLength += bytesRead;

							outputStream.write(readBuffer, 0, bytesRead);
							outputStream.seek(receivedLength);

							// While paused, data is still written but no player is started or
							// restarted.
							if (paused) {
								Log.d("PlayMp3Task", "暂停中");
							} else if (receivedLength - stoppedLength >= BUFFER_THRESHOLD
									|| receivedLength == totalLength) { // 有足够缓存或下载完成
								// 可以播放了
								synchronized (playerLock) {
									// The first pass of the threshold creates the player.
									// stoppedLength does not change in this loop, so the test
									// stays true for every later chunk and a player found not
									// playing is restarted each time.
									if (mediaPlayer == null) { // 初始化播放
										Log.d("PlayMp3Task", "不显示缓冲中 ");
										publish(2, 100);

										Log.d("PlayMp3Task", "开启一个player mLastStoppedPos = " + stoppedPosition);
										startPlayer(workingFile,
												stoppedPosition);
									} else if(mediaPlayer != null&&!mediaPlayer.isPlaying()){
										mediaPlayer.start();
										Log.d("PlayMp3Task", "原有播放器开启，开始更新进度");
										scheduleProgressUpdate();
									}
								}
							} else {
								// 缓冲时长不足，显示缓冲进度
								int per = (receivedLength - stoppedLength)
										* 100 / BUFFER_THRESHOLD;
								if (per >= 100) {
									per = 100;
								}

								long uptime = SystemClock.uptimeMillis();
								// The buffering percentage is sent only when more than 50 ms of
								// uptime have passed since the last one.
								if (uptime - mLastPublish > 50) {
									publish(2, per);
									mLastPublish = uptime;
								}
							}
							// Byte progress goes out on every chunk; onDownloadProgress thins it
							// to one listener call per 61440 bytes.
							publish(1, totalLength, receivedLength);
							try {
								// One read of at most 61440 bytes per 50 ms caps throughput at
								// about 1228800 bytes per second.
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						return -1;
					} catch (IOException e) {
						e.printStackTrace();
						// 意外结束 下次准备重新播放
						return -4;
					} finally {
						// This finally block runs on every exit once the working file is set up,
						// including normal returns, so saveCacheFile is called after each streamed
						// download.
						try {
							if (dis != null) {
								dis.close();
							}
							if (fileis != null) {
								fileis.close();
							}
							if (input != null) {
								input.close();
							}
							if (outputStream != null) {
								outputStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

						saveCacheFile();// 保存缓存文件

						// Skipped for the SD-card cache, which setup chose only because MusicCache
						// already reported the song cached.
						if (!useSdCard && !CacheImageUtil.isBlankString(fileName)) {// 如果使用sd卡，不需要下载
							MusicCache.getInstance()
									.downloadSong(KtvDarenApplication.application,
											songId, fileName);
						}

					}
				} else {
					// 缓存文件已经完整，直接播放
					int length = (int) cacheFile.length();
					receivedLength = length;
					publish(1, totalLength, length);
					synchronized (playerLock) {
						if (!paused && mediaPlayer == null) {
							try {
								cacheFile.setLastModified(Calendar.getInstance().getTimeInMillis());
								startPlayer(cacheFile, stoppedPosition);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					return 1;
				}
			}
			return -2;
		}

		/**
		 * Runs on the main thread through onPostExecute. Results 1 and 2 are not reported; any
		 * other code goes to each listener's onResult. Only 1 sets completed, after which resume
		 * and seekTo stop starting new downloads.
		 */
		protected void onDownloadResult(Integer result) {
			if (result != 1 && result != 2) {
				if (listeners != null) {
					// 通知播放器结果
					for (int i = 0; i < listeners.size(); i++) {
						listeners.get(i).onResult(result);
					}
				}
			}

			Log.d("PlayMp3Task", "任务结束  mReceivedLenth = " + receivedLength);

			if (result == 1) {
				completed = true;
			}
		}

		/**
		 * Two message shapes arrive through publish: (1, total, received) for byte progress and
		 * (2, percent) for buffering. A two-value message with code 1 and any other first code are
		 * ignored, and nothing is forwarded once stopped is set.
		 */
		protected void onDownloadProgress(Integer... values) {
			if (stopped) {
				return;
			}
			if (values.length > 1) {
				switch (values[0]) {
				case 1:
					if (listeners != null && values.length == 3) {
						int lycIndexLength = values[2];
						int totalIndexLength = values[1];
						// One notification per 61440 bytes, plus the final one. Example: with
						// lastNotify 0, received 40000 is skipped and 70000 is sent and becomes
						// lastNotify.
						if (lycIndexLength - lastNotify >= 61440
								|| lycIndexLength == totalIndexLength) {
							for (int i = 0; i < listeners.size(); i++) {
								listeners.get(i).onPlayProgress(totalIndexLength,
										lycIndexLength);
							}
							lastNotify = lycIndexLength;
						}
					}
					break;

				case 2:
					if (listeners != null && values.length == 2)
						for (int i = 0; i < listeners.size(); i++) {
							listeners.get(i).onBuffering(values[1]);
						}
					break;

				default:
					break;
				}
			}
		}

		/**
		 * Held per task, so each new DownloadTask begins throttling from 0.
		 */
		private int lastNotify = 0;

		/**
		 * Lets the outer class push values through publishProgress, which hands them to
		 * onProgressUpdate.
		 */
		public void publish(Integer... values) {
			publishProgress(values);
		}

		/**
		 * From API 11 the task runs on THREAD_POOL_EXECUTOR, so several tasks can run in parallel
		 * instead of queuing; starting a task twice throws, and the exception is only printed.
		 */
		@SuppressLint("NewApi")
		public void start() {
			try {
				if (Build.VERSION.SDK_INT >= 11) {
					executeOnExecutor(THREAD_POOL_EXECUTOR);
				} else {
					execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * doInBackground, onPostExecute and onProgressUpdate only delegate, keeping the logic in
		 * download, onDownloadResult and onDownloadProgress.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			return download(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onDownloadResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onDownloadProgress(values);

		}

	}

}
