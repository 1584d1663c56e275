/*
 * Sends per-download progress to the list row tagged with the download id. Only AccompanyItemView2
 * rows are updated.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.AccompanyItemView2;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;

/**
 * 下载进度监听
 */
class PinyinItemProgressListener implements AccompanyDownloadManager.ProgressListener {

	final PinyinSearchTabActivity activity;

	PinyinItemProgressListener(PinyinSearchTabActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onProgress(int id, int progress) {
        Class<AccompanyItemView2> clazz = AccompanyItemView2.class;
        View o = this.activity.listView.findViewWithTag(id);
        // A missing, recycled or other-type row is skipped silently. The true flag is passed to
        // updateInfo along with the progress.
        if(clazz.isInstance(o))
            ((AccompanyItemView2)o).updateInfo(progress,true);
    }
}
