/*
 * Pull-to-refresh header that flips an arrow and swaps a hint text as the pull crosses the release
 * threshold, and plays a frame animation on a ring image while refreshing. Layout attributes read
 * in the constructor choose its child views and strings, and onFinishInflate resolves those views.
 * onPullProgress acts only when the pulled flag changes side, so repeated calls on the same side
 * of the threshold leave the arrow and text alone. Both refresh callbacks call the superclass
 * before they handle the ring.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class ListPullnReleaseHintView extends PullnReleaseHintView {

    private int arrowImageId;
    private int hintTextId;
    private int ringImageId;
    private String pullHint;
    private String releaseHint;

    private ImageView arrowImage;
    private TextView hintText;
    private ImageView ringImage;

    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    private volatile boolean pulled;

    public ListPullnReleaseHintView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index into the styleable array: arrow id 0, ring id 1, text id 2,
        // pull string 3, release string 4. A missing id becomes 0 and a missing string becomes
        // null.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ListPullnReleaseHintView, 0, 0);
        arrowImageId = ta.getResourceId(0, 0);
        hintTextId = ta.getResourceId(2, 0);
        ringImageId = ta.getResourceId(1, 0);
        pullHint = ta.getString(3);
        releaseHint = ta.getString(4);
        ta.recycle();

        flipUpAnimation = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        flipUpAnimation.setDuration(200);
        // setFillAfter keeps the arrow turned after the 200 ms flip, and the down flip starts from
        // 180, so the two flips join without a jump.
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        arrowImage = (ImageView) findViewById(arrowImageId);
        hintText = (TextView) findViewById(hintTextId);
        ringImage = (ImageView) findViewById(ringImageId);
    }

    /**
     * Nothing is undone here; the arrow keeps its last pose and the text stays as it was.
     */
    @Override
    public void onPullReset() {
        return;

    }

    @Override
    public void onPullProgress(int threshold, int pullDistance) {

        // Example with threshold 100: a pull of 120 sets pulled and flips the arrow up, and
        // dropping back to 99 clears it and flips the arrow down. A pull of exactly 100 counts as
        // past the threshold.
        if ((pullDistance < threshold) && pulled) {
            pulled = false;

            if (arrowImage != null) {
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipDownAnimation);
            }

            // A null string, from a missing attribute, leaves the current text in place.
            if (pullHint != null) {
                hintText.setText(pullHint);
            }
        } else if ((pullDistance >= threshold) && !pulled) {
            pulled = true;

            if (arrowImage != null) {
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipUpAnimation);
            }

            if (releaseHint != null) {
                hintText.setText(releaseHint);
            }
        }
    }

    @Override
    public void onRefreshing() {
        super.onRefreshing();

        if (ringImage != null) {
            Drawable drawable = ringImage.getDrawable();
            // Stopping before starting makes the AnimationDrawable play again from its first
            // frame; a ring with any other kind of drawable is left still.
            if ((drawable != null) && (drawable instanceof AnimationDrawable)) {
                ((AnimationDrawable) drawable).stop();
                ((AnimationDrawable) drawable).start();
            }
        }
    }

    @Override
    public void onRefreshStop() {
        super.onRefreshStop();

        if (ringImage != null) {
            Drawable drawable = ringImage.getDrawable();
            // Only an AnimationDrawable is stopped; any other drawable needs nothing.
            if ((drawable != null) && (drawable instanceof AnimationDrawable)) {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }

}
