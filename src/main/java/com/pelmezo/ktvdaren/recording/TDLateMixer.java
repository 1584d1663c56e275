/*
 * Wraps a native audio mixer that combines an accompaniment track and a vocal recording from raw
 * files into mixed frames. Callers point it at the two raw files, forward settings such as volume,
 * reverb, chorus, delay, offset and format to native code, then prepare and pull frames into their
 * own buffer. Each Java method only converts the native status code into a boolean. Only release
 * and the two preset methods check the mReleased flag.
 */
package com.pelmezo.ktvdaren.recording;

import java.io.File;

public class TDLateMixer {
	private File mRawAccompanyFile;
	private File mRawRecordFile;
	private int mJNIData;
	private long mTotalFrameCount;
	private int mFrameSize;
	private boolean mReleased;
	
	public static class MixerSettings {
		public boolean noiseSuppression;
		public boolean chorusEnabled;
		public boolean reverbEnabled;
		public float recordVolume;
		public float accompanyVolume;
		public int sampleRate;
		public int channelCount;
		public int bitDepth;
		public int bufferSize;
		public int delay;
		public int offset;
		public String name;
		public String eqPreset;
		public String reverbPreset;
		/** Bytes of mixed output already written, so an interrupted export can resume. */
		public int outFileLength;
		public boolean uploadOnFinished;
		public int qualityLevel;
		public boolean outputRaw;
		public int startTime;
		public int endTime;
	}

	static {
		// Runs once, when the class is initialized and before any constructor. A library that
		// cannot be loaded raises UnsatisfiedLinkError, and the class is then unusable.
		System.loadLibrary("JniUtils");
		System.loadLibrary("lame");
		System.loadLibrary("sox");
		System.loadLibrary("tdcrypto");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("TDRecordUtils");
		System.loadLibrary("mixer");
		System.loadLibrary("TDLateMixer");
	}
	
	public TDLateMixer() throws Exception {
		int r = nativeSetup();
		// A negative native status becomes an exception, so every constructed instance has passed
		// native setup.
		if(r < 0) {
			throw new Exception("init TDLateMixer failed");
		}
	}
	
	public boolean setSource(String recordFileName) {
		boolean ret = false;
		if(recordFileName != null) {
			// Strips the last extension. For example, "song.wav" gives pos 4, so the files become
			// "song_a.raw" and "song_r.raw". A name with no dot, or with its only dot at index 0,
			// is kept whole. A null name returns false and leaves the fields untouched.
			int pos = recordFileName.lastIndexOf('.');
			if(pos > 0) {
				recordFileName = recordFileName.substring(0, pos);
			}
			ret = setSource(recordFileName + "_a.raw", recordFileName + "_r.raw");
		}
		return ret;
	}
	
	public boolean setSource(String accompanyFileName, String recordFileName) {
		// The paths are stored before the native call, so cleanRawFiles can still delete them when
		// the native side rejects the source.
		mRawAccompanyFile = new File(accompanyFileName);
		mRawRecordFile = new File(recordFileName);
		int r = nativeSetSource(accompanyFileName, recordFileName);
		return r == 0;
	}
	
	public boolean setReverbOn(boolean reverb) {
		int r = nativeSetReverb(reverb);
		return r == 0;
	}
	
	public boolean setRecordVol(float recVol) {
		int r = nativeSetRecordVol(recVol);
		return r == 0;
	}
	
	public boolean setAccompanyVol(float accompanyVol) {
		int r = nativeSetAccompanyVol(accompanyVol);
		return r == 0;
	}
	
	public boolean setChorus(boolean chorus) {
		int r = nativeSetChorus(chorus);
		return r == 0;
	}
	
	public boolean setParams(int sampleRate, int channelCount, int bitDepth) {
		int r = nativeSetParams(sampleRate, channelCount, bitDepth);
		return r == 0;
	}
	
	public boolean setRecordDelay(int delay) {
		int r = nativeSetDelay(delay);
		// Success here is any non-negative status, while the setters above require exactly 0.
		return r >= 0;
	}
	
	public boolean setOffset(int offset) {
		int r = nativeSetOffset(offset);
		return r >= 0;
	}
	
	public boolean prepare() {
		int r = nativePrepare();
		return r >= 0;
	}
	
	public synchronized void release() {
		// The flag is checked and set under the lock, so repeated or concurrent calls free the
		// native mixer only once.
		if(!mReleased) {
			nativeRelease();
			mReleased = true;
		}
	}
	
	/**
	 * 获取下一帧数据。
	 * @param frame 接收数据的缓冲区。
	 * @return 获取的帧数据的大小。
	 */
	public int getFrame(byte[] frame) {
		return nativeGetFrame(frame);
	}
	
	public long getTotalFrameCount() {
		return mTotalFrameCount; 
	}
	
	public void cleanRawFiles() {
		if(mRawAccompanyFile != null) {
			// The boolean result of delete is ignored. Before any setSource call, this method does
			// nothing.
			mRawAccompanyFile.delete();
		}
		
		if(mRawRecordFile != null) {
			mRawRecordFile.delete();
		}
	}
	
	public boolean applyReverbSetting(String preset){
		// After release, the preset is not passed to native code and the call returns false.
		if(!mReleased){
			int r = nativeApplyReverbPreSetting(preset);
			return r >= 0;			
		}
		return false;
	}
	
	public boolean applyEQSetting(String preset){
		if(!mReleased){
			int r = nativeApplyEQPreSetting(preset);
			return r >= 0;			
		}
		return false;
	}
	
	private native int nativeSetup();
	
	private native int nativePrepare();
	
	private native int nativeSetSource(String accompanyFileName, String recordFileName);
	
	private native int nativeSetChorus(boolean chorus);
	
	private native int nativeSetDelay(long delay);
	
	private native int nativeSetOffset(int offset);
	
	private native int nativeSetReverb(boolean reverb);
	
	private native int nativeSetRecordVol(float recordVol);
	
	private native int nativeSetAccompanyVol(float accompanyVol);
	
	private native int nativeSetParams(int sampleRate, int channelCount, int bitDepth);
	
	private native int nativeRelease();
	
	private native int nativeGetFrame(byte[] frame);

	private native int nativeApplyReverbPreSetting(String preset);
	
	private native int nativeApplyEQPreSetting(String preset);
}
