/*
 * Runs on the UI thread once UnbindThread's teardown is done and shows the welcome activity's scan
 * state.
 */
package com.pelmezo.ktvdaren.box;

class UnbindUiRunnable implements Runnable {
    final UnbindThread parent;

    UnbindUiRunnable(UnbindThread thread) {
        this.parent = thread;
    }

    @Override
    public void run() {
        this.parent.activity.showScanState();
    }
}
