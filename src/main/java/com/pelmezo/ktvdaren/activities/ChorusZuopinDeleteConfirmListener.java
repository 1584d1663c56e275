/*
 * Delete button of the confirmation popup. It dismisses the popup, calls onSongPlayed with the
 * long-pressed item, then sends chorus action 3 for that item.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class ChorusZuopinDeleteConfirmListener implements View.OnClickListener {

  final ChorusZuopinDeleteClickListener parent;
  final AnimatedPopup popup;

  ChorusZuopinDeleteConfirmListener(ChorusZuopinDeleteClickListener parent,
      AnimatedPopup popup) {
    this.parent = parent;
    this.popup = popup;
  }

  @Override
  public void onClick(View view) {
    popup.dismiss();
    parent.parent.activity.onSongPlayed(parent.parent.selectedItem);
    // The item is reached through the same two parent links that the cancel button uses.
    parent.parent.activity.sendChorusAction(3,
        parent.parent.selectedItem);
  }

}
