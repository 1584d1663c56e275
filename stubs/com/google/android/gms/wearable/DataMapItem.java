/*
 * Stand-in for Google Play services' DataMapItem: a data item read as a DataMap.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataMapItem {
    private final Uri uri;
    private final DataMap dataMap;

    private DataMapItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item.getUri(), DataMap.fromByteArray(item.getData()));
    }

    public Uri getUri() {
        return uri;
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
