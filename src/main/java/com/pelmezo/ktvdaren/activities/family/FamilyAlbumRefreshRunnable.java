/*
 * When run, calls loadAlbumPage(null, 0) on the activity's album adapter, so the reload can be
 * posted as a task.
 */
package com.pelmezo.ktvdaren.activities.family;

class FamilyAlbumRefreshRunnable implements Runnable {

    final FamilyAlbumActivity owner;

    FamilyAlbumRefreshRunnable(FamilyAlbumActivity activity) {
        this.owner = activity;
    }

    @Override
    public void run() {
        owner.albumAdapter.loadAlbumPage(null,
                0);
    }

}
