/*
 * Puts a track at the front of manager.tasks, then calls updateProgress for the given position
 * with zero versions, and then tells every TaskChangeListener. The track always goes to index 0;
 * position is used only for the progress call.
 */
package com.pelmezo.ktvdarenlib.download;

import com.pelmezo.ktvdarenlib.model.AccompanyTrack;

class InsertItemRunnable implements Runnable {

    final AccompanyTrack item;
    final int position;
    final AccompanyDownloadManager manager;

    InsertItemRunnable(AccompanyDownloadManager manager, AccompanyTrack item, int position){

        this.manager = manager;
        this.item = item;
        this.position = position;
    }

    @Override
    public void run() {

        manager.tasks.add(0, item);
        manager.updateProgress(position, 0, 0, 0);
        // A null listener list skips notification; the insert and progress call have already
        // happened.
        if (manager.changeListeners != null) {

            for (AccompanyDownloadManager.TaskChangeListener listener : manager.changeListeners) {

                listener.onTasksChanged();
            }
        }
    }
}
