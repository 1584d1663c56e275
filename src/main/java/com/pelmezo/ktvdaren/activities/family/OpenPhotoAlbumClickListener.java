/*
 * Click handler that opens PhotoAlbumAllActivity2 for a result under request code 3. It passes the
 * user id, a fixed album name and photo type 3 in the extras bundle, then closes the popup if one
 * is present.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmezo.ktvdaren.activities.PhotoAlbumAllActivity2;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class OpenPhotoAlbumClickListener implements View.OnClickListener {
	
	final FamilyAlbumAty activity;
	final AnimatedPopup popup;

	OpenPhotoAlbumClickListener(FamilyAlbumAty activity, AnimatedPopup popup) {
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onClick(View _v) {
		Intent intent = new Intent(activity, PhotoAlbumAllActivity2.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userid", activity.getUserId());
		bundle.putString("albumname", " 相册");
		bundle.putInt("phototype", 3);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 3);
		if (popup != null) {
			popup.close();
		}
	}
	
}
