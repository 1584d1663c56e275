/*
 * Reloads the home list with arguments 0 and true, handing over a HomeListRefreshRunnable as the
 * completion callback that ends the list's refresh state.
 */
package com.pelmezo.ktvdaren.activities.live;

class HomeRefreshRunnable implements Runnable {

    final LiveHomeAty activity;

    HomeRefreshRunnable(LiveHomeAty activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HomeListRefreshRunnable content = new HomeListRefreshRunnable(this);
        this.activity.reloadList(content, 0, true);
    }

}
