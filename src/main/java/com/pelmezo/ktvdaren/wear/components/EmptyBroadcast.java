/*
 * Receives broadcasts and ignores them: onReceive returns at once without reading the context or
 * intent.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 默认空的广播
 */
public class EmptyBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
