/*
 * Stand-in for Google Play services' MessageEvent: a message received from another node.
 */
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
