/*
 * Stand-in for Google Play services' MessageApi. No node is ever connected, so every send fails.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public interface SendMessageResult extends Result {
        int getRequestId();
    }

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        final Status status = new Status(Status.API_NOT_CONNECTED);
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public int getRequestId() {
                return -1;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
