/*
 * Wraps AccountSecureSettingsAty.reloadSecureInfo in a Runnable so the reload can be queued and
 * run later.
 */
package com.pelmezo.ktvdaren.activities;

class AccountSecureRefreshTask2 implements Runnable {
    final AccountSecureSettingsAty activity;

    AccountSecureRefreshTask2(AccountSecureSettingsAty activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.reloadSecureInfo();
    }
}
