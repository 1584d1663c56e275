/*
 * Callback that FirstPageLoader passes to loadPage; when run, it ends the list's pull-to-refresh
 * state.
 */
package com.pelmezo.ktvdaren.activities;

class RefreshCompleteRunnable implements Runnable {
    final FirstPageLoader loader;

    RefreshCompleteRunnable(FirstPageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.fragment.listView.onRefreshComplete();
    }
}
