package com.pelmezo.ktvdaren.activities;

import java.io.File;

import com.android.volley.toolbox.ac;
import com.android.volley.toolbox.p;
import com.android.volley.w;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.FileOperationHelper;
import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * Copies a downloaded accompaniment from the network disk cache into the music data directory.
 */
class AccompanyDownloadListener2 implements p.d {
  final PlaySongAty activity; 
  
  AccompanyDownloadListener2(PlaySongAty activity) {
    this.activity = activity; 
  }
  
	@Override
	public void a(final w error) {
	  
	}

	@Override
	public void a(final p.c_2 response, final boolean isImmediate) {
		// The hash is only logged; the copy below runs whatever its value.
		if (response.b() != null) {
			Logger2.debug("SongBoxMusicPlayer", "url:" + response.c()
					+ ", hash:" + response.b());
		}
		final File targetDir = MusicCache.getInstance().getDataDir();
		// Stops if the data directory is missing and cannot be created.
		if (!(targetDir.exists() || targetDir.mkdirs()))
		  return ; 

		// With no disk cache there is no source file to copy.
		if (NetworkManager.getInstance().getDiskCache() == null)
		  return; 
		// The same name is used for the cache file and the destination, so both sides must derive
		// it from the URL this way.
		final String filename = ac.a(response.c());
		final String dest = targetDir + "/" + filename;
		FileOperationHelper
				.copyFileWithOverwrite(
						NetworkManager.getInstance()
								.getDiskCache().getRootPath()
								+ "/" + filename, dest, false);
	}

}
