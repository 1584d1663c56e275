/*
 * Shows a short toast on MainActivityGroup saying the square screen is already shown.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class ShowSquareToastRunnable implements Runnable {

    final MainActivityGroup activity;

    ShowSquareToastRunnable(MainActivityGroup activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ToastUtils.showShort(activity, "现在已是广场界面！");
    }
}
