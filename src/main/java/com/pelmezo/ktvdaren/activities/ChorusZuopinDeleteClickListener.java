/*
 * Runs when the delete button of the long-press popup is tapped. It closes that popup and stops
 * playback if the player is on the selected item. It then opens a second, bottom-anchored popup
 * that asks for confirmation. The cancel and delete buttons of that popup get their own listeners,
 * each holding this object and the new popup.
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

class ChorusZuopinDeleteClickListener implements View.OnClickListener {

  final ChorusZuopinItemLongClickListener parent;
  final AnimatedPopup popup;

  ChorusZuopinDeleteClickListener(ChorusZuopinItemLongClickListener parent,
      AnimatedPopup popup) {
    this.parent = parent;
    this.popup = popup;
  }

  @Override
  public void onClick(View view) {
    popup.dismiss();

    // The selected item's getGender() value is compared with the player's song id. On a match,
    // playback stops and playable is set back to true.
    if (parent.activity.player != null
        && parent.selectedItem.getGender() == parent.activity.player.getSongId()) {
      parent.activity.player.stop();
      parent.activity.playable = true;
    }

    LayoutInflater inflater = LayoutInflater.from(parent.activity);
    LinearLayout layout = (LinearLayout) inflater.inflate(
        R.layout.chorus_zuopin_delete_popup, null);
    FrameLayout.LayoutParams layoutParams
        = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM);
    AnimatedPopup nextPopup = new AnimatedPopup(parent.activity,
        layout, layoutParams,
        R.anim.trans_up_in, R.anim.trans_down_out);

    Button cancelButton
        = (Button) layout.findViewById(R.id.chorus_zuopin_bttn_cancel);
    Button deleteButton
        = (Button) layout.findViewById(R.id.chorus_zuopin_bttn_delete);
    cancelButton.setOnClickListener(new ChorusZuopinDeleteCancelListener(
        this, nextPopup));
    deleteButton.setOnClickListener(new ChorusZuopinDeleteConfirmListener(
        this, nextPopup));

    // The popup is anchored to the window's decor view, centred, so it shows over the whole
    // activity.
    View decor = parent.activity.getWindow().getDecorView();
    nextPopup.showAtLocation(decor, Gravity.CENTER, 0, 0);
  }

}
