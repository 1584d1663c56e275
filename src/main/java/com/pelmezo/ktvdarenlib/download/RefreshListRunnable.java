/*
 * Rebuilds manager.tasks from the first min(count, maxCount) entries of manager.loadedTasks. It
 * then drops loadedTasks and tells every TaskChangeListener that the list changed.
 */
package com.pelmezo.ktvdarenlib.download;

import com.pelmezo.ktvdarenlib.model.AccompanyTrack;

import java.util.ArrayList;

class RefreshListRunnable implements Runnable {

    final int count;
    final int maxCount;
    final AccompanyDownloadManager manager;

    RefreshListRunnable(AccompanyDownloadManager manager, int count, int maxCount) {

        this.manager = manager;
        this.count = count;
        this.maxCount = maxCount;
    }

    @Override
    public void run() {

        if (manager.tasks != null)
            manager.tasks.clear();
        else
            manager.tasks = new ArrayList<AccompanyTrack>();

        // Example: count 30 and maxCount 20 copy 20 tracks, so loadedTasks must hold at least that
        // many; with a null loadedTasks the list ends up empty.
        for (int i = 0, size = Math.min(count, maxCount); i < size; i++) {

            if (manager.loadedTasks != null)
                manager.tasks.add(manager.loadedTasks[i]);
        }

        // Cleared so a loaded batch is applied to the list only once.
        manager.loadedTasks = null;

        if (manager.changeListeners != null) {

            for (AccompanyDownloadManager.TaskChangeListener listener : manager.changeListeners) {

                listener.onTasksChanged();
            }
        }
    }
}
