/*
 * Stand-in for the Baidu location SDK's LocationClient (a vendor jar, not served by any registry; a
 * location service). It asks the device's own providers (android.location) for their last fix and hands
 * it to the listeners on the main thread: type 61 from GPS, 161 from the network provider, 62 when no
 * provider has a fix. With a scan span of a second or more it asks again every span while started.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        public void run() {
            deliver(locate());
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            public void run() {
                deliver(locate());
            }
        });
        return 0;
    }

    public String getVersion() {
        return "stand-in";
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = null;
        Location network = null;
        if (manager != null) {
            try {
                if (option.openGps) {
                    gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException e) {
                // no location permission: no fix
            } catch (IllegalArgumentException e) {
                // provider missing on this device
            }
        }
        if (gps != null && (network == null || gps.getTime() >= network.getTime())) {
            return new BDLocation(BDLocation.TypeGpsLocation, gps);
        }
        if (network != null) {
            return new BDLocation(BDLocation.TypeNetWorkLocation, network);
        }
        return new BDLocation(BDLocation.TypeCriteriaException, System.currentTimeMillis());
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
