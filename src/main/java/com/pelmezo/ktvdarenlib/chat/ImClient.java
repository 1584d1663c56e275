/*
 * Wraps a chat HTTP service for the signed-in account. init builds a ChatKey session from the
 * current user's id, encrypted id and name. Most calls copy the volatile session into a local
 * once, so a concurrent init cannot swap it mid-call. Each network call sends a parameter array
 * through HttpHelper, parses the XML reply with XmlParser into a response object and maps its
 * status field to an int code, where 0 means success. The send* helpers call init lazily when
 * there is no session, load the sender's ChatUser, build a typed message through a factory and
 * pass it to sendMessage. Group info can be cached on disk under StoragePaths.groupsDir and read
 * back later.
 */
package com.pelmezo.ktvdarenlib.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelmezo.ktvdarenlib.XMLHandler.GroupInfoResponse;
import com.pelmezo.ktvdarenlib.XMLHandler.RecvResponse;
import com.pelmezo.ktvdarenlib.XMLHandler.SendResponse;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.ContentFactory;
import com.pelmezo.ktvdarenlib.model.message.FamilyInvite;
import com.pelmezo.ktvdarenlib.model.message.FamilyJoinRequest;
import com.pelmezo.ktvdarenlib.model.message.GiftMessage;
import com.pelmezo.ktvdarenlib.model.message.GroupMessage;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.model.message.SpaceVisitedMessage;
import com.pelmezo.ktvdarenlib.model.message.TypedMessage;
import com.pelmezo.ktvdarenlib.model.message.TypedMessageAlt;
import com.pelmezo.ktvdarenlib.model.message.UserMessageFactory;
import com.pelmezo.ktvdarenlib.model.message.CommandMessage;
import com.pelmezo.ktvdarenlib.model.message.ContactShare;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImClient {

	public static final String TAG = ImClient.class.getSimpleName();
	/**
	 * Null until init succeeds. init clears it before any check, so a failed init leaves no
	 * earlier session behind. Being volatile, a value set by one thread is seen by readers in
	 * others.
	 */
	private volatile ChatKey session;

	/**
	 * The only instance is the one held by SingletonHolder, reached through getInstance.
	 */
	private ImClient() {
	}

	public static ImClient getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Returns true only when a current user exists, has a non-zero id and a non-blank name, and an
	 * encrypted id can be obtained. Every false return leaves session null, because it is cleared
	 * first.
	 */
	public boolean init(Context c) {
		session = null;
		UserInfoEntity info = AccountManager.getInstance().getCurrentUser(c);
		if (info == null) {
			return false;
		}
		int uid = info.getUserid();
		String uname = info.getUsername();
		// A name of "   " is rejected here. A name such as " bob " passes and is stored trimmed as
		// "bob".
		if (uid == 0 || uname == null || uname.trim().equals("")) {
			return false;
		}
		uname = uname.trim();
		String eid = this.fetchEncryptUserId(c, uid);
		if (eid == null) {
			return false;
		}
		// ChatKey.create may yield null, and the return value mirrors that.
		session = ChatKey.create(uid, eid, uname);
		return session != null;
	}

	/**
	 * Tries UserService.getEncryptUserId first. Only when that gives null or an empty string does
	 * it compute one with UserService.encryptValue, then records it on the current user and
	 * persists it if a current user still exists. Returns null only when both sources fail.
	 */
	private String fetchEncryptUserId(Context context, int userid) {
		String encryptUserId = UserService.getEncryptUserId(context, userid);
		if (encryptUserId == null || "".equals(encryptUserId)) {
			encryptUserId = UserService.encryptValue(userid);
			if (encryptUserId != null) {
				UserInfoEntity info = AccountManager.getInstance()
						.getCurrentUser(context);
				if (info != null) {
					info.setEncryptuserid(encryptUserId);
					AccountManager.getInstance().saveCurrentUser(context);
				}
			} else {
				return null;
			}
		}
		return encryptUserId;
	}

	public ChatKey getSession() {
		return session;
	}

	/**
	 * Prefers the value already stored on UserInfoEntity. Otherwise it fetches one and, if
	 * non-empty, stores and saves it. Returns null when there is no current user or nothing could
	 * be obtained.
	 */
	public String getEncryptUserId(Context context) {
		UserInfoEntity info = AccountManager.getInstance()
				.getCurrentUser(context);
		if (info == null)
			return null;
		String encryptUserId = info.getEncryptuserid();
		if (!TextUtils.isEmpty(encryptUserId)) {
			return encryptUserId;
		} else {
			encryptUserId = fetchEncryptUserId(context, info.getUserid());
			if (!TextUtils.isEmpty(encryptUserId)) {
				info.setEncryptuserid(encryptUserId);
				AccountManager.getInstance().saveCurrentUser(context);
				return encryptUserId;
			}
		}
		return null;
	}

	/**
	 * With a live session the answer is the session key's getName, without touching storage.
	 * Without one, it returns whatever encrypted id is stored on the current user, which may be
	 * null or empty, since nothing is fetched here.
	 */
	public String getCurrentEncryptUserId(Context context) {
		ChatKey key = session;
		if (key != null) {
			return key.getName();
		}
		UserInfoEntity info = AccountManager.getInstance()
				.getCurrentUser(context);

		if (info == null)
			return null;
		return info.getEncryptuserid();
	}

	/**
	 * The caller's list is handed to RecvResponse, which the parser fills while reading the reply.
	 * The int result carries only the status: 0 on success, otherwise one of the codes below.
	 */
	public int pollMessages(Context context, List<ChatMessage2> msgs) {
		ChatKey key = session;
		if (key == null) {
			// Without a session no request is made and 65793 is returned. init is not retried
			// here, unlike the send* helpers.
			return 65793;
		}

		byte[] b = HttpHelper.get(
				"http://im.chatservice.example/recv",
				new String[][] { { "uid", key.getName() },
						{ "format", "xml" } });
		// A null body from HttpHelper yields 66304. Every network method in this class uses the
		// same convention.
		if (b == null) {
			return 66304;
		}
		String s = new String(b);
		try {
			RecvResponse resp = new RecvResponse(msgs);
			XmlParser<RecvResponse> parser = new XmlParser<RecvResponse>();
			resp = parser.parse(resp, b);
			int status = resp.getStatus();
			// Status 1 maps to 0 and -1 maps to 66064. Any other status, or an exception while
			// parsing, maps to 66048.
			switch (status) {
			case 1:
				return 0;
			case -1:
				return 66064;
			default:
				return 66048;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 66048;
		}
	}

	/**
	 * Picks one recipient parameter: a non-empty group id wins over the to-id. With gid "g1" and
	 * toId "u2", only gid=g1 is sent. A missing from-id, or neither recipient, gives 65794 before
	 * any network use.
	 */
	public int sendMessage(ChatMessage2 m, Context context) {
		String fromid = m.getFromId();
		if (fromid == null || "".equals(fromid)) {
			return 65794;
		}
		String gid = m.getGroupId();
		String uid = m.getToId();
		String[] group = null;
		if (gid != null && !"".equals(gid)) {
			group = new String[] { "gid", gid };
		} else if (uid != null && !"".equals(uid)) {
			group = new String[] { "uid", uid };
		}
		if (group == null) {
			return 65794;
		}
		// When isDeletable reports false, 66560 is returned and nothing is posted.
		if (!m.isDeletable(context)) {
			return 66560;
		}

		// Message type and time are sent as decimal strings next to the raw message text.
		byte[] response = HttpHelper.post(
				"http://im.chatservice.example/send",
				new String[][] { group, { "fromid", fromid },
						{ "msg", m.getMsg() },
						{ "msgtype", Integer.toString(m.getMsgType()) },
						{ "t", Integer.toString(m.getTime()) },
						{ "format", "xml" } });
		if (response == null) {
			return 66304;
		}

		try {
			XmlParser<SendResponse> parser = new XmlParser<SendResponse>();
			SendResponse resp = new SendResponse();
			resp = parser.parse(resp, response);
			int status = resp.getStatus();
			switch (status) {
			case 1:
				return 0;
			case -1:
				return 66064;
			default:
				return 66048;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 66048;
		}
	}

	/**
	 * Needs no session, since uid is passed in. The leader flag travels as "1" or "0".
	 */
	public int joinGroup(String uid, String gid, boolean leader) {
		if (uid == null || "".equals(uid) || gid == null || "".equals(gid)) {
			return 65794;
		}
		byte[] response = HttpHelper
				.get("http://im.chatservice.example/join_group",
						new String[][] { { "uid", uid }, { "gid", gid },
								{ "leader", Integer.toString(leader ? 1 : 0) },
								{ "format", "xml" } });
		if (response == null) {
			return 66304;
		}
		try {
			XmlParser<SendResponse> parser = new XmlParser<SendResponse>();
			SendResponse resp = new SendResponse();
			resp = parser.parse(resp, response);
			int status = resp.getStatus();
			// Besides the shared mappings, status 0 gives 66081, 2 gives 66083 and 3 gives 66084.
			switch (status) {
			case 1:
				return 0;
			case -1:
				return 66064;
			case 0:
				return 66081;
			case 2:
				return 66083;
			case 3:
				return 66084;
			default:
				return 66048;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 66048;
		}
	}

	/**
	 * Synchronized on the singleton, so two quitGroup calls run one after the other. The
	 * unsynchronized methods can still run alongside it. Status 0 maps to 66082.
	 */
	public synchronized int quitGroup(String uid, String gid) {
		if (uid == null || "".equals(uid) || gid == null || "".equals(gid)) {
			return 65794;
		}
		byte[] response = HttpHelper.get("http://im.chatservice.example/quit_group",
				new String[][] { { "uid", uid }, { "gid", gid },
						{ "format", "xml" } });
		if (response == null) {
			return 66304;
		}
		try {
			XmlParser<SendResponse> parser = new XmlParser<SendResponse>();
			SendResponse resp = new SendResponse();
			resp = parser.parse(resp, response);
			int status = resp.getStatus();
			switch (status) {
			case 1:
				return 0;
			case -1:
				return 66064;
			case 0:
				return 66082;
			default:
				return 66048;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 66048;
		}
	}

	/**
	 * Needs a session and a non-empty gid. A blank name or profile is sent as an empty string. If
	 * both are blank, 0 is returned at once and no request is sent.
	 */
	public int updateGroup(String name, String profile, String gid) {
		ChatKey key = session;
		if (key == null) {
			return 65793;
		}
		if (gid == null || "".equals(gid)) {
			return 65794;
		}
		int nameEmpty = (name == null || "".equals(name)) ? 1 : 0;
		int profileEmpty = (profile == null || "".equals(profile)) ? 1 : 0;
		// nothing to update
		if (profileEmpty != 0 && nameEmpty != 0) {
			return 0;
		}

		byte[] response = HttpHelper.post(
				"http://im.chatservice.example/update_group",
				new String[][] { { "uid", key.getName() }, { "gid", gid },
						{ "title", nameEmpty != 0 ? "" : name },
						{ "intro", profileEmpty != 0 ? "" : profile },
						{ "format", "xml" } });

		if (response == null) {
			return 66304;
		}
		try {
			XmlParser<SendResponse> parser = new XmlParser<SendResponse>();
			SendResponse resp = new SendResponse();
			resp = parser.parse(resp, response);
			int status = resp.getStatus();
			switch (status) {
			case 1:
				return 0;
			case -1:
				return 66064;
			default:
				return 66048;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 66048;
		}
	}

	/**
	 * out is a one-slot out-parameter, cleared first so every failure path leaves it null. On
	 * status 1 the group is placed in out[0].
	 */
	public int fetchGroupInfo(String gid, MessageGroup[] out, boolean save) {
		if (gid == null || "".equals(gid) || out == null || out.length == 0) {
			return 65794;
		}
		out[0] = null;
		String[][] param = new String[][] { { "gid", gid },
				{ "format", "xml" } };
		Log.d(TAG, "getGroupInfo start");
		byte[] response = HttpHelper.get("http://im.chatservice.example/group_user", param);
		Log.d(TAG, "getGroupInfo end");
		if (response == null) {
			return 66304;
		}

		try {
			XmlParser<GroupInfoResponse> parser = new XmlParser<GroupInfoResponse>();
			GroupInfoResponse resp = new GroupInfoResponse();
			resp = parser.parse(resp, response);
			int status = resp.getStatus();
			switch (status) {
			case 1:
				// The raw reply bytes are cached only after the status is confirmed as 1, and
				// before out[0] is set. A null cache file, from a rejected gid, skips the write
				// but still counts as success.
				if (save) {
					File cache = groupCacheFile(gid);
					if (cache != null) {
						MiscUtils
								.writeBytesToFile(response,
										cache,
										false);
					}
				}
				out[0] = resp.getGroup();
				return 0;
			case -1:
				out[0] = null;
				return 66064;
			default:
				out[0] = null;
				return 66048;
			}
		} catch (Exception e) {
			e.printStackTrace();
			out[0] = null;
			return 66048;
		}
	}

	/**
	 * Re-parses the bytes written by fetchGroupInfo without checking their status. Returns null
	 * for an empty gid, a rejected path, an unreadable file or a parse failure.
	 */
	public MessageGroup readCachedGroupInfo(String gid) {
		if (gid == null || "".equals(gid)) {
			return null;
		}
		File cache = groupCacheFile(gid);
		if (cache == null) {
			return null;
		}
		byte[] response = MiscUtils.readFileBytes(cache, 0);
		if (response == null) {
			return null;
		}
		try {
			XmlParser<GroupInfoResponse> parser = new XmlParser<GroupInfoResponse>();
			GroupInfoResponse resp = new GroupInfoResponse();
			resp = parser.parse(resp, response);
			return resp.getGroup();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * gid must be a non-null array with at least one slot, because slot 0 is cleared before the
	 * request is made. The group type is sent as a decimal string.
	 */
	public int createGroup(String gname, String profile, String[] gid, int type) {
		ChatKey key = session;
		if (key == null) {
			return 65793;
		}
		int nameEmpty = (gname == null || "".equals(gname)) ? 1 : 0;
		int profileEmpty = (profile == null || "".equals(profile)) ? 1 : 0;
		gid[0] = null;
		byte[] response = HttpHelper.post(
				"http://im.chatservice.example/create_group",
				new String[][] { { "uid", key.getName() },
						{ "title", nameEmpty != 0 ? "" : gname },
						{ "intro", profileEmpty != 0 ? "" : profile },
						{ "format", "xml" }, { "type", "" + type } });
		if (response == null) {
			return 66304;
		}
		XmlParser<SendResponse> parser = new XmlParser<SendResponse>();
		SendResponse resp = new SendResponse();
		resp = parser.parse(resp, response);
		int status = resp.getStatus();

		switch (status) {
		// A status of 1 with no group id in the reply gives 66560, and gid[0] stays null.
		case 1:
			String id = resp.getGroupId();
			if (id == null || "".equals(id)) {
				return 66560;
			}
			gid[0] = resp.getGroupId();
			return 0;
		case 3:
			return 66084;
		case -1:
			return 66064;
		default:
			return 66048;
		}
	}

	/**
	 * Wraps the user's own ChatUser as a ContactShare built by ContentFactory with selector 1.
	 * Returns true only when sendMessage returns 0.
	 */
	public boolean sendTextMessage(Context context, String contents) {
		ChatKey key = session;
		if (key == null) {
			// init's own return value is ignored. Reading session again is what shows whether it
			// worked, and if it did not the call returns false.
			init(context);
			// try again
			key = session;
			if (key == null) {
				return false;
			}
		}

		ChatUser self = UserService.loadUserInfo(context, key.getId(),
				key.getName());
		if (self == null) {
			return false;
		}
		self.setUserId(key.getId());
		ContactShare msg = (ContactShare) ContentFactory.create(
				0, 1,
				null, key.getName(), contents, 0.0, 0.0, null, 0);
		msg.setContact(self);
		return sendMessage(msg, context) == 0;
	}

	/**
	 * Passing a null gid makes sendBatchMessages fall back to the session key's getName.
	 */
	public boolean sendMessageToUsers(Context context, String from,
			List<ChatUser> users) {
		return sendBatchMessages(context, null, from, users);
	}

	/**
	 * users must be non-null. An empty list takes the small branch and sends one packet with no
	 * targets.
	 */
	public boolean sendBatchMessages(Context context, String gid, String from,
			List<ChatUser> users) {
		ChatKey key = session;
		if (key == null) {
			init(context);
			// try again
			key = session;
			if (key == null) {
				return false;
			}
		}
		if (gid == null || "".equals(gid)) {
			gid = key.getName();
		}
		ChatUser self = UserService.loadUserInfo(context, key.getId(),
				key.getName());
		if (self == null) {
			return false;
		}
		int size = users.size();
		if (size <= 3) {
			return sendBatchPacket(context, self, from, gid, users);
		} else {
			// send the users in packets of at most three
			int pkgnum = (size + 2) / 3;
			boolean result = true;
			int i = 0;
			for (int j = 0; j < pkgnum; j++) {
				List<ChatUser> l = new ArrayList<ChatUser>();
				for (; l.size() < 3 && i < size; i++) {
					l.add(users.get(i));
				}
				// sendBatchPacket is evaluated before the && so every packet is sent even after
				// one fails. The result is false if any packet failed.
				result = sendBatchPacket(context, self, from, gid, l) && result;
			}
			return result;
		}
	}

	/**
	 * Builds a GroupMessage of type 1 from ContentFactory selector 2, carrying the sender and this
	 * packet's targets.
	 */
	private boolean sendBatchPacket(Context context, ChatUser self,
			String from, String gid, List<ChatUser> users) {
		GroupMessage msg = (GroupMessage) ContentFactory.create(
				0, 2, from,
				gid, null, 0.0, 0.0, null, 0);
		msg.setType(1);
		msg.setSender(self);
		msg.setTargets(users);
		return sendMessage(msg, context) == 0;
	}

	/**
	 * A null from makes shareWithUser use the session key's getName, and to is looked up as the
	 * single recipient.
	 */
	public boolean sendDirectMessage(Context context, String content, String to) {
		return shareWithUser(context, null, content, to);
	}

	/**
	 * Loads both the sender and the recipient named by group through UserService.loadUserInfo with
	 * the session id. If either is missing, nothing is sent. The message is type 2 with exactly
	 * one target.
	 */
	public boolean shareWithUser(Context context, String from, String contents,
			String group) {
		ChatKey key = session;
		if (key == null) {
			init(context);
			// try again
			key = session;
			if (key == null) {
				return false;
			}
		}
		ChatUser self = UserService.loadUserInfo(context, key.getId(),
				key.getName());
		ChatUser other = UserService.loadUserInfo(context, key.getId(), group);
		if (self == null || other == null) {
			return false;
		}
		self.setUserId(key.getId());
		GroupMessage msg = (GroupMessage) ContentFactory.create(
				0, 2, contents,
				from == null || "".equals(from) ? key.getName() : from, null,
				0.0, 0.0, null, 0);
		msg.setType(2);
		msg.setSender(self);
		List<ChatUser> l = new ArrayList<ChatUser>();
		l.add(other);
		msg.setTargets(l);
		return sendMessage(msg, context) == 0;
	}

	/**
	 * Sends a type 3 GroupMessage titled with group and no target list. Empty contents are
	 * replaced by the session key's getName.
	 */
	public boolean sendGroupNotice(Context context, String from,
			String contents, String group) {
		ChatKey key = session;
		if (key == null) {
			init(context);
			// try again
			key = session;
			if (key == null) {
				return false;
			}
		}
		ChatUser self = UserService.loadUserInfo(context, key.getId(),
				key.getName());

		if (self == null) {
			return false;
		}
		self.setUserId(key.getId());
		GroupMessage msg = (GroupMessage) ContentFactory.create(
				0, 2, from,
				contents == null || "".equals(contents) ? key.getName() : contents,
				null, 0.0, 0.0, null, 0);
		msg.setType(3);
		msg.setGroupTitle(group);
		msg.setSender(self);
		return sendMessage(msg, context) == 0;
	}

	/**
	 * Builds a CommandMessage from UserMessageFactory selector 1, with to as its fifth argument
	 * and role as its text. The cast needs the factory to return that class for this selector, or
	 * a ClassCastException is thrown.
	 */
	public boolean setMemberRole(Context context, String to, String role) {
		ChatKey key = session;
		if (key == null) {
			init(context);
			// try again
			key = session;
			if (key == null) {
				return false;
			}
		}

		ChatUser self = UserService.loadUserInfo(context, key.getId(),
				key.getName());
		if (self == null) {
			return false;
		}

		self.setUserId(key.getId());
		CommandMessage msg = (CommandMessage) UserMessageFactory.create(
				0, 1,
				null, key.getName(), to, 0.0, 0.0, null, 0);
		msg.setSender(self);
		msg.setText(role);
		return sendMessage(msg, context) == 0;
	}

	/**
	 * FamilyInvite from UserMessageFactory selector 2. contents goes into the number field and to
	 * into the name field.
	 */
	public boolean sendGroupCommand(Context context, String from,
			String contents, String to) {
		ChatKey key = session;
		if (key == null) {
			init(context);
			// try again
			key = session;
			if (key == null) {
				return false;
			}
		}
		ChatUser self = UserService.loadUserInfo(context, key.getId(),
				key.getName());
		if (self == null) {
			return false;
		}

		self.setUserId(key.getId());
		FamilyInvite msg = (FamilyInvite) UserMessageFactory.create(
				0,
				2, null, key.getName(), from,
				0.0, 0.0, null, 0);
		msg.setSender(self);
		msg.setNumber(contents);
		msg.setName(to);
		return sendMessage(msg, context) == 0;
	}

	/**
	 * Same shape as sendGroupCommand, but uses selector 3 and a FamilyJoinRequest.
	 */
	public boolean sendNotification(Context context, String from,
			String contents, String to) {
		ChatKey key = session;
		if (key == null) {
			init(context);
			// try again
			key = session;
			if (key == null) {
				return false;
			}
		}
		ChatUser self = UserService.loadUserInfo(context, key.getId(),
				key.getName());
		if (self == null) {
			return false;
		}

		self.setUserId(key.getId());
		FamilyJoinRequest msg = (FamilyJoinRequest) UserMessageFactory.create(
				0,
				3, null,
				key.getName(), from, 0.0, 0.0, null, 0);
		msg.setSender(self);
		msg.setNumber(contents);
		msg.setName(to);
		return sendMessage(msg, context) == 0;
	}

	/**
	 * Makes no lazy init attempt. Without a session it returns false; otherwise it returns
	 * NewsManager's syncNews result for the session's user id.
	 */
	public boolean isRegistered(Context context) {
		ChatKey key = session;
		if (key == null) {
			return false;
		}
		int uid = key.getId();
		return NewsManager.getInstance().syncNews(context, uid);
	}

	/**
	 * SpaceVisitedMessage from MessageFactory selector 1, with contents as the fifth factory
	 * argument.
	 */
	public boolean sendFriendRequest(Context context, String contents) {
		ChatKey key = session;
		if (key == null) {
			init(context);
			// try again
			key = session;
			if (key == null) {
				return false;
			}
		}
		ChatUser self = UserService.loadUserInfo(context, key.getId(),
				key.getName());
		if (self == null) {
			return false;
		}

		self.setUserId(key.getId());

		SpaceVisitedMessage msg = (SpaceVisitedMessage) MessageFactory.create(
				0, 1, null, key.getName(),
				contents, 0.0, 0.0, null, 0);
		msg.setSender(self);
		return sendMessage(msg, context) == 0;
	}

	/**
	 * TypedMessage from MessageFactory selector 2, with section and post ids and titles copied
	 * onto it before sending.
	 */
	public boolean sendTypedMessage(Context context, String contents,
			int sectionId, String sectionTitle, int postId, String postTitle) {
		ChatKey key = session;
		if (key == null) {
			init(context);
			// try again
			key = session;
			if (key == null) {
				return false;
			}
		}
		ChatUser self = UserService.loadUserInfo(context, key.getId(),
				key.getName());
		if (self == null) {
			return false;
		}

		self.setUserId(key.getId());

		TypedMessage msg = (TypedMessage) MessageFactory.create(0,
				2, null, key.getName(),
				contents, 0.0, 0.0, null, 0);
		msg.setSectionId(sectionId);
		msg.setSectionTitle(sectionTitle);
		msg.setPostId(postId);
		msg.setPostTitle(postTitle);
		msg.setSender(self);

		return sendMessage(msg, context) == 0;
	}

	/**
	 * TypedMessageAlt from MessageFactory selector 3, with floor, post title and fromInfo set
	 * before sending.
	 */
	public boolean sendTypedMessageAlt(Context context, String contents,
			int floorId, String postTitle, int floor, String fromInfo) {
		ChatKey key = session;
		if (key == null) {
			init(context);
			// try again
			key = session;
			if (key == null) {
				return false;
			}
		}
		ChatUser self = UserService.loadUserInfo(context, key.getId(),
				key.getName());
		if (self == null) {
			return false;
		}

		self.setUserId(key.getId());

		TypedMessageAlt msg = (TypedMessageAlt) MessageFactory.create(0,
				3, null, key.getName(),
				contents, 0.0, 0.0, null, 0);
		msg.setFloorId(floorId);
		msg.setPostTitle(postTitle);
		msg.setFloor(floor);
		msg.setFromInfo(fromInfo);
		msg.setSender(self);

		return sendMessage(msg, context) == 0;
	}

	/**
	 * GiftMessage from MessageFactory selector 4. Here from takes the fifth factory argument, and
	 * the gift count, id, title, present type and detail text are filled in afterwards.
	 */
	public boolean sendRichMessage(Context context, String from, GiftMessage.GiftType presentType,
			String giftTitle, int giftCount, int giftId, String detailMessage) {
		ChatKey key = session;
		if (key == null) {
			init(context);
			// try again
			key = session;
			if (key == null) {
				return false;
			}
		}
		ChatUser self = UserService.loadUserInfo(context, key.getId(),
				key.getName());
		if (self == null) {
			return false;
		}
		self.setUserId(key.getId());

		GiftMessage msg = (GiftMessage) MessageFactory.create(0,
				4, null, key.getName(), from, 0.0, 0.0,
				null, 0);
		msg.setGiftCount(giftCount);
		msg.setGiftId(giftId);
		msg.setGiftTitle(giftTitle);
		msg.setSender(self);
		msg.setPresentType(presentType);
		msg.setDetailMessage(detailMessage);
		return sendMessage(msg, context) == 0;
	}

	/**
	 * Resolves gid under groupsDir and returns the file only if its canonical path stays inside
	 * that directory. A gid such as "../x" resolves outside it and gives null, and so does an
	 * IOException.
	 */
	private static File groupCacheFile(String gid) {
		File file = new File(StoragePaths.groupsDir, gid);
		try {
			String base = new File(StoragePaths.groupsDir, "").getCanonicalPath();
			// The trailing separator keeps a sibling directory whose name merely starts with the
			// same text from passing the prefix test.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * INSTANCE is created when this holder class is first initialized, which happens on the first
	 * getInstance call. The JVM runs class initialization only once.
	 */
	static class SingletonHolder {
		static ImClient INSTANCE = new ImClient();
	}

}
