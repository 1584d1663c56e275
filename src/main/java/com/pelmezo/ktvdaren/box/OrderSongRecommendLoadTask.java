/*
 * Shows cached recommended songs on the order-song screen before the network load. doInBackground
 * copies the cached list for the first 30 hot songs into songs. onPostExecute sets each song's
 * singer image, appends the songs to the activity's list and then always requests the current
 * page.
 */
package com.pelmezo.ktvdaren.box;

import android.util.Log;

import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.model.TDBoxRecommendSongEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;

import java.util.ArrayList;
import java.util.List;

class OrderSongRecommendLoadTask extends CompatAsyncTask {
    final ThunderBoxOrderSongBaseAty activity;
    List<TDBoxRecommendSongEntity> songs;

    OrderSongRecommendLoadTask(ThunderBoxOrderSongBaseAty activity) {
        songs = new ArrayList<>();
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] parmas) {
        // A null result leaves songs empty, and onPostExecute then skips straight to the page
        // request.
        List<TDBoxRecommendSongEntity> localList = CacheImageUtil.loadEntityList(ApiRequests.getWxHot(1, 30));
        if (null != localList) {
            for (TDBoxRecommendSongEntity song : localList) {
                songs.add(song);
            }
        }
        return null;
    }

    protected void onPostExecute(Object result) {
        if (songs != null && songs.size() > 0) {
            // 更新歌手图片
            int num = songs.size();
            for (int j = 0; j < num; j++) {
                TDBoxRecommendSongEntity item = songs.get(j);
                // Built from the singer name as it is, placed between the image folder and ".jpg".
                String icon = "http://media.example/SingerImage/" + item.getSinger() + ".jpg";
                item.setSingerIcon(icon);
            }

            // Appended, not replaced, so cached rows stay in front of whatever the page request
            // adds later.
            activity.songs.addAll(songs);
            activity.adapter.notifyDataSetChanged();
            Log.d("ThunderBoxOrderSongAty", "fetched data from local filesystem");
        }
        // 执行每页请求
        activity.requestSongs(activity.getPage());
    }
}
