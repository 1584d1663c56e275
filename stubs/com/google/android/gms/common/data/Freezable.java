/*
 * Stand-in for Google Play services' Freezable: an item that can be copied out of its buffer.
 */
package com.google.android.gms.common.data;

public interface Freezable<T> {
    T freeze();
}
