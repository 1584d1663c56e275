/*
 * Click handler that dismisses its popup. For a PhotoAlbumDialog, that dismiss also animates the
 * bottom bar away.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class DialogDismissClickListener implements View.OnClickListener {
    final PhotoAlbumAllActivity2 activity;
    final AnimatedPopup dialog;

    DialogDismissClickListener(final PhotoAlbumAllActivity2 activity, final AnimatedPopup dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The popup must not be null here.
        dialog.dismiss();
    }
}
