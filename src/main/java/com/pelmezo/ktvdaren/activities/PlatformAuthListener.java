package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.umeng.socialize.a.a_2;
import com.umeng.socialize.bean.f;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Shows a toast for each authorisation outcome and refreshes the platform list only after
 * authorisation completes.
 */
class PlatformAuthListener implements SocializeListeners.UMAuthListener
{

    final BindingSharePlatformActivity activity;

    PlatformAuthListener(BindingSharePlatformActivity in)
    {
        activity = in;
    }

    @Override
    public void a(f platform)
    {

    }

    @Override
    public void a(a_2 e, f platform)
    {
        Toast.makeText(activity, "授权错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void a(Bundle val, f platform)
    {
        Toast.makeText(activity, "授权完成", Toast.LENGTH_SHORT).show();
        // The refresh shows the platform as bound once authorisation has finished.
        activity.platformAdapter.notifyDataSetChanged();
    }

    @Override
    public void b(f platform)
    {
        Toast.makeText(activity, "授权取消", Toast.LENGTH_SHORT).show();
    }
}
