/*
 * Refreshes the feedback conversation list after a user reply is sent and scrolls to the position
 * of the last reply in the callback list; developer replies are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import java.util.List;

class FeedbackSyncListener implements com.umeng.fb.model.Conversation.SyncListener {
	final TDConversationActivity activity;

	FeedbackSyncListener(TDConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSendUserReply(List<com.umeng.fb.model.Reply> list) {
		if (this.activity.adapter != null) {
			this.activity.adapter.notifyDataSetChanged();
		}

		if ((this.activity.replyList != null) && (list != null))
			this.activity.replyList.setSelection(list.size() - 1);
	}

	@Override
	public void onReceiveDevReply(List<com.umeng.fb.model.DevReply> list) {
	}
}
