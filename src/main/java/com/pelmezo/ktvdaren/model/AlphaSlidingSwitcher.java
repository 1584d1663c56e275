/*
 * Draws an on/off switch from three bitmaps: a base image, an overlay whose opacity follows the
 * thumb's travel from the left end to the right end, and a thumb drawn at thumbX. onTouchEvent
 * either drags the thumb, once the finger moves fast and far enough, or treats the gesture as a
 * tap. finishTouch then posts a SlideAnimation runnable that moves the thumb a fixed step per
 * frame toward one end. Only when the thumb reaches an end does notifyChanged update checked and
 * call the listener, while setChecked jumps straight to an end with no callback.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelmezo.ktvdaren.R;

import java.lang.ref.WeakReference;

/**
 * A sliding on/off switch whose overlay image fades in as the thumb moves toward the checked side.
 */
public class AlphaSlidingSwitcher extends View {

    // Shared paint for drawing.
    private static WeakReference<Paint> sharedPaint;

    /**
     * Left edge of the thumb in view pixels, kept between minX and maxX by the drag clamp and by
     * the animation's end checks.
     */
    private float thumbX;
    /**
     * Horizontal middle of the thumb, refreshed through computeCenter whenever thumbX moves; the
     * drag code compares it with half the base width.
     */
    private float centerX;
    private int thumbResId;
    private int baseResId;
    private int fadeResId;

    private Bitmap fadeBitmap;
    private Bitmap baseBitmap;
    private Bitmap thumbBitmap;
    private float touchSlop;
    private float dragStartX;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;

    private OnChangedListener listener;

    private Rect onRect;
    private Rect offRect;
    private Rect thumbRect;

    private boolean checked;
    private int minFlingVelocity;
    private float maxX;
    private float minX;
    /**
     * Becomes true during a move only after both the speed and distance thresholds are met, and
     * stays true until finishTouch resets it.
     */
    private boolean dragging;
    /**
     * Side the current drag favours: true once the thumb's center passes the middle of the base
     * image.
     */
    private boolean targetChecked;
    private int baseWidth;
    private int thumbWidth;
    /**
     * Set while a SlideAnimation runs; its run method keeps reposting itself only while this is
     * true.
     */
    private boolean animating;

    /**
     * Constructs a new instance with the given context.
     *
     * @param context The Context the view is running in, through which it can access the current
     *            theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public AlphaSlidingSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The three resource ids are read by index: 0 is the fading overlay, 1 the base image, 2
        // the thumb.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingSwitch, 0, 0);

        fadeResId = a.getResourceId(0, 0);
        baseResId = a.getResourceId(1, 0);
        thumbResId = a.getResourceId(2, 0);

        a.recycle();

        // The combined value is zero, and the constructor throws, only when the base and thumb ids
        // are both zero.
        if ((baseResId | baseResId | thumbResId) == 0) {
            throw new IllegalArgumentException("no drawable indicated");
        }

        // onMeasure and onDraw use these bitmaps and their sizes directly, so they are decoded
        // once at construction.
        loadBitmaps();
    }

    // Computes center of the thumb from give position.
    private float computeCenter(float xPosition) {
        // thumbWidth / 2 is integer division, so an odd width rounds down: a 41-pixel thumb at x =
        // 10 gives a center of 30.
        centerX = xPosition + (thumbWidth / 2);
        return centerX;
    }

    private void loadBitmaps() {
        fadeBitmap = BitmapFactory.decodeResource(getResources(), fadeResId);
        baseBitmap = BitmapFactory.decodeResource(getResources(), baseResId);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbResId);

        baseWidth = baseBitmap.getWidth();
        thumbWidth = thumbBitmap.getWidth();
        onRect = new Rect(0, 0, baseWidth, baseBitmap.getHeight());
        offRect = new Rect(0, 0, baseWidth, baseBitmap.getHeight());
        thumbRect = new Rect(0, 0, thumbWidth, thumbBitmap.getHeight());

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The thumb travels from 0 to baseWidth - thumbWidth; a 120-pixel base and a 40-pixel
        // thumb give 0 to 80.
        maxX = baseWidth - thumbWidth;
        minX = 0;
        // checked is still false during construction, so the thumb starts at minX until setChecked
        // is called.
        thumbX = checked ? maxX : minX;
        centerX = computeCenter(thumbX);

        onRect.right = baseWidth;
        offRect.right = baseWidth;
        onRect.left = 0;
        offRect.left = 0;

        // computeCurrentVelocity(1000) reports pixels per second, the same units as this fling
        // threshold.
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored: the view is always exactly as wide and tall as
        // the larger of the base and overlay bitmaps.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                        Math.max(baseBitmap.getWidth(), fadeBitmap.getWidth()), MeasureSpec.EXACTLY
                ),
                MeasureSpec.makeMeasureSpec(
                        Math.max(baseBitmap.getHeight(), fadeBitmap.getHeight()), MeasureSpec.EXACTLY
                )
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = null;

        if (sharedPaint != null) {
            paint = sharedPaint.get();
        }

        if (paint == null) {
            paint = new Paint();
            sharedPaint = new WeakReference<Paint>(paint);
        }

        drawSwitch(canvas, paint);
    }

    private void drawSwitch(Canvas canvas, Paint paint) {
        thumbRect.left = (int) thumbX;
        thumbRect.right = thumbRect.left + thumbWidth;

        paint.setAlpha(255);

        // Base and overlay use one rectangle as both source and destination, sized to the base
        // bitmap, so each is drawn unscaled at the top left and the overlay is cut to the base's
        // size.
        canvas.drawBitmap(baseBitmap, offRect, offRect, paint);

        // Overlay opacity is the thumb's share of its travel: with maxX = 80 and thumbX = 40, 40 /
        // 80 = 0.5 gives alpha 127; the clamp keeps it in 0..255.
        int alpha = (int) (Math.min(Math.max(thumbX / (maxX - minX),
                0), 1) * 255);

        paint.setAlpha(alpha);

        canvas.drawBitmap(fadeBitmap, onRect, onRect, paint);

        // Alpha goes back to full because the Paint is shared across all instances.
        paint.setAlpha(255);

        // A null source rectangle draws the whole thumb bitmap into thumbRect, whose left edge
        // follows thumbX.
        canvas.drawBitmap(thumbBitmap, null, thumbRect, paint);
    }

    // Tracks velocity of touch movement.
    private void trackVelocity(MotionEvent event) {
        // One tracker serves a gesture; finishTouch recycles it, so the next gesture obtains a
        // fresh one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Passing false leaves the parent free to intercept this gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                Log.d("AlphaSlidingSwitcher", "down");

                downX = event.getX();
                downY = event.getY();
                // The drag is measured from the end matching the checked state, not from the
                // current thumbX.
                dragStartX = checked ? maxX : minX;

                break;

            case MotionEvent.ACTION_CANCEL:
                Log.d("AlphaSlidingSwitcher", "cancel");
                finishTouch();

                break;

            case MotionEvent.ACTION_UP:
                Log.d("AlphaSlidingSwitcher", "up");
                finishTouch();

                break;

            case MotionEvent.ACTION_MOVE:
                VelocityTracker tracker = velocityTracker;

                tracker.computeCurrentVelocity(1000);

                float xVelocity = tracker.getXVelocity();

                // A drag starts only when the horizontal speed beats the fling threshold and the
                // finger is more than the touch slop from the down point; slow moves never set
                // dragging, so their release counts as a tap.
                if (Math.abs(xVelocity) > minFlingVelocity && Math.abs(event.getX() - downX) >
                        touchSlop) {
                    dragging = true;
                }

                if (dragging) {
                    // The thumb follows the finger's offset from the down point, clamped to the
                    // track: starting unchecked with maxX = 80, a 100-pixel move gives 80.
                    thumbX = dragStartX + event.getX() - downX;
                    thumbX = Math.min(thumbX, maxX);
                    thumbX = Math.max(thumbX, minX);

                    computeCenter(thumbX);

                    // Integer half of the base width; with a 120-pixel base and a 40-pixel thumb,
                    // targetChecked turns true once thumbX exceeds 40.
                    targetChecked = centerX > (baseWidth / 2);
                    invalidate();
                }

                break;

            default:
                break;
        }

        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    private void finishTouch() {
        if (dragging) {
            Log.d("AlphaSlidingSwitcher", "move");
            // After a drag, reverse is !targetChecked: a thumb past the middle gets a positive
            // step and slides to maxX, otherwise it slides back to minX.
            post(new SlideAnimation(!targetChecked, thumbX));
        } else {
            Log.d("AlphaSlidingSwitcher", "click");
            // A tap reverses when already checked, so the thumb slides to the opposite end and the
            // state toggles.
            post(new SlideAnimation(checked, thumbX));
        }

        dragging = false;
        releaseVelocityTracker();
    }

    private void clearAnimating() {
        animating = false;
    }

    private class SlideAnimation implements Runnable {
        private float position;
        private float speed = 0;

        SlideAnimation(boolean reverse, float startPosition) {
            // Each frame moves the thumb by 5% of the view width, e.g. 6 pixels for a
            // 120-pixel-wide view; reverse makes the step negative.
            speed = AlphaSlidingSwitcher.this.getWidth() * .05f;

            if (reverse) {
                speed = -speed;
            }

            AlphaSlidingSwitcher.this.animating = true;

            position = startPosition;
        }

        @Override
        public void run() {
            if (animating) {
                position += speed;

                // At either end the position is clamped, animating is cleared and the listener is
                // notified; setPosition still draws that end, and the runnable posted after it
                // sees animating false and stops.
                if (position >= maxX) {
                    position = maxX;
                    clearAnimating();
                    notifyChanged(true);
                } else if (position <= minX) {
                    position = minX;
                    clearAnimating();
                    notifyChanged(false);
                }

                setPosition(position);

                post(this);
            }
        }
    }

    private void notifyChanged(boolean newChecked) {
        Log.d("AlphaSlidingSwitcher", "isChecked = " + newChecked + ", this.isChecked = " +
                checked);

        // The listener fires only on a real change; sliding back to the current side keeps the
        // state.
        if (newChecked != checked) {
            checked = newChecked;

            if (listener != null) {
                listener.onChanged(this, checked);
                Log.d("AlphaSlidingSwitcher", "trigger, this.isChecked = " + checked);
            }
        } else {
            Log.d("AlphaSlidingSwitcher", "keep status");
        }
    }

    private void setPosition(float position) {
        thumbX = position;

        computeCenter(thumbX);
        invalidate();
    }

    /**
     * Sets whether switcher is checked or not.
     *
     * @param isChecked The flag indicates checked or not.
     */
    public void setChecked(boolean isChecked) {
        // Moves the thumb straight to the matching end with no animation and no listener call;
        // postInvalidate allows calling this from a non-UI thread.
        checked = isChecked;
        thumbX = checked ? maxX : minX;

        computeCenter(thumbX);
        postInvalidate();
    }

    /**
     * A callback to be invoked when the checked state this switcher changed.
     */
    public interface OnChangedListener {
        /**
         * Notifies the component that the checked state this switcher has changed.
         *
         * @param switcher The switcher whose old state changed.
         * @param isChecked The new checked state of the specified switcher.
         */
        void onChanged(View switcher, boolean isChecked);
    }

    /**
     * Registers a callback to be invoked when the checked state of this switcher changes.
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }
}
