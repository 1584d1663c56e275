/*
 * Scroll view that turns a single tap into a jump to a selected friend: setClickTarget records
 * which friend was hit, and the next single tap asks the hosting FriendsSearchTabActivity to
 * scroll to that friend.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.pelmezo.ktvdaren.activities.FriendsSearchTabActivity;

public class FriendSelectedGallery extends BasicScrollView {
	private String LOG_TAG = "FriendSelectedGalleryLOG";
	
	private Context context;
	private int selectedId;
	private int selectedIndex;
	
	public FriendSelectedGallery(Context context) {
		super(context);
	}

	public FriendSelectedGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FriendSelectedGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Must be given the FriendsSearchTabActivity, since onSingleTapUp casts it to that type.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setClickTarget(int _selectedId, int _selectedIndex) {
		selectedId = _selectedId;
		selectedIndex = _selectedIndex;
		Log.d(LOG_TAG, "点击传递 ID = " + selectedId);
	}
	
@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int tapId = selectedId - selectedIndex * 5;
		// Acts only when both values are set; until the first setClickTarget they are 0, not -1.
		if (selectedIndex != -1 && selectedId != -1) {
			Log.d(LOG_TAG, "单击 = " + selectedId);
			((FriendsSearchTabActivity)context).scrollToFriend(selectedId);
		}
		// Cleared after each tap, so one setClickTarget yields at most one jump.
		selectedIndex = -1;
		selectedId = -1;
		return super.onSingleTapUp(e);
	}
}
