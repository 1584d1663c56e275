/*
 * WebView client for EventInfoActivity whose onReceivedError shows the activity's load-failed
 * toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.webkit.WebView;

class WebPageErrorClient extends EventInfoActivity.EventWebViewClient {
  final WebPageLoader parent;
  WebPageErrorClient(WebPageLoader parent) {
    // EventWebViewClient is an inner class, so this qualified super call supplies the enclosing
    // activity instance.
    parent.activity.super();
    this.parent = parent;
  }
  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)	{
    this.parent.activity.showLoadFailedToast();
  }
}
