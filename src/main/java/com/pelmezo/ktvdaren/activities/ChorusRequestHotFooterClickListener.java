/*
 * Handles taps on the hot chorus-request list footer by starting another remote load.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class ChorusRequestHotFooterClickListener implements View.OnClickListener {

  final ChorusRequestHotActivity activity;

  ChorusRequestHotFooterClickListener(ChorusRequestHotActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    ListFooterLoadView footerView = (ListFooterLoadView) view;
    // Only a footer in status 2 reacts. It is switched to loading before mode 1 is requested with
    // no completion callback.
    if (footerView.getStatus() == 2) {
      footerView.showLoading();
      activity.adapter.loadRemote(null, 1);
    }
  }

}
