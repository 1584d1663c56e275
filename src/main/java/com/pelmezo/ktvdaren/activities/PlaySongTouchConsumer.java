/*
 * Returns true for every touch, so the view it is set on consumes all touch events and reports
 * them as handled.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * 播放页的触屏消费者，消费所有触摸事件
 */
class PlaySongTouchConsumer implements View.OnTouchListener {

	final PlaySongAty activity;

	PlaySongTouchConsumer(PlaySongAty activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return true;
	}

}
