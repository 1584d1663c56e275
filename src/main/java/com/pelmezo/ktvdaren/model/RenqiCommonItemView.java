/*
 * Shows one row of three tiles (left, center, right), each an image with a shadow over its lower
 * half and a nickname, separator line and song title stacked at its bottom. The children are
 * either created by the single-argument constructor or declared in XML; on the XML path the
 * two-argument constructor reads their ids and onFinishInflate looks them up, so they exist only
 * after inflation finishes. onMeasure derives every size from the given width, and onLayout stacks
 * each tile's texts upward from the image's bottom edge. bindEntities fills the tiles from a slice
 * of a list and starts each image load through a per-tile Volley listener. All per-tile arrays
 * share the index 0, 1, 2 for left, center, right.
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
import com.pelmezo.ktvdarenlib.model.HotMusicEntity;

import java.util.ArrayList;

public class RenqiCommonItemView extends FrameLayout {
    private String logTag = "RenqiCommonItemViewLOG";

    // 定位在各个场景的三个推荐图片的资源引用id
    private int[] renqiImageId = new int[3];
    /**
     * Resource ids of each tile's nickname, song title, separator and shadow children, filled only
     * by the two-argument constructor and resolved in onFinishInflate.
     */
    private int[] renqiNameId = new int[3];
    private int[] renqiSongNameId = new int[3];
    private int[] renqiLineId = new int[3];
    private int[] renqiShadowId = new int[3];
	
    // 定位在各个场景的三个推荐图片的引用对象
    private BaseImageView[] renqiImage = new BaseImageView[3];
    private TextView[] renqiName = new TextView[3];// 人气排行榜的用户昵称
    private TextView[] renqiSongName = new TextView[3]; // 人气排行榜的歌曲名称
    /**
     * Thin separator placed by onLayout between the nickname above it and the song title below it.
     */
    private TextView[] renqiLine = new TextView[3];
    /**
     * Darkening strip that onLayout places over the lower half of the tile's image.
     */
    private TextView[] renqiShadow = new TextView[3];

    /**
     * Entity shown in each tile, set by bindEntities and set to null when the list has no element
     * for that slot.
     */
    private HotMusicEntity[] renqiEntity = new HotMusicEntity[3];

    // 保存和人气图片数据请求的操作对象
    private com.android.volley.toolbox.ImageLoader.ImageListener[] renqiImageRequest = new com.android.volley.toolbox.ImageLoader.ImageListener[3];

    /** the position of renqi item */
    private int renqiItemId;

    public int[] getRenqiImageId() {
        return renqiImageId;
    }

    /**
     * The id array is only read in onFinishInflate, so an array set after inflation does not
     * re-resolve the images.
     */
    public void setRenqiImageId(int[] renqiImageId) {
        this.renqiImageId = renqiImageId;
    }

    /**
     * Returns the internal array itself, so writes into it by a caller change which views this row
     * uses.
     */
    public ImageView[] getRenqiImage() {
        return renqiImage;
    }

    /**
     * Positions outside 0..2 return null instead of throwing.
     */
    public ImageView getRenqiImageAt(int pos) {
        if (pos >= 0 && pos < 3) {
            return renqiImage[pos];
        }

        return null;
    }

    public int getRenqiItemId() {
        return renqiItemId;
    }

    public void setRenqiItemId(int recId) {
        renqiItemId = recId;
    }

    public HotMusicEntity[] getRenqiEntity() {
        return renqiEntity;
    }

    /**
     * Positions outside 0..2 return null. A slot that bindEntities found empty also returns null.
     */
    public HotMusicEntity getRenqiEntityAt(int pos) {
        if (pos >= 0 && pos < 3) {
            return renqiEntity[pos];
        }

        return null;
    }

    /**
     * Read while fields are initialized, which happens after the View constructor has attached the
     * context, so getResources() is usable here.
     */
    float density = getResources().getDisplayMetrics().density;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RenqiCommonItemView(Context context) {
        super(context);

        for (int i = 0; i < 3; i++) {
            renqiImage[i] = new BaseImageView(getContext());
            if (renqiImage[i] == null || !(renqiImage[i] instanceof ImageView)) {
                throw new IllegalArgumentException("the mRenqiImage[i] attr must refer to an existing ImageView");
            }

            renqiImage[i].setScaleType(ImageView.ScaleType.FIT_XY);
            // The placeholder background stays visible behind the image until a bitmap is loaded.
            renqiImage[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.default_renqi_small));

            // Width is replaced in onMeasure; this object is reused for the shadow only, since
            // layoutParam is reassigned for the line further down.
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            renqiShadow[i] = new TextView(getContext());
            renqiShadow[i].setBackgroundResource(R.drawable.recommend_item_shadow);
            renqiShadow[i].setLayoutParams(layoutParam);
            
            renqiName[i] = new TextView(getContext());
            if (renqiName[i] == null || !(renqiName[i] instanceof TextView)) {
                throw new IllegalArgumentException("the mRenqiName[i] attr must refer to an existing TextView");
            }

            // shared by the name and the song name
            FrameLayout.LayoutParams textParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            renqiName[i].setLayoutParams(textParam);
            renqiName[i].setMaxLines(1);
            // getDimension returns pixels while setTextSize(float) expects scaled pixels, so
            // dividing by density converts back. For example, a 12dp dimension on a density-2
            // screen gives 24px, and 24 / 2 sets 12.
            renqiName[i].setTextSize((getResources().getDimension(R.dimen.kongjian_smallfontsize)) / density);
            renqiName[i].setTextColor(getResources().getColor(R.color.topbarfontcolor));
            renqiName[i].setTypeface(Typeface.MONOSPACE, 0);
            // Draws a 1px-blur drop shadow one pixel below the text in a mostly opaque black.
            renqiName[i].setShadowLayer(1.0f, 0.0f, 1.0f, 0xB0000000);
            renqiName[i].setDrawingCacheEnabled(true);
            // The fixed line thickness set here is what onMeasure reads back from params.height to
            // size the separator exactly.
            layoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (getResources().getDimension(R.dimen.kongjian_linesize)));
            renqiLine[i] = new TextView(getContext());
            renqiLine[i].setBackgroundColor(getResources().getColor(R.color.RenqiLine));
            renqiLine[i].setLayoutParams(layoutParam);

            renqiSongName[i] = new TextView(getContext());
            if (renqiSongName[i] == null || !(renqiSongName[i] instanceof TextView)) {
                throw new IllegalArgumentException("the mRenqiSongName[i] attr must refer to an existing TextView");
            }

            renqiSongName[i].setLayoutParams(textParam);
            renqiSongName[i].setMaxLines(1);
            renqiSongName[i].setTextSize((getResources().getDimension(R.dimen.kongjian_smallfontsize)) / density);
            renqiSongName[i].setTextColor(getResources().getColor(R.color.topbarfontcolor));
            renqiSongName[i].setTypeface(Typeface.MONOSPACE, 0);
            renqiSongName[i].setShadowLayer(1.0f, 0.0f, 1.0f, 0xB0000000);
            renqiSongName[i].setDrawingCacheEnabled(true);

            this.addView(renqiImage[i]);
            this.addView(renqiShadow[i]);
            this.addView(renqiName[i]);
            this.addView(renqiSongName[i]);
            this.addView(renqiLine[i]);
        }
        
        // Distinct ids let the three tiles be told apart, for example in click handling or view
        // lookups by id.
        renqiImage[0].setId(R.id.renqi_item_left);
        renqiImage[1].setId(R.id.renqi_item_center);
        renqiImage[2].setId(R.id.renqi_item_right);

        // One listener per tile is created up front and reused for every load. Each listener shows
        // default_renqi_small both while loading and on error.
        for (int i = 0; i < renqiImageRequest.length; i++) {
            renqiImageRequest[i] = com.android.volley.toolbox.ImageLoader.getImageListener(renqiImage[i], R.drawable.default_renqi_small, R.drawable.default_renqi_small);
        }
    }

    /**
     * XML path: this only records child ids, because the children are not inflated yet. Indices
     * 0–8 (images, nicknames, song titles) are required, and an absent one throws. Indices 9–14
     * (lines, shadows) are stored as read.
     */
    public RenqiCommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attribute indices follow the order of R.styleable.RenqiCommonItemView
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.RenqiCommonItemView, 0, 0);
        // getResourceId returns its default of 0 when the attribute is absent, so 0 means the
        // attribute is missing.
        renqiImageId[0] = styledAttributes.getResourceId(0, 0);
        if (renqiImageId[0] == 0) {
            throw new IllegalArgumentException("The mRenqiImageId[0] attribute is required and must refer to a valid child.");
        }
        renqiImageId[1] = styledAttributes.getResourceId(1, 0);
        if (renqiImageId[1] == 0) {
            throw new IllegalArgumentException("The mRenqiImageId[1] attribute is required and must refer to a valid child.");
        }
        renqiImageId[2] = styledAttributes.getResourceId(2, 0);
        if (renqiImageId[2] == 0) {
            throw new IllegalArgumentException("The mRenqiImageId[2] attribute is required and must refer to a valid child.");
        }
        renqiNameId[0] = styledAttributes.getResourceId(3, 0);
        if (renqiNameId[0] == 0) {
            throw new IllegalArgumentException("The mRenqiNameId[0] attribute is required and must refer to a valid child.");
        }
        renqiNameId[1] = styledAttributes.getResourceId(4, 0);
        if (renqiNameId[1] == 0) {
            throw new IllegalArgumentException("The mRenqiNameId[1] attribute is required and must refer to a valid child.");
        }
        renqiNameId[2] = styledAttributes.getResourceId(5, 0);
        if (renqiNameId[2] == 0) {
            throw new IllegalArgumentException("The mRenqiNameId[2] attribute is required and must refer to a valid child.");
        }
        renqiSongNameId[0] = styledAttributes.getResourceId(6, 0);
        if (renqiSongNameId[0] == 0) {
            throw new IllegalArgumentException("The mRenqiSongNameId[0] attribute is required and must refer to a valid child.");
        }
        renqiSongNameId[1] = styledAttributes.getResourceId(7, 0);
        if (renqiSongNameId[1] == 0) {
            throw new IllegalArgumentException("The mRenqiSongNameId[1] attribute is required and must refer to a valid child.");
        }
        renqiSongNameId[2] = styledAttributes.getResourceId(8, 0);
        if (renqiSongNameId[2] == 0) {
            throw new IllegalArgumentException("The mRenmRenqiSongNameIdqiNameId[2] attribute is required and must refer to a valid child.");
        }
        // Separator and shadow ids are not validated here. A missing one stays 0 and is still
        // looked up and used in onFinishInflate.
        renqiLineId[0] = styledAttributes.getResourceId(9, 0);
        renqiLineId[1] = styledAttributes.getResourceId(10, 0);
        renqiLineId[2] = styledAttributes.getResourceId(11, 0);
        renqiShadowId[0] = styledAttributes.getResourceId(12, 0);
        renqiShadowId[1] = styledAttributes.getResourceId(13, 0);
        renqiShadowId[2] = styledAttributes.getResourceId(14, 0);
        // Every value has already been copied into the id arrays, so the TypedArray can be handed
        // back to the system.
        styledAttributes.recycle();
    }

    /** the gap between items */
    int itemGap;
    /** the view height; */
    int itemHeight;
    /** the view width */
    int viewWidth;
    /** the spacing factor */
    final int spacingFactor = 1;
    /**
     * The inner padding in dp, converted to pixels as innerPadding.
     */
    final int paddingDp = 6;
    /** padding inside each item */
    int innerPadding;

    /** pixel density */
    final float pixelDensity = getResources().getDisplayMetrics().density;

    /**
     * Ignores the height spec and derives everything from the width. For example, width 1080 at
     * density 3 gives itemGap 3 and innerPadding 18, image width (1080 - 6) / 3 = 358, and row
     * height 358 + 3 = 361.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemGap = (int) ((spacingFactor * pixelDensity) + 0.5f);
        innerPadding = (int) ((paddingDp * pixelDensity) + 0.5f);

        // 计算宽度和高度
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Row height is one tile plus one gap, matching onLayout, which places each image at y =
        // itemGap.
        itemHeight = (int) ((viewWidth - 2 * itemGap) / (float)3 + itemGap * spacingFactor);

        setMeasuredDimension(viewWidth, itemHeight);

        // 计算图片宽度和高度
        int imageWidth = (int) ((viewWidth - 2 * itemGap) / (float)3);
        // Images are square: both specs use the left tile's width, so all three images get that
        // height even when the right one is a pixel wider.
        int heightMeasure = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
        int widthMeasure = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
        renqiImage[0].measure(widthMeasure, heightMeasure);
        
        // Center width is half of what the left tile and the two gaps leave: (1080 - 361 - 3) / 2
        // = 358. The right tile takes the exact remainder, so rounding leftovers go there. For
        // width 1081 the right tile gets 1081 - 361 - 361 = 359.
        widthMeasure = MeasureSpec.makeMeasureSpec((int) ((viewWidth - (renqiImage[0].getMeasuredWidth() + 1 * itemGap) - itemGap * 1) / (float)2),
                MeasureSpec.EXACTLY);
        renqiImage[1].measure(widthMeasure, heightMeasure);
        
        widthMeasure = MeasureSpec.makeMeasureSpec(viewWidth - (renqiImage[0].getMeasuredWidth() + 1 * itemGap)
                - (renqiImage[1].getMeasuredWidth() + 1 * itemGap), MeasureSpec.EXACTLY);
        renqiImage[2].measure(widthMeasure, heightMeasure);

        int childHeight, childWidth;
        LayoutParams params;

        // 计算歌曲名称的宽度和高度
        params = (LayoutParams) renqiSongName[0].getLayoutParams();
        // The text views are limited to one line and measured with UNSPECIFIED height, so they
        // take their content height. The width is the tile minus padding on both sides, e.g. 358 -
        // 36 = 322.
        childHeight = params.height;
        childWidth = renqiImage[0].getMeasuredWidth() - (2 * innerPadding);
        heightMeasure = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.UNSPECIFIED);
        widthMeasure = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        renqiSongName[0].measure(widthMeasure, heightMeasure);
        
        params = (LayoutParams) renqiSongName[1].getLayoutParams();
        childHeight = params.height;
        childWidth = renqiImage[1].getMeasuredWidth() - (2 * innerPadding);
        heightMeasure = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.UNSPECIFIED);
        widthMeasure = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        renqiSongName[1].measure(widthMeasure, heightMeasure);
        
        params = (LayoutParams) renqiSongName[2].getLayoutParams();
        childHeight = params.height;
        childWidth = renqiImage[2].getMeasuredWidth() - (2 * innerPadding);
        heightMeasure = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.UNSPECIFIED);
        widthMeasure = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        renqiSongName[2].measure(widthMeasure, heightMeasure);

        // 计算阴影，宽度和高度是固定的
        LayoutParams lParam = (LayoutParams)renqiShadow[0].getLayoutParams();
        // Each shadow is one tile wide and half a tile tall (179 for a 358 tile), so it exactly
        // covers the image's lower half once laid out.
        widthMeasure = MeasureSpec.makeMeasureSpec((int) ((viewWidth - 2 * itemGap) / (float)3), MeasureSpec.EXACTLY);
        heightMeasure = MeasureSpec.makeMeasureSpec((int) ((viewWidth - 2 * itemGap) / (float)3 / 2), MeasureSpec.EXACTLY);
        renqiShadow[0].measure(widthMeasure, heightMeasure);
        
        lParam = (LayoutParams)renqiShadow[1].getLayoutParams();
        widthMeasure = MeasureSpec.makeMeasureSpec((int) ((viewWidth - 2 * itemGap) / (float)3), MeasureSpec.EXACTLY);
        heightMeasure = MeasureSpec.makeMeasureSpec((int) ((viewWidth - 2 * itemGap) / (float)3 / 2), MeasureSpec.EXACTLY);
        renqiShadow[1].measure(widthMeasure, heightMeasure);
        
        lParam = (LayoutParams)renqiShadow[2].getLayoutParams();
        widthMeasure = MeasureSpec.makeMeasureSpec((int) ((viewWidth - 2 * itemGap) / (float)3), MeasureSpec.EXACTLY);
        heightMeasure = MeasureSpec.makeMeasureSpec((int) ((viewWidth - 2 * itemGap) / (float)3 / 2), MeasureSpec.EXACTLY);
        renqiShadow[2].measure(widthMeasure, heightMeasure);
        
        // 计算分割线宽度和高度
        params = (LayoutParams) renqiLine[0].getLayoutParams();
        // Height is the fixed line thickness from the layout params, applied exactly.
        childHeight = params.height;
        childWidth = renqiLine[0].getMeasuredWidth() - (2 * innerPadding);
        heightMeasure = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        widthMeasure = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        renqiLine[0].measure(widthMeasure, heightMeasure);
        
        params = (LayoutParams) renqiLine[1].getLayoutParams();
        childHeight = params.height;
        childWidth = renqiLine[1].getMeasuredWidth() - (2 * innerPadding);
        heightMeasure = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        widthMeasure = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        renqiLine[1].measure(widthMeasure, heightMeasure);
        
        params = (LayoutParams) renqiLine[2].getLayoutParams();
        childHeight = params.height;
        childWidth = renqiLine[2].getMeasuredWidth() - (2 * innerPadding);
        heightMeasure = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        widthMeasure = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        renqiLine[2].measure(widthMeasure, heightMeasure);

        // 计算名称宽度和高度
        params = (LayoutParams) renqiName[0].getLayoutParams();
        childHeight = params.height;
        childWidth = renqiImage[0].getMeasuredWidth() - (2 * innerPadding);
        heightMeasure = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.UNSPECIFIED);
        widthMeasure = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        renqiName[0].measure(widthMeasure, heightMeasure);
        
        params = (LayoutParams) renqiName[1].getLayoutParams();
        childHeight = params.height;
        childWidth = renqiImage[1].getMeasuredWidth() - (2 * innerPadding);
        heightMeasure = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.UNSPECIFIED);
        widthMeasure = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        renqiName[1].measure(widthMeasure, heightMeasure);
        
        params = (LayoutParams) renqiName[2].getLayoutParams();
        childHeight = params.height;
        childWidth = renqiImage[2].getMeasuredWidth() - (2 * innerPadding);
        heightMeasure = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.UNSPECIFIED);
        widthMeasure = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        renqiName[2].measure(widthMeasure, heightMeasure);
    }

    /**
     * Child coordinates are relative to this view, so left and top are not used. Each tile is
     * built upward from the image's bottom edge minus innerPadding. With the example sizes, a 40px
     * song title, a 2px line and a 40px nickname, the left tile has the image at 3–361, the song
     * title at 303–343, the line at 301–303 and the nickname at 261–301.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int deltaX = 0;
        int deltaY = itemGap;
        for (int i = 0; i < 3; i++) {
            deltaY = itemGap;
            renqiImage[i].layout(deltaX, deltaY, deltaX + renqiImage[i].getMeasuredWidth(), deltaY + renqiImage[i].getMeasuredHeight());
            // The shadow starts one shadow-height below the image top (3 + 179 = 182) and ends at
            // the image bottom (361).
            renqiShadow[i].layout(deltaX, deltaY+renqiShadow[i].getMeasuredHeight(), deltaX + renqiShadow[i].getMeasuredWidth(), deltaY+renqiShadow[i].getMeasuredHeight() * 2);
            deltaY = deltaY + (renqiImage[i].getMeasuredHeight()) - innerPadding;
            renqiSongName[i].layout(deltaX + innerPadding, deltaY - renqiSongName[i].getMeasuredHeight(), deltaX + innerPadding
                    + renqiSongName[i].getMeasuredWidth(), deltaY);
            deltaY = deltaY - (renqiSongName[i].getMeasuredHeight());
            // The right edge comes from the image width, not the line's own measured width, so the
            // line spans the tile minus padding on both sides.
            renqiLine[i].layout(deltaX + innerPadding, deltaY - renqiLine[i].getMeasuredHeight(), deltaX + innerPadding
                    + (renqiImage[i].getMeasuredWidth() - 2 * innerPadding), deltaY);
            deltaY = deltaY - (renqiLine[i].getMeasuredHeight());
            renqiName[i].layout(deltaX + innerPadding, deltaY - renqiName[i].getMeasuredHeight(), deltaX + innerPadding
                    + renqiName[i].getMeasuredWidth(), deltaY);
            // The next tile starts one gap after this one: 0, then 361, then 722 in the example.
            deltaX = deltaX + renqiImage[i].getMeasuredWidth() + 1 * itemGap;
        }
    }

    /**
     * XML path: resolves the ids read by the two-argument constructor into child views and creates
     * the per-tile image listeners. Each bringToFront moves a child to the end of the draw order.
     * After each tile's calls, its song title and nickname draw above its image, which draws above
     * its separator and shadow.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        /* 从布局文件中获取各个图片的引用 */
        for (int i = 0; i < 3; i++) {
            renqiImage[i] = (BaseImageView) findViewById(renqiImageId[i]);
            if (renqiImage[i] == null || !(renqiImage[i] instanceof ImageView)) {
                throw new IllegalArgumentException("the mRenqiImage[i] attr must refer to an existing ImageView");
            }
            renqiImageRequest[i] = com.android.volley.toolbox.ImageLoader.getImageListener(renqiImage[i], R.drawable.default_renqi_small, R.drawable.default_renqi_small);

            renqiName[i] = (TextView) findViewById(renqiNameId[i]);
            if (renqiName[i] == null || !(renqiName[i] instanceof TextView)) {
                throw new IllegalArgumentException("the mRenqiName[i] attr must refer to an existing TextView");
            }
            renqiSongName[i] = (TextView) findViewById(renqiSongNameId[i]);
            if (renqiSongName[i] == null || !(renqiSongName[i] instanceof TextView)) {
                throw new IllegalArgumentException("the mRenqiSongName[i] attr must refer to an existing TextView");
            }
            renqiLine[i] = (TextView) findViewById(renqiLineId[i]);
            renqiShadow[i] = (TextView) findViewById(this.renqiShadowId[i]);
            renqiShadow[i].bringToFront();
            renqiLine[i].bringToFront();
            renqiImage[i].bringToFront();
            renqiName[i].bringToFront();
            renqiSongName[i].bringToFront();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Tile i of row position shows list element position * 3 + 2 + i, so the first two list
     * elements never appear here. For example, with 7 elements, row 1 shows elements 5 and 6 and
     * hides tile 2. If the guard fails (null list, negative position, or position * 3 past the
     * end), nothing changes, including the tag.
     */
    public void bindEntities(ArrayList<HotMusicEntity> totalEntities, int position) {
        if (totalEntities != null && position >= 0 && position * 3 < totalEntities.size()) {
            int entityIndex;
            for (int i = 0; i < 3; i++) {
                entityIndex = position * 3 + 2 + i;
                if (entityIndex < totalEntities.size()) {
                    renqiEntity[i] = totalEntities.get(entityIndex);
                    // A null element is still stored, but that tile's text, image and visibility
                    // are left as they were from the previous bind.
                    if (renqiEntity[i] != null) {
                        renqiName[i].setText(renqiEntity[i].getUsernick() == null ? "" : renqiEntity[i].getUsernick());
                        renqiName[i].setVisibility(View.VISIBLE);

                        // The title is trimmed only when '-' is first found at index 3. If '_' is
                        // then first found at index 11, text starts after the '_'; otherwise it
                        // starts after the '-'. For example, "abc-defghij_Song.mp3" shows "Song"
                        // and "abc-Song.mp3" shows "Song".
                        int prefixEnd = (renqiEntity[i].getSongTitle() == null) ? -1 : renqiEntity[i].getSongTitle().indexOf('-');
                        if (prefixEnd == 3) {
                            if (renqiEntity[i].getSongTitle().indexOf('_') == 11) {
                                prefixEnd = renqiEntity[i].getSongTitle().indexOf('_');
                            }
                        } else {
                            prefixEnd = -1;
                        }
                        // Without ".mp3" the full title is shown untrimmed, even when a prefix was
                        // detected.
                        int endIndex = (renqiEntity[i].getSongTitle() == null) ? -1 : renqiEntity[i].getSongTitle().indexOf(".mp3");
                        if (endIndex != -1) {
                            // If prefixEnd is still -1, substring starts at 0 and only the ".mp3" suffix
                            // and anything after it is dropped.
                            renqiSongName[i].setText(renqiEntity[i].getSongTitle().substring(prefixEnd + 1, endIndex));
                        } else {
                            if (renqiEntity[i].getSongTitle() != null) {
                                renqiSongName[i].setText(renqiEntity[i].getSongTitle());
                            } else {
                                renqiSongName[i].setText("");
                            }
                        }
                        renqiSongName[i].setVisibility(View.VISIBLE);
                        // Starts the image load for this tile's entity before making the tile
                        // visible.
                        setRenqiBitmap(i);
                        renqiImage[i].setVisibility(View.VISIBLE);
                        renqiLine[i].setVisibility(View.VISIBLE);
                        renqiShadow[i].setVisibility(View.VISIBLE);
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the tile's slot, so the remaining tiles
                    // keep their positions.
                    renqiEntity[i] = null;
                    renqiImage[i].setVisibility(View.INVISIBLE);
                    renqiName[i].setVisibility(View.INVISIBLE);
                    renqiSongName[i].setVisibility(View.INVISIBLE);
                    renqiLine[i].setVisibility(View.INVISIBLE);
                    renqiShadow[i].setVisibility(View.INVISIBLE);
                }
            }
            // The position is also kept as the view tag so callers holding only the View can find
            // the row.
            this.renqiItemId = position;
            setTag(this.renqiItemId);
        }
    }

    /**
     * pos must be 0..2, because the arrays are indexed directly. A missing entity or missing
     * picture passes a null URL, and the load goes through the tile's shared listener.
     */
    public void setRenqiBitmap(int pos) {
        ImageSource url = (renqiEntity[pos] == null) ? null : renqiEntity[pos].getThemePic200();

        renqiImage[pos].loadUrl(url == null ? null : url.toString(), renqiImageRequest[pos], 0, 0, true, 3000);
    }
}
