/*
 * Copies a downloaded accompaniment file into the music cache data directory whenever the image
 * loader reports a response for it. The source path is the network disk cache root plus the disk
 * cache key of the request URL, and the destination directory receives a file with the same key as
 * its name. The copy runs whether or not a bitmap came back, and error responses do nothing.
 */
package com.pelmezo.ktvdaren.activities;

import java.io.File;

import com.android.volley.toolbox.DiskCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.FileOperationHelper;
import com.pelmezo.ktvdarenlib.util.Logger2;

class AccompanyDownloadListener2 implements ImageLoader.ImageListener {
  final PlaySongAty activity; 
  
  AccompanyDownloadListener2(PlaySongAty activity) {
    this.activity = activity; 
  }
  
	@Override
	public void onErrorResponse(final VolleyError error) {
	  
	}

	@Override
	public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
		if (response.getBitmap() != null) {
			Logger2.debug("SongBoxMusicPlayer", "url:" + response.getRequestUrl()
					+ ", hash:" + response.getBitmap());
		}
		final File targetDir = MusicCache.getInstance().getDataDir();
		// Stops without copying when the data directory neither exists nor can be created.
		if (!(targetDir.exists() || targetDir.mkdirs()))
		  return ; 

		// Without a disk cache there is no root path to copy from, so the response is dropped.
		if (NetworkManager.getInstance().getDiskCache() == null)
		  return; 
		// One key, derived from the request URL, names both the cached source entry and the
		// destination file.
		final String filename = DiskCache.getKey(response.getRequestUrl());
		final String dest = targetDir + "/" + filename;
		// The final false is passed to the helper unchanged; its effect is defined by
		// FileOperationHelper.
		FileOperationHelper
				.copyFileWithOverwrite(
						NetworkManager.getInstance()
								.getDiskCache().getRootPath()
								+ "/" + filename, dest, false);
	}

}
