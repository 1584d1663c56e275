/*
 * Shows one friend in a list: avatar, nickname, signature, an optional initial-letter header and a
 * selection checkbox. The child view ids come from styled attributes read in the two-argument
 * constructor and are resolved into views in onFinishInflate. bindFriend then fills those views
 * from a ChatUser and tags the view with the user id.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;

public class FriendItemView extends LinearLayout {
	private String LOG_TAG = "FriendItemViewLOG";

	/**
	 * Each *Id field holds a child view id read from attributes, and the field after it holds the
	 * view that id resolves to.
	 */
	private int friendImageId;
	private RoundCornerImageView friendImage;
	private int friendNameId;
	private TextView friendName;
	private int friendSignatureId;
	private TextView friendSignature;
	private int friendLetterId;
	private LinearLayout letterLayout;
	private int friendLetterTextId;
	private TextView letterText;
	private int friendSelectedId;
	private ImageView selectedIcon;

	private int friendId;
	private ChatUser friendEntity;

	/**
	 * Reads no attributes, so every child id stays 0.
	 */
	public FriendItemView(Context context) {
		super(context);
	}

	public FriendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by index 0 to 5 in the order image, name, signature, letter layout,
		// letter text and selected icon; a missing or zero id throws IllegalArgumentException
		// during construction.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FriendItemView, 0, 0);

		friendImageId = a.getResourceId(0, 0);
		if (friendImageId == 0) {
			throw new IllegalArgumentException("The mFriendImageId attribute is required and must refer " + "to a valid child.");
		}

		friendNameId = a.getResourceId(1, 0);
		if (friendNameId == 0) {
			throw new IllegalArgumentException("The mFriendNameId attribute is required and must refer " + "to a valid child.");
		}

		friendSignatureId = a.getResourceId(2, 0);
		if (friendSignatureId == 0) {
			throw new IllegalArgumentException("The mFriendSigntureId attribute is required and must refer " + "to a valid child.");
		}

		friendLetterId = a.getResourceId(3, 0);
		if (friendLetterId == 0) {
			throw new IllegalArgumentException("The mFriendLetterId attribute is required and must refer " + "to a valid child.");
		}
		
		friendLetterTextId = a.getResourceId(4, 0);
		if (friendLetterTextId == 0) {
			throw new IllegalArgumentException("The mFriendLetterTextId attribute is required and must refer " + "to a valid child.");
		}

		friendSelectedId = a.getResourceId(5, 0);
		if (friendSelectedId == 0) {
			throw new IllegalArgumentException("The mFriendSelectedId attribute is required and must refer " + "to a valid child.");
		}
		a.recycle();
	}

	public ImageView getmFriendImage() {
		return friendImage;
	}

	public ImageView getmFriendSelected() {
		return selectedIcon;
	}

	/**
	 * Replaces the icon that bindFriend updates.
	 */
	public void setmFriendSelected(ImageView tag_selected) {
		this.selectedIcon = tag_selected;
	}

	public ChatUser getmFriendEntity() {
		return friendEntity;
	}

	public void setmFriendEntity(ChatUser mFriendEntity) {
		this.friendEntity = mFriendEntity;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Each lookup must find a view inside this layout; a null result throws
		// IllegalArgumentException.
		friendImage = (RoundCornerImageView) findViewById(friendImageId);
		if (friendImage == null || !(friendImage instanceof ImageView)) {
			throw new IllegalArgumentException("the mFriendImage attr must refer to an existing ImageView");
		}
		
		friendName = (TextView) findViewById(friendNameId);
		if (friendName == null || !(friendName instanceof TextView)) {
			throw new IllegalArgumentException("the mFriendName attr must refer to an existing TextView");
		}

		friendSignature = (TextView) findViewById(friendSignatureId);
		if (friendSignature == null || !(friendSignature instanceof TextView)) {
			throw new IllegalArgumentException("the mFriendSignture attr must refer to an existing TextView");
		}

		letterLayout = (LinearLayout) findViewById(friendLetterId);
		if (letterLayout == null || !(letterLayout instanceof LinearLayout)) {
			throw new IllegalArgumentException("the mFriendLetter attr must refer to an existing LinearLayout");
		}
		
		letterText = (TextView) findViewById(friendLetterTextId);
		if (letterText == null ||!(letterText instanceof TextView)) {
			throw new IllegalArgumentException("the mFriendLetterText attr must refer to an existing TextView");
		}

		selectedIcon = (ImageView) findViewById(friendSelectedId);
		if (selectedIcon == null || !(selectedIcon instanceof ImageView)) {
			throw new IllegalArgumentException("the mFriendSelected attr must refer to an existing ImageView");
		}
	}

	// 绘制
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * A null friend is ignored and the previous binding stays. show switches the letter header
	 * between visible and gone, and selected picks the filled or the empty circle checkbox.
	 */
	public void bindFriend(ChatUser friend, boolean show, boolean selected){
		if (friend != null) {
			friendEntity = friend;
			friendId = friendEntity.getUserId();
			// The user id is boxed and stored as the view tag.
			this.setTag(friendId);
			loadHeadPic();
			
			if (show) {
				letterLayout.setVisibility(View.VISIBLE);
			} else {
				letterLayout.setVisibility(View.GONE);
			}
			
			if (selected) {
				selectedIcon.setImageResource(R.drawable.checkbox_circle_selected_v1);
			} else {
				selectedIcon.setImageResource(R.drawable.checkbox_circle_unselected_v1);
			}
			
			// Concatenating with an empty string turns each value into a String before display.
			letterText.setText("" + friendEntity.getInitial());
			
			friendName.setText("" + friendEntity.getNickname());
			friendSignature.setText("" + friendEntity.getSignature());
		}
	}
	
	public void loadHeadPic(){
		// Needs friendEntity to be set, so call it after bindFriend or setmFriendEntity.
		ImageSource avatar = friendEntity.getAvatar();
		friendImage.loadImage(avatar);
	}
}
