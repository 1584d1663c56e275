/*
 * Runnable that calls submitSignup on the EventActivityGroup held by its GroupLoadListener.
 */
package com.pelmezo.ktvdaren.activities;

class GroupRefreshRunnable implements Runnable {
  final GroupLoadListener listener;
  GroupRefreshRunnable(GroupLoadListener holder) {
    listener = holder;
  }
  @Override
  public void run() {
    listener.group.submitSignup();
  }
};
