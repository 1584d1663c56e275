/*
 * AnimatedPopup for PhotoAlbumAllActivity2 whose dismiss also runs animateBottomBar(false) after
 * the normal dismissal, so every call to dismiss also hides the bottom bar.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class PhotoAlbumDialog extends AnimatedPopup {
    final PhotoAlbumAllActivity2 activity;

    PhotoAlbumDialog(final PhotoAlbumAllActivity2 activity, final Context context,
                     final View contentView, final FrameLayout.LayoutParams params,
                     final int height, final int backgroundRes) {
        super(context, contentView, params, height, backgroundRes);
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        activity.animateBottomBar(false);
    }
}
