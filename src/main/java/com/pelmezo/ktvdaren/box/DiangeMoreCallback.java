/*
 * Handles a follow-up page of the same song list: songs parsed in onParse are appended in
 * onResponse, and an empty page is judged against the activity's pendingHint.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

class DiangeMoreCallback extends AbstractCallback {

	final ThunderBoxLKDiangeTabActivity activity;
	final Runnable onDone;
	List<Song> songs;

	DiangeMoreCallback(ThunderBoxLKDiangeTabActivity activity, Runnable onDone) {
		this.activity = activity;
		this.onDone = onDone;
	}

	@Override
	public void onResponse(byte[] response, Object... tag) {
		activity.requestTask = null;
		if (songs != null && songs.size() > 0) {
			activity.songAdapter.appendSongs(songs);
			activity.songAdapter.notifyDataSetChanged();
			activity.footerView.hideAll();
		} else if (activity.songAdapter.getCount() >= activity.pendingHint) {
			activity.footerView.showNoMore();
			ToastUtils.showShort(activity,
					activity.getString(R.string.network_error));
		} else {
			activity.footerView.showFailed();
			ToastUtils.showShort(activity,
					activity.getString(R.string.network_error));
		}
		if (onDone != null)
			onDone.run();
	}

	@Override
	public void onParse(byte[] response, Object... tag) {
		try {
			final int[] n = new int[1];
			if (response == null) {
				songs = null;
			} else {
				// The total count written into n is not read here; only the first-page callback
				// records it.
				songs = activity.parseSongs(new String(response), n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTimeout(Object... tag) {
		activity.requestTask = null;
		// A timeout always marks the footer as failed, however much has been loaded.
		activity.footerView.showFailed();
		if (onDone != null)
			onDone.run();
		if (activity.loadingProgress != null && activity.loadingProgress.isLoadingEnabled())
			activity.loadingProgress.postShowLoading("", 0);
		ToastUtils.showShort(activity, activity.getResources().getString(
				R.string.network_timeout));
	}
}
