/*
 * Click listener that finishes the footprints activity it was built with, whichever view was
 * clicked.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final IMFootprintsActivity activity;

    CloseClickListener(IMFootprintsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
