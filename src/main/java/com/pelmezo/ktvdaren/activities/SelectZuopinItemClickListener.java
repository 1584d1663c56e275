/*
 * Tapping a work returns it to the calling screen: its user id, song name, song id and full song
 * URL go into the result intent with result code 1, and the activity finishes. Items that are null
 * or not a ZuopinEntity are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdarenlib.model.ZuopinEntity;

class SelectZuopinItemClickListener implements AdapterView.OnItemClickListener {

	final SelectZuopinAty activity;

	SelectZuopinItemClickListener(SelectZuopinAty activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Object item = activity.songAdapter.getItem(pos);

		if (item != null && item instanceof ZuopinEntity) {
			ZuopinEntity entity = (ZuopinEntity) item;

			Intent intent = new Intent();
			intent.putExtra("musicuserid", entity.getUserID());
			intent.putExtra("musicusername", entity.getSongName());
			intent.putExtra("musicid", entity.getSongID());
			// getSongPath() is dereferenced directly, so it must not be null for any work that can
			// be tapped.
			intent.putExtra("musicurl", entity.getSongPath()
					.getFullUrl());
			activity.setResult(1, intent);
			activity.finish();
		}
	}
}
