/*
 * Represents one room event as a social message: a join, leave, kick, song order or end of
 * singing, a queue change by an admin, or an admin grant. Fields are filled either by setters or
 * by fromJson, which reads the same keys getHint writes. refresh turns the event into a
 * userActivity broadcast, and getIcon turns it into a visible chat line built through
 * MessageFactory3. Only types 1 to 12 are handled; any other type produces no broadcast, no hint
 * and no chat line.
 */
package com.pelmezo.ktvdarenlib.model.live;

import android.content.Context;
import android.content.Intent;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory3;
import com.pelmezo.ktvdarenlib.model.message.SocialMessage;
import com.pelmezo.ktvdarenlib.util.ServerTimeSync;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomActionMessage extends SocialMessage {
	//用户进入房间
	public static final int ACTION_JOIN = 1;
	//用户离开房间
	public static final int ACTION_LEAVE = 2;
	//踢出用户
	public static final int ACTION_KICK = 3;
	//点歌
	public static final int ACTION_ORDER = 4;
	public static final int ACTION_LEAVE_STAGE = 5;
	//唱完歌
	public static final int ACTION_COMPLETE = 6;
	//放弃排麦
	public static final int ACTION_GIVE_UP = 7;

	public static final int ACTION_ADMIN_ADVANCE = 8;
	public static final int ACTION_ADMIN_CANCEL = 9;
	public static final int ACTION_ADMIN_FORCE_DOWN = 10;
	public static final int ACTION_CONNECTION_ERROR = 11;

	public static final int ACTION_GRANT_ADMIN = 12;
	
	/**
	 * Upper bound of the range check in refresh, getHint and getIcon. An action constant above 12
	 * is ignored by all three unless this bound is raised with it.
	 */
	public static final int MAX_ACTION_TYPE = 12;
	
	public static final int[] SONG_ACTION_TYPES = {ACTION_JOIN, ACTION_LEAVE, ACTION_ORDER, ACTION_COMPLETE, ACTION_GIVE_UP};
	
	/**
	 * Types that change the singing queue, checked by isQueueAction. ACTION_JOIN, ACTION_LEAVE,
	 * ACTION_KICK and ACTION_GRANT_ADMIN are not among them.
	 */
	private static final int[] QUEUE_ACTION_TYPES = {
			ACTION_ADMIN_CANCEL,
			ACTION_COMPLETE,
			ACTION_GIVE_UP,
			ACTION_CONNECTION_ERROR,
			ACTION_ORDER,
			ACTION_LEAVE_STAGE,
			ACTION_ADMIN_FORCE_DOWN,
			ACTION_ADMIN_ADVANCE
	};
	
	private int actionType;
	private String userId;
	private String nickname;
	private String songTitle;
	private boolean admin;
	private boolean creator;
	private int giftCount;
	private int flowerCount;
	private String roomId;
	/**
	 * Optional extra payload, passed to the broadcast and the hint only when non-null. fromJson
	 * sets it from optString, which gives an empty string rather than null for a missing key, so a
	 * parsed message passes it on even when the key was absent.
	 */
	private String extraInfo2;
	
	public RoomActionMessage(int kind, int mode, String title, String text, String subtitle, double score, double distance, String avatar, int sendState) {
		super(kind, mode, title, text, subtitle, score, distance, avatar, sendState);
	}
	
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public void setSongTitle(String title) {
		this.songTitle = title;
	}
	
	public void setAdmin(boolean admin) {
		this.admin = admin;
	}
	
	public void setCreator(boolean creator) {
		this.creator = creator;
	}
	
	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}
	
	public void setFlowerCount(int flowerCount) {
		this.flowerCount = flowerCount;
	}
	
	public void setRoomId(String roomId) { this.roomId = roomId; }

	/**
	 * Returns false after sending the broadcast and true when the broadcast is skipped. It is sent
	 * only when a user is signed in and one of three holds: the message text is null, the text
	 * equals that user's encrypted id, or the server-adjusted time is within 30000 ms of
	 * getDistance(), compared here as a timestamp. Example: a server time of 1000000 and a
	 * distance of 985000 give a gap of 15000, so the event is broadcast; a gap of 45000 on another
	 * user's event is skipped.
	 */
	@Override
	public boolean refresh(Context context) {
		if (actionType >= ACTION_JOIN && actionType <= MAX_ACTION_TYPE) {
			// The 30-second window in the check below is measured against this value, not the raw
			// device time.
			long serverTime = ServerTimeSync.adjustTime("http://im.service.example", System.currentTimeMillis());
			String username = getText();
			UserInfoEntity me = AccountManager.getInstance().getCurrentUser(context);

			if (me != null && (username == null || username.equals(me.getEncryptuserid()) || !(Math.abs((double)serverTime - getDistance()) > 30000.0D))) {
				Intent intent = new Intent(BroadcastActions.userActivity);
				intent.putExtra("roomid", roomId);
				intent.putExtra("nick", nickname);
				intent.putExtra("uid", userId);
				intent.putExtra("userActivityType", actionType);
				intent.putExtra("isCreator", creator);
				intent.putExtra("isAdmin", admin);
				intent.putExtra("title", songTitle);
				intent.putExtra("totalGiftCount", giftCount);
				intent.putExtra("totalFlowerCount", flowerCount);
				if (extraInfo2 != null) {
					intent.putExtra("extraInfo", extraInfo2);
				}
				context.sendBroadcast(intent);
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
	
	@Override
	public boolean getValue() {
		return false;
	}
	
	/**
	 * Serialises the event for sending. role is 3 for a creator, 2 for an admin and 1 otherwise;
	 * creator wins when both flags are set. A JSONException is only logged, so a partly filled
	 * object can still be returned.
	 */
	@Override
	protected JSONObject getHint() {
		
		if (actionType >= ACTION_JOIN && actionType <= MAX_ACTION_TYPE) {
			JSONObject json = new JSONObject();
			
			try {
				json.put("type", actionType);
				json.put("nick", nickname);
				json.put("uid", userId);
				json.put("role", (creator ? 3 : admin ? 2 : 1));
				
				// The title is left out when null or empty, so fromJson reads it back as an empty
				// string.
				if (songTitle != null && !"".equals(songTitle)) {
					json.put("title", songTitle);
				}
				
				// Gift and flower totals travel only with the two end-of-singing types, so
				// fromJson reads them back as 0 for every other type.
				if (actionType == ACTION_COMPLETE || actionType == ACTION_CONNECTION_ERROR) {
					json.put("gifts", giftCount);
					json.put("flowers", flowerCount);
				}

                json.put("gid", roomId);
				if (extraInfo2 != null) {
					json.put("extra", extraInfo2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return json;
		} else {
			return null;
		}
	}
	
	/**
	 * Null input leaves every field unchanged. Missing keys become 0 or empty strings through the
	 * opt methods. role maps back to at most one flag: 2 sets admin, 3 sets creator, and any other
	 * value clears both, which reverses the encoding in getHint.
	 */
	@Override
	protected void fromJson(JSONObject json) {
		if (json != null) {
			actionType = json.optInt("type");
			nickname = json.optString("nick");
			userId = json.optString("uid");
			songTitle = json.optString("title");
			
			int role = json.optInt("role");
			switch (role) {
			case 2:
				admin = true;
				creator = false;
				break;
			case 3:
				creator = true;
				admin = false;
				break;
			default:
				admin = false;
				creator = false;
				break;
			}
			
			giftCount = json.optInt("gifts");
			flowerCount = json.optInt("flowers");

            roomId = json.optString("gid");

			extraInfo2 = json.optString("extra");
		}
	}

	/**
	 * Builds the chat line for the event. Returns null when the type is out of range, has no case
	 * here (ACTION_LEAVE_STAGE), or lacks what its text needs: the nickname, plus the user id for
	 * join and leave and the song title for an order. Join and leave pass 1 as the third factory
	 * argument and the other types pass 2. Leave passes userId where the others pass getText().
	 */
	@Override
	public ChatMessage2 getIcon() {
		ChatMessage2 result = null;
		if (actionType >= ACTION_JOIN && actionType <= MAX_ACTION_TYPE) {
			String body = null;
			switch (actionType) {
			case ACTION_JOIN:
				if (nickname == null || "".equals(nickname) || userId == null || "".equals(userId)) {
					body = null;
				} else {
					// A creator's entry uses a fixed text without the nickname; anyone else gets
					// the nickname, tagged when admin is set.
					if (creator) {
						body = "房主进场，掌声欢迎！";
					} else {
						body = nickname + (admin ? "(管理员)" : "") + "进入了房间";
					}
					result = MessageFactory3.create(5, 0, 1, getTitle(), getText(), getSubtitle(), getDistance(), getScore(), body, getSendState());
				}
				break;
			case ACTION_LEAVE:
				if (nickname == null || "".equals(nickname) || userId == null || "".equals(userId)) {
					body = null;
				} else {
					if (creator) {
						body = "房主离开了房间！";
					} else {
						body = nickname + (admin ? "(管理员)" : "") + "离开了房间";
					}
					result = MessageFactory3.create(5, 0, 1, getTitle(), userId, getSubtitle(), getDistance(), getScore(), body, getSendState());
				}
				break;
			case ACTION_KICK:
				if (nickname == null || "".equals(nickname)) {
					body = null;
				} else {
					body = nickname + "被管理员请出了房间";
					result = MessageFactory3.create(5, 0, 2, getTitle(), getText(), getSubtitle(), getDistance(), getScore(), body, getSendState());
				}
				break;
			case ACTION_ORDER:
				if (nickname == null || "".equals(nickname) || songTitle == null || "".equals(songTitle)) {
					body = null;
				} else {
					body = nickname + "点播了歌曲：" + songTitle;
					result = MessageFactory3.create(5, 0, 2, getTitle(), getText(), getSubtitle(), getDistance(), getScore(), body, getSendState());
				}
				break;
			case ACTION_GIVE_UP:
				if (nickname == null || "".equals(nickname)) {
					body = null;
				} else {
					body = nickname + "放弃了排麦";
					result = MessageFactory3.create(5, 0, 2, getTitle(), getText(), getSubtitle(), getDistance(), getScore(), body, getSendState());
				}
				break;
			case ACTION_COMPLETE:
				if (nickname == null || "".equals(nickname)) {
					body = null;
				} else {
					// Gift summary: nothing is appended when both counts are 0. With 3 flowers and
					// 0 gifts only the flower part follows the lead-in; with 3 flowers and 2 gifts
					// both parts appear, joined by the conjunction.
					StringBuilder buf = new StringBuilder();
					buf.append(nickname).append("结束了本次演唱");
					
					if (flowerCount > 0 || giftCount > 0) {
						buf.append(",收获了");
						if (flowerCount > 0) {
							buf.append(flowerCount).append("朵鲜花");
							if (giftCount > 0) {
								buf.append("及");
							}
						}
						
						if (giftCount > 0) {
							buf.append(giftCount).append("个礼物");
						}
					}
					
					body = buf.toString();
					result = MessageFactory3.create(5, 0, 2, getTitle(), getText(), getSubtitle(), getDistance(), getScore(), body, getSendState());
				}
				break;
			case ACTION_ADMIN_ADVANCE:
				if (nickname == null || "".equals(nickname)) {
					body = null;
				} else {
					body = "管理员提升了" + nickname + "的麦序";
					result = MessageFactory3.create(5, 0, 2, getTitle(), getText(), getSubtitle(), getDistance(), getScore(), body, getSendState());
				}
				break;
			case ACTION_ADMIN_CANCEL:
				if (nickname == null || "".equals(nickname)) {
					body = null;
				} else {
					body = "管理员取消了" + nickname + "的排麦";
					result = MessageFactory3.create(5, 0, 2, getTitle(), getText(), getSubtitle(), getDistance(), getScore(), body, getSendState());
				}
				break;
			case ACTION_ADMIN_FORCE_DOWN:
				if (nickname == null || "".equals(nickname)) {
					body = null;
				} else {
					body = nickname + "被管理员强制下麦";
					result = MessageFactory3.create(5, 0, 2, getTitle(), getText(), getSubtitle(), getDistance(), getScore(), body, getSendState());
				}
				break;
			case ACTION_CONNECTION_ERROR:
				if (nickname == null || "".equals(nickname)) {
					body = null;
				} else {
					// Same gift summary as ACTION_COMPLETE, after a different lead-in text.
					StringBuilder buf = new StringBuilder();
					buf.append(nickname).append("因网络原因结束了本次演唱");
					
					if (flowerCount > 0 || giftCount > 0) {
						buf.append(",收获了");
						if (flowerCount > 0) {
							buf.append(flowerCount).append("朵鲜花");
							if (giftCount > 0) {
								buf.append("及");
							}
						}
						
						if (giftCount > 0) {
							buf.append(giftCount).append("个礼物");
						}
					}
					
					body = buf.toString();
					result = MessageFactory3.create(5, 0, 2, getTitle(), getText(), getSubtitle(), getDistance(), getScore(), body, getSendState());
				}
				break;
			case ACTION_GRANT_ADMIN:
				if (nickname == null || "".equals(nickname)) {
					body = null;
				} else {
					// admin holds the new state here: true announces the grant, false announces
					// the removal.
					body = admin ? (nickname + "成为了管理员") : (nickname + "被取消了管理员");
					result = MessageFactory3.create(5, 0, 2, getTitle(), getText(), getSubtitle(), getDistance(), getScore(), body, getSendState());					
				}
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Linear search over the eight queue types; any other value, including out-of-range ones,
	 * gives false.
	 */
	public static boolean isQueueAction(int actionType) {
		boolean result = false;
		
		for (int a : QUEUE_ACTION_TYPES) {
			if (a == actionType) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	public void setExtraInfo2(String extraInfo) {
		this.extraInfo2 = extraInfo;
	}

	@Override
	public boolean isLiveRoom() {
		return true;
	}
	
}
