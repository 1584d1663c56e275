/*
 * A PullnReleaseListView that measures an extra search box view and lays it out at its top-left,
 * and that prints instead of rethrowing exceptions raised while drawing. setSearchbox stores the
 * view, turns off the fading edge when a view is given, and requests a layout so onMeasure and
 * onLayout pick it up.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 顶部带搜索框的列表
 *
 */
public class PinyinSearchListView extends PullnReleaseListView {

    private String logTag                   = "PinyinSearchListViewLOG";

    View			searchbox;

    int         searchboxWidth, searchboxHeight;

    public PinyinSearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getSearchbox() {
        return searchbox;
    }

    public void setSearchbox(View searchbox) {
        this.searchbox = searchbox;

        if (searchbox != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // measureChild gives the box the list's own measure specs, and the measured size is kept
        // for the layout pass.
        if (searchbox != null) {
            // Measurement pass allows the header to size itself appropriately.
            measureChild(searchbox, widthMeasureSpec, heightMeasureSpec);
            searchboxWidth = searchbox.getMeasuredWidth();
            searchboxHeight = searchbox.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (searchbox != null) {
            // Layout here will adjust the header as needed
            searchbox.layout(0, 0, searchboxWidth, searchboxHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {

            /** 绘制时出现的异常只打印，不向外抛出 */
            super.dispatchDraw(canvas);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
