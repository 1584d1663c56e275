/*
 * A list row that reads six child ids from XML attributes, finds those views after inflation, and
 * fills five text views from a MessageItem2 in bind. The constructor checks the ids and
 * onFinishInflate checks the views, each throwing IllegalArgumentException when one is missing, so
 * bind must run after inflation. The title view shows getSenderName(), the user-name view shows
 * getLink(), the comment-count view shows getMessageType(), and the other two show getContent()
 * and getFormattedCreateTime().
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.MessageItem2;

public class BBSSectionDetailItemView extends LinearLayout {

	private int titleId;
	private int contentId;
	private int userNameId;
	private int timeId;
	private int commentCountId;
	private int linearBgId;

	private MessageItem2 sectionDetailEntity;
	private TextView titleView;
	private TextView contentView;
	private TextView userNameView;
	private TextView timeView;
	private TextView commentCountView;
	private LinearLayout linearBg;

	public MessageItem2 getmBBSSectionDetailEntity() {
		return sectionDetailEntity;
	}

	public LinearLayout getmLinearBg() {
		return linearBg;
	}

	public BBSSectionDetailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BBSSectionDetailItemView, 0, 0);

		// Indices 0 to 5 follow the styleable order; 0 is the default passed to getResourceId, so
		// an absent attribute throws here.
		titleId = a.getResourceId(0, 0);
		if (titleId == 0) {
			throw new IllegalArgumentException(
					"The mTxtTitleId attribute is required and must refer "
							+ "to a valid child.");
		}

		contentId = a.getResourceId(1, 0);
		if (contentId == 0) {
			throw new IllegalArgumentException(
					"The mTxtCountentId attribute is required and must refer "
							+ "to a valid child.");
		}

		userNameId = a.getResourceId(2, 0);
		if (userNameId == 0) {
			throw new IllegalArgumentException(
					"The mTxtUserNameId attribute is required and must refer "
							+ "to a valid child.");
		}

		timeId = a.getResourceId(3, 0);
		if (timeId == 0) {
			throw new IllegalArgumentException(
					"The mTxtTimeId attribute is required and must refer "
							+ "to a valid child.");
		}

		commentCountId = a
				.getResourceId(
						4,
						0);
		if (commentCountId == 0) {
			throw new IllegalArgumentException(
					"The mTxtPinglunCountId attribute is required and must refer "
							+ "to a valid child.");
		}

		linearBgId = a.getResourceId(5, 0);
		if (linearBgId == 0) {
			throw new IllegalArgumentException(
					"The mLinearBgId attribute is required and must refer "
							+ "to a valid child.");
		}
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/*
	 * Most View methods are not available during the constructor. Performing
	 * View initialization within this method is safe.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Each child is looked up by its id, and a lookup that finds nothing throws
		// IllegalArgumentException.
		titleView = (TextView) findViewById(titleId);
		if (titleView == null || !(titleView instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mTxtTitle must refer to an existing TextView");
		}

		contentView = (TextView) findViewById(contentId);
		if (contentView == null || !(contentView instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mTxtContent must refer to an existing TextView");
		}

		userNameView = (TextView) findViewById(userNameId);
		if (userNameView == null || !(userNameView instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mTxtUserName must refer to an existing TextView");
		}

		timeView = (TextView) findViewById(timeId);
		if (timeView == null || !(timeView instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mTxtTime must refer to an existing TextView");
		}

		commentCountView = (TextView) findViewById(commentCountId);
		if (commentCountView == null
				|| !(commentCountView instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mTxtPinglunCount must refer to an existing TextView");
		}

		// linearBg is only found here and returned by getmLinearBg; bind does not touch it.
		linearBg = (LinearLayout) findViewById(linearBgId);
		if (linearBg == null || !(linearBg instanceof LinearLayout)) {
			throw new IllegalArgumentException(
					"the mLinearBg must refer to an existing LinearLayout");
		}
	}

	/**
	 * A null message blanks all five texts but keeps the previous entity and tag, so
	 * getmBBSSectionDetailEntity still returns the old message.
	 */
	public void bind(MessageItem2 data, int pos) {
		if (data == null) {

			this.titleView.setText("");
			this.userNameView.setText("");
			this.contentView.setText("");
			this.timeView.setText("");
			this.commentCountView.setText("");
		} else {
			setTag(pos);
			sectionDetailEntity = data;
			// Each string getter is checked for null, so a missing value shows as empty text.
			this.titleView
					.setText(this.sectionDetailEntity.getSenderName() == null ? ""
							: this.sectionDetailEntity.getSenderName());
			this.contentView
					.setText(this.sectionDetailEntity.getContent() == null ? ""
							: this.sectionDetailEntity.getContent());
			this.userNameView
					.setText(this.sectionDetailEntity.getLink() == null ? ""
							: this.sectionDetailEntity.getLink());
			// The count view shows getMessageType() turned into a string by concatenating it with
			// "".
			this.commentCountView
					.setText(this.sectionDetailEntity.getMessageType() + "");
			this.timeView
					.setText(this.sectionDetailEntity.getFormattedCreateTime() == null ? ""
							: this.sectionDetailEntity.getFormattedCreateTime());
		}
	}
}
