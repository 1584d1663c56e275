/*
 * AnimatedPopup shown by FamilyAlbumActivity. It passes the layout, params, motion and duration to
 * the superclass and keeps the activity. Dismissal adds nothing, because onDismissed is empty.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class FamilyAlbumPopup extends AnimatedPopup {

    final FamilyAlbumActivity owner;

    FamilyAlbumPopup(FamilyAlbumActivity activity, Context context,
            View layoutView,
            FrameLayout.LayoutParams msgParams, int motionId, int duration) {
        super(context, layoutView, msgParams, motionId, duration);
        this.owner = activity;
    }

    @Override
    public void onDismissed() {
        
    }

}
