/*
 * Turns a drag at the top of a list into a growing first row and runs a task on release. The
 * constructor adds hintHolder as a non-selectable header of height 0; that height is the pull
 * distance and is changed only through setHolderHeight. onTouchEvent turns finger movement into
 * height, and onPullReleased either animates the hint to its full height and reports onRefresh, or
 * closes it. onRefreshComplete starts a PullToRefreshTimer that closes it later. The state field,
 * resetTimer and resetOnIdle are package-visible and are shared with the helper listeners and the
 * timer. setPullnReleaseHintView and setTask must be called before a pull can start the task.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * List whose first row is a pull hint. Dragging down at the top of the list opens the hint; when
 * released past the hint's height the hint settles at that height and the task given to setTask
 * runs. The task's owner calls onRefreshComplete when it is done, and the hint closes again.
 */
public class PullToRefreshListView extends ListView {

    /**
     * Moves are ignored while the state is RELEASING or RUNNING_TASK, and hideHeader keeps
     * RUNNING_TASK. Here only the pull, the release and the resets change the state.
     */
    public enum State {
        NORMAL,
        PULLING,
        RELEASING,
        RUNNING_TASK,
    }

    /** Events of the pull; each screen overrides the ones it needs. */
    public interface OnRefreshListener {
        /** The pull was released past the threshold and the task starts. */
        default void onRefresh() {
        }

        /** The hint was closed. */
        default void onReset() {
        }

        /** The list was pulled down at its top. */
        default void onPullDown() {
        }

        /** The list was pulled up at its bottom. */
        default void onPullUp() {
        }

        /** Same moment as onPullUp, for screens that load more rows. */
        default void onLoadMore() {
        }
    }

    /** Told of every change of the pull distance. */
    public interface ScrollChangeListener {
        void onPullDistanceChanged(int item, int pos, int maxY, int minY);
    }

    /** Told of size changes of the list, as old and new bounds. */
    public interface ScrollDirectionListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Finger travel is halved: a 100 px drag opens the hint by 50 px.
     */
    private static final float PULL_RATIO = 0.5f;
    /**
     * Used both as the timer's delay and as its interval, in milliseconds.
     */
    private static final int RESET_DELAY = 300;

    /**
     * Volatile, so a write made on one thread is seen by the others.
     */
    volatile State state = State.NORMAL;
    /** The hint view given to setPullnReleaseHintView. */
    View headerView;
    Runnable refreshTask;
    /** Set while a reset waits for the list to stop scrolling. */
    boolean resetOnIdle;
    /**
     * Cancelled and cleared when a new pull starts or the state is reset, so a pending close can't
     * shut a hint that is open again.
     */
    PullToRefreshTimer resetTimer;

    private final PullToRefreshLayout hintHolder;
    private int topHeadHeight;
    private int bottomFooterHeight;
    /**
     * The default means no limit; the value is also passed to the scroll listener as maxY.
     */
    private int maxPullDownHeight = Integer.MAX_VALUE;
    /**
     * Always equals the height last given to setHolderHeight.
     */
    private int pullDistance;
    /**
     * Updated on every move, so dy is the distance since the previous event, not since the touch
     * began.
     */
    private float lastTouchY;
    /**
     * True from the first accepted move until the finger lifts or the gesture is cancelled.
     */
    private boolean dragging;
    /**
     * Makes onPullUp and onLoadMore fire at most once per gesture.
     */
    private boolean pulledUp;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private OnRefreshListener callbacks;
    private ScrollChangeListener scrollChangeListener;
    private ScrollDirectionListener resizeListener;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The holder is built with this list as its first argument.
        hintHolder = new PullToRefreshLayout(this, context);
        hintHolder.setOrientation(LinearLayout.VERTICAL);
        hintHolder.setGravity(Gravity.BOTTOM);
        // Height 0 keeps the hint row closed until a pull.
        hintHolder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // With no data object and isSelectable false, the hint row can't be selected or clicked as
        // an item.
        addHeaderView(hintHolder, null, false);
        // Rows are drawn inside the top and bottom padding, so they scroll under bars drawn over
        // the list.
        setClipToPadding(false);
        // Installs the tracker wrapper even when the caller never sets a listener, so scrollState
        // is kept from the start.
        setOnScrollListener(null);
    }

    /** Runs when a pull is released past the threshold. */
    public void setTask(Runnable task) {
        refreshTask = task;
    }

    public void setCallbacks(OnRefreshListener listener) {
        callbacks = listener;
    }

    public void setOnViewScrollListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    public void setOnResizeListener(ScrollDirectionListener listener) {
        resizeListener = listener;
    }

    /** Puts the hint view in the first row; null removes it and turns pulling off. */
    public void setPullnReleaseHintView(View hint) {
        if (headerView != null) {
            hintHolder.removeView(headerView);
        }
        headerView = hint;
        if (hint != null) {
            ViewGroup.LayoutParams lp = hint.getLayoutParams();
            // Keeps the hint's own fixed height when it has one, otherwise wraps its content.
            int height = lp != null ? lp.height : LinearLayout.LayoutParams.WRAP_CONTENT;
            hintHolder.addView(hint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
        // Any open hint is closed, including when the hint view is replaced.
        setHolderHeight(0);
    }

    /** Space kept free above the first row, e.g. under a top bar drawn over the list. */
    public void setTopHeadHeight(int height) {
        topHeadHeight = height;
        // Both stored values are written together, so setting one keeps the other.
        setPadding(getPaddingLeft(), topHeadHeight, getPaddingRight(), bottomFooterHeight);
    }

    /** Space kept free below the last row, e.g. above a bottom bar drawn over the list. */
    public void setBottomFooterHeight(int height) {
        bottomFooterHeight = height;
        setPadding(getPaddingLeft(), topHeadHeight, getPaddingRight(), bottomFooterHeight);
    }

    public void setMaxPullDownHeight(int height) {
        maxPullDownHeight = height;
    }

    public void setHeaderBackgroudColor(int color) {
        hintHolder.setBackgroundColor(color);
    }

    /** Shows the fast-scroll thumb, for sliding through long lists quickly. */
    public void setShowRapidUpwardSlidingPanel(boolean show) {
        setFastScrollEnabled(show);
    }

    /**
     * The caller's listener, which may be null, is wrapped by a PullToRefreshScrollListener built
     * with this list, and that in turn by ScrollStateTracker.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The state is recorded first, so a reset waiting for the idle state sees it.
        super.setOnScrollListener(new ScrollStateTracker(new PullToRefreshScrollListener(this, l)));
    }

    /** The height the hint needs to be fully shown; a release past it starts the task. */
    private int getThreshold() {
        if (headerView == null) {
            // With no hint the threshold is 0, and onPullReleased then never starts the task.
            return 0;
        }
        // Tries the laid-out height first, then a fixed height in the layout params, then an
        // unspecified measure; for example a hint not laid out yet with WRAP_CONTENT is measured.
        int h = headerView.getHeight();
        if (h <= 0) {
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            h = lp != null && lp.height > 0 ? lp.height : 0;
        }
        if (h <= 0) {
            headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            h = headerView.getMeasuredHeight();
        }
        return h;
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        // An empty list with no child counts as being at the top.
        return first == null || first.getTop() >= getPaddingTop();
    }

    private boolean isAtBottom() {
        int count = getCount();
        if (count == 0 || getLastVisiblePosition() != count - 1) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        // The last row must be visible and end at or above the bottom padding.
        return last == null || last.getBottom() <= getHeight() - getPaddingBottom();
    }

    private void setHolderHeight(int height) {
        ViewGroup.LayoutParams lp = hintHolder.getLayoutParams();
        // Params are created when the holder has none yet.
        if (lp == null) {
            lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        hintHolder.setLayoutParams(lp);
        pullDistance = height;
        if (scrollChangeListener != null) {
            // Every height change, including each animation frame, is reported with the first
            // visible position, the height, the maximum and 0.
            scrollChangeListener.onPullDistanceChanged(getFirstVisiblePosition(), height, maxPullDownHeight, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded here too, so the first move has a starting point even when a child takes
            // the down event.
            lastTouchY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = ev.getY();
            dragging = false;
            pulledUp = false;
            break;
        case MotionEvent.ACTION_MOVE: {
            float y = ev.getY();
            float dy = y - lastTouchY;
            lastTouchY = y;
            // A move is taken as a pull only while a hint exists and no settle or task is under
            // way, and only when the hint is already open (so moving up can close it) or the
            // finger moves down at the top.
            if (headerView != null && state != State.RUNNING_TASK && state != State.RELEASING
                    && (pullDistance > 0 || (dy > 0 && isAtTop()))) {
                if (!dragging) {
                    dragging = true;
                    state = State.PULLING;
                    // Stops a pending close from the last task, which would otherwise shut the
                    // hint during this pull.
                    if (resetTimer != null) {
                        resetTimer.cancel();
                        resetTimer = null;
                    }
                    if (headerView instanceof PullnReleaseHintView) {
                        ((PullnReleaseHintView) headerView).showPulling();
                    }
                    if (callbacks != null) {
                        callbacks.onPullDown();
                    }
                }
                // For example a distance of 40 and a dy of 30 give 40 + 15 = 55, then kept between
                // 0 and maxPullDownHeight.
                int distance = (int) (pullDistance + dy * PULL_RATIO);
                distance = Math.max(0, Math.min(distance, maxPullDownHeight));
                setHolderHeight(distance);
                if (headerView instanceof PullnReleaseHintView) {
                    ((PullnReleaseHintView) headerView).updatePullDistance(getThreshold(), distance);
                }
                // While the hint is open the event is consumed so the list doesn't scroll too; at
                // 0 the event goes to the list, which scrolls normally.
                if (distance > 0) {
                    return true;
                }
            } else if (dy < 0 && !pulledUp && isAtBottom()) {
                pulledUp = true;
                if (callbacks != null) {
                    callbacks.onPullUp();
                    callbacks.onLoadMore();
                }
            }
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                // Runs before the list sees the up event, so the release decision uses the final
                // distance.
                onPullReleased();
                if (pullDistance > 0) {
                    // The up becomes a cancel so the list doesn't treat the end of the pull as a
                    // tap on a row.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void onPullReleased() {
        int threshold = getThreshold();
        // All three must hold: a task, a positive threshold, and a distance at least that large.
        // With threshold 120, a release at 150 settles to 120; a release at 100 closes the hint.
        if (refreshTask != null && threshold > 0 && pullDistance >= threshold) {
            state = State.RELEASING;
            if (callbacks != null) {
                callbacks.onRefresh();
            }
            // Shrinks the hint from the release distance to the threshold in 200 ms; each frame
            // goes through setHolderHeight.
            Animation settle = new HeightAnimation(pullDistance, threshold);
            settle.setDuration(200);
            // The listener gets this list; the pull does nothing more until that listener acts.
            settle.setAnimationListener(new PullToRefreshAnimationListener(this));
            hintHolder.startAnimation(settle);
        } else {
            // Short pulls, and lists without a task, just close the hint.
            resetHeader();
        }
    }

    /**
     * After delayMillis, opens the hint and runs the task as a pull released past the threshold
     * would; does nothing while a pull or a task is under way.
     */
    public void refreshDelayed(long delayMillis) {
        // Runs on the view's message queue after the delay, not on the caller's stack.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int threshold = getThreshold();
                // Checked when the delay ends, not when it was scheduled.
                if (state == State.NORMAL && !dragging && refreshTask != null && threshold > 0) {
                    // Scrolls to the top first, then opens the hint to the threshold so
                    // onPullReleased takes its start branch.
                    setSelection(0);
                    setHolderHeight(threshold);
                    onPullReleased();
                }
            }
        }, delayMillis);
    }

    /** Called by the task's owner when the task is done: the hint closes shortly after. */
    public void onRefreshComplete() {
        // NORMAL right away, so a new pull can begin while the hint waits to close.
        state = State.NORMAL;
        if (headerView instanceof PullnReleaseHintView) {
            ((PullnReleaseHintView) headerView).stopLoading();
        }
        // Only one close timer runs at a time: a second call restarts the delay.
        if (resetTimer != null) {
            resetTimer.cancel();
        }
        resetTimer = new PullToRefreshTimer(this, RESET_DELAY, RESET_DELAY);
        // The timer is built with this list and the delay; closing the hint is left to it.
        resetTimer.start();
    }

    /** Drops a pull or a running hint at once, e.g. when the screen is left. */
    public void resetState() {
        if (resetTimer != null) {
            resetTimer.cancel();
            resetTimer = null;
        }
        // Stops a settle animation in progress, so no later frame reopens the hint.
        hintHolder.clearAnimation();
        dragging = false;
        state = State.NORMAL;
        if (headerView instanceof PullnReleaseHintView) {
            ((PullnReleaseHintView) headerView).stopLoading();
        }
        hideHeader();
    }

    public void resetPullState() {
        // resetPullState, stopLoading and stopRefresh all do the same as resetState.
        resetState();
    }

    public void stopLoading() {
        resetState();
    }

    public void stopRefresh() {
        resetState();
    }

    /**
     * Closes the hint unless a task runs. While the list scrolls, the reset waits for the scroll
     * to stop (see PullToRefreshScrollListener).
     */
    void resetHeader() {
        // Does nothing during a settle or task; onRefreshComplete sets NORMAL first, so a later
        // close can proceed.
        if (state == State.RUNNING_TASK || state == State.RELEASING) {
            return;
        }
        // The close waits only while the list moves on its own with the hint open and no finger
        // down.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pullDistance > 0 && !dragging) {
            resetOnIdle = true;
            return;
        }
        hideHeader();
    }

    /** Closes the hint without waiting. */
    void hideHeader() {
        resetOnIdle = false;
        // RUNNING_TASK is kept; every other state, RELEASING included, becomes NORMAL.
        state = state == State.RUNNING_TASK ? state : State.NORMAL;
        // An already closed hint is left alone, so the scroll listener isn't told of a zero
        // distance again.
        if (pullDistance != 0) {
            setHolderHeight(0);
        }
        if (headerView instanceof PullnReleaseHintView && state == State.NORMAL) {
            ((PullnReleaseHintView) headerView).stopLoading();
        }
        if (callbacks != null) {
            // Called on every close, even when the hint was already closed.
            callbacks.onReset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener != null) {
            // The new width and height and the old ones are passed in that order to
            // onScrollChanged.
            resizeListener.onScrollChanged(w, h, oldw, oldh);
        }
    }

    /** Moves the hint row's height from one value to another. */
    private class HeightAnimation extends Animation {
        private final int from;
        private final int to;

        HeightAnimation(int from, int to) {
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear in the interpolated time: from 150 to 120, halfway gives 150 + (-30) * 0.5 =
            // 135.
            setHolderHeight((int) (from + (to - from) * interpolatedTime));
        }
    }

    /** Remembers the scroll state for resetHeader, then passes the events on. */
    private class ScrollStateTracker implements OnScrollListener {
        private final OnScrollListener listener;

        ScrollStateTracker(OnScrollListener listener) {
            this.listener = listener;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int newState) {
            // Recorded before the wrapped listener runs, so that listener already sees the new
            // state when it checks for a waiting close.
            scrollState = newState;
            if (listener != null) {
                listener.onScrollStateChanged(view, newState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (listener != null) {
                listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }
}
