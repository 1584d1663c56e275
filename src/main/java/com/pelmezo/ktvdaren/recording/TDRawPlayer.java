/*
 * Plays back a recording from two raw PCM files, accompaniment and voice, which native code turns
 * into output frames with adjustable volumes, reverb, EQ and chorus. Calls go setParams,
 * setSource, prepare, then start. prepare builds the AudioTrack, frame buffer and PlaybackThread,
 * and start launches the thread that pulls frames from nativeGetFrame and writes them to the
 * track. The player's monitor guards the native state: the thread holds it for each frame, so
 * seeks and effect changes land between frames. When the thread ends it releases the player itself
 * and, only if the data ran out, posts a completion notice to the main looper.
 */
package com.pelmezo.ktvdaren.recording;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

public class TDRawPlayer {
	public static final String TAG = "TDRawPlayer";
	static {
		System.loadLibrary("JniUtils");
		System.loadLibrary("lame");
		System.loadLibrary("sox");
		System.loadLibrary("tdcrypto");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("TDRecordUtils");
		System.loadLibrary("mixer");
		System.loadLibrary("TDRawPlayer");
	}

	public static final int FRAME_SIZE = 1152;

	private AudioTrack mAudioTrack;
	private PlaybackThread mPlayThread;

	private int mSampleRate;
	private int mSampleFormat;
	private int mInChannelCount;
	private int mOutChannelConfig;

	private long mDuration;
	/**
	 * mStartPos is the media position in ms returned by the last seek, and mStartHeadPos is the
	 * AudioTrack head position at that seek; getCurPos measures from this pair.
	 */
	private long mStartPos;
	private long mStartHeadPos;

	// Native context, accessed from JNI
	private int mJNIData;
	
	/**
	 * Volatile so the playback thread sees a release made from another thread; once it is true,
	 * every guarded call does nothing and returns false.
	 */
	private volatile boolean mReleased = false;
	
	private byte[] mBuffer;
	
	private Handler mHandler;

	public TDRawPlayer() throws Exception {
		if(nativeSetup()<0){
			throw new Exception("failed to do native setup");
		}
		mHandler = new Handler(Looper.getMainLooper());
	}

	public boolean setSource(String raw_file_prefix) {
		if(raw_file_prefix != null) {
			// Strips one extension and appends the two suffixes, e.g. "/x/song.mp3" becomes
			// "/x/song_a.raw" and "/x/song_r.raw"; a dot at index 0 is kept.
			int idx = raw_file_prefix.lastIndexOf('.');
			if(idx > 0){
				raw_file_prefix = raw_file_prefix.substring(0, idx);
			}
			return setSource(raw_file_prefix+"_a.raw",raw_file_prefix+"_r.raw");
		}
		return false;
	}

	public boolean setSource(String accompany_raw_file, String record_raw_file) {
		return (nativeSetSource(accompany_raw_file, record_raw_file) == 0);
	}

	public boolean setReverbOn(boolean on) {
		return (nativeSetReverb(on) == 0);
	}

	public synchronized boolean setRecordVol(float vol) {
		if(!mReleased)
			return (nativeSetRecordVol(vol) == 0);
		return false;
	}

	public synchronized boolean setAccompanyVol(float vol) {
		if(!mReleased)
			return (nativeSetAccompanyVol(vol) == 0);
		return false;
	}

	public boolean setChorus(boolean on) {
		return (nativeSetChorus(on) == 0);
	}

	public boolean setParams(int inChannelCount, int sampleFormat,
			int sampleRate, int channelConfig) {
		mInChannelCount = inChannelCount;
		// Only 2 selects stereo output and only 1 selects 8-bit samples; every other value falls
		// back to mono and 16-bit.
		mOutChannelConfig = (channelConfig == 2 ? AudioFormat.CHANNEL_OUT_STEREO
				: AudioFormat.CHANNEL_OUT_MONO);
		mSampleRate = sampleRate;
		mSampleFormat = (sampleFormat == 1 ? AudioFormat.ENCODING_PCM_8BIT
				: AudioFormat.ENCODING_PCM_16BIT);
		return (nativeSetParams(inChannelCount, sampleFormat, sampleRate,
				channelConfig, FRAME_SIZE) == 0);
	}

	public boolean seek(int pos) {
		boolean result = false;
		// Positions are checked against mDuration, which only setDuration sets, so with a duration
		// of 0 only position 0 passes.
		if (pos >= 0 && pos <= mDuration) {
			synchronized (this) {
				if(!mReleased){
					try {
						// The wait and the reset run under the same lock the playback thread takes
						// per frame, so no frame is written mid-seek.
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(mAudioTrack != null){
						// Stopping and flushing discards audio queued from the old position; play
						// restarts the track unless the thread is paused.
						mAudioTrack.stop();
						mAudioTrack.flush();
						if (mPlayThread == null || !mPlayThread.paused) {
							mAudioTrack.play();
						}
						mStartHeadPos =  mAudioTrack.getPlaybackHeadPosition();
						long startPos = nativeSeek(pos);
						if (startPos >= 0) {
							mStartPos = startPos;
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	public synchronized boolean delayRecord(int msec) {
		return !mReleased && nativeDelay(msec) >= 0;
	}

	public synchronized boolean setReverbParams(boolean on, int tail,
			int delay, int feed, int room, int reverb, int preset) {
		return !mReleased && nativeSetReverbParams(on, tail, delay, feed, room, reverb, preset) >= 0;
	}
	
	public synchronized boolean setEQParams(int index, float q) {
		return !mReleased && nativeSetEQParams(index, (q == 0 ? 0.1f : q)) >= 0;
	}
	
	public synchronized boolean applyReverbSetting(String name) {
		return !mReleased && nativeApplyReverbPreSetting(name) >=0;
	}
	
	public synchronized boolean applyEQSetting(String name) {
		if(!mReleased) {
			Log.d(TAG,"applying eq setting: " + name);
			return nativeApplyEQPreSetting(name) >= 0;
		}
		return false;
	}
	
	public boolean prepare(){
		if(nativePrepare() >= 0){
			int size = AudioTrack.getMinBufferSize(mSampleRate, mOutChannelConfig, mSampleFormat);
			// The track buffer is five times the platform minimum, in streaming mode, so frames
			// are written as they are produced.
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, mOutChannelConfig, mSampleFormat, size*5, AudioTrack.MODE_STREAM);
			// Bytes per sample times FRAME_SIZE times output channels, divided by input channels:
			// 16-bit stereo from two input channels gives 2*1152*2/2 = 2304 bytes, and from one
			// input channel 4608.
			mBuffer = new byte[(mSampleFormat == AudioFormat.ENCODING_PCM_8BIT ? 1:2)*FRAME_SIZE*(mOutChannelConfig == AudioFormat.CHANNEL_OUT_STEREO? 2:1)/mInChannelCount];
			mPlayThread = new PlaybackThread();
			return true;
		}
		return false;
	}

	public synchronized long getDuration() {
		return mDuration;
	}

	public synchronized void setDuration(long duration) {
		mDuration = duration;
	}

	/**
	 * prepare must run first, since it creates the thread, and a Thread can be started only once.
	 */
	public void start() {
		nativeStart();
		if (mPlayThread != null) {
			mPlayThread.start();
		}
	}

	public synchronized void pause() {
		if (!mReleased) {
			if (mPlayThread != null) {
				mPlayThread.pausePlayback();
			}
			if(mAudioTrack != null){
				mAudioTrack.pause();
			}
		}
	}

	public synchronized void resume() {
		if (!mReleased && mPlayThread != null && mPlayThread.paused) {
			if(mAudioTrack != null){
				mAudioTrack.play();
			}
			mPlayThread.resumePlayback();
		}
	}

	/**
	 * stop only asks the loop to end and waits for the thread; the thread's own exit path calls
	 * release.
	 */
	public void stop() {
		if(!mReleased && mPlayThread != null){
			mPlayThread.requestStop();
			try {
				mPlayThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void release() {
		// Releases only once, and only after prepare built a track; nativeRelease runs before
		// mReleased is set, all under the lock.
		if (!mReleased && mAudioTrack!=null) {
			mAudioTrack.release();
			mAudioTrack = null;
			nativeRelease();
			mReleased = true;
		}
	}

	public long getCurPos(){
		long result = 0;
		if(mAudioTrack!=null){
			try {
				// Elapsed head frames over the sample rate give the time since the last seek, e.g.
				// a start of 10000 ms plus 44100 frames at 44100 Hz gives 11000 ms, clamped to
				// mDuration; negative results and exceptions give 0.
				long currPos = mStartPos + (long) ((float) (mAudioTrack.getPlaybackHeadPosition()-mStartHeadPos)/(float)mSampleRate*1000f);
				if(currPos>=0){
					result = (currPos > mDuration? mDuration : currPos);
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	OnPlayCompleteListener mOnPlayCompleteListener;
	public void setOnPlayCompleteListener(OnPlayCompleteListener listener){
		mOnPlayCompleteListener = listener;
	}
	
	public interface OnPlayCompleteListener{
		public void onPlayComplete();
	}
	
	class PlaybackThread extends Thread{
		final TDRawPlayer player = TDRawPlayer.this;
		boolean running = false;
		boolean paused = false;
		
		void requestStop() {
			running = false;
		}

		void pausePlayback() {
			paused = true;
		}

		void resumePlayback() {
			paused = false;
		}

		@Override
		public void run() {
			// An uninitialized track cannot play, so the thread shows a toast and exits without
			// releasing.
			if(mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED){
				ToastUtils.showShort(KtvDarenApplication.application, "出错了...");
				return;
			}
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			running = true;
			paused = false;
			mAudioTrack.play();
			boolean notifyCompleted = false;
			while (running) {
				// While paused, the loop polls every 20 ms instead of fetching frames, so the
				// native read position does not advance.
				if(paused && running){
					try {
						sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else{
					synchronized (player) {
						if (mReleased) {
							break;
						}
						// nativeGetFrame returns the number of bytes written into mBuffer; zero or
						// less ends the loop as completed.
						int ret = nativeGetFrame(mBuffer);
						if (ret > 0) {
							if(!paused){
								mAudioTrack.write(mBuffer, 0, ret);
							}
						} else {
							// end of data: playback completed on its own
							notifyCompleted = true;
							break;
						}
					}
				}
			}
			release();
			if(notifyCompleted){
				mHandler.post(new PlayCompleteNotifier(this));
			}
		}
	}

	/* Native Methods */
	private native int nativeSetup();
	private native int nativeSetSource(String accompany_raw, String record_raw);
	private native int nativeSeek(long msec);
	
	private native int nativeSetEQParams(int index, float q);
	private native int nativeApplyReverbPreSetting(String name);
	private native int nativeApplyEQPreSetting(String name);
	private native int nativeSetReverbParams(boolean on, int tail, int delay,
			int feed, int room, int reverb, int preset);

	private native int nativeSetRecordVol(float vol);
	private native int nativeSetAccompanyVol(float vol);
	private native int nativeSetReverb(boolean on);
	private native int nativeSetChorus(boolean on);
	private native int nativeSetParams(int inChannelCount, int sampleFormat,
			int sampleRate, int channelConfig,int frameSize);
	
	private native int nativeDelay(long msec);
	private native int nativePrepare();
	private native int nativeStart();
	
	private native int nativeGetFrame(byte[] buffer);
	private native int nativeRelease();
}
