/*
 * WebView client for the protocol page; on any received load error it calls the activity's
 * showLoadFailed.
 */
package com.pelmezo.ktvdaren.activities;

import android.webkit.WebView;

class ProtocolWebViewErrorClient extends MoreProtocolActivity.ProtocolPageFinishedClient {

    final MoreProtocolActivity activity;

    ProtocolWebViewErrorClient(MoreProtocolActivity activity) {
        // The superclass is an inner class of MoreProtocolActivity, so it needs the activity as
        // its enclosing instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.activity.showLoadFailed();
    }


}
