/*
 * Forwards accompaniment download status changes to the matching row in YidianTabActivity's
 * container, found by a view tagged with the song id. Both row view types receive the raw status.
 * When the status's high-byte mask equals 2048, it also logs which part failed and the error cause
 * decoded from errInfo.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.AccompanyItemView2;
import com.pelmezo.ktvdaren.model.NewAccompanyItemView;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadTask;
import com.pelmezo.ktvdarenlib.download.DownloadStateFlags;
import com.pelmezo.ktvdarenlib.util.Logger2;

class DownloadListener implements AccompanyDownloadManager.StatusListener {

	final YidianTabActivity activity;
	DownloadListener(YidianTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStatusChanged(int songId, int status, int errInfo) {
		// songId is boxed to an Integer and matched with equals, so the row tag must be an equal
		// Integer; a row that is not in the container gives null and only the logging below runs.
		View v = activity.container.findViewWithTag(songId);
		if (v != null && v instanceof AccompanyItemView2) {
			((AccompanyItemView2) v).setDownloadProgress(status);
		} else if (v != null && v instanceof NewAccompanyItemView) {
			((NewAccompanyItemView) v).setDownloadProgress(status);
		}

		// error state: log the failing file and the cause of the error
		int stateMask = DownloadStateFlags.highByte(status);
		if (stateMask == 2048) {
			int errType = AccompanyDownloadTask.getHighByte(errInfo);
			switch (errType) {
				case 16777216:
					Logger2.log("YidianTabActivityLOG", "下载伴奏出错");
					break;
				case 33554432:
					Logger2.log("YidianTabActivityLOG", "下载歌词出错");
					break;
			}

			errType = AccompanyDownloadTask.getMidByte(errInfo);
			switch (errType) {
				case 65536:
					Logger2.log("YidianTabActivityLOG", "网络错误");
					break;
				case 131072:
					Logger2.log("YidianTabActivityLOG", "http错误 " + AccompanyDownloadTask.getLowWord(errInfo));
					break;
				case 1114112:
					Logger2.log("YidianTabActivityLOG", "本地存储错误");
					break;
				case 2162688:
					Logger2.log("YidianTabActivityLOG", "参数有误");
					break;
				case 196608:
					Logger2.log("YidianTabActivityLOG", "超时错误");
					break;
				default:
					// Any mid-byte value not listed above falls here and logs a generic error.
					Logger2.log("YidianTabActivityLOG", "其他错误");
			}
		}
	}
}
