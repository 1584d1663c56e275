/*
 * Click listener for the protocol screen's back control; a click finishes MoreProtocolActivity.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class ProtocolBackClickListener implements View.OnClickListener {

    final MoreProtocolActivity activity;

    ProtocolBackClickListener(MoreProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
