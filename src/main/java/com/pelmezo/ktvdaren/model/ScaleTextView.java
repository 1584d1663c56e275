/*
 * Text view whose measured size is forced into a fixed shape: after normal measuring, the larger
 * of width and height becomes the width, and the height is that width times a scale read from the
 * layout attributes.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

/**
 * 带比例大小的TextView.
 * 默认比例为1：1，可以通过布局属性设置自定义比例
 */
public class ScaleTextView extends TextView {

	private float scale = 1;						//缩放比例
	private String logTag = "ScaleTextViewLOG";
	
	public ScaleTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray array 			= context.obtainStyledAttributes(attrs, R.styleable.ScaleTextView, 0, 0);
		// Reads index 0 of the ScaleTextView styleable; a missing attribute gives 1, which makes
		// the view square.
		scale	= array.getFloat(0, 1);
        setWillNotDraw(false);
	}
	@Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // Measuring first gives the text's natural size, which is then reshaped. For example,
        // 200x80 with scale 0.5 becomes 200x100, and the int cast truncates.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
        int measureWidth = getMeasuredWidth();  
        int measureHeight = getMeasuredHeight();  
        //取宽、高中较大的一个值作为宽度  
        int widthPerScale = Math.max(measureWidth, measureHeight);  
        //高度按缩放比例计算  
        this.setMeasuredDimension(widthPerScale, (int)(widthPerScale * scale));  
    }  
}
