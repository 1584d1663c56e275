/*
 * A ViewGroup showing an image with two outlined count labels stacked at an offset from it. The
 * constructor reads three required child ids and pixel offsets from attributes. onFinishInflate
 * resolves those ids to the image and two CloudTextView2 children and throws if any is missing.
 * onMeasure fixes the group at a 72:49 width-to-height ratio, and onLayout centres the image plus
 * the labels and places the labels relative to the image's top-left corner.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmezo.ktvdaren.R;

/**
 * 图片上带文字的控件，目前有两个文字，上下排列显示。
 */
public class ImageTextView extends ViewGroup {
    /**
     * 数据；底图、总数，可用数
     */
    private ImageView imageView; //底部图片
    private CloudTextView2 totalCountView;// 礼物总数
    private CloudTextView2 usableCountView;//礼物可用数
    /**
     * id和相关属性
     */
    private int imageId;
    private int totalCountId;
    private int usableCountId;
    /**
     * 在画面中的位置
     */
    private int offsetX = 0;
    private float offsetXRatio = 0;
    private int offsetY = 0;
    private float offsetYRatio = 0;
    /**
     * Attribute offsets in pixels, kept so that a zero ratio can fall back to them.
     */
    private int offsetXAttr = 0;
    private int offsetYAttr = 0;
    /**
     * 布局方式
     */
    private int layoutMode;


    /**
     * 从XML创建控件时使用的构造函数。
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
        imageId = ta.getResourceId(0, 0);
        // A missing attribute resolves to 0, so each required id is checked and construction fails
        // with IllegalArgumentException.
        if (imageId == 0) {
            throw new IllegalArgumentException("The img_id attribute is required and must refer "
                    + "to a valid child.");
        }
        totalCountId = ta.getResourceId(1, 0);
        if (totalCountId == 0) {
            throw new IllegalArgumentException("The tv_total_count_id attribute is required and must refer "
                    + "to a valid child.");
        }
        usableCountId = ta.getResourceId(2, 0);
        if (usableCountId == 0) {
            throw new IllegalArgumentException("The tv_usable_count_id attribute is required and must refer "
                    + "to a valid child.");
        }
        layoutMode = ta.getInt(3, 1);
        offsetX = offsetXAttr = ta.getDimensionPixelSize(4, 0);
        offsetY = offsetYAttr = ta.getDimensionPixelSize(5, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows width at 49/72 whatever the height spec: 720 px wide gives 490 px tall.
        int heightSize = widthSize * 49 / 72;
        int conWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int conHeight = heightSize - getPaddingTop() - getPaddingBottom();
        // Both labels get the same AT_MOST specs. The width comes from the stroke paint's
        // measureText of a string built from the total label's text and paddings, and the height
        // is capped at the content height.
        int textWidthSpec = MeasureSpec.makeMeasureSpec(
                (int) (totalCountView.getmStrokePaint().measureText(
                        totalCountView.getText() + totalCountView.getPaddingLeft() + totalCountView.getPaddingRight())), MeasureSpec.AT_MOST);
        int textHeightSpec = MeasureSpec.makeMeasureSpec(conHeight, MeasureSpec.AT_MOST);
        totalCountView.measure(textWidthSpec, textHeightSpec);
        usableCountView.measure(textWidthSpec, textHeightSpec);

        // The image may use at most the content area.
        int ivWidthSpec = MeasureSpec.makeMeasureSpec(conWidth, MeasureSpec.AT_MOST);
        int ivHeightSpec = MeasureSpec.makeMeasureSpec(conHeight, MeasureSpec.AT_MOST);
        imageView.measure(ivWidthSpec, ivHeightSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        //得到偏移量
        offsetX = offsetXRatio != 0 ? (int) (imageView.getMeasuredWidth() * offsetXRatio) : offsetXAttr;
        offsetY = offsetYRatio != 0 ? (int) (imageView.getMeasuredHeight() * offsetYRatio) : offsetYAttr;
        // A zero horizontal offset falls back to the image width, which puts the labels at the
        // image's right edge.
        if (offsetX == 0) {
            offsetX = imageView.getMeasuredWidth();
        }

        // The centred block runs from the image's left edge to the end of the total label, and
        // only the image height is centred vertically. For example, 600 px of content, offsetX 200
        // and a 100 px label give ivL = left padding + 150.
        int conWidth = offsetX + totalCountView.getMeasuredWidth();
        int conHeight = imageView.getMeasuredHeight();
        int conLayWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int conLayHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        int ivL = getPaddingLeft() + (conLayWidth - conWidth) / 2;
        int ivT = getPaddingTop() + (conLayHeight - conHeight) / 2;
        imageView.layout(ivL, ivT, ivL + imageView.getMeasuredWidth(), ivT + imageView.getMeasuredHeight());

        int tokenL = ivL + offsetX;
        int tokenT = ivT + offsetY;
        // The total label's right edge reuses the measureText width from onMeasure, not the
        // label's measured width.
        int tokenBr = (int) (totalCountView.getmStrokePaint().measureText(
                totalCountView.getText() + totalCountView.getPaddingLeft() + totalCountView.getPaddingRight())) + tokenL;
        int tokenBb = tokenT + totalCountView.getMeasuredHeight();
        totalCountView.layout(tokenL, tokenT, tokenBr, tokenBb);

        tokenBr = tokenL + usableCountView.getMeasuredWidth();
        // The usable label's top equals the total label's bottom, so it sits directly below it
        // with the same left edge.
        tokenBb = tokenBb + usableCountView.getMeasuredHeight();
        usableCountView.layout(tokenL, tokenBb - usableCountView.getMeasuredHeight(), tokenBr, tokenBb);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //加载资源
        imageView = (ImageView) findViewById(imageId);
        if (imageView == null || !(imageView instanceof ImageView)) {
            throw new IllegalArgumentException("the img must refer to an existing ImageView");
        }
        totalCountView = (CloudTextView2) findViewById(totalCountId);
        if (totalCountView == null || !(totalCountView instanceof CloudTextView2)) {
            throw new IllegalArgumentException("the tv_total_count must refer to an existing CloudTextView2");
        }
        usableCountView = (CloudTextView2) findViewById(usableCountId);
        if (usableCountView == null || !(usableCountView instanceof CloudTextView2)) {
            throw new IllegalArgumentException("the tv_usable_count must refer to an existing CloudTextView2");
        }
    }

    //对外接口
    public void setTotalTextColor(int color) {
        totalCountView.setTextColor(color);
    }

    public void setUsableTextColor(int color) {
        usableCountView.setTextColor(color);
    }

    /**
     * Sizes are in dip and also reset that label's stroke width to half the size.
     */
    public void setTotalTextSize(float size) {
        totalCountView.setTextSize(size);
    }

    public void setUsableTextSize(float size) {
        usableCountView.setTextSize(size);
    }

    /**
     * Returns the pixel offset from the last layout, or the attribute value before the first
     * layout.
     */
    public int getTv_offset_x() {
        return offsetX;
    }

    public int getTv_offset_y() {
        return offsetY;
    }

    /**
     * Takes a fraction of the image's measured size, not pixels; 0 falls back to the attribute
     * offset.
     */
    public void setTvOffsetX(float val) {
        offsetXRatio = val;
        requestLayout();
    }

    public void setTvOffsetY(float val) {
        offsetYRatio = val;
        requestLayout();
    }

    public void setTvOffset(float xVal, float yVal) {
        offsetXRatio = xVal;
        offsetYRatio = yVal;
        requestLayout();
    }
}
