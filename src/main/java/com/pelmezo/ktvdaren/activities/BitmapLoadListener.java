/*
 * Passes bitmaps from a VagueImageView into the activity's blurCover image. A ready bitmap is
 * shown, a null one is ignored, and a clear empties the view.
 */
package com.pelmezo.ktvdaren.activities;

import android.graphics.Bitmap;

import com.pelmezo.ktvdaren.model.family.VagueImageView;

class BitmapLoadListener implements VagueImageView.BitmapCallback
{
    final NewKongJianTabAty owner;

    BitmapLoadListener(NewKongJianTabAty owner)
    {
        this.owner = owner;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            owner.blurCover.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onBitmapCleared()
    {
        owner.blurCover.setImageDrawable(null);
    }
}
