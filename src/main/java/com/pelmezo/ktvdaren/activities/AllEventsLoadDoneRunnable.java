/*
 * Runnable that ends the pull-to-refresh state of the EventsAllActivity list, reaching the
 * activity through its parent loader.
 */
package com.pelmezo.ktvdaren.activities;

class AllEventsLoadDoneRunnable implements Runnable {
  final AllEventsLoadRunnable parent;
  AllEventsLoadDoneRunnable(AllEventsLoadRunnable parent) {
    this.parent = parent;
  }
  @Override
  public void run() {
    parent.activity.listView.onRefreshComplete();
  }
};
