package com.pelmezo.ktvdaren.model.family;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose alpha can be applied on API levels below 11 by compositing a DST_IN mask over
 * its content.
 */
public class AlphaLinearLayout extends LinearLayout {
    private String logTag = "AlphaLinearLayoutLOG";
    private Paint maskPaint;
    private Rect maskRect;
	public AlphaLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A LinearLayout skips drawing by default; this must be switched off so that draw runs and
		// the mask gets applied.
		setWillNotDraw(false);
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // Draw into an offscreen layer so the mask paint below can be composited onto it.
        int count = canvas.saveLayer(0, 0, w, h, null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG);

        // Draw everything normaly.  We will apply transparency at the end.
        super.draw(canvas);

        // We create and apply a reused mask paint to composite the bitmap
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the drawn content scaled by the paint's alpha; while setAlpha has not
            // been called the alpha is 255, so the content stays opaque.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }

        // Computing the size of the rectangle, we'll help ourselves with a reused Rect instance to avoid further
        // object allocation.
        if (maskRect == null) {
            maskRect = new Rect();
        }
        maskRect.left = 0;
        maskRect.top = 0;
        maskRect.right = w;
        maskRect.bottom = h;

        // Finally a rectangle covering the whole thing is drawn with the mask paint.
        canvas.drawRect(maskRect, maskPaint);

        // We're done, the temporary layer is eliminated.
        canvas.restoreToCount(count);
    }

	
	
	/**
	 * On API 11 and above the platform alpha is used and the mask alpha stays unchanged. Below
	 * that, the mask's alpha is set and a redraw is requested; 0.5 gives (int)127.5 = 127.
	 */
	@SuppressLint("NewApi")
	@Override
	public void setAlpha(float alpha){
		if (Build.VERSION.SDK_INT >= 11){
			super.setAlpha(alpha);
		}else{
			if (maskPaint == null) {
				maskPaint = new Paint();
				maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			}
			maskPaint.setAlpha((int)(255 * alpha));
			invalidate();
		}
	}
}
