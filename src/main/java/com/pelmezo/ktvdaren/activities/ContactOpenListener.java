/*
 * Opens the feedback contact screen from the conversation screen, sliding the new screen in from
 * the right and the old one out to the left.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.pelmezo.ktvdaren.R;

class ContactOpenListener implements View.OnClickListener {
	final TDConversationActivity activity;

	ContactOpenListener(TDConversationActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Intent contactIntent = new Intent();
		contactIntent.setClass(this.activity, TDUmengFbContactActivity.class);
		this.activity.startActivity(contactIntent);

		// overridePendingTransition exists from API level 5, the first above DONUT, and must
		// follow startActivity to apply to this launch.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			this.activity.overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
		}
	}
}
