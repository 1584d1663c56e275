/*
 * List cell for a bulletin in a live room's private chat. bindMessage takes a WhisperMessage and
 * the viewer's phone number in args[0]. It renders only whisper type 1, and only inner messages of
 * type 1. The title is the sender's name, or "我" when the inner message's text equals the viewer's
 * number, or "游客" when no name is set. The owner tag after the name is coloured, and the body is
 * shown with any leading "@name[id] " mention removed. The head picture is loaded for every inner
 * message that reaches renderMessage.
 */
package com.pelmezo.ktvdaren.model.live;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.RoundedScaleImageView;
import com.pelmezo.ktvdarenlib.model.live.WhisperMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveRoomPrivateChatBulletinItemView extends LinearLayout {
	private RoundedScaleImageView headImage;
	private TextView titleText;
	private TextView msgText;
	private ImageView otherImage;
	private WhisperMessage message;
	private boolean isSelf;
	/**
	 * Holds the inner message's getAvatarUrl value from the last render.
	 */
	private Object sender;
	
	private static Pattern mentionPattern = Pattern
			.compile("@([\\S]+)\\[([\\S]+)\\]\\s");
	
	public LiveRoomPrivateChatBulletinItemView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		headImage = (RoundedScaleImageView) findViewById(R.id.img_live_private_chat_bulletin_head);
		titleText = (TextView) findViewById(R.id.tv_live_private_chat_bulletin_title);
		msgText = (TextView) findViewById(R.id.tv_live_private_chat_bulletin_msg);
		otherImage = (ImageView) findViewById(R.id.img_live_private_chat_bulletin_other);
	}
	
	/**
	 * args[0] must be a String phone number. It is cast only when message is non-null.
	 */
	public void bindMessage(WhisperMessage message, Object... args) {
		this.message = message;
		
		if (this.message != null) {
			String phoneNum = (String) args[0];
			
			int msgType = this.message.getMessageType();
			if (msgType == 1) {
				renderMessage(this.message.getInner(), phoneNum);
			}
		}
	}
	
	public RoundedScaleImageView getLeftImg(){
		return headImage;
	}
	
	public ImageView getRightImg(){
		return otherImage;
	}
	
	private void renderMessage(ChatMessage2 message, String phoneNum) {
		// The viewer counts as the sender when their phone number equals the inner message's text
		// field.
		isSelf = phoneNum.equals(message.getText());
		String text = message.getBody();
		
		int msgType = message.getMsgType();
		// getAvatarUrl supplies the display name here. It is replaced by "我" for the viewer's own
		// messages and by "游客" when null.
		String name = isSelf ? "我" : message.getAvatarUrl();
		if (name == null) {
			name = "游客";
		}
		sender = message.getAvatarUrl();
		
		switch (msgType) {
		case 1:
			
			int prefixLen = 0;
			if (text != null) {
				Matcher matcher = mentionPattern.matcher(text);
				// lookingAt anchors the match at the start of the body, so only a leading mention
				// is cut.
				if (matcher.lookingAt()) {
					prefixLen = matcher.group().length();
					String host = matcher.group(1);
					String hostId = matcher.group(2);
				}
			}
			
			// Worked example: the name "Ann" gives totalLength 3. Appending "(房主)" adds 4, so
			// prefixLength is 4. The spans colour 3..7 with the tag colour and 0..3 with the name
			// colour, and the full-width colon stays uncoloured.
			int totalLength = name.length();
			name += "(房主)";
			int prefixLength = name.length() - totalLength;
			name += "：";
			SpannableString spText = new SpannableString(name);
			spText.setSpan(new ForegroundColorSpan(0xffe76883), totalLength,
					totalLength + prefixLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spText.setSpan(new ForegroundColorSpan(0xff555555), 0,
					totalLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
			titleText.setText(spText);
			
			// With no leading mention, prefixLen stays 0 and the whole body is shown.
			String msg = text.substring(prefixLen);
			msgText.setText(msg);
			
			break;
		}
		
		// Runs after the switch, so other inner types still get a head picture even though their
		// text is not rendered.
		setHeadPic(message);
	}
	
	private void setHeadPic(ChatMessage2 message) {
		this.headImage.loadEntity(message);
	}
}
