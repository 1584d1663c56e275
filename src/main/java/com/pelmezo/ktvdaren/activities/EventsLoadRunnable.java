package com.pelmezo.ktvdaren.activities;

/**
 * Starts an adapter refresh that ends the list's refresh animation when it is done.
 */
class EventsLoadRunnable implements Runnable {
  final EventsActivity activity;
  EventsLoadRunnable(EventsActivity activity) {
    this.activity = activity;
  }
  @Override
  public void run() {
    EventsLoadDoneRunnable cb = new EventsLoadDoneRunnable(this);
    activity.adapter.loadEvents(cb);
  }
 };
