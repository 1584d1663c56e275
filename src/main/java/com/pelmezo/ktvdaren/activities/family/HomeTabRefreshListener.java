/*
 * Reacts to pull-to-refresh on the home tab list by asking the parent FamilyActivityGroup to
 * refresh its subpage margins. Load-more does nothing.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdaren.model.PullToRefreshListView;

class HomeTabRefreshListener implements PullToRefreshListView.OnRefreshListener {
    final FamilyHomeTabActivity owner;

    HomeTabRefreshListener(FamilyHomeTabActivity activity) {
        this.owner = activity;
    }

    @Override // com.pelmezo.ktvdaren.model.PullToRefreshListView.OnRefreshListener
    public void onRefresh() {
        // Acts only when the parent is a FamilyActivityGroup and this activity is its current
        // child, so a refresh on a tab that is not current leaves the group alone.
        if (this.owner.getParentGroup() != null && (this.owner.getParentGroup() instanceof FamilyActivityGroup) && this.owner.getActivityId() == ((FamilyActivityGroup) this.owner.getParentGroup()).getCurrentChildId()) {
            ((FamilyActivityGroup) this.owner.getParentGroup()).refreshSubpageMargins();
        }
    }

    @Override // com.pelmezo.ktvdaren.model.PullToRefreshListView.OnRefreshListener
    public void onLoadMore() {
    }
}
