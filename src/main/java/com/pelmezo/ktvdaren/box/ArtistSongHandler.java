package com.pelmezo.ktvdaren.box;

import android.util.Log;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles an artist-song page, telling a missing reply, an unparseable reply and a good reply
 * apart.
 */
class ArtistSongHandler extends AbstractCallback{

	final ThunderBoxLKArtistSongActivity activity;
	final Runnable onFinish;
	
	ArtistSongHandler(ThunderBoxLKArtistSongActivity activity,Runnable onFinish){
		this.activity = activity;
		this.onFinish = onFinish;
	}
	
	/**
	 * Set by onParse: received means data arrived, parsed means the reply's msg was "OK".
	 */
	boolean received;
	boolean parsed;
	List<Song> songs;
	
	@Override
	public void onResponse(byte[] data, Object... args) {

		if (!received) {
			if ((activity.loadingProgress != null)
					&& (activity.loadingProgress.isLoadingEnabled())) {
				activity.loadingProgress.postShowLoading("", 0);
			}
			// Past page one a failure shows on the footer so the loaded songs stay; on page one a
			// toast is shown.
			if (activity.pageNumber > 1) {
				activity.footerView.showFailed();
			} else {
				ToastUtils.showShort(activity,
						activity.getString(R.string.network_error));
			}

			if (onFinish != null) {
				onFinish.run();
			}
		} else if (!parsed) {
			Log.d(ThunderBoxLKArtistSongActivity.tag, "解析错误");
			if ((activity.loadingProgress != null)
					&& (activity.loadingProgress.isLoadingEnabled())) {
				activity.loadingProgress.postShowLoading("", 0);
			}
			if (activity.pageNumber > 1) {
				activity.footerView.showFailed();
			}
			if (onFinish != null) {
				onFinish.run();
			}
		} else {
			if ((activity.loadingProgress != null)
					&& (activity.loadingProgress.isLoadingEnabled())) {
				activity.loadingProgress.hideLoading();
			}
			if ((songs != null) && (songs.size() > 0)) {
				// Page one replaces the list, later pages append to it.
				if (activity.pageNumber == 1) {
					activity.adapter.setSongs(songs);
					activity.adapter.notifyDataSetChanged();
				} else {
					activity.adapter.appendSongs(songs);
					activity.adapter.notifyDataSetChanged();
				}
				activity.footerView.hideAll();
			} else {
				// An empty page means the end only once the shown count reaches pendingHint; below
				// that the footer is left as it is.
				if ((activity.pageNumber >= 1)
						&& (activity.adapter.getCount() >= activity.pendingHint)) {
					activity.footerView.showNoMore();
				}
			}
			if (onFinish != null) {
				onFinish.run();
			}
		}
	}

	@Override
	public void onParse(byte[] data, Object... args) {
		if (data == null) {
			received = false;
		} else {
			received = true;
			String result = new String(data);
			try {
				JSONObject jobj = new JSONObject(result);
				// Any msg other than "OK" leaves parsed false, so valid JSON with an error message
				// still counts as a parse error.
				if ("OK".equals(jobj.optString("msg"))) {
					parsed = true;
					JSONArray jarray = jobj.optJSONArray("data");
					songs = Song.listFromJson(jarray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				parsed = false;
			}
		}
	}
	
	@Override
	public void onTimeout(Object... args) {
		if ((activity.loadingProgress != null)
				&& (activity.loadingProgress.isLoadingEnabled())) {
			activity.loadingProgress.postShowLoading("", 0);
		}
		ToastUtils.showShort(activity,
				activity.getString(R.string.network_error));
		if (activity.pageNumber > 1) {
			activity.footerView.showFailed();
		}
		if (onFinish != null) {
			onFinish.run();
		}
	}

}
