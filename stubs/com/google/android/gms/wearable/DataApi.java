/*
 * Stand-in for Google Play services' DataApi: a put from a connected client stores the item under the
 * sender's node and hands it, changed, to the other end's listener services; a delete removes the
 * items at a path and hands them on as deleted. A client not connected changes nothing.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class DataApi {

    public interface DataItemResult extends Result {
        DataItem getDataItem();
    }

    public interface DeleteDataItemsResult extends Result {
        int getNumDeleted();
    }

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final Status status = new Status(client.isConnected() ? 0 : Status.API_NOT_CONNECTED);
        String from = WatchLink.nodeOf(client.getContext().getClass());
        final Uri uri = request.getUri().buildUpon().authority(from).build();
        final byte[] data = request.getData() == null ? null : request.getData().clone();
        final DataItem item = new DataItem() {
            public Uri getUri() {
                return uri;
            }

            public byte[] getData() {
                return data;
            }

            public DataItem freeze() {
                return this;
            }
        };
        if (status.isSuccess()) {
            WatchLink.put(item);
            List<DataItem> changed = new ArrayList<DataItem>();
            changed.add(item);
            handOn(client, from, DataEvent.TYPE_CHANGED, changed);
        }
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        final Status status = new Status(client.isConnected() ? 0 : Status.API_NOT_CONNECTED);
        final List<DataItem> removed = status.isSuccess() ? WatchLink.remove(uri) : new ArrayList<DataItem>();
        if (!removed.isEmpty()) {
            handOn(client, WatchLink.nodeOf(client.getContext().getClass()), DataEvent.TYPE_DELETED, removed);
        }
        return new PendingResult<DeleteDataItemsResult>(new DeleteDataItemsResult() {
            @Override
            public int getNumDeleted() {
                return removed.size();
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    private static void handOn(GoogleApiClient client, String from, final int type, final List<DataItem> items) {
        WatchLink.send(client.getContext(), WatchLink.peerOf(from), new WatchLink.Delivery() {
            public void to(WearableListenerService listener) {
                List<DataEvent> events = new ArrayList<DataEvent>();
                for (DataItem item : items) {
                    events.add(WatchLink.event(type, item));
                }
                listener.onDataChanged(new DataEventBuffer(events, new Status(0)));
            }
        });
    }
}
