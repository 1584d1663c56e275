/*
 * Runnable that requests the list's first page (loadType 0) without a completion callback.
 */
package com.pelmezo.ktvdaren.activities;

class ListLoadTask implements Runnable
{
    final AttentionFansTabActivity activity;

    ListLoadTask(AttentionFansTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.requestData(null, 0);
    }
}
