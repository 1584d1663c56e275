/*
 * A paging AdapterView keeps at most three adapter views: the current one plus SIDE_BUFFER on each
 * side. They are laid side by side, one view width apart, and the view moves between them by
 * scrolling itself. setAdapter and setSelection rebuild that window. Touch handling drags the
 * scroll and, on release, starts the Scroller toward a screen through snapToScreen. computeScroll
 * runs the animation and, once it ends, onScreenChanged slides the window by one item and scrolls
 * back so the same item stays on screen. currentBufferIndex, the index in loadedViews that also
 * equals the child index, must move together with currentAdapterIndex. nextScreen is the link
 * between snapping and computeScroll.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Horizontal pager over an adapter: one item fills the view, a drag or a fling moves to the next
 * or the previous one. Only the current item and its neighbours exist as children.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /** Told when a new item has settled in the view. */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    /**
     * A velocity in px per second, because the tracker is computed per 1000 ms. A faster fling
     * moves one item even if the drag was shorter than half a page.
     */
    private static final int SNAP_VELOCITY = 1000;
    /**
     * Neighbours kept on each side, so the window holds at most 1 + 2 * 1 = 3 views.
     */
    private static final int SIDE_BUFFER = 1;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Kept in the same order as the children, because makeView adds at the end or at index 0 to
     * match addLast and addFirst.
     */
    private final LinkedList<View> loadedViews = new LinkedList<View>();
    private Adapter adapter;
    private DataSetObserver dataSetObserver;
    private ViewSwitchListener viewSwitchListener;

    /** Index into loadedViews of the item on screen. */
    private int currentBufferIndex;
    /** Adapter position of the item on screen. */
    private int currentAdapterIndex;
    /** Screen the scroller is heading for, or -1. */
    private int nextScreen = -1;

    /** Position to show once the view has a size. */
    int selectedIndex;
    /**
     * Registered by setAdapter while the view still has no width.
     */
    final ViewFlowLayoutListener layoutListener = new ViewFlowLayoutListener(this);

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int maximumVelocity;
    private float lastMotionX;
    /**
     * Switches to SCROLLING once a move passes touchSlop. In that state touches are intercepted
     * and drag the pages.
     */
    private int touchState = TOUCH_STATE_REST;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        viewSwitchListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    /** Shows the adapter's items starting at initialPosition. */
    public void setAdapter(Adapter adapter, int initialPosition) {
        // The old observer is unregistered so the previous adapter no longer rebuilds this view.
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            dataSetObserver = new FlowObserver();
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // An empty adapter removes all children but keeps the old indices and selectedIndex.
        if (adapter == null || adapter.getCount() == 0) {
            recycleViews();
            return;
        }
        selectedIndex = initialPosition;
        if (getWidth() == 0) {
            // The scroll position needs the width, so the selection waits for the first layout.
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        } else {
            setSelection(initialPosition);
        }
    }

    @Override
    public View getSelectedView() {
        return currentBufferIndex < loadedViews.size() ? loadedViews.get(currentBufferIndex) : null;
    }

    /** Puts the item at position on screen without animation. */
    @Override
    public void setSelection(int position) {
        // Any pending snap is cancelled, so computeScroll will not call onScreenChanged on the
        // rebuilt window.
        nextScreen = -1;
        scroller.forceFinished(true);
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // The position is clamped to the adapter. Example: 7 with 5 items becomes 4, and -2
        // becomes 0.
        position = Math.max(0, Math.min(position, adapter.getCount() - 1));
        recycleViews();
        // Example with 5 items: position 0 loads items 0 to 1 at buffer index 0. Position 2 loads
        // items 1 to 3 at buffer index 1.
        int first = Math.max(0, position - SIDE_BUFFER);
        int last = Math.min(adapter.getCount() - 1, position + SIDE_BUFFER);
        for (int i = first; i <= last; i++) {
            loadedViews.addLast(makeView(i, true));
        }
        currentBufferIndex = position - first;
        currentAdapterIndex = position;
        requestLayout();
        // If the width is still 0, this scrolls to 0. onLayout scrolls again when the size
        // changes.
        scrollTo(currentBufferIndex * getWidth(), 0);
        // The listener is told even when the position is the one already shown.
        notifySwitched();
    }

    private void recycleViews() {
        loadedViews.clear();
        removeAllViewsInLayout();
    }

    private View makeView(int position, boolean addToEnd) {
        // No convertView is passed, so the adapter builds a new view for every load.
        View child = adapter.getView(position, null, this);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            // onMeasure forces every child to this view's exact size anyway.
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // Adding in layout skips a layout request for each child. The callers request one layout
        // afterwards.
        addViewInLayout(child, addToEnd ? -1 : 0, lp, true);
        return child;
    }

    private void notifySwitched() {
        if (viewSwitchListener != null && currentBufferIndex < loadedViews.size()) {
            viewSwitchListener.onSwitched(loadedViews.get(currentBufferIndex), currentAdapterIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child gets exactly this view's measured size, which makes each item one page wide.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed left to right, so child i starts at i times the width. GONE children
        // take no slot and shift the ones after them.
        int childLeft = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
        // After a resize the current item is re-aligned. Example: width going from 720 to 1080 at
        // buffer index 1 scrolls to 1080.
        if (changed) {
            scrollTo(currentBufferIndex * (r - l), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        // Only horizontal distance is checked. Returning true takes the gesture from the child,
        // either after a move beyond touchSlop or on a down while a snap is still running.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastMotionX = ev.getX();
            touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                touchState = TOUCH_STATE_SCROLLING;
                // Restarting from the current x stops the page from jumping by the slop distance.
                lastMotionX = ev.getX();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touchState = TOUCH_STATE_REST;
            break;
        }
        return touchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        // The tracker is obtained lazily and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A touch stops a running snap where it is.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            lastMotionX = x;
            touchState = TOUCH_STATE_REST;
            break;
        case MotionEvent.ACTION_MOVE: {
            if (touchState != TOUCH_STATE_SCROLLING && Math.abs(x - lastMotionX) > touchSlop) {
                touchState = TOUCH_STATE_SCROLLING;
                lastMotionX = x;
            }
            if (touchState == TOUCH_STATE_SCROLLING) {
                // The value is positive when the finger moves left, which scrolls toward the next
                // item.
                int deltaX = (int) (lastMotionX - x);
                lastMotionX = x;
                int scrollX = getScrollX();
                // Example: 3 children at width 720 allow a scroll from 0 to 1440.
                int maxScroll = (getChildCount() - 1) * getWidth();
                // Stops at the first and the last item.
                deltaX = Math.max(-scrollX, Math.min(deltaX, maxScroll - scrollX));
                scrollBy(deltaX, 0);
            }
            break;
        }
        case MotionEvent.ACTION_UP:
            if (touchState == TOUCH_STATE_SCROLLING) {
                // The velocity is capped at the system's maximum fling velocity. A positive value
                // means the finger moved right, toward the previous item.
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int velocityX = (int) velocityTracker.getXVelocity();
                // Example: +1500 px/s at buffer index 1 snaps to 0, while +800 px/s falls through
                // to the nearest screen.
                if (velocityX > SNAP_VELOCITY && currentBufferIndex > 0) {
                    snapToScreen(currentBufferIndex - 1);
                } else if (velocityX < -SNAP_VELOCITY && currentBufferIndex < getChildCount() - 1) {
                    snapToScreen(currentBufferIndex + 1);
                } else {
                    snapToDestination();
                }
            } else {
                // A tap on the item counts as a click on it.
                View selected = getSelectedView();
                if (selected != null) {
                    // A tap with no drag counts as a click on the item on screen, and passes the
                    // adapter's item id.
                    performItemClick(selected, currentAdapterIndex, adapter.getItemId(currentAdapterIndex));
                }
            }
            releaseVelocityTracker();
            touchState = TOUCH_STATE_REST;
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture still settles on the nearest whole page.
            snapToDestination();
            releaseVelocityTracker();
            touchState = TOUCH_STATE_REST;
            break;
        }
        // Returning true for every event keeps the rest of the gesture coming here.
        return true;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        if (width == 0) {
            return;
        }
        // This rounds to the nearest page. Example: width 720 with scrollX 400 gives (400 + 360) /
        // 720 = 1, and scrollX 300 gives 0.
        snapToScreen((getScrollX() + width / 2) / width);
    }

    private void snapToScreen(int whichScreen) {
        // The target is clamped to the loaded children, not to the adapter.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        nextScreen = whichScreen;
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration is 2 ms per pixel. Example: 360 px takes 720 ms. A delta of 0 gives a
        // zero-length scroll.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Called during drawing. While the Scroller runs, each frame scrolls and asks for another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (nextScreen != -1) {
            int direction = nextScreen - currentBufferIndex;
            nextScreen = -1;
            if (direction != 0) {
                onScreenChanged(direction);
            }
        }
    }

    /** Moves the window of loaded items one step to the side the user went. */
    private void onScreenChanged(int direction) {
        // Example with 5 items: from item 0 with buffer [0, 1] to item 1, nothing is removed and 2
        // is added, giving [0, 1, 2]. The next step to item 2 removes item 0 and adds 3, giving
        // [1, 2, 3] at buffer index 1.
        if (direction > 0) {
            currentAdapterIndex++;
            currentBufferIndex++;
            // This is true only when the item SIDE_BUFFER + 1 behind is loaded and so has to go.
            if (currentAdapterIndex > SIDE_BUFFER) {
                removeViewInLayout(loadedViews.removeFirst());
                currentBufferIndex--;
            }
            int newPosition = currentAdapterIndex + SIDE_BUFFER;
            if (newPosition < adapter.getCount()) {
                loadedViews.addLast(makeView(newPosition, true));
            }
        } else {
            currentAdapterIndex--;
            currentBufferIndex--;
            // The last view is removed only when the item two ahead exists, since only then was it
            // loaded.
            if (adapter.getCount() - 1 - currentAdapterIndex > SIDE_BUFFER) {
                removeViewInLayout(loadedViews.removeLast());
            }
            int newPosition = currentAdapterIndex - SIDE_BUFFER;
            if (newPosition >= 0) {
                loadedViews.addFirst(makeView(newPosition, false));
                // Prepending shifts every loaded view by one, so the buffer index follows.
                currentBufferIndex++;
            }
        }
        requestLayout();
        // The scroll is moved back so the same item stays on screen after the children shift.
        scrollTo(currentBufferIndex * getWidth(), 0);
        notifySwitched();
    }

    /** Rebuilds the loaded items when the adapter's data changes. */
    private class FlowObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Data changes keep the current adapter position, which setSelection clamps when the
            // data shrinks. An empty adapter removes all children.
            if (adapter.getCount() == 0) {
                recycleViews();
            } else {
                setSelection(currentAdapterIndex);
            }
        }

        @Override
        public void onInvalidated() {
            recycleViews();
        }
    }
}
