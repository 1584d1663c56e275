/*
 * A TranslateAnimation that, on every frame after the normal translation is applied, calls an
 * optional OnSlideListener with the interpolated time and two values kept from the constructor.
 * The initialize and getTransformation overrides only delegate to the superclass.
 */
package com.pelmezo.ktvdaren.model;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * 在每帧变换时回调监听者的平移动画
 */
public class SlideAnimation extends TranslateAnimation {

    public void setListener(OnSlideListener listener) {
        this.listener = listener;
    }

    public SlideAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        // pivotX and pivotY hold fromYDelta and toYDelta, and these are the x and y passed to
        // onTransform.
        pivotX = fromYDelta;
        pivotY = toYDelta;
    }

    public interface OnSlideListener {
        void onTransform(float nt, float x, float y);
    }

    private OnSlideListener listener;
    private float pivotX;
    private float pivotY;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // With no listener set, frames only apply the plain translation.
        if (this.listener != null) {
            this.listener.onTransform(interpolatedTime, pivotX, pivotY);
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        return super.getTransformation(currentTime, outTransformation);
    }
}
