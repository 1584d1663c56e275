/*
 * Built with the PhotoAlbumAllActivity2 and the popup that offered the choice. A click starts the
 * ACTION_GET_CONTENT picker for any image type from that activity, so its onActivityResult
 * receives code 19. The popup is closed only when one was given.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

/**
 * Opens the system picture picker for a result and then closes the chooser popup. The picked
 * picture comes back under request code 19, which BasicPhotoActivity passes on for cropping.
 */
class AlbumPickClickListener implements View.OnClickListener {
    final PhotoAlbumAllActivity2 activity;
    final AnimatedPopup dialog;

    AlbumPickClickListener(final PhotoAlbumAllActivity2 activity,
                           final AnimatedPopup dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        activity.startActivityForResult(pick, 19);
        if (dialog != null) {
            dialog.closeWithAnimation();
        }
    }
}
