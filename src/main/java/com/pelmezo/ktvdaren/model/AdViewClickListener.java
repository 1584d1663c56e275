/*
 * Holds an ADView and handles its clicks by doing nothing, so clicks have no effect.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

class AdViewClickListener implements View.OnClickListener {
    final ADView adView;

    AdViewClickListener(ADView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        // clicks are ignored
    }
}
