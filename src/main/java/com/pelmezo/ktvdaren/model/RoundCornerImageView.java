/*
 * An image view that shows its picture with rounded corners by erasing the corners after the image
 * is drawn. onDraw draws the image into an offscreen layer, paints a frame-shaped mask with a
 * DST_OUT paint, which clears the pixels it covers, and then merges the layer back.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;

import com.pelmezo.ktvdaren.R;

public class RoundCornerImageView extends BaseImageView {
	/**
	 * Shared by all instances; with DST_OUT the image survives only where the mask is not drawn.
	 */
	private static Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static{
		maskPaint.setColor(0xFFFFFFFF);
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}
	
	private float radiusX = 10;
	private float radiusY = 10;
	private RectShape roundRectShape; 
	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
		
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
		
		// The radius attribute defaults to 10 and is used for both x and y.
		float radius = a.getFloat(R.styleable.RoundCornerImageView_radius, 10);
		setRadius(radius, radius);
		
		a.recycle();
	}
	
	public void setRadius(float radiusX, float radiusY)
	{
		this.radiusX = radiusX;
		this.radiusY = radiusY;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		int s = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		if(null == roundRectShape)
		{
			float[] radii = new float[]{radiusX, radiusY, radiusX, radiusY, radiusX, radiusY, radiusX, radiusY};
			float[] inset = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
			// The outer outline has square corners and the hole is inset 1 px on each side with
			// the rounded radii, so the mask covers only the area between a rectangle and a
			// rounded rectangle.
			RectF rect = new RectF(1,1,1,1);
			roundRectShape = new RoundRectShape(inset, rect, radii);
		}
		// Growing the shape by 2 px and shifting it by -1 puts the hole exactly on the view's
		// bounds and the outer edge 1 px outside them, so only the corners are erased. The shape
		// keeps the radii it was first built with.
		roundRectShape.resize(getWidth()+2, getHeight()+2);
		canvas.translate(-1, -1);
		roundRectShape.draw(canvas, maskPaint);
		
		canvas.restoreToCount(s);
	}
}
