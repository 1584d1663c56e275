/*
 * Shows banner pages that loop and advance on their own. setAdapter accepts only a
 * BannerPagerAdapter and gives ViewPager a LoopPagerAdapter wrapper, which reports
 * Integer.MAX_VALUE pages for two or more real pages and maps positions back by modulo.
 * AutoPlayRunnable is posted on the main handler every 5000 ms; a touch cancels it on down and
 * schedules it again on up or cancel. During horizontal drags, dispatchTouchEvent lets the parent
 * intercept at the first or last real page unless looping that way is allowed.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.pelmezo.ktvdaren.adapter.BannerPagerAdapter;
import com.pelmezo.ktvdaren.util.CacheImageUtil;

import java.lang.reflect.Field;

public class BannerViewPager extends ViewPager implements Selectable {
    public static final String TAG = BannerViewPager.class.getSimpleName();
    /**
     * The adapter given to setAdapter; its getDisplayCount drives the touch and edge logic, while
     * ViewPager itself holds the LoopPagerAdapter wrapper.
     */
    private BannerPagerAdapter adapter;
    private boolean settingItem;
    /**
     * When false, a drag past real page 0 hands the gesture to the parent instead of looping; the
     * Right flag does the same past the last real page.
     */
    private boolean canDragScrollLoopingLeft;
    private boolean canDragScrollLoopingRight;
    private float downX, downY;

    /**
     * Set by scheduleAutoPlay and cleared by cancelAutoPlay; it keeps scheduleAutoPlay from
     * posting twice, and AutoPlayRunnable stops reposting once it is false.
     */
    boolean autoPlayPending;
    boolean loopingPaused;
    /**
     * Only keeps scheduleAutoPlay from starting a new cycle; a post already queued keeps running.
     */
    private boolean autoPlayPaused;

    Runnable autoPlayRunnable = new AutoPlayRunnable(this);

    public BannerViewPager(Context context) {
        super(context);
        initScroller();
    }

    // Replaces ViewPager's private scroller so item changes can scroll slower
    private void initScroller() {
        try {
            // The field is looked up by its name; if the lookup fails, the catches only log it and
            // the default scroller stays in place.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            Scroller scroller = new LoopScroller(getContext(), new ScrollInterpolator(this));
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * X of the previous event seen by dispatchTouchEvent; it is updated on every event, so dx is
     * the movement since the last one.
     */
    private float lastX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With fewer than two display pages nothing loops, so events go straight to ViewPager and
        // auto-play is left alone.
        int realCount = adapter == null ? 0 : adapter.getDisplayCount();
        if (realCount < 2) {
            return super.dispatchTouchEvent(event);
        }
        boolean res = true;

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        float dx = x - lastX;
        lastX = x;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // Auto-play stops while a finger is down so the page does not move under it; up or
                // cancel starts a fresh 5000 ms wait.
                cancelAutoPlay();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                scheduleAutoPlay();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) < Math.abs(y - downY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    int position = getCurrentItem();
                    int realPos = (position % realCount + realCount) % realCount;
                    // Scroll X after this move: a drag to the right (dx > 0) lowers scrollX by dx.
                    int startX = (int) (getScrollX() - dx);
                    int width = getWidth();
                    int pageMargin = getPageMargin();
                    int pageWidth = width + pageMargin;
                    boolean reachStartEdge = false;
                    boolean reachEndEdge = false;
                    // For real index 0 or 1, idealMinX is the scroll X of real page 0 in this
                    // cycle. E.g. page width plus margin 1000, position 7, 3 pages: realPos 1,
                    // idealMinX 6000, and a startX below 6000 would show the previous cycle.
                    if (realPos == 0 || realPos == 1) {
                        int idealMinX = (position - realPos) * pageWidth;
                        if (startX < idealMinX) {
                            reachStartEdge = true;
                        }
                    }
                    // For the last two real indexes, idealMaxPos is the loop position of the last
                    // real page in this cycle. With position 7 and 3 pages, realPos 1 equals
                    // realCount - 2, so idealMaxPos is 8 and idealMaxX 8000. With exactly 2 pages
                    // both checks run.
                    if (realPos == realCount - 1 || realPos == realCount - 2) {
                        int idealMaxPos = (realCount - 1) - realPos + position;
                        int idealMaxX = idealMaxPos * pageWidth;
                        if (startX > idealMaxX) {
                            reachEndEdge = true;
                        }
                    }
                    // && binds before ||, so the parent gets the gesture only when a drag crosses
                    // an edge whose looping is off; otherwise the parent is told not to intercept
                    // and the pager keeps the drag.
                    if (reachStartEdge && !canDragScrollLoopingLeft || reachEndEdge && !canDragScrollLoopingRight) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }
        res = super.dispatchTouchEvent(event);
        return res;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only a scroll that begins synchronously inside super.setCurrentItem sees the flag;
        // drags, flings and calls that bypass this method keep the normal duration.
        settingItem = true;
        super.setCurrentItem(item);
        settingItem = false;
    }

    public void setCanDragScrollLoopingLeft(boolean canDragScrollLoopingLeft) {
        this.canDragScrollLoopingLeft = canDragScrollLoopingLeft;
    }

    public void setCanDragScrollLoopingRight(boolean canDragScrollLoopingRight) {
        this.canDragScrollLoopingRight = canDragScrollLoopingRight;
    }

    public int getRealCount() {
        return adapter == null ? 0 : adapter.getDisplayCount();
    }

    /**
     * Maps the looping position to a real index, e.g. position 10 with 4 pages gives 2; with no
     * pages the raw position is returned.
     */
    public int getCurPos() {
        int position = getCurrentItem();
        int realCount = getRealCount();
        if (realCount != 0) {
            return (position % realCount + realCount) % realCount;
        }
        return position;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        if (!(adapter instanceof BannerPagerAdapter)) {
            throw new IllegalArgumentException("adapter of BannerViewPager must be instance of BannerPagerAdapter or its descendents");
        }
        this.adapter = (BannerPagerAdapter) adapter;
        if (this.adapter == null) {
            return;
        }
        // ViewPager gets the wrapper, so getAdapter() returns the LoopPagerAdapter and its
        // getCount, not the banner adapter.
        BannerViewPager.super.setAdapter(new LoopPagerAdapter(adapter));
    }

    public void onPageSelected(int position) {

    }

    public void pauseAutoPlay() {
        autoPlayPaused = true;
    }

    public void resumeAutoPlay() {
        autoPlayPaused = false;
    }

    /**
     * Posts at most one copy: it removes any queued one first, and does nothing if a cycle is
     * already pending or auto-play is paused.
     */
    public void scheduleAutoPlay() {
        if (!autoPlayPending && !autoPlayPaused) {
            autoPlayPending = true;
            Handler handler = CacheImageUtil.getMainHandler();
            handler.removeCallbacks(autoPlayRunnable);
            handler.postDelayed(autoPlayRunnable, 5000);
        }
    }

    /**
     * Removes the queued post only if one was scheduled; clearing the flag also stops a running
     * AutoPlayRunnable from posting again.
     */
    public void cancelAutoPlay() {
        if (autoPlayPending) {
            autoPlayPending = false;
            Handler handler = CacheImageUtil.getMainHandler();
            handler.removeCallbacks(autoPlayRunnable);
        }
    }

    /**
     * Multiplies the duration by 5 for scrolls begun inside setCurrentItem(int), e.g. 200 ms
     * becomes 1000 ms.
     */
    public class LoopScroller extends Scroller {
        public LoopScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, settingItem ? duration * 5 : duration);
        }
    }

    class LoopPagerAdapter extends PagerAdapter {
        PagerAdapter delegate;

        public LoopPagerAdapter(PagerAdapter delegate) {
            super();
            this.delegate = delegate;
        }

        /**
         * Two or more pages report Integer.MAX_VALUE, so paging forward practically never ends; 0
         * or 1 pass through unchanged.
         */
        @Override
        public int getCount() {
            int realCount = delegate.getCount();
            return realCount > 1 ? Integer.MAX_VALUE : realCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return delegate.isViewFromObject(view, o);
        }

        /**
         * No pages returns null and one page passes the position as is; otherwise position 10 with
         * 4 pages, for example, instantiates real page 2.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int realCount = delegate.getCount();
            if (realCount == 0) {
                return null;
            } else if (realCount == 1) {
                return delegate.instantiateItem(container, position);
            } else {
                int realPosition = (position % realCount + realCount) % realCount;
                return delegate.instantiateItem(container, realPosition);
            }
        }

        /**
         * Uses the same mapping as instantiateItem so the delegate frees the page it created.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int realCount = delegate.getCount();
            if (realCount == 0) {
                return;
            } else if (realCount == 1) {
                delegate.destroyItem(container, position, object);
            } else {
                int realPosition = (position % realCount + realCount) % realCount;
                delegate.destroyItem(container, realPosition, object);
            }
        }
    }

    public void setLoopingPaused(boolean b) {
        loopingPaused = b;
    }

    /**
     * Runs the same edge test as an ACTION_MOVE in dispatchTouchEvent, with x as the drag distance
     * (dragPos = scrollX - x). Returns false with fewer than two pages or when the drag would
     * cross an edge whose looping is off.
     */
    @Override
    public boolean isSelectable(int x) {
        int realCount = adapter == null ? 0 : adapter.getDisplayCount();
        if (realCount < 2) {
            return false;
        }
        int position = getCurrentItem();
        int realPos = (position % realCount + realCount) % realCount;
        int pos = getScrollX();
        int dragPos = pos - x;
        int width = getWidth();
        int pageMargin = getPageMargin();
        int pageWidth = width + pageMargin;
        boolean reachStartEdge = false;
        boolean reachEndEdge = false;
        if (realPos == 0 || realPos == 1) {
            int idealMinX = (position - realPos) * pageWidth;
            if (dragPos < idealMinX) {
                reachStartEdge = true;
            }
        }
        if (realPos == realCount - 1 || realPos == realCount - 2) {
            int idealMaxPos = (realCount - 1) - realPos + position;
            int idealMaxX = idealMaxPos * pageWidth;
            if (dragPos > idealMaxX) {
                reachEndEdge = true;
            }
        }
        if (reachStartEdge && !canDragScrollLoopingLeft || reachEndEdge && !canDragScrollLoopingRight) {
            return false;
        }
        return true;
    }
}
