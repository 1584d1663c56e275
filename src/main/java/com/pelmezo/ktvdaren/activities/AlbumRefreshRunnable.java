/*
 * Body of the refresh thread started by AlbumRefreshTask: it logs an analytics event, then
 * requests the first page in mode 0 with a done callback that notifies the task's container.
 */
package com.pelmezo.ktvdaren.activities;

class AlbumRefreshRunnable implements Runnable {

    final AlbumRefreshTask task;

    AlbumRefreshRunnable(final AlbumRefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        final Runnable runnable = new AlbumRefreshDoneRunnable(this);
        com.umeng.analytics.MobclickAgent.onEvent(task.activity,
                "GC_RENQI_TOP_REFRESH");
        task.activity.loadPage(runnable, 0);
    }
}
