/*
 * Completion callback that marks the list view's pull-to-refresh as complete, reaching the
 * activity through ListRefreshTask.
 */
package com.pelmezo.ktvdaren.activities;

class ListStopTask implements Runnable
{
    final ListRefreshTask outer;

    ListStopTask(ListRefreshTask outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.activity.listView.onRefreshComplete();
    }
}
