/*
 * Lays out a row of four share-image thumbnails and sizes each one as an equal square.
 * onFinishInflate looks up the four slot views by fixed ids and reads the first slot's right
 * margin. onMeasure and the image-loading methods both use that margin to split the width, so they
 * only work after inflation has run. setItems binds a DownloadTask array to the slots by index:
 * each non-null task is shown and loaded, and each null entry hides its slot. The remaining
 * methods address one slot by its index.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader2;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.DownloadTask;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class ShareImageItemsView extends LinearLayout {

	private ShareImageItemView[] itemViews;

	private int itemMargin;
	
	private int thumbnailSize;

	public ShareImageItemsView(Context context) {
		super(context);
		initItems(context);
	}

	public ShareImageItemsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initItems(context);
	}

	private void initItems(Context context) {
		// Fixed at four slots, so valid indices are 0 to 3. Any other index passed to the
		// accessors below throws ArrayIndexOutOfBoundsException.
		itemViews = new ShareImageItemView[4];
	}

	@Override
	protected void onFinishInflate() {
		itemViews[0] = (ShareImageItemView) findViewById(R.id.item00);
		itemViews[1] = (ShareImageItemView) findViewById(R.id.item01);
		itemViews[2] = (ShareImageItemView) findViewById(R.id.item02);
		itemViews[3] = (ShareImageItemView) findViewById(R.id.item03);

		// The margin comes from item00 alone, so all four slots are expected to use the same right
		// margin. The cast requires LinearLayout.LayoutParams.
		itemMargin = ((LinearLayout.LayoutParams)itemViews[0].getLayoutParams()).rightMargin;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int layoutWidth = getMeasuredWidth();
		// Subtracts the three gaps between four items. Example: width 720, no padding, margin 8
		// gives inner 696, and 696 >> 2 gives a 174 px square.
		int layoutInnerWidth = layoutWidth - getPaddingLeft() - getPaddingRight() - itemMargin * 3;
		int imgWidth = (layoutInnerWidth >> 2);
		// The same EXACTLY spec is used for width and height, which is what makes every slot
		// square; the row height is then one square plus vertical padding.
		int measureSpec = MeasureSpec.makeMeasureSpec(imgWidth, MeasureSpec.EXACTLY);
		int length = itemViews.length;
		for (int i = 0; i < length; i++) {
			itemViews[i].measure(measureSpec, measureSpec);
		}

		// set layout dimension
		setMeasuredDimension(layoutWidth, getPaddingTop() + imgWidth
				+ getPaddingBottom());
		Log.d("ShareImageItemsView", "imgWidth = " + itemViews[0].getMeasuredWidth() + ", imgHeight = " + itemViews[1].getMeasuredHeight() + " margin = " + ((LinearLayout.LayoutParams)itemViews[0].getLayoutParams()).rightMargin);
	}

	public ShareImageItemView getItem(int itemIndex) {
		return itemViews[itemIndex];
	}
	
	public void setItemChecked(int itemIndex, boolean checked) {
		itemViews[itemIndex].setChecked(checked);
	}
	
	public boolean isItemChecked(int itemIndex) {
		return itemViews[itemIndex].isChecked();
	}
	
	public void loadItemImage(int itemIndex, String url, int defaultDrawableId) {
		// Derived from MiscUtils.screenWidth rather than the measured width, and padding is
		// ignored. The loader's target size can therefore differ from the drawn size.
		int imageSize = (MiscUtils.screenWidth - (itemMargin * 3)) >> 2;
		itemViews[itemIndex].loadImage(url, defaultDrawableId, imageSize, imageSize);
	}
	
	public void setItemVisible(int itemIndex, boolean isVisible) {
		// INVISIBLE rather than GONE keeps the slot's space, so the other thumbnails keep their
		// positions.
		itemViews[itemIndex].setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setItems(DownloadTask[] items) {
		// An array longer than four throws. A shorter array leaves the trailing slots in whatever
		// state they already had.
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				itemViews[i].setVisibility(View.VISIBLE);
				Log.d("ShareImageItemsView", "ThumbnailUri = " + items[i].getUrl());
				// Computed once, on the first non-null task, and cached for later calls. It needs
				// itemMargin, so it must not run before inflation.
				if (thumbnailSize == 0) {
					thumbnailSize = (MiscUtils.screenWidth - (itemMargin * 3)) >> 2;
				}
				// Falls back to the task's local path when it has no URL. Both branches wrap the
				// value with ImageLoader2's FILE scheme.
				if (items[i].getUrl() == null) {
					itemViews[i].loadImage(ImageLoader2.Scheme.FILE.wrap(items[i].getPath()), R.drawable.accompany_class_item_default, thumbnailSize, thumbnailSize);
				} else {
					itemViews[i].loadImage(ImageLoader2.Scheme.FILE.wrap(items[i].getUrl()), R.drawable.accompany_class_item_default, thumbnailSize, thumbnailSize);
				}
			} else {
				itemViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}
}
