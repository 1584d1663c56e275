/*
 * A Runnable that calls the activity's loadPage with a null callback, so nothing extra runs when
 * the request ends.
 */
package com.pelmezo.ktvdaren.box;

/**
 * Loads the first page of the artist's songs, without ending a pull-to-refresh.
 */
class ArtistSongLoadTask implements Runnable {
    final ThunderBoxArtistSongActivity activity;

    ArtistSongLoadTask(ThunderBoxArtistSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadPage(null, 0);
    }
}
