/*
 * Stand-in for the Umeng Social SDK (sign-in and sharing through third-party platforms; not served by
 * any registry). No platform is reachable from this build: every authorisation, data request, unbind
 * and share reports an error to its listener, and no platform counts as authorised.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

public interface UMSocialService {
    SocializeConfig getConfig();

    void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener);

    void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener);

    void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener);

    void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);
}
