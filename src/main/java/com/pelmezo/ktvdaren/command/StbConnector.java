/*
 * Prepares the device for talking to the set-top box. It takes a partial wake lock and a Wi-Fi
 * multicast lock, resolves the box through StbDiscoverer, and on success starts the discoverer's
 * heartbeat thread. initOnce can be called repeatedly: it repeats the work until one attempt
 * succeeds, and after that it returns true without doing anything. A failed attempt releases both
 * locks, so a failure leaves neither lock held.
 */
package com.pelmezo.ktvdaren.command;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class StbConnector {
    private static StbConnector instance;
    Application application;

    private boolean initialized;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.MulticastLock multicastLock;

    private StbConnector(Application application) {
        this.application = application;
        initialized = false;
    }

    public static StbConnector getInstance(Application application) {
        if (instance == null) {
            instance = new StbConnector(application);
        }
        return instance;
    }

    public boolean initOnce() {
        boolean ready = true;
        if (!initialized) {
            // mode 0 starts the local network connection
            switch (0) {
                case 0:
                    ready = startNetwork();
                    // initialized becomes true only on success, so the next initOnce call tries
                    // again.
                    initialized = ready;
                    break;
                default:
                    initialized = true;
                    break;
            }
        }
        return ready;
    }

    private boolean startNetwork() {
        acquireWakeLock();
        acquireMulticastLock();

        StbDiscoverer discoverer = StbDiscoverer.getInstance(application);
        // getTargetIp can block in UDP discovery when no room code is set yet, and null here means
        // nothing valid was heard before the receive timeout.
        if (discoverer.getTargetIp() == null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (multicastLock.isHeld()) {
                multicastLock.release();
            }
            return false;
        }
        // startHeartbeat ignores further calls once its thread exists, so only one heartbeat
        // thread runs.
        discoverer.startHeartbeat();
        return true;
    }

    private void acquireWakeLock() {
        final PowerManager pm = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
        // The wake lock is created once and reused; the isHeld check avoids stacking acquires on
        // the reference-counted lock, so a single release frees it.
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Galaxy");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void acquireMulticastLock() {
        final WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        if (multicastLock == null) {
            // The multicast lock is created once and reused; the isHeld check keeps repeated
            // attempts from raising its reference count.
            multicastLock = wifiManager.createMulticastLock("Galaxy");
        }
        if (!multicastLock.isHeld()) {
            multicastLock.acquire();
        }
    }
}
