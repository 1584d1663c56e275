/*
 * Shows the more panel and switches the face button to its lit emotion icon. When moreLayout is
 * null nothing happens, so the button icon also stays unchanged.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.view.View;

import com.pelmezo.ktvdaren.R;

class ShowEmotionRunnable implements Runnable {

	final BBSMessageActivity.ButtonClickListener parent;
	
	
	ShowEmotionRunnable(BBSMessageActivity.ButtonClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		if (parent.activity.moreLayout != null) {
			parent.activity.moreLayout.setVisibility(View.VISIBLE);


			parent.activity.faceButton.setImageResource(R.drawable.input_bttn_emotion_light);
		}
	}

}
