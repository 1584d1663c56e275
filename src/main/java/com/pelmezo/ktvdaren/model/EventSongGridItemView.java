/*
 * Row of the song grid: after inflation it gathers its direct EventSongGridView children in child
 * order, and setItem passes the row's songs to those cells by index.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmezo.ktvdarenlib.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the event song grid; its EventSongGridView children show the songs of the row in
 * order.
 */
public class EventSongGridItemView extends LinearLayout {

    private final List<EventSongGridView> cells = new ArrayList<EventSongGridView>();

    public EventSongGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list is filled once per inflation, and the cells keep the layout's child order.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EventSongGridView) {
                cells.add((EventSongGridView) child);
            }
        }
    }

    /** Cells beyond the songs of the row stay empty. */
    public void setItem(UserProfile[] row) {
        for (int i = 0; i < cells.size(); i++) {
            // A null or short row passes null to the rest; e.g. 1 song in a 3-cell row shows one
            // cell and hides two.
            cells.get(i).setSong(row != null && i < row.length ? row[i] : null);
        }
    }
}
