package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;

/**
 * Listens for download task changes and hands an adapter refresh to the UI thread through
 * RefreshAdapterRunnable, since adapter changes must be made there.
 */
class ActivityRefreshListener implements AccompanyDownloadManager.TaskChangeListener
{
    final YidianTabActivity activity;

    ActivityRefreshListener(YidianTabActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onTasksChanged()
    {
        activity.runOnUiThread( new RefreshAdapterRunnable(this) );
    }
}
