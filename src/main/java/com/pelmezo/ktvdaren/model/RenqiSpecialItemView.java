/*
 * Lays out five MV entries of a popularity ranking as one list item: one large slot on top and
 * four smaller slots in a two-by-two grid below it. The attribute constructor reads thirty
 * required child ids, six kinds of view for each of the five slots, and onFinishInflate turns
 * those ids into child view references. onMeasure and onLayout then size and place the five slot
 * containers. bindEntities copies a run of five HotMusicEntity records from a list into the slots,
 * filling their text, loading their images and hiding slots that have no data. Index 0 of every
 * array is the large slot and indexes 1 to 4 are the small ones.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.HotMusicEntity;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.ArrayList;

/**
 * 人气首MV排行榜详情页面的Item
 */
public class RenqiSpecialItemView extends FrameLayout {

	/**
	 * Log tag passed to Logger2 by bindEntities.
	 */
	private String renqiLogTag = "RenqiSpecialItemViewLOG";
	/**
	 * 该RenqiItemView的图片ID
	 */
	private int[] renqiImageIds = new int[5];
	
	/**
	 * 用户名的ID
	 */
	private int[] renqiNameIds = new int[5];
	
	/**
	 * 歌曲名字的ID
	 */
	private int[] renqiSongNameIds = new int[5];
	
	/**
	 * 花朵数的ID
	 */
	private int[] renqiFlowerIds = new int[5];
	
	/**
	 * 收听次数的ID
	 */
	private int[] renqiListenCountIds = new int[5];
	
	/**
	 * 其中每一张mv的Id
	 */
	private int[] renqiUserViewIds = new int[5];
	
	/**
	 * Child views resolved from the id arrays in onFinishInflate, in the same slot order; they
	 * stay null until that call.
	 */
	private BaseImageView[] renqiImages = new BaseImageView[5];
	
	private TextView[] renqiNames = new TextView[5];
	
	private TextView[] renqiSongNames = new TextView[5];

	private TextView[] renqiFlowers = new TextView[5];

	private TextView[] renqiListenCounts = new TextView[5];
	
	/**
	 * Containers of each slot; these, not the views inside them, are the ones measured and
	 * positioned by onMeasure and onLayout.
	 */
	private FrameLayout[] renqiUserViews = new FrameLayout[5];
	
	/**
	 * Row index of the data this view shows, set by bindEntities and also stored as the view's
	 * tag.
	 */
	private int renqiItemId;
	/**
	 * Ratios for onMeasure: the large slot ends up 0.65 of the view width tall, and a small slot
	 * is 0.825 of its own width tall.
	 */
	final float baseRatio = 1;
	final float widthRatio = 0.65f * baseRatio;
	final float heightRatio = 0.825f * baseRatio;

	/**
	 * 缓存 一个itemView中的5个HotMusicEntity的信息
	 */
	private HotMusicEntity[] renqiEntities = new HotMusicEntity[5];
	
	/**
	 * Screen density from the display metrics, set in both constructors; onMeasure uses it to turn
	 * one density-independent pixel into the spacing.
	 */
	final float density;
	
	/**
	 * Gap in pixels between slots, recomputed on every measure and read by onLayout, so layout
	 * relies on measure having run first.
	 */
	int spacing = 0;
	/**
	 * 获取相应的所有renqiImageId
	 * 
	 * @return
	 */
	public int[] getRenqiImageId() {
		// Returns the internal array itself, so writes by a caller change this view's ids.
		return renqiImageIds;
	}

	/**
	 * 获取相应的所有Image。
	 * 
	 * @return
	 */
	public ImageView[] getRenqiImage() {
		// The array returned is the internal BaseImageView array typed as ImageView[], so storing
		// a plain ImageView into it throws ArrayStoreException.
		return renqiImages;
	}
	
	/**
	 * 获取指定位置MV的Image，用于加载图片；位置越界时返回null
	 * 
	 * @return
	 */
	public ImageView getRenqiImageAt(int index) {
		// Valid slots are 0 to 4; entries are still null before onFinishInflate has run.
		if((index >= 0) && (index < 5)) {
				return renqiImages[index];
		} else {
			return null;
		}
	}
	
	public int getRenqiItemId() {
		return renqiItemId;
	}
	
	public void setRenqiItemId(int renqiItemId) {
		this.renqiItemId = renqiItemId;
	}
	
	/**
	 * 获取HotMusicEntity Info
	 * @return
	 */
	public HotMusicEntity[] getRenqiEntity() {
		// Shares the internal array; slots past the end of the bound list hold null.
		return this.renqiEntities;
	}
	
	/**
	 * Returns null both for an index outside 0 to 4 and for a slot that bindEntities left empty.
	 */
	public HotMusicEntity getRenqiEntityAt(int index) {
		if((index >= 0) && (index < 5)) {
				return renqiEntities[index];
		} else {
			return null;
		}
	}

	/**
	 * Only sets density and reads no child ids, so the id arrays keep their zero entries.
	 */
	public RenqiSpecialItemView(Context context) {
		super(context);
		final Resources res = getResources();
		final DisplayMetrics metrics = res.getDisplayMetrics();
		density = metrics.density;
	}
	
	public RenqiSpecialItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final Resources res = getResources();
		final DisplayMetrics metrics = res.getDisplayMetrics();
		density = metrics.density;
		// Thirty attributes are read, five per kind of child, and each must name a resource: a
		// missing one makes getResourceId return 0 and the constructor throws
		// IllegalArgumentException at once.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RenqiSpecialItemView,
				0, 0);
		renqiImageIds[0] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_big_image, 0);
		if (renqiImageIds[0] == 0) {
			throw new IllegalArgumentException("The mRenqiImageId[0] attribute is required and must refer " +
					"to a valid child.");
		}
		renqiImageIds[1] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_top_right_image, 0);
		if (renqiImageIds[1] == 0) {
			throw new IllegalArgumentException("The mRenqiImageId[1] attribute is required and must refer " +
					"to a valid child.");
		}
		renqiImageIds[2] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_middle_right_image, 0);
		if (renqiImageIds[2] == 0) {
			throw new IllegalArgumentException("The mRenqiImageId[2] attribute is required and must refer " +
					"to a valid child.");
		}
		renqiImageIds[3] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_bottom_left_image, 0);
		if (renqiImageIds[3] == 0) {
			throw new IllegalArgumentException("The mRenqiImageId[3] attribute is required and must refer " +
					"to a valid child.");
		}
		renqiImageIds[4] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_bottom_right_image, 0);
		if (renqiImageIds[4] == 0) {
			throw new IllegalArgumentException("The mRenqiImageId[4] attribute is required and must refer " +
					"to a valid child.");
		}
		
		renqiNameIds[0] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_big_name, 0);
		if(renqiNameIds[0] == 0) {
			throw new IllegalArgumentException("The mRenqiNameId[0] attribute is required and must refer to a valid child.");
		}
		renqiNameIds[1] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_top_right_name, 0);
		if(renqiNameIds[1] == 0) {
			throw new IllegalArgumentException("The mRenqiNameId[1] attribute is required and must refer to a valid child.");
		}
		renqiNameIds[2] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_middle_right_name, 0);
		if(renqiNameIds[2] == 0) {
			throw new IllegalArgumentException("The mRenqiNameId[2] attribute is required and must refer to a valid child.");
		}
		renqiNameIds[3] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_bottom_left_name, 0);
		if(renqiNameIds[3] == 0) {
			throw new IllegalArgumentException("The mRenqiNameId[3] attribute is required and must refer to a valid child.");
		}
		renqiNameIds[4] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_bottom_right_name, 0);
		if(renqiNameIds[4] == 0) {
			throw new IllegalArgumentException("The mRenqiNameId[4] attribute is required and must refer to a valid child.");
		}
		
		renqiSongNameIds[0] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_big_song_name, 0);
		if(renqiSongNameIds[0] == 0) {
			throw new IllegalArgumentException("The mRenqiSongNameId[0] attribute is required and must refer to a valid child.");
		}
		renqiSongNameIds[1] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_top_right_song_name, 0);
		if(renqiSongNameIds[1] == 0) {
			throw new IllegalArgumentException("The mRenqiSongNameId[1] attribute is required and must refer to a valid child.");
		}
		renqiSongNameIds[2] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_middle_right_song_name, 0);
		if(renqiSongNameIds[2] == 0) {
			throw new IllegalArgumentException("The mRenmRenqiSongNameIdqiNameId[2] attribute is required and must refer to a valid child.");
		}
		renqiSongNameIds[3] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_bottom_left_song_name, 0);
		if(renqiSongNameIds[3] == 0) {
			throw new IllegalArgumentException("The mRenmRenqiSongNameIdqiNameId[3] attribute is required and must refer to a valid child.");
		}
		renqiSongNameIds[4] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_bottom_right_song_name, 0);
		if(renqiSongNameIds[4] == 0) {
			throw new IllegalArgumentException("The mRenmRenqiSongNameIdqiNameId[4] attribute is required and must refer to a valid child.");
		}
		
		renqiFlowerIds[0] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_big_flower, 0);
		if(renqiFlowerIds[0] == 0) {
			throw new IllegalArgumentException("The mRenqiFlowerId[0] attribute is required and must refer to a valid child.");
		}
		renqiFlowerIds[1] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_top_right_flower, 0);
		if(renqiFlowerIds[1] == 0) {
			throw new IllegalArgumentException("The mRenqiFlowerId[1] attribute is required and must refer to a valid child.");
		}
		renqiFlowerIds[2] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_middle_right_flower, 0);
		if(renqiFlowerIds[2] == 0) {
			throw new IllegalArgumentException("The mRenqiFlowerId[2] attribute is required and must refer to a valid child.");
		}
		renqiFlowerIds[3] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_bottom_left_flower, 0);
		if(renqiFlowerIds[3] == 0) {
			throw new IllegalArgumentException("The mRenqiFlowerId[3] attribute is required and must refer to a valid child.");
		}
		renqiFlowerIds[4] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_bottom_right_flower, 0);
		if(renqiFlowerIds[4] == 0) {
			throw new IllegalArgumentException("The mRenqiFlowerId[4] attribute is required and must refer to a valid child.");
		}
		
		renqiListenCountIds[0] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_big_listen_count, 0);
		if(renqiListenCountIds[0] == 0) {
			throw new IllegalArgumentException("The mRenqiListenCountId[0] attribute is required and must refer to a valid child.");
		}
		renqiListenCountIds[1] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_top_right_listen_count, 0);
		if(renqiListenCountIds[1] == 0) {
			throw new IllegalArgumentException("The mRenqiListenCountId[1] attribute is required and must refer to a valid child.");
		}
		renqiListenCountIds[2] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_middle_right_listen_count, 0);
		if(renqiListenCountIds[2] == 0) {
			throw new IllegalArgumentException("The mRenqiListenCountId[2] attribute is required and must refer to a valid child.");
		}
		renqiListenCountIds[3] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_bottom_left_listen_count, 0);
		if(renqiListenCountIds[3] == 0) {
			throw new IllegalArgumentException("The mRenqiListenCountId[3] attribute is required and must refer to a valid child.");
		}
		renqiListenCountIds[4] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_bottom_right_listen_count, 0);
		if(renqiListenCountIds[4] == 0) {
			throw new IllegalArgumentException("The mRenqiListenCountId[4] attribute is required and must refer to a valid child.");
		}
		
		renqiUserViewIds[0] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_big_user_view, 0);
		if(renqiUserViewIds[0] == 0) {
			throw new IllegalArgumentException("The mRenqiUserViewId[0] attribute is required and must refer to a valid child.");
		}
		renqiUserViewIds[1] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_top_right_user_view, 0);
		if(renqiUserViewIds[1] == 0) {
			throw new IllegalArgumentException("The mRenqiUserViewId[1] attribute is required and must refer to a valid child.");
		}
		renqiUserViewIds[2] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_middle_right_user_view, 0);
		if(renqiUserViewIds[2] == 0) {
			throw new IllegalArgumentException("The mRenqiUserViewId[2] attribute is required and must refer to a valid child.");
		}
		renqiUserViewIds[3] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_bottom_left_user_view, 0);
		if(renqiUserViewIds[3] == 0) {
			throw new IllegalArgumentException("The mRenqiUserViewId[3] attribute is required and must refer to a valid child.");
		}
		renqiUserViewIds[4] = a.getResourceId(R.styleable.RenqiSpecialItemView_item_bottom_right_user_view, 0);
		if(renqiUserViewIds[4] == 0) {
			throw new IllegalArgumentException("The mRenqiUserViewId[4] attribute is required and must refer to a valid child.");
		}
		// The typed array is released only after every attribute has been read and checked.
		a.recycle();
	}
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // For each slot, looks up six views by the ids read in the constructor and throws
        // IllegalArgumentException if any is absent, so later uses of the view arrays can count on
        // non-null entries. A child of the wrong type fails earlier, at the cast, with
        // ClassCastException.
        for(int i = 0; i<5; i++) {
        	
        	renqiImages[i] = (BaseImageView) findViewById(renqiImageIds[i]);
        	if((renqiImages[i] == null) || !(renqiImages[i] instanceof BaseImageView)) {
        		throw new IllegalArgumentException("the mRenqiImage[i] attr must refer to an existing BaseImageView");
        	}
        	renqiNames[i] = (TextView) findViewById(renqiNameIds[i]);
        	if((renqiNames[i] == null) || !(renqiNames[i] instanceof TextView)) {
        		throw new IllegalArgumentException("the mRenqiName[i] attr must refer to an existing TextView");
        	}
        	renqiNames[i].setDrawingCacheEnabled(true);
        	renqiSongNames[i] = (TextView) findViewById(renqiSongNameIds[i]);
        	if((renqiSongNames[i] == null) || !(renqiSongNames[i] instanceof TextView)) {
        		throw new IllegalArgumentException("the mRenqiSongName[i] attr must refer to an existing TextView");
        	}
        	renqiSongNames[i].setDrawingCacheEnabled(true);
        	renqiFlowers[i] = (TextView) findViewById(renqiFlowerIds[i]);
        	if((renqiFlowers[i] == null) || !(renqiFlowers[i] instanceof TextView)) {
        		throw new IllegalArgumentException("the mRenqiFlower[i] attr must refer to an existing TextView");
        	}
        	renqiListenCounts[i] = (TextView) findViewById(renqiListenCountIds[i]);
        	if((renqiListenCounts[i] == null) || !(renqiListenCounts[i] instanceof TextView)) {
        		throw new IllegalArgumentException("the mRenqiShit[i] attr must refer to an existing TextView");
        	}
        	renqiUserViews[i] = (FrameLayout) findViewById(renqiUserViewIds[i]);
        	if((renqiUserViews[i] == null) || !(renqiUserViews[i] instanceof FrameLayout)) {
        		throw new IllegalArgumentException("the mRenqiUserView[i] attr must refer to an existing FrameLayout");
        	}
        }
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure runs first so that getMeasuredWidth holds the width this view was
		// given; the height it chose is replaced below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// One density-independent pixel, rounded: density 2.0 gives 2 px, 1.5 gives 2 px, and 1.0
		// gives 1 px.
		spacing = (int)(1 * density + 0.5f);
		
		final int width = this.getMeasuredWidth();
		// Example for a measured width of 720: 720 * 0.65 + 0.5 gives 468, the small width is 360,
		// and the small height is (int)(360 * 0.825 + 0.5) = 297.
		final int bigRectWidth = (int)(width * widthRatio + 0.5f);
		final int smallRectWidth = (int)(width * 0.5);
		final int bigRectHeight = width;
		final int smallRectHeight = (int)(smallRectWidth * heightRatio + 0.5f);

		final int measuredBigWidth = MeasureSpec.makeMeasureSpec(bigRectWidth, MeasureSpec.EXACTLY);
		final int measuredBigHeight = MeasureSpec.makeMeasureSpec(bigRectHeight, MeasureSpec.EXACTLY);

		final int measuredSmallWidth = MeasureSpec.makeMeasureSpec(smallRectWidth, MeasureSpec.EXACTLY);
		final int measuredSmallHeight = MeasureSpec.makeMeasureSpec(smallRectHeight, MeasureSpec.EXACTLY);
		
			// 大图宽度占满整行，高度为宽度的widthRatio倍
			if(renqiUserViews[0] != null) {
				renqiUserViews[0].measure(measuredBigHeight, measuredBigWidth);
			}
		
			// The four small slots share one size, half the width across by 0.825 of that half in
			// height.
			if(renqiUserViews[1] != null) {
				renqiUserViews[1].measure(measuredSmallWidth, measuredSmallHeight);
			}
			if(renqiUserViews[2] != null) {
				renqiUserViews[2].measure(measuredSmallWidth, measuredSmallHeight);
			}
			if(renqiUserViews[3] != null) {
				renqiUserViews[3].measure(measuredSmallWidth, measuredSmallHeight);
			}
			if(renqiUserViews[4] != null) {
				renqiUserViews[4].measure(measuredSmallWidth, measuredSmallHeight);
			}
		// Total height is the large slot, two rows of small slots and three gaps. At width 720 and
		// density 2 that is 468 + 2 * 297 + 3 * 2 = 1068. Slot 1's height stands for both small
		// rows.
		setMeasuredDimension(width, ((renqiUserViews[0] == null? 0 : renqiUserViews[0].getMeasuredHeight()) + (renqiUserViews[1] == null? 0:renqiUserViews[1].getMeasuredHeight()) * 2 + spacing*3));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions are relative to this view: slot 0 sits at the top left, slots 1 and 2 form the
		// first small row, and slots 3 and 4 form the second.
		super.onLayout(changed, l, t, r, b);
		int left, top;
		
		left = 0;
		top = 0;
			if(renqiUserViews[0] != null) {
				renqiUserViews[0].layout(left, top, left + renqiUserViews[0].getMeasuredWidth(), top + renqiUserViews[0].getMeasuredHeight());
			}
		
		if(renqiUserViews[0] == null) {
			top += spacing;
		} else {
			// In the 720-wide example, the first small row starts at top 468 + 2 = 470.
			top += renqiUserViews[0].getMeasuredHeight() + spacing;
		}
		
			if(renqiUserViews[1] != null) {
				renqiUserViews[1].layout(left, top, left + renqiUserViews[1].getMeasuredWidth(), top + renqiUserViews[1].getMeasuredHeight());
			}
		
		int tempTop = top;
		
		if(renqiUserViews[1] == null) {
			left += spacing;
		} else {
			// Slot 2 starts one gap to the right of slot 1, at left 360 + 2 = 362 in the example.
			left += renqiUserViews[1].getMeasuredWidth() + spacing;
		}
			if(renqiUserViews[2] != null) {
				renqiUserViews[2].layout(left, top, left + renqiUserViews[2].getMeasuredWidth(), top + renqiUserViews[2].getMeasuredHeight());
			}
		
		int smallWidth = renqiUserViews[1].getMeasuredWidth();
		int smallHeight = renqiUserViews[1].getMeasuredHeight();
		
		Log.d("SmallWidth", "small'width = " + smallWidth);
		Log.d("SmallWidth", "small'height = " + smallHeight);
		
		// left goes back to the start of the row and top moves down by one small height plus a
		// gap, to 470 + 297 + 2 = 769 in the example.
		top = tempTop;
		if(renqiUserViews[1] == null) {
			left -= spacing;
		} else {
			left -= smallWidth + spacing;
		}
		if(renqiUserViews[1] == null) {
			top += spacing + spacing;
		} else {
			top += smallHeight + spacing;
		}
			if(renqiUserViews[3] != null) {
				renqiUserViews[3].layout(left, top, left + renqiUserViews[3].getMeasuredWidth(), top + renqiUserViews[3].getMeasuredHeight());
			}
		
		
		if(renqiUserViews[3] == null) {
			left += spacing;
		} else {
			// Slot 4 sits to the right of slot 3 on the same top, at left 362 in the example.
			left += renqiUserViews[3].getMeasuredWidth() + spacing;
		}
			if(renqiUserViews[4] != null) {
				renqiUserViews[4].layout(left, top, left + renqiUserViews[4].getMeasuredWidth(), top + renqiUserViews[4].getMeasuredHeight());
			}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * Shows entries itemPosition*5 to itemPosition*5+4 of dataList. Nothing changes, including the
	 * id and the tag, when the list is null, the position is negative, or the row's first index is
	 * at or past the list size. For a list of 12 and position 2, indexes 10 and 11 fill slots 0
	 * and 1, while slots 2 to 4 get null entities and are hidden.
	 */
	public void bindEntities(ArrayList<HotMusicEntity> dataList, int itemPosition) {
		if(dataList != null && (itemPosition >= 0 && ((itemPosition * 5) < dataList.size()))) {
		for(int i=0; i<5;i++) {
			//获得相应的HotMusic Item信息
			int renqiIndex = itemPosition * 5 + i;
			if(renqiIndex < dataList.size()) {
				renqiEntities[i] = dataList.get(renqiIndex);
				// A null element in the list leaves the slot's entity null but does not touch its
				// views, which keep whatever they showed before.
				if(renqiEntities[i] != null) {
				Logger2.log(renqiLogTag, "成员：mRenqiIndex = " + renqiIndex + "  name = " + renqiEntities[i].getUsernick() + "    song = " + renqiEntities[i].getSongTitle());
				// A null nickname is shown as an empty string.
				renqiNames[i].setText(renqiEntities[i].getUsernick() == null?"":renqiEntities[i].getUsernick());
				Logger2.log(renqiLogTag, "人气 人名的位置  l = " + renqiNames[i].getLeft() + "   t = " + renqiNames[i].getTop());
				int start;
				int end;
				// The song name shown is the title cut to end before ".mp3". The leading prefix is
				// dropped only when '-' is at index 3 and '_' is at index 11. Otherwise start
				// becomes -1 and the text starts at index 0.
				if(renqiEntities[i].getSongTitle() == null) {
					start = -1;
				} else {
					start = renqiEntities[i].getSongTitle().indexOf('-');
				}
				// When '-' is at index 3 but '_' is not at index 11, start stays 3, and the text
				// starts right after the '-'.
				if(start == 3) {
					if(renqiEntities[i].getSongTitle().indexOf('_') == 11) {
						start = renqiEntities[i].getSongTitle().indexOf('_');
					}
				} else {
					start = -1;
				}
				if(renqiEntities[i].getSongTitle() == null) {
					end = -1;
				} else {
					// Example: for "abc-defghij_Song.mp3", '-' is at 3 and '_' is at 11, so start
					// is 11 and end is 16, and the text shown is substring(12, 16), "Song". A
					// title without ".mp3" is shown whole.
					end = renqiEntities[i].getSongTitle().indexOf(".mp3");
				}
				
				if(end != -1) {
					renqiSongNames[i].setText(renqiEntities[i].getSongTitle().substring(start + 1,  end));
				} else {
					if(renqiEntities[i].getSongTitle() != null) {
						renqiSongNames[i].setText(renqiEntities[i].getSongTitle());
					} else {
						renqiSongNames[i].setText("");
					}
				}
				// Joining with an empty string turns the numeric flower count into text.
				renqiFlowers[i].setText("" + renqiEntities[i].getFlowerCount());
				// The count view shows the slot's rank within this item, No.1 to No.5, and not any
				// field of the entity.
				renqiListenCounts[i].setText("No." + (i + 1));
				// The image is loaded before the views are made visible again, since an earlier
				// bind may have hidden them.
				setRenqiBitmap(i);
				renqiImages[i].setVisibility(View.VISIBLE);
				renqiNames[i].setVisibility(View.VISIBLE);
				renqiSongNames[i].setVisibility(View.VISIBLE);
				renqiFlowers[i].setVisibility(View.VISIBLE);
				renqiUserViews[i].setVisibility(View.VISIBLE);
				renqiListenCounts[i].setVisibility(View.VISIBLE);
				}
			}
			// 如果当前的id越界
			else {
				// INVISIBLE rather than GONE, so a short last row keeps the grid's shape and size.
				renqiEntities[i] = null;
				renqiImages[i].setVisibility(View.INVISIBLE);
				renqiNames[i].setVisibility(View.INVISIBLE);
				renqiSongNames[i].setVisibility(View.INVISIBLE);
				renqiFlowers[i].setVisibility(View.INVISIBLE);
				renqiUserViews[i].setVisibility(View.INVISIBLE);
				renqiListenCounts[i].setVisibility(View.INVISIBLE);
			}
		}
		// The position is stored both as the item id and, boxed, as the view tag, which getTag()
		// returns.
		this.renqiItemId = itemPosition;
		setTag(Integer.valueOf(renqiItemId));
		}
	}

	/**
	 * Slot 0, the large one, loads getThemePic, and the small slots load getThemePic320. When the
	 * slot's entity is null, null is passed as the source together with the default_renqi_middle
	 * drawable. Expects i from 0 to 4 and onFinishInflate to have run.
	 */
	public void setRenqiBitmap(int i) {
		if(i == 0) {
			renqiImages[i].loadImageWithResource(renqiEntities[i] != null? renqiEntities[i].getThemePic(): null, R.drawable.default_renqi_middle);
		} else {
			renqiImages[i].loadImageWithResource(renqiEntities[i] != null?renqiEntities[i].getThemePic320() : null, R.drawable.default_renqi_middle);
		}
	}
}
