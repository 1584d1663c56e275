/*
 * Handles the single-song delete confirmation, where the clicked button's tag holds the row
 * position. Delete stops the player if currentRemoved is set and the player holds that row's song,
 * then removes the row. Cancel resumes that song only if it is stopped or paused. Either way,
 * currentRemoved is cleared afterwards.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;

class DeleteOrCancelClickListener implements View.OnClickListener {

	final MyFavorateActivity activity;
	final AnimatedPopup dialog;
	
	DeleteOrCancelClickListener(MyFavorateActivity activity, AnimatedPopup dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// The tag must be an Integer, or this unboxing cast throws.
		int pos = (Integer)v.getTag();
		dialog.dismiss();
		if (v.getId() == R.id.my_favorate_bttn_delete) {
			if (activity.currentRemoved) {
				Mp3StreamPlayer player = AppCleanup.getPlayer();
				if (player != null && player.getSongId() == ((MyFavorateActivity.SongAdapter) activity.adapter).getSong(pos).getSongId()) {
					player.stop();
				}
			}
			activity.deleteItem(pos);
		} else {
			if (activity.currentRemoved) {
				Mp3StreamPlayer player = AppCleanup.getPlayer();
				if (player != null && player.getSongId() == ((MyFavorateActivity.SongAdapter) activity.adapter).getSong(pos).getSongId() && player.isStoppedOrPaused()) {
					player.resume();
				}
			}
		}
		activity.currentRemoved = false;
	}

}
