/*
 * Receives the product list for the charge screen, stores it on the activity and notifies the
 * adapter; the loading view is hidden on both success and error.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.PayProductEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.util.List;

/**
 * Loads the product list into the activity; on error the loading dialog is hidden.
 */
class ProductListCallback extends ApiRequest2<REntity<List<PayProductEntity>>> {
    final KCoinChargeAty activity;

    ProductListCallback(KCoinChargeAty activity, RequestSpec spec) {
        super(spec);
        this.activity = activity;
    }

    @Override
    public void handleSuccess(REntity<List<PayProductEntity>> entity) {
        // The list is stored as returned, so a null data field leaves activity.products null.
        List<PayProductEntity> products = entity.getData();
        activity.products = products;
        activity.adapter.notifyDataSetChanged();
        // Skips hideLoading when there is no loading view or its loading is disabled; the error
        // handler below uses the same check.
        if (activity.loadingProgress != null && activity.loadingProgress.isLoadingEnabled()) {
            activity.loadingProgress.hideLoading();
        }
    }

    @Override
    public void handleError(VolleyError volleyError, boolean handled) {
        if (activity.loadingProgress != null && activity.loadingProgress.isLoadingEnabled()) {
            activity.loadingProgress.hideLoading();
        }
    }
}
