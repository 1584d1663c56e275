/*
 * Row view for the event family ranking. onFinishInflate looks up the rank and name texts and
 * attaches EventFamilyClickListener, and bindItem stores the family and fills the texts. The
 * stored family and lastClickTime are package fields that the click listener can read.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.Family;

/**
 * One row of the event family list: rank and family name. A tap opens the family.
 */
public class EventFamilyListItemView extends LinearLayout {

    /**
     * Null while the row is unbound or bound to an empty slot.
     */
    Family family;
    long lastClickTime;

    private TextView rankText;
    private TextView nameText;

    public EventFamilyListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rankText = (TextView) findViewById(R.id.event_family_list_rank);
        nameText = (TextView) findViewById(R.id.event_family_list_name);
        setOnClickListener(new EventFamilyClickListener(this));
    }

    /** displayMode is the ranking the list is sorted by, which the order of the rows shows. */
    public void bindItem(int position, Family family, int displayMode) {
        this.family = family;
        // A null family hides the row but keeps its space, and the texts keep their old values.
        if (family == null) {
            setVisibility(View.INVISIBLE);
            return;
        }
        setVisibility(View.VISIBLE);
        // Positions count from 0, so position 0 shows rank 1.
        rankText.setText(String.valueOf(position + 1));
        nameText.setText(family.getFamilyName());
    }
}
