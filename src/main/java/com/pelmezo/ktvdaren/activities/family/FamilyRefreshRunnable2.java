/*
 * When run, sends imAdapter message 0 with empty text for the family conversation. It is skipped
 * until the adapter exists and conversationId is non-negative.
 */
package com.pelmezo.ktvdaren.activities.family;

class FamilyRefreshRunnable2 implements Runnable {

    final FamilyActivityGroup group;

    FamilyRefreshRunnable2(FamilyActivityGroup group) {
        this.group = group;
    }

    @Override
    public void run() {
        if (group.imAdapter != null && group.conversationId >= 0) {
            group.imAdapter.sendMessage(0, group.conversationId, "");
        }
    }

}
