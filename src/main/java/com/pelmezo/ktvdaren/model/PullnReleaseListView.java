/*
 * A ListView answers the container's edge and size queries from its first and last visible child
 * rows and its padding. Every scroll listener is wrapped in a PullnReleaseScrollListener tied to
 * this list. resetHeader and hideHeader share one pending PullnReleaseTimer. Each of them cancels
 * that timer before it does anything else.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * List that sits as content in a PullnReleaseContainer and answers its Pullable queries. When the
 * list has header rows, a header left half scrolled is snapped fully back in once scrolling stops
 * at the top (see PullnReleaseScrollListener).
 */
public class PullnReleaseListView extends ListView implements Pullable {

    /** Set once a header row exists, so idle scrolls snap it. */
    boolean resetOnIdle;
    /** A pending delayed reset, or null. */
    PullnReleaseTimer resetTimer;

    public PullnReleaseListView(Context context) {
        this(context, null);
    }

    public PullnReleaseListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullnReleaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passing null still installs the wrapper, so the snapping works even if callers never set
        // a listener.
        setOnScrollListener(null);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The caller's listener, which may be null, is handed to the wrapper instead of being
        // installed directly.
        super.setOnScrollListener(new PullnReleaseScrollListener(this, l));
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
        // Nothing shown here clears the flag again, so it stays set after the first header.
        resetOnIdle = true;
    }

    /** Shows the first row whole when it is cut by the top edge. */
    void resetHeader() {
        // A reset that is still queued is dropped first, so the snap is not applied a second time.
        if (resetTimer != null) {
            resetTimer.cancel();
            resetTimer = null;
        }
        View first = getChildAt(0);
        // Example: paddingTop 10 and first row top -30. The call moves row 0 down by 40 px so it
        // starts at 10.
        if (getFirstVisiblePosition() == 0 && first != null && first.getTop() < getPaddingTop()) {
            setSelectionFromTop(0, getPaddingTop());
        }
    }

    /** The first row has scrolled away: a pending reset is dropped. */
    void hideHeader() {
        if (resetTimer != null) {
            resetTimer.cancel();
            resetTimer = null;
        }
    }

    @Override
    public boolean isAtTop() {
        // An empty list counts as both at the top and at the bottom.
        if (getChildCount() == 0) {
            return true;
        }
        // A first row whose top is exactly at the padding counts as being at the top.
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    public boolean isAtBottom() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return true;
        }
        return getLastVisiblePosition() == getCount() - 1
                && getChildAt(childCount - 1).getBottom() <= getHeight() - getPaddingBottom();
    }

    @Override
    public boolean canScrollAt(int x, int y) {
        // Coordinates are relative to the list. Any point inside its own bounds is accepted.
        return x >= 0 && x < getWidth() && y >= 0 && y < getHeight();
    }

    /**
     * Height of all rows when they are all on screen; otherwise more than the list's own height,
     * which is all the container needs to know.
     */
    @Override
    public int getRealHeight() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return 0;
        }
        // Example: rows from top 0 to bottom 300 with padding 10 on each side give 320.
        int shown = getChildAt(childCount - 1).getBottom() - getChildAt(0).getTop()
                + getPaddingTop() + getPaddingBottom();
        if (getFirstVisiblePosition() == 0 && getLastVisiblePosition() == getCount() - 1) {
            return shown;
        }
        // When some rows are off screen, the result is at least the height plus 1. For a list 800
        // px high that is 801, so the content is always reported as taller than the list.
        return Math.max(shown, getHeight() + 1);
    }
}
