/*
 * Runnable that reloads the events through the EventsActivity adapter, passing no completion
 * callback.
 */
package com.pelmezo.ktvdaren.activities;

class AdapterClearRunnable implements Runnable {
  final EventsActivity activity;
  AdapterClearRunnable(EventsActivity activity) {
    this.activity = activity;
  }
  @Override
  public void run() {
    this.activity.adapter.loadEvents(null);
  }
};
