/*
 * Loads the favorite songs through MusicCollectedHelper and stores them in loadedList. It then
 * posts a MyFavorateDisplayRunnable to the main handler so the views are updated on the UI thread.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.favorites.MusicCollectedHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.model.SongDetail;

import java.util.List;

class MyFavorateLoadRunnable implements Runnable {

    /**
     * Written by run and read later by MyFavorateDisplayRunnable.
     */
    List<SongDetail> loadedList;
    final MyFavorateActivity activity;

    MyFavorateLoadRunnable(MyFavorateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.loadedList = MusicCollectedHelper.loadItems(this.activity, "");
        MyFavorateDisplayRunnable displayTask = new MyFavorateDisplayRunnable(this);
        CacheImageUtil.getMainHandler().post(displayTask);
    }


}
