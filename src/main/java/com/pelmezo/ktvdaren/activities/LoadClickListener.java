/*
 * Retry click for the profile load. It re-enables and shows the loading progress and hides the
 * footer status view. It then reloads common user info: without a crypt id when woStatus is 1,
 * with userCryptId when it is 2, and not at all for other values.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class LoadClickListener implements View.OnClickListener
{
    final NewKongJianTabAty owner;

    LoadClickListener(NewKongJianTabAty owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        owner.loadingProgress.setEnable(true);
        owner.loadingProgress.showLoading("正在加载数据...",
                0);
        owner.footerStatusView.setVisibility(View.GONE);
        if (owner.woStatus == 1)
        {
            owner.loadUserCommonInfo(null, owner.selfUserId);
        }
        else if (owner.woStatus == 2)
        {
            owner.loadUserCommonInfo(owner.userCryptId,
                    owner.selfUserId);
        }
    }
}
