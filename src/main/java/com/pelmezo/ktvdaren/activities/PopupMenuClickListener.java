/*
 * Handles the buttons of the activity's morePopup; each listed button first dismisses the popup
 * and clears the activity's reference to it. Random play picks a uniformly random row, stores play
 * mode 4 under mode_my_favorate, and opens the player with that row's track number as songId. It
 * does nothing in edit mode or with an empty list. Multi-delete shows a toast when the cache holds
 * no songs, and enters edit mode only when the adapter has rows.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdaren.global.PlayConfig;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.Random;

class PopupMenuClickListener implements View.OnClickListener {

	final MyFavorateActivity activity;
	
	PopupMenuClickListener(MyFavorateActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_favorate_pw_bg:
			activity.morePopup.dismiss();
			activity.morePopup = null;
			break;
		case R.id.my_favorate_pw_bttn_playrandom:
			activity.morePopup.dismiss();
			activity.morePopup = null;
			if (!activity.editMode && activity.adapter.getCount() > 0) {
				int count = activity.adapter.getCount();
				Random rand = new Random();
				int index = rand.nextInt(count);
				Intent intent = new Intent(activity, MyFavoratePlaySongActivity.class);
				PlayConfig.saveInt(activity, "mode_my_favorate", 4);
				intent.putExtra("songId", ((MyFavorateActivity.SongAdapter) activity.adapter).getSong(index).getTrackNo());
				activity.startActivity(intent);
			}
			break;
		case R.id.my_favorate_pw_bttn_multidelete:
			activity.morePopup.dismiss();
			activity.morePopup = null;
			int count = MusicCache.getInstance().getSongCount(activity);
			if (count == 0) {
				ToastUtils.showShort(activity, "没有收藏可以删除");
			} else if (activity.adapter.getCount() != 0){
				activity.enterEditMode();
			}
			break;
		default:
			break;
		}
	}

}
