/*
 * Deferred task that clears the scroll view's selectionPending flag and then calls
 * selectionChanged, so the view sees no pending selection.
 */
package com.pelmezo.ktvdaren.model;

class ScrollFinishRunnable implements Runnable {
    final BasicScrollView scrollView;

    ScrollFinishRunnable(BasicScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.selectionPending = false;
        scrollView.selectionChanged();
    }
}
