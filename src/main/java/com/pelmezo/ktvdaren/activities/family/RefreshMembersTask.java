/*
 * Runnable that reloads the family member list through the members adapter's
 * loadMembersInBackground.
 */
package com.pelmezo.ktvdaren.activities.family;

class RefreshMembersTask implements Runnable {
    final FamilyMembersActivity owner;

    RefreshMembersTask(FamilyMembersActivity activity) {
        this.owner = activity;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.membersAdapter.loadMembersInBackground();
    }
}
