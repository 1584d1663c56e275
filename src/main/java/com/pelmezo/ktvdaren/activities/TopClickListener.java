/*
 * Click handler that calls the activity's returnSelectedResult.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class TopClickListener implements View.OnClickListener{
    final PhotoAlbumAllActivity2 activity;

    TopClickListener(final PhotoAlbumAllActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.returnSelectedResult();
    }
}
