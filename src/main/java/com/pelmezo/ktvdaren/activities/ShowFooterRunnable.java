package com.pelmezo.ktvdaren.activities;

import android.view.View;

/**
 * Makes the emotion panel visible when run.
 */
class ShowFooterRunnable implements Runnable {

	final ConversationActivity activity;

	ShowFooterRunnable(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.emotionPanel.setVisibility(View.VISIBLE);
	}

}
