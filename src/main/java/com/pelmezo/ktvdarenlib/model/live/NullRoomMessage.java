/*
 * A Playlist entry that holds no data of its own and does nothing. JSON conversion yields null or
 * ignores its input, and refresh, expiry, display and cover composition all report false. No
 * cached cover is loaded. Only isCoverLoaded reports true, so a caller waiting for a cover treats
 * this entry as already finished.
 */
package com.pelmezo.ktvdarenlib.model.live;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelmezo.ktvdarenlib.model.message.Playlist;

public class NullRoomMessage extends Playlist {
	
	public NullRoomMessage(int order, int mode, String roomid, double score) {
		super(order, mode, roomid, score);
	}
	
	public NullRoomMessage(int order, int mode, String songname, String singer, double rank, int duration, String path, double sectionBegin) {
		super(order, mode, songname, singer, rank, duration, path, sectionBegin);
	}

	@Override
	public String toJson() {
		return null;
	}

	@Override
	public void fromJson(String json) {
	}

	@Override
	public boolean refresh(Context context) {
		return false;
	}

	@Override
	public boolean isExpired() {
		return false;
	}

	@Override
	public boolean isDisplayable() {
		return false;
	}

	@Override
	public Bitmap loadCachedCover(Context context) {
		return null;
	}

	@Override
	public boolean composeCover(Context context) {
		return false;
	}

	@Override
	public boolean isCoverLoaded() {
		return true;
	}
}
