/*
 * Resets the room screen to page index 1 and loads that page.
 */
package com.pelmezo.ktvdaren.box;

class RoomLoadRunnable implements Runnable {

    final ThunderBoxRoomAty activity;

    RoomLoadRunnable(ThunderBoxRoomAty activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setPageIndex(1);
        activity.loadPage(activity.getPageIndex());
    }
}
