/*
 * Mirrors a file download in the server's single status-bar notification by updating the server's
 * shared notification object and its i_download_state. onMaxLength has to run first: it stores the
 * total size, installs the custom progress layout and posts the notification. onProgress then only
 * redraws that layout, and it throttles the redraws. onResult replaces the layout with a finished
 * or failed message. Every notify call uses id 1, so each call replaces the same entry.
 */
package com.pelmezo.ktvdaren.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.FileDownloader;

class DownloadNotificationListener implements FileDownloader.DownloadListener {
    final KtvdarenResidentServer server;
    final String roomName;
    /**
     * Byte total set by onMaxLength; it stays 0 until then, so before that call a totalRead of 0
     * counts as complete.
     */
    int totalSize;
    /**
     * Calls since the last redraw; it is reset to 0 whenever the notification is redrawn.
     */
    int updateCount;

    DownloadNotificationListener(
        KtvdarenResidentServer server,
        String roomName
    ) {
        this.server = server;
        this.roomName = roomName;

        totalSize = 0;
        updateCount = 0;
    }

    @Override
    public void onPercent(String percent) {
    }

    @Override
    public void onProgress(int totalRead, String percent) {
        // Redraws when 50 calls have passed or the download has ended. updateCount starts at 0, so
        // the first redraw comes on call 51, and the reset plus the increment below leave the
        // counter at 1. The next redraw comes on call 100, then 150, and so on. The totalRead
        // check makes sure the final state is drawn.
        if ((updateCount == 50) || (totalRead == totalSize)) {
            updateCount = 0;
            server.m_notification.contentView.setProgressBar(R.id.notification_pro,
                totalSize, totalRead, false);
            server.m_notification.contentView.setTextViewText(R.id.notification_name,
                "移动练歌房 " + roomName);
            server.m_notification.contentView.setTextViewText(R.id.notification_txt,
                "当前进度" + percent + "%");
            server.m_NotificationManager.notify(1, server.m_notification);
        }
        updateCount++;
        server.i_download_state = 1;
    }

    @Override
    public void onMaxLength(String maxLength) {
        // Integer.valueOf throws NumberFormatException if maxLength is not a decimal int, and it
        // does so before any notification state is touched.
        totalSize = Integer.valueOf(maxLength);
        server.m_notification.contentView = new RemoteViews(
            server.getPackageName(), R.layout.update_notification_layout);
        server.m_notification.contentView.setProgressBar(R.id.notification_pro,
            Integer.valueOf(maxLength), 0, false);
        server.m_notification.contentView.setTextViewText(R.id.notification_txt, "当前进度0%");
        server.m_notification.icon = R.drawable.downloadserver_title_icon;
        // The ongoing flag stops the user from dismissing the entry while the download runs.
        server.m_notification.flags = Notification.FLAG_ONGOING_EVENT;
        PendingIntent contentIntent = PendingIntent.getActivity(
            server, 0, new Intent(), 0);
        server.m_notification.contentIntent = contentIntent;
        // Dismissing the entry broadcasts this action with Result 3 under request code 3; onResult
        // sets the same pair again on success.
        Intent intentnew = new Intent("com.pelmezo.ktvdaren.services.DownloadServer");
        intentnew.putExtra("Result", 3);

        PendingIntent deleteRoomIntent = PendingIntent.getBroadcast(server, 3, intentnew, 0);
        server.m_notification.deleteIntent = deleteRoomIntent;
        server.m_NotificationManager.notify(1, server.m_notification);
        server.i_download_state = 1;
    }

    @Override
    public void onResult(String hasMaxLen, String message) {
        // Only "0" (finished) and "1" (failed) are handled; any other value leaves the
        // notification and i_download_state unchanged.
        if (hasMaxLen.equals("0")) {
            Intent intentcancel = new Intent(
                "com.pelmezo.ktvdaren.services.DownloadServer");
            intentcancel.putExtra("Result", 3);
            // FLAG_UPDATE_CURRENT keeps any existing PendingIntent for request code 3 but replaces
            // its extras with these.
            PendingIntent deleteRoomIntent = PendingIntent.getBroadcast(server, 3,
                intentcancel, PendingIntent.FLAG_UPDATE_CURRENT);
            server.m_notification.deleteIntent = deleteRoomIntent;
            Intent intent = new Intent(
                "com.pelmezo.ktvdaren.services.DownloadServer");
            intent.putExtra("Result", 1);
            PendingIntent deleteRoomIntentnew = PendingIntent.getBroadcast(server, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // All default alerts plus auto-cancel, so tapping the entry both broadcasts Result 1
            // and removes the entry.
            server.m_notification.defaults = Notification.DEFAULT_ALL;
            server.m_notification.flags = Notification.FLAG_AUTO_CANCEL;
            server.m_notification.icon = R.drawable.ic_launcher;
            server.m_notification.setLatestEventInfo(server, "移动练歌房  "
                + roomName, "下载完成，点击安装", deleteRoomIntentnew);
            server.m_NotificationManager.notify(1, server.m_notification);
            server.i_download_state = 3;
        } else if (hasMaxLen.equals("1")) {
            Intent intentnew = new Intent("com.pelmezo.ktvdaren.services.DownloadServer");
            intentnew.putExtra("Result", 2);

            // Failure uses request code 2 with Result 2, so it does not overwrite the success or
            // dismiss intents.
            PendingIntent deleteRoomIntent = PendingIntent.getBroadcast(server, 2,
                intentnew, PendingIntent.FLAG_UPDATE_CURRENT);
            server.m_notification.icon = R.drawable.ic_launcher;
            server.m_notification.flags = Notification.FLAG_AUTO_CANCEL;
            server.m_notification.setLatestEventInfo(server, "移动练歌房  "
                + roomName, "下载失败，我们将在以后通知您！", deleteRoomIntent);
            server.m_NotificationManager.notify(1, server.m_notification);
            server.i_download_state = 2;
        }
    }
}
