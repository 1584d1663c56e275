/*
 * Fills the room screen's recommended songs from the cached hot list and then starts the page
 * load. onPreExecute enables and shows the loading view. doInBackground copies the cached entries.
 * onPostExecute replaces the activity's list and calls loadPage.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.model.TDBoxRecommendSongEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;

import java.util.ArrayList;
import java.util.List;

class RoomRecommendLoadTask extends CompatAsyncTask {
    final ThunderBoxRoomAty activity;
    /**
     * Created non-null, so the null check in onPostExecute always passes.
     */
    List<TDBoxRecommendSongEntity> songs = new ArrayList<>();

    RoomRecommendLoadTask(ThunderBoxRoomAty activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.loadingProgress.setEnable(true);
        activity.loadingProgress.showLoading("正在加载", 0);
    }

    @Override
    protected Object doInBackground(Object[] parmas) {
        List<TDBoxRecommendSongEntity> localList = CacheImageUtil.loadEntityList(ApiRequests.getWxHot(1, 30));
        if (null != localList) {
            for (TDBoxRecommendSongEntity song : localList) {
                songs.add(song);
            }
        }
        return null;
    }

    protected void onPostExecute(Object result) {
        if (songs != null) {
            // Because songs is never null, an empty cache still clears the activity's list before
            // the page load.
            activity.recommendSongs.clear();
            activity.recommendSongs.addAll(songs);
            activity.adapter.notifyDataSetChanged();
        }

        // 执行每页请求
        activity.loadPage(activity.getPageIndex());
    }
}
