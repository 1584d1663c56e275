/*
 * An image view that clips its drawn image to the shape of the play_circle_head_bg bitmap. onDraw
 * renders the normal image into an offscreen layer and then draws that bitmap over it with DST_IN.
 * DST_IN keeps image pixels only where the bitmap is opaque. The layer is then composited back
 * onto the view.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.pelmezo.ktvdaren.R;

public class CircleImageView extends BaseImageView {
    private Paint paint;
    private BitmapDrawable circleBackground;
    private Rect srcRect;
    private RectF dstRect;
    
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG |  
                          Paint.DITHER_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);  
        // With DST_IN only the source alpha matters, so the white paint colour does not tint the
        // result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));  
        circleBackground =  (BitmapDrawable) getResources().getDrawable(R.drawable.play_circle_head_bg);
        srcRect = new Rect();
        dstRect = new RectF();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer makes DST_IN act only on this view's image, not on whatever the
        // parent has already drawn underneath.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = circleBackground.getBitmap().getWidth();
        srcRect.bottom = circleBackground.getBitmap().getHeight();
        // The whole mask bitmap is stretched into the area inside the view's padding.
        dstRect.left = getPaddingLeft();
        dstRect.top = getPaddingTop();
        dstRect.right = getWidth() - getPaddingRight();
        dstRect.bottom = getHeight() - getPaddingBottom();
        
        canvas.drawBitmap(circleBackground.getBitmap(), srcRect, dstRect, paint);
        
        canvas.restoreToCount(saved);
    }
    
}
