/*
 * Lets a tap on the list footer fetch the next page of chorus works.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class ChorusZuopinFooterClickListener implements View.OnClickListener {

  final ChorusZuopinActivity activity;

  ChorusZuopinFooterClickListener(ChorusZuopinActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    ListFooterLoadView footerView = (ListFooterLoadView) view;
    // Only status 2 acts. The activity is told scrolling is idle, the footer shows loading, then
    // page mode 1 is requested.
    if (footerView.getStatus() == 2) {
      activity.onScrollIdle();
      footerView.showLoading();
      activity.adapter.loadPage(null, 1);
    }
  }

}
