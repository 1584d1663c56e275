/*
 * A frame layout that lets an outside object supply a transform for each child at draw time.
 * Enabling static transformations makes the framework ask getChildStaticTransformation about every
 * child. When a TransformGetter is set, it fills the Transformation, and returning true makes the
 * framework apply it; otherwise the default behaviour is kept.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class TransChildrenFrameLayout extends FrameLayout {

    public TransChildrenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }
    
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (transformGetter == null) {
            return super.getChildStaticTransformation(child, t);
        }
        transformGetter.applyTransform(child, t);
        return true;
    }

    TransformGetter transformGetter;
    public interface TransformGetter {
        void applyTransform(View child, Transformation transformation);
    }
    public void setTransformGetter(TransformGetter transformGetter) {
        this.transformGetter = transformGetter;
    }
    
}
