/*
 * Fills the live room's gift list from a server response. A non-empty response first adds a free
 * local flower item, then the server goods, to the activity's presentGoods, and refreshes the tip,
 * the total-value request and the pager. Null or empty data, or a request error, sets
 * roomInfoLoaded to false and shows a load failure toast.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.GoodsEntityV1;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

class GiftListCallback extends ApiRequest2<REntity<List<GoodsEntityV1>>> {
    final LiveRoomAty activity;

    GiftListCallback(LiveRoomAty activity, RequestSpec spec) {
        super(spec);
        this.activity = activity;
    }

    @Override
    public void handleSuccess(REntity<List<GoodsEntityV1>> data) {
        if (data.getData() != null && data.getData().size() != 0) {
            activity.roomInfoLoaded = true;
            // The id 1000001 is above 1000000, so LivePresentItemClickListener takes its countdown
            // upload branch for the flower.
            GoodsEntityV1 flower = new GoodsEntityV1();
            flower.setId(1000001);
            flower.setPrice(0);
            flower.setName("鲜花");

            // roomInfoLoaded is already true here even when presentGoods is null and nothing is
            // added.
            if (activity.presentGoods != null) {
                activity.presentGoods.add(flower);
                activity.presentGoods.addAll(data.getData());
                activity.initPresentTip();
                // The count passed includes the flower, so for example five server goods give six.
                activity.requestTotalGiftValue(activity.presentGoods.size());
                activity.presentPagerAdapter.notifyDataSetChanged();
            }

        } else {
            activity.roomInfoLoaded = false;
            ToastUtils.showShort(activity.getBaseContext(), "加载礼物数据失败");
        }
    }

    @Override
    public void handleError(VolleyError error, boolean canceled) {
        activity.roomInfoLoaded = false;
        ToastUtils.showShort(activity.getBaseContext(), "加载礼物数据失败");
    }

}
