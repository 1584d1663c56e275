/*
 * Shows one page of a ranking list as three image tiles in a row, each with a title label stacked
 * over a song-name label near the tile's lower edge. Children come from one of two places: the
 * attribute constructor reads nine required child ids, which onFinishInflate then resolves, or the
 * Context constructor builds and adds the children itself. Both paths fill the same three parallel
 * arrays, which every later method indexes by column 0 to 2. onMeasure derives the row height and
 * every child size from the width, and onLayout places children from those measured sizes, so it
 * relies on a measure pass having run first. bindRankPage copies a three-entry slice of a list
 * into rankEntities and the labels, and setSongBitmap hands each entry's small image to its tile.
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
import com.pelmezo.ktvdarenlib.model.VideoInfo2;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.ArrayList;

/**
 * 功能：推荐排行界面中每个Item的View
 */
public class RecommendRankItemView extends FrameLayout {
    /**
     * Page index of the last successful bindRankPage, which also stores it as this view's tag;
     * setRankItemId changes only the field, not the tag.
     */
    private int rankItemId;
    private String logTag = "RankCommonItemViewLOG";
    /**
     * Child resource ids read in the XML constructor. Index i in each id array and each view array
     * below belongs to the same column, 0 being the leftmost.
     */
    private int[] rankImageIds = new int[3];
    private int[] rankNameIds = new int[3];
    private int[] rankSongNameIds = new int[3];
    private BaseImageView[] rankImages = new BaseImageView[3];
    private TextView[] rankNames = new TextView[3];
    private TextView[] rankSongNames = new TextView[3];
    /**
     * Entries currently shown, one per column; a column past the end of the bound list holds null.
     */
    private VideoInfo2[] rankEntities = new VideoInfo2[3];
    // 常量
    final int borderWidth = 1; // dp
    /**
     * Inset of the labels from the tile edges. It is scaled by baseScale rather than density, so
     * it is 6 px at density 1.5 and 8 px at density 2.
     */
    final int paddingDp = 6;

    /**
     * Field initializers run after the FrameLayout constructor returns, so getResources is usable
     * here. The value is read once per view and is also used to turn text dimensions back into sp.
     */
    float density = getResources().getDisplayMetrics().density;

    // real processing density
    final float baseScale = density / 1.5f;

    /**
     * Both are recomputed on every onMeasure pass. itemHeight follows from itemWidth alone, so the
     * parent's height spec does not decide the final size.
     */
    int itemWidth;
    int itemHeight;

    // gap与border是相同的
    float gap;

    /**
     * Pixel form of paddingDp, set in onMeasure and reused by onLayout.
     */
    int padding;

    public RecommendRankItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // getResourceId indexes positions in the R.styleable.RecommendRankItemView array: 0 to 2
        // are the tiles, 3 to 5 the title labels and 6 to 8 the song labels. An absent attribute
        // returns the default 0, which raises IllegalArgumentException.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecommendRankItemView, 0, 0);
        rankImageIds[0] = a.getResourceId(0, 0);
        if (rankImageIds[0] == 0) {
            throw new IllegalArgumentException("The mRankImageId[0] attribute is required and must refer "
                    + "to a valid child.");
        }
        rankImageIds[1] = a.getResourceId(1, 0);
        if (rankImageIds[1] == 0) {
            throw new IllegalArgumentException("The mRankImageId[1] attribute is required and must refer "
                    + "to a valid child.");
        }
        rankImageIds[2] = a.getResourceId(2, 0);
        if (rankImageIds[2] == 0) {
            throw new IllegalArgumentException("The mRankImageId[2] attribute is required and must refer "
                    + "to a valid child.");
        }
        rankNameIds[0] = a.getResourceId(3, 0);
        if (rankNameIds[0] == 0) {
            throw new IllegalArgumentException("The mRankNameId[0] attribute is required and must refer "
                    + "to a valid child.");
        }
        rankNameIds[1] = a.getResourceId(4, 0);
        if (rankNameIds[1] == 0) {
            throw new IllegalArgumentException("The mRankNameId[1] attribute is required and must refer "
                    + "to a valid child.");
        }
        rankNameIds[2] = a.getResourceId(5, 0);
        if (rankNameIds[2] == 0) {
            throw new IllegalArgumentException("The mRankNameId[2] attribute is required and must refer "
                    + "to a valid child.");
        }
        rankSongNameIds[0] = a.getResourceId(6, 0);
        if (rankSongNameIds[0] == 0) {
            throw new IllegalArgumentException("The mRankSongNameId[0] attribute is required and must refer "
                    + "to a valid child.");
        }
        rankSongNameIds[1] = a.getResourceId(7, 0);
        if (rankSongNameIds[1] == 0) {
            throw new IllegalArgumentException("The mRankSongNameId[1] attribute is required and must refer "
                    + "to a valid child.");
        }
        rankSongNameIds[2] = a.getResourceId(8, 0);
        if (rankSongNameIds[2] == 0) {
            throw new IllegalArgumentException("The mRenmRankSongNameIdqiNameId[2] attribute is required and must refer "
                    + "to a valid child.");
        }
        rankSongNameIds[2] = a.getResourceId(8, 0);
        if (rankSongNameIds[2] == 0) {
            throw new IllegalArgumentException("The mRenmRankSongNameIdqiNameId[2] attribute is required and must refer "
                    + "to a valid child.");
        }
        // The TypedArray is released only after every id has been read, and it must not be
        // accessed afterwards.
        a.recycle();

        // Children are not looked up here, because their ids can only be resolved after inflation,
        // in onFinishInflate.
        init();
    }

    /**
     * Returns the field itself, so writes by a caller change the stored ids.
     */
    public int[] getRankImageId() {
        return rankImageIds;
    }

    public ImageView[] getRankImage() {
        return rankImages;
    }

    /**
     * Positions outside 0 to 2 yield null instead of an exception.
     */
    public ImageView getRankImageAt(int position) {
        if (position < 0 || position >= 3) {
            return null;
        }
        return rankImages[position];
    }

    public int getRankItemId() {
        return rankItemId;
    }

    public void setRankItemId(int rankItemId) {
        this.rankItemId = rankItemId;
    }

    public VideoInfo2[] getRankEntity() {
        return rankEntities;
    }

    /**
     * Also returns null when the column was left empty by bindRankPage.
     */
    public VideoInfo2 getRankEntityAt(int position) {
        if (position < 0 || position >= 3) {
            return null;
        }
        return rankEntities[position];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout's pass measures every child once with its own layout params, and the label
        // heights read further down come from that pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        gap = 1 * baseScale;
        padding = (int) (paddingDp * baseScale);
        // Example at density 1.5 with a 480 px width: gap is 1, so the height is (480 - 4) / 3 + 2
        // = 160. Each tile is 476 / 3, truncated to 158 px tall, which leaves one gap above the
        // tiles and one below.
        itemWidth = getMeasuredWidth();
        // 由于要保证高是其两个边框之间的距离，所以要将2加上
        itemHeight = (int) ((itemWidth - gap * 4) / 3 + gap * 2);
        setMeasuredDimension(itemWidth, itemHeight);
        // 测量图片的大小
        int imageHeight = (int) ((itemWidth - gap * 4) / 3);
        int imageSpecHeight = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
        int imageSpecWidth = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
        // The first tile is square; the other two share the width left after it.
        rankImages[0].measure(imageSpecWidth, imageSpecHeight);

        // These widths are truncated to int separately, so thirdImageWidth is derived by
        // subtraction; that way the three columns together with their gaps fill itemWidth exactly.
        int secondImageWidth = (int) ((itemWidth - (int) (rankImages[0].getMeasuredWidth() + gap * 2) - gap * 2) / 2);
        // Continuing the example: (480 - (int)(158 + 2) - 2) / 2 = 159.
        int secondImageSpecWidth = MeasureSpec.makeMeasureSpec(secondImageWidth, MeasureSpec.EXACTLY);
        rankImages[1].measure(secondImageSpecWidth, imageSpecHeight);

        // Continuing the example: 480 - 160 - (int)(159 + 2) = 159, and 158 + 2 + 159 + 2 + 159 =
        // 480.
        int thirdImageWidth = itemWidth - (int) (rankImages[0].getMeasuredWidth() + gap * 2)
                - (int) (rankImages[1].getMeasuredWidth() + gap * 2);
        int thirdImageSpecWidth = MeasureSpec.makeMeasureSpec(thirdImageWidth, MeasureSpec.EXACTLY);
        rankImages[2].measure(thirdImageSpecWidth, imageSpecHeight);

        // 测量保存歌曲名的TextView的大小
        int textSpecHeight = rankSongNames[0].getMeasuredHeight();
        // 由于外边框已经留出一个间隙了，所以这里就不用在计算外边框了
        int textSpecWidth = rankImages[0].getMeasuredWidth() - padding * 2;
        // Only the width is imposed here; the height stays what the earlier pass gave the label.
        // The width is the tile width minus padding on both sides, 158 - 12 = 146 in the example,
        // which keeps the label inside its tile.
        int textMeasureSpecHeight = MeasureSpec.makeMeasureSpec(textSpecHeight, MeasureSpec.EXACTLY);
        int textMeasureSpecWidth = MeasureSpec.makeMeasureSpec(textSpecWidth, MeasureSpec.EXACTLY);
        rankSongNames[0].measure(textMeasureSpecWidth, textMeasureSpecHeight);

        // Same rule for the second column: 159 - 12 = 147 in the example.
        textSpecHeight = rankSongNames[1].getMeasuredHeight();
        textSpecWidth = rankImages[1].getMeasuredWidth() - padding * 2;
        textMeasureSpecHeight = MeasureSpec.makeMeasureSpec(textSpecHeight, MeasureSpec.EXACTLY);
        textMeasureSpecWidth = MeasureSpec.makeMeasureSpec(textSpecWidth, MeasureSpec.EXACTLY);
        rankSongNames[1].measure(textMeasureSpecWidth, textMeasureSpecHeight);

        textSpecHeight = rankSongNames[2].getMeasuredHeight();
        textSpecWidth = rankImages[2].getMeasuredWidth() - padding * 2;
        textMeasureSpecHeight = MeasureSpec.makeMeasureSpec(textSpecHeight, MeasureSpec.EXACTLY);
        textMeasureSpecWidth = MeasureSpec.makeMeasureSpec(textSpecWidth, MeasureSpec.EXACTLY);
        rankSongNames[2].measure(textMeasureSpecWidth, textMeasureSpecHeight);

        // 测量保存人气名的TextView的大小
        textSpecHeight = rankNames[0].getMeasuredHeight();
        // 由于外边框已经留出一个间隙了，所以这里就不用在计算外边框了
        textSpecWidth = rankImages[0].getMeasuredWidth() - padding * 2;
        // Title labels get the same widths as the song labels in their column, so the two stack as
        // one aligned block.
        textMeasureSpecHeight = MeasureSpec.makeMeasureSpec(textSpecHeight, MeasureSpec.EXACTLY);
        textMeasureSpecWidth = MeasureSpec.makeMeasureSpec(textSpecWidth, MeasureSpec.EXACTLY);
        rankNames[0].measure(textMeasureSpecWidth, textMeasureSpecHeight);

        textSpecHeight = rankNames[1].getMeasuredHeight();
        textSpecWidth = rankImages[1].getMeasuredWidth() - padding * 2;
        textMeasureSpecHeight = MeasureSpec.makeMeasureSpec(textSpecHeight, MeasureSpec.EXACTLY);
        textMeasureSpecWidth = MeasureSpec.makeMeasureSpec(textSpecWidth, MeasureSpec.EXACTLY);
        rankNames[1].measure(textMeasureSpecWidth, textMeasureSpecHeight);

        textSpecHeight = rankNames[2].getMeasuredHeight();
        textSpecWidth = rankImages[2].getMeasuredWidth() - padding * 2;
        textMeasureSpecHeight = MeasureSpec.makeMeasureSpec(textSpecHeight, MeasureSpec.EXACTLY);
        textMeasureSpecWidth = MeasureSpec.makeMeasureSpec(textSpecWidth, MeasureSpec.EXACTLY);
        rankNames[2].measure(textMeasureSpecWidth, textMeasureSpecHeight);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // FrameLayout places the children by its own rules first. Every child is then laid out
        // again below, so these later calls decide the final positions.
        super.onLayout(changed, l, t, r, b);

        // Coordinates are relative to this view. Each column is handled in the same order: tile,
        // then song label, then title label.
        int ll = 0, tt = 0, rr = 0, bb = 0;

        ll = (int) 0;
        // Tiles start one gap below the top; with the example sizes, tile 0 spans 0..158 across
        // and 1..159 down.
        tt = (int) gap;
        rr = ll + rankImages[0].getMeasuredWidth();
        bb = tt + rankImages[0].getMeasuredHeight();
        rankImages[0].layout(ll, tt, rr, bb);

        tt = tt + rankImages[0].getMeasuredHeight() - padding; // 由于在外边还是空出一段空间的，所以这里减去padding
        // 歌曲名在图片的下方划线
        ll = ll + padding;
        rr = ll + rankSongNames[0].getMeasuredWidth();
        bb = tt;
        // The song label is placed upward from its bottom edge, which is 1 + 158 - 6 = 153 in the
        // example, so a taller label grows toward the tile's middle.
        tt = bb - rankSongNames[0].getMeasuredHeight();
        rankSongNames[0].layout(ll, tt, rr, bb);
        // 计划在歌曲名的上方划线
        bb = tt;
        // The title label sits directly on top of the song label and shares its left edge.
        tt = bb - rankNames[0].getMeasuredHeight();
        // 照搬ll, 因为上面的ll已经加上padding了
        rr = ll + rankNames[0].getMeasuredWidth();
        rankNames[0].layout(ll, tt, rr, bb);

        // Removes the padding added above, then steps over tile 0 and two gaps: 6 - 6 + 158 + 2 =
        // 160 in the example. This matches the offset used to size the third column.
        ll = (int) (ll - padding + rankImages[0].getMeasuredWidth() + gap * 2);
        tt = (int) gap;
        rr = ll + rankImages[1].getMeasuredWidth();
        bb = tt + rankImages[1].getMeasuredHeight();
        rankImages[1].layout(ll, tt, rr, bb);

        tt = tt + rankImages[1].getMeasuredHeight() - padding; // 由于在外边还是空出一段空间的，所以这里减去padding
        // 歌曲名在图片的下方划线
        ll = ll + padding;
        rr = ll + rankSongNames[1].getMeasuredWidth();
        bb = tt;
        tt = bb - rankSongNames[1].getMeasuredHeight();
        rankSongNames[1].layout(ll, tt, rr, bb);
        // 计划在歌曲名的上方划线
        bb = tt;
        tt = bb - rankNames[1].getMeasuredHeight();
        // 照搬ll, 因为上面的ll已经加上padding了
        rr = ll + rankNames[1].getMeasuredWidth();
        rankNames[1].layout(ll, tt, rr, bb);

        // Example: 160 + 159 + 2 = 321, so tile 2 spans 321..480 and the row ends exactly at the
        // measured width.
        ll = (int) (ll - padding + rankImages[1].getMeasuredWidth() + gap * 2);
        tt = (int) gap;
        rr = ll + rankImages[2].getMeasuredWidth();
        bb = tt + rankImages[2].getMeasuredHeight();
        rankImages[2].layout(ll, tt, rr, bb);

        tt = tt + rankImages[2].getMeasuredHeight() - padding; // 由于在外边还是空出一段空间的，所以这里减去padding
        // 歌曲名在图片的下方划线
        ll = ll + padding;
        rr = ll + rankSongNames[2].getMeasuredWidth();
        bb = tt;
        tt = bb - rankSongNames[2].getMeasuredHeight();
        rankSongNames[2].layout(ll, tt, rr, bb);
        // 计划在歌曲名的上方划线
        bb = tt;
        tt = bb - rankNames[2].getMeasuredHeight();
        // 照搬ll, 因为上面的ll已经加上padding了
        rr = ll + rankNames[2].getMeasuredWidth();
        rankNames[2].layout(ll, tt, rr, bb);

    }

    private void init() {
        getContext();
    }

    @Override
    protected void onFinishInflate() {
        // Runs only for views inflated from XML, resolving the ids read in the attribute
        // constructor among this view's children. A missing child makes findViewById return null,
        // which raises IllegalArgumentException.
        super.onFinishInflate();

        // 对成员进行初始化
        for (int i = 0; i < 3; i++) {
            rankImages[i] = (BaseImageView) findViewById(rankImageIds[i]);
            // 这里强制性了，必须传予ImageView或其子类
            if (rankImages[i] == null || !(rankImages[i] instanceof BaseImageView)) {
                throw new IllegalArgumentException("the mRankImage[i] "
                        + "attr must refer to an existing BasicImageView");
            }
            rankNames[i] = (TextView) findViewById(rankNameIds[i]);
            if (rankNames[i] == null || !(rankNames[i] instanceof TextView)) {
                throw new IllegalArgumentException("the mRankName[i] "
                        + "attr must refer to an existing TextView");
            }
            rankSongNames[i] = (TextView) findViewById(rankSongNameIds[i]);
            if (rankSongNames[i] == null || !(rankSongNames[i] instanceof TextView)) {
                throw new IllegalArgumentException("the mRankSongName[i] "
                        + "attr must refer to an existing TextView");
            }
        }

    }

    /**
     * Builds the children in code, so no attribute ids are needed; onFinishInflate is not called
     * for a view created this way.
     */
    public RecommendRankItemView(Context cxt) {
        super(cxt);

        for (int i = 0; i < 3; i++) {
            // 对各个子视图进行简单初始化
            rankImages[i] = new BaseImageView(getContext());
            if (rankImages[i] == null || !(rankImages[i] instanceof ImageView)) {
                throw new IllegalArgumentException("the mRenqiImage[i] "
                        + "attr must refer to an existing ImageView");
            }
            // FIT_XY stretches the image to the full tile bounds without keeping its aspect ratio;
            // tiles 1 and 2 need not be square.
            rankImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
            // The placeholder drawable is set as the background, so it stays behind whatever image
            // is loaded later.
            rankImages[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.default_renqi_small));

            rankNames[i] = new TextView(getContext());
            if (rankNames[i] == null || !(rankNames[i] instanceof TextView)) {
                throw new IllegalArgumentException("the mRenqiName[i] "
                        + "attr must refer to an existing TextView");
            }

            // One LayoutParams object serves both labels of the column. Their measured width is
            // set exactly in onMeasure, whatever the fill-parent width here.
            FrameLayout.LayoutParams layouParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rankNames[i].setLayoutParams(layouParams);
            rankNames[i].setMaxLines(1);
            // getDimension returns pixels. Dividing by density and passing the result to
            // setTextSize, which reads it as sp, gives the resource's size at a font scale of 1.
            rankNames[i].setTextSize(getResources().getDimension(R.dimen.kongjian_smallfontsize) / density);
            rankNames[i].setTextColor(getResources().getColor(R.color.topbarfontcolor));
            rankNames[i].setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
            rankNames[i].setShadowLayer(1, 0, 1, 0xb0000000);

            rankSongNames[i] = new TextView(getContext());
            if (rankSongNames[i] == null || !(rankSongNames[i] instanceof TextView)) {
                throw new IllegalArgumentException("the mRenqiSongName[i] "
                        + "attr must refer to an existing TextView");
            }
            rankSongNames[i].setLayoutParams(layouParams);
            rankSongNames[i].setMaxLines(1);
            rankSongNames[i].setTextSize(getResources().getDimension(R.dimen.kongjian_smallfontsize) / density);
            rankSongNames[i].setTextColor(getResources().getColor(R.color.topbarfontcolor));
            rankSongNames[i].setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
            rankSongNames[i].setShadowLayer(1, 0, 1, 0xb0000000);

            // Children are added per column as tile, title, then song label. FrameLayout draws
            // them in this order, so the labels paint over their tile.
            addView(rankImages[i]);
            addView(rankNames[i]);
            addView(rankSongNames[i]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Binds page currentPage of rankData, that is, indices currentPage * 3 to currentPage * 3 + 2.
     */
    public void bindRankPage(ArrayList<VideoInfo2> rankData, int currentPage) {
        // Returns at once for a null list, a negative page, or a page whose first index is past
        // the end. In those cases the current content, rankItemId and tag stay unchanged.
        if (rankData == null || currentPage < 0 || currentPage * 3 >= rankData.size()) {
            return;
        }
        int j = 0;
        int k = 0;
        for (int i = 0; i < 3; i++) {
            // Example with 7 entries and page 2: j runs 6, 7, 8, so column 0 is filled and columns
            // 1 and 2 are hidden.
            j = currentPage * 3 + i;
            if (j >= rankData.size()) {
                rankEntities[i] = null;
                // Hidden with INVISIBLE, not GONE; onLayout still positions all three columns.
                rankImages[i].setVisibility(View.INVISIBLE);
                rankNames[i].setVisibility(View.INVISIBLE);
                rankSongNames[i].setVisibility(View.INVISIBLE);
            } else {
                rankEntities[i] = rankData.get(j);
                // A null element in the list clears rankEntities[i] but leaves that column's views
                // showing what they showed before.
                if (rankEntities[i] != null) {
                    Logger2.log(logTag, "成员：mRecommendRankIndex = " + j
                            + "  name = " + rankEntities[i].getTitle() + "    song = "
                            + rankEntities[i].getAuthor());
                    rankNames[i].setText(rankEntities[i].getTitle() == null ? ""
                            : rankEntities[i].getTitle());
                    rankNames[i].setVisibility(View.VISIBLE);
                    // k ends up as the index just before the song name. It stays 3 only when '-'
                    // is first found at index 3, and in that case becomes 11 if '_' is first found
                    // at index 11. Otherwise k is -1, so the name starts at 0.
                    k = rankEntities[i].getAuthor() == null ? -1 : rankEntities[i]
                            .getAuthor().indexOf('-');
                    if (k == 3) {
                        if (rankEntities[i].getAuthor().indexOf('_') == 11) {
                            k = rankEntities[i].getAuthor().indexOf('_');
                        }
                    } else {
                        k = -1;
                    }
                    int endIndex = rankEntities[i].getAuthor() == null ? -1 : rankEntities[i]
                            .getAuthor().indexOf(".mp3");
                    // Example: for "abc-defghij_Song.mp3", '-' is at 3 and '_' is at 11, so k is
                    // 11 and the label shows substring(12, 16), "Song". For "Song.mp3", k is -1
                    // and the label also shows "Song".
                    if (endIndex != -1) {
                        rankSongNames[i].setText(rankEntities[i].getAuthor()
                                .substring(k + 1, endIndex));
                    } else {
                        // Without ".mp3" the whole author string is shown, or an empty label when
                        // it is null.
                        if (rankEntities[i].getAuthor() != null) {
                            rankSongNames[i].setText(rankEntities[i].getAuthor());
                        } else {
                            rankSongNames[i].setText("");
                        }
                    }
                    rankSongNames[i].setVisibility(View.VISIBLE);
                    // Making the tile visible here undoes an INVISIBLE set when an earlier,
                    // shorter page was bound.
                    rankImages[i].setVisibility(View.VISIBLE);
                    // 设置图片即可
                    setSongBitmap(i);
                }
            }
        }
        // Reached only when the early return was not taken; the tag is the boxed page index.
        rankItemId = currentPage;
        this.setTag(rankItemId);
    }

    /**
     * index must be 0 to 2. For an empty column, a null source is passed to the tile together with
     * the placeholder drawable id.
     */
    public void setSongBitmap(int index) {
        ImageSource source = rankEntities[index] == null ? null : rankEntities[index].getSmallImage();

        rankImages[index].loadImageWithResource(source, R.drawable.default_renqi_small);

    }
}
