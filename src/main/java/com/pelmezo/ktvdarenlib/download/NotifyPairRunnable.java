/*
 * Passes one taskId and progress pair to every listener in manager.progressListeners through
 * onProgress, in list order.
 */
package com.pelmezo.ktvdarenlib.download;

class NotifyPairRunnable implements Runnable {

    final int taskId;
    final int progress;
    final AccompanyDownloadManager manager;

    NotifyPairRunnable(AccompanyDownloadManager manager, int taskId, int progress) {

        this.manager = manager;
        this.taskId = taskId;
        this.progress = progress;
    }

    @Override
    public void run() {

        // The size is read once, so listeners added during dispatch are not called this time.
        for (int i = 0, size = manager.progressListeners.size(); i < size; i++) {

            manager.progressListeners.get(i).onProgress(taskId, progress);
        }
    }
}
