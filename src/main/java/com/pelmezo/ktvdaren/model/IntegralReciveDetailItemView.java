/*
 * A list row that shows one received-gift record. After inflation, onFinishInflate finds the round
 * avatar, intro, name and time children by id. setData then fills those children from an entity
 * and keeps the entity for getIntegralReciveDetailInfoEntity. setData must run after inflation,
 * because the child fields stay null until onFinishInflate has run.
 */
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

	public void setIntegralReciveDetailInfoEntity(IntegralReciveDetailInfoEntity entity) {
		this.entity = entity;
	}

	/**
	 * Keeps the entity and shows the giver's photo and name, what was given ("送给你" on the
	 * receiver's own page, "送给TA" on another's) with the giver's words, and the time.
	 */
	public void setData(IntegralReciveDetailInfoEntity entity, boolean isMySpace) {
		setIntegralReciveDetailInfoEntity(entity);
		image.loadImageWithResource(entity.getHeadPath(), R.drawable.personalinfo_defaultheadimage_style2);
		userName.setText(entity.getUserNick());
		String words = entity.getHesay();
		// getHesay() must not be null because length() is called on it. For example, isMySpace
		// true, a gift count of 3 and words "hi" give "送给你 x3 hi", while empty words give "送给你
		// x3".
		intro.setText((isMySpace ? "送给你 " : "送给TA ") + "x" + entity.getGiftcount()
				+ (words.length() == 0 ? "" : " " + words));
		time.setText(entity.getAddtime());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The avatar field is public and getImage returns it typed as a plain ImageView.
		image = (RoundCornerImageView) findViewById(R.id.image);
		intro = (TextView) findViewById(R.id.intro);
		userName = (TextView) findViewById(R.id.user_name);
		time = (TextView) findViewById(R.id.time);
	}

}
