/*
 * Deferred task that only asks the given scroll view to clear its pressed state.
 */
package com.pelmezo.ktvdaren.model;

class ScrollTickRunnable implements Runnable {
    final BasicScrollView scrollView;

    ScrollTickRunnable(BasicScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.clearPressedState();
    }
}
