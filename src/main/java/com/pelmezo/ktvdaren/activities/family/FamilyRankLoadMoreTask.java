/*
 * Runnable that loads the rank list in mode 0. It passes a FamilyRankRefreshCallback as the
 * completion Runnable, and that callback closes rankList's pull-to-refresh state.
 */
package com.pelmezo.ktvdaren.activities.family;

class FamilyRankLoadMoreTask implements Runnable {
  final FamilyRankTabActivity activity;

  FamilyRankLoadMoreTask(FamilyRankTabActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    FamilyRankRefreshCallback refreshCallback = new FamilyRankRefreshCallback(this);
    activity.adapter.loadRank(refreshCallback, 0);
  }
}
