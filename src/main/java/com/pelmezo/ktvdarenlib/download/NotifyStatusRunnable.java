package com.pelmezo.ktvdarenlib.download;

/**
 * Delivers one status triple to the first count status listeners.
 */
class NotifyStatusRunnable implements Runnable {

    final int firstValue;
    final int secondValue;
    final int thirdValue;
    final int count;
    final AccompanyDownloadManager manager;

    NotifyStatusRunnable(AccompanyDownloadManager manager, int count, int firstValue, int secondValue, int thirdValue) {

        this.manager = manager;
        this.count = count;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    @Override
    public void run() {

        // Count is fixed when the runnable is built; if listeners are removed before it runs,
        // get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < count; i++) {

            manager.statusListeners.get(i).onStatusChanged(firstValue, secondValue, thirdValue);
        }
    }
}
