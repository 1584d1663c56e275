/*
 * Loads the collected songs with an empty second argument on whichever thread runs this Runnable.
 * It then hands them to PlaylistResultTask on the main handler, which reads the songs field.
 */
package com.pelmezo.ktvdaren.services;

import com.pelmezo.ktvdaren.favorites.MusicCollectedHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.model.SongDetail;

import java.util.List;

class PlaylistLoader implements Runnable {

    final MusicService service;
    List<SongDetail> songs;


    PlaylistLoader(MusicService service) {
        this.service = service;

    }

    @Override
    public void run() {
        songs = MusicCollectedHelper.loadItems(service, "");
        PlaylistResultTask task = new PlaylistResultTask(this);
        // The songs field is written before the post, so the main-thread task sees the loaded
        // list.
        CacheImageUtil.getMainHandler().post(task);
    }


}
