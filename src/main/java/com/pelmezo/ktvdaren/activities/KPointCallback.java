/*
 * Volley callback for the K-coin balance request: on success it stores a non-negative kdot in the
 * activity's balance field and then rewrites the balance label. Errors are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.KPointEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class KPointCallback extends ApiRequest2<REntity<KPointEntity>> {
    final FreeKCoinActivity activity;

    KPointCallback(FreeKCoinActivity activity, RequestSpec spec) {
        super(spec);
        this.activity = activity;
    }

    @Override
    public void handleSuccess(REntity<KPointEntity> response) {
        if (response.getData() != null) {
            try {
                int kdot = response.getData().getKdot();
                // A negative kdot is ignored, so the label keeps the previous balance; for example
                // -1 leaves a prior 120 shown.
                if (kdot >= 0) {
                    activity.kCoinBalance = kdot;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when data is null or reading it threw, so the label shows whatever balance the
        // activity already holds.
        activity.balanceView.setText("K币余额：" + activity.kCoinBalance);
    }

    @Override
    public void handleError(VolleyError error, boolean handled) {

    }

}
