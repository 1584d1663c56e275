/*
 * A list row that shows one friend's MediaDetail post: nickname, publish time, song name, the
 * share, listen, flower and comment counts, a source label and the avatar. The child views are
 * looked up once in onFinishInflate, so setItem only works after inflation. setItem stores the
 * item that the shared click listener reads later. For items with owner type 0, tapping the avatar
 * opens KongjianActivity for the poster, and tapping the data block opens PlaySongAty with user,
 * song and play extras.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.KongjianActivity;
import com.pelmezo.ktvdaren.activities.PlaySongAty;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MediaDetail;

public class FriendsRecentNewsItemView extends RelativeLayout {

	private RoundCornerImageView avatarImage;
	private TextView nicknameText;
	private TextView publishTimeText;
	private TextView musicNameText;
	private TextView sharedCountText;
	private TextView listenedCountText;
	private TextView flowerCountText;
	private TextView commentCountText;
	private TextView publishSrcText;
	private ViewGroup dataLayout;
	
	private MediaDetail item;
	
	/**
	 * Only the XML constructor exists, so this view is always built from a layout whose children
	 * carry the ids looked up in onFinishInflate.
	 */
	public FriendsRecentNewsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		avatarImage = (RoundCornerImageView)findViewById(R.id.img_friends);
		nicknameText = (TextView)findViewById(R.id.tv_friends_nickname);
		publishTimeText = (TextView)findViewById(R.id.tv_publish_time);
		musicNameText = (TextView)findViewById(R.id.tv_music_name);
		sharedCountText = (TextView)findViewById(R.id.tv_shared_count);
		listenedCountText = (TextView)findViewById(R.id.tv_listened_count);
		flowerCountText = (TextView)findViewById(R.id.tv_flower_count);
		commentCountText = (TextView)findViewById(R.id.tv_comment_count);
		publishSrcText = (TextView)findViewById(R.id.tv_publish_src);
		dataLayout = (ViewGroup)findViewById(R.id.layout_data);
		
		// One listener instance serves both click targets and tells them apart by the clicked
		// view's id.
		ItemClickListener listener = new ItemClickListener();
		avatarImage.setOnClickListener(listener);
		dataLayout.setOnClickListener(listener);
	}
	
	public void setItem(MediaDetail item) {
		// A null item returns early, which leaves the previous item and the texts already shown in
		// place.
		if (item == null) return ; 
		this.item = item;
		
		String nickname = this.item.getNickname();
		int likeCount = this.item.getFlowerCount();
		int listenCount = this.item.getListenCount();
		int commentCount = this.item.getCommentCount();
		int shareCount = this.item.getShareCount();
		String musicName = this.item.getMusicName();
		String publishTime = this.item.getPublishTime();
		String publishSrc = this.item.getPublishSource();
		
		nicknameText.setText(nickname);
		publishTimeText.setText(publishTime);
		musicNameText.setText(musicName);
		// The ints are turned into strings with ""+ because TextView.setText(int) would treat the
		// number as a string resource id.
		flowerCountText.setText(""+likeCount);
		sharedCountText.setText(""+shareCount);
		listenedCountText.setText(""+listenCount);
		commentCountText.setText(""+commentCount);
		
		// An empty or null source hides the label with INVISIBLE, which keeps its space in the
		// layout. IOS and Android are matched case-insensitively. Any other value is shown
		// trimmed, so " PC " becomes "来自 PC ".
		if (!TextUtils.isEmpty(publishSrc)) {
			publishSrcText.setVisibility(View.VISIBLE);
			if ("IOS".equalsIgnoreCase(publishSrc)) {
				publishSrcText.setText("来自 IOS 版");
			}else if ("Android".equalsIgnoreCase(publishSrc)) {
				publishSrcText.setText("来自 Android 版");
			}else {
				publishSrcText.setText("来自 " + publishSrc.trim() + " ");
			}
		}else {
			publishSrcText.setVisibility(View.INVISIBLE);
		}
		loadAvatar();
	}
	
	/**
	 * Reads this.item without a null check, so it relies on setItem having stored an item first.
	 */
	public void loadAvatar() {
		ImageSource imageSource = this.item.getAvatar();
		avatarImage.loadImage(imageSource);
	}
	
	private class ItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only items with owner type 0 start another screen, and a tap before any setItem does
			// nothing.
			if (item != null && item.getOwnerType() == 0) {
				switch (v.getId()) {
				case R.id.img_friends:
					// The poster's id and nickname, plus a WoStatus value, go into a Bundle that
					// becomes the intent's extras.
					Bundle bundle = new Bundle();
					bundle.putInt("WoStatus", 2);
					bundle.putInt("UserId", item.getUserId());
					bundle.putString("UserName", item.getNickname());
					Intent intent = new Intent(getContext(), KongjianActivity.class);
					intent.putExtras(bundle);
					getContext().startActivity(intent);
					break;
				case R.id.layout_data:
					Intent dataIntent = new Intent(getContext(), PlaySongAty.class);
					int userId = item.getUserId();
					String nickName = item.getNickname();
					// This local shadows the outer avatarImage view field; it holds the item's
					// ImageSource, not a view.
					ImageSource avatarImage = item.getAvatar();
					String recordingTitle = item.getMusicName();
					int mediaId = item.getMediaId();
					int trackCount = item.getTrackCount();
					int playedCount = item.getPlayedCount();
					ImageSource recordCover = item.getRecordCover();
					
					// The three PlaySongAty helpers all write into the same intent, and the intent
					// is only started once they have run.
					PlaySongAty.putUserExtras(dataIntent, userId, nickName, avatarImage);
					PlaySongAty.putSongExtras(dataIntent, mediaId, recordingTitle, item.getListenCount(), 
							item.getFlowerCount(), playedCount, trackCount, recordCover, item.getPublishSource());
					PlaySongAty.putPlayExtras(dataIntent, item.getFirstPlayExtra(), item.getSecondPlayExtra(), item.getThirdPlayExtra(), 
							item.getFourthPlayExtra());
					getContext().startActivity(dataIntent);
					break;
				}
			}
			else if (item != null && item.getOwnerType() == 1) {
			}
		}
	}

}
