/*
 * Completion callback for the hot list refresh: it closes the pull-to-refresh indicator on the
 * activity, which it reaches through its parent task.
 */
package com.pelmezo.ktvdaren.activities;

class ChorusRequestHotStopTask implements Runnable {

  final ChorusRequestHotRefreshTask parent;

  ChorusRequestHotStopTask(ChorusRequestHotRefreshTask parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    parent.activity.listView.onRefreshComplete();
  }

}
