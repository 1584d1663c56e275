package com.pelmezo.ktvdaren.model.live;

import android.os.Message;
import android.util.Log;

import com.pelmezo.ktvdarenlib.util.MiscUtils;

class LiveRoomTopTimerRunnable implements Runnable {

	final LiveRoomTopView roomTopView;
	
	LiveRoomTopTimerRunnable(LiveRoomTopView view) {
		roomTopView = view;
	}
	
	@Override
	public void run() {
		// Mode 0 returns without rescheduling, which stops the updates. Mode 1 writes the position
		// to mTvCurTime and mode 2 writes it to mTvTotalTime.
		switch(roomTopView.roomMode) {
			case 0:
				return;
			case 1:
				Log.d(roomTopView.logTag, "position = " + roomTopView.getPosition());
				roomTopView.mTvCurTime.setText(MiscUtils.formatDuration(roomTopView.getPosition()));
				break;
			case 2:
				roomTopView.mTvTotalTime.setText(MiscUtils.formatDuration(roomTopView.getPosition()));
				break;
		}
		
		// reschedule itself every second
		Message message = Message.obtain(roomTopView.mainHandler, roomTopView.mTimerRunnable);
		// The what tag marks these messages so pending ticks can be found and removed by that code.
		message.what = LiveRoomTopView.MSG_UPDATE_PLAY_POSITION;
		roomTopView.mainHandler.sendMessageDelayed(message, 1000);
	}

}
