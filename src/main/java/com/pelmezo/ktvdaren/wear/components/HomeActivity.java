/*
 * Home screen on the watch that shows the current song title, the next song and a button for
 * switching songs. onCreate fills the two labels from the launching intent's "title" and "content"
 * extras. Between onStart and onStop, a HomeSongReceiver listens for the "action/data/song/home"
 * broadcast and the Wearable client is connected. requestSongs starts a SongInfoTask only while
 * that client is connected.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.pelmezo.ktvdaren.R;

public class HomeActivity extends Activity {

    private TextView songTitleView;
    private TextView nextSongView;
    private ImageButton switchButton;
    GoogleApiClient apiClient;
    private BroadcastReceiver songReceiver;

    final static String TAG = HomeActivity.class.getSimpleName();

    /**
     * An empty or null title becomes a prompt text. A non-empty next value gets the label as a
     * prefix, and a null or empty one shows the bare label. Example: title null and next "A" gives
     * the prompt and "下一首：A".
     */
    final void showSong(String title, String next) {
        if ("".equals(title) || title == null) {
            title = "请继续点歌";
        }
        if (!"".equals(title) && !"".equals(next) && next != null) {
            if (!"".equals(next)) {
                next = "下一首：" + next;
            }
        } else {
            next = "下一首：";
        }
        songTitleView.setText(title);
        nextSongView.setText(next);
    }

    final void requestSongs() {
        if (apiClient.isConnected()) {
            new SongInfoTask(this).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        Log.d(TAG, "thread->" + Thread.currentThread().getName() + ", id = " + Thread.currentThread().getId());
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        setContentView(R.layout.activity_home);
        Intent intent = getIntent();

        songTitleView = (TextView) findViewById(R.id.tv_cur_song);
        nextSongView = (TextView) findViewById(R.id.tv_next_song);
        switchButton = (ImageButton) findViewById(R.id.btn_switch_song);
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        songReceiver = new HomeSongReceiver(this);

        // The switch button gets its listener only when a launch intent exists. Without one, the
        // labels keep their layout text and the button has no handler.
        if (intent != null) {
            showSong(intent.getStringExtra("title"), intent.getStringExtra("content"));
            switchButton.setOnClickListener(new SwitchSongClickListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        // The receiver is registered here and removed in onStop, so song broadcasts only reach
        // this screen while it is started.
        registerReceiver(songReceiver, new IntentFilter("action/data/song/home"));
        if (apiClient != null && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        unregisterReceiver(songReceiver);
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }
}
