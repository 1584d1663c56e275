/*
 * Posted runnable that asks the input method manager to show the soft keyboard for the message
 * input. It does nothing if either is missing.
 */
package com.pelmezo.ktvdaren.activities;

class ConversationShowKeyboardTask implements Runnable {

  final ConversationActivity activity;

  ConversationShowKeyboardTask(ConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    if ((activity.inputMethodManager != null) && (activity.inputEdit != null)) {
      activity.inputMethodManager.showSoftInput(activity.inputEdit, 0);
    }
  }

}
