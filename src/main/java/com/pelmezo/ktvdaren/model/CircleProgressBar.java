/*
 * A circular progress indicator drawn in a square the size of the view's shorter side. Each frame
 * draws the full track first. Then it draws the secondary arc and the primary arc clockwise from
 * twelve o'clock, each as a fraction of maxProgress. Last comes a dot of radius padding at the end
 * of the primary arc. Sizes, colours and the three progress values come from the CircleProgressBar
 * styleable attributes, with the given defaults as fallbacks.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelmezo.ktvdaren.R;

public class CircleProgressBar extends View{
    
    private int maxProgress = 100;
    private int progress = 0;
    private int strokeWidth = 3;
    private int padding = 5;
    
    private RectF arcRect = new RectF();
    private Paint paint = new Paint();
    
    private int trackColor;
    private int secondaryColor;
    private int progressColor;
    private int dotColor;
    
    private int secondaryProgress;

    
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        padding = a.getDimensionPixelSize(1, 5);
        strokeWidth = a.getDimensionPixelSize(0, 3);
        trackColor = a.getColor(2, Color.WHITE);
        dotColor = a.getColor(3, Color.BLACK);
        progressColor = a.getColor(4, Color.BLACK);
        maxProgress = a.getInteger(5, 100);
        progress = a.getInteger(6, 0);
        secondaryProgress = a.getInteger(7, 0);
        secondaryColor = a.getColor(8, Color.WHITE);
        a.recycle();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int width = getWidth();
        int height = getHeight();

        // A view that is not square draws in the top-left square of its shorter side; a 120x80
        // view draws in 80x80.
        if (width != height)
        {
          int min = Math.min(width, height);
          width = min;
          height = min;
        }
        
        //draw track
        paint.setAntiAlias(true);
        paint.setColor(trackColor);
        canvas.drawColor(00000000);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The box is inset by half the stroke plus padding so the stroke stays inside the square;
        // side 80, stroke 4 and padding 5 give a box from 7 to 73. strokeWidth/2 is integer
        // division, so a stroke of 3 insets by 1.
        arcRect.left = strokeWidth/2 + padding;
        arcRect.top = strokeWidth/2 + padding;
        arcRect.right = width - strokeWidth/2 - padding;
        arcRect.bottom = height - strokeWidth/2 - padding;
        canvas.drawArc(arcRect, -90, 360, false, paint);
        
        //draw secondary progress
        paint.setColor(secondaryColor);
        // Example: 25 of 100 gives 0.25, a sweep of 90 degrees from the top to three o'clock.
        float secondaryFraction = (float) secondaryProgress / (float) maxProgress;
        canvas.drawArc(arcRect, -90, 360 * secondaryFraction, false, paint);
        
        //draw progress
        float progressFraction = (float) progress / (float) maxProgress;
        paint.setColor(progressColor);
        canvas.drawArc(arcRect, -90, progressFraction * 360, false, paint);
        
        //draw the dot
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dotColor);
        float radius = (arcRect.right - arcRect.left) / 2;
        // The dot centre is the arc point at angle 2π·fraction, clockwise from the top: x = centre
        // + sin·radius and y = centre − cos·radius, each shifted by the same inset as arcRect. At
        // 0 it sits at the top, and at 0.25 at the right end of the horizontal diameter.
        canvas.drawCircle(radius + (float) Math.sin(progressFraction * Math.PI * 2) * radius + strokeWidth / 2 + padding,
                          radius - (float) Math.cos(progressFraction * Math.PI * 2) * radius + strokeWidth / 2 + padding,
                          padding, paint);
    }
    public int getMaxProgress() {
        return maxProgress;
    }
    /**
     * Takes effect at the next redraw, since this setter does not invalidate.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
    public void setSecondaryProgress(int progress){
        this.secondaryProgress = progress;
        invalidate();
    }
    /**
     * postInvalidate schedules the redraw from any thread, while setProgress uses invalidate,
     * which must run on the UI thread.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }
    
}
