/*
 * Adds no code of its own: it only gives the entry row's layout a class with the inflation
 * constructor, so the row can be referred to by type.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The fixed first row of the chat share list, which starts a new conversation; its text and icon
 * come from the layout.
 */
public class ChatshareEntryItemView extends LinearLayout {

    public ChatshareEntryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
