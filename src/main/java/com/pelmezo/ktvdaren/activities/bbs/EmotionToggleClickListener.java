/*
 * Switches from the emoji panel back to the keyboard after first focusing the reply input. If the
 * panel is showing, it is hidden, the toggle icon is dimmed and the keyboard is shown 500 ms later
 * through ShowKeyboardTask. Otherwise the keyboard is shown at once.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.os.Handler;
import android.view.View;

import com.pelmezo.ktvdaren.R;

class EmotionToggleClickListener implements View.OnClickListener {

	final LeaveMsgDetailsAty activity;

	EmotionToggleClickListener(LeaveMsgDetailsAty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.replyInput.setFocusable(true);
		activity.replyInput.requestFocus();
		activity.replyInput.requestFocusFromTouch();
		if (activity.faceContainer != null && activity.faceContainer.getVisibility() != View.GONE) {
			activity.faceContainer.setVisibility(View.GONE);
			activity.faceToggle.setImageResource(R.drawable.input_bttn_emotion_dim);
			new Handler().postDelayed(new ShowKeyboardTask(this), 500);
		} else if (activity.inputMethod != null && activity.replyInput != null) {
			activity.inputMethod.showSoftInput(activity.replyInput, 0);
		}
	}

}
