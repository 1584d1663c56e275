/*
 * Returning true marks each event as handled, so neither the expand container's own touch handling
 * nor its parents receive it.
 */
package com.pelmezo.ktvdaren.model;

import android.view.MotionEvent;
import android.view.View;

class ExpandTouchListener implements View.OnTouchListener {
	final ExpandableListItemView owner;
	
	ExpandTouchListener(ExpandableListItemView listItem) {
		this.owner = listItem;
	}
	
	// Consumes every touch on the expand area.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
