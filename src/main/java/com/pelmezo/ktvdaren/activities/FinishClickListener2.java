/*
 * Click listener that closes the platform-binding activity by calling finish, so the clicked view
 * acts as a close button.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class FinishClickListener2 implements View.OnClickListener
{

    final BindingSharePlatformActivity activity;

    FinishClickListener2(BindingSharePlatformActivity in)
    {
        activity = in;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
