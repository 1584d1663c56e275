/*
 * A square grid cell holding a thumbnail, a title and an overlay image that marks the cell as
 * chosen. onFinishInflate resolves the three children by id, and setChecked then shows or clears
 * the overlay, so setChecked must not run before inflation finishes.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class ThemeItemView extends FrameLayout {

	private RoundCornerImageView thumbnailView;
	private TextView titleView;
	private RoundCornerImageView selectedView;
	private boolean checked;
	
	public ThemeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	@Override
	protected void onFinishInflate() {
		thumbnailView = (RoundCornerImageView)findViewById(R.id.img_make_mv_theme);
		titleView = (TextView)findViewById(R.id.tv_theme);
		selectedView = (RoundCornerImageView)findViewById(R.id.img_make_mv_theme_selected);
	}


	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Make the view square: measure again using the measured width for both dimensions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();
        Log.d("ThemeItemView", "childWidthSize = "+childWidthSize+", childHeightSize = "+childHeightSize);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Example: a first pass that measures 240x180 is remeasured at exactly 240x240, so the
        // height always follows the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
	
	public void setChecked(boolean checked){
		this.checked = checked;
		if(checked){
			selectedView.setImageResource(R.drawable.make_mv_menu_theme_selected);
		}
		else{
			selectedView.setImageDrawable(null);
		}
	}
}
