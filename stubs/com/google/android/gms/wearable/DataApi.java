/*
 * Stand-in for Google Play services' DataApi. Nothing reaches a watch: a put answers with the item as
 * it was asked for and a not-connected status, a delete removes nothing.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DataApi {

    public interface DataItemResult extends Result {
        DataItem getDataItem();
    }

    public interface DeleteDataItemsResult extends Result {
        int getNumDeleted();
    }

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, final PutDataRequest request) {
        final Status status = new Status(client.isConnected() ? 0 : Status.API_NOT_CONNECTED);
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return request.toDataItem();
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        final Status status = new Status(client.isConnected() ? 0 : Status.API_NOT_CONNECTED);
        return new PendingResult<DeleteDataItemsResult>(new DeleteDataItemsResult() {
            @Override
            public int getNumDeleted() {
                return 0;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
