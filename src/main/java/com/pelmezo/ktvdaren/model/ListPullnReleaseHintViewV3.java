/*
 * Pull-to-refresh header that shows a hint text and a ring image. The ring slides in once the pull
 * passes the threshold, slides out when the pull drops back, and spins while refreshing. The
 * released flag records which side of the threshold was last seen, so onPullProgress starts an
 * animation only on a crossing. onPullReset returns the view to its starting state: ring hidden
 * and still, with the pull-down hint. All texts come from fixed string resources.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class ListPullnReleaseHintViewV3 extends PullnReleaseHintView {

    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    private Animation spinAnimation;

    private boolean released;

    private TextView hintText;
    ImageView ringImage;

    public ListPullnReleaseHintViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Starts 1.5 of the ring's own height above its place and drops into place over 200 ms,
        // speeding up as it goes.
        slideInAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        slideInAnimation.setInterpolator(new AccelerateInterpolator());
        slideInAnimation.setDuration(200);

        slideOutAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1.5f);
        slideOutAnimation.setInterpolator(new AccelerateInterpolator());
        slideOutAnimation.setDuration(200);
        // The reverse move; its end is reported to an AnimationEndListener that holds this view.
        slideOutAnimation.setAnimationListener(new AnimationEndListener(this));

        spinAnimation = new RotateAnimation(0, 360, TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        // A repeat count of -1 spins without end, one full turn per 1000 ms at constant speed,
        // until clearAnimation is called.
        spinAnimation.setRepeatCount(-1);
        spinAnimation.setRepeatMode(Animation.RESTART);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(1000);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        hintText = (TextView) findViewById(R.id.pull_release_hint_view_text);
        ringImage = (ImageView) findViewById(R.id.pull_release_hint_view_ring);

        hintText.setText(R.string.list_hint_pulldown_to_refresh);
        // The ring stays hidden until the pull first crosses the threshold.
        ringImage.setVisibility(View.INVISIBLE);
    }

    private void onReleaseReady() {
        released = true;

        ringImage.setVisibility(View.VISIBLE);
        ringImage.clearAnimation();
        ringImage.startAnimation(slideInAnimation);
    }

    private void onReleaseCancel() {
        released = false;

        ringImage.clearAnimation();
        ringImage.startAnimation(slideOutAnimation);
    }

    @Override
    public void onPullProgress(int threshold, int pullDistance) {
        // The test is strictly greater: with threshold 100 a pull of 100 still shows the pull-down
        // hint, and 101 starts the slide-in.
        if ((pullDistance > threshold) && (!released)) {
            onReleaseReady();
            hintText.setText(R.string.list_hint_release_to_refresh);
        } else if ((pullDistance <= threshold) && (released)) {
            onReleaseCancel();
            hintText.setText(R.string.list_hint_pulldown_to_refresh);
        }
    }

    @Override
    public void onRefreshing() {
        // Clearing the flag means a later onPullProgress past the threshold would slide the ring
        // in again.
        released = false;

        hintText.setText(R.string.list_hint_loading);
        ringImage.clearAnimation();
        ringImage.startAnimation(spinAnimation);
    }

    @Override
    public void onPullReset() {
        released = false;

        ringImage.clearAnimation();
        ringImage.setVisibility(View.INVISIBLE);

        hintText.setText(R.string.list_hint_pulldown_to_refresh);
    }

    /**
     * The spin keeps running here; onPullReset is what stops it and hides the ring.
     */
    @Override
    public void onRefreshStop() {
    }

}
