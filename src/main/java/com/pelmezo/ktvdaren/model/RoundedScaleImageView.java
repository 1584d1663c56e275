/*
 * A ScaleImageView that gives the look of rounded corners by painting the four corner areas in a
 * solid color over the drawn image. onDraw draws the image first. Then, in a fresh layer, it draws
 * a rounded rectangle and a full rectangle with the same XOR paint: where the two overlap they
 * cancel, leaving only the corners, and the layer is merged back over the image.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.pelmezo.ktvdaren.R;

public class RoundedScaleImageView extends ScaleImageView {
	
	private float cornerRadiusX = 10;
	private float cornerRadiusY = 10;
	private RectF bounds;
	/**
	 * Default opaque white corner paint, shared by every instance that keeps the default color.
	 */
	public static Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static{
		cornerPaint.setColor(0xFFFFFFFF);
		cornerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
	}
	
	private Paint paint=cornerPaint;

	public RoundedScaleImageView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		this.setWillNotDraw(false);
		
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedScaleImageView, 0, 0);
		
		float radius = a.getFloat(R.styleable.RoundedScaleImageView_corner_radius, 10);
		// Only a color other than opaque white gets its own paint; otherwise the shared static
		// paint stays in use.
		int color = a.getInt(R.styleable.RoundedScaleImageView_corner_color, 0xFFFFFFFF);
		if(color!=0xFFFFFFFF)
			setCornerColor(color);
		setCornerRadius(radius, radius);
		
		a.recycle();
	}
	
	public void setCornerRadius(float radiusX, float radiusY)
	{
		this.cornerRadiusX = radiusX;
		this.cornerRadiusY = radiusY;
	}
	public void setCornerColor(int color)
	{
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
		
		paint = p;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The bounds rectangle is reused across draws and reset to the current view size on each
		// one.
		if(bounds == null)
			bounds = new RectF(0,0,this.getWidth(),this.getHeight());
		else
			bounds.set(0, 0, this.getWidth(), this.getHeight());
		
		super.onDraw(canvas);
		
		int s = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		
		canvas.drawRoundRect(bounds, cornerRadiusX, cornerRadiusY, paint);
		canvas.drawRect(bounds, paint);
		
		canvas.restoreToCount(s);
	}
}
