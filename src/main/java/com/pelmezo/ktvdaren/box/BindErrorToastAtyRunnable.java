/*
 * Posted by BindConfigAtyThread when parseQrCode returns null; shows the bad-code failure toast
 * and then the bind button, on the UI thread.
 */
package com.pelmezo.ktvdaren.box;

class BindErrorToastAtyRunnable implements Runnable {
    final BindConfigAtyThread owner;

    BindErrorToastAtyRunnable(BindConfigAtyThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.showToast("二维码提供的信息有误，绑定失败");
        this.owner.activity.showBindButton();
    }
}
