/*
 * Stand-in for the Baidu location SDK's LocationClient (a vendor jar, not served by any registry; a
 * location service). It asks the device's own providers (android.location) for their last fix and hands
 * it to the listeners on the main thread: type 61 from GPS, 161 from the network provider, 62 when no
 * provider has a fix. When an address is asked for, the fix's address comes from the device's
 * Geocoder. With a scan span of a second or more it asks again every span while started.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocationClient {
    private final Context context;
    private final Geocoder geocoder;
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
        this.geocoder = new Geocoder(this.context, Locale.CHINA);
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

    /**
     * A fixed text in this stub, unlike the SDK, which returns its version string.
     */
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
            return withAddress(new BDLocation(BDLocation.TypeGpsLocation, gps));
        }
        if (network != null) {
            return withAddress(new BDLocation(BDLocation.TypeNetWorkLocation, network));
        }
        return new BDLocation(BDLocation.TypeCriteriaException, System.currentTimeMillis());
    }

    private BDLocation withAddress(BDLocation location) {
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    location.setAddress(found.get(0));
                }
            } catch (IOException e) {
                // no address for this fix: the address fields stay empty
            }
        }
        return location;
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
