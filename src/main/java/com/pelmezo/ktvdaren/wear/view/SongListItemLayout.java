/*
 * Row view for song lists. The constructor fixes a 0.8 scale and resolves the grey and blue colour
 * resources once. After the XML children exist, onFinishInflate caches the top image button and
 * the name text view. The centre-proximity callbacks and touch handling add nothing to the base
 * LinearLayout behaviour.
 */
package com.pelmezo.ktvdaren.wear.view;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class SongListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {
	private ImageButton topImage;
	private TextView nameView;
	private final float scale;
	private final int greyColor;
	private final int blueColor;
	
	public SongListItemLayout(Context context) {
		this(context, null);
	}

	public SongListItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SongListItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scale = 0.8f;
		// Colours are read from resources in the constructor, so they reflect the configuration at
		// construction time.
		greyColor = getResources().getColor(R.color.grey);
		blueColor = getResources().getColor(R.color.blue);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		topImage = (ImageButton) findViewById(R.id.img_top);
		// Both lookups need inflation to have finished, and they yield null if the layout lacks
		// these ids.
		nameView = (TextView) findViewById(R.id.name);
	}
	
	@Override
	public void onCenterPosition(boolean flag) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onNonCenterPosition(boolean flag) {}
}
