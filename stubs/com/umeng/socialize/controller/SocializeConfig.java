/*
 * Stand-in for the Umeng Social SDK (sign-in and sharing through third-party platforms; not served by
 * any registry). No platform is reachable from this build: every authorisation, data request, unbind
 * and share reports an error to its listener, and no platform counts as authorised.
 */
package com.umeng.socialize.controller;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();

    public void setSsoHandler(UMSsoHandler handler) {
        if (handler != null) {
            ssoHandlers.put(handler.getRequstCode(), handler);
        }
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }
}
