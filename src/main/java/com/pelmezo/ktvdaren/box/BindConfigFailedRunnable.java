/*
 * Posted to the UI thread by BindConfigAtyThread when the downloaded text is not valid JSON, so
 * the bind button shows again.
 */
package com.pelmezo.ktvdaren.box;

class BindConfigFailedRunnable implements Runnable {
    final BindConfigAtyThread owner;

    BindConfigFailedRunnable(BindConfigAtyThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.showBindButton();
    }
}
