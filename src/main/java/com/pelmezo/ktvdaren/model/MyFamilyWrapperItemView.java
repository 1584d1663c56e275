/*
 * Wraps a family row with a title and a status label, switching between a data state and a message
 * state. After inflation it starts in the loading state with the data area hidden, and showLoading
 * returns it to that state. setItem shows the row for a profile, or a no-data message for null.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class MyFamilyWrapperItemView extends LinearLayout {
    com.pelmezo.ktvdarenlib.model.family.FamilyProfile family;
    private MyFamilyItemView item;
    private ViewGroup dataLayout;
    private TextView titleView;
    private TextView loadingText;

    public MyFamilyWrapperItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dataLayout = (ViewGroup) findViewById(R.id.layout_data);
        item = (MyFamilyItemView) findViewById(R.id.item1);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        dataLayout.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * For null, the click listener on the hidden row is also removed. Otherwise each call attaches
     * a new FamilyClickListener built with this wrapper.
     */
    public void setItem(com.pelmezo.ktvdarenlib.model.family.FamilyProfile f) {
        if (f == null) {
            dataLayout.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText("暂无数据");

            item.setOnClickListener(null);
            return;
        }
        dataLayout.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
        this.family = f;
        item.setItem(family);
        item.setOnClickListener(new FamilyClickListener(this));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void showLoading() {
        dataLayout.setVisibility(View.GONE);
        loadingText.setText("正在加载数据...");
        loadingText.setVisibility(View.VISIBLE);
    }
}
