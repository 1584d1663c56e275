/*
 * Shows the extra input panel and switches the face button to its lit background, and does nothing
 * when the panel view is absent.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.R;

class ShowEmotionRunnable implements Runnable{
	final PinglunBriefActivity.ButtonClickListener owner;
	ShowEmotionRunnable(PinglunBriefActivity.ButtonClickListener owner){
		this.owner=owner;
	}

	@Override
	public void run() {
			if (owner.activity.moreLayout != null) {
			owner.activity.moreLayout.setVisibility(View.VISIBLE);
			owner.activity.faceButton.setBackgroundResource(R.drawable.im_input_bttn_emotion_light);
		}
	}
}
