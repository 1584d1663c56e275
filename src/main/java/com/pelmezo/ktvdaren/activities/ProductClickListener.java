/*
 * Opens the payment-method popup for a tapped product only while the activity's canExit flag is
 * true. Each tap logs the flag, and a tap while canExit is false is otherwise ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.ChoosePayWayPopup;
import com.pelmezo.ktvdarenlib.model.PayProductEntity;
import com.pelmezo.ktvdarenlib.util.Logger2;

class ProductClickListener implements View.OnClickListener {
    final KCoinChargeAty.PayProductAdapter adapter;
    final PayProductEntity product;

    ProductClickListener(KCoinChargeAty.PayProductAdapter adapter, PayProductEntity product) {
        this.adapter = adapter;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        Logger2.log(adapter.activity.TAG, "clickAble " + adapter.activity.canExit);
        if (adapter.activity.canExit) {
            new ChoosePayWayPopup(adapter.activity, product).show();
        }
    }
}
