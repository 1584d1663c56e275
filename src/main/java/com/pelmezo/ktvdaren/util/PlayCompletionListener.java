/*
 * When playback finishes, records where it stopped, releases the owner's MediaPlayer under
 * playerLock and reports final progress. It then resets the owner if the whole stream had already
 * been received.
 */
package com.pelmezo.ktvdaren.util;

import android.media.MediaPlayer;
import android.util.Log;

// 播放完之后重置
class PlayCompletionListener implements MediaPlayer.OnCompletionListener {

	final Mp3StreamPlayer owner;
	PlayCompletionListener(Mp3StreamPlayer owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("PlayMp3Task", "mp.getCurrentPosition() = " + mp.getCurrentPosition() + "   mLastStoppedPos = " + 
		owner.stoppedPosition + "   mMediaPlayer = " + owner.mediaPlayer.getCurrentPosition());
		// The stop position never moves backwards and never exceeds duration: with the player at
		// 30000, a stored 31000 and a duration of 30500, it becomes 30500.
		owner.stoppedPosition = Math.max(mp.getCurrentPosition(),owner.stoppedPosition);
		owner.stoppedPosition = Math.min(owner.stoppedPosition,owner.duration);
		owner.stoppedLength = owner.receivedLength;
		Log.d("PlayMp3Task", "播放结束" + "  mLastStoppedLength = " + owner.stoppedLength + "  mReceivedLenth = " + owner.receivedLength);
		synchronized (owner.playerLock) {
			if (owner.mediaPlayer != null) {
				owner.mediaPlayer.reset();
				owner.mediaPlayer.release();
				owner.mediaPlayer = null;
			}
			owner.notifyProgress(owner.duration, owner.stoppedPosition);
		}
		// A zero totalLength never triggers the reset, even when receivedLength is also 0.
		if (owner.totalLength != 0 && owner.totalLength == owner.receivedLength) {
			owner.reset();
		}
		Log.d("PlayMp3Task", "stop at " + owner.stoppedPosition + "  mDuration = " + owner.duration);
	}

}
