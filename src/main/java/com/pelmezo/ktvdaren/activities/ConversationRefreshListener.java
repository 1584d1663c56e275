/*
 * Connects the conversation's pull-to-refresh list to message loading. Pull-down does nothing;
 * pull-up is handled below.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.PullToRefreshListView;

class ConversationRefreshListener implements PullToRefreshListView.OnRefreshListener {

  final ConversationActivity activity;

  ConversationRefreshListener(ConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPullDown() {
  }

  /**
   * Pull-up loads older messages. The footer's loading state prevents overlapping loads.
   */
  @Override
  public void onPullUp() {
    if (!activity.footerLoadView.isLoading()) {
      activity.footerLoadView.showLoading();
      // Uses LOAD_FORWARD with the session id and an empty query, the same call that a footer tap
      // makes.
      activity.messageAdapter.searchMessages(ConversationActivity.MessageAdapter.LOAD_FORWARD, activity.sessionId, "");
    }
  }

}
