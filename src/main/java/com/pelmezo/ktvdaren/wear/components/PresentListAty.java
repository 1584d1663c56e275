/*
 * Watch list of presents read from the shared DataStore; tapping a row sends that present's id and
 * content to the phone. The Wearable client is connected in onResume and disconnected in onPause.
 * This activity is registered for the client's connection callbacks only during that span. While
 * the activity is started, a PresentUpdateReceiver listens for the presents-update and dismiss
 * broadcasts that ThunderWearListenerService sends.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.data.model.PresentItem;
import com.pelmezo.ktvdaren.wear.common.DataStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示礼物列表的
 */
public class PresentListAty extends Activity implements WearableListView.ClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private WearableListView listView;
    PresentListAdapter adapter;
    GoogleApiClient apiClient;
    final static String TAG = PresentListAty.class.getSimpleName();
    private BroadcastReceiver updateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_list_aty);
        listView = (WearableListView) findViewById(R.id.listview);
        // The adapter gets the DataStore list as it is at creation time; the size log below shows
        // how many presents were already cached.
        adapter = new PresentListAdapter(this, DataStore.getInstance().getPresents());

        listView.setClickListener(this);
        listView.setAdapter(adapter);

        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();

        updateReceiver = new PresentUpdateReceiver(this);
        Log.d(TAG, "size = " + DataStore.getInstance().getPresents().size());
    }

    /**
     * Builds a JSON body such as {"id":3,"content":"flower"} and passes its string to
     * PresentSendTask. If the client is not connected, the present is discarded. A JSONException
     * is only printed, and whatever fields were already set are still sent.
     */
    private void submitPresent(int id, String content) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (apiClient.isConnected()) {
            new PresentSendTask(this).execute(object.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter when the activity is destroyed lets the list view release its item
        // views.
        listView.setAdapter(null);
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // Row tags hold the row's position in the DataStore present list, and the tag is used
        // directly as a list index. Untagged rows are ignored.
        Integer tag = (Integer) viewHolder.itemView.getTag();
        if (tag != null) {
            PresentItem presentItem = DataStore.getInstance().getPresents().get(tag);
            submitPresent(presentItem.getId(), presentItem.getContent());
        }
    }

    @Override
    public void onConnectionSuspended(int status) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        apiClient.unregisterConnectionCallbacks(this);
        apiClient.unregisterConnectionFailedListener(this);
        apiClient.disconnect();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        apiClient.registerConnectionCallbacks(this);
        apiClient.registerConnectionFailedListener(this);
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {

    }




    @Override
    public void onTopEmptyRegionClick() {

    }



    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("/action/data/presents/update");
        filter.addAction("action/dismiss");
        registerReceiver(updateReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(updateReceiver);
    }
}
