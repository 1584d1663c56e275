/*
 * Background listener that takes Wearable data items and messages from the phone and feeds them
 * into the watch's shared DataStore, UI broadcasts and notification. Its own GoogleApiClient is
 * connected in onCreate and dropped on a dismiss message or in onDestroy. Song and notification
 * data items are recorded by URI and passed to the main thread as DataChangedRunnable; present
 * data fills the present list once. A dismiss message cancels the notification, deletes the
 * recorded data items, clears the DataStore and stops the service.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.pelmezo.ktvdaren.wear.common.DataStore;
import com.pelmezo.ktvdaren.wear.common.NotifyHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ThunderWearListenerService extends WearableListenerService {

    final static String TAG = ThunderWearListenerService.class.getSimpleName();

    private GoogleApiClient apiClient;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        // The events are frozen into a list before the buffer is released, because the buffer's
        // items are no longer valid after release().
        final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        dataEvents.release();

        Log.e(TAG, "onDataChanged");

        // connect() in onCreate is asynchronous, so if it has not finished, this waits up to 30
        // seconds and drops the whole batch on failure. A null client, left after a dismiss
        // message, skips this check, and the events are still processed.
        if (apiClient != null && !apiClient.isConnected() &&
                !apiClient.blockingConnect(30, TimeUnit.SECONDS).isSuccess()) {
            Log.e(TAG, "Service failed to connect to GoogleApiClient.");
            return;
        }

        Log.d(TAG,"thread->" + Thread.currentThread().getName() + ", id = " + Thread.currentThread().getId());
        // Loop through the events.
        for (int index = 0; index < events.size(); index++) {
            Log.d(TAG,"DataEvent");
            DataEvent event = events.get(index);
            DataItem item = event.getDataItem();
            final Uri uri = item.getUri();
            String path = uri.getPath();
            Log.d(TAG, "path = " + path);
            // 1 表示数据项已更改
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                if ("/com/pelmezo/ktvdaren/path/data/update".equals(path) ||
                        "/com/pelmezo/ktvdaren/cmd/next_song".equals(path) ||
                        "/com/pelmezo/ktvdaren/path/notification/pop".equals(path)) {
                    // The URI is stored so a later dismiss message can delete this item. UI work
                    // is posted to the main looper because this callback runs off the main thread.
                    DataStore.getInstance().addDataUri(event.getDataItem().getUri());
                    final DataMapItem mapItem = DataMapItem.fromDataItem(item);
                    mainHandler.post(new DataChangedRunnable(this, mapItem));
                } else if ("/com/pelmezo/ktvdaren/path/data/presents".equals(path)) {
                    String presents = DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getString("presents");
                    Log.d(TAG, "presents" + presents);
                    // Only the first present list is kept: while any present is stored, later
                    // updates on this path are ignored.
                    if (DataStore.getInstance().getPresents().size() == 0) {
                        DataStore.getInstance().setPresents(presents);
                        sendBroadcast(new Intent("/action/data/presents/update"));
                    }

                } else {
                    Log.d(TAG, "Unrecognized path: " + path);
                }
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        String path = messageEvent.getPath();
        Log.e(TAG, "onMessageReceived = " + path);
        if ("/com/pelmezo/ktvdaren/path/notification/dismiss".equals(path)) { // 服务释放
            // 取消通知栏
            sendBroadcast(new Intent("action/dismiss"));
            NotifyHelper.setShowing(false);
            NotificationManagerCompat.from(this).cancel(100);
            HashSet<Uri> uris = DataStore.getInstance().getDataUris();

            // delete用到了楼下的要处理的 apiclient，而这里的异步要处理释放下
            if (uris != null && apiClient != null) {
                for (Uri uri : uris) {
                    if (uri != null) {
                        Log.d(TAG, "delete uri: " + uri.toString());
                        // Deletion is only requested here: results are not awaited, and the client
                        // may be disconnected just below while requests are still pending.
                        Wearable.DataApi.deleteDataItems(apiClient, uri);
                    }
                }
            }
            DataStore.getInstance().clear();
            ArrayList<String> list = DataStore.getInstance().getSongs();
            if (list != null) {
                Log.d(TAG, "delete : " + list);
            } else {
                Log.d(TAG, "list == null");
            }
            try {
                if (apiClient != null) {
                    // The client is nulled only if it was connected or connecting. Once it is
                    // null, later data events skip the connection check in onDataChanged.
                    if (apiClient.isConnected() || apiClient.isConnecting()) {
                        apiClient.disconnect();
                        apiClient = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            stopSelf();
        } else if ("/com/pelmezo/ktvdaren/path/notification/pop".equals(path)) {
            // Shows notification 100 with the current songs only when NotifyHelper does not report
            // it as already showing.
            if (!NotifyHelper.isShowing()) {
                NotifyHelper.setShowing(false);
                NotifyHelper.showNotification(this, 100, DataStore.getInstance().getSongs());
            }
        } else {
            Log.d(TAG, "invalid path");
        }
    }


    /**
     * Called when a new (or previously unreachable) {@link Node} has been detected by
     * Android Wear.
     */
    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
    }

    /**
     * Called when a known {@link Node} is no longer reachable over
     * the Android Wear network.
     */
    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        Log.d(TAG,"mGoogleApiClient = " + apiClient.toString());
        apiClient.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
        // The client may already be null after a dismiss message.
        if (apiClient != null) {
            apiClient.disconnect();
            apiClient = null;
        }
    }

}
