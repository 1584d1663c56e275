/*
 * Delayed task from KeyboardToggleClickListener that shows the emoji panel and sets the toggle
 * icon to its light drawable.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.view.View;

import com.pelmezo.ktvdaren.R;

class ShowEmotionPanelTask implements Runnable {

	final KeyboardToggleClickListener keyboardClick;

	ShowEmotionPanelTask(KeyboardToggleClickListener keyboardClick) {
		this.keyboardClick = keyboardClick;
	}

	@Override
	public void run() {
		keyboardClick.activity.faceContainer.setVisibility(View.VISIBLE);
		keyboardClick.activity.faceToggle.setImageResource(R.drawable.input_bttn_emotion_light);
	}

}
