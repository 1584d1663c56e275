/*
 * Row of the participant grid: after inflation it collects its direct EventParticipantGridView
 * children in child order, and setItem hands the row's cards to those cells by index.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmezo.ktvdarenlib.model.UserCard;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the event participant grid; its EventParticipantGridView children show the
 * participants of the row in order.
 */
public class EventParticipantGridItemView extends LinearLayout {

    private final List<EventParticipantGridView> cells = new ArrayList<EventParticipantGridView>();

    public EventParticipantGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are scanned, so a cell nested inside another layout is not found.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EventParticipantGridView) {
                cells.add((EventParticipantGridView) child);
            }
        }
    }

    /** Cells beyond the participants of the row stay empty. */
    public void setItem(UserCard[] row) {
        for (int i = 0; i < cells.size(); i++) {
            // A null or short row passes null to the remaining cells; e.g. 2 cards in a 3-cell row
            // leave the third cell empty.
            cells.get(i).setUser(row != null && i < row.length ? row[i] : null);
        }
    }
}
