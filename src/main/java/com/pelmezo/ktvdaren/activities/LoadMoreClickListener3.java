/*
 * Footer click handler for EventsAllActivity that starts a mode 1 (append) load of the next page.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class LoadMoreClickListener3 implements View.OnClickListener {
  final EventsAllActivity activity;
  LoadMoreClickListener3(EventsAllActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View v) {
    ListFooterLoadView view = (ListFooterLoadView)v;
    // Only a footer whose status is 2 reacts, and taps in any other state are ignored. The footer
    // switches to its loading look before the page is requested.
    if (view.getStatus() == 2) {
      view.showLoading();
      this.activity.loadEvents(null, 1);
    }
  }
};
