/*
 * Returns true for every touch, so the view it is set on consumes every touch event and its own
 * onTouchEvent handling is skipped.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener2 implements View.OnTouchListener {

	final MyFavoratePlaySongActivity activity;
	
	ConsumeTouchListener2(MyFavoratePlaySongActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
