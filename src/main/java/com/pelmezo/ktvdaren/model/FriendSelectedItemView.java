/*
 * One page of selected friends shown as five round avatars in a row. The five child ids come from
 * styled attributes in the two-argument constructor, and onFinishInflate resolves them into image
 * views. bindPage fills the five slots from an adapter starting at a given item index and hides
 * slots past the end. Each avatar loads from the user's image URL or falls back to a default
 * picture.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.FriendsSearchTabActivity;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class FriendSelectedItemView extends LinearLayout {
	
	private String LOG_TAG = "FriendSelectedItemViewLOG";
		
	/**
	 * The three arrays are indexed by slot, 0 to 4, and always have length 5.
	 */
	private RoundedScaleImageView[] photoImages = new RoundedScaleImageView[5];
	private int albumItemId;
	private int[] photoIds = new int[5];
	private ChatUser[] photoEntities = new ChatUser[5];

	public FriendSelectedItemView(Context context) {
		super(context);
	}

	public FriendSelectedItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FriendSelectedItemView, 0, 0);
		// Reads attribute indexes 0 to 4 as the five slot ids; any zero id throws
		// IllegalArgumentException.
		photoIds[0] = a.getResourceId(0, 0);
		if (photoIds[0] == 0) {
			throw new IllegalArgumentException("The mPhotoId[0] attribute is required and must refer to a valid child.");
		}
		
		photoIds[1] = a.getResourceId(1, 0);
		if (photoIds[1] == 0) {
			throw new IllegalArgumentException("The mPhotoId[1] attribute is required and must refer to a valid child.");
		}
		
		photoIds[2] = a.getResourceId(2, 0);
		if (photoIds[2] == 0) {
			throw new IllegalArgumentException("The mPhotoId[2] attribute is required and must refer to a valid child.");
		}
		
		photoIds[3] = a.getResourceId(3, 0);
		if (photoIds[3] == 0) {
			throw new IllegalArgumentException("The mPhotoId[3] attribute is required and must refer to a valid child.");
		}
		
		photoIds[4] = a.getResourceId(4, 0);
		if (photoIds[4] == 0) {
			throw new IllegalArgumentException("The mPhotoId[3] attribute is required and must refer to a valid child.");
		}
		
		a.recycle();		
	}

	public int[] getmPhotoId() {
		return photoIds;
	}

	/**
	 * Returns the array itself, so changes made by callers affect this view.
	 */
	public ScaleImageView[] getmPhotoImage() {
		return photoImages;
	}

	/**
	 * Out-of-range indexes give null instead of throwing.
	 */
	public ScaleImageView getPhotoImage(int index) {
		if (index < 0 || index >= photoImages.length)
			return null;
		return photoImages[index];
	}
	
	public int getmPhotoalbumItemId() {
		return albumItemId;
	}
	
	public ChatUser[] getmPhotoEntity() {
		return photoEntities;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for(int i = 0; i < 5; i++) {
			photoImages[i] = (RoundedScaleImageView) findViewById(photoIds[i]);
			// A slot whose view is missing throws IllegalArgumentException.
			if (photoImages[i] == null || !(photoImages[i] instanceof ScaleImageView)) {
			throw new IllegalArgumentException("the mPhotoImage[i] attr must refer to an existing ScaleImageView");
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = this.getMeasuredWidth();
		int height = (int)(width / 4d);
		this.setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	// 绘制
	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
	}
	
	public void bindPage(FriendsSearchTabActivity.SelectedFriendsAdapter mAdapter, int pageIndex) {
		// pageIndex is the adapter position of the first slot; a null adapter or an index outside
		// 0 to selectedSize() leaves the view untouched.
		if (mAdapter != null && pageIndex >= 0 && pageIndex <= mAdapter.selectedSize()) {
			for (int i = 0; i < 5; i++) {
				// Example: pageIndex 5 with selectedCount() 7 fills slots 0 and 1 with items 5 and
				// 6 and hides slots 2 to 4; INVISIBLE keeps their spacing.
				if (pageIndex + i < mAdapter.selectedCount()) {
					photoEntities[i] = (ChatUser)mAdapter.getItem(pageIndex + i);
					photoImages[i].setVisibility(View.VISIBLE);
					setUserHeadPic(i);
				}else{					
					photoEntities[i] = null;
					photoImages[i].setVisibility(View.INVISIBLE);
				}
			}
			// The view is tagged with its starting index.
			this.setTag(pageIndex);
		}
	}
	
	public void setUserHeadPic(int index){
		// Empty slots are skipped; a missing source, or a URL that MiscUtils.isEmptyString judges
		// empty, shows the default avatar instead.
		if (photoEntities[index] != null) {
			ImageSource imgSrc = photoEntities[index].getAvatar();
			String imgUrl = null;
			if (imgSrc != null) {
				imgUrl = imgSrc.getFullUrl();
			}
			if (!MiscUtils.isEmptyString(imgUrl, true)) {
				photoImages[index].loadUrlWithResource(imgUrl, R.drawable.personalinfo_defaultheadimage_style2);
			} else {
				photoImages[index].setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
			}
		}
	}
}
