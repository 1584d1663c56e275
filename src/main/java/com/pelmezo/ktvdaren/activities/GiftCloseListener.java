/*
 * Click listener that closes the held GiftActivity by calling finish on every click.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class GiftCloseListener implements View.OnClickListener
{
    final GiftActivity activity;

    GiftCloseListener(GiftActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
