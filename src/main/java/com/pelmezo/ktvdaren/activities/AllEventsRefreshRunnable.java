/*
 * Starts a mode 0 (replace) events load in EventsAllActivity with no completion callback.
 */
package com.pelmezo.ktvdaren.activities;

class AllEventsRefreshRunnable implements Runnable {
  final EventsAllActivity activity;
  AllEventsRefreshRunnable(EventsAllActivity activity) {
    this.activity = activity;
  }
  @Override
  public void run() {
    activity.loadEvents(null, 0);
  }
};
