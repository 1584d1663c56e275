/*
 * Copies the picture of a tapped row in MakeMVAty's theme grid into the activity's preview image,
 * reaching the activity through the adapter.
 */
package com.pelmezo.ktvdaren.box;

import android.view.View;
import android.widget.ImageView;

import com.pelmezo.ktvdaren.R;

/**
 * A tap on a theme of the grid shows that theme's picture in the preview above it.
 */
class ThemeClickListener implements View.OnClickListener {
    final MakeMVAty.ThemeAdapter adapter;

    ThemeClickListener(MakeMVAty.ThemeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ImageView image = (ImageView) v.findViewById(R.id.img_make_mv_theme);
        // A tapped view without that image leaves the preview as it is.
        if (image != null) {
            adapter.activity.previewImage.setImageDrawable(image.getDrawable());
        }
    }
}
