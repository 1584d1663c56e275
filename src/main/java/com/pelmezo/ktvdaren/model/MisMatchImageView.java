/*
 * Scales its drawable to cover the whole view while keeping its aspect ratio, so one axis
 * overflows, then places it by alignment flags from its styled attribute. The high byte of
 * alignFlags chooses the horizontal placement and the low byte the vertical one.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelmezo.ktvdaren.R;

public class MisMatchImageView extends BaseImageView {
    /**
     * The default 1028 has bit 0x400 in the high byte and bit 4 in the low byte, so both axes take
     * the centering branches.
     */
    private int alignFlags = 1028;

    public MisMatchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a =
            context.obtainStyledAttributes(attrs, R.styleable.MisMatchImageView, 0, 0);
        alignFlags = a.getInt(0, alignFlags);
        a.recycle();
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        int hAlign = alignFlags & 0xFF00;
        int vAlign = alignFlags & 0xff;
        int w = 0;
        int h = 0;
        int measuredH = getHeight();
        int measuredW = getWidth();
        h = drawable.getIntrinsicHeight();
        w = drawable.getIntrinsicWidth();
        int drawableW = measuredW;
        int drawableH = measuredH;
        // Compares aspect ratios by cross-multiplying. For a 200×100 view and a 100×100 image,
        // 10000 < 20000, so the image becomes 200×200 and overflows vertically. Equal ratios keep
        // the view size.
        if (measuredH * w < measuredW * h) {
            // 源图竖长，按宽度填充
            drawableH = (int) ((float) h / w * measuredW);
            drawableW = measuredW;

        } else if (measuredH * w > measuredW * h) {
            // 源图横扁，按高度填充
            drawableW = (int) ((float) w / h * measuredH);
            drawableH = measuredH;
        }
        drawable.setBounds(0, 0, drawableW, drawableH);
        // 根据对齐方式平移画布
        float tX = 0f;
        // The checks are ordered: centering wins over start, start over end, and with no bit set
        // the offset stays 0.
        if ((hAlign & 0x400) == 0x400) {
            tX = (measuredW - drawableW) / 2;
        } else if ((hAlign & 0x100) == 0x100) {
            tX = 0;
        } else if ((hAlign & 0x200) == 0x200) {
            tX = measuredW - drawableW;
        }
        float tY = 0f;
        if ((vAlign & 4) == 4) {
            // Integer division that is negative when cropping: in the 200×100 example (100 − 200)
            // / 2 = −50, which centers the overflow.
            tY = (measuredH - drawableH) / 2;
        } else if ((vAlign & 1) == 1) {
            tY = 0;
        } else if ((vAlign & 2) == 2) {
            tY = measuredH - drawableH;
        }
        int sc = canvas.getSaveCount();
        canvas.save();
        canvas.translate(tX, tY);
        drawable.draw(canvas);
        canvas.restoreToCount(sc);
    }

}
