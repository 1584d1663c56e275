/*
 * A LinearLayout holding three fixed product slots, each made of a container, a ScaleImageView and
 * a name TextView found by id after inflation. The arrays share one index, so goodsEntities[i]
 * feeds goodsImages[i]. setImage loads a slot's picture from its entity's section URL.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.GoodsEntity;

/**
 * 商品控件
 */
public class GoodsView2 extends LinearLayout {
	/** 商品实体类数组 */
	private GoodsEntity[] goodsEntities = new GoodsEntity[3];
	private Context context;
	private LinearLayout[] goodsLayouts = new LinearLayout[3];
	private ScaleImageView[] goodsImages = new ScaleImageView[3];
	private TextView[] goodsNames = new TextView[3];
	
	public GoodsView2(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Finalize inflating a view from XML.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The ids are fixed, so the inflated layout must contain all nine views; a missing one
		// leaves a null entry in its array.
		goodsLayouts[0] = (LinearLayout) findViewById(R.id.goods_1);
		goodsLayouts[1] = (LinearLayout) findViewById(R.id.goods_2);
		goodsLayouts[2] = (LinearLayout) findViewById(R.id.goods_3);
		
		goodsImages[0] = (ScaleImageView) findViewById(R.id.img_goods_1);
		goodsImages[1] = (ScaleImageView) findViewById(R.id.img_goods_2);
		goodsImages[2] = (ScaleImageView) findViewById(R.id.img_goods_3);
		
		goodsNames[0] = (TextView) findViewById(R.id.tv_goods_name_1);
		goodsNames[1] = (TextView) findViewById(R.id.tv_goods_name_2);
		goodsNames[2] = (TextView) findViewById(R.id.tv_goods_name_3);
	}
	
	/**
	 * 加载商品图片
	 * @param index 商品的位置
	 */
	private void setImage(int index){
		// An index outside 0..length-1 does nothing. An empty slot or a missing section URL passes
		// a null URL to the image view.
		int count = goodsEntities == null ? 0 : goodsEntities.length;
		if(count > 0 && index >= 0 && index < count){
			GoodsEntity ge = goodsEntities[index];
			ImageSource sectionURL = (ge == null ? null : ge.getSectionURL());
			String url = (sectionURL != null) ? sectionURL.getFullUrl() : null;
			goodsImages[index].loadUrlWithResource(url, 0);
		}
	}
}
