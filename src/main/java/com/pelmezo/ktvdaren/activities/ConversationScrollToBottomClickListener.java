package com.pelmezo.ktvdaren.activities;

import android.view.View;

class ConversationScrollToBottomClickListener implements View.OnClickListener {

  final ConversationActivity activity;

  ConversationScrollToBottomClickListener(ConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    if (activity.messageListView != null) {
      // The header count is added so the selection lands past the last message row.
      activity.messageListView.setSelection(activity.messageAdapter.getCount()
          + activity.messageListView.getHeaderViewsCount());
    }
  }

}
