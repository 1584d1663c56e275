/*
 * Handles the reply that lists cover images for the song being played. onParse stores the parsed
 * ImageSet list in songs, or null on failure. onResponse acts only if that list is non-empty and
 * the activity still shows the song requested at construction. For a cached song, the list is
 * saved through MusicCollectedHelper under the song id. Each non-null entry then gets a
 * SongAddTask that is tracked in coverTasks and started.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdaren.favorites.MusicCollectedHelper;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdarenlib.XMLHandler.CoverUrlXmlHandler;
import com.pelmezo.ktvdarenlib.model.ImageSet;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

class SongListCallback2 extends AbstractTask {
	List<ImageSet> songs = null;
	final MyFavoratePlaySongActivity activity;
	/**
	 * Song id captured at construction; it is compared with activity.songId so that a reply for a
	 * song the activity has moved away from is ignored.
	 */
	int requestId;
	
	SongListCallback2(MyFavoratePlaySongActivity activity) {
		this.activity = activity;
		requestId = activity.songId;
	}
	
	@Override
	public void onResponse(byte[] result) {
		if (songs != null) {
			int size = songs.size();
    		if (size != 0 && requestId == activity.songId) {
    			if (MusicCache.getInstance().isSongCached(activity, requestId)) {
    				ArrayList<ImageSet> list = new ArrayList<ImageSet>();
    				list.addAll(songs);
    				MusicCollectedHelper.saveCategoryItems(activity, requestId, list);
    			}
    			for (int i=0; i<size; i++) {
        			ImageSet song = songs.get(i);
        			if (song == null) continue;
        			MyFavoratePlaySongActivity.CoverDownloadTask coverTask = new SongAddTask(this, song);
        			activity.coverTasks.add(coverTask);
        			coverTask.startDownload();
        		}
    		}
    		
		}
	}

	// request timeout
	@Override
	public void onTimeout() {
		// Clearing the list makes any later onResponse skip all work.
		songs = null;
	}

	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] array) {
		try {
			XmlParser<CoverUrlXmlHandler> parser = new XmlParser<CoverUrlXmlHandler>();
			CoverUrlXmlHandler handler = parser.parse(
					new CoverUrlXmlHandler(), array);

			songs = handler.getCoverUrls();
		} catch (Exception ex) {
			songs = null;
		}
	}

}
