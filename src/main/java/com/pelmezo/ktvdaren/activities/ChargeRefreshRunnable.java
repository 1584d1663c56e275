package com.pelmezo.ktvdaren.activities;

/**
 * Hands an inner runnable to the activity's pending slot instead of acting directly.
 */
class ChargeRefreshRunnable implements Runnable {
    final KCoinChargeAty activity;

    ChargeRefreshRunnable(KCoinChargeAty activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        KCoinChargeAty.setPendingRunnable(activity, new ChargeInnerRefreshRunnable(this));
    }
}
