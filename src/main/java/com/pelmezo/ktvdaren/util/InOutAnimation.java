/*
 * Builds fly-in and fly-out animations for the InOutImgBtn children of a layout. Each
 * InOutAnimation is a translation whose far end is worked out from the view's margins.
 * animateChildren starts one per button, staggered so they move one after another, overshooting on
 * the way in and pulling back before leaving. The view's layout params must be MarginLayoutParams,
 * or the cast in the translation methods fails.
 */
package com.pelmezo.ktvdaren.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.pelmezo.ktvdaren.model.InOutImgBtn;

public class InOutAnimation extends AnimationSet {
    /**
     * Set by applyDirection; records which way this set moves.
     */
    public Direction direction;

    public InOutAnimation(Direction direction, int duration, InOutImgBtn view) {
        // true makes the added translation use this set's interpolator.
        super(true);
        applyDirection(direction, duration, view);
    }

    public void applyDirection(Direction direction, long duration,
            View fromView) {
        this.direction = direction;

        switch (direction) {
            case IN:
                addInTranslation(fromView);
                break;
            case OUT:
                addOutTranslation(fromView);
                break;
        }
        setDuration(duration);
    }

    public static enum Direction {
        IN, OUT
    }

    protected void addInTranslation(View fromView) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fromView.getLayoutParams();

        // The view moves from an offset back to its laid-out spot; with leftMargin 100 and
        // bottomMargin 50 it starts 82 px left and 33 px down.
        addAnimation(new TranslateAnimation(18 - params.leftMargin, 0,
                params.bottomMargin - 17, 0));
    }

    protected void addOutTranslation(View fromView) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fromView.getLayoutParams();

        // The reverse of the in translation: from the laid-out spot out to the same offset.
        addAnimation(new TranslateAnimation(0, 18 - params.leftMargin, 0,
                params.bottomMargin - 17));
    }

    public static void animateChildren(ViewGroup parent, Direction direction) {
        switch (direction) {
            case IN:
                animateChildrenIn(parent);
                break;
            case OUT:
                animateChildrenOut(parent);
                break;
        }

    }

    private static void animateChildrenIn(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof InOutImgBtn) {
                InOutImgBtn child = (InOutImgBtn) parent.getChildAt(i);
                InOutAnimation anim = new InOutAnimation(Direction.IN, 200, child);
                // Offsets are spread over 100 ms by index, counting every child and not just
                // buttons: with 4 children, child 1 starts after 25 ms.
                anim.setStartOffset(i * 100 / parent.getChildCount());
                anim.setInterpolator(new OvershootInterpolator(2.0f));
                child.startAnimation(anim);
            }
        }
    }

    private static void animateChildrenOut(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof InOutImgBtn) {
                InOutImgBtn child = (InOutImgBtn) parent.getChildAt(i);
                InOutAnimation anim = new InOutAnimation(Direction.OUT, 200, child);
                // Reversed order: with 4 children, child 0 waits 100 ms and child 3 waits 25 ms,
                // so the last child leaves first.
                anim.setStartOffset((parent.getChildCount() - i) * 100 / parent
                        .getChildCount());
                anim.setInterpolator(new AnticipateInterpolator(2.0f));
                child.startAnimation(anim);
            }
        }
    }

}
