/*
 * Clips the drawn image to the alpha of a mask bitmap named by the first MaskedImageView styled
 * attribute. onDraw paints the image into an offscreen layer, then draws the mask stretched over
 * the whole view with DST_IN, so only pixels where the mask is opaque remain when the layer is
 * restored.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelmezo.ktvdaren.R;

public class MaskedImageView extends ImageView {
    private Bitmap maskBitmap;
    private String logTag = "MaskedImageViewLOG";
    /**
     * Created lazily and shared by every instance; onDraw rewrites the rect's bounds before each
     * use.
     */
    static Paint maskPaint;
    static Rect maskRect;

    public MaskedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.MaskedImageView,
                defStyle, 0);
        int maskResId = a.getResourceId(0, 0);
        if (maskResId != 0) {
            maskBitmap = BitmapFactory.decodeResource(getResources(), maskResId);
        }
        a.recycle();
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The layer confines DST_IN to the image so that content beneath the view is not masked.
        int sc = canvas.saveLayer(0, 0, w, h, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG);
        super.onDraw(canvas);
        // With no drawable or no mask the image is drawn unmasked.
        if (getDrawable() != null && maskBitmap != null) {
            if (maskPaint == null) {
                maskPaint = new Paint();
                maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            }
            if (maskRect == null) {
                maskRect = new Rect();
            }
            maskRect.left = 0;
            maskRect.top = 0;
            maskRect.right = w;
            maskRect.bottom = h;
            canvas.drawBitmap(maskBitmap, null, maskRect, maskPaint);
        }
        canvas.restoreToCount(sc);
    }

}
