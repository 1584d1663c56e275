/*
 * Click handler on the command screen that requests the presents and opens the list that will show
 * them.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.content.Intent;
import android.view.View;

/**
 * Asks the phone for its presents and opens the present list.
 */
class PresentClickListener implements View.OnClickListener {
    final CmdShowAty activity;

    PresentClickListener(CmdShowAty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The request goes out before the list opens; the list is redrawn when
        // PresentUpdateReceiver gets the answer.
        activity.sendPresent();
        activity.startActivity(new Intent(activity, PresentListAty.class));
    }
}
