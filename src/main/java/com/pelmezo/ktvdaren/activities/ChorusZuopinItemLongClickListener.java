/*
 * Shows an operations popup at the bottom of the screen when a chorus work is long-pressed. The
 * pressed item is kept in selectedItem, which the delete, cancel and confirm listeners later read
 * through their parent links.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdarenlib.model.UserProfile3;

class ChorusZuopinItemLongClickListener implements AdapterView.OnItemLongClickListener {

  final ChorusZuopinActivity activity;
  /**
   * Overwritten on every long-press, so the popups act on the item pressed most recently.
   */
  UserProfile3 selectedItem;

  ChorusZuopinItemLongClickListener(ChorusZuopinActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
      long id) {
    boolean consumed;

    // The item is cast straight to UserProfile3. A null item leaves nothing to act on, yet the
    // press is still consumed.
    selectedItem = (UserProfile3) activity.listView.getItemAtPosition(position);
    if (selectedItem == null) {
      consumed = true;
    } else {
      LayoutInflater inflater = LayoutInflater.from(activity);
      LinearLayout layout = (LinearLayout) inflater.inflate(
          R.layout.chorus_zuopin_operate_popup, null);
      FrameLayout.LayoutParams layoutParams
          = new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT,
              FrameLayout.LayoutParams.WRAP_CONTENT,
              Gravity.BOTTOM);
      AnimatedPopup popup = new AnimatedPopup(activity,
          layout, layoutParams,
          R.anim.trans_up_in, R.anim.trans_down_out);

      // Only the delete button is wired here; a tap on it hands this listener and the popup to
      // ChorusZuopinDeleteClickListener.
      Button deleteButton
          = (Button) layout.findViewById(
              R.id.chorus_zuopin_bttn_delete);
      deleteButton.setOnClickListener(
          new ChorusZuopinDeleteClickListener(
              this, popup));

      View decor = activity.getWindow().getDecorView();
      popup.showAtLocation(decor, Gravity.CENTER, 0, 0);

      // Returns true after showing the popup, so no normal click follows.
      consumed = true;
    }
    return consumed;
  }

}
