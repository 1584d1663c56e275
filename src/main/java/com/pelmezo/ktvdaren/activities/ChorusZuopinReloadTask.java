/*
 * Reloads the chorus works list in mode 0 and passes a refresh task that closes the
 * pull-to-refresh indicator.
 */
package com.pelmezo.ktvdaren.activities;

class ChorusZuopinReloadTask implements Runnable {

  final ChorusZuopinActivity activity;

  ChorusZuopinReloadTask(ChorusZuopinActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    final ChorusZuopinRefreshTask next
        = new ChorusZuopinRefreshTask(this);
    activity.adapter.loadPage(next, 0);
  }

}
