/*
 * Calls loadData with argument 0 on the keyword adapter when searchMode is 3, or on the area
 * adapter otherwise, and passes ShopLoadDoneRunnable to end the refresh indicator.
 */
package com.pelmezo.ktvdaren.activities;

class ShopLoadRunnable implements Runnable {
    final KtvshopsActivity activity;

    ShopLoadRunnable(KtvshopsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ShopLoadDoneRunnable done = new ShopLoadDoneRunnable(this);
        if (activity.searchMode == 3) {
            activity.keywordAdapter.loadData(done, 0);
        } else {
            activity.areaAdapter.loadData(done, 0);
        }
    }
}
