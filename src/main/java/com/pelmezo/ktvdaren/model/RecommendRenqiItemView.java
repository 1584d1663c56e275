/*
 * Shows one page of a category list as three image tiles in a row, each with a single label near
 * the tile's lower edge. The XML constructor reads six required child ids that onFinishInflate
 * resolves, while the Context constructor builds and adds the children itself; both fill parallel
 * three-element arrays indexed by column. onMeasure sizes the row and its children from the width
 * alone, and onLayout places them from those measured sizes, so it needs a measure pass first.
 * bindRenqiPage copies a three-entry slice of CategoryInfo into renqiEntities and the labels, and
 * setRenqiBitmap passes each entry's icon to its tile.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.CategoryInfo;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.ArrayList;

/**
 * 功能：推荐人气界面中每个Item的View
 */
public class RecommendRenqiItemView extends FrameLayout {
    /**
     * Page index of the last successful bindRenqiPage, which also writes it to the view tag; no
     * setter changes it.
     */
    private int pageIndex;
    private String logTag = "RenqiCommonItemViewLOG";
    /**
     * Index i in each id array and each view array belongs to the same column, 0 being the
     * leftmost.
     */
    private int[] renqiImageIds = new int[3];
    private int[] renqiNameIds = new int[3];
    private BaseImageView[] renqiImages = new BaseImageView[3];
    private TextView[] renqiNames = new TextView[3];
    /**
     * Entries shown, one per column; null for a column beyond the end of the bound list.
     */
    private CategoryInfo[] renqiEntities = new CategoryInfo[3];
    // 常量
    final int borderWidth = 1; // dp
    /**
     * Label inset, scaled by baseScale: 6 px at density 1.5 and 8 px at density 2.
     */
    final int paddingDp = 6;

    /**
     * Read once when the view is constructed. getResources already works here because field
     * initializers run after the superclass constructor.
     */
    float density = getResources().getDisplayMetrics().density;

    // real processing density
    final float baseScale = density / 1.5f;

    int itemWidth;
    int itemHeight;

    // gap与border是相同的
    float gap;

    int padding;

    public RecommendRenqiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Positions 0 to 2 of R.styleable.RecommendRenqiItemView hold the tile ids and positions 3
        // to 5 the label ids. An absent attribute reads as 0 and raises IllegalArgumentException.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecommendRenqiItemView, 0, 0);
        renqiImageIds[0] = a.getResourceId(0, 0);
        if (renqiImageIds[0] == 0) {
            throw new IllegalArgumentException("The mRenqiImageId[0] attribute is required and must refer "
                    + "to a valid child.");
        }
        renqiImageIds[1] = a.getResourceId(1, 0);
        if (renqiImageIds[1] == 0) {
            throw new IllegalArgumentException("The mRenqiImageId[1] attribute is required and must refer "
                    + "to a valid child.");
        }
        renqiImageIds[2] = a.getResourceId(2, 0);
        if (renqiImageIds[2] == 0) {
            throw new IllegalArgumentException("The mRenqiImageId[2] attribute is required and must refer "
                    + "to a valid child.");
        }
        renqiNameIds[0] = a.getResourceId(3, 0);
        if (renqiNameIds[0] == 0) {
            throw new IllegalArgumentException("The mRenqiNameId[0] attribute is required and must refer "
                    + "to a valid child.");
        }
        renqiNameIds[1] = a.getResourceId(4, 0);
        if (renqiNameIds[1] == 0) {
            throw new IllegalArgumentException("The mRenqiNameId[1] attribute is required and must refer "
                    + "to a valid child.");
        }
        renqiNameIds[2] = a.getResourceId(5, 0);
        if (renqiNameIds[2] == 0) {
            throw new IllegalArgumentException("The mRenqiNameId[2] attribute is required and must refer "
                    + "to a valid child.");
        }
        // Recycled only after all six ids have been read.
        a.recycle();

        init();
    }

    public int[] getRenqiImageId() {
        return renqiImageIds;
    }

    public ImageView[] getRenqiImage() {
        return renqiImages;
    }

    /**
     * Out-of-range positions return null rather than throwing.
     */
    public ImageView getRenqiImageAt(int position) {
        if (position < 0 || position >= 3) {
            return null;
        }
        return renqiImages[position];
    }

    public CategoryInfo[] getRenqiEntity() {
        return renqiEntities;
    }

    /**
     * Also returns null for a column left empty by bindRenqiPage.
     */
    public CategoryInfo getRenqiEntityAt(int position) {
        if (position < 0 || position >= 3) {
            return null;
        }
        return renqiEntities[position];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       // FrameLayout measures each child here first, which supplies the label heights read below.
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Worked example at density 1.5 with a width of 480: gap is 1 and the row is 160 high.
        // Tile 0 is 158 square and tiles 1 and 2 are 159 wide, so together with their gaps they
        // fill the 480 exactly.
        gap = 1 * baseScale; // 选用的边界间隙
        padding = (int) (paddingDp * baseScale);
        itemWidth = getMeasuredWidth();
        // 由于要保证高是其两个边框之间的距离，所以要将2加上
        itemHeight = (int) ((itemWidth - gap * 4) / 3 + gap * 2);
        // The final height always follows from the width, whatever the parent's height spec.
        setMeasuredDimension(itemWidth, itemHeight);
        // 测量图片的大小
        int imageHeight = (int) ((itemWidth - gap * 4) / 3);
        int imageSpecHeight = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
        int imageSpecWidth = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
        renqiImages[0].measure(imageSpecWidth, imageSpecHeight);
        int secondImageWidth = (int) ((itemWidth - (int) (renqiImages[0].getMeasuredWidth() + gap * 2) - gap * 2) / 2);
        int secondImageSpecWidth = MeasureSpec.makeMeasureSpec(secondImageWidth, MeasureSpec.EXACTLY);
        renqiImages[1].measure(secondImageSpecWidth, imageSpecHeight);
        // Subtracting the truncated sums, instead of reusing secondImageWidth, keeps the three
        // columns and their gaps equal to itemWidth after int truncation.
        int thirdImageWidth = itemWidth - (int) (renqiImages[0].getMeasuredWidth() + gap * 2)
                - (int) (renqiImages[1].getMeasuredWidth() + gap * 2);
        int thirdImageSpecWidth = MeasureSpec.makeMeasureSpec(thirdImageWidth, MeasureSpec.EXACTLY);
        renqiImages[2].measure(thirdImageSpecWidth, imageSpecHeight);

        // 测量保存人气名的TextView的大小
        int textSpecHeight = renqiNames[0].getMeasuredHeight();
        // 由于外边框已经留出一个间隙了，所以这里就不用在计算外边框了
        int textSpecWidth = renqiImages[0].getMeasuredWidth() - padding * 2;
        // The label keeps the height from the first pass. Its width is the tile width less padding
        // on both sides, for example 158 - 12 = 146.
        int textMeasureSpecHeight = MeasureSpec.makeMeasureSpec(textSpecHeight, MeasureSpec.EXACTLY);
        int textMeasureSpecWidth = MeasureSpec.makeMeasureSpec(textSpecWidth, MeasureSpec.EXACTLY);
        renqiNames[0].measure(textMeasureSpecWidth, textMeasureSpecHeight);

        // Same rule for columns 1 and 2, whose tiles can be wider than tile 0.
        textSpecHeight = renqiNames[1].getMeasuredHeight();
        textSpecWidth = renqiImages[1].getMeasuredWidth() - padding * 2;
        textMeasureSpecHeight = MeasureSpec.makeMeasureSpec(textSpecHeight, MeasureSpec.EXACTLY);
        textMeasureSpecWidth = MeasureSpec.makeMeasureSpec(textSpecWidth, MeasureSpec.EXACTLY);
        renqiNames[1].measure(textMeasureSpecWidth, textMeasureSpecHeight);

        textSpecHeight = renqiNames[2].getMeasuredHeight();
        textSpecWidth = renqiImages[2].getMeasuredWidth() - padding * 2;
        textMeasureSpecHeight = MeasureSpec.makeMeasureSpec(textSpecHeight, MeasureSpec.EXACTLY);
        textMeasureSpecWidth = MeasureSpec.makeMeasureSpec(textSpecWidth, MeasureSpec.EXACTLY);
        renqiNames[2].measure(textMeasureSpecWidth, textMeasureSpecHeight);

    }

    /**
     * 按照要求，布局三个图片
     * */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions set by FrameLayout are overwritten by the layout calls below.
        super.onLayout(changed, l, t, r, b);

        int ll = 0, tt = 0, rr = 0, bb = 0;

        ll = (int) 0;
        // The tile top is one gap down; with the example sizes, tile 0 covers x 0..158 and y
        // 1..159.
        tt = (int) gap;
        rr = ll + renqiImages[0].getMeasuredWidth();
        bb = tt + renqiImages[0].getMeasuredHeight();
        renqiImages[0].layout(ll, tt, rr, bb);

        tt = tt + renqiImages[0].getMeasuredHeight() - padding; // 由于在外边还是空出一段空间的，所以这里减去padding
        // 人气名在图片的下方划线
        ll = ll + padding;
        rr = ll + renqiNames[0].getMeasuredWidth();
        bb = tt;
        // The label is placed upward from a bottom edge set padding above the tile's bottom, for
        // example 159 - 6 = 153.
        tt = bb - renqiNames[0].getMeasuredHeight();
        renqiNames[0].layout(ll, tt, rr, bb);

        // Removes the label padding from ll, then moves past tile 0 and two gaps: 158 + 2 = 160 in
        // the example.
        ll = (int) (ll - padding + renqiImages[0].getMeasuredWidth() + gap * 2);
        tt = (int) gap;
        rr = ll + renqiImages[1].getMeasuredWidth();
        bb = tt + renqiImages[1].getMeasuredHeight();
        renqiImages[1].layout(ll, tt, rr, bb);

        tt = tt + renqiImages[1].getMeasuredHeight() - padding; // 由于在外边还是空出一段空间的，所以这里减去padding
        // 人气名在图片的下方划线
        ll = ll + padding;
        rr = ll + renqiNames[1].getMeasuredWidth();
        bb = tt;
        tt = bb - renqiNames[1].getMeasuredHeight();
        renqiNames[1].layout(ll, tt, rr, bb);

        // Example: 160 + 159 + 2 = 321, so tile 2 ends at 480, the measured width.
        ll = (int) (ll - padding + renqiImages[1].getMeasuredWidth() + gap * 2);
        tt = (int) gap;
        rr = ll + renqiImages[2].getMeasuredWidth();
        bb = tt + renqiImages[2].getMeasuredHeight();
        renqiImages[2].layout(ll, tt, rr, bb);

        tt = tt + renqiImages[2].getMeasuredHeight() - padding; // 由于在外边还是空出一段空间的，所以这里减去padding
        // 人气名在图片的下方划线
        ll = ll + padding;
        rr = ll + renqiNames[2].getMeasuredWidth();
        bb = tt;
        tt = bb - renqiNames[2].getMeasuredHeight();
        renqiNames[2].layout(ll, tt, rr, bb);

    }

    private void init() {
        getContext();
    }

    @Override
    protected void onFinishInflate() {
        // Called only for XML inflation. A missing child id makes findViewById return null, which
        // raises IllegalArgumentException.
        super.onFinishInflate();

        // 对成员进行初始化
        for (int i = 0; i < 3; i++) {
            renqiImages[i] = (BaseImageView) findViewById(renqiImageIds[i]);
            // 这里强制性了，必须传予ImageView或其子类
            if (renqiImages[i] == null || !(renqiImages[i] instanceof BaseImageView)) {
                throw new IllegalArgumentException("the mRenqiImage[i] "
                        + "attr must refer to an existing BaseImageView");
            }
            renqiNames[i] = (TextView) findViewById(renqiNameIds[i]);
            if (renqiNames[i] == null || !(renqiNames[i] instanceof TextView)) {
                throw new IllegalArgumentException("the mRenqiName[i] "
                        + "attr must refer to an existing TextView");
            }
        }

    }

    /**
     * Used when the view is created in code; the children get their styling here instead of being
     * found by XML ids.
     */
    public RecommendRenqiItemView(Context cxt) {
        super(cxt);

        // 对各个子视图进行简单初始化
        for (int i = 0; i < 3; i++) {
            renqiImages[i] = new BaseImageView(getContext());
            if (renqiImages[i] == null || !(renqiImages[i] instanceof BaseImageView)) {
                throw new IllegalArgumentException("the mRenqiImage[i] "
                        + "attr must refer to an existing BaseImageView");
            }
            // FIT_XY fills the tile exactly, stretching the icon if the tile is not square.
            renqiImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
            // The placeholder stays as the background behind any loaded icon.
            renqiImages[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.default_renqi_small));

            renqiNames[i] = new TextView(getContext());
            if (renqiNames[i] == null || !(renqiNames[i] instanceof TextView)) {
                throw new IllegalArgumentException("the mRenqiName[i] "
                        + "attr must refer to an existing TextView");
            }

            // The fill-parent width does not decide the label size; onMeasure gives it an exact
            // width.
            FrameLayout.LayoutParams layouParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            renqiNames[i].setLayoutParams(layouParams);
            renqiNames[i].setMaxLines(1);
            // getDimension gives pixels. Divided by density, it becomes the sp value setTextSize
            // expects, matching the resource at a font scale of 1.
            renqiNames[i].setTextSize(getResources().getDimension(R.dimen.kongjian_smallfontsize) / density);
            renqiNames[i].setTextColor(getResources().getColor(R.color.topbarfontcolor));
            renqiNames[i].setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
            renqiNames[i].setShadowLayer(1, 0, 1, 0xb0000000);

            // The tile is added before the label, so FrameLayout draws each label over its tile.
            addView(renqiImages[i]);
            addView(renqiNames[i]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Binds indices currentPage * 3 to currentPage * 3 + 2 of renqiData.
     */
    public void bindRenqiPage(ArrayList<CategoryInfo> renqiData, int currentPage){
        // A null list, a negative page or a page starting past the end returns without touching
        // the views, pageIndex or the tag.
        if (renqiData == null || currentPage < 0 || currentPage * 3 >= renqiData.size()) {
            return;
        }
        int j = 0;
        for (int i = 0; i < 3; i++) {
            // Example with 4 entries and page 1: j is 3, 4, 5, so only column 0 shows an entry.
            j = currentPage * 3 + i;
            if (j >= renqiData.size()) {
                // Columns past the end are hidden with INVISIBLE, so they keep their space in
                // layout.
                renqiEntities[i] = null;
              renqiImages[i].setVisibility(View.INVISIBLE);
                renqiNames[i].setVisibility(View.INVISIBLE);
            } else {
                renqiEntities[i] = renqiData.get(j);
                // A null element clears the entity slot but leaves that column's views as they
                // were.
                if (renqiEntities[i] != null) {
                    Logger2.log(logTag, "成员：mRecommendRenqiIndex = " + j
                            + "  name = " + renqiEntities[i].getLabel());
                    renqiNames[i].setText(renqiEntities[i].getLabel() == null ? ""
                            : renqiEntities[i].getLabel());
                    renqiNames[i].setVisibility(View.VISIBLE);
                    // Both views are made visible again, undoing an INVISIBLE set when an earlier,
                    // shorter page was bound.
                    renqiImages[i].setVisibility(View.VISIBLE);
                    // 设置图片即可
                    setRenqiBitmap(i);
                }
            }
        }
        // Reached only past the early return; the tag is the boxed page index.
        pageIndex = currentPage;
        this.setTag(pageIndex);
    }

    /**
     * bindRenqiPage calls this only after checking that renqiEntities[index] is non-null; index
     * must be 0 to 2.
     */
    public void setRenqiBitmap(int index) {
        ImageSource source = renqiEntities[index].getIcon();

        // Passes 0 as the resource id, where the ranking row passes its placeholder drawable.
        renqiImages[index].loadImageWithResource(source, 0);

    }
}
