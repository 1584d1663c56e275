/*
 * Receives one page of recommended songs for the order-song screen and merges it into the
 * activity's list, footer and loading view. A reply with code 1 appends its songs, or marks the
 * end if the page is empty, and then advances the page. Any other code marks the footer failed.
 * handleError shows a toast and marks the footer failed. On page 1 the list is cleared first, on
 * success and on error, so a refresh replaces the old rows.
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

class OrderSongRecommendRequestListener
        extends ApiRequest2<REntity<List<TDBoxRecommendSongEntity>>> {
    final ThunderBoxOrderSongBaseAty activity;

    OrderSongRecommendRequestListener(ThunderBoxOrderSongBaseAty activity, NetworkManager.CacheMode mode,
                                      RequestSpec spec) {
        super(mode, spec);
        this.activity = activity;
    }

    @Override
    public void handleSuccess(REntity<List<TDBoxRecommendSongEntity>> response) {
        // Clearing happens before the code check, so a page-1 reply with a code other than 1 still
        // leaves the list empty.
        if (activity.getPage() == 1) {
            activity.listView.onRefreshComplete();
            activity.songs.clear();
            activity.adapter.notifyDataSetChanged();
        }

        if (null != activity.loadingProgress && activity.loadingProgress.isLoadingEnabled()) {
            activity.loadingProgress.hideLoading();
        }

        Log.d("ThunderBoxOrderSongAty", "page = " + activity.getPage());
        Log.d("ThunderBoxOrderSongAty", "code = " + response.getCode() + ", msg = " + response.getMsg());
        // Code 1 is the only value treated as a good reply; any other code goes to the failure
        // branch.
        if (response.getCode() == 1) {
            List<TDBoxRecommendSongEntity> list = response.getData();
            Log.d("ThunderBoxOrderSongAty", "list = " + list.size());

            // An empty page means the list is complete: the footer shows that there are no more
            // songs, but nextPage still runs below.
            if (list.size() == 0) {
                activity.footerView.showNoMore();
            } else {
                // 更新歌手图片
                int num = list.size();
                for (int j = 0; j < num; j++) {
                    TDBoxRecommendSongEntity item = list.get(j);
                    // The one-argument encode uses the platform default charset; for example,
                    // singer "A B" becomes "A+B.jpg".
                    String icon = "http://media.example/SingerImage/" + URLEncoder
                            .encode(item.getSinger() + ".jpg");
                    item.setSingerIcon(icon);
                }

                // Added after any page-1 clear above, so page 1 replaces the list and later pages
                // extend it.
                activity.songs.addAll(list);
                Log.d("ThunderBoxOrderSongAty", "mList = " + activity.songs.size());
                activity.footerView.hideAll();
                activity.adapter.notifyDataSetChanged();
            }

            // The page moves on after a reply with code 1, so the footer's scroll asks for the next.
            activity.nextPage();
        } else {
            // 出问题了，可能是服务器端返回的错误
            activity.footerView.showFailed();

            if (null != activity.loadingProgress && activity.loadingProgress.isLoadingEnabled()) {
                activity.loadingProgress.hideLoading();
            }
        }
    }

    @Override
    public void handleError(VolleyError error, boolean isFromCache) {
        // Every Volley failure comes here, from the network or from the cache alike; isFromCache
        // is not read.
        ToastUtils.showShort(activity, "加载数据失败");
        Log.d("ThunderBoxOrderSongAty", "error = " + error);

        activity.footerView.showFailed();

        if (null != activity.loadingProgress && activity.loadingProgress.isLoadingEnabled()) {
            activity.loadingProgress.hideLoading();
        }

        // A failed load on page 1 empties the list; earlier pages are kept on later failures.
        if (null != activity.listView) {
            activity.listView.onRefreshComplete();
            if (activity.getPage() == 1) {
                activity.songs.clear();
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
