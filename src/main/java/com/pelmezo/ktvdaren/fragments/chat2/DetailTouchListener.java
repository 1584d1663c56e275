/*
 * Records the touch-down time on the private chat view and clears the fragment's initialLoad flag.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import android.view.MotionEvent;
import android.view.View;

class DetailTouchListener implements View.OnTouchListener {
	
	final LivePrivateChatFragment owner;

	DetailTouchListener(LivePrivateChatFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN :
	        	owner.lastNotifyTime = System.currentTimeMillis();
	        	owner.initialLoad = false;
	            break;
	    }
		// Returning false leaves the event unconsumed, so the view's own touch handling and
		// scrolling still run.
		return false;
	}

}
