/*
 * Builds the watch's ongoing room notification. It shows the first two songs of a list, and its
 * tap and two actions open the home, song entry and command screens. The static showing flag is
 * set true on every show and can be cleared through setShowing. DataChangedRunnable reads the flag
 * to decide whether to refresh a notification the user has not asked for again.
 */
package com.pelmezo.ktvdaren.wear.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.wear.components.CmdShowAty;
import com.pelmezo.ktvdaren.wear.components.EnterSongPageAty;
import com.pelmezo.ktvdaren.wear.components.HomeActivity;

import java.util.List;

/**
 * The watch's room notification: the song now playing and the next one; a tap opens the home screen,
 * its actions open the song list and the command screen.
 */
public class NotifyHelper {
	private static final String CHANNEL_ID = "wear_room";
	/**
	 * Only showNotification sets this true; other code must call setShowing(false) when the
	 * notification goes away.
	 */
	private static boolean showing;

	public static boolean isShowing() {
		return showing;
	}

	public static void setShowing(boolean value) {
		showing = value;
	}

	/**
	 * Shows or refreshes notification id: songs.get(0) is the song playing, songs.get(1) the next.
	 */
	public static void showNotification(Context context, int id, List<String> songs) {
		// Example: ["A","B","C"] gives title "A" and next "B". With one song, next is "" and the
		// text is just "下一首：". With an empty or null list, the title falls back to the placeholder
		// below.
		String title = (songs != null && songs.size() > 0) ? songs.get(0) : "";
		String next = (songs != null && songs.size() > 1) ? songs.get(1) : "";

		Intent home = new Intent(context, HomeActivity.class);
		home.putExtra("title", title);
		home.putExtra("content", next);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Notification.Builder builder;
		// Notification channels exist from API 26. Creating the same channel id again on later
		// shows is harmless, because Android keeps the existing channel.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("".equals(title) ? "请继续点歌" : title)
				.setContentText("下一首：" + next)
				.setOngoing(true)
				.setContentIntent(activity(context, 0, home))
				.addAction(0, "点歌", activity(context, 1, new Intent(context, EnterSongPageAty.class)))
				.addAction(0, "互动", activity(context, 2, new Intent(context, CmdShowAty.class)));
		// The caller's id lets each later call replace the same notification instead of adding
		// one.
		NotificationManagerCompat.from(context).notify(id, builder.build());
		showing = true;
	}

	private static PendingIntent activity(Context context, int requestCode, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
