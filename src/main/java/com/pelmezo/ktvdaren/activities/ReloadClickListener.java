/*
 * Click handler that calls toggleComposer on the activity, the same as RefreshClickListener2.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class ReloadClickListener implements View.OnClickListener
{
    final NewKongJianTabAty owner;

    ReloadClickListener(NewKongJianTabAty owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        owner.toggleComposer();
    }
}
