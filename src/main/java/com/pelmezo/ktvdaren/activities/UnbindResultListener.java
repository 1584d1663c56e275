/*
 * Umeng client listener for an unbind request. Status 200 shows a success toast and any other
 * status shows a failure toast; in both cases the platform list is refreshed.
 */
package com.pelmezo.ktvdaren.activities;

import android.widget.Toast;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class UnbindResultListener implements SocializeListeners.SocializeClientListener
{

    final BindingSharePlatformActivity activity;

    UnbindResultListener(BindingSharePlatformActivity in)
    {
        activity = in;
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onComplete(int status, SocializeEntity entity)
    {
        if(status == 200)
        {
            Toast.makeText(activity, "解绑成功", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(activity, "解绑失败", Toast.LENGTH_SHORT).show();
        }
        // Refreshing in both cases makes the list show the platform's current binding state.
        activity.platformAdapter.notifyDataSetChanged();
    }
}
