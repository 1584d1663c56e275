/*
 * A row of five group-member slots for a group chat info screen, each slot a FrameLayout holding a
 * rounded avatar and a small badge image. The constructor reads fifteen child ids from the
 * GroupChatInfoItemView styleable, and onFinishInflate resolves them into three parallel view
 * arrays. bindGroupMembers then fills the slots from one five-entry page of a member list. Entries
 * of type "add" or "reduce" become action tiles, and the others become member avatars with delete,
 * creator or leader badges. memberEntities records what each slot shows so callers can look
 * members up by slot index 0 to 4.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

import java.util.List;

public class GroupChatInfoItemView extends LinearLayout {

	private String logTag = "MsgFriendSelectedItemViewLOG";

	/**
	 * The three id arrays are parallel: index i holds the photo, badge and frame ids of slot i.
	 */
	private int[] photoIds = new int[5];
	private int[] deleteIds = new int[5];
	private int[] frameIds = new int[5];

	private RoundedScaleImageView[] photoImages = new RoundedScaleImageView[5];

	private ImageView[] deleteImages = new ImageView[5];

	private FrameLayout[] frameLayouts = new FrameLayout[5];


	/**
	 * memberEntities[i] is the list entry bound to slot i, or null when the slot lies past the end
	 * of the list.
	 */
	private UserSummary[] memberEntities = new UserSummary[5];

	public GroupChatInfoItemView(Context context) {
		super(context);
	}

	public GroupChatInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.GroupChatInfoItemView, 0, 0);
		// Styleable indexes 0 to 4 give the photo ids; getResourceId returns the default 0 when an
		// attribute is not set, and that case throws.
		photoIds[0] = a.getResourceId(0, 0);
		if (photoIds[0] == 0) {
			throw new IllegalArgumentException(
					"The mPhotoId[0] attribute is required and must refer to a valid child.");
		}
		photoIds[1] = a.getResourceId(1, 0);
		if (photoIds[1] == 0) {
			throw new IllegalArgumentException(
					"The mPhotoId[1] attribute is required and must refer to a valid child.");
		}
		photoIds[2] = a.getResourceId(2, 0);
		if (photoIds[2] == 0) {
			throw new IllegalArgumentException(
					"The mPhotoId[2] attribute is required and must refer to a valid child.");
		}
		photoIds[3] = a.getResourceId(3, 0);
		if (photoIds[3] == 0) {
			throw new IllegalArgumentException(
					"The mPhotoId[3] attribute is required and must refer to a valid child.");
		}
		photoIds[4] = a.getResourceId(4, 0);
		if (photoIds[4] == 0) {
			throw new IllegalArgumentException(
					"The mPhotoId[3] attribute is required and must refer to a valid child.");
		}
		
		// Indexes 5 to 9 give the badge (delete icon) ids, one per slot.
		deleteIds[0] = a.getResourceId(5, 0);
		if (deleteIds[0] == 0) {
			throw new IllegalArgumentException(
					"The mDeleteId[0] attribute is required and must refer to a valid child.");
		}
		deleteIds[1] = a.getResourceId(6, 0);
		if (deleteIds[1] == 0) {
			throw new IllegalArgumentException(
					"The mDeleteId[1] attribute is required and must refer to a valid child.");
		}
		deleteIds[2] = a.getResourceId(7, 0);
		if (deleteIds[2] == 0) {
			throw new IllegalArgumentException(
					"The mDeleteId[2] attribute is required and must refer to a valid child.");
		}
		deleteIds[3] = a.getResourceId(8, 0);
		if (deleteIds[3] == 0) {
			throw new IllegalArgumentException(
					"The mDeleteId[3] attribute is required and must refer to a valid child.");
		}
		deleteIds[4] = a.getResourceId(9, 0);
		if (deleteIds[4] == 0) {
			throw new IllegalArgumentException(
					"The mDeleteId[4] attribute is required and must refer to a valid child.");
		}

		// Indexes 10 to 14 give the frame ids that wrap each slot's avatar and badge.
		frameIds[0] = a.getResourceId(10, 0);
		if (deleteIds[0] == 0) {
			throw new IllegalArgumentException(
					"The mFrameId[0] attribute is required and must refer to a valid child.");
		}
		frameIds[1] = a.getResourceId(11, 0);
		if (deleteIds[1] == 0) {
			throw new IllegalArgumentException(
					"The mFrameId[1] attribute is required and must refer to a valid child.");
		}
		frameIds[2] = a.getResourceId(12, 0);
		if (deleteIds[2] == 0) {
			throw new IllegalArgumentException(
					"The mFrameId[2] attribute is required and must refer to a valid child.");
		}
		frameIds[3] = a.getResourceId(13, 0);
		if (deleteIds[3] == 0) {
			throw new IllegalArgumentException(
					"The mFrameId[3] attribute is required and must refer to a valid child.");
		}
		frameIds[4] = a.getResourceId(14, 0);
		if (deleteIds[4] == 0) {
			throw new IllegalArgumentException(
					"The mFrameId[4] attribute is required and must refer to a valid child.");
		}
		
	
		// Recycling returns the TypedArray to the framework, so it must come after the last
		// getResourceId read.
		a.recycle();
	}

	/**
	 * The getters return the view's own arrays, so writes by a caller change what this view holds.
	 */
	public int[] getmPhotoId() {
		return photoIds;
	}

	public ScaleImageView[] getmPhotoImage() {
		return photoImages;
	}

	/**
	 * An out-of-range slot index returns null instead of throwing.
	 */
	public FrameLayout getFrameLayout(int i) {
		if (i >= 0 && i < frameLayouts.length)
			return frameLayouts[i];
		return null;
	}
	public UserSummary[] getMsgGroupMemberEntity() {
		return memberEntities;
	}

	public UserSummary getMemberEntity(int i) {
		if (i >= 0 && i < memberEntities.length)
			return memberEntities[i];
		return null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every slot needs all three children present in the inflated layout; a missing one fails
		// inflation with IllegalArgumentException.
		for (int i = 0; i < 5; i++) {
			photoImages[i] = (RoundedScaleImageView) findViewById(photoIds[i]);
			if (photoImages[i] == null
					|| !(photoImages[i] instanceof RoundedScaleImageView)) {
				throw new IllegalArgumentException(
						"the mPhotoImage[i] attr must refer to an existing RoundedScaleImageView");
			}
			deleteImages[i] = (ImageView) findViewById(deleteIds[i]);
			if (deleteImages[i] == null
					|| !(deleteImages[i] instanceof ImageView)) {
				throw new IllegalArgumentException(
						"the mDeleteImage[i] attr must refer to an existing ImageView");
			}
			frameLayouts[i] = (FrameLayout) findViewById(frameIds[i]);
			if (frameLayouts[i] == null
					|| !(frameLayouts[i] instanceof FrameLayout)) {
				throw new IllegalArgumentException(
						"the mFrameLayout[i] attr must refer to an existing FrameLayout");
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = this.getMeasuredWidth();
		int height = (int) (width / 4.0);
		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Slot i shows list entry positionPage*5+i, so page 2, slot 3 shows entry 13. Slots past the
	 * list's end are cleared and hidden. A null list leaves the row unchanged. An in-range null
	 * entry clears memberEntities for that slot but leaves its visibility as it was.
	 */
	public void bindGroupMembers(List<UserSummary> Msgmemberlist,
			int positionPage, boolean isEditDeleteStatus, boolean showCreater) {
		if (Msgmemberlist != null) {
			//显示删除按钮
			if (isEditDeleteStatus) {
				// In edit mode every badge first shows the delete icon; the creator's slot may
				// swap it for the creator icon below.
				for (int i = 0; i < 5; i++) {
					deleteImages[i].setVisibility(View.VISIBLE);
					deleteImages[i]
							.setImageBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.groupuser_delete));
				}
			} else {
				// Outside edit mode all badges start hidden and are shown again only for creator
				// or leader members below.
				for (int i = 0; i < 5; i++) {
					deleteImages[i].setVisibility(View.INVISIBLE);
				}
			}
			//绑定头像
			for (int i = 0; i < 5; i++) {
				if (positionPage * 5 + i < Msgmemberlist.size()) {
					memberEntities[i] = Msgmemberlist.get(positionPage * 5 + i);
					if(memberEntities[i] != null){
						// While editing, "add" and "reduce" tiles are hidden; otherwise they are
						// shown with their own icon in the photo view.
						if (memberEntities[i].getItemType().equals("add")) {
							if (isEditDeleteStatus) {
								frameLayouts[i].setVisibility(View.INVISIBLE);
							} else {
								photoImages[i].setImageBitmap(BitmapFactory
										.decodeResource(getResources(),
												R.drawable.groupchat_info_add));
								frameLayouts[i].setVisibility(View.VISIBLE);
							}
						} else if (memberEntities[i].getItemType().equals("reduce")) {
							if (isEditDeleteStatus) {
								frameLayouts[i].setVisibility(View.INVISIBLE);
							} else {
								frameLayouts[i].setVisibility(View.VISIBLE);
								photoImages[i].setImageBitmap(BitmapFactory
										.decodeResource(getResources(),
												R.drawable.groupchat_info_reduce));
							}
						} else {
							frameLayouts[i].setVisibility(View.VISIBLE);
							// With showCreater in edit mode, the creator's badge shows the creator
							// icon instead of the delete icon.
							if (showCreater
									&& (memberEntities[i].isCreator() == true)) {
								if (isEditDeleteStatus) {
									deleteImages[i]
											.setImageBitmap(BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.groupuser_creater));
								}
							}
							// Outside edit mode the creator check comes first, so a member flagged
							// as both creator and leader gets the creator icon.
							if(!isEditDeleteStatus){
								if (memberEntities[i].isCreator()){
									deleteImages[i].setVisibility(View.VISIBLE);
									deleteImages[i].setImageBitmap(BitmapFactory.decodeResource(getResources(),
													R.drawable.groupuser_creater));
								}else if (memberEntities[i].isLeader()){
									deleteImages[i].setVisibility(View.VISIBLE);
									deleteImages[i].setImageBitmap(BitmapFactory.decodeResource(getResources(),
													R.drawable.groupuser_leader));
								}
							}
							//绑定头像
							setHeadPic(i);
						}
					}
				} else {
					// Clearing the entry makes getMemberEntity return null for this empty slot.
					memberEntities[i] = null;
					frameLayouts[i].setVisibility(View.INVISIBLE);
				}
			}
			// The page index is stored as the view's tag so code holding only the view can recover
			// which page it shows.
			setTag(positionPage);
		}
	}

	/**
	 * Hands the slot's member and the default user drawable to the rounded image view's loader.
	 */
	private void setHeadPic(int index) {
		photoImages[index].loadEntityWithResource(memberEntities[index],
				R.drawable.chatinfo_userdefault);
	}
}
