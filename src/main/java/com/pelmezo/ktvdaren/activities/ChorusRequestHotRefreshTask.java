/*
 * Starts a mode 0 reload of the hot list, with a callback that closes the pull-to-refresh
 * indicator.
 */
package com.pelmezo.ktvdaren.activities;

class ChorusRequestHotRefreshTask implements Runnable {

  final ChorusRequestHotActivity activity;

  ChorusRequestHotRefreshTask(ChorusRequestHotActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // The stop task reaches the activity through this task.
    final ChorusRequestHotStopTask next
        = new ChorusRequestHotStopTask(this);
    activity.adapter.loadRemote(next, 0);
  }

}
