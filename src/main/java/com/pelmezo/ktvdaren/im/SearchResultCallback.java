/*
 * Receives the rows loaded by ConversationMsgHelper.searchMessages. For a direction 1 load,
 * onResultLoaded pads it to one second after its request. For any other direction it scans the
 * rows for a mention of the current user and keeps the first hit in found and foundMessage.
 * onResultPosted then passes the rows to onSearchResult and, after that, any hit to onTargetFound.
 */
package com.pelmezo.ktvdaren.im;

import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;
import java.util.Calendar;

class SearchResultCallback implements LocalDataLoader.LoadListener<ChatMessage2> {
	final ConversationMsgHelper helper;

	SearchResultCallback(ConversationMsgHelper helper) {
		this.helper = helper;
		found = false;
		foundMessage = null;
	}

	@Override
	public void onResultPosted(ArrayList<ChatMessage2> res, Object... ctxs) {
		int direction = 0;
		ConversationMsgHelper.ConversationMsgListener listener = null;
		// Direction and listener are read only when exactly three context values arrive; otherwise
		// nothing is reported.
		if (ctxs != null && ctxs.length == 3) {
			direction = (Integer) ctxs[0];
			listener = (ConversationMsgHelper.ConversationMsgListener) ctxs[2];
		}

		if (listener != null) {
			listener.onSearchResult(direction, res);
			if (found && foundMessage != null) {
				listener.onTargetFound(foundMessage);
			}
		}
	}

	@Override
	public void onResultLoaded(ArrayList<ChatMessage2> res, Object... ctxs) {
		int direction = 0;
		long timestamp = 0;
		if (ctxs != null && ctxs.length == 3) {
			direction = (Integer) ctxs[0];
			timestamp = (Long) ctxs[1];
		}

		found = false;
		if (direction == 1) {
			long elaps = Calendar.getInstance().getTimeInMillis() - timestamp;
			if (elaps < 1000 && elaps >= 0) {
				try {
					Thread.sleep(1000 - elaps);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (res != null && res.size() > 0) {
				// Look for a message from someone else that mentions the current user.
				for (int i = 0; i < res.size(); i++) {
					ChatMessage2 s = res.get(i);
					if (s.getSenderId() != null
							&& !s.getSenderId().equals(helper.encryptedUserId)
							&& (s.getContent() + " ").contains(helper.atMention)) {
						foundMessage = s;
						found = true;
						break;
					}
				}
			}
		}
	}

	private boolean found;
	private ChatMessage2 foundMessage;
}
