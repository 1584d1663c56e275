package com.pelmezo.ktvdaren.activities;

import android.view.View;

/**
 * Posted to reveal the message list after layout.
 */
class ConversationShowListTask implements Runnable {

  final ConversationActivity activity;

  ConversationShowListTask(ConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.listPanel.setVisibility(View.VISIBLE);
  }

}
