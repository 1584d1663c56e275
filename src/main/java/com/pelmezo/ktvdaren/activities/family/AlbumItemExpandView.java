/*
 * Expandable album row that, on each setPosition, tags its four action buttons with the row index
 * and shows or hides them by the viewer's role and the album's rank. Its animation callbacks hold
 * the activity's shared expanding flag true from the start to the end of any expand or collapse.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ExpandableListItemView;
import com.pelmezo.ktvdarenlib.model.family.FamilyAlbumEntity;

class AlbumItemExpandView extends ExpandableListItemView
{

	final AlbumItemExpandFactory factory;

	AlbumItemExpandView(AlbumItemExpandFactory factory, Context context)
	{
		super(context);
		this.factory = factory;
	}

	@Override
	public void setPosition(int position)
	{
		View view = getExpandView();

		// Each button gets the position as its tag, so the single listener wired in
		// AlbumItemExpandFactory can serve every row.
		View recomView = view.findViewById(R.id.familyalbum_item_recommend);
		if (recomView != null)
		{
			recomView.setTag(position);
		}

		View cancelView = view.findViewById(R.id.familyalbum_item_cancle_recommend);
		if (cancelView != null)
		{
			cancelView.setTag(position);
		}

		View shareView = view.findViewById(R.id.familyalbum_item_share);
		if (shareView != null)
		{
			shareView.setTag(position);
		}

		View deleteView = view.findViewById(R.id.familyalbum_item_delete);
		if (deleteView != null)
		{
			deleteView.setTag(position);
		}

		// 如果是家庭成员或者是旅客才不能推荐和删除
		if (factory.activity.userLevel == FamilyAlbumAty.MemberRole.COMMON_MEMBER
				|| factory.activity.userLevel == FamilyAlbumAty.MemberRole.PASSAGER)
		{
			// Common members and passagers lose recommend, cancel and delete; share keeps whatever
			// visibility the layout gave it.
			recomView.setVisibility(View.GONE);
			cancelView.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
		}
		else
		{
			// 如果没有推荐，显示推荐按钮，点击进入推荐功能！如果已经推荐，显示取消推荐按钮，点击进入取消推荐功能
			Object item = factory.activity.albumAdapter.getItem(position);
			// Rank 1 shows only the cancel button and any other rank only recommend; a null or
			// non-album item leaves both as they were.
			if (null != item && item instanceof FamilyAlbumEntity)
			{
				FamilyAlbumEntity album = (FamilyAlbumEntity) item;
				if (album.getRank() == 1)
				{
					recomView.setVisibility(View.GONE);
					cancelView.setVisibility(View.VISIBLE);
				}
				else
				{
					recomView.setVisibility(View.VISIBLE);
					cancelView.setVisibility(View.GONE);
				}
			}
			deleteView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onCollapseStarted()
	{
		// Both start callbacks raise the flag and both end callbacks lower it, so it reads true
		// only between an animation's start and end.
		factory.activity.expanding = true;

	}

	@Override
	protected void onExpandStarted()
	{
		factory.activity.expanding = true;
	}

	@Override
	protected void onCollapseEnded()
	{
		factory.activity.expanding = false;
	}

	@Override
	protected void onExpandEnded()
	{
		factory.activity.expanding = false;
	}
}
