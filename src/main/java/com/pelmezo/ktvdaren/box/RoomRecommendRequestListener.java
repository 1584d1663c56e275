/*
 * Merges one page of recommended songs into the room screen. A code 1 reply sets singer images,
 * appends the songs and advances the page index; any other code marks the footer failed. On page 1
 * the list is cleared first and the loading view is hidden. handleError shows a toast, marks the
 * footer failed and clears the list only for page 1. Null checks let it run while the footer,
 * adapter or loading view is absent.
 */
package com.pelmezo.ktvdaren.box;

import android.util.Log;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.TDBoxRecommendSongEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.net.URLEncoder;
import java.util.List;

class RoomRecommendRequestListener
        extends ApiRequest2<REntity<List<TDBoxRecommendSongEntity>>> {
    final ThunderBoxRoomAty activity;

    RoomRecommendRequestListener(ThunderBoxRoomAty activity, NetworkManager.CacheMode mode,
                                 RequestSpec spec) {
        super(mode, spec);
        this.activity = activity;
    }

    @Override
    public void handleSuccess(REntity<List<TDBoxRecommendSongEntity>> response) {
        // The page-1 reset also needs a loading view; without one, the old rows stay and the new
        // page is appended to them.
        if (activity.getPageIndex() == 1 && null != activity.loadingProgress) {
            activity.listView.onRefreshComplete();
            activity.recommendSongs.clear();
            if (null != activity.adapter) {
                activity.adapter.notifyDataSetChanged();
            }
            if (null != activity.loadingProgress && activity.loadingProgress.isLoadingEnabled()) {
                activity.loadingProgress.hideLoading();
            }
        }

        Log.d("ThunderBoxRoomAty", "page = " + activity.getPageIndex());
        Log.d("ThunderBoxRoomAty", "code = " + response.getCode() + ", msg = " + response.getMsg());
        if (response.getCode() == 1) {
            List<TDBoxRecommendSongEntity> list = response.getData();
            Log.d("ThunderBoxRoomAty", "list = " + list.size());

            // With no footer, an empty page falls through to the else branch, which adds nothing
            // and only redraws.
            if (list.size() == 0 && null != activity.footerView) {
                activity.footerView.showNoMore();
            } else {
                // 更新歌手图片
                int num = list.size();
                for (int j = 0; j < num; j++) {
                    TDBoxRecommendSongEntity item = list.get(j);
                    // URLEncoder's one-argument form uses the platform charset; for example,
                    // singer "A B" gives "A+B.jpg".
                    String icon = "http://media.example/SingerImage/" + URLEncoder
                            .encode(item.getSinger() + ".jpg");
                    item.setSingerIcon(icon);
                }

                activity.recommendSongs.addAll(list);
                Log.d("ThunderBoxRoomAty", "mList = " + activity.recommendSongs.size());

                if (null != activity.footerView) {
                    activity.footerView.hideAll();
                }
                if (null != activity.adapter) {
                    activity.adapter.notifyDataSetChanged();
                }
            }
            // Advanced after every code-1 reply, including an empty one.
            activity.nextPageIndex();
        } else {
            // 出问题了，可能是服务器端返回的错误
            if (null != activity.footerView) {
                activity.footerView.showFailed();
            }
        }
    }

    @Override
    public void handleError(VolleyError error, boolean isFromCache) {
        ToastUtils.showShort(activity, "加载数据失败");
        Log.d("ThunderBoxRoomAty", "error = " + error);

        if (null != activity.footerView) {
            activity.footerView.showFailed();
        }

        // Only page 1 hides the loading view here; an error on a later page leaves it as it is.
        if (activity.getPageIndex() == 1 && null != activity.loadingProgress && activity.loadingProgress.isLoadingEnabled()) {
            activity.loadingProgress.hideLoading();
        }

        // On error the list is cleared only when page one was being loaded, then redrawn.
        if (null != activity.listView) {
            activity.listView.onRefreshComplete();
            if (activity.getPageIndex() == 1) {
                activity.recommendSongs.clear();
            }
            activity.adapter.notifyDataSetChanged();
        }
    }
}
