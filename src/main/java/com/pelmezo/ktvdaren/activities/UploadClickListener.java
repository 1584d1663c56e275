/*
 * Click handler that calls the activity's loadCoverUrl.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class UploadClickListener implements View.OnClickListener {
    final PhotoAlbumAllActivity2 activity;

    UploadClickListener(final PhotoAlbumAllActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadCoverUrl();
    }
}
