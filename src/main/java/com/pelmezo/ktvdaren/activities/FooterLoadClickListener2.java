/*
 * Footer click handler: only when the footer's status is 2 does it switch to loading and request
 * the next page with loadType 1 and no callback. Other statuses ignore the click.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class FooterLoadClickListener2 implements View.OnClickListener
{
    final AttentionFansTabActivity activity;

    FooterLoadClickListener2(AttentionFansTabActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        ListFooterLoadView lfv = (ListFooterLoadView) view;
        if (lfv.getStatus() == 2)
        {
            lfv.showLoading();
            // 附加操作,加载更多数据
            activity.adapter.requestData(null, 1);
        }
    }
}
