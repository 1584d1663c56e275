/*
 * Stand-in for Google Play services' WearableListenerService (a device service: the data layer that
 * links phone and watch). Without Play services nothing binds to it or delivers events, so its
 * callbacks do nothing unless a subclass overrides them and something calls them.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service implements NodeApi.NodeListener {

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
