/*
 * Runnable that asks the chorus works adapter for page mode 0, with no completion callback.
 */
package com.pelmezo.ktvdaren.activities;

class ChorusZuopinLoadTask implements Runnable {

  final ChorusZuopinActivity activity;

  ChorusZuopinLoadTask(ChorusZuopinActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.adapter.loadPage(null, 0);
  }

}
