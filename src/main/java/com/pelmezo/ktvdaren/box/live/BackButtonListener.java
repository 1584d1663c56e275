/*
 * Click handler that closes the live room by finishing the activity it was built with.
 */
package com.pelmezo.ktvdaren.box.live;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
  final ThunderBoxLiveRoomAty activity;

  BackButtonListener(ThunderBoxLiveRoomAty activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
