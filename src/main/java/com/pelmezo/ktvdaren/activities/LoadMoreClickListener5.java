/*
 * Handles clicks on the blacklist footer. Only when the footer's status is 2 does it switch the
 * footer to loading and ask the adapter for more data with argument 1; a reload passes 0 instead.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class LoadMoreClickListener5 implements View.OnClickListener {

    final MoreBlacklistActivity activity;

    LoadMoreClickListener5(MoreBlacklistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The click target must be the ListFooterLoadView itself; any other view fails this cast.
        ListFooterLoadView footer = (ListFooterLoadView) v;
        final int status = footer.getStatus();
        final int bottomMargin = footer.getBottom();
        if (status == 2)//点击加载更多
        {
            footer.showLoading();
            activity.adapter.loadData(null, 1);
        }
    }
}
