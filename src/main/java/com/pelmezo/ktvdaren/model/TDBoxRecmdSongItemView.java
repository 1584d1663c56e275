/*
 * Behaves as a plain LinearLayout; its one constructor only forwards the context and XML
 * attributes.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TDBoxRecmdSongItemView extends LinearLayout {

	public TDBoxRecmdSongItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
