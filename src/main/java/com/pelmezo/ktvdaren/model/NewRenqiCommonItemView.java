/*
 * Shows one row of a ranking list as two side-by-side cells. Each cell is an image with a shadow,
 * plus a user name, a divider line and a song title drawn over the image's lower part. The
 * children come either from the Context constructor, which creates and adds them itself, or from
 * XML, where the attribute constructor reads child ids and onFinishInflate looks them up.
 * onMeasure derives the whole height from the given width and stores spacing and padding, which
 * onLayout then uses to stack the texts upward from the image bottom. bindEntities fills both
 * cells from two consecutive list entries and starts each image load through setRenqiBitmap.
 */
package com.pelmezo.ktvdaren.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.LocationHotMusicEntity;

import java.util.ArrayList;

/**
 * renqi 的公共的排行榜项的内部界面
 */
public class NewRenqiCommonItemView extends FrameLayout {
	private String logTag = "NewRenqiCommonItemViewLOG";
	/** R.styleable */
	private int renqiImageIds[] = new int[2];
	/**
	 * The id arrays are filled only by the attribute constructor and are read back in
	 * onFinishInflate.
	 */
	private int renqiNameIds[] = new int[2];
	private int renqiSongNameIds[] = new int[2];
	private int lineIds[] = new int[2];
	private int shadowIds[] = new int[2];
	/**
	 * In every array, index 0 is the left cell and index 1 the right cell.
	 */
	private BaseImageView renqiImages[] = new BaseImageView[2];
	private TextView renqiNames[] = new TextView[2];
	private TextView renqiSongNames[] = new TextView[2];
	private TextView lines[] = new TextView[2];
	private TextView shadows[] = new TextView[2];
	private LocationHotMusicEntity renqiEntities[] = new LocationHotMusicEntity[2];
	/**
	 * Created only in the Context constructor; setRenqiBitmap passes them to loadUrl so
	 * default_renqi_middle shows in the image while it loads or after it fails.
	 */
	private com.android.volley.toolbox.ImageLoader.ImageListener placeholders[] = new com.android.volley.toolbox.ImageLoader.ImageListener[2];
	/**
	 * Used to turn pixel font dimensions back into setTextSize units; pixelDensity below holds the
	 * same value and is used for measuring.
	 */
	float density = this.getResources().getDisplayMetrics().density;
	/**
	 * Computed in onMeasure and read in onLayout, so layout depends on a measure pass having run
	 * first.
	 */
	int padding, spacing;

	/**
	 * bindEntities sets this to the row position and also stores it as the view tag.
	 */
	private int renqiItemId;// 本item在 renqilistview界面中的排位

	/** the number of line should not be changed */
	final int lineCount = 1;
	/**
	 * Each image is this fraction as tall as it is wide.
	 */
	final float aspectRatio = 0.825f;
	final int paddingDp = 6;
	int measuredWidth;
	int measuredHeight;
	final float pixelDensity = getResources().getDisplayMetrics().density;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public NewRenqiCommonItemView(Context context) {
		super(context);
		// Builds five children per cell; the order of the addView calls below fixes their drawing
		// order.
		for (int i = 0; i < 2; i++) { // add five views per item into this frame layout
			renqiImages[i] = new BaseImageView(getContext());
			renqiImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
			renqiImages[i].setBackgroundDrawable(getResources().getDrawable(
					R.drawable.default_renqi_middle));
			// The shadow's height is replaced in onMeasure by an exact half of the cell width.
			LayoutParams shadowParams = new android.widget.FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			shadows[i] = new TextView(getContext());
			shadows[i].setBackgroundResource(R.drawable.recommend_item_shadow);
			shadows[i].setLayoutParams(shadowParams);

			renqiNames[i] = new TextView(getContext());
			if (renqiNames[i] == null || !(renqiNames[i] instanceof TextView)) {
				throw new IllegalArgumentException(
						"the mRenqiName[i] attr must refer to an existing TextView");
			}
			// This same LayoutParams object is also set on the song-name view below.
			LayoutParams textParams = new android.widget.FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			renqiNames[i].setLayoutParams(textParams);
			renqiNames[i].setMaxLines(1);
			// getDimension returns pixels and setTextSize(float) takes scaled pixels, so dividing
			// by density gives back the resource's size at the default font scale.
			renqiNames[i].setTextSize(getResources()
					.getDimension(R.dimen.kongjian_middlefontsize) / density);
			renqiNames[i].setTextColor(getResources().getColor(
					R.color.topbarfontcolor));
			renqiNames[i].setTypeface(android.graphics.Typeface.MONOSPACE,
					Typeface.NORMAL);
			renqiNames[i].setShadowLayer(1.0f, 0.0f, 1.0f, 0xb0000000);
			renqiNames[i].setDrawingCacheEnabled(true);

			// The divider's height comes from a dimension, and onMeasure measures it at exactly
			// that height.
			android.widget.FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) getResources()
							.getDimension(R.dimen.kongjian_linesize));
			lines[i] = new TextView(getContext());
			lines[i].setBackgroundColor(getResources().getColor(
					R.color.RenqiLine));
			lines[i].setLayoutParams(lineParams);

			renqiSongNames[i] = new TextView(getContext());
			if (renqiSongNames[i] == null
					|| !(renqiSongNames[i] instanceof TextView)) {
				throw new IllegalArgumentException(
						"the mRenqiSongName[i] attr must refer to an existing TextView");
			}
			renqiSongNames[i].setLayoutParams(textParams);
			renqiSongNames[i].setMaxLines(1);
			renqiSongNames[i].setTextSize(getResources()
					.getDimension(R.dimen.kongjian_middlefontsize) / density);
			renqiSongNames[i].setTextColor(getResources().getColor(
					R.color.topbarfontcolor));
			renqiSongNames[i].setTypeface(android.graphics.Typeface.MONOSPACE,
					Typeface.NORMAL);
			renqiSongNames[i].setShadowLayer(1.0f, 0.0f, 1.0f, 0xb0000000);
			renqiSongNames[i].setDrawingCacheEnabled(true);

			// Children added later draw on top, so the image is at the bottom and the divider at
			// the top.
			addView(renqiImages[i]);
			addView(shadows[i]);
			addView(renqiNames[i]);
			addView(renqiSongNames[i]);
			addView(lines[i]);
			// Each listener shows default_renqi_middle in its image for both the default and the
			// error state.
			placeholders[i] = com.android.volley.toolbox.ImageLoader.getImageListener(renqiImages[i],
					R.drawable.default_renqi_middle,
					R.drawable.default_renqi_middle);
		}
		// Gives the two images distinct ids for the left and right cell.
		renqiImages[0].setId(R.id.renqi_item_left);
		renqiImages[1].setId(R.id.renqi_item_right);
	}

	/** 这个方法是调用原生View的方法，直接用xml布局调用这个View时调用的 */
	public NewRenqiCommonItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read by their index in the styleable array, so these indexes must follow
		// its declared order.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.NewRenqiCommonItemView, 0, 0);

		// A missing id reads as 0, which is rejected for the image, name and song-name ids.
		renqiImageIds[0] = a.getResourceId(0, 0);
		if (renqiImageIds[0] == 0) {
			throw new IllegalArgumentException(
					"The mRenqiImageId[0] attribute is required and must refer to a valid child.");
		}

		renqiImageIds[1] = a.getResourceId(1, 0);
		if (renqiImageIds[1] == 0) {
			throw new IllegalArgumentException(
					"The mRenqiImageId[1] attribute is required and must refer to a valid child.");
		}

		renqiNameIds[0] = a.getResourceId(3, 0);
		if (renqiNameIds[0] == 0) {
			throw new IllegalArgumentException(
					"The mRenqiNameId[0] attribute is required and must refer to a valid child.");
		}

		renqiNameIds[1] = a.getResourceId(4, 0);
		if (renqiNameIds[1] == 0) {
			throw new IllegalArgumentException(
					"The mRenqiNameId[1] attribute is required and must refer to a valid child.");
		}

		renqiSongNameIds[0] = a.getResourceId(6, 0);
		if (renqiSongNameIds[0] == 0) {
			throw new IllegalArgumentException(
					"The mRenqiSongNameId[0] attribute is required and must refer to a valid child.");
		}

		renqiSongNameIds[1] = a.getResourceId(7, 0);
		if (renqiSongNameIds[1] == 0) {
			throw new IllegalArgumentException(
					"The mRenqiSongNameId[1] attribute is required and must refer to a valid child.");
		}

		// Line and shadow ids are not checked here, so 0 is accepted for them.
		lineIds[0] = a.getResourceId(9, 0);
		lineIds[1] = a.getResourceId(10, 0);

		shadowIds[0] = a.getResourceId(12, 0);
		shadowIds[1] = a.getResourceId(13, 0);

		a.recycle();
	}

	/* start getter and setter */
	public int[] getRenqiImageId() {
		// Returns the internal array itself, so writes by the caller change this view's state.
		return renqiImageIds;
	}

	public ImageView[] getRenqiImage() {
		return renqiImages;
	}

	/**
	 * Any index outside 0 to 1 gives null rather than throwing.
	 */
	public ImageView getRenqiImageAt(int index) {
		if (index >= 0 && index < 2) {
			return renqiImages[index];
		} else {
			return null;
		}
	}

	public int getRenqiItemId() {
		return renqiItemId;
	}

	public void setRenqiItemId(int recommendItemId) {
		this.renqiItemId = recommendItemId;
	}

	public LocationHotMusicEntity[] getRenqiEntity() {
		return renqiEntities;
	}

	public LocationHotMusicEntity getRenqiEntityAt(int index) {
		if (index >= 0 && index < 2) {
			return renqiEntities[index];
		} else {
			return null;
		}
	}

	/* end getter and setter */

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 每图片间的空隙
		spacing = (int) (1 * pixelDensity + 0.5f);
		// 每图片左右的空隙
		padding = (int) (paddingDp * pixelDensity + 0.5f);
		// The height ignores the height spec and is derived from the width alone. Example at
		// density 2 and width 720: spacing is (int)(2 + 0.5) = 2, and each cell is (720 - 2) / 2 =
		// 359 wide. The height is (int)(359 * 0.825 + 0.5 + 2) = 298.
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

		// 总高：一张图片按比例缩放后的高度，再加上间隔
		measuredHeight = (int) ((measuredWidth - spacing * lineCount) / 2.0f
				* aspectRatio + 0.5f + spacing * lineCount);

		setMeasuredDimension(measuredWidth, measuredHeight);

		// Matches the height above without the spacing, for example 296 for width 720. imageWidth
		// truncates (720 - 2) / 2 to 359.
		final int imageHeight = (int) ((measuredWidth - spacing * lineCount)
				/ 2.0f * aspectRatio + 0.5f);// 去四舍五入
		final int imageWidth = (int) ((measuredWidth - spacing
				* lineCount) / 2.0f);

		final int imageHeightSpec = MeasureSpec.makeMeasureSpec(imageHeight,
				MeasureSpec.EXACTLY);
		final int imageWidthSpec = MeasureSpec.makeMeasureSpec(imageWidth,
				MeasureSpec.EXACTLY);
		// Measure left/right
		for (int i = 0; i < 2; i++) {
			// Measure the child views
			renqiImages[i].measure(imageWidthSpec, imageHeightSpec);
		}

		// 单独测量歌曲名字的大小
		FrameLayout.LayoutParams leftSongNameLp = (FrameLayout.LayoutParams) renqiSongNames[0]
				.getLayoutParams();
		// The text views measure their height from the layout-params value under UNSPECIFIED.
		// Their width is exact: the cell width less padding on both sides, for example 359 - 2 *
		// 12 = 335 at density 2.
		int leftSongNameHeight = leftSongNameLp.height;
		int leftSongNameWidth = renqiImages[0].getMeasuredWidth() - padding * 2;
		int leftSongNameHeightSpec = MeasureSpec.makeMeasureSpec(leftSongNameHeight,
				MeasureSpec.UNSPECIFIED);
		int leftSongNameWidthSpec = MeasureSpec.makeMeasureSpec(leftSongNameWidth,
				MeasureSpec.EXACTLY);
		renqiSongNames[0].measure(leftSongNameWidthSpec, leftSongNameHeightSpec);

		FrameLayout.LayoutParams rightSongNameLp = (FrameLayout.LayoutParams) renqiSongNames[1]
				.getLayoutParams();
		int rightSongNameHeight = rightSongNameLp.height;
		int rightSongNameWidth = renqiImages[1].getMeasuredWidth() - padding * 2;
		int rightSongNameHeightSpec = MeasureSpec.makeMeasureSpec(rightSongNameHeight,
				MeasureSpec.UNSPECIFIED);
		int rightSongNameWidthSpec = MeasureSpec.makeMeasureSpec(rightSongNameWidth,
				MeasureSpec.EXACTLY);
		renqiSongNames[1].measure(rightSongNameWidthSpec, rightSongNameHeightSpec);

		android.widget.FrameLayout.LayoutParams leftShadowLp = (android.widget.FrameLayout.LayoutParams) shadows[0]
				.getLayoutParams();
		// A shadow is a full cell wide and half a cell width high, for example 179 for a 359-wide
		// cell.
		int leftShadowWidth = (int) ((measuredWidth - spacing * lineCount) / 2.0f);
		int leftShadowHeight = (int) ((measuredWidth - spacing * lineCount)
				/ 2.0f / 2);
		int leftShadowWidthSpec = MeasureSpec.makeMeasureSpec(leftShadowWidth,
				MeasureSpec.EXACTLY);
		int leftShadowHeightSpec = MeasureSpec.makeMeasureSpec(leftShadowHeight,
				MeasureSpec.EXACTLY);
		shadows[0].measure(leftShadowWidthSpec, leftShadowHeightSpec);

		android.widget.FrameLayout.LayoutParams rightShadowLp = (android.widget.FrameLayout.LayoutParams) shadows[1]
				.getLayoutParams();
		int rightShadowWidth = (int) ((measuredWidth - spacing * lineCount) / 2.0f);
		int rightShadowHeight = (int) ((measuredWidth - spacing * lineCount)
				/ 2.0f / 2);
		int rightShadowWidthSpec = MeasureSpec.makeMeasureSpec(rightShadowWidth,
				MeasureSpec.EXACTLY);
		int rightShadowHeightSpec = MeasureSpec.makeMeasureSpec(rightShadowHeight,
				MeasureSpec.EXACTLY);
		shadows[1].measure(rightShadowWidthSpec, rightShadowHeightSpec);

		android.widget.FrameLayout.LayoutParams leftLineLp = (android.widget.FrameLayout.LayoutParams) lines[0]
				.getLayoutParams();
		// Unlike the texts, the divider is measured at exactly the height in its layout params.
		int leftLineHeight = leftLineLp.height;
		int leftLineWidth = renqiImages[0].getMeasuredWidth() - padding * 2;
		int leftLineHeightSpec = MeasureSpec.makeMeasureSpec(leftLineHeight,
				MeasureSpec.EXACTLY);
		int leftLineWidthSpec = MeasureSpec.makeMeasureSpec(leftLineWidth,
				MeasureSpec.EXACTLY);
		lines[0].measure(leftLineWidthSpec, leftLineHeightSpec);

		android.widget.FrameLayout.LayoutParams rightLineLp = (android.widget.FrameLayout.LayoutParams) lines[1]
				.getLayoutParams();
		int rightLineHeight = rightLineLp.height;
		int rightLineWidth = renqiImages[1].getMeasuredWidth() - padding * 2;
		int rightLineHeightSpec = MeasureSpec.makeMeasureSpec(rightLineHeight,
				MeasureSpec.EXACTLY);
		int rightLineWidthSpec = MeasureSpec.makeMeasureSpec(rightLineWidth,
				MeasureSpec.EXACTLY);
		lines[1].measure(rightLineWidthSpec, rightLineHeightSpec);

		android.widget.FrameLayout.LayoutParams leftNameLp = (android.widget.FrameLayout.LayoutParams) renqiNames[0].getLayoutParams();
		int leftNameHeight = leftNameLp.height;
		int leftNameWidth = renqiImages[0].getMeasuredWidth()
				- padding * 2;
		int leftNameHeightSpec = MeasureSpec.makeMeasureSpec(leftNameHeight,
				MeasureSpec.UNSPECIFIED);
		int leftNameWidthSpec = MeasureSpec.makeMeasureSpec(leftNameWidth,
				MeasureSpec.EXACTLY);
		renqiNames[0].measure(leftNameWidthSpec, leftNameHeightSpec);

		android.widget.FrameLayout.LayoutParams rightNameLp = (android.widget.FrameLayout.LayoutParams) renqiNames[1]
				.getLayoutParams();
		int rightNameHeight = rightNameLp.height;
		int rightNameWidth = renqiImages[1].getMeasuredWidth() - padding * 2;
		int rightNameHeightSpec = MeasureSpec.makeMeasureSpec(rightNameHeight,
				MeasureSpec.UNSPECIFIED);
		int rightNameWidthSpec = MeasureSpec.makeMeasureSpec(rightNameWidth,
				MeasureSpec.EXACTLY);
		renqiNames[1].measure(rightNameWidthSpec, rightNameHeightSpec);

	}

	/**
	 * 主要布局renqiImage和renqiText的排列，1个或者2个时
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Cells are placed left to right; with the 720 example, the left cell starts at 0 and the
		// right one at 359 + 2 = 361.
		int nextL = 0; // Position of next left image
		for (int i = 0; i < 2; i++) { // Place the images
			// Every child is offset down by spacing, which is why the measured height adds one
			// spacing.
			final int top = spacing;// Child top
			final int left = nextL;// Child left
			// 布局renqiImages[i]
			renqiImages[i].layout(left, top, left
					+ renqiImages[i].getMeasuredWidth(),
					top + renqiImages[i].getMeasuredHeight());

			// The shadow starts one shadow height below the cell top and is one shadow height
			// tall.
			shadows[i].layout(left,
					top + shadows[i].getMeasuredHeight(),
					left + shadows[i].getMeasuredWidth(),
					top + shadows[i].getMeasuredHeight() * 2);

			// 布局renqiLable位置

			int songNameBottom = top + renqiImages[i].getMeasuredHeight()
					- padding;

			// The song title's bottom sits padding above the image bottom, and it is indented by
			// padding from the cell's left edge.
			renqiSongNames[i].layout(left + padding, songNameBottom
					- renqiSongNames[i].getMeasuredHeight(),
					left + padding + renqiSongNames[i].getMeasuredWidth(),
					songNameBottom);

			// The divider sits directly on top of the song title and spans the image width less
			// padding on each side.
			int lineBottom = songNameBottom
					- renqiSongNames[i].getMeasuredHeight();
			lines[i].layout(left + padding, lineBottom
					- lines[i].getMeasuredHeight(),
					left + padding + renqiImages[i].getMeasuredWidth() - padding
							* 2, lineBottom);

			// The user name sits directly on top of the divider, completing the bottom-up stack of
			// title, line and name.
			int nameBottom = lineBottom - lines[i].getMeasuredHeight();
			renqiNames[i].layout(left + padding, nameBottom
					- renqiNames[i].getMeasuredHeight(),
					left + padding + renqiNames[i].getMeasuredWidth(),
					nameBottom);

			// Advances by one cell width plus the gap, so the right cell begins after the spacing.
			nextL += renqiImages[i].getMeasuredWidth() + spacing * 1;// next
																		// left
		}
	}

	/** 引用用view */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Find the images

		for (int i = 0; i < 2; i++) {
			// Children found from the inflated XML replace the array slots and are brought to the
			// front in a fixed z order.
			renqiImages[i] = (BaseImageView) findViewById(renqiImageIds[i]);
			if (renqiImages[i] == null
					|| !(renqiImages[i] instanceof BaseImageView)) {
				throw new IllegalArgumentException(
						"the mRenqiImage[i] attr must refer to an existing BasicImageView");
			}

			renqiNames[i] = (TextView) findViewById(renqiNameIds[i]);
			if (renqiNames[i] == null || !(renqiNames[i] instanceof TextView)) {
				throw new IllegalArgumentException(
						"the mRenqiName[i] attr must refer to an existing TextView");
			}

			renqiSongNames[i] = (TextView) findViewById(renqiSongNameIds[i]);
			if (renqiSongNames[i] == null
					|| !(renqiSongNames[i] instanceof TextView)) {
				throw new IllegalArgumentException(
						"the mRenqiSongName[i] attr must refer to an existing TextView");
			}
			// Line and shadow lookups are not checked, unlike the three lookups above.
			lines[i] = (TextView) findViewById(lineIds[i]);

			shadows[i] = (TextView) findViewById(shadowIds[i]);

			// The view brought to the front last draws on top, so the song name ends up uppermost.
			// The image then draws above the shadow and the line.
			shadows[i].bringToFront();
			lines[i].bringToFront();
			renqiImages[i].bringToFront();
			renqiNames[i].bringToFront();
			renqiSongNames[i].bringToFront();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Adds nothing to the default drawing.
		super.onDraw(canvas);
	}

	/** 公共的数据绑定 */
	public void bindEntities(ArrayList<LocationHotMusicEntity> renqiList,
			int position) {
		// Row position covers entries position * 2 and position * 2 + 1. If the row has no first
		// entry, nothing is changed, including the tag.
		if (renqiList != null && position >= 0 && position * 2 < renqiList.size()) {
			for (int i = 0; i < 2; i++) {
				// Example: a list of 3 entries at position 1 fills the left cell from entry 2. The
				// right cell falls to the else branch and is hidden.
				if ((position * 2 + i) < renqiList.size()) {
					renqiEntities[i] = renqiList.get(position * 2 + i);
					// A null entry in the list leaves that cell's views as they were.
					if (renqiEntities[i] != null) {
						renqiNames[i]
								.setText((renqiEntities[i].getUsernick() == null) ? ""
										: renqiEntities[i].getUsernick());
						renqiNames[i].setVisibility(View.VISIBLE);
						// posLower is the index of the first '-', or -1 when the title is null.
						int posLower = (renqiEntities[i].getSongTitle() == null) ? -1
								: renqiEntities[i].getSongTitle().indexOf('-');
						
						int posUnderline = -1;
						// An underscore is considered only when '-' is at index 3, and only when
						// the first '_' is at index 11. In every other case posUnderline stays -1.
						if(posLower == 3){
							posUnderline = (renqiEntities[i].getSongTitle() == null) ? -1
									: renqiEntities[i].getSongTitle().indexOf('_');
							posUnderline = (posUnderline == 11) ? renqiEntities[i].getSongTitle().indexOf('_') : -1;	
						}
						// Titles without ".mp3" are shown whole, or as empty text when null.
						int posMp3 = (renqiEntities[i].getSongTitle() == null) ? -1
								: renqiEntities[i].getSongTitle().indexOf(".mp3");
						// Example: "abc-defghij_Song.mp3" has '-' at 3 and '_' at 11, so "Song" is
						// shown. "abc-Song.mp3" also gives "Song", and "Song.mp3" is shown from
						// index 0 as "Song".
						if (posMp3 != -1) {
							// 标题形如 "xxx-..."时去掉前缀，若第11位是'_'则去到'_'为止
							renqiSongNames[i].setText(renqiEntities[i]
									.getSongTitle().substring(
											(posLower != 3) ? 0
													: (posUnderline == 11) ? posUnderline + 1
															: posLower + 1, posMp3));
						} else if (renqiEntities[i].getSongTitle() != null) {
							renqiSongNames[i]
									.setText(renqiEntities[i].getSongTitle());
						} else {
							renqiSongNames[i].setText("");
						}
						renqiSongNames[i].setVisibility(View.VISIBLE);
						setRenqiBitmap(i);

						// A bound cell hides its shadow, even though onLayout still gives it a
						// position.
						shadows[i].setVisibility(View.GONE);
						
					
						renqiImages[i].setVisibility(View.VISIBLE);
				
						
					}
				} else {
					// The cell past the end of the list keeps its previous text but becomes
					// invisible, so it still takes up its space.
					renqiEntities[i] = null;
					
					renqiImages[i].setVisibility(View.INVISIBLE);
					renqiNames[i].setVisibility(View.INVISIBLE);
					renqiSongNames[i].setVisibility(View.INVISIBLE);
					shadows[i].setVisibility(View.INVISIBLE);
					
				}
			}
			// The row position is also stored as the view tag.
			this.renqiItemId = position;
			setTag(Integer.valueOf(renqiItemId));
		}
	}

	/** 通过imageLoader显示图片 */
	public void setRenqiBitmap(int position) {
		// A null entity or a missing picture gives a null url, which is passed on to loadUrl as
		// is.
		ImageSource is = (renqiEntities[position] == null) ? null
				: renqiEntities[position].getThemePic320();
		String url = (is == null) ? null : is.toString();
		renqiImages[position]
				.loadUrl(url, placeholders[position], 0, 0, true, 3000);
	}
}
