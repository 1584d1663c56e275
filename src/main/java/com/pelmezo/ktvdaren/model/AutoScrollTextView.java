/*
 * A single-line marquee: two copies of the same text sit in a horizontal LinearLayout, which is
 * the only child of this HorizontalScrollView, and the second copy is padded on the left by
 * gapWidth so it trails the first. onMeasure compares the first copy's width with the room
 * available. When the text is narrower it hides the second copy, centres the container and sets
 * textFits to false; otherwise it shows the second copy, aligns left and sets textFits to true.
 * onLayout starts or stops scrolling from that flag, and scrollRunnable is posted on a Handler
 * 2000 ms after startScroll or restore. stopScroll, recycle and detaching cancel the runnable and
 * return to offset 0.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;

/**
 * 跑马灯
 */
public class AutoScrollTextView extends HorizontalScrollView implements BitmapViewHelper.ViewRecyclable{
    /**
     * Text from the XML attribute or from setText; getText returns "" in place of null.
     */
    private CharSequence text;
    
    /**
     * Display density divided by 1.5, so every size below scales relative to a density of 1.5.
     * Example: a density of 3.0 gives 2.0, which makes gapWidth 240 px, textPaddingH 36 px and
     * textPaddingV 6 px.
     */
    final float density;

    final int gapWidth;
    
    private final int textPaddingH;
    private final int textPaddingV;
    private int textSize;
    
    private ColorStateList textColors;
    
    /**
     * Handler() binds to the looper of the constructing thread, so the view must be created on a
     * thread that has one.
     */
    Handler handler = new Handler();
    int scrollOffset = 0;
    int scrollDelay = 2000;
    /**
     * scrollStopped marks an explicit stop, textFits holds the result of onMeasure, and scrolling
     * tells whether startScroll has started a run that has not yet been stopped.
     */
    boolean scrollStopped = false;
    boolean textFits = true;
    boolean scrolling = false;
    final TextView firstTextView;
    private final TextView secondTextView;
    private final LinearLayout container;
    
    /**
     * One instance is reused, so each removeCallbacks call cancels the copy posted before.
     */
    Runnable scrollRunnable = new AutoScrollRunnable(this);
    
    public AutoScrollTextView(Context context) {
        this(context,null);
    }
    
    public AutoScrollTextView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }    

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density/1.5f;
        gapWidth = (int)(120 * density);
        textPaddingH = (int)(18 * density);
        textPaddingV = (int)(3 * density);
        // Attributes are read by index: 3 is the size, 2 the colours, 0 the shadow colour and 1
        // the text. Without a size attribute, textSize stays 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScrollTextView, 0, 0);
        ColorStateList textColors = null;
        int shadowColor = 0;
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
            case 3:
                textSize = a.getDimensionPixelSize(attr, textSize);
                break;
            case 2:
                textColors = a.getColorStateList(attr);
                break;
            case 0:
                shadowColor = a.getInt(attr, 0);
                break;
            case 1:
                // The XML text is stored and put into both TextViews once they are created.
                text = a.getText(attr);
                break;
            }
        }
        a.recycle();
        
        // WRAP_CONTENT width makes the measured width cover the whole text, which onMeasure then
        // compares with the view's width.
        firstTextView = new TextView(context);
        firstTextView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        firstTextView.setPadding(textPaddingH, textPaddingV, textPaddingH, textPaddingV);
        firstTextView.setSingleLine();
        firstTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        firstTextView.setTextColor(textColors);
        firstTextView.setTypeface(Typeface.MONOSPACE, 0);
        firstTextView.setShadowLayer(6.0f, 2.0f, 3.0f, shadowColor);
        firstTextView.setDrawingCacheEnabled(true);
        firstTextView.setText(text);
        
        // Same size, colour, monospace typeface and shadow as the first copy; only the left
        // padding adds gapWidth.
        secondTextView = new TextView(context);
        secondTextView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        secondTextView.setPadding(textPaddingH + gapWidth, textPaddingV, textPaddingH, textPaddingV);
        secondTextView.setSingleLine();
        secondTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        secondTextView.setTextColor(textColors);
        secondTextView.setTypeface(Typeface.MONOSPACE, 0);
        secondTextView.setShadowLayer(6.0f, 2.0f, 3.0f, shadowColor);
        secondTextView.setDrawingCacheEnabled(true);
        secondTextView.setText(text);
        
        container = new LinearLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(firstTextView);
        container.addView(secondTextView);
        addView(container);
        setHorizontalFadingEdgeEnabled(true);
        setFadingEdgeLength((int)(10 * density));
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: the first copy measures 300 with a right padding of 18, giving 282, and a 400
        // px view without padding gives 400. Since 282 < 400, the second copy is hidden and the
        // text is centred.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int firstTVMeasureWidth = firstTextView.getMeasuredWidth();
        int firstTVPaddingRight = firstTextView.getPaddingRight();
        int viewMeasureWidth = getMeasuredWidth();
        int viewPaddingLeft = getPaddingLeft();
        int viewPaddingRight = getPaddingRight();
        int leftParam = firstTVMeasureWidth - firstTVPaddingRight;
        int rightParam = viewMeasureWidth - viewPaddingLeft - viewPaddingRight;
        Log.d("AutoScrollTextViewLog", "firstTVMeasureWidth = " + firstTVMeasureWidth + ", firstTVPaddingRight = " + 
        			firstTVPaddingRight + ", viewMeasureWidth = " + viewMeasureWidth + ", viewPaddingLeft = " + viewPaddingLeft 
        			+ ", viewPaddingRight = " + viewPaddingRight + ", leftParam = " + 
        			leftParam + ", rigthParam = " + rightParam + ", result = " + (leftParam < rightParam));
        if (leftParam < rightParam) {
            // 不滚动，1 TextView
            boolean needMeasure = secondTextView.getVisibility() == View.VISIBLE;
            secondTextView.setVisibility(View.GONE);
            setGravity(Gravity.CENTER);
            // The second measure runs only when the visibility actually changed, because the first
            // pass measured the container with the old set of visible children.
            if (needMeasure) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            textFits = false;
        } else {
            boolean needMeasure = secondTextView.getVisibility() == View.GONE;
            secondTextView.setVisibility(View.VISIBLE);
            setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            if (needMeasure) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            textFits = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        
        super.onLayout(changed, l, t, r, b);
        // Layout starts or stops scrolling from the flag set in onMeasure; scrollStopped blocks an
        // automatic restart after an explicit stop, so this automatic stop clears it again.
        if (!textFits && scrolling) {
            stopScroll();
            scrollStopped = false;
        }
        if (textFits && !scrollStopped && !scrolling) {
            startScroll();
        }
        
    }

    /**
     * Left empty, so the base class's scroll-change handling is not run.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    }
    
    public void setTextColor(int color) {
        textColors = ColorStateList.valueOf(color);
        if (firstTextView != null) {
            firstTextView.setTextColor(textColors);
        }
        if (secondTextView != null) {
            secondTextView.setTextColor(textColors);
        }
    }
    
    /**
     * Only the two gravities passed by onMeasure are handled and any other value is ignored; the
     * container needs the FrameLayout params set in the constructor.
     */
    public void setGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        switch (gravity) {
        case Gravity.CENTER: params.gravity = Gravity.CENTER; container.setLayoutParams(params); break;
        case Gravity.CENTER_VERTICAL|Gravity.LEFT: params.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT; container.setLayoutParams(params); break;
        }
    }
    
    /**
     * The second copy is shown and textFits set again, so the next onMeasure decides afresh and
     * may hide it.
     */
    public void setText(CharSequence text) {
        this.text = text;
        textFits = true;
        firstTextView.setText(text);
        secondTextView.setVisibility(View.VISIBLE);
        secondTextView.setText(text);
    }
    
    public CharSequence getText() {
        return text == null ? "" : text;
    }
    
    /**
     * Resets the offset, narrows the fading edge to 2 * density and schedules the first step 2000
     * ms later, removing any queued copy first.
     */
    public void startScroll() {
        scrollOffset = 0;
        setFadingEdgeLength((int)(2 * density));
        scrollStopped = false;
        scrolling = true;
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, 2000);
    }
    
    /** Starts scrolling the current text again from its beginning. */
    public void refresh() {
        stopScroll();
        startScroll();
    }

    /**
     * Setting scrollStopped keeps onLayout from restarting; only startScroll, restore or the
     * automatic stop in onLayout clear it again.
     */
    public void stopScroll() {
        scrollStopped = true;
        scrolling = false;
        handler.removeCallbacks(scrollRunnable);
        scrollOffset = 0;
        scrollTo(0, 0);
    }
    
    @Override
    public void recycle() {
        stopScroll();
        if (firstTextView != null) {
            firstTextView.destroyDrawingCache();
        }
        if (secondTextView != null) {
            secondTextView.destroyDrawingCache();
        }
    }
    
    @Override
    public void restore() {
        scrollStopped = false;
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, 2000);
    }
    
    /**
     * super is called first. Marks the parent as holding recyclable bitmap views for
     * BitmapViewHelper.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent vp = getParent();
        if (vp != null && vp instanceof ViewGroup) {
            BitmapViewHelper.setRefHolderTag((ViewGroup)vp, true);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Stopping here removes the queued step from the handler once the view has left the
        // window.
        super.onDetachedFromWindow();
        stopScroll();
    }
}
