/*
 * Frame layout that places exactly three CircledImageView children on a ring and rotates them in
 * 120-degree steps. One angle field drives two things: onLayout turns each child's ring position
 * into a horizontal margin and a size, and getChildDrawingOrder uses it to pick the front child. A
 * touch is classified on ACTION_DOWN against the front child's edges. On ACTION_UP, a tap to the
 * left or right of it starts a ShiftAnimation one sector forward or back, while touches on the
 * front child get normal handling.
 */
package com.pelmezo.ktvdaren.wear.view;

import android.content.Context;
import android.support.wearable.view.CircledImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TriViewShifter extends FrameLayout {
	/**
	 * There is one row per 60-degree sector, and a row's last entry is drawn on top. For example,
	 * angle 120 uses row 2 {1,2,0}, which puts child 0 in front, and onLayout gives child 0 its
	 * largest size at that angle.
	 */
	private final static int [][] DRAWING_ORDERS = new int [][] {
		new int [] {2, 0, 1},
		new int [] {2, 1, 0},
		new int [] {1, 2, 0},
		new int [] {1, 0, 2},
		new int [] {0, 1, 2},
		new int [] {0, 2, 1}
	};
	
	boolean animating;
	/**
	 * Rotation in degrees; both the child positions and the drawing order are derived from it.
	 */
	private int angle = 0;
	private int radius;
	private int halfWidth;
	/**
	 * Zone of the current gesture's ACTION_DOWN, which onTouchEvent reads for the events that
	 * follow.
	 */
	private TouchZone touchZone;
	
	CenterItemListener centerItemListener;
	
	public TriViewShifter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}
	
	
    /**
     * Outside the view the zone is OUT; inside, only x is compared with the front child's left and
     * right edges.
     */
    private TouchZone zoneAt(int x, int y) {
        TouchZone zone;
        if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
            zone = TouchZone.OUT;
        } else {
            View frontView = getChildAt(TriViewShifter.this.getFrontView());
            int left = frontView.getLeft();
            int right = frontView.getRight();
            if (x < left) {
                zone = TouchZone.LEFT;
            } else if (x > right) {
                zone = TouchZone.RIGHT;
            } else {
                zone = TouchZone.MID;
            }
        }
        return zone;
    }

    private void rotatePrevious() {
        // Snapping first makes each animation start on a sector boundary; while animating is true,
        // a request only snaps.
        snapToSector();
        if (!animating) {
            ShiftAnimation a = new ShiftAnimation(this, angle, angle
                    - 120);
            a.setDuration(500L);
            a.setAnimationListener(new PreviousAnimationListener(this));
            startAnimation(a);
        }
        
    }
    
    // 设置显示的angle
    final void setAngle(int value) {
    	// Java's % keeps the sign, so -450 becomes -90 and 360 becomes 0; values inside the range
    	// pass unchanged.
    	this.angle = (value <= -360
    			|| value >= 360 ) 
    			? value % 360
    			: value;
    }

    private void rotateNext() {
        snapToSector();
        if (!animating) {
            ShiftAnimation a = new ShiftAnimation(this, angle, angle
                    + 120);
            a.setDuration(500L);
            a.setAnimationListener(new NextAnimationListener(this));
            startAnimation(a);
        }
    }
    
    // 对齐
    private void snapToSector() {
        // Rounds to the nearest multiple of 120 with truncating division: 170 gives 230 / 120 = 1,
        // so 120; -70 gives -130 / 120 = -1, so -120; -50 gives 0.
        if (angle > 0) {
            angle = (angle + 60) / 120
                    * 120;
        } else {
            angle = (angle - 60) / 120
                    * 120;
        }

    }

    final int getFrontView() {
        // The child drawn at the last of the three positions is on top.
        return getChildDrawingOrder(3, 2);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int count = getChildCount();
        // Together with the check in onFinishInflate, this leaves an inflated shifter with exactly
        // three children.
        if (count >= 3) {
            throw new IllegalStateException(
                    "no more than 3 children could be added to this viewgroup");
        }

        super.addView(child, index, params);
    }
    
    @Override
    protected int getChildDrawingOrder(int childCount, int position) {
        if (childCount != 3)
            throw new IllegalStateException();
        int value;
        // Positive angles index by angle / 60, and negative ones are shifted by 360 first. For
        // example, -120 gives 240 / 60 = row 4, which puts child 2 in front.
        if (angle == 0) {
            value = DRAWING_ORDERS[5][position];
        } else if (angle > 0) {
            value = DRAWING_ORDERS[angle / 60][position];
        } else {
            value = DRAWING_ORDERS[(angle + 360) / 60][position];
        }
        return value;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int count = getChildCount();
        if (count < 3) {
            throw new IllegalStateException(
                    "you must add exactly 3 children to this viewgroup");
        }
    }

    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            touchZone = zoneAt(x, y);
            // Any zone other than MID, including OUT, claims the gesture, so later events reach
            // onTouchEvent instead of the children.
            if (touchZone != TouchZone.MID) {
                result = true;
                break;
            }
        }
        // a touch on the middle view falls through to the default handling
        default:
            result = super.onInterceptTouchEvent(ev);
            break;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // Computed once for a nonzero width: with width 320, halfWidth is 160 and radius is 160 *
        // 0.5666667, truncated to 90.
        if (radius <= 0) {
            halfWidth = (int) ((right - left) * 0.5F);
            radius = (int) ((right - left) / 2 * 0.5666667F);
        }
        if (radius != 0) {
            int height;
            double rAngle, a;
            FrameLayout.LayoutParams lp;
            
            // 计算子控件的角度
            lp = (FrameLayout.LayoutParams) getChildAt(0).getLayoutParams();
            lp.gravity = Gravity.CENTER;
            // The children sit 120 degrees apart, at angle + 150, angle - 90 and angle + 30. The
            // cosine gives each child's horizontal offset from the centre.
            rAngle = ((double) (angle + 150) * Math.PI / 180);
            a = radius * Math.cos(rAngle);
            lp.leftMargin = (int) a;
            
            // 计算 a 是为了计算 child 的缩放大小
            a = radius * Math.sin(rAngle);
            // The size factor is 0.8663 minus 0.1333 times the sine, so it runs from about 0.733
            // at the back to about 1.0 at the front. At angle 0 and width 320, child 1 (sine -1)
            // gets margin 0 and size 159, and child 2 (sine 0.5) gets margin 77 and size 127.
            height = (int) (halfWidth * (0.8663333611488342 - a * 2
                    * 0.19999998807907104 / 3 / radius));
            lp.height = height;
            lp.width = height;
            ((CircledImageView) getChildAt(0)).setCircleRadius(lp.height / 2
                    - 10);

            lp = (FrameLayout.LayoutParams) getChildAt(1).getLayoutParams();
            lp.gravity = Gravity.CENTER;
            rAngle =((double) (angle - 90) * Math.PI / 180);
            a = radius * Math.cos(rAngle);
            lp.leftMargin = (int) a;
            
            a = radius * Math.sin(rAngle);
            height = (int) (halfWidth * (0.8663333611488342 - a * 2
                    * 0.19999998807907104 / 3 / radius));
            // Width equals height, and the inner circle is set to half that size less 10, which
            // needs each child to be a CircledImageView.
            lp.height = height;
            lp.width = height;
            
            ((CircledImageView) getChildAt(1)).setCircleRadius(lp.height / 2
                    - 10);
            lp = (FrameLayout.LayoutParams) getChildAt(2).getLayoutParams();
            lp.gravity = Gravity.CENTER;
            rAngle = ((double) (angle + 30)
                    * Math.PI / 180);
            a = radius * Math.cos(rAngle);
            lp.leftMargin = (int) a;
            a = radius * Math.sin(rAngle);
            height = (int) (halfWidth * (0.8663333611488342 - a * 2
                    * 0.19999998807907104 / 3 / radius));
            lp.height = height;
            lp.width = height;
            ((CircledImageView) getChildAt(2)).setCircleRadius(lp.height / 2
                    - 10);
            super.onLayout(changed, left, top, right, bottom);
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;

        // MID gestures get the default handling; every other zone is consumed, and only ACTION_UP
        // acts on it.
        if (touchZone == TouchZone.MID) {
            result = super.onTouchEvent(event);
        } else {
            result = true;

            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                switch (touchZone) {
                // A tap left of the front child rotates by +120 and a tap right of it by -120; OUT
                // taps do nothing.
                case LEFT:
                    rotateNext();
                    break;
                case RIGHT:
                    rotatePrevious();
                    break;
                case MID:
                    if (animating) {
                    }
                    break;
                default:
                    break;
                }
                break;

            default:
                break;
            }
        }

        return result;
    }
    
    /**
     * Replaces any earlier listener.
     */
    public void setOnCenterItemListener(CenterItemListener l) {
    	centerItemListener = l;
    }
}
