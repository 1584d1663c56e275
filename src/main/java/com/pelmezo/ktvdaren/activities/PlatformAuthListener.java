/*
 * Umeng authorization listener for the share-platform binding screen. It shows a toast on error,
 * on completion and on cancel. On completion it also refreshes the platform list so that the new
 * binding state appears.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.controller.listener.SocializeListeners;

class PlatformAuthListener implements SocializeListeners.UMAuthListener
{

    final BindingSharePlatformActivity activity;

    PlatformAuthListener(BindingSharePlatformActivity in)
    {
        activity = in;
    }

    /**
     * Nothing is shown when authorization starts.
     */
    @Override
    public void onStart(SHARE_MEDIA platform)
    {

    }

    @Override
    public void onError(SocializeException e, SHARE_MEDIA platform)
    {
        Toast.makeText(activity, "授权错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(Bundle val, SHARE_MEDIA platform)
    {
        Toast.makeText(activity, "授权完成", Toast.LENGTH_SHORT).show();
        activity.platformAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform)
    {
        Toast.makeText(activity, "授权取消", Toast.LENGTH_SHORT).show();
    }
}
