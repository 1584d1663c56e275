/*
 * Moves the conversation list to its end once posted.
 */
package com.pelmezo.ktvdaren.activities;

/**
 * Posted to show the newest message: selects the row past the last message.
 */
class ConversationScrollToBottomTask implements Runnable {

  final ConversationActivity activity;

  ConversationScrollToBottomTask(ConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // Does nothing until both the list and its adapter exist. Example: 10 messages behind 1 header
    // give position 11, which follows rows 1 to 10.
    if ((activity.listView != null) && (activity.messageAdapter != null)) {
      activity.listView.setSelection(activity.messageAdapter.getCount()
          + activity.listView.getHeaderViewsCount());
    }
  }

}
