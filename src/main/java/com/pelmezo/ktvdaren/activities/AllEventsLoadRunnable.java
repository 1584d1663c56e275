/*
 * Starts a mode 0 (replace) events load in EventsAllActivity, with a callback that completes the
 * list's pull-to-refresh.
 */
package com.pelmezo.ktvdaren.activities;

class AllEventsLoadRunnable implements Runnable {
  final EventsAllActivity activity;
  AllEventsLoadRunnable(EventsAllActivity activity) {
    this.activity = activity;
  }
  @Override
  public void run() {
    AllEventsLoadDoneRunnable cb = new AllEventsLoadDoneRunnable(this);
    activity.loadEvents(cb, 0);
  }
};
