/*
 * Reloads the first album page (mode 0) with no completion callback, then calls fetchAlbumNames.
 */
package com.pelmezo.ktvdaren.activities;

class ReloadAlbumsRunnable implements Runnable {
    final PhotoAlbumAllActivity2 activity;

    ReloadAlbumsRunnable(final PhotoAlbumAllActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadPage(null, 0);
        activity.fetchAlbumNames();
    }
}
