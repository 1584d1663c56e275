/*
 * Handles the first-page request of ThunderBoxLKDiangeTabActivity's song list, caching the raw
 * response when it reports songs and recording the total count as the activity's pendingHint. Both
 * the response and the timeout path clear the activity's requestTask and run the optional onDone
 * callback.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

/**
 * Fills the song list from the first page of results. onParse runs first and stores the
 * parsed songs and total count, then onResponse applies them to the activity.
 */
class DiangeListCallback extends AbstractCallback {
	List<Song> songs;
	/**
	 * -1 means no count was parsed: it stays so when the response is null or parsing throws before
	 * the count is read, and onResponse then takes the error path.
	 */
	int totalCount;
	final ThunderBoxLKDiangeTabActivity activity;
	final Runnable onDone;

	DiangeListCallback(ThunderBoxLKDiangeTabActivity activity, Runnable onDone) {
		this.totalCount = -1;
		this.activity = activity;
		this.onDone = onDone;
	}

	@Override
	public void onResponse(byte[] response, Object... tag) {
		activity.requestTask = null;
		activity.footerView.hideAll();
		// Example: a null response leaves totalCount at -1, so a network-error toast is shown and
		// the list is left untouched; a parsed count of 0 is not an error and replaces the list
		// with the parsed songs.
		if (totalCount < 0) {
			ToastUtils.showShort(activity,
					activity.getString(R.string.network_error));
			if (activity.loadingProgress != null
					&& activity.loadingProgress.isLoadingEnabled())
				activity.loadingProgress.postShowLoading("", 0);
			if (onDone != null)
				onDone.run();
			return;
		}
		// DiangeMoreCallback compares the adapter's item count with this value to tell an
		// exhausted list from a failed page.
		activity.pendingHint = totalCount;
		activity.songAdapter.setSongs(songs);
		activity.songAdapter.notifyDataSetChanged();
		if (activity.loadingProgress != null && activity.loadingProgress.isLoadingEnabled()) {
			activity.loadingProgress.hideLoading();
		}
		if (onDone != null) {
			onDone.run();
		}
	}

	@Override
	public void onParse(byte[] response, Object... tag) {
		try {
			final int[] n = new int[1];
			if (response == null) {
				songs = null;
			} else {
				songs = activity.parseSongs(new String(response), n);
				totalCount = n[0];
				// Only responses that report at least one song overwrite the cached list file.
				if (totalCount > 0) {
					CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir,
							"thunderbox_diange_list.xml", response, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTimeout(Object... tag) {
		activity.requestTask = null;
		if (onDone != null)
			onDone.run();
		if (activity.loadingProgress != null && activity.loadingProgress.isLoadingEnabled())
			activity.loadingProgress.postShowLoading("", 0);
		ToastUtils.showShort(activity, activity.getResources().getString(
				R.string.network_timeout));
	}
}
