/*
 * Builds a StandbyMediasCommand for NetworkState.roomIp, read when run() executes rather than at
 * construction, and submits it to the application's DataLoader; run() returns without waiting for
 * a result.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.command.DataLoader;
import com.pelmezo.ktvdaren.command.StandbyMediasCommand;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdarenlib.util.Logger2;

class SelectedDataRunnable implements Runnable {

	final ShakeSongActivity activity;

	SelectedDataRunnable(ShakeSongActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Logger2.info("ShakeSongActivity", "-->获取已选数据");
		StandbyMediasCommand standbyMediasCommand = new StandbyMediasCommand(
				NetworkState.roomIp);
		DataLoader
				.getInstance(activity.getApplication()).submitCommand(
						standbyMediasCommand);
	}

}
