/*
 * Renders a placeholder row for a chat message whose type this client cannot show, mirrored left
 * or right like the text row. onFinishInflate finds six child views and throws if any is missing.
 * bind stores the message and builds fresh RelativeLayout and LinearLayout params, sized by
 * scaleFactor, for the received or sent side. It then blanks the bubble, fills the nickname and
 * time, shows a fixed upgrade notice in the describe label, and loads the icon. bind relies on the
 * fields set during inflation and can be called again on the same instance.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

/**
 * Row for messages of an unhandled type; unlike the text row, it does not implement
 * ViewRecyclable.
 */
public class IMConversationUnknowItem extends LinearLayout {
	private String logTag = "IMConversationUnknowItemLOG";
	private ChatMessage2 messageEntity;
	
	private RoundCornerImageView conversationImage;
	private TextView conversationComment;
	private TextView conversationTime;
	private TextView conversationUserName;
	private IMMessageStateView conversationState;
	
	/**
	 * Computed once when the instance is built, after the superclass constructor, so getResources
	 * is already available. The sizes below are in units for density 1.5. For example, density 3.0
	 * gives 2.0, turning 70 into 140 pixels, while density 1.0 gives about 0.667, so 70 becomes 46
	 * after the int cast truncates 46.67.
	 */
	private float scaleFactor=getResources().getDisplayMetrics().density/1.5f;
	private TextView conversationDescribe;
	

	public IMConversationUnknowItem(Context context) {
		super(context);
	}

	public IMConversationUnknowItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Throws IllegalArgumentException for any of the six ids absent from the layout, so a broken
	 * layout fails at inflation.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		conversationTime = (TextView) findViewById(R.id.im_conversation_unknow_date);

		if (conversationTime == null
				|| !(conversationTime instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mConversationTime must refer to an existing TextView");
		}

		conversationImage = (RoundCornerImageView) findViewById(R.id.im_conversation_unknow_icon);
		if (conversationImage == null
				|| !(conversationImage instanceof ImageView)) {
			throw new IllegalArgumentException(
					"the mConversationImage must refer to an existing ImageView");
		}

		conversationComment = (TextView) findViewById(R.id.im_conversation_unknow_content);
		if (conversationComment == null
				|| !(conversationComment instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mConversationComment must refer to an existing TextView");
		}

		conversationState = (IMMessageStateView) findViewById(R.id.im_conversation_unknow_state);
		if (conversationState == null
				|| !(this.conversationState instanceof IMMessageStateView)) {
			throw new IllegalArgumentException(
					"the mConversationState must refer to an existing IMMessageStateView");
		}

		conversationDescribe = (TextView) findViewById(R.id.im_conversation_unknow_describe);
		if (conversationDescribe == null
				|| !(conversationDescribe instanceof TextView)) {
			throw new IllegalArgumentException(
					"the mConversationDescribe must refer to an existing TextView");
		}

		conversationUserName = (TextView) findViewById(R.id.im_conversation_unknow_nickname);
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
	 * Ignores a null message. flag 1 places the row on the left as received and flag 2 on the
	 * right as sent; other values change no layout params.
	 */
	public void bind(ChatMessage2 temMessageEntity,
			int flag /* 1接受者消息,2发送者消息 */, boolean isShowTime) {
		if (temMessageEntity != null) {
			this.messageEntity = temMessageEntity;

			this.setTag(messageEntity.getMode());

			conversationState.setImageDrawable(null);
			conversationState.setBackgroundDrawable(null);

			if (flag == 1) {// 接受者消息
				// New params on each bind replace any XML or previous values, so no opposite rule
				// needs clearing, but every margin must be set here. The icon is a square of 70
				// scaled units with a 3-unit top margin.
				RelativeLayout.LayoutParams conversationImageParams = new RelativeLayout.LayoutParams((int)(70*scaleFactor),(int)(70*scaleFactor));
				conversationImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				conversationImageParams.topMargin=(int)(3*scaleFactor);
				this.conversationImage.setLayoutParams(conversationImageParams);
				

				RelativeLayout.LayoutParams conversationUserNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The nickname sits beside the icon, top-aligned with it, 27 units in.
				conversationUserNameParams.addRule(RelativeLayout.ALIGN_TOP, R.id.im_conversation_unknow_icon);
				conversationUserNameParams.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_unknow_icon);
				conversationUserNameParams.leftMargin=(int)(27*scaleFactor);
				conversationUserNameParams.bottomMargin=(int)(6*scaleFactor);
				this.conversationUserName.setLayoutParams(conversationUserNameParams);
				this.conversationUserName.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams conversationCommentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				conversationCommentParams.addRule(RelativeLayout.BELOW, R.id.im_conversation_unknow_nickname);
				conversationCommentParams.addRule(RelativeLayout.RIGHT_OF, R.id.im_conversation_unknow_icon);
				conversationCommentParams.leftMargin=(int)(12*scaleFactor);
				this.conversationComment.setLayoutParams(conversationCommentParams);
				this.conversationComment.setBackgroundResource(R.drawable.im_conversation_receive_bg);
				
				RelativeLayout.LayoutParams conversationStateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The state icon is top-aligned with the bubble, pushed 18 units down, and sits 12
				// units past its right edge.
				conversationStateParams.addRule(RelativeLayout.ALIGN_TOP,R.id.im_conversation_unknow_content);
				conversationStateParams.addRule(RelativeLayout.RIGHT_OF,R.id.im_conversation_unknow_content);
				conversationStateParams.leftMargin=(int)(12*scaleFactor);
				conversationStateParams.topMargin=(int)(18*scaleFactor);
				this.conversationState.setLayoutParams(conversationStateParams);
				this.conversationState.setVisibility(View.VISIBLE);
				
				// LinearLayout params mean this label's parent is a LinearLayout, not the
				// RelativeLayout holding the other views. Left gravity with margins of 90 on the
				// icon side and 65 on the far side keeps it under the bubble.
				LinearLayout.LayoutParams conversationDescribeParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				conversationDescribeParams.setMargins((int)(90*scaleFactor), (int)(12*scaleFactor), (int)(65*scaleFactor), 0);
				conversationDescribeParams.gravity=Gravity.LEFT;
				conversationDescribe.setLayoutParams(conversationDescribeParams);
			} else if (flag == 2) { // 自己发送的消息
				
				RelativeLayout.LayoutParams conversationImageParams = new RelativeLayout.LayoutParams((int)(70*scaleFactor),(int)(70*scaleFactor));
				conversationImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				conversationImageParams.topMargin=(int)(3*scaleFactor);
				this.conversationImage.setLayoutParams(conversationImageParams);

				RelativeLayout.LayoutParams conversationUserNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				conversationUserNameParams.addRule(RelativeLayout.ALIGN_TOP, R.id.im_conversation_unknow_icon);
				conversationUserNameParams.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_unknow_icon);
				conversationUserNameParams.rightMargin=(int)(27*scaleFactor);
				conversationUserNameParams.bottomMargin=(int)(6*scaleFactor);
				this.conversationUserName.setLayoutParams(conversationUserNameParams);
				// On the sent side the nickname stays hidden, even though its text is still set
				// further down.
				this.conversationUserName.setVisibility(View.GONE);

				RelativeLayout.LayoutParams conversationCommentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				conversationCommentParams.addRule(RelativeLayout.BELOW,R.id.im_conversation_unknow_nickname);
				conversationCommentParams.addRule(RelativeLayout.LEFT_OF, R.id.im_conversation_unknow_icon);
				conversationCommentParams.rightMargin=(int)(12*scaleFactor);
				this.conversationComment.setLayoutParams(conversationCommentParams);
				this.conversationComment.setBackgroundResource(R.drawable.im_conversation_send_bg);

				RelativeLayout.LayoutParams conversationStateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				conversationStateParams.addRule(RelativeLayout.ALIGN_TOP,R.id.im_conversation_unknow_content);
				conversationStateParams.addRule(RelativeLayout.LEFT_OF,R.id.im_conversation_unknow_content);
				conversationStateParams.rightMargin=(int)(12*scaleFactor);
				conversationStateParams.topMargin=(int)(18*scaleFactor);
				this.conversationState.setLayoutParams(conversationStateParams);
				this.conversationState.setVisibility(View.VISIBLE);
				
				LinearLayout.LayoutParams conversationDescribeParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// The margins mirror the received case: 90 units on the right and 65 on the left.
				conversationDescribeParams.setMargins((int)(65*scaleFactor), (int)(12*scaleFactor), (int)(90*scaleFactor), 0);
				conversationDescribeParams.gravity=Gravity.RIGHT;
				conversationDescribe.setLayoutParams(conversationDescribeParams);
			}

			// The bubble is blanked, since the body cannot be shown.
			this.conversationComment.setText("");
			// Appends " :" to the name, e.g. "abc" shows as "abc :". When the name is blank the
			// label is hidden as well, overriding the VISIBLE set for received messages.
			if (messageEntity.getAvatar() != null && !messageEntity.getAvatar().trim().equals("")) {
				this.conversationUserName.setText("" + messageEntity.getAvatar()+" :");
			} else {
				this.conversationUserName.setText("");
				this.conversationUserName.setVisibility(View.GONE);
			}

			// The time label is shown only when requested and non-blank, but its text is set in
			// both cases.
			if (isShowTime == true && !messageEntity.getDistanceText().trim().equals("")) {
				conversationTime.setVisibility(View.VISIBLE);
				conversationTime.setText(messageEntity.getDistanceText());
			} else {
				conversationTime.setVisibility(View.GONE);
				conversationTime.setText(messageEntity.getDistanceText());
			}
			conversationDescribe.setVisibility(View.VISIBLE);
			// A fixed notice asks the user to upgrade, because this version cannot parse the
			// message.
			conversationDescribe.setText("当前版本无法解析该消息，请升级至最新版本！");
			// The state view is forced visible with state 0 for every unknown message, whatever
			// its send state.
			conversationState.setVisibility(View.VISIBLE);
			conversationState.setState(0);
			refreshIcon();

		}
	}

	/**
	 * Asks the round icon view to load from the current message.
	 */
	private void refreshIcon() {
		conversationImage.loadEntity(messageEntity);
	}

}
