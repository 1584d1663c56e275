/*
 * Stand-in for the link between a phone and its watch that Play services keeps (a device service).
 * Both ends are in this app, so the link joins them in this process: code of a "wear" package runs
 * on the watch, the rest on the phone, and each end is one node. What one end sends goes to the
 * other end's listener services (the WearableListenerService subclasses of the manifest), on the
 * main thread; when none of them runs, the link starts them and hands them what waits once they are
 * created.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WatchLink {
    static final String PHONE = "phone";
    static final String WATCH = "watch";

    interface Delivery {
        void to(WearableListenerService listener);
    }

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<WearableListenerService> listeners = new ArrayList<WearableListenerService>();
    /** Deliveries waiting for a listener: {application, node, delivery}. */
    private static final List<Object[]> waiting = new ArrayList<Object[]>();
    private static final Map<Uri, DataItem> items = new LinkedHashMap<Uri, DataItem>();

    private WatchLink() {
    }

    static String nodeOf(Class<?> c) {
        return c.getName().contains(".wear.") ? WATCH : PHONE;
    }

    static String peerOf(String node) {
        return WATCH.equals(node) ? PHONE : WATCH;
    }

    /** Hands the delivery to the node's listeners of this app, on the main thread. */
    static void send(Context from, final String node, final Delivery delivery) {
        final Context app = from.getApplicationContext();
        // Deliveries run on the main thread here, unlike Play services, which calls a
        // WearableListenerService's callbacks on a background thread.
        main.post(new Runnable() {
            public void run() {
                boolean delivered = false;
                for (WearableListenerService l : new ArrayList<WearableListenerService>(listeners)) {
                    if (l.getApplicationContext() == app && nodeOf(l.getClass()).equals(node)) {
                        delivery.to(l);
                        delivered = true;
                    }
                }
                if (!delivered) {
                    waiting.add(new Object[] {app, node, delivery});
                    startListeners(app, node);
                }
            }
        });
    }

    private static void startListeners(Context app, String node) {
        try {
            ServiceInfo[] services = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo s : services == null ? new ServiceInfo[0] : services) {
                Class<?> c = Class.forName(s.name);
                if (WearableListenerService.class.isAssignableFrom(c) && nodeOf(c).equals(node)) {
                    app.startService(new Intent().setClassName(app, s.name));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no manifest to start a listener from
        } catch (ClassNotFoundException e) {
            // a listed service that is not in this build
        }
    }

    static void register(final WearableListenerService listener) {
        final Context app = listener.getApplicationContext();
        for (Iterator<WearableListenerService> i = listeners.iterator(); i.hasNext(); ) {
            if (i.next().getApplicationContext() != app) {
                i.remove(); // of an app that has gone
            }
        }
        listeners.add(listener);
        final String node = nodeOf(listener.getClass());
        for (Iterator<Object[]> i = waiting.iterator(); i.hasNext(); ) {
            final Object[] w = i.next();
            if (w[0] != app) {
                i.remove();
            } else if (node.equals(w[1])) {
                i.remove();
                // after the listener's own onCreate has run
                main.post(new Runnable() {
                    public void run() {
                        ((Delivery) w[2]).to(listener);
                    }
                });
            }
        }
    }

    static void unregister(WearableListenerService listener) {
        listeners.remove(listener);
    }

    static DataEvent event(final int type, final DataItem item) {
        return new DataEvent() {
            public DataItem getDataItem() {
                return item;
            }

            public int getType() {
                return type;
            }

            public DataEvent freeze() {
                return this;
            }
        };
    }

    static void put(DataItem item) {
        synchronized (items) {
            items.put(item.getUri(), item);
        }
    }

    /** Removes the items at uri (of any node when uri names none) and gives them. */
    static List<DataItem> remove(Uri uri) {
        List<DataItem> removed = new ArrayList<DataItem>();
        synchronized (items) {
            for (Iterator<DataItem> i = items.values().iterator(); i.hasNext(); ) {
                DataItem item = i.next();
                Uri at = item.getUri();
                if (at.getPath().equals(uri.getPath())
                        && (uri.getAuthority() == null || uri.getAuthority().equals(at.getAuthority()))) {
                    removed.add(item);
                    i.remove();
                }
            }
        }
        return removed;
    }
}
