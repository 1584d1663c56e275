/*
 * Displays one row of up to five selected-member avatars, a page of the selection starting at a
 * given offset. The XML constructor reads five required child IDs from the
 * IMGroupMemberSelectedItemView styleable, and onFinishInflate resolves them into photoImages.
 * bindPage fills the slots from a SelectedMembersAdapter and keeps the shown members in
 * photoEntities. Index i in the three arrays always refers to the same slot.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.IMGroupMemberSearchActivity;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

public class IMGroupMemberSelectedItemView extends LinearLayout {

	private String logTag = "IMGroupMemberSelectedItemViewLOG";
	/**
	 * All three arrays have five entries, matching the loops that assume five slots.
	 */
	private int[] photoIds = new int[5];
	private RoundedScaleImageView[] photoImages = new RoundedScaleImageView[5];
	private UserSummary[] photoEntities = new UserSummary[5];
	private int albumItemId;

	public IMGroupMemberSelectedItemView(Context context) {
		super(context);
	}

	public IMGroupMemberSelectedItemView(Context context, AttributeSet atts) {
		super(context, atts);
		TypedArray a = context.obtainStyledAttributes(atts, R.styleable.IMGroupMemberSelectedItemView, 0, 0);

		// Attribute indices 0 to 4 map to slots 0 to 4; each must be present, or construction
		// fails.
		photoIds[0] = a.getResourceId(0, 0);
		if (photoIds[0] == 0) {
			throw new IllegalArgumentException("The mPhotoId[0] attribute is required and must refer " + "to a valid child.");
		}
		photoIds[1] = a.getResourceId(1, 0);
		if (photoIds[1] == 0) {
			throw new IllegalArgumentException("The mPhotoId[1] attribute is required and must refer " + "to a valid child.");
		}
		photoIds[2] = a.getResourceId(2, 0);
		if (photoIds[2] == 0) {
			throw new IllegalArgumentException("The mPhotoId[2] attribute is required and must refer " + "to a valid child.");
		}
		photoIds[3] = a.getResourceId(3, 0);
		if (photoIds[3] == 0) {
			throw new IllegalArgumentException("The mPhotoId[3] attribute is required and must refer " + "to a valid child.");
		}
		photoIds[4] = a.getResourceId(4, 0);
		if (photoIds[4] == 0) {
			throw new IllegalArgumentException("The mPhotoId[3] attribute is required and must refer " + "to a valid child.");
		}
		a.recycle();
	}

	/**
	 * Returns the internal array itself, as the other array getters do, so callers see later
	 * bindings and can change them.
	 */
	public int[] getmPhotoId() {
		return photoIds;
	}

	public ScaleImageView[] getmPhotoImage() {
		return photoImages;
	}

	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public ScaleImageView getPhotoImageAt(int i) {
		if (i >= 0 && i < photoImages.length) {
			return photoImages[i];
		}
		return null;
	}

	public int getmPhotoalbumItemId() {
		return albumItemId;
	}

	public UserSummary[] getmPhotoEntity() {
		return this.photoEntities;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < 5; i++) {
			// Every slot must resolve to an existing child, or inflation fails.
			photoImages[i] = (RoundedScaleImageView) findViewById(photoIds[i]);
			if (photoImages[i] == null || !(photoImages[i] instanceof ScaleImageView))
				throw new IllegalArgumentException("the mPhotoImage[i] attr must refer to an existing ScaleImageView");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getMeasuredWidth();
		int halfHeight = (int) (width / 4.0);
		setMeasuredDimension(width, halfHeight);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void bindPage(IMGroupMemberSearchActivity.SelectedMembersAdapter adapter, int offset) {
		// The offset is checked against getMemberCount, while slots are filled against
		// getSelectedCount. Example: offset 5 with 7 selected fills slots 0 and 1 with items 5 and
		// 6 and blanks slots 2 to 4.
		if (adapter != null && offset >= 0 && offset <= adapter.getMemberCount()) {
			for (int i = 0; i < 5; i++) {
				if (offset + i < adapter.getSelectedCount()) {
					this.photoEntities[i] = (UserSummary) adapter.getItem(offset + i);
					photoImages[i].setVisibility(View.VISIBLE);
					setUserHeadPic(i);
				} else {
					photoEntities[i] = null;
					// INVISIBLE rather than GONE keeps the empty slot's space, so filled avatars
					// stay in their columns.
					photoImages[i].setVisibility(View.INVISIBLE);
				}
			}
			// The tag records the page's starting offset.
			setTag(offset);
		}
	}

	/**
	 * The slot at index must hold a member, which bindPage ensures before calling it.
	 */
	public void setUserHeadPic(int index) {
		photoEntities[index].getOwnerAvatar();
		photoImages[index].loadEntity(photoEntities[index]);
	}
}
