/*
 * Sends one message on a fixed path to each wearable node connected through the welcome activity's
 * GoogleApiClient, as a background task that BindAtyResultCallback starts after a successful bind.
 */
package com.pelmezo.ktvdaren.box;

import android.util.Log;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;

class NotifyWearableTask extends CompatAsyncTask {
    final BindAtyResultCallback owner;

    NotifyWearableTask(BindAtyResultCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Forwards to sendWearableMessages, which returns null in every case.
        return this.sendWearableMessages(params);
    }

    protected Void sendWearableMessages(Object... params) {
        // With no client nothing is sent; otherwise each await blocks this background thread until
        // its call completes.
        if(this.owner.owner.activity.googleApiClient != null) {
            for(Node node : Wearable.NodeApi.getConnectedNodes(this.owner.owner.activity.googleApiClient).await().getNodes()) {
                // The message carries a null payload, so the path is the only content the
                // receiving node gets.
                MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(this.owner.owner.activity.googleApiClient, node.getId(), "/com/pelmezo/ktvdaren/path/notification/pop", null).await();
                if(!result.getStatus().isSuccess()) {
                    Log.e(ThunderBoxWelcomeAty.TAG, "ERROR: failed to send Message: " + result.getStatus());
                }
                else {
                    Log.e(ThunderBoxWelcomeAty.TAG, "ERROR: failed to send Message: " + result.getStatus());
                }
            }
        }

        return null;
    }
}
