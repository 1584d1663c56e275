/*
 * Switches from the keyboard to the emoji panel after focusing the reply input. If
 * hideSoftInputFromWindow returns false, the panel is shown at once. If it returns true, the panel
 * and light icon appear 500 ms later through ShowEmotionPanelTask.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelmezo.ktvdaren.R;

class KeyboardToggleClickListener implements View.OnClickListener {

	final LeaveMsgDetailsAty activity;

	KeyboardToggleClickListener(LeaveMsgDetailsAty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.replyInput.setFocusable(true);
		activity.replyInput.requestFocus();
		activity.replyInput.requestFocusFromTouch();
		if (!activity.inputMethod.hideSoftInputFromWindow(activity.replyInput.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS)) {
			activity.faceContainer.setVisibility(View.VISIBLE);
			activity.faceToggle.setImageResource(R.drawable.input_bttn_emotion_light);
		} else {
			new Handler().postDelayed(new ShowEmotionPanelTask(this), 500);
		}
	}

}
