/*
 * Sends a standby-media command for the current room's box through the shared DataLoader.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.command.DataLoader;
import com.pelmezo.ktvdaren.command.StandbyMediasCommand;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * Runs a second after a shake on the main screen: asks the box in the joined room for the songs
 * already selected there. The answer comes back as the "ShakeSongActivity" broadcast that
 * MainActivity's receiver handles (code 14 inserts the shaken song).
 */
class LoadSelectedSongsRunnable implements Runnable {

	final MainActivity activity;

	LoadSelectedSongsRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Logger2.info("ShakeSongActivity", "-->获取已选数据");
		// roomIp is read when the task runs, not when it is posted, so a room change in between is
		// followed.
		StandbyMediasCommand command = new StandbyMediasCommand(NetworkState.roomIp);
		// The loader is obtained with the application rather than the activity.
		DataLoader.getInstance(activity.getApplication()).submitCommand(command);
	}
}
