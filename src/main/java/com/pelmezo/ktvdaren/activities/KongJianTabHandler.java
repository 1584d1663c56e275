/*
 * Handler subclass that keeps a reference to NewKongJianTabAty. Its sendMessageAtTime passes every
 * message straight to the default Handler behaviour.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;
import android.os.Message;

class KongJianTabHandler extends Handler {
    final NewKongJianTabAty owner;

    KongJianTabHandler(NewKongJianTabAty owner) {
        this.owner = owner;
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return super.sendMessageAtTime(msg, uptimeMillis);
    }
}
