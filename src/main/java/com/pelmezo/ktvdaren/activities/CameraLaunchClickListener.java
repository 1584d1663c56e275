/*
 * Click handler that opens CameraActivity for a result with request code 20 and then closes the
 * popup.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class CameraLaunchClickListener implements View.OnClickListener {
    final PhotoAlbumAllActivity2 activity;
    final AnimatedPopup dialog;

    CameraLaunchClickListener(final PhotoAlbumAllActivity2 activity,
                              final AnimatedPopup dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // With no base context nothing happens, and the popup stays open.
        if (activity.getBaseContext() != null) {
            Intent camera = new Intent(activity.getBaseContext(),
                    CameraActivity.class);
            activity.startActivityForResult(camera, 20);
            if (dialog != null) {
                dialog.closeWithAnimation();
            }
        }
    }
}
