/*
 * Lays out a row of four square image items, found by id after inflation, and sizes each to a
 * quarter of the width left after padding and the three gaps. The accessors pass checked state,
 * image loading and visibility on to one item by index, from 0 to 3.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class VideoItemsView extends LinearLayout {
    
    private int itemMargin;
    private ShareImageItemView[] items;
    private int itemWidth;
    
    public VideoItemsView(Context context) {
        super(context);
        initItems(context);
    }
    
    public VideoItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItems(context);
    }
    
    private void initItems(Context context) {
        items = new ShareImageItemView[4];
    }
    
    @Override
    protected void onFinishInflate() {
        items[0] = (ShareImageItemView)findViewById(R.id.item00);
        items[1] = (ShareImageItemView)findViewById(R.id.item01);
        items[2] = (ShareImageItemView)findViewById(R.id.item02);
        items[3] = (ShareImageItemView)findViewById(R.id.item03);
        // The first item's right margin is taken as the gap between each pair of items, and the
        // width math counts it three times.
        itemMargin = ((LinearLayout.LayoutParams)items[0].getLayoutParams()).rightMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: width 1000, padding of 20 on each side and a margin of 10 give (1000 - 40 - 30)
        // >> 2 = 232. Each item is then 232x232, and the row is 232 plus the vertical padding
        // tall.
        int childWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - itemMargin * 3) >> 2;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        for (int i = 0; i < items.length; ++i) {
            items[i].measure(widthMeasureSpec, widthMeasureSpec);
        }
        setMeasuredDimension(getMeasuredWidth(), childWidth + getPaddingTop() + getPaddingBottom());
        items[0].getMeasuredWidth();
        items[1].getMeasuredHeight();
    }
    
    public ShareImageItemView getItem(int index) {
        return items[index];
    }

    public void setItemChecked(int index, boolean checked) {
        items[index].setChecked(checked);
    }

    public boolean isItemChecked(int index) {
        return items[index].isChecked();
    }
    
    public void setItemData(int position, String url, int failureDrawable) {
        if (itemWidth == 0) {
            // Computed once from the screen width rather than from this view's width, ignoring
            // padding, and cached while it stays nonzero. It is used as the requested image size
            // in both dimensions.
            itemWidth = (MiscUtils.screenWidth - itemMargin * 3) >> 2;
        }
        items[position].loadImage(url, failureDrawable, itemWidth, itemWidth);
    }

    public void setItemVisible(int position, boolean visible) {
        // INVISIBLE keeps the item's space, so the other items do not move.
        items[position].setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

}
