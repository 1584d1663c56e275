/*
 * Runs on an AsyncTask worker once the Wearable client in MoreMenuPopup has connected. It sends a
 * dismiss message to each connected wearable node. If at least one send succeeds, it disconnects
 * and clears the shared apiClient and stops W2PListenerService.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.pelmezo.ktvdaren.services.W2PListenerService;

class DismissNotificationTask extends AsyncTask {
    final GoogleApiCallbacks callback;

    DismissNotificationTask(GoogleApiCallbacks googleApiCallbacks) {
        super();
        callback = googleApiCallbacks;
    }

    @Override
    protected Object doInBackground(Object aobj[]) {
        return dismissNotifications((Void[]) aobj);
    }

    protected Void dismissNotifications(Void... avoid) {
        boolean dismissed = false;
        // Each await blocks until its call finishes, which is why this work runs in doInBackground
        // rather than on the main thread.
        for (Node node : Wearable.NodeApi.getConnectedNodes(callback.clickListener.owner.apiClient).await().getNodes()) {
            // The client is released only after every node has been sent the path.
            if (Wearable.MessageApi.sendMessage(callback.clickListener.owner.apiClient, node.getId(), "/com/pelmezo/ktvdaren/path/notification/dismiss", null).await().getStatus().isSuccess()) {
                Log.d("Dismiss", "YEs");
                dismissed = true;
            } else {
                Log.d("Dismiss", "No");
            }
        }
        // If no node is connected or none accepts the message, the client stays connected and the
        // service keeps running.
        if (dismissed) {
            callback.clickListener.owner.apiClient.disconnect();
            callback.clickListener.owner.apiClient = null;
            Intent intent = new Intent(callback.clickListener.owner.context, W2PListenerService.class);
            callback.clickListener.owner.context.stopService(intent);
        }
        return null;
    }
}
