/*
 * Runnable that calls submitSignup directly on the given EventActivityGroup.
 */
package com.pelmezo.ktvdaren.activities;

class GroupRefreshTask implements Runnable {
  final EventActivityGroup group;
  GroupRefreshTask(EventActivityGroup group) {
    this.group = group;
  }
  @Override
  public void run() {
    group.submitSignup();
  }
};
