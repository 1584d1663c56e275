/*
 * Runnable that, when run, hands its stored live-room entity to the activity's password check and
 * room entry.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;

class EnterRoomTask implements Runnable {
	final LiveHomeAty activity;
	final LiveHomeEntity entity;

	EnterRoomTask(LiveHomeAty activity, LiveHomeEntity entity) {
		this.activity = activity;
		this.entity = entity;
	}

    @Override
	public void run() {
		this.activity.checkPasswordAndEnter(this.entity);
	}
}
