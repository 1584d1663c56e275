/*
 * A text view that paints an overlay bitmap with its text cut out of it, so whatever lies beneath
 * shows through the letters.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class TransparentPaintTextView extends TextView {
    
    private BitmapDrawable overlayDrawable;
    
    public TransparentPaintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setOverlayDrawable(BitmapDrawable overlayDrawable) {
        this.overlayDrawable = overlayDrawable;
        // The overlay is drawn at its intrinsic size from the top-left corner, without scaling to
        // fit the view.
        this.overlayDrawable.setBounds(0, 0, this.overlayDrawable.getIntrinsicWidth(), this.overlayDrawable.getIntrinsicHeight());
        this.overlayDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is first drawn into an offscreen layer. The overlay is then drawn with SRC_OUT,
        // which keeps overlay pixels only where the layer is empty and drops the text, leaving
        // letter-shaped holes. setOverlayDrawable must be called before the first draw.
        int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        overlayDrawable.draw(canvas);
        canvas.restoreToCount(layerId);
    }
    
}
