package com.pelmezo.ktvdaren.activities;

/**
 * Pull-to-refresh task: reloads the balance and then ends the pull animation.
 */
class ChargeRefreshRunnable implements Runnable {
    final KCoinChargeAty activity;

    ChargeRefreshRunnable(KCoinChargeAty activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadBalance(new ChargeInnerRefreshRunnable(this));
    }
}
