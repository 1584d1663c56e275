/*
 * Draws a horizontal divider made of two stacked bands, the top in one color and the bottom in
 * another, each mLineHeight pixels tall. The constructor reads the band height and colors from
 * attributes, onMeasure sizes the view to fit both bands plus vertical padding, and onDraw fills
 * the two rectangles with the one shared Paint.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.pelmezo.ktvdaren.R;

public class HorizontalLine extends View {

    private int mTopLineColor;
    private int mBottoLineColor;
    private int mLineHeight;

    private Paint mPainter;

    public HorizontalLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.horizontalLine, 0, 0);

        // A missing height attribute returns -1 and falls back to 0.5dp; either value is doubled,
        // so an attribute of 1px gives 2, and 0.5dp at density 2 gives 1px and then 2.
        float lineHeight = mTypedArray.getDimensionPixelSize(0, -1);
        if (lineHeight != -1) {
            mLineHeight = (int) (lineHeight * 2);
        } else {
            float dimention = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, context.getResources().getDisplayMetrics());
            mLineHeight = (int) (dimention * 2);
        }

        // The default colors apply when attributes 1 and 2 are absent.
        mTopLineColor = mTypedArray.getColor(1, 0xffe0e0e0);
        mBottoLineColor = mTypedArray.getColor(2, 0xffffffff);

        mTypedArray.recycle();
        mPainter = new Paint();
        mPainter.setColor(mTopLineColor);
        mPainter.setAntiAlias(true);

        // Removes the background so that only the two bands are drawn.
        setBackgroundDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 2 * mLineHeight plus vertical padding in every mode, but under AT_MOST it is
        // clamped to the limit; EXACTLY ignores the given size. Width always takes the spec size.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);// 获取测量的模式
        int h = 0;
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            // 父容器没有对我们希望的高度有任何限制
            Log.d("HorizontalLine", "UNSPECIFIED");
            h = (int) (mLineHeight * 2 + getPaddingTop() + getPaddingBottom());
        } else if (heightMode == MeasureSpec.EXACTLY) {
            Log.d("HorizontalLine", "EXACTLY");
            h = (int) (mLineHeight * 2 + getPaddingTop() + getPaddingBottom());
        } else if (heightMode == MeasureSpec.AT_MOST) {
            Log.d("HorizontalLine", "AT_MOST->" + mLineHeight * 2);
            int desiredHeight = (mLineHeight * 2) + getPaddingTop() + getPaddingBottom();
            h = Math.min(desiredHeight, MeasureSpec.getSize(heightMeasureSpec));
            // This overwrites mLineHeight, so later measures and draws start from the clamped
            // value: desired 8 with a limit of 5 and no padding gives h 5 and mLineHeight 2 by
            // integer division.
            mLineHeight = (h - getPaddingBottom() - getPaddingTop()) / 2;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);// 完成对自身的测量
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int paddingLeft = getPaddingLeft();
        int startX = paddingLeft;
        int right = width - paddingLeft - getPaddingRight();
        int top = getPaddingTop();

        // The color is set before each rectangle because a single Paint serves both bands.
        mPainter.setColor(mTopLineColor);
        canvas.drawRect(startX, top, right, top + mLineHeight, mPainter);
        mPainter.setColor(mBottoLineColor);
        canvas.drawRect(startX, top + mLineHeight, right, top + 2 * mLineHeight, mPainter);
    }

    /**
     * 获取上方线条的颜色.
     * 
     * @return the mTopLineColor
     */
    public int getTopLineColor() {
        return mTopLineColor;
    }

    /**
     * 设置上方线条的颜色.
     * 
     * @param mTopLineColor the mTopLineColor to set
     */
    public void setTopLineColor(int mTopLineColor) {
        // The setters only store the value; none calls invalidate or requestLayout, so a change
        // shows on the next draw or measure.
        if (this.mTopLineColor != mTopLineColor) {
            this.mTopLineColor = mTopLineColor;
        }
    }

    /**
     * 获取下方线条的颜色.
     * 
     * @return the mBottoLineColor
     */
    public int getBottoLineColor() {
        return mBottoLineColor;
    }

    /**
     * 设置下方线条的颜色.
     * 
     * @param mBottoLineColor the mBottoLineColor to set
     */
    public void setBottoLineColor(int mBottoLineColor) {
        if (this.mBottoLineColor != mBottoLineColor) {
            this.mBottoLineColor = mBottoLineColor;
        }
    }

    /**
     * 获取线条的高度.
     * 
     * @return the mLineHeight
     */
    public int getLineHeight() {
        return mLineHeight;
    }

    /**
     * 设置线条的高度.
     * 
     * @param mLineHeight the mLineHeight to set
     */
    public void setLineHeight(int mLineHeight) {
        if (this.mLineHeight != mLineHeight) {
            this.mLineHeight = mLineHeight;
        }
    }
}
