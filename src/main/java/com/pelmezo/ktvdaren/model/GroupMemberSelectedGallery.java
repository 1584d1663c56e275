/*
 * A scroll view that turns a single tap into a jump to a group member on the member search screen.
 * setSelectedItem records the tapped position and its page. onSingleTapUp then passes that
 * position to the activity's locateMember and clears the record. setActivityContext must be given
 * an IMGroupMemberSearchActivity before any tap with a recorded item, since the context is cast to
 * it.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.pelmezo.ktvdaren.activities.IMGroupMemberSearchActivity;

public class GroupMemberSelectedGallery extends BasicScrollView {

	private String logTag = "MsgFriendSelectedGalleryLOG";
	private int selectedId;
	private int pageIndex;
	private Context activityContext;

	public GroupMemberSelectedGallery(Context context) {
		super(context);
	}

	public GroupMemberSelectedGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupMemberSelectedGallery(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setActivityContext(Context context){
		this.activityContext = context;
	}
	
	/**
	 * 记录单击情况
	 * 
	 * @param positionId
	 *            点击的位置
	 * @param pageIndex
	 *            点击所在的页
	 */
	public void setSelectedItem(int positionId, int pageIndex) {
		this.selectedId = positionId;
		this.pageIndex = pageIndex;
		Log.d(logTag, "点击传递 ID = " + this.selectedId);
	}

	// 点击事件
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		int newPosition = selectedId - pageIndex * 5;
		if (this.pageIndex != -1 && this.selectedId != -1) {
			Log.d(logTag, "单击 = " + this.selectedId);
			((IMGroupMemberSearchActivity)activityContext).locateMember(this.selectedId);
		}
		// Resetting both fields to -1 means the recorded selection is used by only one tap; a
		// later tap with no new setSelectedItem call is ignored.
		this.pageIndex = -1;
		this.selectedId = -1;
		return super.onSingleTapUp(event);
	}
}
