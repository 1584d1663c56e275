/*
 * Records microphone audio as 16-bit mono samples into a file through a VoiceHub, on the thread
 * that calls onRun. Each pass reads one hub-sized buffer from the AudioRecord, hands it to the hub
 * and adds 20 to elapsedMillis. The loop stops on cancel, on markLimitReached, or when the count
 * reaches 60000. Events reach the listener through Runnables posted to the main looper.
 */
package com.pelmezo.ktvdaren.im;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class FileRecorder implements VoiceHub.VoiceHubCallback {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private String path;
	private String name;
	private AudioRecord audioRecord;
	
	private volatile boolean limitReached;
	private volatile boolean cancelled;
	/**
	 * Grows by 20 for each buffer written and can be read from other threads through
	 * getElapsedMillis.
	 */
	private volatile int elapsedMillis;
	RecorderListener listener;
	
	public FileRecorder(String file) {
		this.path = file;
		File f = new File(path);
		File pd = f.getParentFile();
		
		// Creates any missing parent folders before the hub opens the path for writing.
		if (!pd.exists()) {
			pd.mkdirs();
		}
		
		name = f.getName();
	}
	
	public String getName() {
		return name;
	}
	
	public void setListener(RecorderListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onError() {
	}
	
	@Override
	public void onStopped() {
	}
	
	@Override
	public void onRun(VoiceHub hub) {
		final int sampleRate = hub.getRecordSampleRate();
		final int optimizedBufferSize = hub.getRecordBufferSize();
		final int minBufSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		
		audioRecord = new AudioRecord(AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize);
		
		final short[] buf = new short[optimizedBufferSize];
		
		// On open failure this return skips the finally block, so the AudioRecord is released here.
		if (!hub.openForWrite(path)) {
			if (listener != null) {
				mainHandler.post(new NotifyRecordError(this));
			}
			
			audioRecord.release();
			audioRecord = null;
			return;
		}
		
		audioRecord.startRecording();
		
		if (listener != null) {
			mainHandler.post(new NotifyRecordStarted(this));
		}
		
		try {
			while (true) {
				if (limitReached) {
					break;
				}
				
				if (cancelled) {
					break;
				}
				
				audioRecord.read(buf, 0, optimizedBufferSize);
				hub.write(buf);
				elapsedMillis += 20;
				
				// counts down the last ten seconds and stops at 60 seconds
				if (elapsedMillis >= 50000 && elapsedMillis % 1000 == 0) {
					// With steps of 20 this check fires every 50 passes: 50000 posts 10, 59000
					// posts 1, and 60000 sets the limit and leaves the loop without posting a
					// countdown.
					if (elapsedMillis >= 60000) {
						limitReached = true;
						break;
					}
					
					final int remaining = 60 - (elapsedMillis / 1000);
					
					if (listener != null) {
						mainHandler.post(new NotifyRecordCountdown(this, remaining));
					}
				}
				
				Thread.sleep(0);
			}
			
			// Both flags are checked, so a cancel and a limit set together post both events.
			if (cancelled) {
				if (listener != null) {
					mainHandler.post(new NotifyRecordCancelled(this));
				}
			}
			
			if (limitReached) {
				if (listener != null) {
					mainHandler.post(new NotifyRecordLimitReached(this));
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			
			if (listener != null) {
				mainHandler.post(new NotifyRecordInterrupted(this));
			}
		} finally {
			hub.close();
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}
	
	/**
	 * Lets another thread end recording as if the limit had been reached, which then posts
	 * onLimitReached.
	 */
	public void markLimitReached() {
		limitReached = true;
	}
	
	public void cancel() {
		cancelled = true;
	}
	
	public int getElapsedMillis() {
		return elapsedMillis;
	}
	
	/**
	 * Removes the recorded file if it exists; the result of delete is not checked.
	 */
	public void deleteFile() {
		File f = new File(path);
		
		if (f.exists()) {
			f.delete();
		}
	}
	
	public interface RecorderListener {
		void onStarted();
		void onError(int reserved);
		void onCountdown(int remains);
		void onLimitReached();
		void onCancelled();
	}
}
