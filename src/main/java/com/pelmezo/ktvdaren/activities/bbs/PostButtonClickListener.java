/*
 * Hands the tapped view to a new PostTopicClickTask of the activity and runs it at once, on the
 * click's thread.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.view.View;

/**
 * The top bar's post button opens the compose screen; the task itself checks the login.
 */
class PostButtonClickListener implements View.OnClickListener {

	final BBSSectionDetailActivity activity;

	PostButtonClickListener(BBSSectionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// activity.new binds the inner task to this listener's activity instance.
		activity.new PostTopicClickTask(v).run();
	}
}
