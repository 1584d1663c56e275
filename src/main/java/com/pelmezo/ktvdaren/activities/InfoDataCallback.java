/*
 * Network task for the event info page. Parsing and timeouts do nothing, and the raw reply bytes
 * go straight to the activity's saveCache.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.AbstractTask;

class InfoDataCallback extends AbstractTask {
  final WebPageLoader parent;
  InfoDataCallback(WebPageLoader parent) {
    this.parent = parent;
  }
  @Override
  public void onParse(byte[] data) {
  }

  @Override
  public void onResponse(byte[] data) {
    this.parent.activity.saveCache(data);
  }

  @Override
  public void onTimeout() {
  }
}
