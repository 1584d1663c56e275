/*
 * Click listener that makes a clicked view act as the back key, by forwarding the click to the
 * activity group's onBackPressed.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final ChanggeActivityGroup activity;
    
    BackClickListener(ChanggeActivityGroup activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
