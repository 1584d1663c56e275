/*
 * Click handler that calls the activity's retry method; the clicked view is ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class RetryClickListener3 implements View.OnClickListener {
    final PhotoAlbumAllActivity2 activity;

    RetryClickListener3(final PhotoAlbumAllActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.retry();
    }
}
