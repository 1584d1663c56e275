/*
 * Watch-side command screen with three actions: present, cheer and a third on the img_ass view.
 * Each action has its own click listener, and the TriViewShifter has a center-item listener. A
 * Wearable GoogleApiClient is built in onCreate, connected in onStart and disconnected in onStop,
 * so sendPresent and sendCheer can only reach the phone while the activity is started.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.wear.view.TriViewShifter;

/**
 * 命令开关,现在提供献花，助威，伴唱三个功能
 */
public class CmdShowAty extends Activity {

    private View presentView, cheerView, assView;

    private TriViewShifter shifter;

    final static String TAG = CmdShowAty.class.getSimpleName();

    GoogleApiClient apiClient;

    TextView curCmdView;

    /**
     * A request made while the client is disconnected is dropped, not queued. The task is handed
     * this activity as its context.
     */
    final void sendPresent() {
        if (apiClient.isConnected()) {
            new PresentTask(this).execute();
        }
    }

    final void sendCheer() {
        if (apiClient.isConnected()) {
            new CheerTask(this).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_cmd_show_aty);

        curCmdView = (TextView) findViewById(R.id.tv_cur_cmd);
        // The shifter's center-item callback is wired separately from the three image clicks
        // below.
        shifter = (TriViewShifter) findViewById(R.id.shifter);


        // 所有的点击事件都添加监听
        presentView = findViewById(R.id.img_present);
        cheerView = findViewById(R.id.img_cheer);
        assView = findViewById(R.id.img_ass);

        presentView.setOnClickListener(new PresentClickListener(this));
        cheerView.setOnClickListener(new CheerClickListener(this));
        assView.setOnClickListener(new AssClickListener(this));
        shifter.setOnCenterItemListener(new CenterItemListener(this));
        // The client is built after the listeners are attached but is not connected here; onStart
        // connects it.
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();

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
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        apiClient.disconnect();
    }
    

}
