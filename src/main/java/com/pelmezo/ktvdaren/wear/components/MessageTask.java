/*
 * Base task for every watch-to-phone command. Subclasses fix the message path and may override
 * payload. doInBackground sends the same bytes to each node that is connected at that moment. It
 * must be started with execute and never run on the main thread, because each await blocks until
 * the Wearable API answers.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

/**
 * Sends one command path to every connected phone node. It blocks on await(), so it runs in the
 * background; subclasses fix the path and turn the task's parameters into the payload.
 */
class MessageTask extends AsyncTask<Object, Void, Void> {
    final GoogleApiClient apiClient;
    final String path;

    MessageTask(GoogleApiClient apiClient, String path) {
        this.apiClient = apiClient;
        this.path = path;
    }

    /**
     * The message's payload; none by default.
     */
    byte[] payload(Object[] params) {
        // Null sends a message with an empty body; subclasses override this to build bytes from
        // execute's arguments.
        return null;
    }

    @Override
    protected Void doInBackground(Object... params) {
        byte[] data = payload(params);
        // If no node is connected, the loop does not run and nothing is sent or logged.
        for (Node node : Wearable.NodeApi.getConnectedNodes(apiClient).await().getNodes()) {
            MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(apiClient, node.getId(), path, data).await();
            // A failure to one node is only logged; the loop goes on to the other nodes.
            if (!result.getStatus().isSuccess()) {
                Log.e("MessageTask", "failed to send " + path + ": " + result.getStatus());
            }
        }
        return null;
    }
}
