/*
 * Handles a choice from a song's item menu on ZuopinTabAty. The chosen label is looked up in the
 * activity's menuLabels to get an operation. Operations 0 and 1 send set and unset main song
 * requests (codes 3 and 4) through handleSongMenuAction, and 2 opens the song dialog. Operation 3
 * stops the song if it is playing and opens a bottom delete popup; its buttons get
 * DeletePopupConfirmListener and DeletePopupCancelListener, which read this listener's activity
 * and entity.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.ItemMenuDialog;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

class ZuopinItemClickListener implements ItemMenuDialog.ItemSelectListener  {

	final ZuopinTabAty activity;
	final List items;
	final ZuopinEntity entity;

    ZuopinItemClickListener(ZuopinTabAty activity, List items, ZuopinEntity entity) {
        this.activity = activity;
        this.items = items;
        this.entity = entity;
    }

	@Override
	public void onItemSelected(int menuId, int position) {

		CharSequence label = (CharSequence) items.get(position);
		// Maps the label back to its key, so items must hold the same label values stored in
		// menuLabels; for example, if menuLabels maps 2 to the tapped label, opType is 2.
		int opType = activity.menuLabels.keyAt(activity.menuLabels.indexOfValue(label));
		switch (opType) {
		case 0:
			// Set and unset main song share one gate: one request at a time, and it
			// reopens only in MainSongCallback.
			if (activity.mainSongRequestAllowed) {
				activity.mainSongRequestAllowed = false;
				activity.handleSongMenuAction(3, entity);
			} else {
				ToastUtils.showShort(activity, "您操作的太频繁了，请稍后再操作");
			}
			break;
		case 1:
			if (activity.mainSongRequestAllowed) {
				activity.mainSongRequestAllowed = false;
				activity.handleSongMenuAction(4, entity);
			} else {
				ToastUtils.showShort(activity, "您操作的太频繁了，请稍后再操作");
			}
			break;
		case 2:
			activity.showSongDialog(entity);
			break;
		case 3:
			// stop playback
			if (null != activity.playbackService &&
					entity.getSongID() == activity.playbackService.getSongId()) {
				activity.playbackService.stop();
				activity.isPaused = true;
			}

			LinearLayout llBottomDialogView = (LinearLayout)LayoutInflater.from(activity).
				inflate(R.layout.zuopin_delete_popup, null);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				Gravity.BOTTOM);
			AnimatedPopup dialog = new AnimatedPopup(
				activity,
				llBottomDialogView, 
				params, 
				R.anim.trans_up_in, 
				R.anim.trans_down_out);

			Button bttnDelete = (Button) llBottomDialogView.findViewById(R.id.zuopin_bttn_delete);
			bttnDelete.setOnClickListener(new DeletePopupConfirmListener(this, dialog));

			Button bttnCancel = (Button) llBottomDialogView.findViewById(R.id.zuopin_bttn_cancel);
			bttnCancel.setOnClickListener(new DeletePopupCancelListener(this, dialog));

			// Anchored to the parent group's window decor view rather than this activity's own
			// window.
			dialog.showAtLocation(activity.getParentGroup().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			break;
		}
	}	
}
