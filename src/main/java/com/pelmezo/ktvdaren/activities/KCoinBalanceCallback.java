/*
 * Applies a fetched K-coin balance to the charge screen and tells the rest of the app. On success,
 * a non-negative value replaces activity.balance, the balance label is rewritten, the completion
 * runnable runs, checkChargeResult is called and ACTION_KCOIN_CHANGED is broadcast. On error, only
 * the completion runnable runs.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.util.NetworkErrorHandler;
import com.pelmezo.ktvdarenlib.model.KPointEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class KCoinBalanceCallback extends ApiRequest2<REntity<KPointEntity>> {
    final KCoinChargeAty activity;
    /**
     * Runs after both success and error despite its name, so a caller can always end its waiting
     * state; it may be null.
     */
    final Runnable onSuccess;

    KCoinBalanceCallback(KCoinChargeAty activity, RequestSpec spec, Runnable onSuccess) {
        super(spec);
        this.activity = activity;
        this.onSuccess = onSuccess;
    }

    @Override
    public void handleSuccess(REntity<KPointEntity> entity) {
        if (entity.getData() != null) {
            try {
                int balance = entity.getData().getKdot();
                // A negative value, or an exception while reading it, keeps the old balance, and
                // the label still shows that old balance: a stored 50 stays 50 if the server sends
                // -1.
                if (balance >= 0) {
                    activity.balance = balance;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        activity.balanceText.setText("K币余额：" + activity.balance);
        if (onSuccess != null) {
            onSuccess.run();
        }

        activity.checkChargeResult();
        activity.sendBroadcast(new Intent(NetworkErrorHandler.ACTION_KCOIN_CHANGED));
    }

    @Override
    public void handleError(VolleyError volleyError, boolean handled) {
        if (onSuccess != null) {
            onSuccess.run();
        }
    }
}
