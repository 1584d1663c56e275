package com.pelmezo.ktvdaren.activities;

import android.view.View;

/**
 * Posted to reveal the more panel once the keyboard has gone.
 */
class ConversationShowListTask implements Runnable {

  final ConversationActivity activity;

  ConversationShowListTask(ConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.morePanel.setVisibility(View.VISIBLE);
  }

}
