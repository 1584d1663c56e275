/*
 * Runnable, posted through a handler, that asks the charm activity to load the badge image at the
 * given photo path.
 */
package com.pelmezo.ktvdaren.activities;

class CharmDataRunnable implements Runnable {
    final CharmListCallback parent;
    final String name;
    
    CharmDataRunnable(CharmListCallback parent, String name) {
        this.parent = parent;
        this.name = name;
    }
    
    @Override
    public void run() {
        parent.activity.loadBadgeImage(name);
    }
}
