/*
 * Back handler for the web view screen. It steps back while the web view has history, and finishes
 * the activity only when the web view is null or cannot go back.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

/**
 * 返回上一界面
 *
 */
class WebBackClickListener implements View.OnClickListener {
    final WebviewInfoActivity activity;

    WebBackClickListener(WebviewInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView != null && activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
