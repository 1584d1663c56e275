/*
 * Runs after a member action. It removes the selected member from the adapter and, only on
 * success, leaves delete mode and refreshes the list.
 */
package com.pelmezo.ktvdaren.activities;

class LeaveRefresher implements Runnable {
    final MemberRemoveClickListener item;

    LeaveRefresher(MemberRemoveClickListener item) {
        this.item = item;
    }

    @Override
    public void run() {
        if (item.holder.adapter.activity.adapter.removeMember(item.holder.adapter.activity.selectedMember)) {
            item.holder.adapter.activity.deleteMode = false;
            item.holder.adapter.activity.adapter.notifyDataSetChanged();
        }
    }
}
