/*
 * Applies one song data item from the phone to the shared DataStore and sends it on. It sends a
 * broadcast for the song list, then a broadcast with the first two titles for the home screen,
 * then updates the notification through NotifyHelper. It must run on the main thread because it
 * changes the list that the song adapter reads.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.content.Intent;

import com.google.android.gms.wearable.DataMapItem;
import com.pelmezo.ktvdaren.wear.common.DataStore;
import com.pelmezo.ktvdaren.wear.common.NotifyHelper;

import java.util.ArrayList;

/**
 * Runs on the main thread with a song data item from the phone: stores the queue ("songs"), tells the
 * open song screens, and shows the room notification (always for a notification/pop item, else only
 * while it is showing).
 */
class DataChangedRunnable implements Runnable {
    final ThunderWearListenerService service;
    final DataMapItem mapItem;

    DataChangedRunnable(ThunderWearListenerService service, DataMapItem mapItem) {
        this.service = service;
        this.mapItem = mapItem;
    }

    @Override
    public void run() {
        ArrayList<String> songs = DataStore.getInstance().getSongs();
        ArrayList<String> received = mapItem.getDataMap().getStringArrayList("songs");
        // An item without a "songs" list keeps the old queue, but the broadcasts and the
        // notification still go out.
        if (received != null) {
            // Refilled in place so adapters that hold this same list object see the new queue.
            songs.clear();
            songs.addAll(received);
        }
        service.sendBroadcast(new Intent("action/data/song/update"));
        Intent home = new Intent("action/data/song/home");
        // Example: a queue ["A","B"] sends title "A" and content "B". An empty queue sends "" for
        // both.
        home.putExtra("title", songs.size() > 0 ? songs.get(0) : "");
        home.putExtra("content", songs.size() > 1 ? songs.get(1) : "");
        service.sendBroadcast(home);

        boolean pop = "/com/pelmezo/ktvdaren/path/notification/pop".equals(mapItem.getUri().getPath());
        if (pop || NotifyHelper.isShowing()) {
            // The fixed id 100 makes each update replace the one room notification.
            NotifyHelper.showNotification(service, 100, songs);
        }
    }
}
