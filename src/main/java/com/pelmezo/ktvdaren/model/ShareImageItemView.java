/*
 * Checkable image tile built in code. The constructor stacks an image, a tint overlay and a corner
 * badge in a FrameLayout, reading the checked and unchecked badge icons from ShareImageItemView
 * attributes. setChecked tints the overlay and swaps the badge icon, and loadImage passes a url
 * and size to the image view.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelmezo.ktvdaren.R;

public class ShareImageItemView extends FrameLayout {

    /**
     * Mirrors the last setChecked value; changing it elsewhere would not update the overlay or the
     * badge.
     */
    private boolean checked;

    private BaseImageView image;
    private ImageView badge;
    private ImageView overlay;   // 覆盖用以染色
    
    /**
     * ARGB white at alpha 0x55 (85 of 255), giving a light wash over the image when checked.
     */
    private int checkedColor = 0x55FFFFFF;
    
    /**
     * Resource ids from styleable indices 0 and 1; 0 means no icon, and setChecked then clears the
     * badge.
     */
    private int checkedIconRes;
    private int uncheckedIconRes;
    
    public ShareImageItemView(Context context) {
        super(context);
    }

    public ShareImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ShareImageItemView, 0, 0);
        checkedIconRes = array.getResourceId(0, 0);
        uncheckedIconRes = array.getResourceId(1, 0);
        array.recycle();
        // Converts 2 dp to pixels for the badge margins, e.g. 6 px at density 3, truncated by the
        // cast.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        image = new BaseImageView(context);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        image.setLayoutParams(imageParams);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        badge = new ImageView(context);
        
        overlay = new ImageView(context);
        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlay.setLayoutParams(maskParams);
        
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        badgeParams.bottomMargin = padding;
        badgeParams.rightMargin = padding;
        badge.setLayoutParams(badgeParams);

        // FrameLayout draws children in the order they are added, so the overlay covers the image
        // and the badge sits on top of both.
        addView(image);
        addView(overlay);
        addView(badge);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setChecked(boolean checked) {
        if (checked) {
            overlay.setBackgroundColor(checkedColor);
            if (checkedIconRes > 0) {
                badge.setImageResource(checkedIconRes);
            } else {
                badge.setImageDrawable(null);
            }
        } else {
            if (uncheckedIconRes > 0) {
                badge.setImageResource(uncheckedIconRes);
            } else {
                badge.setImageDrawable(null);
            }
            // 0 is fully transparent, which removes the tint.
            overlay.setBackgroundColor(0);
        }
        this.checked = checked;
    }


    public boolean isChecked() {
        return checked;
    }
    
    public void loadImage(String uri, int width, int height, int resId) {
        Log.d("GridView", getMeasuredWidth() + ", " + getMeasuredWidth() + ", uri = " + uri);
        image.loadUrlWithSize(uri, width, height, resId);
    }
}
