/*
 * Calls onStatusChanged(taskId, state, progress) on the first count entries of
 * manager.statusListeners. count is fixed at construction and must not exceed the list size when
 * run.
 */
package com.pelmezo.ktvdarenlib.download;

class NotifyStatusRunnable implements Runnable {

    final int taskId;
    final int state;
    final int progress;
    final int count;
    final AccompanyDownloadManager manager;

    NotifyStatusRunnable(AccompanyDownloadManager manager, int count, int taskId, int state, int progress) {

        this.manager = manager;
        this.count = count;
        this.taskId = taskId;
        this.state = state;
        this.progress = progress;
    }

    @Override
    public void run() {

        for (int i = 0; i < count; i++) {

            manager.statusListeners.get(i).onStatusChanged(taskId, state, progress);
        }
    }
}
