/*
 * Shows a short toast saying the space screen is already shown. It uses the activity reached
 * through the WoTabTask it was built with.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class ShowSpaceToastRunnable implements Runnable {

    final MainActivityGroup.WoTabTask group;

    ShowSpaceToastRunnable(MainActivityGroup.WoTabTask group) {
        this.group = group;
    }

    @Override
    public void run() {
        ToastUtils.showShort(group.activity, "现在已是空间界面！");
    }
}
