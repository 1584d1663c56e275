/*
 * A ViewPager that sorts each touch gesture once, by comparing later moves with the screen
 * position of ACTION_DOWN, into a rightward drag on the first page, a leftward drag on the last
 * page, or a mostly vertical drag. Edge drags make later moves report unhandled and turn the
 * closing event into ACTION_CANCEL; a vertical drag makes canScroll report no child as scrollable.
 * onTouchEvent stops dragging past the first or last page using lastTouchX, which
 * dispatchTouchEvent seeds on ACTION_DOWN, and setDisableSwitchTab turns off its paging entirely.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelmezo.ktvdarenlib.util.Logger2;

public class MyViewPager extends ViewPager {

	private final String logTag = "MyViewPagerLOG";
	/**
	 * Scaled touch slop in pixels; a drag must move farther than this before it is sorted.
	 */
	private int touchSlop;
	/**
	 * Screen coordinates of ACTION_DOWN, so the distances do not depend on where the view sits.
	 */
	private int startRawX, startRawY;
	private int dragDirection = 0;// 0=none,1=past first page,2=past last page,3=vertical
	private boolean handled; // result of the last super.dispatchTouchEvent on move
	/**
	 * When true, onTouchEvent returns false without passing the event to ViewPager.
	 */
	private boolean disableSwitchTab = false;
	private boolean scrollEnabled = true;
	/**
	 * X in view coordinates of the previous event; set on ACTION_DOWN and moved forward by each
	 * onTouchEvent call.
	 */
	private float lastTouchX = 0;

	public MyViewPager(Context context) {

		super(context);
		initTouchSlop();

	}


	public MyViewPager(Context context, AttributeSet attrs) {

		super(context, attrs);
		initTouchSlop();
	}

	private void initTouchSlop() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = false;

		// Any exception from the superclass is printed and treated as not intercepting.
		try {
			intercept = super.onInterceptTouchEvent(event);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return intercept;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		boolean result = false;
		int factIndex = getCurrentItem();
		// Index of the last page; the adapter must be set before touches arrive.
		int allCounnt = getAdapter().getCount() - 1;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			Logger2.log(logTag, "mLastMotionX = " + lastTouchX);

			startRawX = (int) event.getRawX();
			startRawY = (int) event.getRawY();

			// Per-gesture state is reset on every ACTION_DOWN.
			dragDirection = 0;
			handled = false;

			return super.dispatchTouchEvent(event);
		case MotionEvent.ACTION_MOVE:

			int lastx = (int) event.getRawX();
			int lasty = (int) event.getRawY();
			boolean myHandledExcluchild = handled;
			// The event goes to the pager and its children first; a gesture is sorted only while
			// that dispatch reports the move unhandled.
			handled = super.dispatchTouchEvent(event);

			if (!handled) {

				// Sorting happens once per gesture; a set direction stays until the next
				// ACTION_DOWN.
				if (dragDirection == 0) {

					String logstr = "lastx = " + lastx + "  start_x = "
							+ startRawX + "   " + "lasty = " + lasty
							+ "   start_y = " + startRawY;
					Logger2.log(logTag, logstr);


					// Example: on page 0, down at (100,500) and move to (150,510) gives dx 50 > dy
					// 10, rightward, and 50 above a slop of 24, so direction 1.
					if (dragDirection != 1 && factIndex == 0
							&& Math.abs(lastx - startRawX) > Math.abs(lasty - startRawY)
							&& lastx > startRawX
							&& (Math.abs(lastx - startRawX) > touchSlop)) {

						dragDirection = 1;

					} else if (dragDirection != 2 && factIndex == allCounnt
							&& Math.abs(lastx - startRawX) > Math.abs(lasty - startRawY)
							&& lastx < startRawX
							&& (Math.abs(lastx - startRawX) > touchSlop)) {

						dragDirection = 2;

					} else if (dragDirection != 3
							&& (Math.abs(lastx - startRawX) < Math
									.abs(lasty - startRawY))
							&& Math.abs(lasty - startRawY) > touchSlop) {
						dragDirection = 3;

					}
				}
			}

			// Edge drags report the move unhandled even though the superclass already received it.
			if (dragDirection == 1 || dragDirection == 2) {

				result = false;

			} else {
				result = handled;

			}
			break;
		default:
			// Covers up, cancel and any other action; after an edge drag the caller's event is
			// rewritten to ACTION_CANCEL, so the pager sees a cancelled gesture rather than a
			// release.
			if (dragDirection == 1 || dragDirection == 2) {
	
				event.setAction(MotionEvent.ACTION_CANCEL);
				result =  super.dispatchTouchEvent(event);
			}else
			{
				result = super.dispatchTouchEvent(event);
			}

			break;
		}

		return result;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		if (!disableSwitchTab) {
			try {
				float x = event.getX();
				// Positive when the finger moves left, which pushes the scroll position right.
				float deltaX = lastTouchX - x;
				lastTouchX = x;

				float target = getScrollX() + deltaX;

				int pageWidth = getWidth() + getPageMargin();

				int lastPage = getAdapter().getCount() - 1;

				// Allowed scroll range is one page either side of the current item, clamped to
				// page 0 and the last page.
				float leftBound = Math.max(0, (getCurrentItem() - 1) * pageWidth);
				float rightBound = Math.min(getCurrentItem() + 1, lastPage)
						* pageWidth;


				// Example: page 0, width 1080, scrollX 0, finger from x=100 to x=140 gives target
				// -40 < 0, so the view snaps to 0 and the event is not consumed.
				if (target < leftBound) {
					if (leftBound == 0) {
						float over = -target;
						scrollTo(0, 0);
						return handled;
					}
				} else if (target > rightBound) {
					// Past the last page the view is pinned to the last page's offset and the
					// event is not consumed.
					if (rightBound == lastPage * pageWidth) {
						scrollTo(lastPage * pageWidth, 0);
						return handled;
					}
				}

				handled = super.onTouchEvent(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Applied after every layout pass, so the pager stays non-focusable.
		this.setFocusable(false);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// During a vertical gesture no child is treated as horizontally scrollable.
		if (dragDirection == 3 || dragDirection == 33) {
			return false;
		}

		// Selectable children decide through isSelectable(dx), but only when checkV is true;
		// otherwise they count as not scrollable.
		if (v instanceof Selectable) {
			if (checkV)
				return (((Selectable) v).isSelectable(dx));
		} else {
			return super.canScroll(v, checkV, dx, x, y);
		}
		return false;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// Reports scrollable in both directions on every page.
		return true;
	}

	public boolean getDisableSwitchTab() {
		return disableSwitchTab;
	}

	public void setDisableSwitchTab(boolean disableSwitchTab) {
		this.disableSwitchTab = disableSwitchTab;
	}
}
