/*
 * On touch-down in the public chat, records the time and turns off autoScroll; returning false
 * lets the view still handle the touch.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import android.view.MotionEvent;
import android.view.View;

class ListTouchListener implements View.OnTouchListener {
	
	final LivePublicChatFragment owner;

	ListTouchListener(LivePublicChatFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN :
	        	owner.lastNotifyTime = System.currentTimeMillis();
	        	owner.autoScroll = false;
	            break;
	    }
		return false;
	}

}
