/*
 * Rewinds the shared beep player to its start after each play so it can be replayed.
 */
package com.pelmezo.qrcode;

import android.media.MediaPlayer;

class RewindOnCompletionListener implements MediaPlayer.OnCompletionListener {
	final BaseQRCodeAty activity;
	RewindOnCompletionListener(BaseQRCodeAty activity) {
		this.activity = activity;
	}
	@Override
	public void onCompletion(MediaPlayer player) {
		player.seekTo(0);
	}
}
