package com.pelmezo.ktvdaren.box;

import android.util.Log;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;

/**
 * Sends a pop-up notification message to every connected wearable node, one blocking call after
 * another.
 */
class NotifyWearableTask extends CompatAsyncTask {
    final BindAtyResultCallback owner;

    NotifyWearableTask(BindAtyResultCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.sendWearableMessages(params);
    }

    protected Void sendWearableMessages(Object... params) {
        // With no client nothing is sent and the task returns null.
        if(this.owner.owner.activity.googleApiClient != null) {
            // The blocking call lists connected nodes, and each node gets a message on the given
            // path with no payload.
            for(Node node : ((NodeApi.GetConnectedNodesResult) Wearable.d.a(this.owner.owner.activity.googleApiClient).b()).b()) {
                MessageApi.SendMessageResult result = (MessageApi.SendMessageResult) Wearable.c.a(this.owner.owner.activity.googleApiClient, node.a(), "/com/pelmezo/ktvdaren/path/notification/pop", null).b();
                // Both branches log the result as an error, so the log shows the same line
                // whatever the outcome.
                if(!result.a().e()) {
                    Log.e(ThunderBoxWelcomeAty.TAG, "ERROR: failed to send Message: " + result.a());
                }
                else {
                    Log.e(ThunderBoxWelcomeAty.TAG, "ERROR: failed to send Message: " + result.a());
                }
            }
        }

        return null;
    }
}
