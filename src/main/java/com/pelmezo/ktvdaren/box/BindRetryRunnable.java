/*
 * Posted by BindConfigThread after the downloaded text fails to parse as JSON, to show the bind
 * button again on the UI thread.
 */
package com.pelmezo.ktvdaren.box;

class BindRetryRunnable implements Runnable {
    final BindConfigThread owner;

    BindRetryRunnable(BindConfigThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.showBindButton();
    }
}
