/*
 * Pull-to-refresh listener for the rank tab. onRefresh only asks the parent FamilyActivityGroup to
 * refresh its subpage margins. It does so only when the parent is of that type and this activity's
 * id equals the group's current child id. onReset does nothing.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdaren.model.PullToRefreshListView;

class FamilyRankRefreshListener implements PullToRefreshListView.OnRefreshListener {
  final FamilyRankTabActivity activity;

  FamilyRankRefreshListener(FamilyRankTabActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onRefresh() {
    if (!(activity.getParentGroup() == null)
        && activity.getParentGroup() instanceof FamilyActivityGroup
        && activity.getActivityId() == ((FamilyActivityGroup)activity
            .getParentGroup()).getCurrentChildId()) {
      ((FamilyActivityGroup)activity.getParentGroup())
          .refreshSubpageMargins();
    }
  }

  @Override
  public void onReset() {

  }
}
