/*
 * Stand-in for Google Play services' WearableListenerService (a device service: the data layer that
 * links phone and watch). While it is created, the in-process watch link (WatchLink) hands it the
 * messages and data items that the other end sends, on the main thread.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service implements NodeApi.NodeListener {

    @Override
    public void onCreate() {
        super.onCreate();
        WatchLink.register(this);
    }

    @Override
    public void onDestroy() {
        WatchLink.unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public void onPeerConnected(Node peer) {
    }

    @Override
    public void onPeerDisconnected(Node peer) {
    }
}
