/*
 * Close handler for the image viewer: it calls aty.onChromeReady() first and then finishes the
 * activity.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class ImageViewerCloseListener implements android.view.View.OnClickListener
{
    final BasicImageViewerAty aty;

    ImageViewerCloseListener(BasicImageViewerAty aty)
    {
        this.aty = aty;
    }

    @Override
    public void onClick(View view)
    {
        aty.onChromeReady();
        aty.finish();
    }
}
