/*
 * Popup that shows a horizontal row of option labels from an OptionProvider, or any given content
 * view, inside a frame with an arrow image above and below, and places itself over or under an
 * anchor at a touch point. Builder.build creates the window and applies arrows, background,
 * colors, radius and margins, and only then calls populateItems. populateItems reads those
 * settings to style each label and fixes the popup width and the frame height. showAt uses that
 * size to choose the horizontal offset, which arrow shows and the side of the anchor, while
 * setOnItemClickListener wires labels to options by order and dismiss unwires them.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.UiStyles;
import com.pelmezo.ktvdarenlib.model.Option;
import com.pelmezo.ktvdarenlib.model.OptionProvider;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.List;

public class PointerPopupWindow extends PopupWindow {

    /**
     * Root vertical layout holding the top arrow, the content frame and the bottom arrow;
     * setContentView and populateItems rebuild it.
     */
    private LinearLayout layout;
    private FrameLayout contentFrame;

    private ImageView topArrow;
    private ImageView bottomArrow;

    /**
     * Content size in pixels; contentHeight fixes the frame height and feeds the above-or-below
     * choice in showAt.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * Gap kept between the popup and the screen edges, stored in pixels, while setMarginScreen
     * takes dp.
     */
    private int marginScreen;

    private OptionProvider itemGroup;

    private Context context;

    /**
     * Pixel size of one dp from the one_dp dimension; it scales the item padding, the default
     * margin and the divider width.
     */
    private int oneDp;

    /**
     * Extra pixels, beyond content, arrow and margin, that must be free above (topEdge) or below
     * (bottomEdge) the anchor in showAt.
     */
    private int topEdge;
    private int bottomEdge;

    /**
     * Package-visible so PointerItemClickListener can read it; dismiss sets it back to null.
     */
    OnItemClickListener itemClickListener;

    private int endColor = 0;
    private int startColor = 0;
    /**
     * Corner radius in pixels, converted from dp by setCornerRadius.
     */
    private int cornerRadius;
    private int textColor = 0xffffffff;
    private int textColorSelected = 0xff000000;

    public PointerPopupWindow(Context context, OptionProvider itemGroup) {
        // oneDp has to be read before initView, which derives the default 2dp margin from it.
        oneDp = context.getResources().getDimensionPixelSize(R.dimen.one_dp);
        // contentWidth and contentHeight still hold their default 0 here, so sizing starts empty.
        initView(context, contentWidth, contentHeight, itemGroup);
    }

    /**
     * Needs populateItems or setContentView to have run first, since it reads the first child of
     * contentFrame. The i-th TextView gets the i-th label from itemGroup, so the children text,
     * divider, text map to options 0 and 1. Content with more TextViews than labels makes get
     * throw.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

        ViewGroup layout = (ViewGroup) contentFrame.getChildAt(0);
        int count = layout.getChildCount();
        // optionIndex counts only the TextViews, so the divider views in between do not shift the option
        // index.
        int optionIndex = 0;
        for (int i = 0; i < count; i++) {
            View v = layout.getChildAt(i);
            if (v instanceof TextView) {
                Option option = itemGroup.getLabel().get(optionIndex);
                optionIndex++;
                v.setOnClickListener(new PointerItemClickListener(this, option));
            }
        }
    }

    private void initView(Context context, int contentWidth, int contentHeight, OptionProvider itemGroup) {

        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.itemGroup = itemGroup;
        this.context = context;

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        topArrow = new ImageView(context);
        topArrow.setVisibility(View.GONE);
        bottomArrow = new ImageView(context);
        bottomArrow.setVisibility(View.GONE);

        contentFrame = new FrameLayout(context);

        // contentFrame must already exist here because the overridden setBackgroundDrawable draws
        // onto it.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(true);

        // Default margin of 2dp in pixels. build always replaces it through setMarginScreen, so a
        // Builder left at 0 ends with no margin.
        marginScreen = oneDp * 2;
    }

    /**
     * Takes dp and stores pixels; for example, 3 at a density of 2.0 becomes 6.
     */
    public void setMarginScreen(int marginScreen) {
        this.marginScreen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginScreen,
                context.getResources().getDisplayMetrics());
    }

    public void setArrowDrawables(Drawable topDrawable, Drawable bottomDrawable) {
        topArrow.setImageDrawable(topDrawable);
        bottomArrow.setImageDrawable(bottomDrawable);
    }

    /**
     * Each bitmap is wrapped with the context's resources, so the drawable takes the display
     * density.
     */
    public void setArrowBitmaps(Bitmap topBitmap, Bitmap bottomBitmap) {
        setArrowDrawables(new BitmapDrawable(context.getResources(), topBitmap),
                new BitmapDrawable(context.getResources(), bottomBitmap));
    }

    @Override
    public void setContentView(View contentView) {
        // A null view is ignored and the current content stays.
        if (contentView != null) {
            layout.removeAllViews();
            layout.addView(topArrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // measure(0, 0) passes UNSPECIFIED specs, so the content's natural size becomes the
            // popup width and the frame height.
            contentView.measure(0, 0);
            contentWidth = contentView.getMeasuredWidth();
            contentHeight = contentView.getMeasuredHeight();
            setWidth(contentWidth);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            layout.addView(contentFrame, ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
            layout.addView(bottomArrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentFrame.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            super.setContentView(layout);
        }
    }

    /**
     * Rebuilds the root as arrow, then a row with one TextView per label and dividers between
     * them, then arrow. It must run after the colors and cornerRadius are set, as build ensures,
     * because each label's background and text colors come from them.
     */
    private void populateItems() {
        layout.removeAllViews();
        layout.addView(topArrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);

        // An empty label list leaves no children, so there is no trailing divider to remove below.
        int size = itemGroup.getLabel().size();
        List<Option> items = itemGroup.getLabel();
        for (int i = 0; i < size; i++) {
            TextView item = createItemView();

            String label = items.get(i).getLabel();
            item.setText(label);
            float[] radius;
            // A lone item fills all eight radius slots; the first of several fills slots 0, 1, 6
            // and 7; the last fills slots 2 to 5; middle items fill none, so with three labels the
            // middle one is square.
            if (i == 0 && size == 1) {
                radius = new float[] {
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius
                };
            } else if (i == 0 && size > 1) {
                radius = new float[] {
                        cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius
                };
            } else if (i == size - 1 && size > 1) {
                radius = new float[] {
                        0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0
                };
            } else {
                radius = new float[] {
                        0, 0, 0, 0, 0, 0, 0, 0
                };
            }
            item.setBackgroundDrawable(UiStyles.createRoundedBackground(startColor, endColor, cornerRadius, radius));
            item.setTextColor(UiStyles.createTextColor(textColor, textColorSelected));

            contentWidth += item.getPaint().measureText(label) + item.getPaddingLeft() + item.getPaddingRight();
            // Only the first label measured sets contentHeight, and only while it is 0, so every
            // label shares that height. After a prior setContentView, the earlier value is kept.
            if (contentHeight == 0) {
                item.measure(0, 0);
                contentHeight = item.getMeasuredHeight();
            }

            contentView.addView(item);
            contentView.addView(createDivider(item));
        }

        // This is the index of the last child, the trailing divider; three labels give six
        // children and index 5 is removed.
        int dividerCount = contentView.getChildCount() - 1;
        if (dividerCount >= 0) {
            contentView.removeViewAt(dividerCount);
        }

        // The measured row width replaces the running sum above and becomes the popup width.
        contentView.measure(0, 0);
        contentWidth = contentView.getMeasuredWidth();
        contentFrame.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The frame gets the fixed height contentHeight, and the window height wraps the arrows
        // around it.
        layout.addView(contentFrame, ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
        layout.addView(bottomArrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(contentWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        super.setContentView(layout);
    }

    @Override
    public void dismiss() {
        // Requires built content. Every child in the row, dividers included, loses its click
        // listener and the item listener is dropped, so the labels stay inert until
        // setOnItemClickListener runs again.
        ViewGroup layout = (ViewGroup) contentFrame.getChildAt(0);
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            layout.getChildAt(i).setOnClickListener(null);
        }
        itemClickListener = null;
        super.dismiss();
    }

    private TextView createItemView() {
        TextView item = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // This white is overwritten by the state colors set in populateItems.
        item.setTextColor(Color.WHITE);
        item.setLayoutParams(params);
        item.setClickable(true);
        item.setPadding(oneDp * 8, oneDp * 10, oneDp * 8, oneDp * 10);
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        return item;
    }

    private View createDivider(TextView right) {
        View div = new View(context);
        // Width is half a dp by integer division, so a oneDp of 3 gives 1 pixel; height equals the
        // label's text size in pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(oneDp / 2, (int) right.getTextSize());
        params.gravity = Gravity.CENTER_VERTICAL;
        div.setLayoutParams(params);
        div.setBackgroundColor(0x33ffffff);
        return div;
    }

    /**
     * The given drawable goes on the content frame, so the arrows sit outside it; the window
     * itself always gets a blank ColorDrawable.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        contentFrame.setBackgroundDrawable(background);
        super.setBackgroundDrawable(new ColorDrawable());
    }

    public void setTopEdge(int topEdge) {
        this.topEdge = topEdge;
    }

    public void setBottomEdge(int bottomEdge) {
        this.bottomEdge = bottomEdge;
    }

    /**
     * Must run on the main thread after arrow drawables are set, because arrow sizes come from
     * topArrow's drawable. xTouch is measured from the anchor's left edge, and the computed left
     * is the showAsDropDown x offset.
     */
    public void showAt(View anchor, int xTouch, int yTouch) {
        MiscUtils.assertMainThread();
        Rect displayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(displayFrame);
        int displayWidth = displayFrame.right - displayFrame.left;
        int displayHeight = displayFrame.bottom - displayFrame.top;

        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        // left is the x offset relative to the anchor, windowLeft the position in the window
        int left = xTouch - getWidth() / 2;
        int windowLeft = location[0] + left;
        int right = windowLeft + getWidth();
        Log.d("PointerPopupWindow", "left = " + windowLeft + ", right = " + right + ", " + anchor.getWidth());
        // On right overflow the right edge is pinned at displayWidth minus margin. For example,
        // display 1080, margin 6, width 300, anchor x 0 and touch 1000 give left 850 and right
        // 1150, so left becomes 774.
        if (right > displayWidth - marginScreen) {
            int offset = displayWidth - marginScreen;
            left = offset - getWidth() - location[0];
        }

        Log.d("PointerPopupWindow", "xTouch = " + xTouch);
        // This tests the unclamped windowLeft and runs after the right clamp, so when both sides
        // overflow the left margin wins.
        if (windowLeft < displayFrame.left + marginScreen) {
            int offset = displayFrame.left + marginScreen;
            left = offset - location[0];
        }

        Log.d("PointerPopupWindow", "anchor.getTop() = " + anchor.getTop());
        int arrowHeight = topArrow.getDrawable().getIntrinsicHeight();
        // This offset puts the popup fully above the anchor, because drop-down offsets count from
        // the anchor's bottom-left corner.
        int top = -(anchor.getHeight() + contentHeight + arrowHeight);
        int lowTop = top;
        // From here on, top is the anchor's y position in the window rather than an offset.
        top = location[1];

        int anchorBottom = top + anchor.getHeight();
        topArrow.setVisibility(View.GONE);
        // The default placement is above the anchor, pointing down with the bottom arrow.
        bottomArrow.setVisibility(View.VISIBLE);

        // Without room above for content, arrow, margin, topEdge and status bar, the popup shows
        // directly under the anchor with the top arrow. For example, anchor y 100 with content
        // 120, arrow 20, margin 6, topEdge 0 and status bar 60 gives 100 - 206 < 0.
        if (top -
                (this.contentHeight + arrowHeight + this.marginScreen + topEdge + UiStyles
                        .getStatusBarHeight(context)) < 0) {
            topArrow.setVisibility(View.VISIBLE);
            bottomArrow.setVisibility(View.GONE);
            lowTop = 0;
        }

        Log.d("PointerPopupWindow", "top = " + top);

        // Checked second, so when neither side fits the popup returns to above the anchor.
        if (anchorBottom + (this.contentHeight + arrowHeight + this.marginScreen + bottomEdge) > displayHeight) {
            topArrow.setVisibility(View.GONE);
            bottomArrow.setVisibility(View.VISIBLE);
            lowTop = -(anchor.getHeight() + contentHeight + arrowHeight);
        }

        // Uses the final left so the arrow lines up with the touch inside the placed popup.
        adjustArrowPosition(anchor, xTouch, left, 0);

        super.showAsDropDown(anchor, left, lowTop);
    }

    /**
     * Clamps the touch x into [arrowWidth, anchorWidth - arrowWidth], then turns it into a left
     * padding that centers the arrow under the touch, clamped into [arrowWidth, popupWidth -
     * arrowWidth]. For example, touch 500, left 350 and arrow 40 give 130. Each lower clamp runs
     * last, so it wins when the range is empty, and both arrows get the same padding.
     */
    private void adjustArrowPosition(View anchor, int xTouch, int left, int arrowOffset) {
        int arrowWidth = topArrow.getDrawable().getIntrinsicWidth();
        if (xTouch > anchor.getWidth() - arrowWidth) {
            xTouch = anchor.getWidth() - arrowWidth;
        }

        if (xTouch < arrowWidth) {
            xTouch = arrowWidth;
        }
        int arrowPadding = xTouch - left - arrowWidth / 2;

        if (arrowPadding > getWidth() - arrowWidth) {
            arrowPadding = getWidth() - arrowWidth;
        }

        if (arrowPadding < arrowWidth) {
            arrowPadding = arrowWidth;
        }

        topArrow.setPadding(arrowPadding, 0, 0, 0);
        bottomArrow.setPadding(arrowPadding, 0, 0, 0);
    }

    /**
     * Holds settings without checking them; every check and conversion happens in build.
     */
    public static class Builder {

        private Context context;

        private int arrowResUp;
        private int arrowResDown;
        private Drawable arrowDrawableUp;
        private Drawable arrowDrawableDown;
        private Bitmap arrowBitmapUp;
        private Bitmap arrowBitmapDown;
        private Drawable background;
        private OptionProvider itemGroup;

        private int endColor = 0;
        private int startColor = 0;
        private int cornerRadius;
        private int textColor = 0xffffffff;
        private int textColorSelected = 0xff000000;

        private int marginScreen;
        private int topEdge;
        private int bottomEdge;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder obtain(Context context) {
            return new Builder(context);
        }

        public Builder setArrowResUp(int arrowResUp) {
            this.arrowResUp = arrowResUp;
            return this;
        }

        public Builder setArrowResDown(int arrowResDown) {
            this.arrowResDown = arrowResDown;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setItemGroup(OptionProvider itemGroup) {
            this.itemGroup = itemGroup;
            return this;
        }

        public Builder setMarginScreen(int marginScreen) {
            this.marginScreen = marginScreen;
            return this;
        }

        public Builder setEndColor(int endColor) {
            this.endColor = endColor;
            return this;
        }

        public Builder setStartColor(int startColor) {
            this.startColor = startColor;
            return this;
        }

        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextColorSelected(int textColorSelected) {
            this.textColorSelected = textColorSelected;
            return this;
        }

        public Builder setTopEdge(int topEdge) {
            this.topEdge = topEdge;
            return this;
        }

        public PointerPopupWindow build() {
            PointerPopupWindow window = new PointerPopupWindow(context, itemGroup);
            // Arrow sources are tried in order: both resource ids non-zero, else both drawables,
            // else both bitmaps. showAt needs one of these to have applied.
            if ((arrowResUp != 0) && (arrowResDown != 0)) {
                window.setArrowDrawables(context.getResources().getDrawable(arrowResUp),
                        context.getResources().getDrawable(arrowResDown));
            } else if (arrowDrawableUp != null && arrowDrawableDown != null) {
                window.setArrowDrawables(arrowDrawableUp, arrowDrawableDown);
            } else if (arrowBitmapUp != null && arrowBitmapDown != null) {
                window.setArrowBitmaps(arrowBitmapUp, arrowBitmapDown);
            }

            if (background != null) {
                window.setBackgroundDrawable(background);
            } else {
                window.setBackgroundDrawable(new ColorDrawable());
            }

            // A negative margin, radius or edge throws IllegalArgumentException; zero is accepted.
            if (marginScreen < 0) {
                throw new IllegalArgumentException("marginScreen must be equal or greater than 0");
            }

            window.setStartColor(startColor);
            window.setEndColor(endColor);

            if (cornerRadius < 0) {
                throw new IllegalArgumentException("cornerRadius must be greater than 0");
            }
            // Converted from dp to pixels here, before populateItems rounds the labels with it.
            window.setCornerRadius(cornerRadius);

            if (marginScreen < 0) {
                throw new IllegalArgumentException("marginScreen must be greater than 0");
            }
            window.setMarginScreen(marginScreen);

            window.setTextColor(textColor);
            window.setTextColorSelected(textColorSelected);

            if (topEdge < 0) {
                throw new IllegalArgumentException("topEdge must be greater than 0");
            }

            if (bottomEdge < 0) {
                throw new IllegalArgumentException("bottomEdge must be greater than 0");
            }

            window.setTopEdge(topEdge);
            window.setBottomEdge(bottomEdge);

            // Runs last because it reads itemGroup, the colors and the radius set above.
            window.populateItems();

            return window;
        }
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    /**
     * Takes dp and stores truncated pixels; 3 at density 1.5 is 4.5, stored as 4.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius,
                context.getResources().getDisplayMetrics());
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextColorSelected(int textColorSelected) {
        this.textColorSelected = textColorSelected;
    }

    /**
     * Receives the Option whose label was clicked, just before the popup dismisses.
     */
    public interface OnItemClickListener {
        void onItemClick(Option o);
    }
}
