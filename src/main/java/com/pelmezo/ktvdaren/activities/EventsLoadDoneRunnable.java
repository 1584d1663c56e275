package com.pelmezo.ktvdaren.activities;

/**
 * Completion callback that stops the pull-to-refresh indicator.
 */
class EventsLoadDoneRunnable implements Runnable {
  final EventsLoadRunnable parent;
  EventsLoadDoneRunnable(EventsLoadRunnable parent) {
    this.parent = parent;
  }
  @Override
  public void run() {
    this.parent.activity.listView.onRefreshComplete();
  }
 };
