/*
 * Handles the reply to the accompaniment lookup for the current song. onResponse reads the entity
 * that onParse built from the XML body, closes the activity's loading dialog and decides where the
 * user goes next. With an entity, it either starts recording at once or runs the accompaniment
 * action and opens the song-ordering screen in pre-download mode. Without one, it opens that
 * screen with the song title as preset search text. A timeout only closes the dialog and shows a
 * network-timeout toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.AccompanyItemClickHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.AccompanyMusicEntity;
import com.pelmezo.ktvdarenlib.XMLHandler.XmlParser;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.AbstractTask;

class AccompanyMusicCallback2 extends AbstractTask {
	/**
	 * Filled by onParse; while it is null, onResponse takes the search fallback.
	 */
	private AccompanyMusicEntity entity;

	final AccompanyMusicTask owner;

	AccompanyMusicCallback2(final AccompanyMusicTask owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(final byte[] response) {
		// Clearing the field after dismissing keeps a later callback from dismissing the same
		// dialog again.
		if (this.owner.activity.loadingDialog != null) {
			this.owner.activity.loadingDialog.dismiss();
			this.owner.activity.loadingDialog = null;
		}
		final AccompanyItemClickHandler handler = new AccompanyItemClickHandler(
				this.owner.activity, 0);
		if (this.entity != null) {
			final AccompanyTrack track = new AccompanyTrack(this.entity);
			// When the handler accepts the track, recording starts directly and no other screen is
			// opened.
			if (handler.canStartRecording(track)) {
				handler.startRecording(track);
			} else {
				// The second branch needs the accompaniment first, so the action is started before
				// the ordering screen opens in pre-download mode.
				handler.handleAccompanyAction(track, true);
				final Intent intent = new Intent(
						this.owner.activity, ChanggeActivityGroup.class);
				intent.putExtra("target", 0);
				intent.putExtra("targetStr", "点歌");
				intent.putExtra("isPreDownloadAccompanyMode", true);
				this.owner.activity.startActivity(intent);
			}
		}
		else
		{
		  // Fallback when no entity was parsed: the user lands on the same screen with the song
		  // title already entered as search text.
		  final Intent intent = new Intent(this.owner.activity, ChanggeActivityGroup.class);
		  intent.putExtra("target", 0);
		  intent.putExtra("targetStr", "点歌");
		  intent.putExtra("preSearchText",
				  this.owner.activity.songTitle);
		  this.owner.activity.startActivity(intent);
      }
	}

	@Override
	public void onTimeout() {
		// Same dismiss-and-clear step as in onResponse, so the dialog never outlives the request.
		if (this.owner.activity.loadingDialog != null) {
			this.owner.activity.loadingDialog.dismiss();
			this.owner.activity.loadingDialog = null;
		}
		this.owner.activity
				.showToast(this.owner.activity
						.getString(R.string.network_timeout));
	}

	@Override
	public void onParse(final byte[] response) {
		this.entity = XmlParser.parse(
				AccompanyMusicEntity.class, response);
	}

}
