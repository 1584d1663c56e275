/*
 * Runnable that shows a short toast on the blacklist adapter's activity, telling the user they are
 * not logged in.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class BlacklistNotLoggedInToast implements Runnable {
    final MoreBlacklistActivity.BlacklistAdapter outer;

    BlacklistNotLoggedInToast(MoreBlacklistActivity.BlacklistAdapter outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        ToastUtils.showShort(outer.activity, "您尚未登录！");
    }
}
