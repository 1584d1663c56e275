/*
 * Asks the FenleidiangeTabActivity adapter to fetch its remote data again, with no completion
 * callback.
 */
package com.pelmezo.ktvdaren.activities;

class FenleiRefreshRunnable implements Runnable {
  final FenleidiangeTabActivity activity;

  FenleiRefreshRunnable(FenleidiangeTabActivity activity) {
    this.activity = activity;
  }
  @Override
  public void run() {
    this.activity.adapter.fetchRemoteData(null);
  }
}
