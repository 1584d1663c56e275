/*
 * A box collects the RecentAccessItemView children of its data layout once after inflation. It
 * then switches between a status text and that layout. The status text says loading at first and
 * shows an empty-list message when there is nothing to show. setItem fills the first count item
 * views and hides the rest.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Box of the rooms visited last. The RecentAccessItemView children of the data layout show the
 * rooms in order; getCount tells how many of them hold a room.
 */
public class RecentAccessWrapperItemView extends LinearLayout {

    /**
     * Only direct children of layout_data are collected, in child order. Other views in between
     * are skipped.
     */
    private final List<RecentAccessItemView> itemViews = new ArrayList<RecentAccessItemView>();
    private TextView loadingText;
    private TextView toLookAllView;
    private ViewGroup container;
    private int count;

    public RecentAccessWrapperItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (ViewGroup) findViewById(R.id.layout_data);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        toLookAllView = (TextView) findViewById(R.id.tv_to_look_all);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof RecentAccessItemView) {
                itemViews.add((RecentAccessItemView) child);
            }
        }
        // The box starts in the loading state until setItem is called.
        showLoading();
    }

    public void showLoading() {
        loadingText.setText("正在加载数据...");
        loadingText.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
    }

    /** Shows as many rooms as there are item views; an empty or null list shows the empty hint. */
    public void setItem(List<LiveHomeEntity> rooms) {
        // Example: 5 rooms with 4 item views give 4, and 2 rooms give 2. A null list counts as 0.
        count = rooms == null ? 0 : Math.min(rooms.size(), itemViews.size());
        if (count == 0) {
            container.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText("暂无数据");
            return;
        }
        loadingText.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        for (int i = 0; i < itemViews.size(); i++) {
            RecentAccessItemView view = itemViews.get(i);
            if (i < count) {
                view.setVisibility(View.VISIBLE);
                view.setItem(rooms.get(i));
            } else {
                // INVISIBLE keeps the unused slots' space so the filled ones stay in place. Their
                // room is cleared and their click listener is removed.
                view.setVisibility(View.INVISIBLE);
                view.setItem(null);
                view.setOnClickListener(null);
            }
        }
    }

    /** The "view all" link of the box. */
    public TextView getToLookAllView() {
        return toLookAllView;
    }

    /**
     * This is the number of filled item views from the last setItem, or 0 before any call.
     */
    public int getCount() {
        return count;
    }

    /**
     * An index at or beyond the number of collected item views throws IndexOutOfBoundsException.
     */
    public RecentAccessItemView getItemView(int index) {
        return itemViews.get(index);
    }
}
