/*
 * Runnable that fills the EventInfoActivity web view. It installs the error client, shows any
 * cached HTML and then loads the live event info URL. If the URL has a '/' after its first
 * character, it also starts a ServiceRequest whose reply InfoDataCallback saves as the new cache.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ServiceRequest;

class WebPageLoader implements Runnable {
  final EventInfoActivity activity;
  WebPageLoader(EventInfoActivity activity) {
    this.activity = activity;
  }
  @Override
  public void run() {
    try {
      // The error client is installed before any load starts, so failures in these loads reach
      // showLoadFailedToast.
      activity.webView.setWebViewClient(new WebPageErrorClient(this));
      byte[] cacheData = activity.readCache();
      if (cacheData != null) {
        // Cached bytes are decoded with the platform default charset.
        String txt = new String(cacheData);
        activity.webView.loadDataWithBaseURL("", txt, "text/html", "utf-8", "");
        activity.webView.loadUrl(activity.eventInfoUrl);
      } else
        activity.webView.loadUrl(activity.eventInfoUrl);
      if ((activity.eventInfoUrl == null) || ("".equals(activity.eventInfoUrl)))
        return;
      // The URL is split at its last '/'. For example, a/b/info.html gives prefix a/b/ and suffix
      // info.html, and a URL with no slash or only a leading one stops here.
      int sepIndex = activity.eventInfoUrl.lastIndexOf(47);
      if (sepIndex <= 0)
        return;
      String prefix = activity.eventInfoUrl.substring(0, sepIndex + 1);
      String suffix = activity.eventInfoUrl.substring(sepIndex + 1);
      ServiceRequest req = new ServiceRequest(Boolean.valueOf(true), prefix, suffix, "", "");
      req.execute(new InfoDataCallback(this));
    } catch (Exception e) {
      // If anything throws, the cached page is shown when one exists, and otherwise the
      // load-failed toast appears.
      byte[] cacheData = activity.readCache();
      if (cacheData != null) {
        String txt = new String(cacheData);
        activity.webView.loadDataWithBaseURL("", txt, "text/html", "utf-8", "");
      } else {
        activity.showLoadFailedToast();
      }
    }
  }
}
