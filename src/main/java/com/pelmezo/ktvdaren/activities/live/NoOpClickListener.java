/*
 * Click listener whose onClick does nothing, so a view using it takes taps without any effect.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

    final LiveAudiencesAty activity;

    NoOpClickListener(LiveAudiencesAty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    }

}
