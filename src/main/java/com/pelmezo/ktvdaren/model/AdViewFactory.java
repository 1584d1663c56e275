/*
 * Supplies the image views that a ViewSwitcher swaps between for an ADView. Each call builds a
 * fresh ImageView from the owner's context that crops to fill, has a transparent background and
 * matches its parent's size.
 */
package com.pelmezo.ktvdaren.model;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

class AdViewFactory implements ViewSwitcher.ViewFactory {
    final ADView owner;

    AdViewFactory(ADView owner) {
        this.owner = owner;
    }

    @Override
    public View makeView() {
        ImageView v = new ImageView(owner.context);
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        v.setBackgroundColor(Color.TRANSPARENT);
        v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return v;
    }
}
