/*
 * Family home section showing up to four photo covers. setItem hides the block for a null or empty
 * list; otherwise it reveals the first four entries and loads each one's cover through
 * setPhotoBitmap.
 */
package com.pelmezo.ktvdaren.model.family;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ScaleImageView;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.UserPhotoAlbumEntity;

import java.util.ArrayList;

public class FamilyHomePhotoItemView extends LinearLayout {
	private LinearLayout photoLayout;

	private ScaleImageView[] photoImages = new ScaleImageView[4];

	private ArrayList<UserPhotoAlbumEntity> photos;


	public FamilyHomePhotoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		photoLayout = (LinearLayout) findViewById(R.id.family_home_photo_layout);
		photoImages[0] = (ScaleImageView) findViewById(R.id.family_home_photo_image_1);
		photoImages[1] = (ScaleImageView) findViewById(R.id.family_home_photo_image_2);
		photoImages[2] = (ScaleImageView) findViewById(R.id.family_home_photo_image_3);
		photoImages[3] = (ScaleImageView) findViewById(R.id.family_home_photo_image_4);

	}

	public void setItem(ArrayList<UserPhotoAlbumEntity> photos) {
		if (photos == null || (photos != null && photos.size() == 0)) {
			photoLayout.setVisibility(View.GONE);
			return;
		}
		this.photos = photos;
		photoLayout.setVisibility(View.VISIBLE);
		// Unused slots stay INVISIBLE, not GONE, so the row keeps four equal positions. With 2
		// photos, images 3 and 4 are blank.
		for (int i = 0; i < 4; i++) {
			photoImages[i].setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < Math.min(this.photos.size(), 4); i++) {
			photoImages[i].setVisibility(View.VISIBLE);
			setPhotoBitmap(i);
		}
	}

	/**
	 * Reads the photos list that setItem stored, so index must be below its size. Unlike the album
	 * tiles, no default resource is passed.
	 */
	public void setPhotoBitmap(int index) {
		ImageSource photoPath = photos.get(index).getCoverPath();
		photoImages[index].loadImage(photoPath);
	}

}
