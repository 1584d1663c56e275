/*
 * Builds and posts one ongoing status-bar notification with a song's cover, name and singer that
 * opens the stored intent when tapped. show rebuilds everything from the stored fields on each
 * call and does nothing while visible is false. A bundled image is used when no cover bitmap is
 * obtained. cancel removes the notification through the same fixed id.
 */
package com.pelmezo.ktvdaren.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.widget.RemoteViews;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.Random;

//带图标的通知
public class MusicNotification {
	/**
	 * Fixed id, so each show() replaces the earlier notification, and cancel() removes it.
	 */
	private final int notificationId = 123456;
	private Context context = null;
	private Intent intent = null;
	private int index;
	private String singer;
	private String songTitle;
	private ImageSource cover;

	Notification notification;
	NotificationManager notificationManager;
	
	private boolean visible = false;
	
	public MusicNotification(Context aContext, Intent aIntent, int aIndex, ImageSource aCover, String aSinger, String aSongTitle, boolean aVisible) {
		this.context = aContext;
		this.intent = aIntent;
		this.index = aIndex;
		this.cover = aCover;
		this.singer = aSinger;
		this.songTitle = aSongTitle;
		this.visible = aVisible;
	}
	
	public void setVisible(boolean aVisible) {
		this.visible = aVisible;
	}
	
	// 显示通知
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void show() {
		if (context == null || intent == null || !visible) 
			return;
		
		notification = new Notification();
		// The request code is a random value from 0 to 9, and FLAG_UPDATE_CURRENT makes a matching
		// existing PendingIntent take this intent's extras.
		notification.contentIntent = PendingIntent.getActivity(context, new Random().nextInt(10), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.icon = R.drawable.ic_launcher;

		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_manager);
		Bitmap bitmap = null;
		// The cover is requested from NetworkManager by its string form with 150 by 150 arguments;
		// a null cover or a null result falls through to the bundled default image scaled to the
		// same size.
		if (cover == null)
			bitmap = null;
		else
			bitmap = NetworkManager.getInstance().getBitmap(cover.toString(), 150, 150);
		
		if (bitmap != null) {
			rv.setImageViewBitmap(R.id.notification_picture, bitmap);
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cd);
			bitmap = scaleBitmap(bitmap, 150, 150);
			rv.setImageViewBitmap(R.id.notification_picture, bitmap);
		}
		// Worked example of the name parsing: "abc-Song.mp3" has its dash at 3 and no underscore
		// at 11, so gangIndex is 3, mp3Index is 8 and the shown name is "Song". "Song.mp3" gives
		// gangIndex -1 and the same name, and a null title shows an empty string.
		int dashIndex = songTitle == null? -1 : songTitle.indexOf('-');
		// 前缀为 "xxx-" 时跳过它；若第 11 位是 '_'，则跳到 '_' 之后
		int gangIndex = dashIndex == 3 ? (songTitle.indexOf('_') == 11 ? songTitle.indexOf('_') : dashIndex) : -1; 
		int mp3Index = songTitle == null ? -1 : songTitle.indexOf(".mp3");
		String songname = null;
		if (mp3Index != -1) {
			songname = songTitle == null ? "" : songTitle.substring(gangIndex + 1, mp3Index);
		} else {
			songname = songTitle == null ? "" : songTitle.substring(gangIndex + 1);
		}
		
		notification.tickerText = songname;
		rv.setTextViewText(R.id.notification_songname, songname);
		rv.setTextViewText(R.id.notification_singername, singer == null ? "" : singer);

		notification.contentView = rv;
		// An ongoing notification cannot be swiped away; only cancel() removes it.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Logger2.debug("PostNotification", "显示结束1");
		notificationManager.notify(notificationId, notification);
		Logger2.debug("PostNotification", "显示结束2");
	}
	
	/**
	 * Scales each axis independently to the requested size, so the aspect ratio is not kept; a 300
	 * by 200 source uses factors 0.5 and 0.75 to reach 150 by 150.
	 */
	private Bitmap scaleBitmap(Bitmap source, int aNewWidth, int aNewHeight) {
		int width = source.getWidth();
		int height = source.getHeight();
		float scaleWidth = ((float) aNewWidth) / width;
		float scaleHeight = ((float) aNewHeight) / height;
		Matrix m = new Matrix();
		m.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(source, 0, 0, width, height, m, true);
	}
	
	/**
	 * Checks the same context and intent as show but ignores visible, so it still removes the
	 * notification after setVisible(false).
	 */
	public void cancel() {
		if(context != null && intent != null) {
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationId);
		}	
	}
}
