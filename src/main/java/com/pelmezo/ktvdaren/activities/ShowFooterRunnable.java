package com.pelmezo.ktvdaren.activities;

import android.view.View;

/**
 * Makes the list footer visible when run.
 */
class ShowFooterRunnable implements Runnable {

	final ConversationActivity activity;

	ShowFooterRunnable(ConversationActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.footerView.setVisibility(View.VISIBLE);
	}

}
