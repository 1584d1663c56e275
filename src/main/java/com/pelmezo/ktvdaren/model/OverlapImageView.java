/*
 * An image view that draws its content through an offscreen layer the size of the view. Both
 * constructors set up an anti-aliased paint with a shadow and SRC_IN transfer mode, and both call
 * setShouldReleaseBackgroundRef(true). Only the attribute constructor reads a mask resource id.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.pelmezo.ktvdaren.R;

public class OverlapImageView extends BaseImageView {
	private String logTag = "OverlapImageViewLOG";
	private int maskResId;
	private Paint paint;
	
	/**
	 * Unlike the attribute constructor, this one uses a black shadow and leaves maskResId at 0.
	 */
	public OverlapImageView(Context context){
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShadowLayer(5, 5, 5, Color.BLACK);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		this.setShouldReleaseBackgroundRef(true);
	}
	public OverlapImageView(Context context, AttributeSet attributeSet){
		this(context, attributeSet, 0);
	}
	public OverlapImageView(Context context, AttributeSet attributeSet, int defaultStyleId){
		super(context, attributeSet, defaultStyleId);
		
		// defaultStyleId is passed as the default style attribute, and index 0 of the styleable
		// holds the mask id.
		TypedArray attr = context.obtainStyledAttributes(attributeSet, R.styleable.OverlapImageView, defaultStyleId, 0); 
		maskResId = attr.getResourceId(0, 0);

		attr.recycle();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShadowLayer(5, 5, 5, Color.BLUE);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		this.setShouldReleaseBackgroundRef(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The layer covers the whole view. It is restored after drawing, so the canvas save stack
		// stays balanced.
		int saveCount = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), null, Canvas.MATRIX_SAVE_FLAG|Canvas.CLIP_SAVE_FLAG|
				Canvas.HAS_ALPHA_LAYER_SAVE_FLAG|Canvas.FULL_COLOR_LAYER_SAVE_FLAG);
		// The image is drawn into the layer, and restoreToCount composites the layer back onto the
		// canvas.
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
	
}
