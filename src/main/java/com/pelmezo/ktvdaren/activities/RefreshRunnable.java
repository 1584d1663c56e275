/*
 * Shows the failure toast of the AccompanyErrorSubmitTask it wraps; it refreshes nothing.
 */
package com.pelmezo.ktvdaren.activities;

class RefreshRunnable implements Runnable {
    final AccompanyErrorSubmitTask target;

    RefreshRunnable(AccompanyErrorSubmitTask target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.showFailureToast();
    }
}
