/*
 * List cell for a private chat message in a live room. bindMessage unpacks five positional args,
 * maps the inner message's send state onto the state view, and calls renderMessage for whisper
 * types 1 and 7. For text (inner type 1), a sender name is resolved from the cached user keyed by
 * the subtitle, and renderTextMessage builds a coloured "who 对 target 说：" title with owner or
 * admin tags. For gifts (type 7), renderGiftMessage reads a JSON body into a sentence and a gift
 * image. The head picture is loaded from the inner message after either branch.
 */
package com.pelmezo.ktvdaren.model.live;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.live.WhisperMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomPrivateChatCommonItemView extends LinearLayout {
	private RoundedScaleImageView headImage;
	private TextView titleText;
	private TextView msgText;
	private BaseImageView otherImage;
	private IMMessageStateView stateView;
	private WhisperMessage message;
	/**
	 * Raw args[0] from the last bind. This class only stores it.
	 */
	private int messageType;
	private boolean isSelf;
	/**
	 * Name resolved in renderMessage for the last text message. It is null when no cached user was
	 * found.
	 */
	private String nickname;
	
	public LiveRoomPrivateChatCommonItemView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		headImage = (RoundedScaleImageView) findViewById(R.id.img_live_private_chat_common_head);
		titleText = (TextView) findViewById(R.id.tv_live_private_chat_common_title);
		msgText = (TextView) findViewById(R.id.tv_live_private_chat_common_msg);
		otherImage = (BaseImageView) findViewById(R.id.img_live_private_chat_common_other);
		stateView = (IMMessageStateView) findViewById(R.id.live_private_chat_common_textitem_state);
	}

	public IMMessageStateView getConversationState()
	{
		return stateView;
	}
	
	public ImageView getOtherImgView()
	{
		return otherImage;
	}
	
	/*
	 * args: 0 - Integer (message type)
	 * 		1 - UserSummary (may be null)
	 * 		2 - String ( my phone number)
	 * 		3 - String ( owner's phone number)
	 * 		4 - List<UserSummary> (may be null)
	 */
	public void bindMessage(WhisperMessage message, Object... args) {
		this.message = message;
		
		// All five casts run before the null check on message, so args must hold five entries of
		// the listed types on every call.
		messageType = (Integer)args[0];
		UserSummary sender = (UserSummary)args[1];
		String phoneNum = (String)args[2];
		String ownerName = (String)args[3];
		List<UserSummary> admins = (List<UserSummary>)args[4];
		
		if (this.message != null) {
			// Clears drawables left by a previous bind, because list cells are reused.
			stateView.setImageDrawable(null);
			stateView.setBackgroundDrawable(null);
			
			int msgType = this.message.getMessageType();
			
			if (msgType == 1 || msgType == 7) {
				int sendState = this.message.getInner().getSendState();
				otherImage.setVisibility(View.GONE);
				// Send state 2 shows state 0 (failed), and 0 shows state 1 (sending). Any other
				// value hides the view as state 2 (sent) and shows the side image, which
				// renderMessage then sets again by ownership.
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
						otherImage.setVisibility(View.VISIBLE);
					}
					break;
				}
				
				// sender.isEnabled is passed as the owner flag and sender.isSelected as the admin
				// flag. A null sender makes both false.
				renderMessage(this.message.getInner(), phoneNum, 
						sender == null ? false : sender.isEnabled(),
						sender == null ? false : sender.isSelected(),
						ownerName, admins);
			}
		}
	}

	public RoundedScaleImageView getLeftImg(){
		return headImage;
	}
	
	public ImageView getRightImg(){
		return otherImage;
	}

	/**
	 * When who is empty, the title is the fixed "对我说:" and no colouring is applied. Otherwise the
	 * title reads who + " 对 " + mentionWho + " 说：", with the role tag of either side in the tag
	 * colour. msgPrefixLen is not used here.
	 */
	private void renderTextMessage(String content, String who, boolean isSelfMsg, 
			boolean isMentionSelf, boolean isOwner, boolean isAdmin, boolean isMentionOwner, boolean isMentionAdmin,
			int msgPrefixLen, String mentionWho) {
		if (TextUtils.isEmpty(who)){
			titleText.setText("对我说:");
			FaceHelper.applyFaceInput(getContext(), msgText, "", content, null);
			return;
		}
		
		isSelf = isSelfMsg;
		
		// A mention of the viewer takes priority. When isMentionSelf is true, who is not replaced
		// even if the viewer also sent the message.
		if (isMentionSelf) { 
			mentionWho = "我";
		}
		else if (isSelfMsg) {
			who = "我";
		}
			
		int totalLen = who.length();
		if (isOwner) {
			who += "(房主)";
		}
		else if (isAdmin) {
			who += "(管理员)";
		}
		// prefixLen is the length of the added tag. It is 0 with no role, 4 for "(房主)" and 5 for
		// "(管理员)".
		int prefixLen = who.length() - totalLen;
		
		int mentionTotalLen = mentionWho.length();
		if (isMentionOwner) {
			mentionWho += "(房主)";
		}
		else if (isMentionAdmin) {
			mentionWho += "(管理员)";
		}
		int mentionPrefixLen = mentionWho.length() - mentionTotalLen;
		
		String title = who + " 对 " + mentionWho + " 说：";
		SpannableString spText = new SpannableString(title);
		if (isOwner || isAdmin) {
			spText.setSpan(new ForegroundColorSpan(0xffe76883), totalLen,
					who.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// The 3 skips " 对 ". Worked example: who "Ann(房主)" has length 7 and mentionWho "我" has
		// length 1. The title is "Ann(房主) 对 我 说：", so mentionStart is 10 and mentionEnd is 11.
		int mentionStart = who.length() + 3;
		int mentionEnd = mentionStart + mentionWho.length();
		spText.setSpan(new ForegroundColorSpan(0xff555555), mentionStart,
				mentionEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		spText.setSpan(new ForegroundColorSpan(0xff555555), 0,
				who.length() - prefixLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		// who.length()+1 to +2 covers "对". The next span runs from mentionEnd+1 to the end, which
		// covers "说：". In the example above those are 8..9 and 12..14.
		spText.setSpan(new ForegroundColorSpan(0xffafafaf), who.length() + 1, who.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spText.setSpan(new ForegroundColorSpan(0xffafafaf), mentionEnd + 1, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		if (isMentionOwner || isMentionAdmin) {
			// Colours only the tag after the mentioned name. With "我(房主)" that is 11..15 when
			// mentionStart is 10 and mentionTotalLen is 1.
			spText.setSpan(new ForegroundColorSpan(0xffe76883), mentionStart + mentionTotalLen,
					mentionStart + mentionTotalLen + mentionPrefixLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		titleText.setText(spText);
		
		FaceHelper.applyFaceInput(getContext(), msgText, "", content, null);
	}

	private void renderMessage(ChatMessage2 message, String phoneNum, boolean isOwner, boolean isAdmin,
			String owner, List<UserSummary> admins) {
		// The viewer sent the message when their phone number equals the inner message's owner
		// name. Their own messages hide the side image.
		boolean selfMessage = phoneNum.equals(message.getOwnerName());
		if (selfMessage){
			otherImage.setVisibility(View.GONE);
		}else{
			otherImage.setVisibility(View.VISIBLE);
		}
		
		ChatUser user = UserService.getCachedUser(getContext(), message.getSubtitle(), false);
		String text = message.getBody();
		
		int msgType = message.getMsgType();
		
		switch (msgType) {
		case 1:
			String name = null;
			// A null subtitle means the message targets the viewer ("我"). An uncached user leaves
			// name null, so no text is rendered and only the head picture is updated.
			if (message.getSubtitle() == null){
				name = "我";
			}else if (user == null){
				name = null; 
			}else{
				name = user.getNickname();
			}
			
			this.nickname = name;
			
			if (name != null) {
				// The peer name is the speaker and the resolved name is the target. Mention-self,
				// mention-owner and mention-admin all test the subtitle, or the viewer's phone
				// number when the subtitle is null. With a null admins list, the target is not
				// treated as admin.
				renderTextMessage(text, this.message.getPeerName(), 
						selfMessage, 
						message.getSubtitle() == null ? true : phoneNum.equals(message.getSubtitle()), 
						isOwner,
						isAdmin,
						message.getSubtitle() == null ? owner.equals(phoneNum) : owner.equals(message.getSubtitle()), 
						admins == null ? false : message.getSubtitle() == null ? containsUser(admins, phoneNum) : containsUser(admins, message.getSubtitle()),
						0, name);
			}
			
			break;
		case 7:
			renderGiftMessage(text);
			break;
		}
		
		setHeadPic(message);
	}
	
	/** Whether the list holds the user with this id (the list holds users, not ids). */
	private static boolean containsUser(List<UserSummary> users, String userId) {
		for (UserSummary user : users) {
			if (userId.equals(user.getId())) {
				return true;
			}
		}
		return false;
	}
	
	private void setHeadPic(ChatMessage2 message) {
		this.headImage.loadEntity(message);
	}
	
	/**
	 * Reads giftid, fromnick, tonick, giftcount and giftimg. optInt gives 0 and optString gives ""
	 * when a key is missing. For example, {"fromnick":"A","tonick":"B","giftcount":3} shows "A 送给
	 * B 3件礼物".
	 */
	private void renderGiftMessage(String text) {
		try {
			JSONObject json = new JSONObject(text);
			int giftid = json.optInt("giftid");
			String fromNick = json.optString("fromnick");
			String toNick = json.optString("tonick");
			
			int count = json.optInt("giftcount");
			String giftImg = json.optString("giftimg");
			
			StringBuilder title = new StringBuilder();
			title.append(fromNick + " 送给 " + toNick + " " + count + "件礼物");
			
			msgText.setText(title.toString());
			
			switch (giftid) {
			// Gift id 1000001 uses the local flower drawable. Every other id loads giftimg from
			// the network.
			case 1000001:
				otherImage.setImageResource(R.drawable.live_present_small_flower);
				break;
			default:
				setRightImage(giftImg);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setRightImage(String url) {
		otherImage.loadUrlWithResource(url, 0);
	}
}
