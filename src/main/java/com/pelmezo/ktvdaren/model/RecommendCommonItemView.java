/*
 * Lays out one row of four equal square image tiles, each with a caption beneath, filled from a
 * slice of a ResultInfo payload. onFinishInflate finds the child views, loads the shared pixel
 * dimensions once into static fields, and attaches one click listener to all four images. bind
 * fills the four slots starting at startIndex and records whether this row is the last one.
 * onMeasure sizes the tiles from the available width and adds room for the divider only on that
 * last row, so bind should run before the next measure pass. onLayout then places the tiles from
 * left to right.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.CategoryInfo;
import com.pelmezo.ktvdarenlib.model.ResultInfo;
import com.pelmezo.ktvdarenlib.model.VideoInfo2;

import java.util.ArrayList;

public final class RecommendCommonItemView extends ViewGroup {

	public static final String TAG = RecommendCommonItemView.class
			.getSimpleName();

	private BaseImageView[] imageViews = new BaseImageView[4];
	
	private ImageView[] shadowViews = new ImageView[4];

	private TextView[] textViews = new TextView[4];

	private TextView divider;

	private int itemWidth;

	private boolean lastPage;

	public RecommendCommonItemView(Context context) {
		super(context);
	}

	public RecommendCommonItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shared by every instance and filled on the first inflate. Zero means "not loaded yet", so a
	 * dimension that really resolves to 0 px is read again on each inflate.
	 */
	private static int itemMargin;
	private static int itemSpace;
	private static int topMargin;
	private static int dividerTopMargin;
	private static int dividerHeight;

	private int[] itemIds = new int[4];
	private int entityId;
	private int entityType;
	private ResultInfo entity;
	int startIndex;
	int position;

	public ResultInfo getEntity() {
		return entity;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageViews[0] = (BaseImageView) findViewById(R.id.recommend_common_item_img0);
		imageViews[1] = (BaseImageView) findViewById(R.id.recommend_common_item_img1);
		imageViews[2] = (BaseImageView) findViewById(R.id.recommend_common_item_img2);
		imageViews[3] = (BaseImageView) findViewById(R.id.recommend_common_item_img3);
		
		shadowViews[0] = (ImageView) findViewById(R.id.recommend_common_item_shadow0);
		shadowViews[1] = (ImageView) findViewById(R.id.recommend_common_item_shadow1);
		shadowViews[2] = (ImageView) findViewById(R.id.recommend_common_item_shadow2);
		shadowViews[3] = (ImageView) findViewById(R.id.recommend_common_item_shadow3);		

		textViews[0] = (TextView) findViewById(R.id.recommend_common_item_txt0);
		textViews[1] = (TextView) findViewById(R.id.recommend_common_item_txt1);
		textViews[2] = (TextView) findViewById(R.id.recommend_common_item_txt2);
		textViews[3] = (TextView) findViewById(R.id.recommend_common_item_txt3);

		divider = (TextView) findViewById(R.id.recommend_common_item_divider);

		textViews[0].setDrawingCacheEnabled(true);
		textViews[1].setDrawingCacheEnabled(true);
		textViews[2].setDrawingCacheEnabled(true);
		textViews[3].setDrawingCacheEnabled(true);

		if (itemMargin == 0) {
			itemMargin = getResources().getDimensionPixelSize(
					R.dimen.recommend_item_margin);
		}

		if (itemSpace == 0) {
			itemSpace = getResources().getDimensionPixelSize(
					R.dimen.recommend_item_space);
		}

		if (topMargin == 0) {
			topMargin = getResources().getDimensionPixelSize(
					R.dimen.recommend_common_item_top_margin);
		}

		if (dividerTopMargin == 0) {
			dividerTopMargin = getResources()
					.getDimensionPixelSize(
							R.dimen.recommend_common_item_divider_top_margin);
		}

		if (dividerHeight == 0) {
			dividerHeight = getResources().getDimensionPixelSize(
					R.dimen.recommend_common_item_divider_height);
		}

		// A single listener instance serves all four images and is given this view, so it can
		// reach the data stored by bind.
		RecommendItemClickListener listener = new RecommendItemClickListener(
				RecommendCommonItemView.this);
		for (int i = 0; i < 4; ++i) {
			BaseImageView b = imageViews[i];
			b.setOnClickListener(listener);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Four tiles share what is left after two outer margins and three gaps. For example, a
		// width of 1080 with a margin of 20 and a space of 10 gives (1080-40-30)/4 = 252, because
		// integer division drops the 2 px remainder.
		itemWidth = (screenWidth - itemMargin * 2 - itemSpace * 3) / 4;

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth,
				MeasureSpec.EXACTLY);

		// Captions get their natural height, capped at the tile width. Only the first caption's
		// height is used later, for both the total height and each caption's layout.
		int textHeightMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST);
		for (int i = 0; i < 4; ++i) {
			BaseImageView b = imageViews[i];
			b.measure(widthMeasureSpec, heightMeasureSpec);
			
			TextView t = textViews[i]; 
			t.measure(widthMeasureSpec, textHeightMeasureSpec);
		}

		heightMeasureSpec = MeasureSpec.makeMeasureSpec(dividerHeight,
				MeasureSpec.EXACTLY);
		divider.measure(screenWidth, heightMeasureSpec);

		// Total height is the top margin, plus one tile, plus a caption. With a top margin of 12,
		// a tile of 252 and a caption of 40, that is 304. On the last page the divider height and
		// its top margin are added, for example 304+2+16 = 322.
		final int measuredHeight = topMargin + itemWidth
				+ textViews[0].getMeasuredHeight();
		setMeasuredDimension(screenWidth, lastPage ? measuredHeight
				+ divider.getMeasuredHeight() + dividerTopMargin
				: measuredHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Child positions depend only on the measured sizes, so when the bounds have not changed
		// the earlier placement is kept.
		if (!changed) {
			return;
		}

		final int selfWidth = getMeasuredWidth();
		final int selfHeight = getMeasuredHeight();

		// Tile i starts at itemMargin + i*(itemWidth+itemSpace). With the values above, that is x
		// = 20, 282, 544 and 806.
		int mleft = itemMargin;
		int mright = mleft + itemWidth;
		int mtop = topMargin;
		int mbottom = topMargin + itemWidth;
		for (int i = 0; i < 4; ++i) {

			imageViews[i].layout(mleft, mtop, mright, mbottom);
			// Every caption uses the first caption's measured height, so all four bottoms line up.
			textViews[i].layout(mleft, mbottom, mright, mbottom + textViews[0].getMeasuredHeight());

			mleft = mleft + itemSpace + itemWidth;
			mright = mleft + itemWidth;
		}

		// The divider is only shown under the last row
		if (lastPage) {
			// On the last row the divider fills the bottom strip reserved in onMeasure. On other
			// rows it gets zero height at the bottom edge, so nothing of it shows.
			top = selfHeight - divider.getMeasuredHeight();
			bottom = selfHeight;
		} else {
			top = selfHeight;
			bottom = selfHeight;
		}

		left = 0;
		right = selfWidth;
		divider.layout(left, top, right, bottom);
	}

	/**
	 * entity.getCount() chooses the payload type: 1 means a list of VideoInfo2 and 0 means a list
	 * of CategoryInfo. Any other value leaves the views and lastPage as they were. The payload
	 * must hold at least startIndex+4 entries, or vl.get throws.
	 */
	public void bind(int position, int startIndex, ResultInfo entity) {
		this.entity = entity;
		this.position = position;
		this.entityId = entity.getCode();
		this.startIndex = startIndex;
		this.entityType = entity.getCount();
		switch (entityType) {
		case 1: {
			ArrayList vl = (ArrayList) entity.getPayload();
			final int startIdx = startIndex;
			for (int i = 0; i < 4; ++i) {
				VideoInfo2 video = (VideoInfo2) vl.get(startIdx + i);
				itemIds[i] = video.getVideoId();
				textViews[i].setText(video.getAuthor());
				loadItemImage(video.getSmallImage(), i);
			}
			// This is the last row when it reaches the end of the list. With a size of 8,
			// startIndex 4 gives 8 >= 8, which is true; startIndex 0 gives false.
			lastPage = startIndex + 4 >= vl.size() ? true : false;

			break;
		}
		case 0: {
			ArrayList vl = (ArrayList) entity.getPayload();
			final int startIdx = startIndex;
			for (int i = 0; i < 4; ++i) {
				CategoryInfo video = (CategoryInfo) vl.get(startIdx + i);
				itemIds[i] = video.getSequence();
				textViews[i].setText(video.getLabel());
				loadItemImage(video.getIcon(), i);
			}
			lastPage = startIndex + 4 >= vl.size() ? true : false;

			break;
		}
		}
	}

	/**
	 * Shows the default drawable as the placeholder while the image loads or when it is missing.
	 */
	public void loadItemImage(ImageSource imageSource, int index) {
		imageViews[index].loadImageWithResource(imageSource, R.drawable.recommend_item_default);
	}

}
