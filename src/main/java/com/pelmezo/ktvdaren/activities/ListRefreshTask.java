/*
 * Pull-to-refresh action: it reloads the first page (loadType 0) and passes a ListStopTask as the
 * completion callback, so the refresh indicator is ended afterwards.
 */
package com.pelmezo.ktvdaren.activities;

class ListRefreshTask implements Runnable
{
    final AttentionFansTabActivity activity;

    ListRefreshTask(AttentionFansTabActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        ListStopTask callback = new ListStopTask(this);
        activity.adapter.requestData(callback, 0);
    }
}
