/*
 * Shapes a pull-to-refresh list with an optional mask bitmap named in XML. draw renders the list
 * into an offscreen layer, then draws the mask stretched over the whole view with DST_IN. The list
 * keeps only the pixels where the mask is opaque, scaled by the mask's alpha. Without a mask the
 * list is drawn through the layer unchanged.
 */
package com.pelmezo.ktvdaren.model.family;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;

public class MaskListView extends PullToRefreshListView
{
    private String logTag = "MaskListViewLOG";

    private Bitmap maskBitmap;

    /**
     * The paint and the rect are static, so all instances share them; both are created on the
     * first masked draw.
     */
    static Paint maskPaint;

    static Rect clipRect;

    public MaskListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskListView, 0, 0);
        int maskDrawable = a.getResourceId(0, 0);
        if (maskDrawable != 0)
        {
            // The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
            maskBitmap = ((BitmapDrawable) getResources().getDrawable(maskDrawable)).getBitmap();
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void draw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        // The offscreen layer makes DST_IN act only on this view's own pixels, not on what lies
        // behind it.
        int saveState = canvas.saveLayer(0f, 0f, (float) width, (float) height, null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG);

        super.draw(canvas);

        if (maskBitmap != null)
        {
            // only used for filter.
            if (maskPaint == null)
            {
                maskPaint = new Paint();
                maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            }

            if (clipRect == null)
            {
                clipRect = new Rect();
            }
            clipRect.left = 0;
            clipRect.top = 0;
            clipRect.right = width;
            // The shared rect is reset to this view's size on every draw, because another instance
            // may have set it to a different size.
            clipRect.bottom = height;

            // mask the drawn content with the bitmap over the whole view
            canvas.drawBitmap(maskBitmap, null, clipRect, maskPaint);
        }
        // Restoring composites the masked layer back onto the canvas.
        canvas.restoreToCount(saveState);
    }
}
