/*
 * Loads earlier messages of the current session when the conversation footer is tapped.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class ConversationFooterClickListener implements View.OnClickListener {

  final ConversationActivity activity;

  ConversationFooterClickListener(ConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    ListFooterLoadView footerView = (ListFooterLoadView) view;
    int status = footerView.getStatus();
    // Status 2 or 3 qualifies, but only while the footer's bottom edge is at or below the list's
    // height.
    if (status == 2
        || status == 3) {
      if (footerView.getBottom() >= activity.listView.getHeight()) {
        footerView.showLoading();
        activity.messageAdapter.searchMessages(ConversationActivity.MessageAdapter.LOAD_FORWARD, activity.sessionId, "");
      }
    }
  }

}
