/*
 * Reloads the conversation's messages in load mode 0, then inserts an "@name[number] " mention of
 * the current user.
 */
package com.pelmezo.ktvdaren.activities;

class AtMentionRunnable implements Runnable {

	final ConversationActivity activity;

	AtMentionRunnable(ConversationActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.messageHelper.setLoadMode(0);
		activity.messageHelper.loadMessages(0, activity.targetId, "");
		activity.insertMention("@" + activity.currentUserName + "["
				+ activity.currentUserNo + "] ");
	}

}
