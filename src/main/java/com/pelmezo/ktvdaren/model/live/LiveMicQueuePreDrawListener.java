/*
 * Starts the queue item's animation, if one is set, each time its view is about to draw; returning
 * true lets every draw go ahead.
 */
package com.pelmezo.ktvdaren.model.live;

import android.view.ViewTreeObserver;

class LiveMicQueuePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	
	final LiveMicQueueItemView queueItemView;
	
	LiveMicQueuePreDrawListener(LiveMicQueueItemView itemView) {
		queueItemView = itemView;
	}
	
	@Override
	public boolean onPreDraw() {
		if (queueItemView.animation != null) {
			queueItemView.animation.start();
		}
		return true;
	}
	
}
