package com.pelmezo.ktvdaren.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows every touch on the view it is attached to.
 */
class ConsumeTouchListener implements View.OnTouchListener {

    final MainActivityGroup activity;
    
    ConsumeTouchListener(MainActivityGroup activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Simply consume the touch so it does not falls
        // through to the underlying view
        return true;
    }
    
}
