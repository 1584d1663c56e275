/*
 * Click listener for FenleidiangeTabActivity. It acts only when the clicked view is the top bar
 * back button, and then calls onBackPressed.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.R;

class TopbarBackClickListener implements View.OnClickListener {
  final FenleidiangeTabActivity activity;
  TopbarBackClickListener(FenleidiangeTabActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.topbar_btn_back)
      this.activity.onBackPressed();
  }
}
