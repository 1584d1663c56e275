/*
 * Second step of the chorus action sheet. It closes the first popup, stops playback if the
 * long-pressed chorus is the song now playing, and shows a second bottom popup with two buttons.
 * The cancel button gets ConfirmDeleteClickListener and the delete button gets
 * CancelDeleteClickListener; each is given this listener and the new popup.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.MusicPlayControl;

class DeleteMenuClickListener implements View.OnClickListener {
	final ChorusItemLongClickListener listener;
	final AnimatedPopup popup;

	DeleteMenuClickListener(ChorusItemLongClickListener listener, AnimatedPopup popup) {
		this.listener = listener;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		if (popup != null) {
			popup.dismiss();
		}
		
		// Playback stops only when the chorus id equals the id AppCleanup reports as current.
		if(listener.selected.getChorusid() == AppCleanup.getCurrentSongId()) {
			MusicPlayControl.stop(listener.activity);
		}
	    LinearLayout layout = (LinearLayout) LayoutInflater.from(listener.activity)
		.inflate(R.layout.chorus_delete_popup, null);
		FrameLayout.LayoutParams lp = 
			new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				Gravity.BOTTOM
			); 
		// Uses the same slide-up and slide-down animations and bottom gravity as the first sheet.
		// Like the first sheet, it is anchored to the host activity's decor view.
		final AnimatedPopup deletePopup = new AnimatedPopup(
					listener.activity, layout, lp, R.anim.trans_up_in, R.anim.trans_down_out);
		Button cancelBttn = (Button) layout.findViewById(R.id.chorus_bttn_cancel);
		Button deleteBttn = (Button) layout.findViewById(R.id.chorus_bttn_delete);
		cancelBttn.setOnClickListener(new ConfirmDeleteClickListener(this, deletePopup)); 
		deleteBttn.setOnClickListener(new CancelDeleteClickListener(this, deletePopup)); 
		deletePopup.showAtLocation(listener.activity.getHostActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
