/*
 * Run on the UI thread by BindConfigThread when parseQrCode rejects the config; shows a short
 * failure toast through ToastUtils and then the bind button again.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class BindErrorToastRunnable implements Runnable {
    final BindConfigThread owner;

    BindErrorToastRunnable(BindConfigThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        ToastUtils.showShort(this.owner.activity, "二维码提供的信息有误，绑定失败");
        this.owner.activity.showBindButton();
    }
}
