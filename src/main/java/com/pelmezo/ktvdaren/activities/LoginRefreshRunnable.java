/*
 * Posted task that calls activity.fetchPoints only when the account manager does not report the
 * GUEST state.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;

class LoginRefreshRunnable implements Runnable
{
    final NewKongJianTabAty activity;

    LoginRefreshRunnable(NewKongJianTabAty aty) {
        activity = aty;
    }

    @Override
    public void run() {
        if (AccountManager.getInstance().getState() != AccountManager.AccountState.GUEST)
            activity.fetchPoints();
    }
}
