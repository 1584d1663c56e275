/*
 * Square frame that shows one album's cover image with a selection overlay on top. The XML
 * constructor reads the image and overlay ids, onFinishInflate resolves them into views, and bind
 * then loads a UserPhotoAlbumEntity's cover into the image. onMeasure keeps the frame as tall as
 * it is wide.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.UserPhotoAlbumEntity;

public class PhotoAlbumPhotoItemView extends FrameLayout {
	private String logTag = "PhotoAlbumPhotoItemViewLOG";
	
	private UserPhotoAlbumEntity entity;
	private int imageId;
	private int selectedId;
	private BaseImageView image;
	private ImageView selectedView;
	
	public PhotoAlbumPhotoItemView(Context context) {
		super(context);
	}

	public PhotoAlbumPhotoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PhotoAlbumPhotoItemView, 0, 0);

		// Raw indexes follow the PhotoAlbumPhotoItemView styleable: 0 is the overlay and 1 the
		// image. A missing attribute reads as 0 and throws.
		imageId = a.getResourceId(1, 0);
		if (imageId == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumPhotoImageId attribute is required and must refer "
							+ "to a valid child.");
		selectedId = a.getResourceId(0, 0);
		if (selectedId == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumFileSelectedId attribute is required and must refer "
							+ "to a valid child.");

		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The children exist only after inflation, so the ids are resolved here; a missing child
		// aborts with IllegalArgumentException.
		selectedView = (ImageView) findViewById(selectedId);
		if (selectedView == null || (!(selectedView instanceof ImageView)))
			throw new IllegalArgumentException(
					"the mPhotoAlbumPhotoSelected attr must refer to an existing ImageView");
		image = (BaseImageView) findViewById(imageId);
		if (image == null || (!(image instanceof BaseImageView)))
			throw new IllegalArgumentException(
					"the mPhotoAlbumPhotoImage attr must refer to an existing BaseImageView");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The width is reused as the height, then the children are measured again against the
		// square. A fixed px size is exact, MATCH_PARENT is exactly the side, WRAP_CONTENT is at
		// most the side, and any other value gives an UNSPECIFIED spec of 0.
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width);
		
		for (int i = 0, count = this.getChildCount(); i < count; i++) {
			View view = this.getChildAt(i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view
					.getLayoutParams();

			int widthSpec = 0;
			if (lp.width > 0)
				widthSpec = MeasureSpec.makeMeasureSpec(lp.width,
						MeasureSpec.EXACTLY);
			else if (lp.width == LayoutParams.MATCH_PARENT)
				widthSpec = MeasureSpec
						.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			else if (lp.width == LayoutParams.WRAP_CONTENT)
				widthSpec = MeasureSpec.makeMeasureSpec(width,
						MeasureSpec.AT_MOST);

			int heightSpec = 0;
			if (lp.height > 0)
				heightSpec = MeasureSpec.makeMeasureSpec(lp.height,
						MeasureSpec.EXACTLY);
			else if (lp.height == LayoutParams.MATCH_PARENT)
				heightSpec = MeasureSpec
						.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			else if (lp.height == LayoutParams.WRAP_CONTENT)
				heightSpec = MeasureSpec.makeMeasureSpec(width,
						MeasureSpec.AT_MOST);

			view.measure(widthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public void bind(UserPhotoAlbumEntity item, int index) {
		// A null item is ignored, and the previous cover stays.
		if (item != null) {
			this.entity = item;			
			loadImage();
		}
	}
	
	public void loadImage(){
		// Called before any bind, this passes a null ImageSource; image must already have been
		// resolved by onFinishInflate.
		ImageSource url = entity == null ? null : entity.getCoverPath();
		this.image.loadImageWithResource(url, 0);
	}
	
	public void setSelectedVisible(boolean visiablility){
		if (selectedView != null) {
			// INVISIBLE keeps the overlay's space; getSelectedVisibility returns GONE only when
			// the overlay was never found.
			if (visiablility) {
				selectedView.setVisibility(View.VISIBLE);
			} else {
				selectedView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public int getSelectedVisibility() {
		return selectedView != null ? selectedView.getVisibility() : View.GONE;
	}

}
