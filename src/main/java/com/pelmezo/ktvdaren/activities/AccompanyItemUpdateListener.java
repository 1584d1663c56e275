/*
 * Receives download progress for an accompaniment and pushes it into the matching list row, if
 * that row is currently in the list view.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.AccompanyItemView2;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;

class AccompanyItemUpdateListener implements AccompanyDownloadManager.ProgressListener {

  final AccompanyListActivity activity;

  AccompanyItemUpdateListener(AccompanyListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onProgress(int accompanyId, int progress) {
    // Rows are found by a tag equal to the accompaniment id; when no row has that tag, the update
    // is skipped.
    View item = activity.listView.findViewWithTag(accompanyId);
    if ((item != null) && (item instanceof AccompanyItemView2)) {
      AccompanyItemView2 actualItem = (AccompanyItemView2) item;
      actualItem.updateInfo(progress, true);
    }
  }

}
