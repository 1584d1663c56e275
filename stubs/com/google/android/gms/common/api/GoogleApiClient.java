/*
 * Stand-in for Google Play services' GoogleApiClient (a device service; Play services is not served
 * as a plain jar). There are no Play services here, so the client never connects: connect() reports
 * SERVICE_MISSING to the registered OnConnectionFailedListeners, blockingConnect() returns that
 * failure, and isConnected() stays false.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }

    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

    GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    public void connect() {
        ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
        for (OnConnectionFailedListener l : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
            l.onConnectionFailed(result);
        }
    }

    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        return new ConnectionResult(ConnectionResult.SERVICE_MISSING);
    }

    public void disconnect() {
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        if (!callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.remove(listener);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        if (!failedListeners.contains(listener)) {
            failedListeners.add(listener);
        }
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    @Override
    public String toString() {
        return "GoogleApiClient{apis=" + apis.size() + ", connected=false}";
    }
}
