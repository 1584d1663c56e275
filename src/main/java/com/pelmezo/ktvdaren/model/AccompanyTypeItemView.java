/*
 * Binds up to three consecutive items from one group of a GroupedItems into three image/title
 * slots, under a header whose layout and name views are also located. The constructor reads eight
 * required child ids from styled attributes and throws if any is missing. onFinishInflate resolves
 * them into views and throws if a view is absent. bindTypeItems must therefore run after
 * inflation; it fills the slots, hides the header and tags the view with the flat index of its
 * first item. requestLayout is overridden so that, once the view has children, it re-measures and
 * re-lays itself out directly.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.GroupedItems;
import com.pelmezo.ktvdarenlib.model.Track;

/*
 *逻辑上放3种分类的类型的组合控件，
 *该控件中需包含3种分类的类型的容器，
 */
public class AccompanyTypeItemView extends LinearLayout {

	private String logTag = "AccompanyTypeItemViewLOG";
	private int pinnedHeadLayoutId;
	private int pinnedHeadNameId;
	private int[] typeImageIds = new int[3];
	private int[] typeImageNameIds = new int[3];
	private LinearLayout pinnedheadLayout;
	private TextView pinnedheadName;
	private ScaleImageView[] typeImages = new ScaleImageView[3];
	private TextView[] typeImageNames = new TextView[3];
	private Track[] typeItems = new Track[3];
	private int typeItemId;

	public AccompanyTypeItemView(Context context) {
		super(context);
	}

	public AccompanyTypeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AccompanyTypeItemView, 0, 0);

		// Attribute order is fixed by index: 0 header layout, 1 header name, 2–4 the three images,
		// 5–7 the three titles. A missing id fails here, before inflation continues.
		pinnedHeadLayoutId = a
				.getResourceId(
						0,
						0);
		if (pinnedHeadLayoutId == 0) {
			throw new IllegalArgumentException(
					"The mPinnedHeadLayoutId attribute is required and must refer "
							+ "to a valid child.");
		}
		pinnedHeadNameId = a
				.getResourceId(
						1, 0);
		if (pinnedHeadNameId == 0) {
			throw new IllegalArgumentException(
					"The mPinnedHeadNameId attribute is required and must refer "
							+ "to a valid child.");
		}
		typeImageIds[0] = a.getResourceId(
				2, 0);
		if (typeImageIds[0] == 0) {
			throw new IllegalArgumentException(
					"The mTypeImageId[0] attribute is required and must refer "
							+ "to a valid child.");
		}
		typeImageIds[1] = a.getResourceId(
				3, 0);
		if (typeImageIds[1] == 0) {
			throw new IllegalArgumentException(
					"The mTypeImageId[1] attribute is required and must refer "
							+ "to a valid child.");
		}
		typeImageIds[2] = a.getResourceId(
				4, 0);
		if (typeImageIds[2] == 0) {
			throw new IllegalArgumentException(
					"The mTypeImageId[2] attribute is required and must refer "
							+ "to a valid child.");
		}
		typeImageNameIds[0] = a.getResourceId(
				5, 0);
		if (typeImageNameIds[0] == 0) {
			throw new IllegalArgumentException(
					"The mTypeImageNameId[0] attribute is required and must refer "
							+ "to a valid child.");
		}
		typeImageNameIds[1] = a.getResourceId(
				6, 0);
		if (typeImageNameIds[1] == 0) {
			throw new IllegalArgumentException(
					"The mTypeImageNameId[1] attribute is required and must refer "
							+ "to a valid child.");
		}
		typeImageNameIds[2] = a.getResourceId(
				7, 0);
		if (typeImageNameIds[2] == 0) {
			throw new IllegalArgumentException(
					"The mTypeImageNameId[2] attribute is required and must refer "
							+ "to a valid child.");
		}
		// Recycles all existing TypeArray objects that were cached by this
		// class.
		a.recycle();
	}

	public int getmPinnedHeadNameId() {
		return pinnedHeadNameId;
	}

	public void setmPinnedHeadNameId(int mPinnedHeadNameId) {
		this.pinnedHeadNameId = mPinnedHeadNameId;
	}

	public int getmPinnedHeadLayoutId() {
		return pinnedHeadLayoutId;
	}

	public void setmPinnedHeadLayoutId(int mPinnedHeadLayoutId) {
		this.pinnedHeadLayoutId = mPinnedHeadLayoutId;
	}

	public int[] getmTypeImageId() {
		return typeImageIds;
	}

	public void setmTypeImageId(int[] mTypeImageId) {
		// The new ids take effect only if they are set before onFinishInflate, which is the only
		// place typeImageIds is read.
		this.typeImageIds = mTypeImageId;
	}

	public TextView getmPinnedheadName() {
		return pinnedheadName;
	}

	public void setmPinnedheadName(TextView mPinnedheadName) {
		this.pinnedheadName = mPinnedheadName;
	}

	public ScaleImageView[] getmTypeImage() {
		return typeImages;
	}

	public ScaleImageView getTypeImage(int index) {
		// Out-of-range indexes return null instead of throwing.
		if (index < 0 || index >= 3) {
			return null;
		}
		return typeImages[index];
	}

	public void setmTypeImage(ScaleImageView[] mTypeImage) {
		this.typeImages = mTypeImage;
	}

	public int getmTypeItemId() {
		return typeItemId;
	}

	public void setmTypeItemId(int mTypeItemId) {
		this.typeItemId = mTypeItemId;
	}

	public LinearLayout getmPinnedheadLayout() {
		return pinnedheadLayout;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This cast runs before the null check, so a child of another type throws
		// ClassCastException rather than the IllegalArgumentException below.
		pinnedheadLayout = (LinearLayout) findViewById(pinnedHeadLayoutId);
		if (pinnedheadLayout == null
				|| !(pinnedheadLayout instanceof LinearLayout)) {
			throw new IllegalArgumentException(
					"the mPinnedheadLayout attr must refer" + " to an "
							+ "existing TextView");
		}
		pinnedheadName = (TextView) findViewById(pinnedHeadNameId);
		if (pinnedheadName == null || !(pinnedheadName instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mPinnedheadName attr must refer" + " to an "
							+ "existing TextView");
		}

		for (int i = 0; i < 3; i++) {
			typeImages[i] = (ScaleImageView) findViewById(typeImageIds[i]);
			if (typeImages[i] == null
					|| !(typeImages[i] instanceof ScaleImageView)) {
				throw new IllegalArgumentException(
						"the mTypeImage[i] attr must refer" + " to an "
								+ "existing Button");
			}
			typeImageNames[i] = (TextView) findViewById(typeImageNameIds[i]);
			if (typeImageNames[i] == null
					|| !(typeImageNames[i] instanceof TextView)) {
				throw new IllegalArgumentException(
						"the mTypeImageName[i] attr must refer" + " to an "
								+ "existing Button");
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void bindTypeItems(GroupedItems albums, int group, int posInGroup) {
		// Invalid arguments leave every slot and the tag as they were.
		if (albums == null || group < 0 || group >= albums.getGroupCount()
				|| posInGroup < 0 || posInGroup >= albums.getItemCount(group))
			return;
		pinnedheadName.setText(albums.getGroup(group).getName());
		for (int i = 0; i < 3; i++) {
			// Slots past the end of the group are hidden. For example, a group of 5 items bound at
			// posInGroup 3 fills slots 0 and 1 with items 3 and 4 and hides slot 2.
			if (posInGroup + i < albums.getItemCount(group)) {
				// The slot stores the value returned by duplicate() rather than the group's own
				// item.
				typeItems[i] = albums.getItem(group, posInGroup + i)
						.duplicate();
				typeImageNames[i].setText(typeItems[i].getTitle());
				typeImageNames[i].setVisibility(View.VISIBLE);
				typeImages[i].setVisibility(View.VISIBLE);
				setTypeImage(i);
			} else {
				typeItems[i] = null;
				typeImages[i].setVisibility(View.INVISIBLE);
				typeImageNames[i].setVisibility(View.INVISIBLE);
			}
		}
		// The header name text is set above, but both header views end up GONE after every bind.
		pinnedheadLayout.setVisibility(View.GONE);
		pinnedheadName.setVisibility(View.GONE);
		// The flat index is also set as the view's tag, so a listener holding only the view can
		// find the item it shows.
		typeItemId = albums.getFlatIndex(group, posInGroup);
		setTag(Integer.valueOf(typeItemId));
	}

	private void setTypeImage(int i) {
		Track item = typeItems == null ? null : typeItems[i];
		ImageSource img = item == null ? null : item.getBanner();
		String url = img != null ? img.getFullUrl() : null;
		typeImages[i].loadUrlWithResource(url,
				R.drawable.accompanytype_bgimage);
	}

	@Override
	public void requestLayout() {

		// With no children yet the normal request goes to the parent. Once children exist,
		// requests raised by text or visibility changes are handled here.
		if (getChildCount() == 0) {
			super.requestLayout();
		} else {
			int w = getWidth();
			int h = getHeight();
			// Width stays exact at its current value and height is unspecified, so only the height
			// can change.
			int widthSpec = MeasureSpec.makeMeasureSpec(w,
					MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(h,
					MeasureSpec.UNSPECIFIED);
			forceLayout();
			measure(widthSpec, heightSpec);
			int l = getLeft();
			int t = getTop();
			// Keeps the current left and top and applies the new measured height in place.
			// postInvalidate then schedules a redraw.
			layout(l, t, getRight(), t + getMeasuredHeight());
			postInvalidate();
		}
	}

}
