/*
 * Square tile that shows four thumbnails of one PhotoInfo in a 2x2 grid, with a name label, a
 * count label and a selection overlay. The XML constructor reads the seven child ids from
 * attributes, and onFinishInflate turns them into views. bind and setPhotoAlbumBitmap dereference
 * those views, so they can run only after onFinishInflate. onMeasure makes the tile as tall as it
 * is wide and sizes each thumbnail to half the width minus a gap, and onLayout then places the
 * thumbnails over FrameLayout's own layout.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;

public class PhotoAlbumFileItemView extends FrameLayout {
	private String logTag = "PhotoAlbumFileItemViewLOG";

	private PhotoInfo entity;
	private int[] imageIds = new int[4];
	private int selectedId;
	private int nameId;
	private int countId;
	private ImageView selectedView;
	private BaseImageView[] images = new BaseImageView[4];
	private TextView nameView;
	private TextView countView;

	final float normalScale = 1.0f;
	final float smallScale = 0.65f;
	final float mediumScale = 0.825f;
	/**
	 * Field initialisers run after the super constructor returns, so getResources already works
	 * here; the density then stays fixed for the view's lifetime.
	 */
	final float density = this.getResources().getDisplayMetrics().density;

	/**
	 * Gap between thumbnails in pixels: 1dp rounded to the nearest pixel by adding 0.5 before
	 * truncating. For example, density 1.5 gives (int) 2.0 = 2 and density 2.75 gives (int) 3.25 =
	 * 3.
	 */
	int spacing;

	public PhotoAlbumFileItemView(Context context) {
		super(context);

		spacing = (int) (1 * density + 0.5f);
	}

	public PhotoAlbumFileItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		spacing = (int) (1 * density + 0.5f);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PhotoAlbumFileItemView, 0, 0);

		// Raw indexes follow the order of the PhotoAlbumFileItemView styleable: 0 is the overlay,
		// 1 the name, 2 the count and 3 to 6 the four thumbnails. getResourceId returns the
		// default 0 when an attribute is absent, so 0 means missing and throws.
		imageIds[0] = a.getResourceId(3, 0);
		if (imageIds[0] == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumFileImageId[0] attribute is required and must refer "
							+ "to a valid child.");

		imageIds[1] = a.getResourceId(4, 0);
		if (imageIds[1] == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumFileImageId[1] attribute is required and must refer "
							+ "to a valid child.");

		imageIds[2] = a.getResourceId(5, 0);
		if (imageIds[2] == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumFileImageId[3] attribute is required and must refer "
							+ "to a valid child.");

		imageIds[3] = a.getResourceId(6, 0);
		if (imageIds[3] == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumFileImageId[4] attribute is required and must refer "
							+ "to a valid child.");

		selectedId = a.getResourceId(0, 0);
		if (selectedId == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumFileSelectedId attribute is required and must refer "
							+ "to a valid child.");

		nameId = a.getResourceId(1, 0);
		if (nameId == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumFileNameId attribute is required and must refer "
							+ "to a valid child.");

		countId = a.getResourceId(2, 0);
		if (countId == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumFileCountId attribute is required and must refer "
							+ "to a valid child.");

		// Recycled only after the last read, because the array may not be used afterwards.
		a.recycle();

		init();
	}

	private void init() {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children exist only once inflation finishes, so their ids are resolved here rather
		// than in the constructor; a missing child aborts inflation with IllegalArgumentException.
		for (int i = 0; i < 4; i++) {
			images[i] = (BaseImageView) findViewById(imageIds[i]);
			if (images[i] == null || (!(images[i] instanceof BaseImageView)))
				throw new IllegalArgumentException(
						"the mPhotoAlbumFileImage[i] attr must refer to an existing BasicImageView");
		}

		selectedView = (ImageView) findViewById(selectedId);
		if (selectedView == null || (!(selectedView instanceof ImageView)))
			throw new IllegalArgumentException(
					"the mPhotoAlbumFileSelected attr must refer to an existing ImageView");

		nameView = (TextView) findViewById(nameId);
		if (nameView == null || (!(nameView instanceof TextView)))
			throw new IllegalArgumentException(
					"the mPhotoAlbumFileName attr must refer to an existing TextView");

		countView = (TextView) findViewById(countId);
		if (countView == null || (!(countView instanceof TextView)))
			throw new IllegalArgumentException(
					"the mPhotoAlbumFileCount attr must refer to an existing TextView");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// super.onMeasure measured the frame against the parent's height. Its width is reused as
		// the height to make the tile square, and every child is measured again against that
		// square.
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width);

		for (int i = 0, count = this.getChildCount(); i < count; i++) {
			View view = this.getChildAt(i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view
					.getLayoutParams();

			// A fixed px size is exact, MATCH_PARENT is exactly the square side and WRAP_CONTENT
			// is at most the side; any other value leaves 0, an UNSPECIFIED spec of size 0.
			// Heights below follow the same rules.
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

		// each thumbnail is a square of half the width minus the gap
		if (images != null) {
			for (int i = 0; i < 4; i++) {
				if (images[i] != null) {
					// This runs after the generic pass, so the thumbnails end up exactly square.
					// For example, width 200 with spacing 2 gives (200 - 2) / 2 = 99 px a side,
					// and integer division drops any odd pixel.
					int childWidthSpec = MeasureSpec.makeMeasureSpec((width - spacing) / 2,
							MeasureSpec.EXACTLY);
					images[i].measure(childWidthSpec, childWidthSpec);
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// super first places every child by its gravity and margins; the thumbnails are then moved
		// into their grid cells, overriding that placement.
		super.onLayout(changed, l, t, r, b);

		// thumbnails form a 2x2 grid separated by spacing
		if (images != null) {
			// With 99 px thumbnails and spacing 2, cell 0 spans 0..99 on both axes, cell 1 spans x
			// 101..200, cell 2 spans y 101..200, and cell 3 spans 101..200 on both axes.
			int offsetH = 0, offsetV = 0;
			
			if (images[0] != null) {
				images[0].layout(0, 0, offsetH + images[0].getMeasuredWidth(), offsetV + images[0].getMeasuredHeight());
			}
			
			offsetH = images[0].getMeasuredWidth();
			if (images[1] != null) {
				images[1].layout(spacing + offsetH, 0, offsetH + images[1].getMeasuredWidth() + spacing, offsetV + images[1].getMeasuredHeight());
			}
			
			offsetV = images[0].getMeasuredHeight();
			if (images[2] != null) {
				images[2].layout(0, spacing + offsetV, images[2].getMeasuredWidth(), offsetV + images[3].getMeasuredHeight() + spacing);
			}
			
			offsetH = images[2].getMeasuredWidth();
			offsetV = images[1].getMeasuredHeight();
			if (images[3] != null) {
				images[3].layout(spacing + offsetH, spacing + offsetV, offsetH + images[3].getMeasuredWidth() + spacing, offsetV + images[3].getMeasuredHeight() + spacing);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void bind(PhotoInfo item, int index) {
		// A null item is ignored, and the tile keeps whatever it showed before.
		if (item != null) {
			this.entity = item;
			for (int i = 0; i < 4; i++) {
				setPhotoAlbumBitmap(i);
			}
			// An empty string replaces a null thumb URL; the count label is getComments() followed
			// by a fixed suffix.
			nameView.setText(this.entity.getThumbUrl() == null ? "" : this.entity.getThumbUrl());
			countView.setText(this.entity.getComments() + " 张");
		}
	}

	public void setPhotoAlbumBitmap(int index) {
		// With no bound entity a null URL is passed. index must be 0 to 3, or the images array
		// throws ArrayIndexOutOfBoundsException.
		String url = entity == null ? null : entity.getUrl(index);
		images[index].loadUrlWithResource(url, 0);
	}

	public void setSelectedVisible(boolean visiablility) {
		if (selectedView != null) {
			if (visiablility) {
				selectedView.setVisibility(View.VISIBLE);
			} else {
				selectedView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public int getSelectedVisibility() {
		// GONE is returned only when the overlay was never found, which tells callers apart "no
		// overlay" and "not selected" (INVISIBLE).
		return selectedView != null ? selectedView.getVisibility()
				: View.GONE;
	}
}
