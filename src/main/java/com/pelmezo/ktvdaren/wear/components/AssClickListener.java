/*
 * Turns a tap on the command screen into one background MessageTask, with no payload, sent through
 * the screen's apiClient.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.view.View;

/**
 * Sends the "ass" command for the song now playing, while the client is connected.
 */
class AssClickListener implements View.OnClickListener {
    final CmdShowAty activity;

    AssClickListener(CmdShowAty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Without a connection the tap is silently dropped.
        if (activity.apiClient.isConnected()) {
            new MessageTask(activity.apiClient, "/com/pelmezo/ktvdaren/cmd/ass").execute();
        }
    }
}
