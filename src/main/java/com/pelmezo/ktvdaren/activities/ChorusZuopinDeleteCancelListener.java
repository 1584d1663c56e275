/*
 * Cancel button of the delete confirmation popup. It dismisses the popup and passes the
 * long-pressed item, reached through two parent links, to the activity's onSongRemoved.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class ChorusZuopinDeleteCancelListener implements View.OnClickListener {

  final ChorusZuopinDeleteClickListener parent;
  final AnimatedPopup popup;

  ChorusZuopinDeleteCancelListener(ChorusZuopinDeleteClickListener parent,
      AnimatedPopup popup) {
    this.parent = parent;
    this.popup = popup;
  }

  @Override
  public void onClick(View view) {
    popup.dismiss();
    parent.parent.activity.onSongRemoved(parent.parent.selectedItem);
  }

}
