/*
 * Stand-in for Google Play services' NodeApi. No watch is ever reachable: the connected-node list is
 * empty, and listeners are kept but never called.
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
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return new ArrayList<Node>();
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
