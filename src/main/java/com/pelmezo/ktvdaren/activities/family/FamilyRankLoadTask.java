/*
 * Runnable that asks the rank adapter for a mode 0 load, with no completion callback.
 */
package com.pelmezo.ktvdaren.activities.family;

class FamilyRankLoadTask implements Runnable {
  final FamilyRankTabActivity activity;

  FamilyRankLoadTask(FamilyRankTabActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.adapter.loadRank(null, 0);    
  }
}
