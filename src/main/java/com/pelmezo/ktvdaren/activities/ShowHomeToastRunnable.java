/*
 * Shows a short toast on MainActivityGroup telling the user they are already on the home page.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class ShowHomeToastRunnable implements Runnable {

    final MainActivityGroup activity;

    ShowHomeToastRunnable(MainActivityGroup activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ToastUtils.showShort(activity, "现在已是首页！");
    }
}
