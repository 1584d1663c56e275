/*
 * Runs after a member action. It removes the selected member and, only on success, calls
 * onAdminRemoved if that member was an admin, then leaves delete mode and refreshes.
 */
package com.pelmezo.ktvdaren.activities;

class QuitRefresher implements Runnable {
    final MemberRemoveClickListener item;

    QuitRefresher(MemberRemoveClickListener item) {
        this.item = item;
    }

    @Override
    public void run() {
        if (item.holder.adapter.activity.adapter.removeMember(item.holder.adapter.activity.selectedMember)) {
            if (item.holder.adapter.activity.selectedMember.isAdmin())
                item.holder.adapter.onAdminRemoved();
            item.holder.adapter.activity.deleteMode = false;
            item.holder.adapter.activity.adapter.notifyDataSetChanged();
        }
    }
}
