/*
 * Sends a non-empty trimmed reply from the feedback screen: it clears the draft, stores the device
 * info as the remark on the agent's user info, adds the reply to the conversation, calls
 * registerReplyListener and hides the keyboard.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.umeng.fb.model.UserInfo;

class SendFeedbackListener implements View.OnClickListener {
	final TDConversationActivity activity;

	SendFeedbackListener(TDConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String content = this.activity.replyInput.getEditableText().toString()
				.trim();
		if (!"".equals(content)) {
			this.activity.draftText = "";
			UserInfo feedbackConversation = this.activity.feedbackAgent.getUserInfo();

			// If getUserInfo returned null, setRemark throws NullPointerException and a fresh
			// UserInfo takes the remark; finally stores whichever object holds it.
			try {
				feedbackConversation.setRemark(this.activity.deviceInfo);
			} catch (NullPointerException e) {
				feedbackConversation = new UserInfo();
				feedbackConversation.setRemark(this.activity.deviceInfo);
			} finally {
				this.activity.feedbackAgent.setUserInfo(feedbackConversation);
			}

			this.activity.replyInput.getEditableText().clear();
			this.activity.feedbackConversation.addUserReply(content);
			this.activity.registerReplyListener();
			this.activity.inputMethodManager = (InputMethodManager) this.activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (this.activity.inputMethodManager != null) {
				this.activity.inputMethodManager
						.hideSoftInputFromWindow(
								this.activity.replyInput.getWindowToken(), 0);
			}
		}
	}
}
