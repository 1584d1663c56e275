/*
 * Runnable that completes the pull-to-refresh state of the list view owned by the
 * AccompanyLoadRunnable's activity.
 */
package com.pelmezo.ktvdaren.activities;

class ListRefreshRunnable2 implements Runnable {
  final AccompanyLoadRunnable owner;

  ListRefreshRunnable2(AccompanyLoadRunnable owner) {
    this.owner = owner;
  }
  @Override
  public void run() {
    this.owner.activity.listView.onRefreshComplete();
  }
}
