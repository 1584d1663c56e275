/*
 * A bottom-aligned vertical menu built once from an array of labels: a dark shade view sits on
 * top, then a container holds one transparent Button per label, each preceded by a 1dp grey
 * separator. A click reports the button and its label index to the OnItemClickListener, if one has
 * been set. Labels are copied at construction, and buttons are added only there.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopupMenuView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(Button item, int index);
    }

    /**
     * Copy of the constructor's labels; later changes to the caller's array do not reach it.
     */
    private ArrayList<String> items;
    private LinearLayout listContainer;
    private OnItemClickListener listener;

    public PopupMenuView(Context context, String[] items) {
        super(context);
        init(context, items);
    }

    /**
     * Static and shared by all instances; each construction overwrites it with its own context's
     * density before dpToPx uses it.
     */
    private static float density = 0f;

    private void init(Context context, String[] items) {
        List<String> itemList = Arrays.asList(items);
        this.items = new ArrayList<String>(itemList);
        density = context.getResources().getDisplayMetrics().density;
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.BOTTOM);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setPadding(0, 0, 0, 0);

        // 构建顶部背景
        TextView shaderView = new TextView(context);
        shaderView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        shaderView.setBackgroundResource(R.drawable.zuopin_popup_dark);
        this.addView(shaderView);

        // 构建list 容器
        listContainer = new LinearLayout(context);
        listContainer.setGravity(Gravity.BOTTOM);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listContainer.setBackgroundResource(R.drawable.zuopin_popup_bg);
        this.addView(listContainer);

        int itemCount = this.items.size();
        // An empty label array makes get(0) throw IndexOutOfBoundsException, so at least one label
        // is required. The first label goes through the same addItem as the rest.
        addItem(this.items.get(0), 0);
        for (int i = 1; i < itemCount; ++i) {
            addItem(this.items.get(i), i);
        }
    }

    private static float dpToPx(Context context, float dp) {
        // Adds 0.5 so the callers' int cast rounds: at density 2.75, 16dp gives 44.5 and becomes
        // 44 pixels, and 1dp gives 3.25 and becomes 3.
        return (dp * density) + 0.5f;
    }

    private void addItem(String item, int index) {
        TextView separator = new TextView(getContext());
        int separatorHeight = (int) dpToPx(getContext(), 1);
        separator.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, separatorHeight));
        separator.setBackgroundColor(0xffbfbfbf);
        // Each label adds two children to listContainer, separator then button, so button k sits
        // at child index 2k+1.
        listContainer.addView(separator);

        int paddingLeft = (int) dpToPx(getContext(), 16);
        int paddingTop = (int) dpToPx(getContext(), 16);
        int paddingRight = 0;
        int paddingBottom = (int) dpToPx(getContext(), 16);

        Button itemButton = new Button(getContext());
        itemButton.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        itemButton.setBackgroundColor(Color.TRANSPARENT);
        itemButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        itemButton.setPadding(paddingLeft, paddingTop, paddingRight,
                paddingBottom);
        itemButton.setText(item);
        // ORs a full alpha byte onto the RGB value parsed from hex, so the text colour is opaque.
        itemButton.setTextColor(0xff000000 | Integer.parseInt("3E3E3E", 16));
        itemButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // The captured index is the label's position in items, and it is what onItemClick reports.
        itemButton.setOnClickListener(new ItemClickListener(itemButton, index));
        listContainer.addView(itemButton);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    private class ItemClickListener implements OnClickListener {

        Button button;
        int position;

        public ItemClickListener(Button button, int position) {
            this.position = position;
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so one set after construction still applies, and
            // clicks before any is set are dropped.
            if (PopupMenuView.this.listener != null) {
                PopupMenuView.this.listener.onItemClick(this.button,
                        this.position);
            }
        }
    }

}
