/*
 * Handles taps on the rank list footer. Only when the footer's status is 2 does it show loading
 * and ask the adapter for a rank page in mode 1, with no completion callback.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class FamilyRankFooterClickListener implements View.OnClickListener {
  final FamilyRankTabActivity activity;

  FamilyRankFooterClickListener(FamilyRankTabActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    ListFooterLoadView flv = (ListFooterLoadView)view;
    int status = flv.getStatus();
    if(status == 2) {
      flv.showLoading();
      activity.adapter.loadRank(null, 1);
    }
  }
}
