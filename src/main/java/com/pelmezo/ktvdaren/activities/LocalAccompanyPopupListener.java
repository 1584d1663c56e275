/*
 * Handles the buttons of the popup on the local accompaniment list, acting on the song at the
 * activity's selected position: delete removes it through the audio database, and choose-lyric
 * opens the explorer in lyric pairing mode.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.recording.scan.AudioDatabase;
import com.pelmezo.ktvdaren.recording.scan.LocalScanner;
import com.pelmezo.ktvdaren.recording.scan.SongInfo;

class LocalAccompanyPopupListener implements View.OnClickListener{
	final LocalAccompanyActivity activity;
	final AnimatedPopup dialog;
	LocalAccompanyPopupListener(LocalAccompanyActivity activity, AnimatedPopup dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissed first, so the popup closes even when the selection no longer resolves to a
		// song.
		dialog.dismiss();
		SongInfo songInfo = activity.adapter.getItemAt(activity.selectedPosition);
		if (songInfo == null)
			return;
		switch (v.getId()) {
		case R.id.local_accompany_bottom_delete:
			if (AudioDatabase.getInstance().deleteAudio(activity, songInfo)) {
				// Runs only after a successful delete.
				activity.onStackPop(79);
				activity.adapter.notifyDataSetChanged();
			}
			break;
		case R.id.local_accompany_bottom_choose_lyric:
			// Pair mode and the current song are stored statically in LocalScanner before the
			// explore activity starts.
			LocalScanner.setPairMode(1);
			LocalScanner.setCurrentInfo(songInfo);
			Intent i = new Intent(activity, LocalAccompanyExploreActivity.class);
			activity.pendingReturn = false;
			activity.startActivity(i);
			break;
		}
	}
}
