/*
 * Stand-in for Google Play services' PutDataRequest: a data item to be written at a path.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
    public static final String WEAR_URI_SCHEME = "wear";

    private final Uri uri;
    private byte[] data;

    private PutDataRequest(Uri uri) {
        this.uri = uri;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(new Uri.Builder().scheme(WEAR_URI_SCHEME).path(path).build());
    }

    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }

    public PutDataRequest setData(byte[] data) {
        this.data = data;
        return this;
    }

    /** The item as this request writes it (used by the stand-in DataApi). */
    DataItem toDataItem() {
        final byte[] copy = data == null ? null : data.clone();
        return new DataItem() {
            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public byte[] getData() {
                return copy;
            }

            @Override
            public DataItem freeze() {
                return this;
            }
        };
    }
}
