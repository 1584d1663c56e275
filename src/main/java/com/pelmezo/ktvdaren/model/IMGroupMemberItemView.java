/*
 * Shows one selectable group member: avatar, display name, city and a selection checkbox. The XML
 * constructor reads four required child IDs from the IMGroupMemberItemView styleable, in the order
 * avatar, name, signature and selected, and throws if any is missing. onFinishInflate then
 * resolves them and builds the image callback that avatar loads report to. bindMember fills the
 * row and tags it with the member id, so it must run after inflation.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

public class IMGroupMemberItemView extends LinearLayout {

	private String logTag = "IMGroupMemberItemViewLOG";
	/**
	 * The member currently shown, set by bindMember or directly through setmFriendEntity.
	 */
	UserSummary memberEntity;

	private int avatarId;
	private int nameId;
	private int signatureId;
	private int selectedId;
	RoundCornerImageView avatarImage;
	TextView nameText;
	TextView signatureText;
	private ImageView selectedImage;
	private String userId;
	/**
	 * Created once in onFinishInflate with a reference to this view, and passed with every avatar
	 * load.
	 */
	private com.android.volley.toolbox.ImageLoader.ImageListener imageListener;

	/**
	 * Reads no attributes, so the child IDs stay zero.
	 */
	public IMGroupMemberItemView(Context context) {
		super(context);
	}

	public IMGroupMemberItemView(Context context, AttributeSet atts) {
		super(context, atts);
		TypedArray a = context.obtainStyledAttributes(atts, R.styleable.IMGroupMemberItemView, 0, 0);

		// Attribute indices follow the styleable's declaration order. A missing attribute yields
		// the default 0, which is rejected here instead of failing later in onFinishInflate.
		avatarId = a.getResourceId(0, 0);
		if (avatarId == 0) {
			throw new IllegalArgumentException("The mGroupMemberImageId attribute is required and must refer " + "to a valid child.");
		}

		nameId = a.getResourceId(1, 0);
		if (nameId == 0) {
			throw new IllegalArgumentException("The mGroupMemberNameId attribute is required and must refer " + "to a valid child.");
		}

		signatureId = a.getResourceId(2, 0);
		if (signatureId == 0) {
			throw new IllegalArgumentException("The mGroupMemberSigntureId attribute is required and must refer " + "to a valid child.");
		}

		selectedId = a.getResourceId(3, 0);
		if (selectedId == 0) {
			throw new IllegalArgumentException("The mGroupMemberSelectedId attribute is required and must refer " + "to a valid child.");
		}
		a.recycle();
	}

	public ImageView getmFriendImage() {
		return avatarImage;
	}

	/**
	 * Replaces the avatar view that updateAvatar loads into.
	 */
	public void setmFriendImage(RoundCornerImageView image) {
		this.avatarImage = image;
	}

	public ImageView getmFriendSelected() {
		return selectedImage;
	}

	public void setmFriendSelected(ImageView checkBox) {
		this.selectedImage = checkBox;
	}

	public UserSummary getmFriendEntity() {
		return memberEntity;
	}

	public void setmFriendEntity(UserSummary friendEntity) {
		this.memberEntity = friendEntity;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Each lookup throws if its ID names no child, so a layout missing a required view fails
		// at inflation.
		avatarImage = (RoundCornerImageView) findViewById(avatarId);
		if (avatarImage == null || !(avatarImage instanceof ImageView))
			throw new IllegalArgumentException("the mGroupMemberImage attr must refer to an existing ImageView");
		nameText = (TextView) findViewById(nameId);
		if (nameText == null || !(nameText instanceof TextView))
			throw new IllegalArgumentException("the mGroupMemberName attr must refer to an existing TextView");
		signatureText = (TextView) findViewById(signatureId);
		if (signatureText == null || !(signatureText instanceof TextView))
			throw new IllegalArgumentException("the mGroupMemberSignture attr must refer to an existing TextView");
		selectedImage = (ImageView) findViewById(selectedId);
		if (selectedImage == null || !(selectedImage instanceof ImageView))
			throw new IllegalArgumentException("the mGroupMemberSelected attr must refer to an existing ImageView");
		imageListener = new IMGroupMemberImageCallback(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void bindMember(UserSummary friendSummary, boolean isSelected) {
		// Null is ignored, keeping the previous member.
		if (friendSummary != null) {
			this.memberEntity = friendSummary;
			userId = memberEntity.getId();
			// The tag holds the member id so code holding the view can tell which member it shows.
			setTag(userId);
			updateAvatar();
			if (isSelected) {
				selectedImage.setImageResource(R.drawable.checkbox_circle_selected);
			} else {
				selectedImage.setImageResource(R.drawable.checkbox_circle);
			}
			// A null name or city shows as empty text, clearing any value left from a previously
			// bound member.
			nameText.setText(memberEntity.getDisplayName() == null ? "" : memberEntity.getDisplayName());
			signatureText.setText(memberEntity.getCity() == null ? "" : memberEntity.getCity());
		}
	}

	/**
	 * Needs onFinishInflate to have run, since it uses both avatarImage and imageListener.
	 */
	public void updateAvatar() {
		avatarImage.loadEntityWithTarget(memberEntity, imageListener);
	}
}
