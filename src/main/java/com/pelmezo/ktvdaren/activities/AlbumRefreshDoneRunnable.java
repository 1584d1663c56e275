/*
 * Completion callback for a pull-to-refresh: when run, it notifies the container of the
 * AlbumRefreshTask reached through its parent runnable.
 */
package com.pelmezo.ktvdaren.activities;

class AlbumRefreshDoneRunnable implements Runnable {

    final AlbumRefreshRunnable parent;

    AlbumRefreshDoneRunnable(final AlbumRefreshRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.task.notifyContainer();
    }
}
