/*
 * Plays a file by reading 16-bit mono samples from a VoiceHub and writing them to an AudioTrack,
 * on the thread that calls onRun. Playback ends when the hub returns no more samples or a stop is
 * requested. Each event is posted to the main looper as a small Runnable that calls the listener
 * with this player's session id, so listener methods run on the main thread. The track is created,
 * opened, played and released within one onRun call.
 */
package com.pelmezo.ktvdaren.im;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class FilePlayer implements VoiceHub.VoiceHubCallback {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private String path;
	private String name;
	int sessionId;
	private AudioTrack audioTrack;
	
	/**
	 * Volatile so that a true value written on another thread is seen by the playback loop on its
	 * next pass.
	 */
	private volatile boolean stopRequested;
	PlayerListener listener;
	
	public FilePlayer(String file, int sessionId) {
		this.path = file;
		this.name = new File(path).getName();
		this.sessionId = sessionId;
	}
	
	public String getFileName() {
		return name;
	}
	
	public int getSessionId() {
		return sessionId;
	}
	
	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onError() {
	}
	
	@Override
	public void onStopped() {
		if (listener != null) {
			mainHandler.post(new NotifyPlayerStopped(this));
		}
	}
	
	@Override
	public void onRun(VoiceHub hub) {
		final int playSampleRate = hub.getPlaySampleRate();
		final int bufferSize = hub.getPlayBufferSize();
		final short[] buf = new short[bufferSize];
		// The track buffer uses the platform minimum for this rate; buf uses the hub's own play
		// buffer size.
		final int minBufSize = AudioTrack.getMinBufferSize(playSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) ;
		
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, playSampleRate, AudioFormat.CHANNEL_OUT_MONO,
		        AudioFormat.ENCODING_PCM_16BIT, minBufSize, AudioTrack.MODE_STREAM);
		
		// The AudioTrack is already built here, so on open failure it is released before this
		// return, which skips the finally block.
		if (!hub.openForRead(path)) {
			if (listener != null) {
				mainHandler.post(new NotifyPlayerOpenFailed(this));
			}
			audioTrack.release();
			audioTrack = null;
			return;
		}
		
		audioTrack.play();
		
		if (listener != null) {
			mainHandler.post(new NotifyPlayerStarted(this));
		}
		
		try {
			while (true) {
				if (stopRequested) {
					break;
				}
				
				// s is the count of samples to write; 0 ends the loop.
				int s = hub.read(buf);
				
				if (s == 0) {
					break;
				} else {
					audioTrack.write(buf, 0, s);
					Thread.sleep(0);
				}
			}
			
			// A stop seen at the loop head reports cancellation, while reaching the end of the
			// data reports completion.
			if (stopRequested) {
				if (listener != null) {
					mainHandler.post(new NotifyPlayerCancelled(this));
				}
			} else {
				if (listener != null) {
					mainHandler.post(new NotifyPlayerCompleted(this));
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			
			if (listener != null) {
				mainHandler.post(new NotifyPlayerInterrupted(this));
			}
		} finally {
			hub.close();
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}
	
	public static interface PlayerListener {
		void onStarted(int sessionId);
		void onError(int sessionId);
		void onCompleted(int sessionId);
		void onStopped(int sessionId);
	}
}
