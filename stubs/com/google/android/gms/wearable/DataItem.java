/*
 * Stand-in for Google Play services' DataItem: a path-addressed blob of the data layer.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.data.Freezable;

public interface DataItem extends Freezable<DataItem> {
    Uri getUri();

    byte[] getData();
}
