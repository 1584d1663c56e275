/*
 * Handles the server's reply to an order-creation request for a K-coin product. A non-empty order
 * string is URL-decoded and handed to PayAsyncTask, which runs the Alipay payment. A null reply,
 * empty data, a decoding failure and a network error all end in the same failure toast. Each path
 * through the two handlers calls onChargeFinished once, and the product is kept so PayAsyncTask
 * can pass its value to markChargeStart after a successful payment.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.PayProductEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class CreateOrderCallback extends ApiRequest2<REntity<String>> {
    final KCoinChargeAty activity;
    final PayProductEntity product;

    CreateOrderCallback(KCoinChargeAty activity, RequestSpec spec, PayProductEntity product) {
        super(spec);
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void handleSuccess(REntity<String> entity) {
        // A null entity and a null or empty data string both fall through to the failure toast
        // below.
        if (entity != null) {
            String payInfo = entity.getData();
            if (!TextUtils.isEmpty(payInfo)) {
                try {
                    // The order string arrives URL-encoded and is decoded as UTF-8 before being
                    // given to the payment task.
                    payInfo = URLDecoder.decode(payInfo, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    activity.showToast("创建订单失败，请稍后再试");
                    activity.onChargeFinished();
                    return;
                }

                activity.onChargeFinished();
                // Payment runs asynchronously; the order progress was already cleared above.
                new PayAsyncTask(this).executeParallel(payInfo);

                return;

            }
        }
        activity.showToast("创建订单失败，请稍后再试");
        activity.onChargeFinished();
    }

    @Override
    public void handleError(VolleyError volleyError, boolean handled) {
        activity.showToast("创建订单失败，请稍后再试");
        activity.onChargeFinished();
    }
}
