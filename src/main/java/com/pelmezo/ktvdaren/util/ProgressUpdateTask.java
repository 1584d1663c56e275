/*
 * Acts as a self-repeating progress poll for the owner. Each run clamps the stored stop position
 * and reports progress every 50 runs, then reposts itself through the owner's mainHandler while
 * playback continues.
 */
package com.pelmezo.ktvdaren.util;

import android.util.Log;

class ProgressUpdateTask implements Runnable {

	final Mp3StreamPlayer owner;
	ProgressUpdateTask(Mp3StreamPlayer owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		synchronized (owner.playerLock) {
			if (owner.mediaPlayer != null) {
				// 更新播放进度
				owner.retryCount++;
				owner.stoppedPosition = Math.max(owner.stoppedPosition,owner.mediaPlayer.getCurrentPosition());
				owner.stoppedPosition = Math.min(owner.stoppedPosition,owner.duration);
				int updatecircle = 50;
				// 每隔 updatecircle 次才通知进度
				if (owner.listeners != null && owner.retryCount >= updatecircle) {
					Log.d("PlayMp3Task", "Player != null 可以更新 updatecircle = " + owner.retryCount);
					owner.notifyProgress(owner.duration, owner.stoppedPosition);
					owner.retryCount = 0;
				}
				Log.d("PlayMp3Task", "Player != null 更新进度 updatecircle = " + owner.retryCount);
				// With a 20 ms delay and a 50-run threshold, listeners hear about progress at most
				// about once per second. Once the player is null, paused or stopped, no further
				// run is posted from here.
				if (owner.mediaPlayer != null && owner.mediaPlayer.isPlaying() && !owner.stopped) {
					Log.d("PlayMp3Task", "Player != null 更新进度 mCancelled = " + owner.stopped);
					owner.mainHandler.postDelayed(this, 20);
				}
			} else {
				Log.d("PlayMp3Task", "Player == null");
			}
		}
	}

}
