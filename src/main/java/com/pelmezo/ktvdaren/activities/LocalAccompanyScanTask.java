/*
 * Scans folders in the background for the explore activity, showing a popup with an animated icon
 * and live counts. Progress text depends on the activity's mode: 0 reports MP3 and LRC counts, 1
 * only LRC. When finished it hides the popup, then either toasts that nothing was found or stores
 * the result in LocalScanner and opens the result screen.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.util.List;

import com.pelmezo.ktvdaren.recording.scan.LocalScanner;
import com.pelmezo.ktvdaren.recording.scan.ScanItem;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class LocalAccompanyScanTask extends com.pelmezo.ktvdaren.recording.scan.LocalScanner.ScanTask{
	long startTime;
	final LocalAccompanyExploreActivity activity;

	LocalAccompanyScanTask(LocalAccompanyExploreActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<ScanItem> doInBackground(File... params) {
		return scanFiles(params);
	}

	@Override
	protected void onPostExecute(List<ScanItem> result) {
		showScanResult(result);
	}

	@Override
	protected void onPreExecute() {
		activity.scanPopup.setVisibility(View.VISIBLE);
		AnimationDrawable scanAnimaition = (AnimationDrawable) activity.scanningIcon.getDrawable();
		scanAnimaition.stop();
		scanAnimaition.start();
		// Recorded on the UI thread before the background work, so scanFiles can measure the whole
		// run.
		startTime = SystemClock.uptimeMillis();
	}

	@Override
	protected List<ScanItem> scanFiles(File... dirs) {
		List<ScanItem> items = super.scanFiles(dirs);
		long duration = SystemClock.uptimeMillis() - startTime;
		// Pads short scans to at least 500 ms so the popup does not just flash; e.g. a 120 ms scan
		// sleeps 380 ms. An interrupt discards the items, which later shows the nothing-found
		// toast.
		if (duration < 500) {
			try {
				Thread.sleep(500 - duration);
			} catch (InterruptedException e) {
				e.printStackTrace();
				items = null;
			}
		}
		return items;
	}

	@Override
	protected void onCancelled() {
		activity.scanPopup.setVisibility(View.INVISIBLE);
		((AnimationDrawable) activity.scanningIcon.getDrawable()).stop();
	}

	protected void showScanResult(List<ScanItem> result) {
		// Clears the activity's task reference and hides the popup before the cancel check, so
		// both happen even when cancelled.
		activity.folderScanner = null;
		activity.scanPopup.setVisibility(View.INVISIBLE);
		AnimationDrawable scanAnimaition = (AnimationDrawable) activity.scanningIcon.getDrawable();
		scanAnimaition.stop();
		if (isCancelled())
			return;
		// Null and empty results both toast; a mode other than 0 or 1 shows nothing.
		if (result == null || result.size() == 0) {
			switch (activity.mode) {
			case 0:
				ToastUtils.showShort(activity, "没有扫描到可用伴奏文件！");
				break;
			case 1:
				ToastUtils.showShort(activity, "没有扫描到可用歌词文件！");
				break;
			}
		} else {
			// The result reaches the next screen through LocalScanner's static state, not through
			// the intent.
			LocalScanner.setScanResult(result);
			Intent i = new Intent(activity,
					LocalAccompanyScanResultActivity.class);
			activity.startActivity(i);
		}
	}

	@Override
	public void onScanProgress(int total, int accompanyCount, int lyricsCount) {
		activity.scanCountView.setText("已扫描" + total + "个文件");
		switch (activity.mode) {
		case 0:
			activity.foundCountView.setText("MP3(" + accompanyCount + "个)、LRC("
					+ lyricsCount + "个)");
			break;
		case 1:
			activity.foundCountView.setText("LRC(" + lyricsCount + "个)");
			break;
		}
	}
}
