/*
 * Static facade over the signed-in user's IM database. Each call looks up that user's database
 * name, opens a new ChatDao on it and passes the work on. When no user is signed in, the call only
 * logs and returns its default (false, 0 or null), or does nothing if it returns void. The
 * exception is getContactsByType, which returns an empty list. Messages (ChatMessage2), sessions
 * (ChatMessage), contacts (ChatUser) and group handle messages (SocialMessage) are all reached
 * this way. Because the name is looked up on every call, a change of signed-in user takes effect
 * on the next call.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.util.Log;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.SocialMessage;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * IM数据库操作帮助类
 */
public class IMDatabaseHelper {
	/**
	 * Returns null when AccountManager has no current user. Every method below checks for that
	 * null, either directly or through the method it calls.
	 */
	private static String getImDbName(Context context){
		UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(context);
		if (userInfo == null) {
			return null;
		} else {
			return userInfo.getIMDbName();
		}
	}
	
	/**
	 * 保存消息列表
	 */
	public static boolean saveMessages(Context context,ArrayList<ChatMessage2> messages,ArrayList<ChatMessage> sessionList,ArrayList<String> wantedSessionIds){
		// True means only that ChatDao.processMessages was called, since that call's outcome is
		// not checked.
		boolean success = false;
		// A null or empty message list, a null session list or a null id list each end the call
		// with false before the database name is looked up.
		if(messages == null || messages.size() <= 0){
			Log.d("IMDatabaseHelperLog", "待处理消息列表不符合要求！");
		} else if(sessionList == null || wantedSessionIds == null){
			Log.d("IMDatabaseHelperLog", "会话管理类或返回数据链为 null！");
		} else {
			String dbName = getImDbName(context);
			if(dbName == null){
				Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
			} else {
				ChatDao cdb = new ChatDao(context, dbName);
				cdb.processMessages(context, messages, sessionList, wantedSessionIds);
				success = true;
			}
		}
		return success;
	}
	
	/**
	 * 保存单条消息记录
	 */
	public static int insertMessage(Context context,ChatMessage2 message){
		return insertMessageWithIds(context, message, null);
	}
	
	/**
	 * 插入新消息并记录数据库id
	 */
	public static int insertMessageWithIds(Context context,ChatMessage2 message,int[] recordIds){
		// Returns 0 when the message is null or no user is signed in. Otherwise it returns the
		// value ChatDao.insertMessage gives back, with recordIds passed through unchanged.
		int id = 0;
		if(message == null){
			Log.d("IMDatabaseHelperLog", "待处理消息列表不符合要求！");
		} else {
			String dbName = getImDbName(context);
			if(dbName == null){
				Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
			} else {
				ChatDao cdb = new ChatDao(context, dbName);
				id = cdb.insertMessage(context,message,recordIds);
			}
		}
		return id;
	}
	
	/**
	 * 获得指定状态的全部IM记录
	 * @param states
	 */
	public static ArrayList<ChatMessage2> getMessagesByStates(Context context,String states){
		// Returns null when no user is signed in. The states string is passed to ChatDao as is.
		ArrayList<ChatMessage2> list = null;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			list = cdb.getMessagesByStates(context, states);
		}
		return list;
	}
	
	/**
	 * 根据消息id获得一条消息记录
	 * @param msgId
	 */
	public static ChatMessage2 getMessageById(Context context, int msgId){
		ChatMessage2 message = null;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			message = cdb.getMessage(context, msgId);
		}
		return message;
	}
	
	/**
	 * 依据消息发送时间，获取一段时间内的消息
	 * @param minTime 开始时间
	 * @param maxTime 结束时间
	 * @param limit 条数上限
	 */
	public static ArrayList<ChatMessage2> getMessagesInRange(Context context,int sessionId,long minTime,long maxTime,int limit){
		ArrayList<ChatMessage2> list = null;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			list = cdb.getMessagesBySendTime(context, sessionId, maxTime, minTime, limit);
		}
		return list;
	}
	
	/**
	 * 更新某条IM消息的状态
	 * @param messageId
	 * @param newState
	 */
	public static boolean markMessageRead(Context context,int messageId,int newState){
		// Any state value given is written as passed, whatever the method name suggests.
		// updateMessageState routes here too.
		boolean success = false;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			success = cdb.updateMessageState(context, messageId, newState);
		}
		return success;
	}
	
	/**
	 * 根据消息号更新联系人消息的内容
	 * @param messageId
	 * @param content
	 */
	public static boolean updateMessageText(Context context,int messageId,String content){
		boolean success = false;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			success = cdb.updateMessageText(context, messageId, content);
		}
		return success;
	}
	
	/**
	 * 按固定类型(5)删除消息记录
	 */
	public static boolean deleteStyleFiveMessages(Context context){
		// The style value 5 is fixed here, so callers cannot delete another style through this
		// method.
		boolean success = false;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			success = cdb.deleteMessagesByStyle(context, 5);
		}
		return success;
	}
	
	/**
	 * 按关键字搜索联系人
	 * @param keyword
	 * @param suggestTime
	 * @param limit
	 */
	public static ArrayList<ChatMessage> getContactsByName(Context context, String keyword, double suggestTime, int limit){
		// suggestTime and limit go to ChatDao.searchSessions unchanged. Returns null when no user
		// is signed in.
		ArrayList<ChatMessage> list = null;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			list = cdb.searchSessions(context, keyword, suggestTime, limit);
		}
		return list;
	}
	
	/**
	 * 获得与指定消息相关的联系人
	 * @param message
	 */
	public static ChatMessage getContactForMessage(Context context,ChatMessage2 message){
		ChatMessage chatmessage = null;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			chatmessage = cdb.getSessionForMessage(context, message);
		}
		return chatmessage;
	}

	/**
	 * 保存一个联系人记录
	 * @param type 联系人类型
	 * @param group 联系人群组
	 */
	public static ChatMessage saveContact(Context context, int type, String group, String target, String title, String headpath, String lastMsg, double time){
		return saveContactWithType(context, type, group, target, title, headpath, lastMsg, time, 0);
	}
	
	/**
	 * 保存一个联系人记录并指定消息类型
	 */
	public static ChatMessage saveContactWithType(Context context,int type,String group,String target,String title,String headpath,String lastMsg,double time,int count){
		// Returns the session that ChatDao.saveSession gives back, or null when no user is signed
		// in. saveContact reaches this method with a count of 0.
		ChatMessage chatmessage = null;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			long now = Calendar.getInstance().getTimeInMillis();
			ChatDao cdb = new ChatDao(context, dbName);
			chatmessage = cdb.saveSession(context, type, group, target, title, headpath, lastMsg, time, count);
		}
		return chatmessage;
	}
	
	/**
	 * 更新某个联系人的未读数
	 * @param cid
	 * @param unreadCount
	 */
	public static boolean updateUnreadCount(Context context,int cid,int unreadCount){
		boolean success = false;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			long now = Calendar.getInstance().getTimeInMillis();
			ChatDao cdb = new ChatDao(context, dbName);
			success = cdb.updateSessionUnreadCount(context, cid, unreadCount);
		}
		return success;
	}
	
	/**
	 * 刷新某联系人的最新消息
	 * @param cid
	 */
	public static void refreshSession(Context context,int cid){
		// Returns nothing, so a caller cannot tell whether the refresh ran or was skipped for lack
		// of a signed-in user.
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			long now = Calendar.getInstance().getTimeInMillis();
			ChatDao cdb = new ChatDao(context, dbName);
			cdb.refreshSessionLastMessage(context, cid);
		}
	}
	
	/**
	 * 删除某联系人
	 * @param cid
	 */
	public static boolean deleteContact(Context context,int cid){
		boolean success = false;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			success = cdb.deleteSession(context, cid);
		}
		return success;
	}

	/**
	 * 清除某联系人的未读数
	 * @param cid
	 */
	public static boolean clearContactUnread(Context context,int cid){
		boolean success = false;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			success = cdb.clearSessionUnread(context, cid);
		}
		return success;
	}
	
	/**
	 * 删除某群组消息
	 * @param cid
	 */
	public static boolean deleteGroupMessage(Context context,int cid){
		// Calls the same ChatDao method as deleteGroupHandleMessage, so both remove handle
		// messages for the given id.
		boolean success = false;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			success = cdb.deleteHandleMessage(context, cid);
		}
		return success;
	}
	
	/**
	 * 获得某一类型的联系人列表
	 * @param contactType
	 */
	public static ArrayList<ChatMessage> getContactsByType(Context context,int contactType, String group){
		// Starts as an empty list, so a missing user yields an empty list rather than the null
		// that the other list getters return.
		ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			list = cdb.getSessionsByType(context, contactType, group);
		}
		return list;
	}
	
	/**
	 * 获得联系人列表
	 */
	public static ArrayList<ChatMessage> getContactsBySearch(Context context,String types){
		// types is one string passed to ChatDao.getSessionsByTypes as is.
		ArrayList<ChatMessage> list = null;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			list = cdb.getSessionsByTypes(context, types);
		}
		return list;
	}
	
	/**
	 * 计算已知群组消息未读总数
	 */
	public static int getUnreadTotal(Context context){
		// Sums only sessions flagged as counted, skipping any whose count equals
		// Integer.MAX_VALUE. For example, counts 3, 5 and Integer.MAX_VALUE give a total of 8.
		int total = 0;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			ArrayList<ChatMessage> unreadList = cdb.getUnreadSessions(context);
			// A null list from ChatDao, or a null entry in it, adds nothing to the total.
			if(unreadList != null){
				for(ChatMessage contact : unreadList){
					if(contact != null && contact.isUnreadCounted() && contact.getUnreadCount() != Integer.MAX_VALUE) total += contact.getUnreadCount();
				}
			}
		}
		return total;
	}
	
	/**
	 * 获得某一联系人信息记录
	 * @param cid
	 */
	public static ChatUser getContact(Context context,String cid){
		// Takes the id as a String, unlike the session methods, which take an int cid.
		ChatUser contact = null;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			contact = cdb.getContact(context, cid);
		}
		return contact;
	}
	
	/**
	 * 保存一条联系人信息记录
	 */
	public static void saveUserContact(Context context,ChatUser user){
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			cdb.saveContact(context, user);
		}
	}
	
	/**
	 * 获得所有群组信息
	 */
	public static ArrayList<SocialMessage> getGroups(Context context){
		// Returns null when no user is signed in. Otherwise it returns the list from
		// ChatDao.getHandleMessages.
		ArrayList<SocialMessage> list = null;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			list = cdb.getHandleMessages(context);
		}
		return list;
	}
	
	/**
	 * 删除某群组的处理消息
	 * @param chatId
	 */
	public static boolean deleteGroupHandleMessage(Context context,int chatId){
		boolean success = false;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			success = cdb.deleteHandleMessage(context, chatId);
		}
		return success;
	}
	
	/**
	 * 更新全部联系人数据
	 * @param id
	 * @param type
	 * @param group
	 * @param target
	 * @param title
	 * @param headpath
	 * @param lastMsg
	 * @param time
	 * @param count
	 */
	public static ChatMessage saveContactFull(Context context,int id,int type,String group,String target,String title,String headpath,String lastMsg,double time, int count){
		// Passes the given session id to ChatDao.updateSession together with every other field.
		// Returns that call's result, or null when no user is signed in.
		ChatMessage session = null;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			session = cdb.updateSession(context, id, type, group, target, title, headpath, lastMsg, time, count);
		}
		return session;
	}

	/**
	 * 删除单条消息记录
	 */
	public static boolean deleteMessage(Context context, int messageId){
		// Returns false both when no user is signed in and when ChatDao.deleteMessage reports
		// failure.
		boolean success = false;
		String dbName = getImDbName(context);
		if(dbName == null){
			Log.d("IMDatabaseHelperLog", "用户IM数据库 dbName = NULL");
		} else {
			ChatDao cdb = new ChatDao(context, dbName);
			success = cdb.deleteMessage(context, messageId);
		}
		return success;
	}

	/**
	 * The same as refreshSession: the session's last message is read again after a change.
	 */
	public static void updateSession(Context context, int cid){
		refreshSession(context, cid);
	}

	/**
	 * The same as markMessageRead: sets the state of one message.
	 */
	public static boolean updateMessageState(Context context, int messageId, int newState){
		return markMessageRead(context, messageId, newState);
	}

	/**
	 * The same as getUnreadTotal.
	 */
	public static int getUnreadCount(Context context){
		return getUnreadTotal(context);
	}
}
