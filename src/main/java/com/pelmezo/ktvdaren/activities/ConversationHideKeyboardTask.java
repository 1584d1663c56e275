package com.pelmezo.ktvdaren.activities;

class ConversationHideKeyboardTask implements Runnable {

  final ConversationActivity activity;

  ConversationHideKeyboardTask(ConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    if ((activity.inputMethodManager != null) && (activity.inputEdit != null)) {
      activity.inputMethodManager.hideSoftInputFromWindow(activity.inputEdit.getWindowToken(), 0);
    }
  }

}
