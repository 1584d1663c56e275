/*
 * Pull-to-refresh task for the hot music list. It reloads page 1 through adapter.loadPage in mode
 * 0 and hands over a RefreshCompleteRunnable, which ends the list's refreshing state.
 */
package com.pelmezo.ktvdaren.activities;

class FirstPageLoader implements Runnable {
    final HotMusicFragment2 fragment;

    FirstPageLoader(HotMusicFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        RefreshCompleteRunnable callback = new RefreshCompleteRunnable(this);
        fragment.adapter.loadPage(callback, 0);
    }
}
