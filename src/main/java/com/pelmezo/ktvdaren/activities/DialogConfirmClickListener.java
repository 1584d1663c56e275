/*
 * Click handler that opens the create-album dialog and closes its popup with animation; it does
 * nothing when no popup was given.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class DialogConfirmClickListener implements View.OnClickListener {
    final PhotoAlbumAllActivity2 activity;
    final AnimatedPopup dialog;

    DialogConfirmClickListener(final PhotoAlbumAllActivity2 activity, final AnimatedPopup dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null) {
            activity.showCreateAlbumDialog();
            dialog.closeWithAnimation();
        }
    }
}
