/*
 * Requests the next page (mode 1) after setting cacheAfterLoadMore, so AlbumListResponseHandler
 * saves that page's album list to AlbumCache once.
 */
package com.pelmezo.ktvdaren.activities;

class EnableLoadMoreRunnable implements Runnable {

    final PhotoAlbumAllActivity2 activity;

    EnableLoadMoreRunnable(final PhotoAlbumAllActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cacheAfterLoadMore = true;
        activity.loadPage(null, 1);
    }
}
