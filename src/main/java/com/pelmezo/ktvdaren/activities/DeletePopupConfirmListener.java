/*
 * Delete button of the per-song delete popup: closes the popup and, when the owner has a song
 * entity, shows that song as paused and passes it to the activity's song menu action with code 2.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

/*
 * 点击删除歌曲
 */
class DeletePopupConfirmListener implements View.OnClickListener{

	final ZuopinItemClickListener owner;
	final AnimatedPopup dialog;

	DeletePopupConfirmListener(ZuopinItemClickListener owner, AnimatedPopup dialog) {
        this.owner = owner;
		this.dialog = dialog;
	}

    @Override
	public void onClick(View v) {
		dialog.dismiss();
		if (null != owner.entity) {
			owner.activity.showPauseState(owner.entity);
			owner.activity.handleSongMenuAction(2, owner.entity);
		}
	}
}
