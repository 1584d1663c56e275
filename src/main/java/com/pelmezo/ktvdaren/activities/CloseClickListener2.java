/*
 * Closes MoreBlacklistActivity when the attached view is clicked, by finishing the activity with
 * no other cleanup.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {

    final MoreBlacklistActivity activity;
    
    CloseClickListener2(MoreBlacklistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();  
    }
    
}
