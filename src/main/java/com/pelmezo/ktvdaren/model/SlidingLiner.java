package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingLiner extends SlidingPointer {

	/**
	 * Instantiates a new sliding liner.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public SlidingLiner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int computePointerHalfWidth(int ownerViewWidth) {
		// Half width is the owner width split into two slots per point, e.g. 300 with 3 points
		// gives 50.
		return ownerViewWidth / (getPointCount() * 2);
	}

}
