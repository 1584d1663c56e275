/*
 * Family home section showing up to four album tiles, each with a description and thumbnail, plus
 * a "more" button. onFinishInflate binds the fixed child ids and hands this view to
 * AlbumMoreClickListener. setItem must run afterwards to fill the slots, and it keeps the user id,
 * name and role object in package-visible fields. Tapping a tile launches PlaySongAty for that
 * album, but only when the context is a FamilyHomeTabActivity.
 */
package com.pelmezo.ktvdaren.model.family;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.PlaySongAty;
import com.pelmezo.ktvdaren.activities.family.FamilyAlbumAty;
import com.pelmezo.ktvdaren.activities.family.FamilyHomeTabActivity;
import com.pelmezo.ktvdaren.model.ScaleImageView;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.family.FamilyAlbumEntity;

import java.util.ArrayList;

public class FamilyHomeAlbumItemView extends LinearLayout {
	private LinearLayout moreLayout;
	private LinearLayout albumLayout;

	private LinearLayout[] albumItemLayouts = new LinearLayout[4];
	private ScaleImageView[] albumImages = new ScaleImageView[4];
	private TextView[] albumSongNames = new TextView[4];

	private ArrayList<FamilyAlbumEntity> albumEntities;
	Context context;
	String userCryptId;
	String userName;
	FamilyAlbumAty.MemberRole albumListener;
	public FamilyHomeAlbumItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		moreLayout = (LinearLayout) findViewById(R.id.familyhome_album_more);
		moreLayout.setOnClickListener(new AlbumMoreClickListener(this));
		
		albumLayout = (LinearLayout) findViewById(R.id.family_home_albumlayout);
		albumItemLayouts[0] = (LinearLayout) findViewById(R.id.family_home_album_1);
		albumItemLayouts[1] = (LinearLayout) findViewById(R.id.family_home_album_2);
		albumItemLayouts[2] = (LinearLayout) findViewById(R.id.family_home_album_3);
		albumItemLayouts[3] = (LinearLayout) findViewById(R.id.family_home_album_4);
		albumImages[0] = (ScaleImageView) findViewById(R.id.family_home_album_image1);
		albumImages[1] = (ScaleImageView) findViewById(R.id.family_home_album_image2);
		albumImages[2] = (ScaleImageView) findViewById(R.id.family_home_album_image3);
		albumImages[3] = (ScaleImageView) findViewById(R.id.family_home_album_image4);
		albumSongNames[0] = (TextView) findViewById(R.id.family_home_album_songname1);
		albumSongNames[1] = (TextView) findViewById(R.id.family_home_album_songname2);
		albumSongNames[2] = (TextView) findViewById(R.id.family_home_album_songname3);
		albumSongNames[3] = (TextView) findViewById(R.id.family_home_album_songname4);
	}

	/**
	 * userCryptId, userName and albumListener are stored before the empty check, so they update
	 * even when the section ends up hidden. A null or empty list hides the whole block and leaves
	 * albumEntities at its previous value.
	 */
	public void setItem(ArrayList<FamilyAlbumEntity> albumEntities, String userCryptId, String userName, FamilyAlbumAty.MemberRole albumListener) {
		this.userCryptId = userCryptId;
		this.userName = userName;
		this.albumListener = albumListener;
		if (albumEntities == null || (albumEntities != null && albumEntities.size() == 0)) {
			albumLayout.setVisibility(View.GONE);
			return;
		}
		this.albumEntities = albumEntities;
		albumLayout.setVisibility(View.VISIBLE);
		// All four slots are reset to INVISIBLE, not GONE, so hidden tiles keep their space. With
		// 2 albums, slots 0 and 1 show while slots 2 and 3 stay blank but still occupy the row.
		for (int i = 0; i < 4; i++) {
			albumItemLayouts[i].setVisibility(View.INVISIBLE);
		}
		
		for (int i = 0; i < Math.min(albumEntities.size(), 4); i++) {
			albumItemLayouts[i].setVisibility(View.VISIBLE);
			albumSongNames[i].setText(this.albumEntities.get(i).getDescription());
			FamilyAlbumEntity albumEntity = albumEntities.get(i);
			// A null entity leaves the slot's previous click listener in place.
			if(albumEntity != null){
				albumImages[i].setOnClickListener(new AlbumSongClickListener(albumEntity));
			}
			setSongImageBitmap(i);
		}
	}

	/**
	 * Uses albumEntities as stored by setItem, so index must be below that list's size.
	 * userphoto_default is the fallback when the thumbnail cannot be loaded.
	 */
	public void setSongImageBitmap(int index) {
		ImageSource photoPath = albumEntities.get(index).getThumbnail();
		albumImages[index].loadImageWithResource(photoPath, R.drawable.userphoto_default);
	}

	/**
	 * Captures the entity at bind time and copies its fields into the three PlaySongAty extra
	 * helpers. The arguments are matched by position, not by name, so keep their order when
	 * editing.
	 */
	public class AlbumSongClickListener implements View.OnClickListener {
		FamilyAlbumEntity entity;

		public AlbumSongClickListener(FamilyAlbumEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
				if (entity != null) {
					int userChorusNumber = entity.getAlbumNo();
					ImageSource userphotoPath = entity.getLargeImage();
					String userStrName = entity.getDescription();
					String userWord = entity.getCoverUrl();
					int photoCount = entity.getPhotoCount();
					int sortOrder = entity.getSortOrder();
					int status = entity.getStatus();
					ImageSource photoPath = entity.getCoverImage();
					ImageSource header = entity.getDetailImage();
					
					Intent intent = new Intent(context, PlaySongAty.class);
					PlaySongAty.putUserExtras(intent, userChorusNumber, userWord, header);
					PlaySongAty.putSongExtras(intent, photoCount, userStrName, entity.getLikeCount(), entity.getShareCount(), sortOrder, status, photoPath, null);
					PlaySongAty.putChorusExtras(intent, entity.isPublished(), entity.getPageSize(), entity.getTag(), entity.getBannerImage());

					// Started for result with request code 1 so the result returns to
					// FamilyHomeTabActivity. From any other context the click does nothing.
					if (context instanceof FamilyHomeTabActivity) {
						((FamilyHomeTabActivity) context).startActivityForResult(intent, 1);
					}
				}
		}

	}
}
