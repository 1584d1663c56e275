/*
 * Reloads the whole accompaniment list from the audio database and replaces the adapter contents
 * when either the explore screen or the scan result screen broadcasts its new-import action; any
 * other action is ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmezo.ktvdaren.recording.scan.AudioDatabase;
import com.pelmezo.ktvdaren.recording.scan.SongInfo;

import java.util.List;

class LocalAccompanyReceiver extends BroadcastReceiver{
	final LocalAccompanyActivity activity;
	LocalAccompanyReceiver(LocalAccompanyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (LocalAccompanyExploreActivity.ACTION_NEW_IMPORTED.equals(intent.getAction())
				|| LocalAccompanyScanResultActivity.ACTION_NEW_IMPORTED.equals(intent.getAction())) {
			List<SongInfo> songInfos = AudioDatabase.getInstance().loadAudios(activity, true);
			activity.adapter.setItems(songInfos);
		}
	}
}
