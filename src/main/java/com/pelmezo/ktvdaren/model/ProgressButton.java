/*
 * A button whose background level and text show how far progress has gone. setProgress stores a
 * fraction and sets the background's level to progress × 10000, so 0.5 gives level 5000. onDraw
 * draws the text normally, then redraws it in white clipped to the left progress × width pixels,
 * so text over the filled part turns white. The constructor sets the background, pink text and a
 * starting progress of 0.5.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelmezo.ktvdaren.R;

/**
 * A button that has progress.  The progress is implemented using level list drawable.
 * This means that we can't change the button background per state.
 * 
 */
public class ProgressButton extends Button {

    /** The progress amount 0 ~ 1*/
    private float progress;
    
    /** 当前的文本颜色*/
    private int textColor;
    
    private Rect progressRect;
    
    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.progress_button_bg);
        setTextColor(getContext().getResources().getColor(R.color.button_pink));
        setProgress(0.5f);
    }
    
    public void setProgress(float progress) {
        this.progress = progress;
        Drawable d = getBackground();
        if (d != null)
            d.setLevel((int) (progress * 10000));
    }
    
    @Override
    public void setTextColor(int color) {
    	// Kept so onDraw can restore the caller's colour after its temporary white pass.
    	textColor = color;
    	super.setTextColor(color);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress > 0) {
            canvas.save();
            // E.g. a width of 200 and a progress of 0.25 clip the white pass to the first 50
            // pixels.
            int w = (int) (getWidth() * progress);
            if (progressRect == null)
            	progressRect = new Rect();
            progressRect.set(0, 0, w, getHeight());
            canvas.clipRect(progressRect);
            // The super call skips the override, so textColor keeps the caller's colour while the
            // white text is drawn.
            super.setTextColor(Color.WHITE);
            super.onDraw(canvas);
            super.setTextColor(textColor);
            canvas.restore();
        }
    }
    
    
    
}
