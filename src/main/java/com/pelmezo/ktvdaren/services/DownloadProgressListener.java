/*
 * Keeps a DownloadServer's notification in step with callbacks from FileDownloader. onMaxLength
 * must come first: it records the total, builds a new RemoteViews with a progress bar, and sets
 * the delete intent. onProgress then refreshes that view, but only now and then, and onResult
 * replaces the content with a finished or failed message. Every callback re-posts notification id
 * 1 and writes the server's state field, so they all update one shared notification: 1 while
 * running, 3 on success, 2 on failure.
 */
package com.pelmezo.ktvdaren.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.FileDownloader;

class DownloadProgressListener implements FileDownloader.DownloadListener {
	final DownloadServer service;
	final String roomName;
	/**
	 * Total length parsed in onMaxLength; it stays 0 until then.
	 */
	int maxProgress;
	/**
	 * Counts onProgress calls since the last redraw.
	 */
	int updateCount;

	DownloadProgressListener(DownloadServer s, String tittle) {
		service = s;
		roomName = tittle;
		maxProgress = 0;
		updateCount = 0;
	}

	@Override
	public void onPercent(String percent) {

	}

	@Override
	public void onProgress(int progress, String percent) {
		// updateCount starts at 0 and is incremented after the check, so the first timed redraw
		// comes on call 51 and then every 50 calls (101, 151, …). A call whose progress equals the
		// max redraws regardless, so the final value is shown.
		if (updateCount == 50 || progress == maxProgress) {
			updateCount = 0;
			// Needs the contentView that onMaxLength creates, so onMaxLength must have run first.
			service.notification.contentView.setProgressBar(R.id.notification_pro, maxProgress, progress, false);
			service.notification.contentView.setTextViewText(R.id.notification_name, "移动练歌房" + " "+roomName);
			service.notification.contentView.setTextViewText(R.id.notification_txt, "当前进度" + percent + "%");
			service.notificationManager.notify(1, service.notification);
		}
		updateCount++;
		service.state = 1;
	}

	@Override
	public void onMaxLength(String len) {
		// Integer.valueOf throws NumberFormatException if len is not a decimal number; len is
		// parsed again two lines below.
		maxProgress = Integer.valueOf(len);
		service.notification.contentView = new RemoteViews(service.getPackageName(), R.layout.update_notification_layout);
		service.notification.contentView.setProgressBar(R.id.notification_pro, Integer.valueOf(len), 0, false);
		service.notification.contentView.setTextViewText(R.id.notification_txt, "当前进度" + 0 + "%");
		service.notification.icon = R.drawable.downloadserver_title_icon;
		service.notification.flags = Notification.FLAG_ONGOING_EVENT;
		PendingIntent contentItent = PendingIntent.getActivity(service, 0, new Intent(), 0);
		service.notification.contentIntent = contentItent;

		// Dismissing the ongoing notification broadcasts this action with Result=3. Request code 3
		// keeps this PendingIntent apart from codes 1 and 2 used in onResult.
		Intent iCancel = new Intent("com.pelmezo.ktvdaren.services.DownloadServer");
		iCancel.putExtra("Result", 3);
		PendingIntent cancel = PendingIntent.getBroadcast(service, 3, iCancel, 0);
		service.notification.deleteIntent = cancel;

		service.notificationManager.notify(1, service.notification);
		service.state = 1;
	}

	@Override
	public void onResult(String result, String 原因) {
		// "0" is success and "1" is failure; any other result leaves the notification and state
		// unchanged.
		if (result.equals("0")) {
			Intent iCancel = new Intent("com.pelmezo.ktvdaren.services.DownloadServer");
			iCancel.putExtra("Result", 3);
			// FLAG_UPDATE_CURRENT makes the existing request-code-3 PendingIntent take this
			// intent's extras rather than keep the old ones.
			service.notification.deleteIntent = PendingIntent.getBroadcast(service, 3, iCancel,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent it = null;
			Intent iinstall = new Intent("com.pelmezo.ktvdaren.services.DownloadServer");
			iinstall.putExtra("Result", 1);
			it = PendingIntent.getBroadcast(service, 1, iinstall, PendingIntent.FLAG_UPDATE_CURRENT);

			// DEFAULT_ALL adds the system sound, vibration and light, and AUTO_CANCEL replaces
			// ONGOING_EVENT so the user can clear the finished notification.
			service.notification.defaults = Notification.DEFAULT_ALL;
			service.notification.flags = Notification.FLAG_AUTO_CANCEL;
			service.notification.icon = R.drawable.ic_launcher;
			// Tapping the finished notification fires the broadcast with Result=1.
			service.notification.setLatestEventInfo(service, "移动练歌房  " + roomName, "下载完成，点击安装", it);
			service.notificationManager.notify(1, service.notification);
			service.state = 3;
		} else if (result.equals("1")) {
			PendingIntent it = null;
			Intent iCancel = new Intent("com.pelmezo.ktvdaren.services.DownloadServer");
			iCancel.putExtra("Result", 2);
			// Tapping the failure notification fires the broadcast with Result=2, under request
			// code 2.
			it = PendingIntent.getBroadcast(service, 2, iCancel, PendingIntent.FLAG_UPDATE_CURRENT);

			service.notification.icon = R.drawable.ic_launcher;
			service.notification.flags = Notification.FLAG_AUTO_CANCEL;
			service.notification.setLatestEventInfo(service, "移动练歌房  " + roomName, "下载失败，我们将在以后通知您！", it);
			service.notificationManager.notify(1, service.notification);
			service.state = 2;
		}
	}

}
