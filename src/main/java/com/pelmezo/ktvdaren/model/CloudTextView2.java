/*
 * Renders outlined text as a plain View. The same string is laid out twice with DynamicLayout,
 * once with a stroke paint and once with a fill paint, and the fill is drawn over the stroke with
 * a small offset. Size, colours and stroke width come from styled attributes, and the setters
 * change the paints and then request a redraw or a relayout. onMeasure sets textWidth and the
 * height from the stroke layout, and drawing reuses textWidth.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelmezo.ktvdaren.R;

/**
 * 带描边的TextView，文字在draw中用动态布局画出，测量按默认方式进行。
 */
public class CloudTextView2 extends View {

	private TextPaint strokePaint;// 描边的画笔
	private TextPaint textPaint;// 画文字的画笔
	private DynamicLayout strokeLayout;/* 描边层 */
	private DynamicLayout fillLayout;/* 文字层 */
	private String text = "";/* 要画的字 */
	private float density = 0; // 像素密度
    /**
     * Wrap width for both layouts: the measured width minus horizontal padding, set in onMeasure.
     */
    private int textWidth;

	public CloudTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokePaint = new TextPaint();
		textPaint = new TextPaint();
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CloudTextView);
		// Indices follow R.styleable.CloudTextView: 0 size, 1 text, 2 stroke colour, 3 stroke
		// width, 4 text colour.
		text = ta.getString(1);
		float textSize = ta.getDimension(0, 15);
		int textColor = ta.getColor(4,
				Color.BLACK);
		int strokeColor = ta.getColor(2,
				Color.WHITE);
		float storkeWidth = ta.getDimensionPixelSize(3, -1);
		ta.recycle();
		if(text == null){
			text = "";
		}
		// A negative stroke width, the unset default of -1, becomes half the text size, so 30 px
		// text gives a 15 px stroke; an explicit 0 is kept.
		if (Float.compare(storkeWidth, 0) == -1) {
			storkeWidth = textSize / 2.0f;
		}
		strokePaint.setTextSize(textSize);
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(storkeWidth);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setSubpixelText(true);
		strokePaint.setTextAlign(Paint.Align.LEFT);
		strokePaint.setAntiAlias(true);
		density = getResources().getDisplayMetrics().density;
		// The same density scales the dip values passed to setStrokeWidth and setTextSize.
		strokePaint.density = density;
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.density = density;
	}


	/**
	 * 设置字色。
	 */
	public void setTextColor(int color) {
		textPaint.setColor(color);
		// Colour does not change the size, so a redraw is enough.
		invalidate();
	}

	/**
	 * 设置描边颜色
	 */
	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	/**
	 * 设置显示文字
	 */
	public void setText(String text) {
		if (text != null)
			this.text = text;
		else
			this.text = "";
		// Asks for a relayout rather than just a redraw, because new text can change the measured
		// height.
		requestLayout();
	}

	/**
	 * 设置宽度，以dip为单位。
	 */
	public void setStrokeWidth(float width) {
		if (width < 0) {
			throw new IllegalArgumentException("width must be >= 0");
		}
		// Converts dip to pixels; 3 dip at density 2 gives a 6 px stroke.
		strokePaint.setStrokeWidth(density * width);
		requestLayout();
	}

	/**
	 * 设置字体大小，以dip为单位.
	 */
	public void setTextSize(float size) {
		if (size < 0) {
			throw new IllegalArgumentException("size must be >= 0");
		}
		textPaint.setTextSize(density * size);
		strokePaint.setTextSize(density * size);
		// Changing the size also resets the stroke to half of it, discarding any width set
		// earlier: 20 dip at density 2 gives 40 px text and a 20 px stroke.
		strokePaint.setStrokeWidth(density * size / 2.0f);
		requestLayout();
	}

	/**
	 * 获取字体描边颜色。
	 *
	 * @return int
	 */
	public int getStrokeColor() {
		return strokePaint.getColor();
	}

	/**
	 * 获取字体颜色。
	 *
	 * @return int
	 */
	public int getTextColor() {
		return textPaint.getColor();
	}

	/**
	 * 获取描边宽度，像素为单位。
	 *
	 * @return float
	 */
	public float getStrokeWidth() {
		return strokePaint.getStrokeWidth();
	}

	/**
	 * 获取字体大小，像素为单位。
	 *
	 * @return float
	 */
	public float getTextSize() {
		return textPaint.getTextSize();
	}

	/**
	 * 获取要显示的文本。
	 *
	 * @return String
	 */
	public String getText() {
		return text;
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec size whatever its mode, so the view always claims the full width offered.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        textWidth = widthSize - getPaddingLeft() - getPaddingRight();
        // Line spacing is 0.8 times normal plus 5 px. The reported height is this stroke layout's
        // height plus vertical padding.
        strokeLayout = new DynamicLayout(text, strokePaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 0.8f, 5.0f, true);
        setMeasuredDimension(widthSize, strokeLayout.getHeight() + getPaddingTop() + getPaddingBottom());
    }

	/**
	 * 画文字，STROKE和FILL两种模式下的文字。
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawStroke(canvas);
		drawFill(canvas);
	}


	private void drawStroke(Canvas canvas) {
		// Rebuilt on every draw from the current text and textWidth.
		strokeLayout = new DynamicLayout(text, strokePaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 0.8f, 5.0f, true);
		// The translation is not undone, so the fill drawn next starts from this (9, 3) shift plus
		// its own (0, 1) and lands 1 px below the stroke.
		canvas.translate((14 - 5f), 3);
		strokeLayout.draw(canvas);
	}


	private void drawFill(Canvas canvas) {
		fillLayout = new DynamicLayout(text, textPaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 0.8f, 5, true);
		canvas.translate(0, 1);
		fillLayout.draw(canvas);
	}

	public TextPaint getmTextPaint() {
		return textPaint;
	}

	public void setmTextPaint(TextPaint mTextPaint) {
		// Replaces the paint object itself, so later setters act on the new paint; nothing is
		// invalidated here.
		this.textPaint = mTextPaint;
	}

	public TextPaint getmStrokePaint() {
		return strokePaint;
	}

	public void setmStrokePaint(TextPaint mStrokePaint) {
		this.strokePaint = mStrokePaint;
	}
}
