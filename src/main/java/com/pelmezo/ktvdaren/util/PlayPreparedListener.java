/*
 * Copies the prepared player's duration into its owner only when it is positive, so a zero or
 * negative report keeps the earlier value.
 */
package com.pelmezo.ktvdaren.util;

import android.media.MediaPlayer;

// 播放解码就绪之后，在此处获取总时长
class PlayPreparedListener implements MediaPlayer.OnPreparedListener {
	
	final Mp3StreamPlayer owner;
	PlayPreparedListener(Mp3StreamPlayer owner) {
		this.owner = owner;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		int duration = mp.getDuration();
		if(duration > 0) {
			owner.duration = duration;
		}
	}

}
