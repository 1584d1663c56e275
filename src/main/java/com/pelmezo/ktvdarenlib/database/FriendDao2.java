/*
 * Stores and queries a friend list, recent-contact counters and per-user file records in the
 * SQLite tables MyFriends, MyContacts and MyUserFile. Every method that opens a database takes the
 * lock from getLock(), gets the database through getSharedDatabase(ctx), and closes its cursor and
 * the database in a finally block, so no connection outlives a call. A friend is written through
 * toBindArgs, whose ten values line up with the ten placeholders of getInsertSql, and read back
 * through fromCursor, which finds columns by name. updateContacts only counts ids already in
 * MyFriends, and loadRecent joins on those counters to return the five latest contacts. Errors are
 * printed and swallowed, so callers get an empty list, null or an unchanged table rather than an
 * exception.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.TextInfo;
import com.pelmezo.ktvdarenlib.util.PinyinUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Each database method holds the object returned by the inherited getLock() for its whole open,
 * query and close sequence, so calls that share that lock never interleave.
 */
public class FriendDao2 extends DatabaseManager {

    /**
     * Tag passed to Log.d for the SQL text and the query messages logged below.
     */
    private static String logTag = "FriendDataOperateLOG";

    public FriendDao2(Context ctx) {
		super(ctx);
	}

    /**
     * 保存好友
     */
    public void saveFriends(Context ctx, ArrayList<ChatUser> friends) {
        // A null or empty list returns before the lock is taken, so no database is opened.
        if (friends == null || friends.size() <= 0) {
            return;
        }

        synchronized (getLock()) {
            SQLiteDatabase database = null;
            try {
                database = getSharedDatabase(ctx).getWritableDatabase();
                if (database != null && database.isOpen()) {
                    try {
                        // All rows go into one transaction. If any insert throws,
                        // setTransactionSuccessful is skipped and endTransaction rolls back every
                        // row written so far, so the list is saved whole or not at all. This holds
                        // for an SQLException caught here and for any other exception, such as one
                        // from toBindArgs, caught by the outer handler.
                        database.beginTransaction();
                        for (int i = 0; i < friends.size(); i++) {
                            // INSERT OR REPLACE replaces a row that collides with an existing
                            // unique key, so saving a list again refreshes those rows instead of
                            // failing.
                            database.execSQL(getInsertSql(), toBindArgs(friends.get(i)));
                        }
                        database.setTransactionSuccessful();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        database.endTransaction();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs after the inner finally has called endTransaction, so the transaction
                // is finished before the connection is closed.
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
    }

    /**
     * 保存好友
     */
    public void saveFriend(Context ctx, ChatUser friend) {
        if (friend == null) {
            return;
        }

        synchronized (getLock()) {
            SQLiteDatabase database = null;
            try {
                // Unlike saveFriends, this runs without an explicit transaction, so the single
                // statement commits on its own.
                database = getSharedDatabase(ctx).getWritableDatabase();
                if (database != null && database.isOpen()) {
                    String sql = getInsertSql();
                    Object[] args = toBindArgs(friend);
                    Log.d(logTag, "sql = " + sql);
                    database.execSQL(sql, args);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
    }

    /**
     * 删除好友
     */
    public void deleteFriends(Context ctx, int[] userIds) {
        if (userIds == null || userIds.length == 0) {
            return;
        }

        synchronized (getLock()) {
            SQLiteDatabase database = null;
            try {
                database = getSharedDatabase(ctx).getWritableDatabase();
                if (database != null && database.isOpen()) {
                    // One parameterized statement keyed on the first friend column is reused for
                    // every id. An id with no matching row deletes nothing and raises no error.
                    String sql = "DELETE FROM MyFriends WHERE " + FriendsOpenHelper.friendColumnNames[0] + "=?";
                    // There is no inner catch here. A failure skips setTransactionSuccessful,
                    // endTransaction rolls the whole batch back, and the outer handler prints the
                    // exception.
                    database.beginTransaction();
                    try {
                        for (int i = 0; i < userIds.length; i++) {
                            database.execSQL(sql, new Object[]{userIds[i]});
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
    }

    /**
     * Lists columns 0 and 1, then 3 through 10; column index 2 is neither written here nor read by
     * fromCursor. Placeholders bind by position, so these ten names must stay in the same order as
     * the array toBindArgs returns.
     */
    public String getInsertSql() {
        return "INSERT OR REPLACE INTO MyFriends (" +
                FriendsOpenHelper.friendColumnNames[0] + "," +
                FriendsOpenHelper.friendColumnNames[1] + "," +
                FriendsOpenHelper.friendColumnNames[3] + "," +
                FriendsOpenHelper.friendColumnNames[4] + "," +
                FriendsOpenHelper.friendColumnNames[5] +
                "," + FriendsOpenHelper.friendColumnNames[6] +
                "," + FriendsOpenHelper.friendColumnNames[7] +
                "," + FriendsOpenHelper.friendColumnNames[8] +
                "," + FriendsOpenHelper.friendColumnNames[9] +
                "," + FriendsOpenHelper.friendColumnNames[10] +
                ") VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Builds the values in getInsertSql's column order: id, nickname, full pinyin, abbreviated
     * pinyin, initial, avatar folder, avatar file name, signature, add time and fans. The initial
     * comes from the full pinyin, not from the nickname itself.
     */
    public Object[] toBindArgs(ChatUser friend) {
        Object[] bindArgs = new Object[10];

        String pinyin = PinyinUtil.toPinyin(friend.getNickname());
        String shortPinyin = PinyinUtil.toPinyinAbbr(friend.getNickname());

        bindArgs[0] = friend.getUserId();
        bindArgs[1] = friend.getNickname();
        bindArgs[2] = pinyin;
        bindArgs[3] = shortPinyin;
        bindArgs[4] = getInitial(pinyin);
        // A missing avatar stores empty strings in both avatar columns rather than NULL.
        // fromCursor later hands whatever is stored to ImageSource.create.
        ImageSource avatar = friend.getAvatar();
        bindArgs[5] = avatar == null ? "" : avatar.getFolderUrl();
        bindArgs[6] = avatar == null ? "" : avatar.getFileName();
        bindArgs[7] = friend.getSignature();
        bindArgs[8] = friend.getAddTime();
        bindArgs[9] = friend.getFans();

        return bindArgs;
    }

    // 取拼音首字母（大写），非字母或空时返回 "#"
    private String getInitial(String pinyin) {
        String initial;
        if (pinyin == null) {
            initial = "#";
        } else {
            if (pinyin.trim().length() == 0) {
                initial = "#";
            } else {
                char c = pinyin.trim().substring(0, 1).charAt(0);
                // The pattern is tested against a one-character string, so it accepts exactly the
                // 52 ASCII letters; any other character, including non-ASCII letters, gives "#".
                Pattern pattern = Pattern.compile("^[A-Za-z]+$");
                if (pattern.matcher(c+"").matches()) {
                    initial = (c+"").toUpperCase();
                } else {
                    initial = "#";
                }
            }
        }
        return initial;
    }

    /**
     * 加载所有好友
     */
    public ArrayList<ChatUser> loadAll(Context ctx) {
        synchronized (getLock()) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            ArrayList<ChatUser> beans = new ArrayList<ChatUser>();
            try {
                // Sorts by the stored initial and then by full pinyin, so friends come back
                // grouped under their index letter and ordered by pinyin within each group.
                String sql = String.format("select * from %s order by %s, %s", FriendsOpenHelper.TABLE_MYFRIENDS, FriendsOpenHelper.friendColumnNames[5], FriendsOpenHelper.friendColumnNames[3]);
                Log.d(logTag, "查找联系人");
                database = getSharedDatabase(ctx).getReadableDatabase();
                if (database != null && database.isOpen()) {
                    cursor = database.rawQuery(sql, null);
                    // A query with no rows leaves the loop at once and the list empty.
                    while (cursor != null && cursor.moveToNext()) {
                        beans.add(fromCursor(cursor));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
            // Returned after the finally block has closed everything. After an exception the list
            // holds only the rows read before the failure, possibly none, and is never null.
            return beans;
        }
    }

    /**
     * 模糊搜索好友
     */
    public ArrayList<ChatUser> searchFriends(Context ctx, String key) {
        synchronized (getLock()) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            ArrayList<ChatUser> beans = new ArrayList<ChatUser>();
            try {
                // Matches the key against nickname, full pinyin and abbreviated pinyin, and sorts
                // the same way as loadAll.
                String sql = "select * from MyFriends where "
                        + FriendsOpenHelper.friendColumnNames[1] + " like ? Or " + FriendsOpenHelper.friendColumnNames[3]
                        + " like ? Or " + FriendsOpenHelper.friendColumnNames[4] + " like ? order by "
                        + FriendsOpenHelper.friendColumnNames[5] + ", " + FriendsOpenHelper.friendColumnNames[3];
                // Only a trailing wildcard is added, so this is a prefix search: key "zs" matches
                // an abbreviated pinyin "zs" or "zsan" but not "azs". SQLite's LIKE ignores ASCII
                // case by default, and any % or _ inside the key also acts as a wildcard. A null
                // key becomes the text "null%".
                String pattern = key + "%";
                Log.d(logTag, "模糊查找联系人" + "  sql = " + sql);
                database = getSharedDatabase(ctx).getReadableDatabase();
                if (database != null && database.isOpen()) {
                    // The same pattern is bound to all three placeholders.
                    cursor = database.rawQuery(sql, new String[]{pattern, pattern, pattern});
                    while (cursor.moveToNext()) {
                        beans.add(fromCursor(cursor));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
            return beans;
        }
    }

    /**
     * 加载最近联系人5个
     */
    public ArrayList<ChatUser> loadRecent(Context ctx) {
        synchronized (getLock()) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            ArrayList<ChatUser> beans = new ArrayList<ChatUser>();
            try {
                // Joins each friend to its MyContacts row on the friend id, puts the newest
                // contact time first and keeps at most five rows. A friend with no contact row
                // never appears.
                String sql = String.format("select * from %s, %s where %s.%s = %s.%s order by %s.%s desc limit 5",
                        FriendsOpenHelper.TABLE_MYFRIENDS,
                        FriendsOpenHelper.TABLE_MYCONTACTS,
                        FriendsOpenHelper.TABLE_MYFRIENDS,
                        FriendsOpenHelper.friendColumnNames[0],
                        FriendsOpenHelper.TABLE_MYCONTACTS,
                        FriendsOpenHelper.contactColumnNames[1],
                        FriendsOpenHelper.TABLE_MYCONTACTS,
                        FriendsOpenHelper.contactColumnNames[2]);
                Log.d(logTag, "查找最近联系人5个");
                database = getSharedDatabase(ctx).getReadableDatabase();
                if (database != null && database.isOpen()) {
                    cursor = database.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        ChatUser user = fromCursor(cursor);
                        // The stored letter initial is replaced with a fixed label on every recent
                        // entry; the row in MyFriends keeps its letter.
                        user.setInitial("最近联系人");
                        beans.add(user);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
            return beans;
        }
    }

    /**
     * Finds every column by name, so it works with select * whatever the column order, including
     * the joined rows from loadRecent. The cursor must already be positioned on a row. It reads
     * back exactly the columns getInsertSql writes.
     */
    public ChatUser fromCursor(Cursor cursor) {
        ChatUser user = new ChatUser();
        user.setUserId(cursor.getInt(cursor.getColumnIndex(FriendsOpenHelper.friendColumnNames[0])));
        user.setNickname(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.friendColumnNames[1])));
        user.setFullPinyin(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.friendColumnNames[3])));
        user.setShortPinyin(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.friendColumnNames[4])));
        user.setInitial(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.friendColumnNames[5])));
        // The avatar is rebuilt from the folder and file-name columns; for friends saved without
        // an avatar, both are empty strings.
        user.setAvatar(ImageSource.create(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.friendColumnNames[6])), cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.friendColumnNames[7]))));
        user.setSignature(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.friendColumnNames[8])));
        user.setAddTime(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.friendColumnNames[9])));
        user.setFans(cursor.getInt(cursor.getColumnIndex(FriendsOpenHelper.friendColumnNames[10])));
        return user;
    }

    /**
     * 更新联系人
     */
    public void updateContacts(Context ctx, int[] userIds) {
        if (userIds == null || userIds.length <= 0) {
            return;
        }

        synchronized (getLock()) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = getSharedDatabase(ctx).getReadableDatabase();
                if (database != null && database.isOpen()) {
                    try {
                        // The counter changes for all ids run in one transaction, so a failure
                        // partway through leaves every counter as it was.
                        database.beginTransaction();
                        for (int i = 0; i < userIds.length; i++) {
                            // Ids are ints formatted with %d, so they go into the SQL text
                            // directly without binding.
                            String sqlFriend = String.format("select * from %s where %s=%d",
                                    FriendsOpenHelper.TABLE_MYFRIENDS,
                                    FriendsOpenHelper.friendColumnNames[0], userIds[i]);
                            // One cursor variable is reused for every query. Closing the previous
                            // cursor first keeps only one open at a time, and the outer finally
                            // closes the last one.
                            if (cursor != null) {
                                cursor.close();
                            }
                            cursor = database.rawQuery(sqlFriend, null);
                            // Ids that are not in MyFriends are skipped, so contact counters exist
                            // only for saved friends.
                            if (cursor.getCount() > 0) {
                                String sql = String.format("select * from %s where %s=%d",
                                        FriendsOpenHelper.TABLE_MYCONTACTS,
                                        FriendsOpenHelper.contactColumnNames[1],
                                        userIds[i]);
                                cursor.close();
                                cursor = database.rawQuery(sql, null);
                                if (cursor.getCount() == 0) {
                                    // The first contact creates the row with a count of 0, so the
                                    // stored count is the number of contacts after the first: a
                                    // friend contacted three times ends with 2.
                                    sql = buildInsertContactSql(userIds[i], 0);
                                    database.execSQL(sql);
                                } else {
                                    while (cursor.moveToNext()) {
                                        int columnIndex = cursor.getColumnIndex(FriendsOpenHelper.contactColumnNames[3]);
                                        int count = cursor.getInt(columnIndex);
                                        // Each existing row has its count raised by one and its
                                        // time set to now; for example, a stored 4 becomes 5. A
                                        // duplicate id in userIds is processed twice and so adds
                                        // 2, because the second read sees the first update inside
                                        // the same transaction.
                                        sql = buildUpdateContactSql(userIds[i], count + 1);
                                        database.execSQL(sql);
                                    }
                                }
                            }
                        }
                        database.setTransactionSuccessful();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        database.endTransaction();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
    }

    /**
     * Builds a literal INSERT with the contact id, the current timestamp and the count written
     * into the text. Only ints and the generated timestamp are inserted, so nothing is bound.
     */
    public String buildInsertContactSql(int userId, int contactCount) {
        String sql = "INSERT INTO MyContacts (" +
                FriendsOpenHelper.contactColumnNames[1] + "," +
                FriendsOpenHelper.contactColumnNames[2] + "," +
                FriendsOpenHelper.contactColumnNames[3] +
                ") VALUES (" + userId + ",\"" + currentTimestamp() + "\"," + contactCount + ")";
        Log.d(logTag, "sql = " + sql);
        return sql;
    }

    /**
     * Sets the contact time to now and the count to newCount on every MyContacts row whose contact
     * id equals userId.
     */
    public String buildUpdateContactSql(int userId, int newCount) {
        String sql = "UPDATE MyContacts SET " +
                FriendsOpenHelper.contactColumnNames[2] + "=\"" + currentTimestamp() + "\", " +
                FriendsOpenHelper.contactColumnNames[3] + "=" + newCount +
                " WHERE " + FriendsOpenHelper.contactColumnNames[1] + "=" + userId;
        Log.d(logTag, "sql = " + sql);
        return sql;
    }

    /**
     * 保存用户文件
     */
    public void saveUserFile(Context ctx, int userId, String fileName, int fileType, int fileLimit, String fileDesc, String fileLocalPath) {
        // Treats user id plus file type as the key: the lookup and the insert or update run in one
        // transaction, so saving the same pair again updates the existing row.
        synchronized (getLock()) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = getSharedDatabase(ctx).getWritableDatabase();
                if (database != null && database.isOpen()) {
                    try {
                        database.beginTransaction();
                        // The ints are written into the SQL text, while the three strings are
                        // bound as parameters, so quotes in a name, description or path do not
                        // break the statement.
                        String sql = "select * from MyUserFile where " + FriendsOpenHelper.fileColumnNames[1] + "=" + userId + " and " + FriendsOpenHelper.fileColumnNames[3] + "=" + fileType;
                        cursor = database.rawQuery(sql, null);
                        if (cursor.getCount() == 0) {
                            sql = "INSERT INTO MyUserFile (" +
                                    FriendsOpenHelper.fileColumnNames[1] + "," +
                                    FriendsOpenHelper.fileColumnNames[2] + "," +
                                    FriendsOpenHelper.fileColumnNames[3] + "," +
                                    FriendsOpenHelper.fileColumnNames[4] + "," +
                                    FriendsOpenHelper.fileColumnNames[5] + "," +
                                    FriendsOpenHelper.fileColumnNames[6] +
                                    ") VALUES (" + userId + ",?," + fileType + "," + fileLimit + ",?,?)";
                            database.execSQL(sql, new Object[]{fileName, fileDesc, fileLocalPath});
                        } else {
                            // The update rewrites name, limit, description and local path and
                            // leaves the two key columns unchanged.
                            sql = "UPDATE MyUserFile SET " +
                                    FriendsOpenHelper.fileColumnNames[2] + "=?, " +
                                    FriendsOpenHelper.fileColumnNames[4] + "=" + fileLimit + ", " +
                                    FriendsOpenHelper.fileColumnNames[5] + "=?, " +
                                    FriendsOpenHelper.fileColumnNames[6] + "=?" +
                                    " WHERE " + FriendsOpenHelper.fileColumnNames[1] + "=" + userId + " and " + FriendsOpenHelper.fileColumnNames[3] + "=" + fileType;
                            database.execSQL(sql, new Object[]{fileName, fileDesc, fileLocalPath});
                        }
                        database.setTransactionSuccessful();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        database.endTransaction();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
    }

    /**
     * 加载用户文件
     */
    public TextInfo loadUserFile(Context ctx, int userId, int fileType) {
        // Unlike the other readers, the locals are declared before the lock is taken; only the
        // database work happens inside it.
        SQLiteDatabase database = null;
        Cursor cursor = null;
        TextInfo fileInfo = null;
        synchronized (getLock()) {
            try {
                database = getSharedDatabase(ctx).getReadableDatabase();
                if (database != null && database.isOpen()) {
                    String sql = "select * from MyUserFile where " + FriendsOpenHelper.fileColumnNames[1] + "=" + userId + " and " + FriendsOpenHelper.fileColumnNames[3] + "=" + fileType;
                    Log.d(logTag, sql);
                    cursor = database.rawQuery(sql, null);
                    // Copies only the first matching row and then breaks. Columns map onto
                    // TextInfo as user id to order, file name to name, file type to count, limit
                    // to limit, description to description and local path to extra.
                    while (cursor.moveToNext()) {
                        fileInfo = new TextInfo();
                        fileInfo.setOrder(cursor.getInt(cursor.getColumnIndex(FriendsOpenHelper.fileColumnNames[1])));
                        fileInfo.setName(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.fileColumnNames[2])));
                        fileInfo.setCount(cursor.getInt(cursor.getColumnIndex(FriendsOpenHelper.fileColumnNames[3])));
                        fileInfo.setLimit(cursor.getInt(cursor.getColumnIndex(FriendsOpenHelper.fileColumnNames[4])));
                        fileInfo.setDescription(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.fileColumnNames[5])));
                        fileInfo.setExtra(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.fileColumnNames[6])));
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
        // Null means there is no record for that user and type, or reading failed.
        return fileInfo;
    }

    /**
     * Creates a new SimpleDateFormat on each call, because instances of that class hold mutable
     * state and are not meant to be shared between threads. The text holds the date, a literal T,
     * the time to milliseconds and a numeric zone offset such as +0800, in the default time zone.
     */
    public static String currentTimestamp() {
        SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        return dfm.format(new Date());
    }
}
