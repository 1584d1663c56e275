/*
 * Runnable that calls updateLyric on its LrcShowListView each time it runs, so lyric refreshes can
 * be posted.
 */
package com.pelmezo.ktvdaren.model;

class LrcRefreshRunnable implements Runnable {
    final LrcShowListView view;

    LrcRefreshRunnable(LrcShowListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.updateLyric();
    }
}
