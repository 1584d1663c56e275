/*
 * Receives the gift-list API reply and puts the value from entity.getResult() into the activity's
 * giftCount and into the header's gift text; request errors are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.IntegralReciveDetailInfoEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

class GiftListCallback extends ApiRequest2<REntity<List<IntegralReciveDetailInfoEntity>>>
{
    final NewKongJianTabAty activity;

    GiftListCallback(NewKongJianTabAty aty, RequestSpec request) {
        super(request);
        activity = aty;
    }

    @Override
    public void handleSuccess(REntity<List<IntegralReciveDetailInfoEntity>> entity) {
        try {
            activity.giftCount = entity.getResult();
            // Concatenating with an empty string turns the count into text, so 12 shows as "12";
            // any exception here shows a short error toast instead.
            activity.personalInfoView.setGiftText("" + activity.giftCount);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(activity, "请求数据时出错");
        }
    }
    @Override
    public void handleError(com.android.volley.VolleyError error, boolean isInvalidSession) {
    }
}
