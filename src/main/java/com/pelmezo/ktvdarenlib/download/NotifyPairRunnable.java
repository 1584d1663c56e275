package com.pelmezo.ktvdarenlib.download;

/**
 * Delivers one progress pair to every progress listener.
 */
class NotifyPairRunnable implements Runnable {

    final int firstValue;
    final int secondValue;
    final AccompanyDownloadManager manager;

    NotifyPairRunnable(AccompanyDownloadManager manager, int firstValue, int secondValue) {

        this.manager = manager;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public void run() {

        // The size is read once, so listeners added during the loop are not called this round.
        for (int i = 0, size = manager.progressListeners.size(); i < size; i++) {

            manager.progressListeners.get(i).onProgress(firstValue, secondValue);
        }
    }
}
