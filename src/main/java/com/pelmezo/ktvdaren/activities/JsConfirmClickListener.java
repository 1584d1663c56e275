/*
 * Dialog button handler that confirms the pending JavaScript dialog result, so the page's confirm
 * call returns true and its alert ends, then logs the click.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.DialogInterface;
import android.util.Log;
import android.webkit.JsResult;

class JsConfirmClickListener implements DialogInterface.OnClickListener {
    final WebviewInfoActivity.WebChromeClientImpl chromeClient;
    final JsResult result;

    JsConfirmClickListener(WebviewInfoActivity.WebChromeClientImpl chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
        Log.d("WebviewInfoActivityLOG", "web提示框点击确定");
    }
}
