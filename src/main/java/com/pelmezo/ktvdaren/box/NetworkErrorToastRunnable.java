/*
 * Posted by BindConfigAtyThread when the config request returns no data; asks the user to check
 * the network and shows the bind button again.
 */
package com.pelmezo.ktvdaren.box;

class NetworkErrorToastRunnable implements Runnable {
    final BindConfigAtyThread owner;

    NetworkErrorToastRunnable(BindConfigAtyThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.showToast("绑定失败，请检查网络连接");
        this.owner.activity.showBindButton();
    }
}
