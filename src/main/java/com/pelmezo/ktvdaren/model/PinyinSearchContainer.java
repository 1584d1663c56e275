/*
 * A PullnReleaseContainer that keeps one search box child, chosen through a styled attribute,
 * above its other children. The two-argument constructor reads the box's resource id, and
 * onFinishInflate finds the box, requires it to be a LinearLayout, brings it to the front and
 * makes it focusable. The measure, layout and move overrides defer to the parent, and layout also
 * logs its bounds.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class PinyinSearchContainer extends PullnReleaseContainer {

    /** Log 调试参数 */
    private String logTag = "PinyinSearchContainerLOG";

    /** 搜索框控件 */
    private View searchBox;

    private int searchBoxId ;

    public PinyinSearchContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The search box id is index 0 of the PinyinSearchContainer styleable and is 0 when the
        // attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.PinyinSearchContainer,0,0);

        searchBoxId = a.getResourceId(0,0);

        a.recycle();
    }

    public PinyinSearchContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger2.debug(logTag, "布局变化 change = " +changed + "   l = "+l+ "   t = "+t+"   r = "+r+"   b = "+b);
    }

    @Override
    public void moveContent(int yOffset) {
        super.moveContent(yOffset);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        searchBox = findViewById(searchBoxId);
        if (searchBox != null) {
            if (!(searchBox instanceof LinearLayout)) {
                throw new IllegalArgumentException(
                                "The searchbox attribute must refer to a view instantiate LinearLayout.");
            }
        }
        // bringToFront moves the box to the end of the child order, so it is drawn after the other
        // children and appears on top.
        searchBox.bringToFront();
        searchBox.setFocusable(true);
    }
}
