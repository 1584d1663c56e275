/*
 * Handles the two buttons of the multi-song delete confirmation popup, dismissing it first in both
 * cases. Delete with nothing selected just leaves edit mode. Otherwise it stops a stopped or
 * paused player when currentRemoved is set, then starts a DeleteTask on the activity. Cancel
 * resumes a stopped or paused player when currentRemoved is set. Clicks on other views only
 * dismiss the popup.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;

class ConfirmDialogClickListener implements View.OnClickListener {

	final MyFavorateActivity activity;
	final AnimatedPopup dialog;
	
	ConfirmDialogClickListener(MyFavorateActivity activity, AnimatedPopup dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		switch(v.getId()) {
			case R.id.my_favorate_bttn_delete:
				if (activity.selectedSongs == null || activity.selectedSongs.size() <= 0) {
					activity.exitEditMode();
					return ;
				}
				if (activity.currentRemoved) {
		    		Mp3StreamPlayer player = AppCleanup.getPlayer();
		    		if (player != null && player.isStoppedOrPaused()) {
		    			player.stop();
		    		}
		    	}
				activity.new DeleteTask().begin();
				break;
			case R.id.my_favorate_bttn_cancel:
				if (activity.currentRemoved) {
					Mp3StreamPlayer player = AppCleanup.getPlayer();
					if (player != null && player.isStoppedOrPaused()) {
						player.resume();
					}
				}
				break;
		}
	}

}
