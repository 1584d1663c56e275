/*
 * Starts a fresh search and cancels the one this same instance started before, so only the latest
 * search from it stays in flight.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.util.ServiceRequest;

class MVSearchRunnable implements Runnable {
    final ThunderBoxMVSearchActivity activity;
    /**
     * Kept across runs; a new instance has no earlier handle to cancel, so the same instance must
     * be reused.
     */
    private ServiceRequest.RequestHandle searchHandle;

    MVSearchRunnable(ThunderBoxMVSearchActivity parent) {
        this.activity = parent;
        this.searchHandle = null;
    }

    @Override
    public void run() {
        if (null != searchHandle) {
            searchHandle.cancel();
        }
        searchHandle = activity.adapter.requestSearch(null, 0);
    }
}
