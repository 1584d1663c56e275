/*
 * Forwards per-song progress to the row tagged with the song id in YidianTabActivity's container.
 * Only AccompanyItemView2 rows are updated; other views and missing rows are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.AccompanyItemView2;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;

class SongStatusListener implements AccompanyDownloadManager.ProgressListener {

	final YidianTabActivity activity;
	SongStatusListener(YidianTabActivity ac) {
		this.activity = ac;
	}

	@Override
	public void onProgress(int songId, int playedPercent) {
		View v = activity.container.findViewWithTag(songId);
		if (v != null && v instanceof AccompanyItemView2) {
			((AccompanyItemView2) v).updateInfo(playedPercent, true);
		}
	}

}
