/*
 * Stand-in for Google Play services' MessageApi: a message to the other end of the watch link goes to
 * that end's listener services; one to any other node, or from a client not connected, fails.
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

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, final String path,
            byte[] data) {
        final String from = WatchLink.nodeOf(client.getContext().getClass());
        boolean sent = client.isConnected() && WatchLink.peerOf(from).equals(nodeId);
        final Status status = new Status(sent ? 0 : Status.API_NOT_CONNECTED);
        if (sent) {
            final byte[] copy = data == null ? null : data.clone();
            final MessageEvent event = new MessageEvent() {
                public String getPath() {
                    return path;
                }

                public byte[] getData() {
                    return copy;
                }

                public String getSourceNodeId() {
                    return from;
                }
            };
            WatchLink.send(client.getContext(), nodeId, new WatchLink.Delivery() {
                public void to(WearableListenerService listener) {
                    listener.onMessageReceived(event);
                }
            });
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public int getRequestId() {
                // Always -1 in this stub, even when the message was sent; Play services gives -1
                // only on failure and an id otherwise.
                return -1;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
