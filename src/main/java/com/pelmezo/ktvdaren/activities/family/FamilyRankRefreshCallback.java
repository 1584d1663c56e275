/*
 * Completion Runnable that ends the pull-to-refresh state of rankList. It reaches the activity
 * through the FamilyRankLoadMoreTask that created it.
 */
package com.pelmezo.ktvdaren.activities.family;

class FamilyRankRefreshCallback implements Runnable {
  final FamilyRankLoadMoreTask parent;

  FamilyRankRefreshCallback(FamilyRankLoadMoreTask parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    parent.activity.rankList.onRefreshComplete();
  }
}
