/*
 * Click listener that closes its EventInfoActivity by calling finish, whichever view was clicked.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
  final EventInfoActivity activity;
  FinishOnClickListener(EventInfoActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View v) {
    this.activity.finish();
  }
}
