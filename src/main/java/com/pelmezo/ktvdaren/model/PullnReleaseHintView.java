/*
 * A header or footer hint for pull-to-run lists moves between an idle state, a pulling state and a
 * running state. The running flag is the only state the class keeps. showRunning and startLoading
 * set it. showPulling and stopLoading clear it. The flag makes sure the start hooks and the stop
 * hooks run once per run. Subclasses override the empty hooks. The two default hooks set the text
 * of a TextView hint child.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

/**
 * Hint shown above or below pulled content. The list and the container drive it through
 * showPulling, updatePullDistance, showRunning (or startLoading) and stopLoading; subclasses draw
 * the states through the on... and ...Hint hooks. The optional hint_view attribute names a child
 * that the hooks may write to.
 */
public class PullnReleaseHintView extends LinearLayout {

    /** Child named by the hint_view attribute, or null. */
    protected View hintView;
    /**
     * The value is 0 when the attribute is missing. In that case hintView stays null and the
     * default text hooks do nothing.
     */
    private final int hintViewId;
    /**
     * Set only by showRunning and cleared only by showPulling and stopLoading.
     */
    private boolean running;

    public PullnReleaseHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullnReleaseHintView, 0, 0);
        hintViewId = a.getResourceId(R.styleable.PullnReleaseHintView_hint_view, 0);
        // The TypedArray is recycled as soon as the id has been read.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (hintViewId != 0) {
            // The lookup waits until inflation has finished, because the children do not exist yet
            // in the constructor.
            hintView = findViewById(hintViewId);
        }
    }

    /** The content is being pulled; a finished run is closed first. */
    public void showPulling() {
        // The close-down order is onRefreshStop, then resetHint, then onPullReset. When no run is
        // active, a pull changes nothing here.
        if (running) {
            running = false;
            onRefreshStop();
            resetHint();
            onPullReset();
        }
    }

    /** The pull reached pullDistance pixels; threshold is the distance that starts the task. */
    public void updatePullDistance(int threshold, int pullDistance) {
        // updateHint always runs before onPullProgress for the same distance.
        updateHint(threshold, pullDistance);
        onPullProgress(threshold, pullDistance);
    }

    /** The task runs; repeated calls while it runs do nothing. */
    public void showRunning() {
        if (!running) {
            running = true;
            onRelease();
            onRefreshing();
        }
    }

    /**
     * startLoading is the same as showRunning.
     */
    public void startLoading() {
        showRunning();
    }

    /** The task ended or the pull was dropped: back to the idle hint. */
    public void stopLoading() {
        if (running) {
            running = false;
            onRefreshStop();
        }
        // Unlike onRefreshStop, these two calls run on every stopLoading, even when nothing was
        // running.
        resetHint();
        onPullReset();
    }

    public boolean isRunning() {
        return running;
    }

    public void updateHint(int threshold, int progress) {
    }

    public void onRelease() {
    }

    public void resetHint() {
        // instanceof is false for a null hintView, so a layout without the attribute is left
        // untouched.
        if (hintView instanceof TextView) {
            ((TextView) hintView).setText(R.string.list_hint_pulldown_to_refresh);
        }
    }

    public void onPullProgress(int threshold, int pullDistance) {
    }

    public void onPullReset() {
    }

    public void onRefreshing() {
        if (hintView instanceof TextView) {
            ((TextView) hintView).setText(R.string.list_hint_loading);
        }
    }

    public void onRefreshStop() {
    }
}
