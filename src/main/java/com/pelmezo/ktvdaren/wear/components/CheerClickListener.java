/*
 * Passes a tap to the command screen's sendCheer; that screen decides how and when to send.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.view.View;

class CheerClickListener implements View.OnClickListener {
    final CmdShowAty activity;

    CheerClickListener(CmdShowAty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendCheer();
    }
}
