/*
 * A horizontally scrolling menu bar whose tabs are image and text views declared elsewhere in the
 * layout and named through attributes. The constructor reads up to five pairs of view ids plus the
 * id of the bar's FrameLayout. onFinishInflate looks them up and counts the usable tabs, and
 * onMeasure then sizes each tab to a third, a half or all of the visible width and forces the bar
 * to the total. mainViewNum, changed by setMainViewNum, decides how many tabs are shown, measured
 * and returned by the getters.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class TopmenuBarHorizontalScrollView extends HorizontalScrollView {
    /**
     * Fixes the size of every per-tab array; the constructor reads exactly this many id pairs.
     */
    private int maxTabCount = 5;

    private int itemViewWidth;
    private ImageView[] tabImageViews = new ImageView[maxTabCount];
    private TextView[] tabTextViews = new TextView[maxTabCount];
    private FrameLayout menubarBgLayout;

    private int[] imageResIds = new int[maxTabCount];
    private int[] textResIds = new int[maxTabCount];

    private int bgLayoutResId;

    /**
     * validCount is the number of configured tabs found at inflation. mainViewNum is how many of
     * them are currently shown, and setMainViewNum never lets it exceed validCount.
     */
    private int validCount = 0;
    private int mainViewNum = 0;

    public TopmenuBarHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Attribute indexes: 0 is the bar layout, 1 to 5 the tab images, and 7 to 11 the matching
        // tab texts. Missing ones read as 0.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TopmenuBarHorizontalScrollView, 0, 0);
        bgLayoutResId = attributes.getResourceId(0, 0);
        imageResIds[0] = attributes.getResourceId(1, 0);
        imageResIds[1] = attributes.getResourceId(2, 0);
        imageResIds[2] = attributes.getResourceId(3, 0);
        imageResIds[3] = attributes.getResourceId(4, 0);
        imageResIds[4] = attributes.getResourceId(5, 0);
        textResIds[0] = attributes.getResourceId(7, 0);
        textResIds[1] = attributes.getResourceId(8, 0);
        textResIds[2] = attributes.getResourceId(9, 0);
        textResIds[3] = attributes.getResourceId(10, 0);
        textResIds[4] = attributes.getResourceId(11, 0);
        attributes.recycle();
    }

    public TopmenuBarHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menubarBgLayout = (FrameLayout)findViewById(bgLayoutResId);
        // Fails inflation early when the bar layout id is missing or does not resolve to a
        // FrameLayout, since onMeasure sizes that layout.
        if (menubarBgLayout == null || !(menubarBgLayout instanceof FrameLayout)) {
            throw new IllegalArgumentException("the mMenubarBgLayout attr must refer to an existing FrameLayout");
        }
        
        validCount = 0;
        // Counts only the leading run of slots that have both ids set. For example, ids in slots
        // 0, 1 and 3 give a count of 2, because the gap at slot 2 stops the loop.
        for (int i = 0; i < maxTabCount; ++i) {
            if (imageResIds[i] > 0 && textResIds[i] > 0) {
                ++validCount;
            } else {
                break;
            }
        }
        
        mainViewNum = validCount;
        for (int i = 0; i < maxTabCount; ++i) {
            if (i < mainViewNum) {
                // Each counted id must resolve to a view in this hierarchy, or the visibility call
                // throws.
                tabImageViews[i] = (ImageView)findViewById(imageResIds[i]);
                tabImageViews[i].setVisibility(View.VISIBLE);
                tabTextViews[i] = (TextView)findViewById(textResIds[i]);
                tabTextViews[i].setVisibility(View.VISIBLE);
            } else {
                tabImageViews[i] = null;
                tabTextViews[i] = null;
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Must follow super.onMeasure, which sets the measured width that the item width is
        // derived from.
        updateItemWidth();
        
        // update the width of HorizontalScrollView's subview (menu bar)
        int count = 0;
        // Adds one item width for each tab that is not GONE. With width 900 and 5 tabs each item
        // is 300 wide, so the bar is 1500 wide and scrolls; with 2 tabs each is 450 and the bar
        // fills 900.
        for (int i = 0; i < mainViewNum; ++i) {
            if (tabImageViews[i] != null && tabImageViews[i].getVisibility() != View.GONE) {
                count += itemViewWidth;
            }
        }
        
        if (menubarBgLayout != null) {
            // Remeasures the bar at exactly that total, so the scroll range matches the tabs.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(count, MeasureSpec.EXACTLY);
            menubarBgLayout.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    public void updateItemWidth() {
        // Divides the width by the tab count clamped to 1..3, so at most three tabs fit on screen
        // at once, and a count of zero does not cause a division by zero.
        float shownItemNum = Math.max(Math.min(mainViewNum, 3), 1);
        itemViewWidth = (int) (getMeasuredWidth() / shownItemNum);
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

    /**
     * Returns a new array holding the first mainViewNum views, so hidden trailing slots are left
     * out.
     */
    public ImageView[] getMenubarTabImageViews() {
        ImageView[] tabImages = new ImageView[mainViewNum];
        for (int i = 0; i < mainViewNum; ++i) {
            tabImages[i] = tabImageViews[i];
        }
        return tabImages;
    }

    public TextView[] getMenubarTabTextViews() {
        TextView[] tabTexts = new TextView[mainViewNum];
        for (int i = 0; i < mainViewNum; ++i) {
            tabTexts[i] = tabTextViews[i];
        }
        return tabTexts;
    }
    
    public int getMenubarTabViewNum() {
        // Clamps to 0..5, so a negative count set through setMainViewNum reads as zero.
        return Math.min((mainViewNum < 0 ? 0 : mainViewNum), maxTabCount);
    }

    public int getTabLeft(int index) {
        // Gives 0 when the index is past the shown tabs or the slot holds no view.
        return index < mainViewNum && tabTextViews[index] != null ? tabTextViews[index].getLeft() : 0;
    }
    
    public int getMainViewNum() {
        return mainViewNum;
    }

    public void setMainViewNum(int num) {
        // Views exist up to validCount, so tabs below num are shown, the rest are set GONE, and
        // slots beyond validCount are cleared. For example, validCount 4 and num 2 shows tabs 0
        // and 1, hides 2 and 3, and sets mainViewNum to 2. Must run after onFinishInflate.
        mainViewNum = Math.min(num, validCount);
        for (int i = 0; i < maxTabCount; ++i) {
            if (i < validCount) {
                if (i < num) {
                    tabImageViews[i].setVisibility(View.VISIBLE);
                    tabTextViews[i].setVisibility(View.VISIBLE);
                } else {
                    tabImageViews[i].setVisibility(View.GONE);
                    tabTextViews[i].setVisibility(View.GONE);
                }
            } else {
                tabImageViews[i] = null;
                tabTextViews[i] = null;
            }
        }
    }

    public int getItemViewWidth() {
        return itemViewWidth;
    }

}
