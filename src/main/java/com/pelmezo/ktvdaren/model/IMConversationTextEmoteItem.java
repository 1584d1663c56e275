/*
 * Renders one text-and-emoticon chat message as a row that mirrors itself for received or sent
 * messages. onFinishInflate looks up five child views from the inflated layout and fails fast if
 * any is missing. bind then stores the ChatMessage2 and rewrites RelativeLayout rules on the
 * existing layout params to put the icon, nickname, bubble and state on the left or right. It then
 * hands the body to FaceHelper, fills the nickname and time labels, and asks the icon view to load
 * from the message. bind must run after inflation, because it uses the fields set there, and it
 * may run again on the same instance with another message.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

/**
 * Row view for a text/emote message, implementing BitmapViewHelper.ViewRecyclable with empty
 * hooks.
 */
public class IMConversationTextEmoteItem extends LinearLayout implements
		BitmapViewHelper.ViewRecyclable {
	private String logTag = "IMConversationTextEmoteItemLOG";

	private RoundCornerImageView conversationImage;
	private TextView conversationComment;

	private ChatMessage2 messageEntity;
	
	private TextView conversationTime;
	private TextView conversationUserName;
	private IMMessageStateView conversationState;

	public IMConversationTextEmoteItem(Context context) {
		super(context);
	}

	public IMConversationTextEmoteItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Runs once the XML children exist. Each lookup throws IllegalArgumentException naming the
	 * missing view, so a layout without one of these ids fails at inflation rather than with a
	 * NullPointerException later in bind.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		conversationTime = (TextView) findViewById(R.id.im_conversation_textitem_date);

		if (conversationTime == null
				|| !(conversationTime instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mConversationTime must refer to an existing TextView");
		}

		conversationImage = (RoundCornerImageView) findViewById(R.id.im_conversation_textitem_icon);
		if (conversationImage == null
				|| !(conversationImage instanceof ImageView)) {
			throw new IllegalArgumentException(
					"the mConversationImage must refer to an existing ImageView");
		}

		conversationComment = (TextView) findViewById(R.id.im_conversation_textitem_content);
		if (conversationComment == null
				|| !(conversationComment instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mConversationComment must refer to an existing TextView");
		}

		conversationState = (IMMessageStateView) findViewById(R.id.im_conversation_textitem_state);
		if (conversationState == null
				|| !(this.conversationState instanceof IMMessageStateView)) {
			throw new IllegalArgumentException(
					"the mConversationState must refer to an existing IMMessageStateView");
		}

		conversationUserName = (TextView) findViewById(R.id.im_conversation_textitem_nickname);
		if (conversationUserName == null
				|| !(conversationUserName instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mConversationUserName must refer to an existing TextView");
		}
	}

	public ImageView getConversationImage() {
		return conversationImage;
	}

	public TextView getConversationComment() {
		return conversationComment;
	}

	public ChatMessage2 getMessageEntity() {
		return messageEntity;
	}

	public void setMessageEntity(ChatMessage2 temMessageEntity) {
		this.messageEntity = temMessageEntity;
	}

	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

	}

	/**
	 * Does nothing when the message is null, leaving the previous content in place. flag 1 lays
	 * out a received message on the left and flag 2 a sent one on the right; any other value skips
	 * layout and keeps whatever rules an earlier bind left.
	 */
	public void bind(ChatMessage2 temMessageEntity,
			int flag /* 1接受者消息,2发送者消息 */, boolean isShowTime) {
		if (temMessageEntity != null) {
			this.messageEntity = temMessageEntity;

			// The view's tag becomes the message mode, replacing any earlier tag.
			setTag(messageEntity.getMode());

			// Clears the state view's image and background from a previous bind before the state
			// is set again.
			conversationState.setImageDrawable(null);
			conversationState.setBackgroundDrawable(null);

			if (flag == 1) {// 接受者消息
				// The existing params are edited in place, so each rule added for one side is
				// paired with addRule(verb, 0) to clear its mirror. Without that, a reused row
				// that was once a sent message would keep ALIGN_PARENT_RIGHT as well as LEFT, and
				// the icon would stretch across the parent.
				RelativeLayout.LayoutParams conversationImageParams = (RelativeLayout.LayoutParams) this.conversationImage
						.getLayoutParams();
				conversationImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				conversationImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						0);
				this.conversationImage.setLayoutParams(conversationImageParams);

				RelativeLayout.LayoutParams conversationUserNameParams = (RelativeLayout.LayoutParams) this.conversationUserName
						.getLayoutParams();
				conversationUserNameParams.addRule(RelativeLayout.ALIGN_TOP,
						R.id.im_conversation_textitem_icon);
				conversationUserNameParams.addRule(RelativeLayout.RIGHT_OF,
						R.id.im_conversation_textitem_icon);
				conversationUserNameParams.addRule(RelativeLayout.LEFT_OF, 0);
				this.conversationUserName.setLayoutParams(conversationUserNameParams);
				this.conversationUserName.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams conversationCommentParams = (RelativeLayout.LayoutParams) this.conversationComment
						.getLayoutParams();
				conversationCommentParams.addRule(RelativeLayout.RIGHT_OF,
						R.id.im_conversation_textitem_icon);
				conversationCommentParams.addRule(RelativeLayout.LEFT_OF, 0);
				this.conversationComment.setLayoutParams(conversationCommentParams);
				this.conversationComment
						.setBackgroundResource(R.drawable.im_conversation_receive_bg);
				this.conversationComment.setTextColor(Color.BLACK);

				RelativeLayout.LayoutParams conversationStateParams = (RelativeLayout.LayoutParams) this.conversationState
						.getLayoutParams();
				conversationStateParams.addRule(RelativeLayout.RIGHT_OF,
						R.id.im_conversation_textitem_content);
				conversationStateParams.addRule(RelativeLayout.LEFT_OF, 0);
				this.conversationState.setLayoutParams(conversationStateParams);
				// Received messages show no delivery state.
				this.conversationState.setVisibility(View.INVISIBLE);

			} else if (flag == 2) { // 自己发送的消息
				RelativeLayout.LayoutParams conversationImageParams = (RelativeLayout.LayoutParams) this.conversationImage
						.getLayoutParams();
				conversationImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				conversationImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						0);
				this.conversationImage.setLayoutParams(conversationImageParams);

				RelativeLayout.LayoutParams conversationUserNameParams = (RelativeLayout.LayoutParams) this.conversationUserName
						.getLayoutParams();
				conversationUserNameParams.addRule(RelativeLayout.LEFT_OF,
						R.id.im_conversation_textitem_icon);
				conversationUserNameParams.addRule(RelativeLayout.RIGHT_OF, 0);
				this.conversationUserName.setLayoutParams(conversationUserNameParams);
				this.conversationUserName.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams conversationCommentParams = (RelativeLayout.LayoutParams) this.conversationComment
						.getLayoutParams();
				conversationCommentParams.addRule(RelativeLayout.LEFT_OF,
						R.id.im_conversation_textitem_icon);
				conversationCommentParams.addRule(RelativeLayout.RIGHT_OF, 0);
				this.conversationComment.setLayoutParams(conversationCommentParams);
				this.conversationComment
						.setBackgroundResource(R.drawable.im_conversation_send_bg);
				this.conversationComment.setTextColor(Color.WHITE);

				RelativeLayout.LayoutParams conversationStateParams = (RelativeLayout.LayoutParams) this.conversationState
						.getLayoutParams();
				conversationStateParams.addRule(RelativeLayout.LEFT_OF,
						R.id.im_conversation_textitem_content);
				conversationStateParams.addRule(RelativeLayout.RIGHT_OF, 0);
				this.conversationState.setLayoutParams(conversationStateParams);

				this.conversationState.setVisibility(View.VISIBLE);

				// Maps send state to the state view: 0 gives state 1, 2 gives state 0, and
				// anything else gives state 2 and hides the view.
				if (messageEntity.getSendState() == 0) {
					this.conversationState.setState(1);
					this.conversationState.setVisibility(View.VISIBLE);
				} else if (messageEntity.getSendState() == 2) {
					this.conversationState.setState(0);
					this.conversationState.setVisibility(View.VISIBLE);
				} else {
					this.conversationState.setVisibility(View.INVISIBLE);
					this.conversationState.setState(2);
				}

			}

			// LinkMovementMethod lets clickable spans in the bubble text respond to taps.
			conversationComment
					.setMovementMethod(LinkMovementMethod
							.getInstance());

			// A null body becomes "", otherwise a space is appended, e.g. "hi" becomes "hi ". The
			// bubble's current text is passed along as well.
			FaceHelper
					.applyFaceInput(
							this.getContext(),
							conversationComment,
							conversationComment.getText().toString(),
							null == messageEntity.getBody() ? "" : messageEntity.getBody()+ " ", null);

			// The nickname label shows getAvatar's value, or is blank when that is null or only
			// whitespace.
			if (messageEntity.getAvatar() != null && !messageEntity.getAvatar().trim().equals("")) {
				this.conversationUserName.setText("" + messageEntity.getAvatar());
			} else {
				this.conversationUserName.setText("");
			}

			// The time text is set even when the label is hidden, so the label always holds the
			// current message's value.
			if (isShowTime && !messageEntity.getDistanceText().trim().equals("")) {
				conversationTime.setVisibility(View.VISIBLE);
				conversationTime.setText(messageEntity.getDistanceText());
			} else {
				conversationTime.setVisibility(View.GONE);
				conversationTime.setText(messageEntity.getDistanceText());
			}

			// Asks the icon view to load from the current message on every bind.
			refreshIcon();

		}
	}

	private void refreshIcon() {
		conversationImage.loadEntity(messageEntity);
	}

	/**
	 * Empty: nothing is released on recycle or reloaded on restore.
	 */
	@Override
	public void recycle() {

	}

	@Override
	public void restore() {

	}

}
