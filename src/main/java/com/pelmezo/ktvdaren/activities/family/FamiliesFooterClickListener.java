/*
 * Handles taps on the families list footer. Only when the footer's status is 2 or 3 does it switch
 * the footer to loading and request a page in mode 1, with no completion callback.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class FamiliesFooterClickListener implements View.OnClickListener {
  final FamiliesAty activity;
  FamiliesFooterClickListener(FamiliesAty activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View view) {
    ListFooterLoadView flv = (ListFooterLoadView) view;
    int status = flv.getStatus();
    if(status == 2 || status == 3) {
      flv.showLoading();
      // searchMode 3 pages the history adapter; every other value pages the family adapter.
      if(this.activity.searchMode == 3) {
        this.activity.historyAdapter.loadPage(null, 1);
      } else {
        this.activity.familyAdapter.loadPage(null, 1);
      }
    }
  }
}
