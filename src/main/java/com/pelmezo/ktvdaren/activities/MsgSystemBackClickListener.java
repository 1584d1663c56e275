/*
 * Click listener for the system messages screen's back control; a click finishes
 * MsgSystemTabActivity.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class MsgSystemBackClickListener implements View.OnClickListener {

    final MsgSystemTabActivity activity;

    MsgSystemBackClickListener(MsgSystemTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();

    }
}
