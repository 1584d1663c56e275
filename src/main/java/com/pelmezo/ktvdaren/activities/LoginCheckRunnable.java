/*
 * When the account is not in the NORMAL state, this ends a pull-to-refresh without loading
 * anything. The exception is woStatus 2, where reloadAll runs whatever the login state.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;

class LoginCheckRunnable implements Runnable
{
    final NewKongJianTabAty owner;

    LoginCheckRunnable(NewKongJianTabAty owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        if (AccountManager.getInstance().getState() != AccountManager.AccountState.NORMAL && owner.woStatus != 2)
        {
            owner.listView.onRefreshComplete();
        }
        else
        {
            owner.reloadAll();
        }
    }
}
