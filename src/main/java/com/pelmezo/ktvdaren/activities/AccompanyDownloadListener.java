/*
 * Pushes download status updates into the list row that shows each task, and logs the failure
 * reason when a task reports the failure status. A row is found by its tag, so a row's tag must
 * equal the task id for its progress to update. Rows that are not currently in the list view are
 * not found and are skipped.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.AccompanyItemView2;
import com.pelmezo.ktvdaren.model.NewAccompanyItemView;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadTask;
import com.pelmezo.ktvdarenlib.download.DownloadStateFlags;
import com.pelmezo.ktvdarenlib.util.Logger2;

class AccompanyDownloadListener implements AccompanyDownloadManager.StatusListener {
	final AccompanyListActivity activity;

	AccompanyDownloadListener(AccompanyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStatusChanged(int taskid, int flag, int progress) {
		// findViewWithTag compares tags with equals, so only a row tagged with an Integer equal to
		// taskid matches.
		View view = activity.listView.findViewWithTag(taskid);
		if (view != null) {
			if (view instanceof AccompanyItemView2) {
				((AccompanyItemView2) view).setDownloadProgress(flag);
			} else if (view instanceof NewAccompanyItemView) {
				((NewAccompanyItemView) view).setDownloadProgress(flag);
			}
		}

		int status = DownloadStateFlags.highByte(flag);
		// Only status 2048 leads to logging. Progress then carries two codes: its high byte says
		// what failed (accompaniment or lyrics) and its mid byte says why. A mid byte that matches
		// no case is logged as a generic error.
		if (status == 2048) {
			switch (AccompanyDownloadTask.getHighByte(progress)) {
			case 16777216:
				Logger2.log(AccompanyListActivity.TAG, "下载伴奏出错");
				break;
			case 33554432:
				Logger2.log(AccompanyListActivity.TAG, "下载歌词出错");
				break;
			default:
				break;
			}
			switch (AccompanyDownloadTask.getMidByte(progress)) {
			case 65536:
				Logger2.log(AccompanyListActivity.TAG, "网络错误");
				break;
			case 131072:
				Logger2.log(AccompanyListActivity.TAG, "超时错误");
				break;
			case 1114112:
				Logger2.log(AccompanyListActivity.TAG, "本地存储错误");
				break;
			case 2162688:
				Logger2.log(AccompanyListActivity.TAG, "参数有误");
				break;
			default:
				Logger2.log(AccompanyListActivity.TAG, "其他错误");
				break;
			}
		}
	}
}
