/*
 * Handles a tap on an album row: it locks every visible MediaController row, clears the checked
 * position on albumAdapterWrapper, then, if the tapped item is a FamilyAlbumEntity, packs its
 * fields into a PlaySongAty intent and starts it for result with request code 1.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdaren.activities.PlaySongAty;
import com.pelmezo.ktvdaren.model.MediaController;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.family.FamilyAlbumEntity;

//当列表项目被点击后，进入相应的播放页面！
class SongItemClickListener implements AdapterView.OnItemClickListener
{
	final FamilyAlbumActivity activity;

	SongItemClickListener(FamilyAlbumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		int childCount = activity.listView.getChildCount();

		// Only children currently attached to the list are locked; rows scrolled out of view are
		// not visited.
		for (int i = 0; i < childCount; i++)
		{
			View childAt = activity.listView.getChildAt(i);
			if (childAt != null && childAt instanceof MediaController)
			{
				((MediaController) childAt).setLocked(true);
			}
		}

		activity.albumAdapterWrapper.setCheckedPosition(AdapterView.INVALID_POSITION);

		// The click position is used directly as the album adapter index.
		Object item = activity.albumAdapter.getItem(position);
		if (null != item && item instanceof FamilyAlbumEntity)
		{
			// 将歌曲信息传递到播放页面
			FamilyAlbumEntity album = (FamilyAlbumEntity) item;
			int albumNo = album.getAlbumNo();
			album.getLargeImage();
			String description = album.getDescription();
			String imageUrl = album.getCoverUrl();
			int like = album.getPhotoCount();
			int share = album.getSortOrder();
			int rank = album.getStatus();
			ImageSource bannerImage=album.getCoverImage();		
			ImageSource detailImage=album.getDetailImage();
			
			Intent intent = new Intent(activity, PlaySongAty.class);
			// Extras go through PlaySongAty's three put helpers, in the order user, song, chorus,
			// using the local names taken from the entity, such as like from getPhotoCount and
			// share from getSortOrder.
			PlaySongAty.putUserExtras(intent, albumNo, imageUrl,detailImage);
			PlaySongAty.putSongExtras(intent, like, description, album.getLikeCount(), album.getShareCount(),share, rank, bannerImage, null);	
			
			boolean canVisitor = album.isPublished();
			int coveredImageCount = album.getPageSize();
			PlaySongAty.putChorusExtras(intent, canVisitor, coveredImageCount, album.getTag(),album.getBannerImage());
			activity.startActivityForResult(intent, 1);
		}
	}
}
