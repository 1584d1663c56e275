/*
 * Holds a message and shows it as a short toast on ManageUserAccountActivity when run, so the
 * toast can be passed around as a Runnable.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class ShowMessageRunnable implements Runnable {

    final ManageUserAccountActivity activity;
    final String message;
    
    ShowMessageRunnable(ManageUserAccountActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }
    
    @Override
    public void run() {
        ToastUtils.showShort(activity, message);
    }
    
}
