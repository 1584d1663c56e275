package com.pelmezo.ktvdaren.popup;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch on the popup layout.
final class ConsumeTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true marks the event as handled for this view.
		return true;
	}
}
