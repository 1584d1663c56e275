/*
 * Main-thread step that shows the favorites loaded by MyFavorateLoadRunnable. It hands the loaded
 * list to MusicCache as the playlist and resumes playback. It then stops the loading animation,
 * swaps the loading layout for the list, and gives the same list to the SongAdapter.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.MusicCache;

class MyFavorateDisplayRunnable implements Runnable {

    final MyFavorateLoadRunnable loader;

    MyFavorateDisplayRunnable(MyFavorateLoadRunnable loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        MusicCache musicCache = MusicCache.getInstance();
        // This relies on the loader's run having set loadedList, since the loader builds and posts
        // this runnable only after that.
        musicCache.setPlayList(this.loader.loadedList);
        musicCache.resume();

        this.loader.activity.loadingLayout.findViewById(R.id.my_favorate_loading_progress).clearAnimation();
        this.loader.activity.loadingLayout.setVisibility(View.INVISIBLE);
        this.loader.activity.listView.setVisibility(View.VISIBLE);
        ((MyFavorateActivity.SongAdapter) this.loader.activity.adapter).setSongs(this.loader.loadedList);
        ((MyFavorateActivity.SongAdapter) this.loader.activity.adapter).notifyDataSetChanged();
    }

}
