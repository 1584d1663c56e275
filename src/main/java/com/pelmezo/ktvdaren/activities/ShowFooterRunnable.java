package com.pelmezo.ktvdaren.activities;

import android.view.View;

/**
 * Makes the emotion panel visible when run.
 */
class ShowFooterRunnable implements Runnable {

	final ConversationActivity activity;

	ShowFooterRunnable(ConversationActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.emotionPanel.setVisibility(View.VISIBLE);
	}

}
