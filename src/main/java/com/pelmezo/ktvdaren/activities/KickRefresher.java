/*
 * Runs after a kick. It removes the selected member from the adapter and, only if removal
 * succeeded, leaves delete mode and refreshes the list.
 */
package com.pelmezo.ktvdaren.activities;

class KickRefresher implements Runnable {
    final MemberRemoveClickListener item;

    KickRefresher(MemberRemoveClickListener item) {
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
