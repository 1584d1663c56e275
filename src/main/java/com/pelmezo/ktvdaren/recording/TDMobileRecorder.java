/*
 * Plays an accompaniment track through an AudioTrack while capturing the microphone through an
 * AudioRecord, and hands both streams to a native mixer that writes the output file. Three threads
 * share this object: PlayThread pulls frames from native code and writes them to the speaker,
 * RecordThread feeds microphone buffers to native code, and MixThread calls nativeMixFrame until
 * both streams have ended. They coordinate through volatile counters and finish flags, and start
 * releases the play and record threads together through one latch. The AudioTrack, AudioRecord and
 * buffers come from javaPrepare and must exist before start. Tasks queued with addTaskOnFinished
 * run once all three threads have finished and the session is marked stopped.
 */
package com.pelmezo.ktvdaren.recording;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class TDMobileRecorder {

	public static final String TD_MOBILE_RECORDER_LOG_TAG = "TDMobileRecorder";

	/**
	 * Milliseconds start waits before opening the latch, so the play and record threads have time
	 * to reach await and can then begin together.
	 */
	public static final int THREAD_ALIGN_TIME = 50;

	public static final int ACCOMPANY_CHANNEL_LEFT = 0;

	public static final int ACCOMPANY_CHANNEL_RIGHT = 1;

	public static final int MAX_MIC_GAIN = 6;

	public static final int MIN_MIC_GAIN = -6;

	/**
	 * Used by getCurPosition to turn the playback head position, counted in frames, into
	 * milliseconds.
	 */
	private int mPlaySampleRate;

	private int mMixSampleRate;

	private byte[] mPlayBuffer;

	private byte[] mRecordBuffer;

	private AudioTrack mAudioTrack;

	private AudioRecord mAudioRecord;

	/**
	 * Counts successful nativeMixFrame calls, plus any frames flushed by nativeCompleteMixing;
	 * reset to 0 when mixing starts.
	 */
	private volatile int mMixedFrameCount;

	private volatile int mFedFrameCount;

	private volatile int mPlayedFrameCount;

	/**
	 * Snapshot of the mixed count taken when both playback and recording have ended;
	 * getProcessingProgress measures progress from this point.
	 */
	private volatile int mMixedFrameCountBeforeDrainning;

	/**
	 * Stays at Integer.MAX_VALUE until both play and record threads are done, so
	 * getProcessingProgress reports 0 until then.
	 */
	private volatile int mFrameCountTobeMixed = Integer.MAX_VALUE;

	/**
	 * These three flags are set as the last step of each thread's run and gate
	 * tryRunTaskOnFinished.
	 */
	private volatile boolean mMixThreadFinished;

	private volatile boolean mRecordThreadFinished;

	private volatile boolean mPlayThreadFinished;

	private volatile boolean mMixFinished;

	private volatile boolean mRecordFinished;

	private volatile boolean mPlayFinished;

	PlayThread mPlayThread;

	RecordThread mRecordThread;

	MixThread mMixThread;

	/**
	 * Multiplied by mMixedFrameCount in getProcessedDuration.
	 */
	private double mFrameDuration;

	private long mDuration;

	private boolean mOriginOn;

	private RecorderCallBacks mCallBacks;

	/**
	 * A positive value delays the start of recording and a negative value delays the start of
	 * playback, by that many milliseconds.
	 */
	private int mRecordThreadDelay = 0;

	/**
	 * Read by getAmplifyHeadRoom; 0 makes it return -1.
	 */
	private int mMixPeakValue = 0;

	private String mAccompanyPath;

	private String mOutFilePath;

	private float mOriginVol;

	private float mAccompanyVol;

	private float mMicGain;

	/**
	 * While set, the play and record loops poll every 25 ms instead of moving audio.
	 */
	private volatile boolean mPaused;

	private volatile boolean mStopped;

	private volatile boolean mMixCancelled;

	private volatile boolean mRecorderReleased;

	private volatile boolean mPlayerReleased;

	private volatile boolean mMixerReleased;

	/**
	 * Guarded by this object's monitor, since both methods that touch it are synchronized.
	 */
	private ArrayList<Runnable> mTasksOnFinished;

	FileOutputStream fos = null;

	static {
		RecordingConfig.loadSupportedFormats();
		System.loadLibrary("lame");
		System.loadLibrary("sox");
		System.loadLibrary("tdcrypto");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("JniUtils");
		System.loadLibrary("TDRecordUtils");
		System.loadLibrary("TDMobileRecord");
	}

	/**
	 * Converts decibels as a power ratio, 10^(dB/10): 6 gives about 3.98, -6 about 0.251, and 0
	 * gives 1.
	 */
	public static float dB2Linear(float dB) {
		return (float) Math.pow(10, dB / 10);
	}

	public interface RecorderCallBacks {
		public void onSilenceDetected();

		public void onPlayFinished();

		public void onMixFinished();
	}

	public TDMobileRecorder(String accompanyPath, String outPutPath,
			int accompanyChannel, float accompanyGain, float originGain,
			float micGain, int playBufferSize, int recordBufferSize,
			float reductionGain, int reductionBufferSize,
			int reductionBufferCount) throws IllegalStateException {
		super();
		mAccompanyPath = accompanyPath;
		mOutFilePath = outPutPath;
		mOriginOn = false;
		mOriginVol = originGain;
		mAccompanyVol = accompanyGain;
		mMicGain = micGain;
		int micChannelCnt = 1;
		// Falls back to a two-channel microphone when mono input is not among the supported
		// layouts.
		if (!isRecordChannelLayoutSupported(AudioFormat.CHANNEL_IN_MONO)) {
			micChannelCnt = 2;
		}
		// Origin volume goes in as 0 because the origin track starts switched off, and the mic
		// gain goes in as a linear value converted from dB; a negative result makes the
		// constructor throw.
		int ret = nativeConstruct(accompanyPath, outPutPath, accompanyChannel,
				accompanyGain, 0, dB2Linear(micGain), 1, false, micChannelCnt,
				true, RecordingConfig.supportedSampleRates, playBufferSize,
				recordBufferSize, reductionGain, reductionBufferSize,
				reductionBufferCount);
		if (ret < 0) {
			throw new IllegalStateException();
		}
		mMixerReleased = false;
		mPlayerReleased = false;
		mRecorderReleased = false;
		mRecordThreadDelay = RecordingConfig.loadDelaySettings((Context) null,
				null).effectiveDelay();
	}

	private static boolean isRecordChannelLayoutSupported(int layout) {
		boolean supported = false;
		// Linear scan of the supported layouts; an empty array gives false.
		int[] layouts = RecordingConfig.supportedChannelLayouts;
		int len = layouts.length;
		for (int i = 0; i < len; i++) {
			if (layouts[i] == layout) {
				supported = true;
				break;
			}
		}
		return supported;
	}

	/**
	 * The AudioTrack gets ten times its minimum buffer and the AudioRecord twice its minimum, both
	 * 16-bit PCM. The Java buffers are sized by the playBufferSize and recordBufferSize arguments,
	 * and each thread moves one whole buffer per frame. Always returns 0.
	 */
	private int javaPrepare(int	channel, int recordChannel,
			int playSampleRate, int recordSampleRate, int playBufferSize,
			int recordBufferSize, double frameDuration, long durationMs,
			int mixSampleRate) {
		mPlaySampleRate = playSampleRate;
		int format;
		if (channel == 2) {
			format = AudioFormat.CHANNEL_OUT_STEREO;
		} else {
			format = AudioFormat.CHANNEL_OUT_MONO;
		}
		int size = AudioTrack.getMinBufferSize(playSampleRate, format,
				AudioFormat.ENCODING_PCM_16BIT) * 10;
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				playSampleRate, format, AudioFormat.ENCODING_PCM_16BIT,
				size, AudioTrack.MODE_STREAM);
		mAudioTrack.setStereoVolume(1f, 1f);
		int recordBuffSize;
		// Despite its name, recordBuffSize holds the input channel mask passed to getMinBufferSize
		// and the AudioRecord, not a byte count.
		if (recordChannel == 2) {
			recordBuffSize = AudioFormat.CHANNEL_IN_STEREO;
		} else {
			recordBuffSize = AudioFormat.CHANNEL_IN_MONO;
		}
		size = AudioRecord.getMinBufferSize(recordSampleRate,
				recordBuffSize, AudioFormat.ENCODING_PCM_16BIT) * 2;
		mAudioRecord = new AudioRecord(AudioSource.MIC,
				recordSampleRate, recordBuffSize,
				AudioFormat.ENCODING_PCM_16BIT, size);
		mPlayBuffer = new byte[playBufferSize];
		mRecordBuffer = new byte[recordBufferSize];
		mFrameDuration = frameDuration;
		mDuration = durationMs;
		mMixSampleRate = mixSampleRate;
		Logger2.d(TD_MOBILE_RECORDER_LOG_TAG, "envalue mDuration to "
				+ mDuration);
		return 0;
	}

	private native int nativeConstruct(String accompanyFilePath,
			String outPutFilePath, int accompanyChannel, float accompanyVol,
			float originVol, float micVol, int channelCnt,
			boolean mixerWaitLimit, int recordChannelCnt,
			boolean enableManualDelay, int[] supportedSampleRates,
			int playBufferSize, int recordBufferSize,
			float repeatThreshold, int repeatBufferSize, int repeatBufferCount);

	private native int nativeScheduleOriginVol(float vol);

	private native int nativeScheduleAccompanyVol(float vol);

	private native int nativeScheduleMicVol(float vol);

	private native int nativeMixFrame();

	private native int nativeGetPlayFrame(byte[] buff);

	private native int nativeFeedRecordFrame(byte[] buff);

	private native int nativeCompleteMixing();

	private native int nativeOnFinish();

	private native int nativeOnFinishPlaying();

	private native int nativeOnStartPlaying();

	private native int nativeOnFinishRecording();

	private native int nativeOnStartRecording();

	private native int nativeOnFinishMixing();

	private native int nativeOnStartMixing();

	private native int nativeReleaseMixer();

	private native int nativeReleasePlayer();

	private native int nativeReleaseRecorder();

	private native int nativeApplyEQPreSetting(String key);

	private native int nativeApplyReverbPreSetting(String key);

	private void releasePlayer() {
		// The released flag keeps repeated calls from releasing twice; exceptions from stop are
		// swallowed so that release still runs.
		if (!mPlayerReleased) {
			if (mAudioTrack != null) {
				try {
					mAudioTrack.stop();
				} catch (Exception e) {

				}
				mAudioTrack.release();
				mAudioTrack = null;
			}
			nativeReleasePlayer();
			mPlayerReleased = true;
		}
	}

	private void releaseRecorder() {
		if (!mRecorderReleased) {
			if (mAudioRecord != null) {
				try {
					mAudioRecord.stop();
				} catch (Exception e) {

				}
				mAudioRecord.release();
				mAudioRecord = null;
			}
			nativeReleaseRecorder();
			mRecorderReleased = true;
		}
	}

	private void releaseMixer() {
		if (!mMixerReleased) {
			nativeReleaseMixer();
			mMixerReleased = true;
		}
	}

	/**
	 * Pauses the track and stops the recorder; the worker threads notice mPaused and idle until
	 * resume.
	 */
	public void pause() {
		if (!mPaused) {
			mPaused = true;
			if (mAudioTrack != null) {
				try {
					mAudioTrack.pause();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			if (mAudioRecord != null) {
				if (mAudioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
					try {
						mAudioRecord.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.showShort(
							KtvDarenApplication.application,
							"初始化操作出错");
				}
			}
		}
	}

	/**
	 * Restarts playback and recording only if paused; a toast is shown when not paused or when the
	 * recorder is unusable.
	 */
	public synchronized void resume() {
		if (mPaused) {
			if (mAudioTrack != null) {
				mAudioTrack.play();
			}
			if (mAudioRecord != null
					&& mAudioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
				mAudioRecord.startRecording();
			} else {
				ToastUtils.showShort(KtvDarenApplication.application,
						"重启录音失败");
			}
			mPaused = false;
		} else {
			ToastUtils.showShort(KtvDarenApplication.application,
					"重启录音失败");
		}
	}

	/**
	 * Both threads block on the same latch after their native start hooks, so the speaker and
	 * microphone begin together once it is counted down.
	 */
	public void start() {
		CountDownLatch latch = new CountDownLatch(1);
		mPlayThread = new PlayThread(latch);
		mRecordThread = new RecordThread(latch);
		mMixThread = new MixThread();
		mPaused = false;
		mPlayThread.start();
		mRecordThread.start();
		mMixThread.start();
		try {
			Thread.sleep(THREAD_ALIGN_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		latch.countDown();
	}

	/**
	 * With abandonMixing false the mix thread keeps running and drains what is left, ending once
	 * nativeMixFrame fails after play and record have both finished. The stopped flag is set
	 * before tryRunTaskOnFinished so queued tasks can run if the threads are already done.
	 */
	public void stop(boolean abandonMixing) {
		mMixCancelled = abandonMixing;
		if (mPlayThread != null) {
			mPlayThread.stopPlaying();
			mPlayThread = null;
		}
		if (mRecordThread != null) {
			mRecordThread.stopRecordLoop();
			mRecordThread = null;
		}
		if (abandonMixing && mMixThread != null) {
			mMixThread.stopMixing();
			mMixThread = null;
		}
		nativeOnFinish();
		mStopped = true;
		tryRunTaskOnFinished();
	}

	/**
	 * The mix thread is stopped only once playback has finished; before that, setting the flag
	 * only suppresses onMixFinished and the onPlayFinished call made when the play loop is
	 * stopped.
	 */
	public void abandonMixing() {
		mMixCancelled = true;
		if (mPlayFinished) {
			if (mMixThread != null) {
				mMixThread.stopMixing();
				mMixThread = null;
			}
		}
	}

	/**
	 * Compares values rounded to tenths: 0.50 and 0.54 both give 5, so no change, while 0.58 gives
	 * 6.
	 */
	private boolean needChanged(float oldValue, float newValue) {
		int oldInt = (int) ((oldValue + 0.05) * 10);
		int newInt = (int) ((newValue + 0.05) * 10);
		return oldInt != newInt;
	}

	public void scheduleAccompanyVol(float vol) {
		if (needChanged(mAccompanyVol, vol)) {
			mAccompanyVol = vol;
			nativeScheduleAccompanyVol(mAccompanyVol);
		}
	}

	public void scheduleOriginVol(float vol) {
		if (needChanged(mOriginVol, vol)) {
			mOriginVol = vol;
			// The new origin volume is stored while origin is off and is sent when
			// scheduleOrigin(true) is called.
			if (mOriginOn) {
				nativeScheduleOriginVol(mOriginVol);
			}
		}
	}

	public void scheduleMicVol(float vol) {
		if (needChanged(mMicGain, vol)) {
			mMicGain = vol;
			// Mic volume is kept in dB and sent to native code as a linear factor.
			nativeScheduleMicVol(dB2Linear(mMicGain));
		}
	}

	public void scheduleOrigin(boolean on) {
		if (on != mOriginOn) {
			// Turning origin off sends volume 0; turning it on again sends the stored volume.
			if (mOriginOn) {
				mOriginOn = false;
				nativeScheduleOriginVol(0);
			} else {
				mOriginOn = true;
				nativeScheduleOriginVol(mOriginVol);
			}
		}
	}

	public void applyReverbSetting(String key) {
		nativeApplyReverbPreSetting(key);
	}

	public void applyEQSetting(String key) {
		nativeApplyEQPreSetting(key);
	}

	public boolean isOriginOn() {
		return mOriginOn;
	}

	public long getDuration() {
		Logger2.d(TD_MOBILE_RECORDER_LOG_TAG, "get Duration, get " + mDuration);
		return mDuration;
	}

	public long getCurPosition() {
		long ret = 0;
		if (mAudioTrack != null) {
			try {
				// Frames divided by the sample rate, times 1000: 88200 frames at 44100 Hz gives
				// 2000 ms. Any exception leaves 0.
				ret = (int) ((float) mAudioTrack.getPlaybackHeadPosition() / mPlaySampleRate * 1000);
			} catch (Exception e) {

			}
		}
		return ret;
	}

	public void setCallBacks(RecorderCallBacks callBacks) {
		mCallBacks = callBacks;
	}

	public int getMixedFrameCount() {
		return mMixedFrameCount;
	}

	public int getPlayedFrameCount() {
		return mPlayedFrameCount;
	}

	public int getFedFrameCount() {
		return mFedFrameCount;
	}

	public int getMixSampleRate() {
		return mMixSampleRate;
	}

	/**
	 * @return mixing progress in percent, 0 until draining has started
	 */
	public int getProcessingProgress() {
		// Example: if 1000 frames were mixed when draining began and the target is 400, then at
		// 1200 mixed the result is 200 * 100 / 400 = 50.
		int ret = 0;
		if (mFrameCountTobeMixed == Integer.MAX_VALUE) {
			return 0;
		} else {
			if (mMixFinished || mFrameCountTobeMixed <= 0) {
				ret = 100;
			} else {
				ret = (mMixedFrameCount - mMixedFrameCountBeforeDrainning)
						* 100 / mFrameCountTobeMixed;
			}
		}
		return ret;
	}

	public int getProcessedDuration() {
		Logger2.d(TD_MOBILE_RECORDER_LOG_TAG, "frameDuration = " + mFrameDuration
				+ " mixedCount = " + mMixedFrameCount);
		// Result is the mixed frame count times the frame duration set in javaPrepare.
		return (int) (mMixedFrameCount * mFrameDuration);
	}

	// TODO if some task is added when until mixing finished callback is invoked
	// they may never be executed
	public synchronized void addTaskOnFinished(Runnable run) {
		// The list is created on first use.
		if (mTasksOnFinished == null) {
			mTasksOnFinished = new ArrayList<Runnable>();
		}
		mTasksOnFinished.add(run);
	}

	private synchronized void tryRunTaskOnFinished() {
		// Each thread calls this as it ends, and stop calls it too, so whichever of them arrives
		// last runs the tasks; being synchronized, each task runs once.
		if (mMixThreadFinished && mPlayThreadFinished && mRecordThreadFinished
				&& mStopped && mTasksOnFinished != null
				&& mTasksOnFinished.size() > 0) {
			// Thread id 1 is treated as the main thread, where tasks run at once; from any other
			// thread they are posted to the main looper.
			if(Thread.currentThread().getId() == 1 ){
				while (!mTasksOnFinished.isEmpty()) {
					mTasksOnFinished.remove(0).run();
				}
			}else{
				Handler handler = new Handler(Looper.getMainLooper());
				while (!mTasksOnFinished.isEmpty()) {
					handler.post(mTasksOnFinished.remove(0));
				}
			}
		}
	}

	public float getAmplifyHeadRoom() {
		// Headroom in dB of the peak below 16-bit full scale (32767): a peak of 16384 gives about
		// 6.02, and 32767 gives 0.
		return (mMixPeakValue == 0) ? -1 : (float) (-20 * Math.log10((double) mMixPeakValue / (Math.pow(2, 15) - 1)));
	}

	class MixThread extends Thread {

		boolean mixing;

		public MixThread() {
			super();
			this.setName("RecorderThread_mix");
		}

		void stopMixing() {
			mixing = false;
		}

		@Override
		public void run() {
			int ret = 0;
			nativeOnStartMixing();
			mixing = true;
			mMixedFrameCount = 0;
			// A negative result is retried at once until both playback and recording have
			// finished, so the mixer keeps going until the fed input runs out.
			while (mixing) {
				ret = nativeMixFrame();
				if (ret < 0) {
					if (mPlayFinished && mRecordFinished) {
						break;
					}
				} else {
					mMixedFrameCount++;
					try {
						sleep(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			Log.d(TD_MOBILE_RECORDER_LOG_TAG, "mixed peak value = " + mMixPeakValue);
			// Remaining frames flushed by the native mixer are added to the count so that progress
			// can reach the target.
			int flushedFrameCount = nativeCompleteMixing();
			if (flushedFrameCount > 0) {
				mMixedFrameCount += flushedFrameCount;
			}
			mMixFinished = true;
			// onMixFinished is skipped when mixing was abandoned, but the mixer is still released.
			if (mCallBacks != null && !mMixCancelled) {
				mCallBacks.onMixFinished();
			}
			releaseMixer();
			nativeOnFinishMixing();
			mMixThreadFinished = true;
			tryRunTaskOnFinished();
		}

	}

	class PlayThread extends Thread {

		boolean playing = false;

		private CountDownLatch startLatch;

		public PlayThread(CountDownLatch latch) {
			super();
			this.setName("RecorderThread_play");
			this.startLatch = latch;
		}

		void stopPlaying() {
			playing = false;
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			nativeOnStartPlaying();
			playing = true;
			mPlayedFrameCount = 0;
			int bufferSize = mPlayBuffer.length;
			try {
				startLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A negative delay holds back playback so that recording starts first.
			if (mRecordThreadDelay < 0) {
				try {
					sleep(-mRecordThreadDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mAudioTrack.play();
			while (playing) {
				if (mPaused) {
					try {
						sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// A negative result means the native player has no more frames, that is, the
					// accompaniment has ended.
					if (nativeGetPlayFrame(mPlayBuffer) >= 0) {
						// Checked again because stopPlaying may have been called while the frame
						// was being fetched.
						if (playing) {
							mAudioTrack.write(mPlayBuffer, 0, bufferSize);
							mPlayedFrameCount++;
						}
						try {
							sleep(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						mPlayFinished = true;
						releasePlayer();
						// The record thread is asked to keep going until it has fed as many frames
						// as were played, not stopped at once.
						if (mRecordThread != null) {
							mRecordThread.requestStop();
							mRecordThread = null;
						}
						// If recording already ended, this thread is the last of the two and sets
						// the drain target.
						if (mRecordFinished) {
							mMixedFrameCountBeforeDrainning = mMixedFrameCountBeforeDrainning;
							mFrameCountTobeMixed = Math.min(mPlayedFrameCount,
									mFedFrameCount)
									- mMixedFrameCountBeforeDrainning;
						}
						// On natural end the session is marked stopped here, so queued tasks can
						// run without a stop call; onPlayFinished here does not check
						// mMixCancelled.
						nativeOnFinish();
						mStopped = true;
						if (mCallBacks != null) {
							mCallBacks.onPlayFinished();
						}
						nativeOnFinishPlaying();
						mPlayThreadFinished = true;
						tryRunTaskOnFinished();
						return;
					}

				}
			}
			mPlayFinished = true;
			releasePlayer();
			// Loop ended through stopPlaying; the drain target is set only if recording is already
			// finished, otherwise the record thread sets it.
			if (mRecordFinished) {
				mMixedFrameCountBeforeDrainning = mMixedFrameCount;
				mFrameCountTobeMixed = Math.min(mPlayedFrameCount,
						mFedFrameCount) - mMixedFrameCountBeforeDrainning;
			}
			if (mCallBacks != null && !mMixCancelled) {
				mCallBacks.onPlayFinished();
			}
			nativeOnFinishPlaying();
			mPlayThreadFinished = true;
			tryRunTaskOnFinished();
		}

	}

	class RecordThread extends Thread {

		boolean recording = false;

		/**
		 * Number of leading buffers checked for silence.
		 */
		private static final int SILENT_DETECT_BUFFER_COUNT = 20;

		int checkedBufferCount;

		int silentFrameCount;

		boolean voiceDetected;

		boolean stopRequested;

		CountDownLatch startLatch;

		public RecordThread(CountDownLatch latch) {
			super();
			this.setName("RecorderThread_record");
			this.startLatch = latch;
		}

		void stopRecordLoop() {
			recording = false;
		}

		void requestStop() {
			stopRequested = true;
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			nativeOnStartRecording();
			recording = true;
			stopRequested = false;
			mFedFrameCount = 0;
			final byte[] recordBuff = mRecordBuffer;
			final int read_bufferSize = mRecordBuffer.length;
			try {
				startLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A positive delay holds back recording so that playback starts first.
			if (mRecordThreadDelay > 0) {
				try {
					sleep(mRecordThreadDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// If the recorder is uninitialized the loop is skipped, but the thread still marks
			// itself finished below.
			if (mAudioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
				mAudioRecord.startRecording();
			} else {
				ToastUtils.showShort(
						KtvDarenApplication.application,
						"初始化操作出错");
				recording = false;
			}
			while (recording) {
				if (mPaused) {
					try {
						sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// A negative read result counts as 0 bytes.
					int thisCount = Math.max(0, mAudioRecord.read(recordBuff, 0,read_bufferSize));

					// Keeps reading until the whole buffer is filled, since the native side takes
					// one full buffer per feed; an error result causes a 25 ms pause before the
					// next attempt.
					while (thisCount < read_bufferSize) {
						if (!recording) {
							break;
						}
						int readCount = mAudioRecord.read(mRecordBuffer, thisCount,
								read_bufferSize - thisCount);
						if (readCount > 0) {
							thisCount += readCount;
						}
						try {
							sleep(readCount < 0 ? 25 : 0);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}

					// Checks at most the first 20 buffers: any nonzero byte marks voice and ends
					// checking, and onSilenceDetected fires once when all 20 are entirely zero.
					if (!voiceDetected) {
						if (checkedBufferCount < SILENT_DETECT_BUFFER_COUNT) {
							++checkedBufferCount;
							boolean isSilent = true;
							for (byte item : mRecordBuffer) {
								if (item != 0) {
									isSilent = false;
									break;
								}
							}
							if (isSilent) {
								++silentFrameCount;
								if (silentFrameCount == SILENT_DETECT_BUFFER_COUNT) {
									if (mCallBacks != null) {
										mCallBacks.onSilenceDetected();
									}
								}
							} else {
								voiceDetected = true;
							}
						}
					}
					nativeFeedRecordFrame(mRecordBuffer);
					mFedFrameCount++;
					// after playback has ended, keep recording until the fed
					// frames have caught up with the played ones
					if (stopRequested
							&& mFedFrameCount >= mPlayedFrameCount) {
						stopRecordLoop();
					}
				}
			}
			// Whichever of the play and record threads finishes second sets the drain target to
			// the smaller of the played and fed counts, minus what was already mixed.
			mRecordFinished = true;
			if (mPlayFinished) {
				mMixedFrameCountBeforeDrainning = mMixedFrameCount;
				mFrameCountTobeMixed = Math.min(mPlayedFrameCount,
						mFedFrameCount) - mMixedFrameCountBeforeDrainning;
			}
			releaseRecorder();
			nativeOnFinishRecording();
			mRecordThreadFinished = true;
			tryRunTaskOnFinished();
		}

	}
}
