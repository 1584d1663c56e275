/*
 * Holds static timing rules for polling and retries, and starts IMService with a timed sleep. It
 * also requeues stored messages with state 0, caches a friend count and keeps a shared mode value.
 * It attaches or detaches FileUploader callbacks on order-1 messages of types 5 and 6.
 */
package com.pelmezo.ktvdaren.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmezo.ktvdarenlib.database.FriendsDbManager;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.PhotoMessage;

import java.util.ArrayList;
import java.util.Calendar;

public class ImHelper {
	private static final long[] backoffIntervals = new long[]{3000, 3000, 3000, 5000, 8000, 13000, 21000, 34000, 55000};
	private static final int backoffCount = backoffIntervals.length;
	
	/**
	 * Interactive wins with 3000, then unread with 300000; otherwise iteration indexes
	 * backoffIntervals, clamped at both ends, so -1 gives 3000, 4 gives 8000 and 20 gives 55000.
	 */
	static long sleepInterval(boolean hasUnread, boolean isInteractive, int iteration) {
		return isInteractive ?
				3000 :
				hasUnread ? 
					300000 :
					(iteration < 0 ? backoffIntervals[0] : iteration >= backoffCount ? backoffIntervals[backoffCount - 1] : backoffIntervals[iteration]);
	}
	
	/**
	 * Iterations 0 to 2 wait 3000; from 3 on the wait is 180000.
	 */
	static long retryDelay(int iteration) {
		return iteration < 3 ? 3000 : 180000;
	}
	
	/**
	 * The timeout reaches IMService as the long extra sleepTimeOut.
	 */
	public static void startSleepService(Context context, long timeout) {
		Intent intent = new Intent(context, IMService.class);
		intent.setAction(IMService.ACTION_TIMED_SLEEP);
		intent.putExtra("sleepTimeOut", timeout);
		context.startService(intent);
	}
	
	/**
	 * Walks the messages with state "0"; a null or empty list does nothing and null entries are
	 * skipped.
	 */
	public static void resendPending(Context context) {
		final ArrayList<ChatMessage2> messages = IMDatabaseHelper.getMessagesByStates(context, Integer.toString(0));
		
		if (messages != null && messages.size() > 0) {
			for (int i = 0; i < messages.size(); i++) {
				ChatMessage2 message = messages.get(i);
				
				if (message != null) {
					double score = 0;
					// score starts at 0, so this always stores the current time in milliseconds.
					score = score == 0 ? Calendar.getInstance().getTimeInMillis() : 0;
					message.setScore(score);
					final ChatMessage contact = IMDatabaseHelper.getContactForMessage(context, message);
					
					// Only messages whose contact has unread entries are enqueued again with
					// request 6, keyed by the message mode as SessionId; the rest are marked with
					// 2.
					if (contact != null && contact.getUnreadCount() > 0) {
						Bundle bundle = IMSendService.buildRequest(6, message.getMode() + "", message);
						bundle.putInt("SessionId", message.getMode());					
						IMSendService.enqueue(bundle, true);
					} else {
						IMDatabaseHelper.markMessageRead(context, message.getMode(), 2);
					}
				}
			}
		}
	}
	
	private static volatile int cachedLimit = -1;
	
	public static void resetCachedLimit() {
		cachedLimit = -1;
	}
	
	/**
	 * A cached value of 0 or less is reloaded on every call, so a count of 0 is never kept;
	 * resetCachedLimit forces the next reload.
	 */
	public static int getCachedLimit(Context context) {
		if (cachedLimit <= 0) {
			cachedLimit = FriendsDbManager.countFriendsByRelation(context, Integer.toString(3));
		}
		
		return cachedLimit;
	}
	
	private static volatile int mode = 0;
	
	public static void setMode(final int mode) {
		ImHelper.mode = mode;
	}
	
	public static int getMode() {
		return mode;
	}	
	
	/**
	 * Only order 1 does anything; other orders leave the message unchanged.
	 */
	public static void dispatchAttach(ChatMessage2 message, Context context) {
		switch (message.getOrder()) {
			case 1:
				attachCallback(message, context);
				break;
		}
	}
	
	private static void attachCallback(ChatMessage2 message, Context context) {
		switch (message.getMsgType()) {
			case 5:
			case 6:
				try {
					PhotoMessage msg = (PhotoMessage)message;
					
					// An existing callback is kept; a new uploader gets the title, or the subtitle
					// when the title is null or empty.
					if (msg.getCallback() == null) {
						int mode = message.getMode();
						String tmp = message.getTitle();
						tmp = tmp == null || "".equals(tmp) ? message.getSubtitle() : tmp;
						
						msg.setCallback(new FileUploader(mode, tmp, context));
					}
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
				break;
		}		
	}
	
	public static void dispatchDetach(ChatMessage2 message, Context context) {
		switch (message.getOrder()) {
			case 1:
				detachCallback(message, context);
				break;
		}
	}
	
	private static void detachCallback(ChatMessage2 message, Context context) {
		switch (message.getMsgType()) {
			case 5:
			case 6:
				try {
					// Drops the upload progress for this mode before clearing the callback.
					FileUploader.removeProgress(message.getMode());
					((PhotoMessage)message).setCallback((com.pelmezo.ktvdarenlib.model.message.MediaMessage.Uploader)null);
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
				break;
		}		
	}
}
