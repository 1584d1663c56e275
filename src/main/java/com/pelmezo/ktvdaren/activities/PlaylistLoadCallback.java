/*
 * Callback for the cover list request. onParse fills songs from the XML, or sets it to null on any
 * exception, and onTimeout also sets it to null. onResponse stores the list on the activity and
 * caches cover images when the song is already in the music cache. It then requests each primary
 * image whose string form ends in _1280.jpg through Volley's image loader and starts the
 * activity's RefreshRunnable thread. A null or empty list leaves the activity untouched.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;

import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdarenlib.XMLHandler.CoverUrlXmlHandler;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ImageSet;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

/**
 * 加载歌曲封面列表结果回调
 */
class PlaylistLoadCallback extends AbstractTask {

	/**
	 * Null until a parse succeeds, and reset to null by a parse failure or a timeout.
	 */
	List<ImageSet> songs = null;
	int musicId;
	final PlaySongAty activity;

	PlaylistLoadCallback(final PlaySongAty activity) {
		this.activity = activity;
		// The song id is captured at construction, so the cache check uses the song that was
		// playing when the request was made.
		this.musicId = this.activity.songId;
	}

	@Override
	public void onResponse(byte[] response) {
		if (this.songs == null) { 
		  return ; 
		}

		final int nsize = this.songs.size();
		if (nsize == 0) {
		  return ;
		}
		
		// The activity keeps this same list, and the loop below reads entries back through it.
		this.activity.coverUrls = this.songs;
		
		if (MusicCache.getInstance().isSongCached(this.activity, this.musicId)) {
			this.activity.cacheCoverImages();
		} 
		  
		for (int i = 0; i < nsize; i++) {
			ImageSet imageSet = this.activity.coverUrls.get(i);
			if(imageSet==null){   continue;} 
				
		    final CoverImageListener imageListener = new CoverImageListener(this);

			// Only primary images whose string form ends in _1280.jpg are requested; every other
			// entry is skipped.
			if (imageSet.getPrimaryImage() != null && imageSet.getPrimaryImage().toString().trim().endsWith("_1280.jpg")) {
	        	ImageSource iSource = imageSet.getPrimaryImage();
	        	
	        	if (null == iSource) {
                    return ; 
                }
	        	
				// In Volley's ImageLoader, a max width and height of 0 mean no resize limit; the
				// two extra arguments are passed through as they are.
				ImageLoader.ImageContainer imageRequest = NetworkManager
						.getInstance()
						.getImageLoader()
						.get(iSource.toString(), imageListener, 0, 0, true, 5000);
				// Each container is tracked here so CoverImageListener can remove it once its
				// bitmap arrives.
				this.activity.pendingTasks.add(imageRequest);
			}
		}
		
		if (nsize > 0) {
			// Each successful response starts a new refresh thread and keeps it in themeThread.
			this.activity.themeThread = this.activity.new RefreshRunnable();
			this.activity.themeThread.start();
		}
	}

	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] response) {
		try {
			XmlParser<CoverUrlXmlHandler> parser = new XmlParser<CoverUrlXmlHandler>();
			CoverUrlXmlHandler handler = parser.parse(
					new CoverUrlXmlHandler(), response);

			this.songs = handler.getCoverUrls();
		} catch (Exception e) {
			this.songs = null;
		}
	}

	@Override
	public void onTimeout() {
		this.songs = null;
	}
}
