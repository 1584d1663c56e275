/*
 * A popup whose dismissal resumes the player when currentRemoved is set, the player holds the song
 * at the stored row, and it is stopped or paused. The row index comes from the tag of the cancel
 * button in the popup's content view, so that tag must hold an Integer before the popup is
 * dismissed.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;

class ConfirmCancelDialog extends AnimatedPopup {

	final MyFavorateActivity activity;
	
	ConfirmCancelDialog(MyFavorateActivity activity, Context context,
			View parentMenu, FrameLayout.LayoutParams params, int width,
			int height) {
		super(context, parentMenu, params, width, height);
		this.activity = activity;
	}
	
	@Override
	public void onDismiss() {
		int index = (Integer)getContentView().findViewById(R.id.my_favorate_bttn_cancel).getTag();
		if (activity.currentRemoved) {
			Mp3StreamPlayer player = AppCleanup.getPlayer();
			if (player != null && player.getSongId() == ((MyFavorateActivity.SongAdapter) activity.adapter).getSong(index).getSongId() && player.isStoppedOrPaused()) {
				player.resume();
			}
		}
	}

}
