/*
 * Static entry points for the friends list. They start the server sync of the friends file, load
 * that file into the database, and read, save and search friends through FriendDao2.
 * requestLastFriendTime begins the sync, and its callback may call requestCreateFriendsFile; both
 * callbacks then call readTitleFromFile followed by updateFriendRecord. The full friends list is
 * held in a static cache that getFriendsList fills from the database. setRefreshPending and
 * clearCache each cause the cache to be reloaded on the next read.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.util.Log;

import com.pelmezo.ktvdarenlib.XMLHandler.EverybodyListHandler;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.TextInfo;
import com.pelmezo.ktvdarenlib.util.PinyinUtil;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class FriendsListHelper {
	/**
	 * When true, the next getFriendsList reloads the cache from the database and resets this flag.
	 */
	private static boolean refreshPending = false;
	/**
	 * Shared by every caller in the process. Null or empty means the list is loaded again on the
	 * next getFriendsList.
	 */
	private static ArrayList<ChatUser> cachedFriends;
	public static void requestLastFriendTime(Context context, int userId){
		StringBuilder sb = new StringBuilder();
		sb.append("CurrentUserID=");
		sb.append(userId);
		// The reply is handled by FriendsFileDownloadCallback, which may in turn call
		// requestCreateFriendsFile.
		new ServiceRequest("AttentionService.aspx", 
				"getlastfriendtime", sb.toString()).execute(new FriendsFileDownloadCallback(context, userId));
	}
	
	public static void requestCreateFriendsFile(Context context, int userId){
		StringBuilder sb = new StringBuilder();
		sb.append("CurrentUserID=");
		sb.append(userId);
		new ServiceRequest("AttentionService.aspx", 
				"createfriendstxt", sb.toString()).execute(new FriendsFileCreateCallback(context, userId));
	}
	
	
	/**
	 * Returns the file's first line and, as a side effect, saves the friends listed after it. The
	 * following lines are grouped into blocks separated by blank lines, and each block is parsed
	 * as an account list and saved through FriendDao2. Returns "" when the file is null or does
	 * not exist.
	 */
	public static String readTitleFromFile(Context context, File f) {
		if(null == f || !f.exists()) return "";
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		String titlestr = "";
		try {
			br = new BufferedReader(new FileReader(f));
			titlestr = br.readLine();
			Log.d("FriendsListHelperLOG", "标签信息为："+"titlestr = "+titlestr);
			
			String line = "";
			// A block is parsed only when a blank line follows it, so lines after the last blank
			// line are not stored.
			while((line = br.readLine()) != null){
				if(line.equals("")){
					// The buffer is replaced before parsing, so lines of the next block are not
					// appended to this one.
					byte[] content = sb.toString().getBytes();
					sb = new StringBuffer();
					XmlParser<EverybodyListHandler> parser = new XmlParser<EverybodyListHandler>();
					EverybodyListHandler handler = parser.parse(new EverybodyListHandler(), content);
					ArrayList<ChatUser> list = handler.getAccounts();
					Log.d("FriendsListHelperLOG", "test db");
					FriendDao2 db = new FriendDao2(context);
					db.saveFriends(context, list);
				} else {
					sb.append(line+"\n");
				}
			}
			
			br.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(null != br){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return titlestr;
	}
	
	/**
	 * 读取好友列表时，如果缓存中有则优先从缓存读取好友列表，否则从数据库读取
	 */
	public static ArrayList<ChatUser> getFriendsList(Context context){
		ArrayList<ChatUser> list = new ArrayList<ChatUser>();
		FriendDao2 db = new FriendDao2(context);
		ArrayList<ChatUser> lastuseList = db.loadRecent(context);
		// The cache is reloaded when it is absent, empty or flagged for refresh. Otherwise only
		// the recent list is read from the database.
		if(null == cachedFriends || (cachedFriends != null && cachedFriends.size() == 0) || refreshPending){
			cachedFriends = db.loadAll(context);
			refreshPending = false;
		}
		
		Log.d("FriendsListHelperLOG", "lastuseList.size = "+lastuseList.size());
		// Recently used friends come first, followed by the whole cached list. Both are copied
		// into a new list, so adding to or removing from the result leaves the cache unchanged.
		if(null != lastuseList && lastuseList.size() > 0) list.addAll(lastuseList);
		if(null != cachedFriends && cachedFriends.size() > 0) list.addAll(cachedFriends);
		return list;
	}
	
	/**
	 * A null nickname is stored as "", and the full and short pinyin and the initial are built from
	 * that same value; the initial comes from the full pinyin. The friend state is set to 1.
	 */
	public static void saveFriend(Context context, int friendId, String nickname, String sign, String photoUrl, String photoName){
		ChatUser friend = new ChatUser();
		friend.setUserId(friendId);
		friend.setNickname(nickname == null ? "" : nickname);
		friend.setSignature(sign == null ? "" : sign);
		friend.setAvatar(ImageSource.create(photoUrl, photoName));
		String tmpName = nickname == null ? "" : nickname;
		String fullPinyin = PinyinUtil.toPinyin(tmpName);
		friend.setFullPinyin(fullPinyin);
		friend.setShortPinyin(PinyinUtil.toPinyinAbbr(tmpName));
		friend.setInitial(PinyinUtil.getFirstLetter(fullPinyin));
		friend.setFriendState(1);
		friend.setAddTime(FriendDao2.currentTimestamp());
		FriendDao2 db = new FriendDao2(context);
		db.saveFriend(context, friend);
	}
	
	public static void deleteFriends(Context context, int[] friendIds){
		// A null or empty array is ignored, and no database is opened.
		if(null != friendIds && friendIds.length > 0){
			FriendDao2 db = new FriendDao2(context);
			db.deleteFriends(context, friendIds);
		}
	}
	
	public static ArrayList<ChatUser> searchFriends(Context context, String keyword){
		ArrayList<ChatUser> list = new ArrayList<ChatUser>();
		FriendDao2 db = new FriendDao2(context);
		list = db.searchFriends(context, keyword);
		return list;
	}
	
	public static void updateFriendRecord(Context context, int userId, TextInfo fileInfo){
		// A null record is ignored. Name, count, limit, description and extra are passed to
		// FriendDao2.saveUserFile in that order.
		if(null != fileInfo){
			FriendDao2 db = new FriendDao2(context);
			db.saveUserFile(context, userId, fileInfo.getName(), fileInfo.getCount(), fileInfo.getLimit(), fileInfo.getDescription(), fileInfo.getExtra());
		}
	}
	
	/**
	 * Returns whatever FriendDao2.loadUserFile finds for this user and type.
	 * FriendsFileDownloadCallback treats null as meaning there is no local copy.
	 */
	public static TextInfo getFriendRecord(Context context, int userId, int fileType){
		FriendDao2 db = new FriendDao2(context);
		return db.loadUserFile(context, userId, fileType);
	}
	
	/**
	 * Only sets the flag. The reload happens on the next getFriendsList.
	 */
	public static void setRefreshPending(boolean isPending){
		refreshPending = isPending;
	}
	
	/**
	 * Empties the shared list before dropping it, so the next getFriendsList reloads from the
	 * database.
	 */
	public static void clearCache(){
		if(cachedFriends != null){
			cachedFriends.clear();
			cachedFriends = null;
		}
	}

	/**
	 * The same as saveFriend: stores a friend just followed.
	 */
	public static void addFriend(Context context, int friendId, String nickname, String sign, String photoUrl, String photoName){
		saveFriend(context, friendId, nickname, sign, photoUrl, photoName);
	}

	/**
	 * Counts one more contact with each of the friends invited.
	 */
	public static void recordInvitedFriends(Context context, int[] friendIds){
		new FriendDao2(context).updateContacts(context, friendIds);
	}
}
