/*
 * Reloads the hot chorus-request list in mode 0 without a completion callback.
 */
package com.pelmezo.ktvdaren.activities;

class ChorusRequestHotReloadTask implements Runnable {

  final ChorusRequestHotActivity activity;

  ChorusRequestHotReloadTask(ChorusRequestHotActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.adapter.loadRemote(null, 0);
  }

}
