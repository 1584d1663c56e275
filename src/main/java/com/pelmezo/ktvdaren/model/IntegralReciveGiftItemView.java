/*
 * A row for a summary of gifts received. onFinishInflate binds the avatar and three text children.
 * setItem stores the entity, tags the view with the entity's user id and fills in the gift name,
 * the usable count and the total count. loadUserHead reads the stored entity, so it only works
 * after setItem or setIntegralReciveGiftInfoEntity has set one.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.IntegralReciveGiftInfoEntity;

public class IntegralReciveGiftItemView extends LinearLayout {
	public RoundCornerImageView image;
	private TextView intro,introNum,introTotalNum;
	private IntegralReciveGiftInfoEntity entity;
	private String userId;
	private String logTag = "IntegralReciveGiftItemViewLOG";
	public IntegralReciveGiftItemView(Context context) {
		super(context);
	}

	public IntegralReciveGiftItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView getImage() {
		return this.image;
	}

	public IntegralReciveGiftInfoEntity getIntegralReciveGiftInfoEntity() {
		return entity;
	}

	public void setIntegralReciveGiftInfoEntity(
			IntegralReciveGiftInfoEntity entity) {
		this.entity = entity;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		image = (RoundCornerImageView) findViewById(R.id.image);
		intro = (TextView) findViewById(R.id.intro);
		introNum = (TextView)findViewById(R.id.intro_num);
		introTotalNum = (TextView)findViewById(R.id.intro_totalnum);
	}

	public void setItem(IntegralReciveGiftInfoEntity entity) {
		// A null entity leaves the row, its tag and its text exactly as they were.
		if (null != entity) {
			this.entity = entity;
			userId = this.entity.getUserId();
			// The user id replaces any earlier tag, so getTag() on this row returns that id.
			setTag(userId);
			loadUserHead();
			intro.setText(this.entity.getGiftname());
			// For example, 2 usable out of 5 shows "2个可用" and "5个".
			introNum.setText(this.entity.getGiftEnableTotal() + "个可用");
			introTotalNum.setText(this.entity.getGiftTotal() + "个");
		}
	}
	
	public void loadUserHead() {
		ImageSource src = this.entity.getUserHeadPath();
		// The fallback resource is 0 here, while IntegralReciveDetailItemView passes a default
		// head drawable.
		image.loadImageWithResource(src, 0);
	}
}
