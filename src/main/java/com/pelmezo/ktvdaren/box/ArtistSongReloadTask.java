/*
 * A Runnable that calls the activity's loadPage with a callback that closes the list's refresh
 * indicator, so the pull-to-refresh ends when the page request finishes.
 */
package com.pelmezo.ktvdaren.box;

/**
 * Pull-to-refresh of the artist's songs: reloads the first page and then closes the refresh hint.
 */
class ArtistSongReloadTask implements Runnable {
    final ThunderBoxArtistSongActivity activity;

    ArtistSongReloadTask(ThunderBoxArtistSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadPage(new Runnable() {
            @Override
            public void run() {
                activity.listView.onRefreshComplete();
            }
        }, 0);
    }
}
