/*
 * Stand-in for Google Play services' NodeApi: a connected client sees the other end of the watch
 * link as its one connected node. Listeners are kept but never called, since that end never goes.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {

    public interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }

    public interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    private final List<NodeListener> listeners = new ArrayList<NodeListener>();

    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final Status status = new Status(client.isConnected() ? 0 : Status.API_NOT_CONNECTED);
        final String peer = WatchLink.peerOf(WatchLink.nodeOf(client.getContext().getClass()));
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                List<Node> nodes = new ArrayList<Node>();
                if (status.isSuccess()) {
                    // This node's id and display name are both the fixed word for the other end,
                    // unlike Play services, whose connected nodes carry the device's own node id
                    // and name.
                    nodes.add(new Node() {
                        public String getId() {
                            return peer;
                        }

                        public String getDisplayName() {
                            return peer;
                        }
                    });
                }
                return nodes;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        return new PendingResult<Status>(new Status(0));
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, NodeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
        return new PendingResult<Status>(new Status(0));
    }
}
