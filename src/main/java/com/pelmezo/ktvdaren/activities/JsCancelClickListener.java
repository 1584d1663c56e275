/*
 * Dialog button handler that cancels the pending JavaScript dialog result, so the page's confirm
 * call returns false and its alert ends, then logs the click.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.DialogInterface;
import android.util.Log;
import android.webkit.JsResult;

class JsCancelClickListener implements DialogInterface.OnClickListener {
    final WebviewInfoActivity.WebChromeClientImpl chromeClient;
    final JsResult result;

    JsCancelClickListener(WebviewInfoActivity.WebChromeClientImpl chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
        Log.d("WebviewInfoActivityLOG", "web提示框点击取消");
    }
}
