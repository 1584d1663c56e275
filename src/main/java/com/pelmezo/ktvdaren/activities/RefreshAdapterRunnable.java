package com.pelmezo.ktvdaren.activities;

class RefreshAdapterRunnable implements Runnable
{
    final ActivityRefreshListener listener;

    RefreshAdapterRunnable(ActivityRefreshListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        // The adapter may still be null when a task change arrives, so it is checked before
        // use.
        if (listener.activity.adapter != null)
        {
            listener.activity.adapter.notifyDataSetChanged();
        }
    }
}
