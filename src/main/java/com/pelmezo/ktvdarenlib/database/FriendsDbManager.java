/*
 * Imports a downloaded friends database and reads or writes friends through FriendDao, always on
 * the database named in the logged-in UserInfoEntity. importFriendsDb unpacks a zip into the app's
 * databases folder, hands the file to FriendDao.replaceDatabase and stores the version and update
 * time on the account. The other helpers open a new FriendDao on each call. Account changes are
 * written with AccountManager.saveCurrentUser.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.util.Log;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.Profile;

import org.compress.zip.util.ZipCompressor;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers that keep the logged-in user's friends database; every entry point first looks up
 * the current user and does nothing, or returns an empty or -1 result, when nobody is logged in.
 */
public class FriendsDbManager {

	/**
	 * Counter shared by all calls, used only to pair the start and end log lines of addFriends; it
	 * is not synchronized.
	 */
	static int addIndex = 0;

	/**
	 * 把下载下来*.zip数据存入数据库
	 * 
	 * @param zipFileName
	 *            *.zip文件
	 * @param dbVersionMyfriends
	 *            此次数据对应的版本号
	 * @param dbUpdateTimeMyfriends
	 *            此次数据对应的更新时刻
	 * @return false代表没有写入DB
	 */
	public static boolean importFriendsDb(Context context, String zipFileName,
			int dbVersionMyfriends, String dbUpdateTimeMyfriends) {
		// 当前app数据库路径
		final String database_pathname = "/data/data/com.pelmezo.ktvdaren/databases/";
		// This fixed folder is where the zip is unpacked and where the new file is looked for.
		File dirFile = new File(database_pathname);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// Both '/' and '\' in the zip path become File.separator, so the file name after the last
		// separator can be taken.
		Pattern pattern = Pattern.compile("[\\/]");
		Matcher matcher = pattern.matcher(zipFileName);// 替换路径中分隔符为当前系统分隔符
		String filePath = matcher.replaceAll(File.separator);
		// Example: "/sdcard/dl/friends.zip" gives separatorIndex 10 and the name "friends.zip",
		// which becomes "friends.db" below.
		int separatorIndex = filePath.lastIndexOf(File.separator);
		String newDBName;// 从zip文件名中取出数据库文件名
		// Always true, since lastIndexOf gives at most length-1; with no separator the index is -1
		// and the whole path is used, e.g. "a.zip" gives "a.db".
		if (separatorIndex + 1 <= filePath.length()) {
			newDBName = filePath.substring(separatorIndex + 1);
		} else {
			newDBName = "";
		}
		// Only the first-found ".zip" text is not special: every occurrence is replaced, and a
		// name without ".zip" or ".db" is rejected below.
		if (newDBName.contains(".zip")) {// 如果是.zip文件则把后缀换成.db
			newDBName = newDBName.replace(".zip", ".db");
		}
		if (newDBName != null && !newDBName.equals("")
				&& newDBName.contains(".db")) {
			// An older file of the same name is deleted first so that a file existing after
			// decompression can only come from this zip.
			File dbFile = new File(dirFile, newDBName);
			if (dbFile != null && dbFile.exists()) {
				dbFile.delete();
			}
			Log.d("MyFriendsHelperLOG", "newDBName = " + newDBName
					+ "   zipFilePath = " + zipFileName);
			ZipCompressor fileCompressor = new ZipCompressor();
			try {
				// The unpacked entry must be named newDBName, because only that file in the folder
				// is checked afterwards.
				fileCompressor.decompress(zipFileName, dirFile.getPath());
			} catch (Exception e) {
				e.printStackTrace();
				// A partly written database is removed on failure, which leaves dbFile null and
				// makes the method return false.
				if (dbFile != null && dbFile.exists()) {
					dbFile.delete();
					dbFile = null;
				}
			}
			if (dbFile != null && dbFile.exists()) {
				// The account is read only after a successful unpack, so a failed unpack leaves it
				// unchanged.
				UserInfoEntity loginUser = AccountManager.getInstance()
						.getCurrentUser(context);
				if (loginUser != null) {
					String oldDBName = loginUser.getMyFriendsDbName();
					// A blank stored name counts as null, so FriendDao falls back to its default
					// database name.
					if (oldDBName != null && oldDBName.trim().equals("")) {
						oldDBName = null;
					}
					// FriendDao is opened with the account's current name; this method does not
					// change the name stored on the account.
					FriendDao fh = new FriendDao(context, oldDBName);
					if (fh.replaceDatabase(context, dbFile)) {
						// Version and time are stored only when replaceDatabase reports success.
						loginUser.setDbVersionMyfriends(dbVersionMyfriends);
						loginUser
								.setDbUpdateTimeMyfriends(dbUpdateTimeMyfriends);
						AccountManager.getInstance().saveCurrentUser(
								context);
					}
					// Returns true once a logged-in user and the unpacked file exist, even when
					// replaceDatabase fails and the version is not saved.
					return true;
				}
			}
		}
		// Reached for a name that is empty or lacks ".db", for a failed unpack, or when no user is
		// logged in.
		return false;
	}

	/**
	 * 查询所有好友
	 */
	public static ArrayList<ChatUser> queryFriends(Context context, String prefix,
			String relation) {
		// A limit and offset of 0 are passed through to FriendDao unchanged.
		return queryFriends(context, prefix, relation, 0, 0);
	}

	/**
	 * 查询所有好友
	 */
	public static ArrayList<ChatUser> queryFriends(Context context, String prefix,
			String relation, int limit, int offset) {
		// Replaced by FriendDao's list when someone is logged in, so this empty list is returned
		// only when logged out.
		ArrayList<ChatUser> contacts = new ArrayList<ChatUser>();

		UserInfoEntity loginUser = AccountManager.getInstance().getCurrentUser(
				context);
		if (loginUser != null) {
			String myFriendsDbName = loginUser.getMyFriendsDbName();
			if (myFriendsDbName != null && myFriendsDbName.trim().equals("")) {
				myFriendsDbName = null;
			}
			FriendDao fh = new FriendDao(context, myFriendsDbName);
			contacts = fh.queryFriends(context, prefix, relation, limit, offset);
		}
		return contacts;
	}

	/**
	 * 添加多个好友
	 */
	public static void addFriends(Context context, ArrayList<Profile> profiles) {
		// Post-increment: the first call logs index 0, the second 1, and so on.
		final int index = addIndex++;
		Log.d("MyFriendsHelperLOG",
				"添加好友数据   开始 ************************  index= " + index);
		// Unlike the queries above, a blank stored name is not turned into null here.
		String dbName = getFriendsDbName(context);
		// A null name, from no user or no stored name, skips the save, the time update and the end
		// log line.
		if (dbName != null) {
			FriendDao dao = new FriendDao(context, dbName);
			// A null or empty list still reaches saveFriends; only the time update below checks
			// the size.
			dao.saveFriends(context, profiles);
			if (profiles != null && profiles.size() > 0) {
				// The update time comes from the website field of the last profile in the list,
				// and is saved only when not blank.
				String dbUpdateTime = profiles.get(profiles.size() - 1).getWebsite();
				if (dbUpdateTime != null && !dbUpdateTime.trim().equals("")) {
					// The account is fetched again here, after the save, to hold the new update
					// time.
					UserInfoEntity loginUser = AccountManager.getInstance()
							.getCurrentUser(context);
					if (loginUser != null) {
						loginUser.setDbUpdateTimeMyfriends(dbUpdateTime);
						AccountManager.getInstance().saveCurrentUser(context);
					}
				}
			}
			Log.d("MyFriendsHelperLOG",
					"添加好友数据   结束 ************************  index= " + index);
		}
	}

	/**
	 * 未登录时返回-1
	 */
	public static int countFriendsByRelation(Context context, String relation) {
		// Stays -1 only when no user is logged in; otherwise it is whatever countByRelation
		// returns.
		int count = -1;
		UserInfoEntity loginUser = AccountManager.getInstance().getCurrentUser(
				context);
		if (loginUser != null) {
			String myFriendsDbName = loginUser.getMyFriendsDbName();
			if (myFriendsDbName != null && myFriendsDbName.trim().equals("")) {
				myFriendsDbName = null;
			}
			FriendDao fh = new FriendDao(context, myFriendsDbName);
			// The count comes straight from FriendDao.countByRelation, with no check.
			count = fh.countByRelation(context, relation);
		}
		return count;
	}
	/**
	 * 查询单个好友
	 */
	public static ChatUser findFriend(Context context, String userId) {
		ChatUser contact = null;
		// The stored name is taken as it is, like in addFriends, so a blank name reaches FriendDao
		// unchanged; a null name gives a null result.
		String dbName = getFriendsDbName(context);
		if (dbName != null) {
			FriendDao dao = new FriendDao(context, dbName);
			contact = dao.findFriend(context, userId);
		}
		return contact;
	}

	/**
	 * 取当前登录名的好友数据库名
	 */
	private static String getFriendsDbName(Context context) {
		String dbName = null;
		UserInfoEntity loginUser = AccountManager.getInstance().getCurrentUser(
				context);
		// Null when logged out or when the account holds no name; a blank name is returned
		// unchanged.
		if (loginUser != null) {
			dbName = loginUser.getMyFriendsDbName();
		}
		return dbName;
	}

}
