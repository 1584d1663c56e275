/*
 * Binds one live-room entry to a card of cover image, room name, room id and head count. When the
 * entry has no numeric id yet, an inner CompatAsyncTask decodes the room's string id through
 * UserService off the main thread and fills the id text when done. onFinishInflate must run before
 * setItem, since it looks up the child views that setItem writes to.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;

public class MyLiveRoomItemView extends RelativeLayout {

	private TextView nameText;

	private TextView idText;

	private TextView peopleText;

	private BaseImageView coverImage;

	private LiveHomeEntity roomEntity;

	private RoomIdLoader roomIdLoader;

	public MyLiveRoomItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		coverImage = (BaseImageView) findViewById(R.id.img_user_live_theme);
		nameText = (TextView) findViewById(R.id.tv_user_live_name);
		idText = (TextView) findViewById(R.id.tv_user_live_id);
		peopleText = (TextView) findViewById(R.id.tv_user_live_people_num);
	}

	/**
	 * A null entry is ignored and leaves the previous content on screen.
	 */
	public void setItem(LiveHomeEntity r) {
		if (r == null) {
			return;
		}
		this.roomEntity = r;
		String roomName = this.roomEntity.getRoomname();
		int number = this.roomEntity.getPeopletotal();
		nameText.setText(roomName);
		peopleText.setText("" + number);
		loadCover();
		int rid = this.roomEntity.getRid();
		if (rid > 0) {
			idText.setText("" + rid);
		} else {
			// Only one lookup runs per view; a pending one for an earlier entry is cancelled
			// before starting the next.
			if (roomIdLoader != null) {
				roomIdLoader.cancel(true);
			}
			roomIdLoader = new RoomIdLoader(this.roomEntity.getRoomid());
			roomIdLoader.executeParallel();
		}
	}

	public void loadCover() {
		String coverUrl = this.roomEntity == null ? null : this.roomEntity
				.getRoompic();
		// The cover is requested at 80 by 80 with the default head image as placeholder, also used
		// when there is no entry.
		coverImage.loadUrlWithSize(coverUrl,
				R.drawable.personalinfo_defaultheadimage_style2,80,80);
	}

	class RoomIdLoader extends CompatAsyncTask {

		String roomId;

		public RoomIdLoader(String roomId) {
			this.roomId = roomId;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return UserService.decryptValue(roomId);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The view may have been rebound since the task started, so the result is only applied
			// if the current entry still has the same room id.
			if (result != null
					&& roomEntity != null
					&& roomEntity.getRoomid().equals(
							this.roomId)) {
				int value = (Integer) result;
				if (value == 0) {
					idText.setText("");
				} else {
					// Storing the decoded id in the entry lets a later setItem show it directly
					// without another lookup.
					roomEntity.setRid(value);
					idText.setText(""+value);
				}
			}
		}

	}

}
