/*
 * Handles clicks in the delete-confirm popup of YidianTabActivity. The delete button starts a
 * DeleteTask when tracks are selected, or leaves edit mode when none are. Any click closes the
 * popup.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;

/*
 * click for popup delete confirm dialog
 */
class BottomDeleteClickListener implements View.OnClickListener {

	final YidianTabActivity activity;
	final AnimatedPopup dialog;
	
	BottomDeleteClickListener(YidianTabActivity activity, AnimatedPopup dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_delete_confirm_popup_bttn_delete:

			// Only the delete button clears the dismiss listener; any other click leaves it set
			// for the dismiss() call at the end.
			dialog.setDismissListener(null);
			if (activity.selectedTracks != null && activity.selectedTracks.size() > 0) {
				activity.new DeleteTask().execute();
			} else {
				activity.exitEditMode();
			}
			break;

		default:
			break;
		}
		dialog.dismiss();
	}
}
