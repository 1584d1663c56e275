/*
 * An ImageView that draws its image clipped by a round background bitmap. The constructor reads
 * three dimensions from the styled attributes and prints them. onDraw renders the normal image
 * into an offscreen layer, draws the bitmap over it with DST_IN so the image keeps only the alpha
 * where the bitmap is opaque, and restores the layer to composite the result.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelmezo.ktvdaren.R;

public class PlayerCircleHeaderImageView extends ImageView {

    private float circleRadius;
    private float borderWidth;
    private float shadowRadius;

	public PlayerCircleHeaderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.PlayerCircleHeaderImageView, 0, 0);
		// Indexes 0, 1 and 2 of the PlayerCircleHeaderImageView styleable, each 0 when its
		// attribute is absent; onDraw reads none of these fields.
		circleRadius = typedArray.getDimension(0, 0);
        borderWidth = typedArray.getDimension(1, 0);
        shadowRadius = typedArray.getDimension(2, 0);
        System.out.println("headerCircle" + circleRadius + "--" + borderWidth + "--" + shadowRadius);
        typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {

        /** 先画到离屏图层，再用圆形背景图按 DST_IN 裁剪 */
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Bitmap round = ((BitmapDrawable) getResources().getDrawable(R.drawable.play_circle_head_bg)).getBitmap();
        // The mask bitmap is drawn unscaled from the view's top-left, so the clipping shape
        // follows the bitmap's own size rather than the view's.
        canvas.drawBitmap(round, 0, 0, paint);
        canvas.restoreToCount(saveCount);
	}

}
