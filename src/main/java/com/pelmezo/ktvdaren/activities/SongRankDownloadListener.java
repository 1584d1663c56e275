/*
 * Download status listener for the song rank screen. It ignores events for any song other than the
 * activity's bzId and passes the state on to the sing button's display. For an error state, it
 * logs which resource failed and why. Those details are unpacked from downloadId with
 * AccompanyDownloadTask's byte accessors, and logging is the only reaction to errors here.
 */
package com.pelmezo.ktvdaren.activities;

import android.widget.Button;

import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadTask;
import com.pelmezo.ktvdarenlib.download.DownloadStateFlags;
import com.pelmezo.ktvdarenlib.util.Logger2;

class SongRankDownloadListener implements AccompanyDownloadManager.StatusListener {
	final SongRankListActivity activity;

	SongRankDownloadListener(SongRankListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStatusChanged(int songId, int state, int downloadId) {
		// Events for other songs return at once, leaving the button and the logs for this song
		// untouched.
		if (activity.bzId != songId) {
			Logger2.d("ly_SongID != key", "这首歌_没在_下载");
			return;
		} else {
			Logger2.d("ly_SongID != key", "这首歌_ 正_在下载");
		}


		// The display is updated only while the sing button exists as a Button.
		if (activity.singButton != null && activity.singButton instanceof Button) {
			activity.showDownloadState(state);
		}

		// Only states whose high byte equals 2048 count as errors here; other states end after the
		// display update.
		if (DownloadStateFlags.highByte(state) == 2048) {
                /* high byte is error resource type */
            switch (AccompanyDownloadTask.getHighByte(downloadId)) {
                case 16777216:
                    Logger2.d("SongRankListActivityGroup", "下载伴奏出错");
                    break;
                case 33554432:
                    Logger2.d("SongRankListActivityGroup", "下载歌词出错");
                    break;
            }
                /* middle byte is error type */
            switch (AccompanyDownloadTask.getMidByte(downloadId)) {
                case 65536:
                    Logger2.d("SongRankListActivityGroup", "网络错误");
                    break;
                case 131072:
                    // The HTTP case also logs the low word of downloadId next to the message.
                    Logger2.d("SongRankListActivityGroup", "http错误 " + AccompanyDownloadTask.getLowWord(downloadId));
                    break;
                case 196608:
                    Logger2.d("SongRankListActivityGroup", "超时错误");
                    break;
                case 1114112:
                    Logger2.d("SongRankListActivityGroup", "本地存储错误");
                    break;
                case 2162688:
                    Logger2.d("SongRankListActivityGroup", "参数有误");
                    break;
                default:
                    Logger2.d("SongRankListActivityGroup", "其他错误");
                    break;
            }
		}

	}
}
