/*
 * Builds each album row's MediaController: an AlbumItemExpandView whose expandable panel is
 * inflated from familyalbum_item_expand, with its recommend, cancel-recommend, share and delete
 * buttons all sharing one AlbumItemButtonClickListener. The panel is centred in a wrap-content
 * frame, and the row gets full width and a fixed height from a dimension resource.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.CheckableWrapperAdapter;
import com.pelmezo.ktvdaren.model.ExpandableListItemView;
import com.pelmezo.ktvdaren.model.MediaController;

class AlbumItemExpandFactory implements CheckableWrapperAdapter.ViewFactory
{

	final FamilyAlbumActivity activity;

	AlbumItemExpandFactory(FamilyAlbumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public MediaController createController()
	{
		ExpandableListItemView expandableView = new AlbumItemExpandView(this, activity);

		// Inflating with a null parent drops the layout root's own parameters, which is why
		// explicit FrameLayout parameters are supplied below.
		LinearLayout content = (LinearLayout) LayoutInflater.from(activity).inflate(
				R.layout.familyalbum_item_expand, null);
		OnClickListener onClickListener = new AlbumItemButtonClickListener(this);
		content.findViewById(R.id.familyalbum_item_recommend).setOnClickListener(onClickListener);
		content.findViewById(R.id.familyalbum_item_cancle_recommend).setOnClickListener(
				onClickListener);
		content.findViewById(R.id.familyalbum_item_share).setOnClickListener(onClickListener);
		content.findViewById(R.id.familyalbum_item_delete).setOnClickListener(onClickListener);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		expandableView.setExpandView(content, lp);

		// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the assignment compiles;
		// the height is my_favorate_list_item_height in pixels.
		LinearLayout.LayoutParams listitemLp = new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(
						R.dimen.my_favorate_list_item_height));
		expandableView.setWrappedLayoutParams(listitemLp);

		return expandableView;
	}

}
