/*
 * Run on the UI thread by BindConfigThread when the config download returns nothing; shows a short
 * binding-failed toast and brings back the bind button.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class BindFailedToastRunnable implements Runnable {
    final BindConfigThread owner;

    BindFailedToastRunnable(BindConfigThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        ToastUtils.showShort(this.owner.activity, "绑定失败");
        this.owner.activity.showBindButton();
    }
}
