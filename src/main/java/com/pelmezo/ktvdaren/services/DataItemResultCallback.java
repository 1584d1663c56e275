/*
 * Handles the result of a Wearable data item write: when the result carries a data item, its URI
 * is added to the static W2PListenerService.asset collection, and the URI and status are then
 * logged.
 */
package com.pelmezo.ktvdaren.services;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

class DataItemResultCallback implements ResultCallback<DataApi.DataItemResult> {

    final W2PListenerService service;

    DataItemResultCallback(W2PListenerService service) {
        this.service = service;
    }

    @Override
    public void onResult(DataApi.DataItemResult req) {
        // Guards against a result with no data item; in that case nothing is added and "uri: null"
        // is logged.
        Uri uri = req.getDataItem() != null ? req.getDataItem().getUri() : null;
        if (uri != null) {
            Log.d(W2PListenerService.TAG, "add uri: " + req.getDataItem().getUri());
            W2PListenerService.asset.add(uri);
        }
        Log.d(W2PListenerService.TAG, "uri: " + uri);
        Log.d(W2PListenerService.TAG, "putDataItem status: " + req.getStatus().toString());
    }

}
