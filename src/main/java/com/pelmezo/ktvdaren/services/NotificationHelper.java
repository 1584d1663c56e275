/*
 * Posts a status-bar notification that shows the song and singer in a custom layout, with the
 * launcher icon as its picture. show() does nothing unless both context and intent are set.
 * Otherwise it builds a Notification whose tap fires the given intent as a broadcast. It attaches
 * RemoteViews filled with the scaled icon and the text, and posts the result through
 * NotificationManager under notificationId. A second show() with the same id therefore replaces
 * the earlier notification.
 */
package com.pelmezo.ktvdaren.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.RemoteViews;

import com.pelmezo.ktvdaren.R;

public class NotificationHelper {
	private Context context;
	private Intent intent;
	private String title;
	private String songName;
	private String singerName;
	Notification notification;
	/**
	 * The constructor always overwrites this default with its own argument.
	 */
	private int notificationId = 20130518;

	NotificationManager notificationManager;

	public NotificationHelper(Context context, int notificationId,
			Intent intent, String title, String songName, String singerName) {
		super();
		this.context = context;
		this.intent = intent;
		this.title = title;
		this.songName = songName;
		this.singerName = singerName;
		this.notificationId = notificationId;

	}


	@TargetApi(11)
	public void show() {
		if (context == null || intent == null) {
			return;
		}
		notification = new Notification();
		// The request code is notificationId + 5; FLAG_UPDATE_CURRENT makes a repeated call reuse
		// the matching pending intent and replace its extras with the new intent's.
		notification.contentIntent = PendingIntent.getBroadcast(context,
				notificationId + 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.icon = R.drawable.ic_launcher;
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.notification_manager);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		bitmap = scaleBitmap(bitmap, 150, 150);
		views.setImageViewBitmap(R.id.notification_picture, bitmap);
		// Null song or singer names are shown as empty text instead of failing.
		notification.tickerText = (songName == null ? "" : songName);
		views.setTextViewText(R.id.notification_songname,
				(songName == null ? "" : songName));
		views.setTextViewText(R.id.notification_singername,
				(singerName == null ? "" : singerName));
		notification.contentView = views;

		// Auto-cancel removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);
	}
	
	/**
	 * Stretches the bitmap to exactly width x height, ignoring aspect ratio; e.g. a 96x96 icon
	 * gets scale 150/96 = 1.5625 on both axes, and filtering is on when resampling.
	 */
	private Bitmap  scaleBitmap(Bitmap bitMap, int width, int height){
		int bitMapWidth = bitMap.getWidth();
		int bitMapHeight = bitMap.getHeight();
		// 计算缩放的倍数
		float scaleWidth = ((float) width) / bitMapWidth;
		float scaleHeight = ((float) height) / bitMapHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		bitMap = Bitmap.createBitmap(bitMap, 0, 0, bitMapWidth,
				bitMapHeight, matrix, true);
		return bitMap;
	}

}
