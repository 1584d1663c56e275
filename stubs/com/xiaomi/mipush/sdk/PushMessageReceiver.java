/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver (a vendor jar, not served by any registry).
 * It unpacks the broadcasts of the stand-in push service (MiPushClient) and hands them to the app's
 * callbacks.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String EXTRA_PUSH_MESSAGE = "key_message";

    @Override
    public final void onReceive(Context context, Intent intent) {
        Serializable command = intent.getSerializableExtra(MiPushClient.EXTRA_COMMAND_MESSAGE);
        if (command instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) command);
        }
        Serializable message = intent.getSerializableExtra(EXTRA_PUSH_MESSAGE);
        if (message instanceof MiPushMessage) {
            onReceiveMessage(context, (MiPushMessage) message);
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
