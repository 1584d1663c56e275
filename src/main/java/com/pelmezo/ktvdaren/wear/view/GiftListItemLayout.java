/*
 * Row layout that, once its XML children are inflated, looks up its name and price text views by
 * id and keeps them in fields.
 */
package com.pelmezo.ktvdaren.wear.view;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

/**
 * Row view for gift lists; the centre-proximity callbacks do nothing, so rows look the same whatever their
 * position.
 */
public class GiftListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener  {
	private TextView nameView;
	private TextView priceView;
	
	/**
	 * The shorter constructors chain into the three-argument one, passing null attributes and a
	 * zero default style.
	 */
	public GiftListItemLayout(Context context) {
		this(context, null);
	}
	
	public GiftListItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GiftListItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// centre-proximity callbacks; intentionally empty
	@Override
	public void onCenterPosition(boolean flag) {
		
	}

	@Override
	public void onNonCenterPosition(boolean flag) {
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These fields stay null until inflation finishes, and findViewById yields null if the
		// inflated layout lacks these ids.
		nameView = (TextView) findViewById(R.id.tv_present_name);
		priceView = (TextView) findViewById(R.id.tv_present_price);
	}
}
