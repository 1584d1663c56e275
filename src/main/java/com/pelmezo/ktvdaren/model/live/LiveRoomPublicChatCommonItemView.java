/*
 * List cell for a public chat message in a live room. bindMessage clears the state view, maps the
 * send state for message types 1, 3 and 7, and hands off to renderMessage. Type 1 shows the sender
 * name with an owner or admin tag. Type 3 parses a leading "@name[id] " mention and renders a "who
 * 对 target 说：" title with role tags on both sides. Type 7 reads a gift JSON body. The head picture
 * is loaded after any of these three types, even when a mention cannot be parsed.
 */
package com.pelmezo.ktvdaren.model.live;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdaren.model.IMMessageStateView;
import com.pelmezo.ktvdaren.model.RoundedScaleImageView;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomPublicChatCommonItemView extends LinearLayout{
	
	private RoundedScaleImageView headImage;
	private TextView titleText;
	private TextView msgText;
	private BaseImageView otherImage;
	private IMMessageStateView stateView; 
	
	private static Pattern mentionPattern = Pattern
			.compile("@([\\S]+)\\[([\\S]+)\\]\\s");
	
	private ChatMessage2 message;
	
	
	public LiveRoomPublicChatCommonItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView getLeftImg(){
		return headImage;
	}
	
	public ImageView getRightImg(){
		return otherImage;
	}
	public IMMessageStateView getConversationState()
	{
		return stateView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		headImage = (RoundedScaleImageView) findViewById(R.id.img_live_public_chat_common_head);
		titleText = (TextView) findViewById(R.id.tv_live_public_chat_common_title);
		msgText = (TextView) findViewById(R.id.tv_live_public_chat_common_msg);
		otherImage = (BaseImageView) findViewById(R.id.img_live_public_chat_common_other);
		stateView = (IMMessageStateView) findViewById(R.id.im_conversation_textitem_state);
	}
	
	/**
	 * isOwner and isAdmin describe the sender, while owner and admins are used to test the
	 * mentioned user. Other message types only get the state view cleared, with no render and no
	 * head picture.
	 */
	public void bindMessage(ChatMessage2 message, String phoneNum, boolean isOwner, boolean isAdmin,
			String owner, List<UserSummary> admins) {
		int messageType = message.getMsgType();
		this.message = message;
		stateView.setImageDrawable(null);
		stateView.setBackgroundDrawable(null);
		
		if (messageType == 1 
				|| messageType == 7 
				|| messageType == 3) {
			int sendState = message.getSendState();
			// Send state 2 shows state 0 (failed), and 0 shows state 1 (sending). Any other value
			// hides the view as state 2 (sent).
			switch(sendState)
			{
				case 2: {
					stateView.setState(0);
					stateView.setVisibility(View.VISIBLE);
					Log.d("MsgStatus2", "STATE_SEND_FAILD");
				}
				break;
				case 0: {
					stateView.setState(1);
					stateView.setVisibility(View.VISIBLE);
					Log.d("MsgStatus2", "STATE_SENDING");
				}
				break;
				default: {
					stateView.setVisibility(View.INVISIBLE);
					stateView.setState(2);
					Log.d("MsgStatus2", "STATE_SEND_SUCCEED");
				}
				break;
			}
			renderMessage(message, phoneNum, isOwner, isAdmin, owner, admins);
		}
	}
	
	/**
	 * Adds "(房主)" or "(管理员)" after the name, with owner taking priority, and colours only that
	 * tag. A name without a role is set as plain text.
	 */
	private void renderTitle(String name, String text, boolean isOwner, boolean isAdmin) {
		int totalLen = name.length();
		if (isOwner) {
			name += "(房主)";
		}
		else if (isAdmin) {
			name += "(管理员)";
		}
		
		SpannableString spText = new SpannableString(name);
		
		if (isOwner || isAdmin) {
			spText.setSpan(new ForegroundColorSpan(0xffe76883), totalLen, name.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
			titleText.setText(spText);
		}
		else {
			titleText.setText(name);
		}
		
		
		// A null body becomes "" so the face helper gets a string.
		if (null == text) {
			text = "";
		}
		FaceHelper.applyFaceInput(getContext(), msgText, "", text, null);
	}
	
	private void renderTextMessage(String text, String who, boolean isSelfMsg, 
			boolean isMentionSelf, boolean isOwner, boolean isAdmin, boolean isMentionOwner, boolean isMentionAdmin,
			int msgPrefixLen, String mentionWho) {
		
		// Unlike the private chat cell, role tags are left off "我". A self sender gets no sender
		// tag and a self mention gets no target tag, but the tag-colour span at totalLen still
		// runs with an empty range.
		if (isMentionSelf)
			mentionWho = "我";
		else if (isSelfMsg)
			who = "我";
			
		int totalLen = who.length();
		if (isOwner && !isSelfMsg) {
			who += "(房主)";
		}
		else if (isAdmin && !isSelfMsg) {
			who += "(管理员)";
		}
		int prefixLen = who.length() - totalLen;
		
		int mentionTotalLen = mentionWho.length();
		if (isMentionOwner && !isMentionSelf) {
			mentionWho += "(房主)";
		}
		else if (isMentionAdmin && !isMentionSelf) {
			mentionWho += "(管理员)";
		}
		int mentionPrefixLen = mentionWho.length() - mentionTotalLen;
		
		String title = who + " 对 " + mentionWho + " 说：";
		SpannableString spText = new SpannableString(title);
		if (isOwner || isAdmin) {
			spText.setSpan(new ForegroundColorSpan(0xffe76883), totalLen,
					who.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		int mentionStart = who.length() + 3;
		int mentionEnd = mentionStart + mentionWho.length();
		spText.setSpan(new ForegroundColorSpan(0xff555555), mentionStart,
				mentionEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		spText.setSpan(new ForegroundColorSpan(0xff555555), 0,
				who.length() - prefixLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		spText.setSpan(new ForegroundColorSpan(0xffafafaf), who.length() + 1, who.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spText.setSpan(new ForegroundColorSpan(0xffafafaf), mentionEnd + 1, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		if (isMentionOwner || isMentionAdmin) {
			spText.setSpan(new ForegroundColorSpan(0xffe76883), mentionStart + mentionTotalLen,
					mentionStart + mentionTotalLen + mentionPrefixLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		titleText.setText(spText);
		
		// Math.min guards against a body shorter than the prefix. For example, "@a[b] " is trimmed
		// to "@a[b]" (length 5) before this, while prefixLen was 6 from the untrimmed text, so the
		// result is "".
		text = text.substring(Math.min(msgPrefixLen, text.length())).trim();
		FaceHelper.applyFaceInput(getContext(), msgText, "", text, null);
	}
	
	/**
	 * fromnick is the name picked by the caller ("我" or the avatar field) and takes the title when
	 * non-null. Otherwise the JSON's fromnick is used. An empty gifttitle becomes "礼物".
	 */
	private void renderGiftMessage(String fromnick, String text) 
	{

		try {
			JSONObject json = new JSONObject(text);
			int giftid = json.optInt("giftid");
			String fromNick = json.optString("fromnick");
			String toNick = json.optString("tonick");
			
			int count = json.optInt("giftcount");
			String giftImg = json.optString("giftimg");
			String goodsName = json.optString("gifttitle");
			if("".equals(goodsName))
				goodsName = "礼物";
			
			StringBuilder title = new StringBuilder();
			// The body reads, for example, "A 送给  B 3" with two spaces after 送给, and the switch
			// below appends the unit and the gift name.
			title.append(fromNick + " 送给  " + toNick + " " + count );
			String newFromNick = "";
			if(fromnick == null)
				newFromNick = fromNick;
			else
				newFromNick = fromnick;
			titleText.setText(newFromNick);
			switch (giftid) {
			// Gift id 1000001 reads as flowers and uses the local drawable. Other ids append "件"
			// plus the gift name and load giftimg.
			case 1000001:
				title.append("朵鲜花");
				otherImage.setImageResource(R.drawable.live_present_small_flower);
				break;
			default:
				title.append("件"+goodsName);
				setRightImage(giftImg);
				break;
			}
			msgText.setText(title.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void renderMessage(ChatMessage2 message, String phoneNum, boolean isOwner, boolean isAdmin,
			String owner, List<UserSummary> admins) {
		
		String text = message.getBody();
		
		int msgType = message.getMsgType();
		
		switch (msgType) {
		case 1:
			
			String name = null;
			// The viewer is the sender when their phone number equals getText. Otherwise getAvatar
			// supplies the name, and null becomes "".
			if (phoneNum.equals(message.getText())) {
				name = "我";
			}
			else {
				name = message.getAvatar();
			}
			
			renderTitle(name == null ? "" : name.trim(), text == null ? "" : text.trim(), isOwner, isAdmin);
			break;
			
		case 3:
			// text starts with "@name[id] " naming the user spoken to
			int prefixLen = 0;
			String host = null;
			String hostId = null; 
			if (text != null) {
				Matcher matcher = mentionPattern.matcher(text);
				if (matcher.lookingAt()) {
					prefixLen = matcher.group().length();
					host = matcher.group(1);
					hostId = matcher.group(2);
				}
			}
			
			// Without a leading mention, the break leaves the switch, so only the head picture
			// below is updated.
			if (host == null || hostId == null) {
				break;
			}
			
			String sender = message.getAvatar();

			// Here the self check uses getOwnerName, while types 1 and 7 compare against getText.
			if (message.getOwnerName().equals(phoneNum)) {
				sender = "我";
			}
			
			// hostId is non-null at this point because of the check above. The test runs
			// owner.equals, so owner must be non-null.
			boolean isHostOwner = false;
			if (hostId != null)
				isHostOwner = owner.equals(hostId);
			
			boolean isHostAdmin = false;
			// Linear scan by id that stops at the first admin whose id equals hostId. A null list
			// leaves the target as non-admin.
			if (admins != null) {
				int size = admins.size();
				for (int i = 0; i < size; ++i) {
					if (admins.get(i).getId().equals(hostId)) {
						isHostAdmin = true;
						break;
					}
				}
			}
			
			// The text is trimmed before prefixLen cuts the mention off. The sender's flags come
			// from the caller and the target's from the owner and admin lookups.
			renderTextMessage(text.trim(), sender.trim(), 
					phoneNum.equals(message.getOwnerName()),
					phoneNum.equals(hostId),  
					isOwner, isAdmin, isHostOwner, isHostAdmin, prefixLen, host.trim());
			break;
		case 7:
			// Gift messages hide the state view even when the send state above made it visible.
			stateView.setVisibility(View.INVISIBLE);
			String friendnick = phoneNum.equals(message.getText()) ? "我" : message.getAvatar();
			renderGiftMessage(friendnick,text);
			break;
		}
		
		setHeadPic(message);
	}
	
	private void setHeadPic(ChatMessage2 message) {
		this.headImage.loadEntity(message);
	}
	private void setRightImage(String url) {
		otherImage.loadUrlWithResource(url, 0);
	}

}
