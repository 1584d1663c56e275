/*
 * Singleton wrapper around a native voice engine whose record and play sample rates come from
 * AudioRecord and AudioTrack probing. Launch moves the state from INIT to RUNNING or ERR, and
 * shutdown moves it to STOPPING, then STOPPED. All three task kinds run on one cached pool and
 * check or change state under the instance monitor. The one-permit token lets only one callback
 * use the engine at a time and makes shutdown wait for it before the native object is released.
 */
package com.pelmezo.ktvdaren.im;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public class VoiceHub {
	
	public static final int FRAME_DURATION = 20;
	private final static ExecutorService THREAD_POOL = Executors.newCachedThreadPool();
	/**
	 * Volatile so that the unlocked first check in obtain sees a fully built instance.
	 */
	private volatile static VoiceHub sInstance = null;
	private volatile int mInSamplerate;
	private volatile int mOutSamplerate;
	private volatile int mInBufferSize;
	private volatile int mOutBufferSize;
	private Future< Boolean > mCurTask;
	private boolean mCurTaskCancellbale;

	/**
	 * Probe order matters: the first rate with a positive minimum buffer size wins, so 8000 is
	 * tried before the others.
	 */
	public static final int[] SAMPLERATES = new int[]{8000, 16000, 24000, 32000, 48000, 44100};
	
	
	public static final int STATE_ERR = -1;
	public static final int STATE_INIT = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_STOPPING = 2;
	public static final int STATE_STOPPED = 3;
	
	public static VoiceHub obtain(){
		if(sInstance == null) synchronized(VoiceHub.class) {
			if(sInstance == null) sInstance = new VoiceHub();
		}
		return sInstance;
	}
	
	static{
		System.loadLibrary("voicehub");
	}
	
	private VoiceHub(){
		mJNIData = nativeCreate();
	}
	/**
	 * The handle passed to every native call; 0 means no engine, and launch refuses to start
	 * without one.
	 */
	volatile long mJNIData;
	
	volatile int mState = STATE_INIT;
	
	/**
	 * Drops the singleton once it is stopping, stopped or failed,
	 *  so that it can be collected.
	 */
	public static void unload(){
		synchronized(VoiceHub.class){
			if(sInstance != null) {
				// An INIT or RUNNING instance is kept; once one is dropped, obtain builds a new
				// instance with a new native handle.
				if(sInstance.mState == STATE_STOPPED
						|| sInstance.mState == STATE_STOPPING
						|| sInstance.mState == STATE_ERR)
					sInstance = null;
			}
		}
	}
	
	public void asyncLaunch(){
		THREAD_POOL.submit(launchTask);
	}
	
	public void serve(VoiceHubCallback callback, boolean cancellabel){
		if(callback != null) {
			VoiceTask task = this.new VoiceTask(callback, cancellabel);
			// Only the latest task is kept for cancelCurTask, together with its own cancellable
			// flag.
			mCurTask = THREAD_POOL.submit(task);
			mCurTaskCancellbale = cancellabel;
		}
	}
	
	public void cancelCurTask(){
		if(mCurTask != null && mCurTaskCancellbale){
			// cancel(true) interrupts the worker; a task still waiting in token.acquire then
			// returns false without calling back.
			if(!mCurTask.isCancelled() && !mCurTask.isDone()) mCurTask.cancel(true);
		}
	}
	
	public void asyncShutdown(){
		THREAD_POOL.submit(shutdownTask);
	}
	
	public int getPlaySampleRate(){
		return mOutSamplerate;
	}
	
	public int getRecordSampleRate(){
		return mInSamplerate;
	}
	
	public int getRecordBufferSize(){
		return mInBufferSize;
	}
	
	public int getPlayBufferSize(){
		return mOutBufferSize;
	}
	
	public boolean openForRead(String file){
		return nativeOpenForRead(mJNIData, file);
	}
	
	public boolean openForWrite(String file){
		return nativeOpenForWrite(mJNIData, file);
	}
	
	public boolean close(){
		return nativeClose(mJNIData);
	}
	
	public int read(short[] buf){
		// Reads use the play frame size and writes use the record frame size; both stay 0 until
		// launch has found the sample rates.
		return nativeRead(mJNIData, buf, mOutBufferSize);
	}
	
	public int write(short[] buf ){
		return nativeWrite(mJNIData, buf, mInBufferSize);
	}

	public boolean flush() {
		return nativeFlush(mJNIData);
	}

	public boolean launch(){
		boolean res = false;
		// Needs a native handle and both rates. When nativeInit fails, the engine is released and
		// the handle zeroed, so shutdown will not release it again.
		if(mJNIData != 0 && retrieveSamplerates()){
			res = nativeInit(mJNIData, mInSamplerate, mOutSamplerate);
			if(!res) {
				nativeRelease(mJNIData);
				mJNIData = 0;
			}
		}
		return res;
	}
	
	private boolean retrieveSamplerates() {
		boolean res = false;
		if(mInSamplerate == 0){
			synchronized(VoiceHub.class){
				if(mInSamplerate == 0){
					// A saved rate skips probing; 16000 gives a frame of 16000 * 20 / 1000 = 320
					// samples. If no rate works, nothing is saved and false is returned, so the
					// next launch probes again.
					int samplerate = ImPrefs.loadInt("voice_record_sample_rate");
					if(samplerate == 0){
						int tsamplerate = 0;
						for(int curSamplerate : SAMPLERATES){
							if(AudioRecord.getMinBufferSize(curSamplerate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0) {
								tsamplerate = curSamplerate;
								mInSamplerate = tsamplerate;
								mInBufferSize = mInSamplerate * FRAME_DURATION /1000;

								ImPrefs.saveInt("voice_record_sample_rate", tsamplerate);
				    			break;
							}
						}
					} else {
						mInSamplerate = samplerate;
						mInBufferSize = mInSamplerate * FRAME_DURATION / 1000;
					}
					if(mInSamplerate == 0) return res;
				}
			}
		}
		
		if(mOutSamplerate == 0){
			synchronized(VoiceHub.class){
				if(mOutSamplerate == 0){
					int samplerate = ImPrefs.loadInt("voice_play_sample_rate");
					if(samplerate == 0){
						int tsamplerate = 0;
						for(int curSamplerate : SAMPLERATES){
							if(AudioTrack.getMinBufferSize(curSamplerate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0) {
								tsamplerate = curSamplerate;
								mOutSamplerate = tsamplerate;
								mOutBufferSize = mOutSamplerate * FRAME_DURATION / 1000;

								ImPrefs.saveInt("voice_play_sample_rate", tsamplerate);
				    			break;
							}
						}
					} else {
						mOutSamplerate = samplerate;
						mOutBufferSize = mOutSamplerate * FRAME_DURATION / 1000;
					}
					if(mOutSamplerate == 0) return res;
				}
			}
		}
		return true;
	}

	final Semaphore token = new Semaphore(1);
	
	private Callable< Boolean > launchTask = new Callable< Boolean >(){
		@Override
		public Boolean call() {
			synchronized(VoiceHub.this){
				// Only an INIT hub is launched; for any other state the result just says whether
				// it is already running.
				if(mState != STATE_INIT) return mState == STATE_RUNNING;
				boolean res = launch();
				mState = res ? STATE_RUNNING : STATE_ERR;
				return res;
			}
		}
	};
	Callable< Boolean > shutdownTask =  new Callable< Boolean >(){
		@Override
		public Boolean call() {
			synchronized(VoiceHub.this){
				if(mState == STATE_STOPPING || mState == STATE_STOPPED) return false;
				// STOPPING is set under the monitor before waiting, so VoiceTasks that check
				// afterwards take the default branch and report onStopped.
				mState = STATE_STOPPING;
			}
			// Waits for the current onRun to finish and give back the permit; interrupts do not
			// cut this wait short.
			token.acquireUninterruptibly();
			try {
				boolean res = mJNIData != 0 && nativeRelease(mJNIData);
				mJNIData = 0;
				return res;
			} finally {
				mState = STATE_STOPPED;
				token.release();
				unload();
			}
		}
	};
	
	class VoiceTask implements Callable< Boolean >{
		VoiceHubCallback callback;
		boolean cancellable;
		@Override
		public Boolean call() throws Exception {
			return this.execute();
		}
		
		public VoiceTask(VoiceHubCallback callback, boolean cancellable){
			this.callback = callback;
			this.cancellable = cancellable;
		}
		
		public Boolean execute() throws Exception{
			synchronized(VoiceHub.this){
				switch (mState) {
				case STATE_ERR:
					this.callback.onError();
					return false;
				case STATE_INIT:
					// An INIT hub is launched here too, so serve works without a prior
					// asyncLaunch.
					if(!launch()) {
						mState = STATE_ERR;
						this.callback.onError();
						return false;
					} else {
						mState = STATE_RUNNING;
					}
					try {
						// The permit is taken before leaving the monitor, so shutdown cannot mark
						// the hub STOPPING between the state check and the claim.
						token.acquire();
					} catch (InterruptedException e) {
						return false;
					}
					break;
				case STATE_RUNNING:
					try {
						token.acquire();
					} catch (InterruptedException e) {
						return false;
					}
					break;
				default:
					this.callback.onStopped();
					return false;
				}
			}
			try{
				callback.onRun(VoiceHub.this);
			} catch(Exception e){
				return false;
			} finally{
				token.release();
			}
			return true;
		}
	};
	
	
	public interface VoiceHubCallback {
		
		/**
		 * Called when the hub failed to launch.
		 */
		void onError();
		
		/**
		 * Called when the hub is stopping or stopped.
		 */
		void onStopped();

		/**
		 * Called with the running hub.
		 */
		void onRun(VoiceHub voiceHub);
	}
	
	private native boolean nativeInit(long jniData, int in, int out);
	
	private native long nativeCreate();

	final native boolean nativeRelease(long jniData);

	private native boolean nativeOpenForRead(long jniData, String file);
	
	private native boolean nativeOpenForWrite(long jniData, String file);
	
	private native boolean nativeClose(long jniData);
	
	private native int nativeRead(long jniData, short[] buf, int size);
	
	private native int nativeWrite(long jniData, short[] buf, int size);
	
	private native boolean nativeFlush(long jniDate);

}
