/*
 * Stand-in for CircledImageView of the wearable UI support library (not served by any registry): an
 * image drawn over a filled circle whose radius the code sets.
 */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float circleRadius;

    public CircledImageView(Context context) {
        this(context, null);
    }

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The circle colour is fixed to light grey and no circle attributes are read from attrs
        // here, unlike the wearable library's view, which takes its circle colour and radius from
        // XML attributes.
        circlePaint.setColor(Color.LTGRAY);
        circlePaint.setStyle(Paint.Style.FILL);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setCircleRadius(float radius) {
        if (radius != circleRadius) {
            circleRadius = radius;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleRadius > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, circleRadius, circlePaint);
        }
        super.onDraw(canvas);
    }
}
