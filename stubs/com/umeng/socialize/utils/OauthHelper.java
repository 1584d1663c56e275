/*
 * Stand-in for the Umeng Social SDK (sign-in and sharing through third-party platforms; not served by
 * any registry). No platform is reachable from this build: every authorisation, data request, unbind
 * and share reports an error to its listener, and no platform counts as authorised.
 */
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Both checks always give false here, whatever is saved; the SDK's helper looks up the token it
 * stored for that platform.
 */
public class OauthHelper {
    /** Whether a token for the platform is stored, valid or not. */
    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        return false;
    }

    /** Whether a stored token for the platform is still valid. */
    public static boolean isAuthenticatedAndTokenNotExpired(Context context, SHARE_MEDIA platform) {
        return false;
    }
}
