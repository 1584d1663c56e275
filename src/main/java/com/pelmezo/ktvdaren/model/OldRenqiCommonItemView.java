/*
 * Shows up to three media entries side by side in one row, each as a square image with a shadow
 * strip over its lower half and, stacked upwards from the image bottom, a song name, a divider
 * line and a name. The children come from one of two paths: the one-argument constructor builds
 * them in code, while XML inflation goes through the attribute constructor, which reads fifteen
 * child ids, and then through onFinishInflate, which looks those ids up. onMeasure derives every
 * size from the given width, and onLayout places the slots left to right from those sizes.
 * bindPage fills the three slots from one page of a list and hides slots past the list's end.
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

import java.util.ArrayList;

public class OldRenqiCommonItemView extends FrameLayout
{
	private String logTag = "RenqiCommonItemViewLOG";
	/**
	 * Child view ids read from the styled attributes in the attribute constructor and resolved in
	 * onFinishInflate; the index is the slot, from 0 on the left to 2 on the right.
	 */
	private int[] renqiImageIds = new int[3];
	private int[] renqiNameIds = new int[3];
	private int[] renqiSongNameIds = new int[3];
	private int[] renqiLineIds = new int[3];
	private int[] renqiShadowIds = new int[3];
	/**
	 * Page index passed to the last bindPage call that got past its guard; it is also stored as
	 * the view tag.
	 */
	private int renqiItemId;
	private BaseImageView[] renqiImages = new BaseImageView[3];
	private TextView[] renqiNames = new TextView[3];
	private TextView[] renqiSongNames = new TextView[3];
	private TextView[] renqiLines = new TextView[3];
	private TextView[] renqiShadows = new TextView[3];
    /**
     * Entries currently bound to the three slots; a slot holds null after bindPage hides it.
     */
    private com.pelmezo.ktvdarenlib.model.MediaDetail[] renqiEntities = new com.pelmezo.ktvdarenlib.model.MediaDetail[3];

	int itemGap;
	int itemPadding;
	int viewWidth;
	int viewHeight;
	/**
	 * Both dp values become pixels in onMeasure, rounded to the nearest pixel with + 0.5f.
	 */
	final int minGapDp = 1;
	final int paddingDp = 6;
    float displayScale = getResources().getDisplayMetrics().density;
    final float density = getResources().getDisplayMetrics().density;

	/**
	 * Builds all fifteen children in code and adds them in the order image, shadow, name, song
	 * name, line for each slot.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public OldRenqiCommonItemView(Context context)
	{
		super(context);
		for (int i = 0; i < 3; i++) {
			renqiImages[i] = new BaseImageView(getContext());
			renqiImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
            renqiImages[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.default_renqi_small));
			// These params go to the shadow view only; the image gets no layout params here, and
			// onMeasure gives it exact sizes anyway.
			LayoutParams renqiImageLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);			

			renqiShadows[i] = new TextView(getContext());
			renqiShadows[i].setBackgroundResource(R.drawable.recommend_item_shadow);
			renqiShadows[i].setLayoutParams(renqiImageLp);

			renqiNames[i] = new TextView(getContext());
			if (renqiNames[i] == null || !(renqiNames[i] instanceof TextView)) {
				throw new IllegalArgumentException("the mRenqiName[i] attr must refer to an existing TextView");
			}
			LayoutParams renqiNameLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			renqiNames[i].setLayoutParams(renqiNameLp);
			renqiNames[i].setMaxLines(1);
			// getDimension returns pixels, and setTextSize reads its argument as sp, so dividing
			// by density gives the dimension's size at the default font scale.
			renqiNames[i].setTextSize(getResources().getDimension(R.dimen.kongjian_smallfontsize) / displayScale);
			renqiNames[i].setTextColor(getResources().getColor(R.color.topbarfontcolor));
			renqiNames[i].setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
			renqiNames[i].setShadowLayer(1, 0, 1, 0xB0000000);

			renqiNames[i].setDrawingCacheEnabled(true);

            // Line height is the dimension in pixels, truncated to an int; onMeasure later
            // measures the line at exactly this height.
            LayoutParams renqiLineLp = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(this.getResources().getDimension(R.dimen.kongjian_linesize)));
			renqiLines[i] = new TextView(getContext());
			renqiLines[i].setBackgroundColor(getResources().getColor(R.color.RenqiLine));
			renqiLines[i].setLayoutParams(renqiLineLp);

			renqiSongNames[i] = new TextView(getContext());
			if (renqiSongNames[i] == null || !(renqiSongNames[i] instanceof TextView)) {
				throw new IllegalArgumentException("the mRenqiSongName[i] attr must refer to an existing TextView");
			}
			// The song name shares the name's LayoutParams object, so changing the params of one
			// changes both.
			renqiSongNames[i].setLayoutParams(renqiNameLp);
			renqiSongNames[i].setMaxLines(1);
			renqiSongNames[i].setTextSize(getResources().getDimension(R.dimen.kongjian_smallfontsize) / displayScale);
			renqiSongNames[i].setTextColor(getResources().getColor(R.color.topbarfontcolor));
			renqiSongNames[i].setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
			renqiSongNames[i].setShadowLayer(1, 0, 1, 0xB0000000);

			renqiSongNames[i].setDrawingCacheEnabled(true);

			// Children added later are drawn on top, so within each slot the line is drawn over
			// the two texts, the shadow and the image.
			addView(renqiImages[i]);
			addView(renqiShadows[i]);
			addView(renqiNames[i]);
			addView(renqiSongNames[i]);
            addView(renqiLines[i]);
		}
		// Only the images get ids; the other children of this path have none.
		renqiImages[0].setId(R.id.renqi_item_left);
		renqiImages[1].setId(R.id.renqi_item_center);
		renqiImages[2].setId(R.id.renqi_item_right);
	}

	/**
	 * Reads the child ids by position in the OldRenqiCommonItemView styleable: 0-2 images, 3-5
	 * names, 6-8 song names, 9-11 lines, 12-14 shadows; the nine image and text ids must be
	 * non-zero or construction fails.
	 */
	public OldRenqiCommonItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OldRenqiCommonItemView, 0, 0);

		renqiImageIds[0] = a.getResourceId(0, 0);
		if (renqiImageIds[0] == 0) {
			throw new IllegalArgumentException("The mRenqiImageId[0] attribute is required and must refer to a valid child.");
		}
		renqiImageIds[1] = a.getResourceId(1, 0);
		if (renqiImageIds[1] == 0) {
			throw new IllegalArgumentException("The mRenqiImageId[1] attribute is required and must refer to a valid child.");
		}
		renqiImageIds[2] = a.getResourceId(2, 0);
		if (renqiImageIds[2] == 0) {
			throw new IllegalArgumentException("The mRenqiImageId[2] attribute is required and must refer to a valid child.");
		}

		renqiNameIds[0] = a.getResourceId(3, 0);
		if (renqiNameIds[0] == 0) {
			throw new IllegalArgumentException("The mRenqiNameId[0] attribute is required and must refer to a valid child.");
		}
		renqiNameIds[1] = a.getResourceId(4, 0);
		if (renqiNameIds[1] == 0) {
			throw new IllegalArgumentException("The mRenqiNameId[1] attribute is required and must refer to a valid child.");
		}
		renqiNameIds[2] = a.getResourceId(5, 0);
		if (renqiNameIds[2] == 0) {
			throw new IllegalArgumentException("The mRenqiNameId[2] attribute is required and must refer to a valid child.");
		}

		renqiSongNameIds[0] = a.getResourceId(6, 0);
		if (renqiSongNameIds[0] == 0) {
			throw new IllegalArgumentException("The mRenqiSongNameId[0] attribute is required and must refer to a valid child.");
		}
		renqiSongNameIds[1] = a.getResourceId(7, 0);
		if (renqiSongNameIds[1] == 0) {
			throw new IllegalArgumentException("The mRenqiSongNameId[1] attribute is required and must refer to a valid child.");
		}
		renqiSongNameIds[2] = a.getResourceId(8, 0);
		if (renqiSongNameIds[2] == 0) {
			throw new IllegalArgumentException("The mRenmRenqiSongNameIdqiNameId[2] attribute is required and must refer to a valid child.");
		}

		// Line and shadow ids have no zero check and default to 0.
		renqiLineIds[0] = a.getResourceId(9, 0);
		renqiLineIds[1] = a.getResourceId(10, 0);
		renqiLineIds[2] = a.getResourceId(11, 0);

        renqiShadowIds[0] = a.getResourceId(12, 0);
        renqiShadowIds[1] = a.getResourceId(13, 0);
        renqiShadowIds[2] = a.getResourceId(14, 0);
		// The TypedArray must not be read after recycle, so all fifteen ids are copied out first.
		a.recycle();
	}

	/**
	 * Returns the field's own array, so a caller that writes to it changes the ids this view looks
	 * up.
	 */
	public int[] getRenqiImageId()
	{
		return this.renqiImageIds;
	}

	public void setRenqiImageId(int[] imageId)
	{
		// The ids are only used in onFinishInflate, so a call made after inflation does not change
		// the children already looked up.
		this.renqiImageIds = imageId;
	}

	public ImageView[] getRenqiImage()
	{
		return this.renqiImages;
	}

	public ImageView getRenqiImageAt(int index)
	{
		// Indexes outside 0..2 give null instead of throwing.
		return ((0 <= index && index < 3) ? this.renqiImages[index] : null);
	}

	public int getRenqiItemId()
	{
		return this.renqiItemId;
	}

	public void setRenqiItemId(int id)
	{
		this.renqiItemId = id;
	}

    public com.pelmezo.ktvdarenlib.model.MediaDetail[] getRenqiEntity()
	{
		return this.renqiEntities;
	}

    public com.pelmezo.ktvdarenlib.model.MediaDetail getRenqiEntityAt(int index)
	{
		return ((0 <= index && index < 3) ? this.renqiEntities[index] : null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Example at density 2.0 and width 720: itemGap is (int)(2.5) = 2, itemPadding is
		// (int)(12.5) = 12, and viewHeight is (int)(716 / 3 + 2) = 240, one image height plus the
		// top gap.
		itemGap = (int) (minGapDp * density + 0.5f);
		itemPadding = (int) (paddingDp * density + 0.5f);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = (int) ((viewWidth - itemGap * 2) / 3.0f + itemGap * 1);
		setMeasuredDimension(viewWidth, viewHeight);

		{
			// all three images share the height of the left one
			int imageWidth = (int) ((viewWidth - itemGap * 2) / 3.0f);
			int imageHeight = imageWidth;
			int imageWidthSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
			int imageHeightSpec = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
			renqiImages[0].measure(imageWidthSpec, imageHeightSpec);

			// The middle image takes half of what is left after the left image and two gaps: (720
			// - 240 - 2) / 2 = 239 in the example.
			imageWidth = (int) ((viewWidth - (renqiImages[0].getMeasuredWidth() + itemGap * 1) - itemGap * 1) / 2.0f);
			imageWidthSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
			renqiImages[1].measure(imageWidthSpec, imageHeightSpec);

			// The right image takes the exact remainder, so truncation loss ends up here and the
			// row always fills viewWidth: 720 - 240 - 241 = 239.
			imageWidth = viewWidth - (renqiImages[0].getMeasuredWidth() + itemGap * 1) - (renqiImages[1].getMeasuredWidth() + itemGap * 1);
			imageWidthSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
			renqiImages[2].measure(imageWidthSpec, imageHeightSpec);
		}

		{
			// The layout-param height is WRAP_CONTENT (-2); in UNSPECIFIED mode the size in the spec
			// is ignored, so the text takes its natural one-line height.
			int nameHeight = ((LayoutParams) renqiSongNames[0].getLayoutParams()).height;
			// The text is inset by itemPadding on both sides of its own image, e.g. 238 - 24 = 214
			// wide for the left slot.
			int nameWidth = renqiImages[0].getMeasuredWidth() - itemPadding * 2;
			int nameHeightSpec = MeasureSpec.makeMeasureSpec(nameHeight, MeasureSpec.UNSPECIFIED);
			int nameWidthSpec = MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY);
			renqiSongNames[0].measure(nameWidthSpec, nameHeightSpec);

			nameHeight = ((LayoutParams) renqiSongNames[1].getLayoutParams()).height;
			nameWidth = renqiImages[1].getMeasuredWidth() - itemPadding * 2;
			nameHeightSpec = MeasureSpec.makeMeasureSpec(nameHeight, MeasureSpec.UNSPECIFIED);
			nameWidthSpec = MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY);
			renqiSongNames[1].measure(nameWidthSpec, nameHeightSpec);

			nameHeight = ((LayoutParams) renqiSongNames[2].getLayoutParams()).height;
			nameWidth = renqiImages[2].getMeasuredWidth() - itemPadding * 2;
			nameHeightSpec = MeasureSpec.makeMeasureSpec(nameHeight, MeasureSpec.UNSPECIFIED);
			nameWidthSpec = MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY);
			renqiSongNames[2].measure(nameWidthSpec, nameHeightSpec);
		}

        {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) renqiShadows[0].getLayoutParams();
            // Each shadow is measured with the left image's width and half of it as height,
            // whatever its own slot's width: 238 by 119 in the example.
            int imageWidth = (int) ((viewWidth - itemGap * 2) / 3.0f);
            int imageHeight = (int) ((viewWidth - itemGap * 2) / 3.0f / 2.0f);

            int imageWidthSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
            int imageHeightSpec = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
            renqiShadows[0].measure(imageWidthSpec, imageHeightSpec);
        }

        {
            LayoutParams layoutParams = (LayoutParams) renqiShadows[1].getLayoutParams();
            int imageWidth = (int) ((viewWidth - itemGap * 2) / 3.0f);
            int imageHeight = (int) ((viewWidth - itemGap * 2) / 3.0f / 2.0f);

            int imageWidthSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
            int imageHeightSpec = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
            renqiShadows[1].measure(imageWidthSpec, imageHeightSpec);
        }

        {
            LayoutParams layoutParams = (LayoutParams) renqiShadows[2].getLayoutParams();
            int imageWidth = (int) ((viewWidth - itemGap * 2) / 3.0f);
            int imageHeight = (int) ((viewWidth - itemGap * 2) / 3.0f / 2.0f);

            int imageWidthSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
            int imageHeightSpec = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
            renqiShadows[2].measure(imageWidthSpec, imageHeightSpec);
        }

		{
			int lineHeight = ((LayoutParams) renqiLines[0].getLayoutParams()).height;
			// The width comes from the line's previous measurement; onLayout does not use it and
			// takes the line's horizontal extent from the image width instead.
			int lineWidth = renqiLines[0].getMeasuredWidth() - itemPadding * 2;
			int lineHeightSpec = MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY);
			int lineWidthSpec = MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY);
			renqiLines[0].measure(lineWidthSpec, lineHeightSpec);

			lineHeight = ((LayoutParams) renqiLines[1].getLayoutParams()).height;
			lineWidth = renqiLines[1].getMeasuredWidth() - itemPadding * 2;
			lineHeightSpec = MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY);
			lineWidthSpec = MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY);
			renqiLines[1].measure(lineWidthSpec, lineHeightSpec);

			lineHeight = ((LayoutParams) renqiLines[2].getLayoutParams()).height;
			lineWidth = renqiLines[2].getMeasuredWidth() - itemPadding * 2;
			lineHeightSpec = MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY);
			lineWidthSpec = MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY);
			renqiLines[2].measure(lineWidthSpec, lineHeightSpec);
		}

		{
			// Names are measured like the song names, inset by itemPadding within their own image.
			int nameHeight = ((LayoutParams) renqiNames[0].getLayoutParams()).height;
			int nameWidth = renqiImages[0].getMeasuredWidth() - itemPadding * 2;
			int nameHeightSpec = MeasureSpec.makeMeasureSpec(nameHeight, MeasureSpec.UNSPECIFIED);
			int nameWidthSpec = MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY);
			renqiNames[0].measure(nameWidthSpec, nameHeightSpec);

			nameHeight = ((LayoutParams) renqiNames[1].getLayoutParams()).height;
			nameWidth = renqiImages[1].getMeasuredWidth() - itemPadding * 2;
			nameHeightSpec = MeasureSpec.makeMeasureSpec(nameHeight, MeasureSpec.UNSPECIFIED);
			nameWidthSpec = MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY);
			renqiNames[1].measure(nameWidthSpec, nameHeightSpec);

			nameHeight = ((LayoutParams) renqiNames[2].getLayoutParams()).height;
			nameWidth = renqiImages[2].getMeasuredWidth() - itemPadding * 2;
			nameHeightSpec = MeasureSpec.makeMeasureSpec(nameHeight, MeasureSpec.UNSPECIFIED);
			nameWidthSpec = MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY);
			renqiNames[2].measure(nameWidthSpec, nameHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Each slot starts itemGap below the top, matching the extra gap that onMeasure adds to
		// viewHeight.
		final int paddingTop = this.itemGap;
		int upX = 0;
		int upY = 0;
		for (int i = 0; i < 3; i++) {
			upY = paddingTop;
			renqiImages[i].layout(upX, upY, upX + renqiImages[i].getMeasuredWidth(), upY + renqiImages[i].getMeasuredHeight());

            {
                // The shadow runs from one shadow height to two shadow heights below the image
                // top; with shadow height 119 and top 2 it spans 121..240, which ends at the left
                // image's bottom edge.
                renqiShadows[i].layout(upX, upY + renqiShadows[i].getMeasuredHeight(), upX + renqiShadows[i].getMeasuredWidth(), upY + renqiShadows[i].getMeasuredHeight() * 2);
            }

			// stack song name, line and name upwards from the image bottom
			upY += renqiImages[i].getMeasuredHeight() - itemPadding;
			// The song name's bottom sits itemPadding above the image bottom: 2 + 238 - 12 = 228
			// in the example.
			renqiSongNames[i].layout(upX + itemPadding, upY - renqiSongNames[i].getMeasuredHeight(), upX + itemPadding + renqiSongNames[i].getMeasuredWidth(), upY);
			upY -= renqiSongNames[i].getMeasuredHeight();

			// The line's right edge is derived from the image width minus padding, so it matches
			// the text inset.
			renqiLines[i].layout(upX + itemPadding, upY - renqiLines[i].getMeasuredHeight(), upX + itemPadding + (renqiImages[i].getMeasuredWidth() - itemPadding * 2), upY);
			upY -= renqiLines[i].getMeasuredHeight();

			renqiNames[i].layout(upX + itemPadding, upY - renqiNames[i].getMeasuredHeight(), upX + itemPadding + renqiNames[i].getMeasuredWidth(), upY);
			// The next slot starts one gap to the right of this image.
			upX += renqiImages[i].getMeasuredWidth() + this.itemGap * 1;
		}
	}

	/**
	 * Runs after XML inflation and turns the ids read in the attribute constructor into child
	 * references; each image and text must resolve, or an exception is thrown.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		for (int i = 0; i < 3; i++) {
			renqiImages[i] = (BaseImageView) findViewById(renqiImageIds[i]);
			if (renqiImages[i] == null || !(renqiImages[i] instanceof ImageView)) {
				throw new IllegalArgumentException("the mRenqiImage[i] attr must refer to an existing ImageView");
			}

			renqiNames[i] = (TextView) findViewById(renqiNameIds[i]);
			if (renqiNames[i] == null || !(renqiNames[i] instanceof TextView)) {
				throw new IllegalArgumentException("the mRenqiName[i] attr must refer to an existing TextView");
			}

			renqiSongNames[i] = (TextView) findViewById(renqiSongNameIds[i]);
			if (renqiSongNames[i] == null || !(renqiSongNames[i] instanceof TextView)) {
				throw new IllegalArgumentException("the mRenqiSongName[i] attr must refer to an existing TextView");
			}

			renqiLines[i] = (TextView) findViewById(renqiLineIds[i]);

            renqiShadows[i] = (TextView) findViewById(renqiShadowIds[i]);
            // Brings the children found above to the front in a fixed z order; this relies on
            // each lookup returning a view.
            renqiShadows[i].bringToFront();
            // Each bringToFront call moves its view to the top, so after this loop the song name
            // is drawn above the name, the image, the line and the shadow.
            renqiLines[i].bringToFront();
			renqiImages[i].bringToFront();
			renqiNames[i].bringToFront();
			renqiSongNames[i].bringToFront();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}


    /**
     * Treats itemId as a page of three: slot i takes list[itemId * 3 + i]. A null list, a negative
     * id, or a page that starts at or past the list's end leaves the view, its entries and its tag
     * unchanged. Example with 7 elements: page 2 binds element 6 to slot 0 and hides slots 1 and
     * 2, while page 3 changes nothing.
     */
    public void bindPage(ArrayList<com.pelmezo.ktvdarenlib.model.MediaDetail> list, int itemId)
	{
		int index = 0;
		if (list != null && itemId >= 0 && (itemId * 3) < list.size()) {
			for (int i = 0; i < 3; i++) {
				index = itemId * 3 + i;
				if (index < list.size()) {
					renqiEntities[i] = list.get(index);

					// A null element is stored, but the slot's views keep their previous text and
					// visibility.
					if (renqiEntities[i]!=null){
	                    renqiNames[i].setText(renqiEntities[i].getName() == null ? "" : renqiEntities[i].getName());
	                    renqiNames[i].setVisibility(View.VISIBLE);

	                    // skip a prefix ending at '-' (index 3) or '_' (index 11), and cut the ".mp3" suffix
	                    int start = renqiEntities[i].getFileName() == null ? -1 : renqiEntities[i].getFileName().indexOf('-');
	                    // Example: for "abc-1234567_Song.mp3" the '-' is at 3 and the first '_' at
	                    // 11, so start becomes 11 and the shown text is "Song". If '-' is at 3 but
	                    // the first '_' is elsewhere, start stays 3 and the text begins after the
	                    // dash; for any other '-' position, start is -1 and the text begins at 0.
	                    if (start == 3) {
	                        int close = renqiEntities[i].getFileName().indexOf('_');
	                        if (close == 11) {
	                            start = renqiEntities[i].getFileName().indexOf('_');
	                        }
	                    } else {
	                        start = -1;
	                    }

	                    // end is the first ".mp3" occurrence; without one, the full file name is
	                    // shown and the prefix is not skipped.
	                    int end = renqiEntities[i].getFileName() == null ? -1 : renqiEntities[i].getFileName().indexOf(".mp3");
	                    if (end != -1) {
	                        this.renqiSongNames[i].setText(renqiEntities[i].getFileName().substring(start + 1, end));
	                    } else if (renqiEntities[i].getFileName() != null) {
	                        this.renqiSongNames[i].setText(renqiEntities[i].getFileName());
	                    } else {
	                        this.renqiSongNames[i].setText("");
	                    }

	                    this.renqiSongNames[i].setVisibility(View.VISIBLE);

	                    // Called only after the entry has been stored, because setRenqiBitmap
	                    // reads renqiEntities[i].
	                    this.setRenqiBitmap(i);

	                    renqiImages[i].setVisibility(View.VISIBLE);
	                    this.renqiLines[i].setVisibility(View.VISIBLE);
	                    renqiShadows[i].setVisibility(View.VISIBLE);
	                }
				}
				else {
					// Slots past the end of the list are cleared and all five of their views are
					// hidden.
					renqiEntities[i] = null;
                    renqiImages[i].setVisibility(View.INVISIBLE);
                    renqiNames[i].setVisibility(View.INVISIBLE);
                    renqiSongNames[i].setVisibility(View.INVISIBLE);
                    this.renqiLines[i].setVisibility(View.INVISIBLE);
                    this.renqiShadows[i].setVisibility(View.INVISIBLE);
                }
			}
			this.renqiItemId = itemId;
			// The page index is stored as the view tag, boxed as an Integer.
			setTag(this.renqiItemId);
		}
	}
	
    public void setRenqiBitmap(int i)
    {
        // A null entry gives a null image source; the default drawable is passed in either case.
        com.pelmezo.ktvdarenlib.image.ImageSource imageSourece = (renqiEntities[i] == null ? null : renqiEntities[i].getImageSource());
        renqiImages[i].loadImageWithResource(imageSourece, R.drawable.default_renqi_small);
    }
}
