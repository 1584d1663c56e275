/*
 * Runs on the main handler after PlaylistLoader has filled its songs. It passes the songs to
 * MusicCache and resumes it, appends each non-null song to the service playlist as a
 * SongDetailItem, and broadcasts the result as list type 1.
 */
package com.pelmezo.ktvdaren.services;

import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.model.SongDetailItem;

class PlaylistResultTask implements Runnable {

    final PlaylistLoader loader;

    PlaylistResultTask(PlaylistLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        int status = 0;
        int total = 0;
        if (loader.songs != null) {
            MusicCache musicCache = MusicCache.getInstance();
            musicCache.setPlayList(loader.songs);
            musicCache.resume();
            // The broadcast total counts every entry, including null ones that are skipped below;
            // the playlist is appended to, not cleared.
            total = loader.songs.size();
            SongDetail item;
            for (int i = 0; i < total; ++i) {
                item = loader.songs.get(i);
                if (item != null) {
                    loader.service.playlist.add(new SongDetailItem(item));
                }
            }
        } else {
            // A null list is reported as status 1 with total 0, and MusicCache is left unchanged.
            status = 1;
        }
        loader.service.broadcastPlaylist(status, total, 1);
    }

}
