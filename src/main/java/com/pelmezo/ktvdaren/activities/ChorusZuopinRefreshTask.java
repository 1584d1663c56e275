/*
 * Completion callback created by the reload task; it closes the list's pull-to-refresh indicator.
 */
package com.pelmezo.ktvdaren.activities;

class ChorusZuopinRefreshTask implements Runnable {

  final ChorusZuopinReloadTask parent;

  ChorusZuopinRefreshTask(ChorusZuopinReloadTask parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    parent.activity.listView.onRefreshComplete();
  }

}
