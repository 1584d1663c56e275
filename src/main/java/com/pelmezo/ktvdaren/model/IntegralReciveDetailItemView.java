package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.IntegralReciveDetailInfoEntity;

public class IntegralReciveDetailItemView extends LinearLayout {
	public RoundCornerImageView image;
	private TextView intro;
	private TextView time;
	private TextView userName;
	private IntegralReciveDetailInfoEntity entity;

	/**
	 * Returns the same view as the public image field, typed as an ImageView.
	 */
	public ImageView getImage() {
		return this.image;
	}

	public IntegralReciveDetailItemView(Context context) {
		super(context);
	}

	public IntegralReciveDetailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IntegralReciveDetailInfoEntity getIntegralReciveDetailInfoEntity() {
		return entity;
	}

	/**
	 * Only stores the entity; nothing here copies its values into the child views.
	 */
	public void setIntegralReciveDetailInfoEntity(IntegralReciveDetailInfoEntity entity) {
		this.entity = entity;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Views are looked up only after inflation, so they stay null when the view is built by
		// either constructor without a layout.
		image = (RoundCornerImageView) findViewById(R.id.image);
		intro = (TextView) findViewById(R.id.intro);
		userName = (TextView) findViewById(R.id.user_name);
		time = (TextView) findViewById(R.id.time);
	}

}
