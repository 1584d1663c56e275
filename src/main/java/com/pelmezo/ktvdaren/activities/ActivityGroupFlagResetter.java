/*
 * Runnable that, when run, sets the given group's exitPending flag back to false; it keeps no
 * other state.
 */
package com.pelmezo.ktvdaren.activities;

class ActivityGroupFlagResetter implements Runnable {

    final AbstractActivityGroup group;

    ActivityGroupFlagResetter(AbstractActivityGroup group) {
        this.group = group;
    }

    @Override
    public void run() {
        group.exitPending = false;
    }
}
