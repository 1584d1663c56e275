/*
 * Jumps the conversation list to its end when tapped.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class ConversationScrollToBottomClickListener implements View.OnClickListener {

  final ConversationActivity activity;

  ConversationScrollToBottomClickListener(ConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    if (activity.listView != null) {
      // Header rows are added to the message count because list positions include headers. The
      // target is the position just after the last message.
      activity.listView.setSelection(activity.messageAdapter.getCount()
          + activity.listView.getHeaderViewsCount());
    }
  }

}
