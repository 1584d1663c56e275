/*
 * Horizontal, centered layout that draws a green dot over its normal drawing. The constructor
 * obtains its styled attributes without reading any value from them.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;

public class LoadingView extends LinearLayout {

    private Paint paint;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        context.obtainStyledAttributes(attrs,
                R.styleable.LoadingView, 0, 0);        
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // The paint is created once here, not on each draw.
        paint = new Paint();
        paint.setColor(Color.GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The circle has a radius of 10 pixels and is centred at x 60, y 20, whatever the size of
        // the view.
        canvas.drawCircle(60, 20, 10, paint);
        
    }
}
