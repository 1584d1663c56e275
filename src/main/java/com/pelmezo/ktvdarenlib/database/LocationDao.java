/*
 * Keeps a LocationInfo table of areas in the shared database, and rebuilds, lists and searches it.
 * Each database operation takes the lock from DatabaseManager, opens the shared database and
 * closes both the cursor and the database in finally, so these calls run one at a time. replaceAll
 * rebuilds the table from a list, turning each AreaInfo into a row through buildInsertSql and
 * toRowValues, which add pinyin and an index letter derived from the name. The read methods turn
 * rows back into AreaInfo with fromCursor, which reads the same eight columns by name.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelmezo.ktvdarenlib.model.AreaInfo;
import com.pelmezo.ktvdarenlib.util.PinyinUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 本地城市表格
 */
public class LocationDao extends DatabaseManager {
    private static String tag = "LocationDataOperate";

    public LocationDao(Context context) {
        super(context);
    }

    //城市表格数据操作  替换所有数据
    public void replaceAll(Context context, ArrayList<AreaInfo> listLocation) {
        // Replaces the whole table but tries to keep the old rows if the new ones don't all land.
        // The current table is renamed to LocationInfo_back, a fresh one is created and filled,
        // and the backup is then dropped or restored based on the row count. A null or empty list
        // leaves the table untouched.
        synchronized (getLock()) {
            if (listLocation == null || listLocation.size() <= 0) {
                return;
            }
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                // Opening the database can throw SQLiteException, which is an SQLException and is
                // caught below.
                db = getSharedDatabase(context).getWritableDatabase();
                if (db != null && db.isOpen()) {
                    //判断表格存在
                    String querySql = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='LocationInfo'";
                    cursor = db.rawQuery(querySql, null);
                    int hasCity = 0;    //表格数量
                    if (cursor != null) {
                        if (cursor != null && cursor.moveToNext()) {
                            int columnIndex = cursor.getColumnIndex("CNT");
                            hasCity = cursor.getInt(columnIndex);
                        }
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    if (hasCity == 1) {     //如果已存在,先重命名表格再重新创建
                        Log.d(tag, "表格存在, 重命名");
                        //执行DROP TABLE [表名]语句
                        db.execSQL("DROP TABLE IF EXISTS LocationInfo_back");
                        db.execSQL("ALTER TABLE LocationInfo RENAME TO LocationInfo_back");
                        db.execSQL(FriendsOpenHelper.createLocationSql);
                    } else {
                        // With no table before this call there is no backup, so a failed fill
                        // below has nothing to restore.
                        db.execSQL(FriendsOpenHelper.createLocationSql);
                    }
                    // An SQLException on any row is caught here, so endTransaction runs without
                    // setTransactionSuccessful and every row of this batch is rolled back.
                    try {
                        db.beginTransaction();
                        for (int i = 0; i < listLocation.size(); i++) {
                            //插入记录到表格
                            db.execSQL(buildInsertSql(), toRowValues(listLocation.get(i)));
                        }
                        db.setTransactionSuccessful();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                    // Counting rows checks the whole fill. Example: with 300 areas where an insert
                    // fails at row 120, all rows are rolled back, leaving 0; since 0 differs from
                    // 300, the backup is put back.
                    cursor = db.rawQuery("select count(*) from LocationInfo", null);
                    //查询表格要查询成功还是失败，如果查询数组与记录相同成功，则删除及备份的表格，否则删除原表格，重命名为原表明
                    int countLocation = 0;
                    if (cursor != null) {
                        if (cursor != null && cursor.moveToNext()) {
                            countLocation = cursor.getInt(0);
                        }
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    // Because of INSERT OR REPLACE, two list entries that collide under the
                    // table's constraints leave one row, so the count falls short and the old
                    // table is restored in that case too.
                    if (listLocation.size() == countLocation) {
                        Log.d(tag, "表格记录创建成功");
                        //创建表格记录创建成功,删除备份的表格
                        db.execSQL("DROP TABLE IF EXISTS LocationInfo_back");
                    } else {
                        Log.d(tag, "表格记录创建失败，恢复原表格");
                        //删除原表格，重命名为原表明
                        String queryBackBeforeSql = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='LocationInfo_back'";
                        cursor = db.rawQuery(queryBackBeforeSql, null);
                        int hasTemp = 0;    //表格数量
                        if (cursor != null) {
                            if (cursor != null && cursor.moveToNext()) {
                                int columnIndex = cursor.getColumnIndex("CNT");
                                hasTemp = cursor.getInt(columnIndex);
                            }
                        }
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        // When the table did not exist before, no backup is found and the new,
                        // short table stays in place.
                        if (hasTemp == 1) {     //备份表格存在,恢复原表格
                            db.execSQL("DROP TABLE IF EXISTS LocationInfo");
                            db.execSQL("ALTER TABLE LocationInfo_back RENAME TO LocationInfo");
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // The database is closed after every call, so each call reopens it through
                // getSharedDatabase.
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
    }

    /**
     * Lists locationColumnNames 1 through 8, skipping index 0, with one placeholder each; their
     * order must match the eight values from toRowValues, where values[0] fills column 1.
     */
    public String buildInsertSql() {
        StringBuilder insertStrBld = new StringBuilder();
        insertStrBld.append("INSERT OR REPLACE INTO LocationInfo (");
        insertStrBld.append(FriendsOpenHelper.locationColumnNames[1] + ",");
        insertStrBld.append(FriendsOpenHelper.locationColumnNames[2] + ",");
        insertStrBld.append(FriendsOpenHelper.locationColumnNames[3] + ",");
        insertStrBld.append(FriendsOpenHelper.locationColumnNames[4] + ",");
        insertStrBld.append(FriendsOpenHelper.locationColumnNames[5] + ",");
        insertStrBld.append(FriendsOpenHelper.locationColumnNames[6] + ",");
        insertStrBld.append(FriendsOpenHelper.locationColumnNames[7] + ",");
        insertStrBld.append(FriendsOpenHelper.locationColumnNames[8] + ") VALUES (");
        insertStrBld.append("?,?,?,?,?,?,?,?)");
        return insertStrBld.toString();

    }

    /**
     * Pinyin is taken from getName (the full name), and the index letter from the full pinyin. Example: pinyin
     * "beijing" gives index letter "B".
     */
    public Object[] toRowValues(AreaInfo area) {
        Object[] locationValues = new Object[8];
        String pystr = PinyinUtil.toPinyin(area.getName());

        // The abbreviated pinyin fills the short-pinyin column; the short name is stored as given,
        // and no pinyin is computed from it.
        String pyhead = PinyinUtil.toPinyinAbbr(area.getName());
        locationValues[0] = area.getAreaId();
        locationValues[1] = area.getName();
        locationValues[2] = area.getShortName();
        locationValues[3] = pystr;
        locationValues[4] = pyhead;
        locationValues[5] = getIndexLetter(pystr);
        locationValues[6] = area.getVisible();
        locationValues[7] = area.getZipCode();
        return locationValues;
    }

    /**
     * 获得指定语句索引字母
     */
    private String getIndexLetter(String pinyinStr) {
        // The result is "#" for null, blank, or a first character that is not an ASCII letter;
        // otherwise it is that letter in upper case. Example: "  chongqing" trims to "chongqing"
        // and gives "C"; "123" gives "#".
        String indexStr = "#";
        if (pinyinStr == null) {
            indexStr = "#";
        } else if (pinyinStr.trim().length() == 0) {
            indexStr = "#";
        } else {
            String firstChar = pinyinStr.trim().substring(0, 1);
            char head = firstChar.charAt(0);
            String reg = "^[A-Za-z]+$";
            boolean isLetter = (Pattern.compile(reg).matcher(head + "").matches());
            if (isLetter) {
                indexStr = (head + "").toUpperCase();
            } else {
                indexStr = "#";
            }
        }
        return indexStr;
    }


    //读取城市表格数据表取出城市
    public ArrayList<AreaInfo> queryAll(Context context) {
        // Returns an empty list when the table exists but has no rows. If an exception occurs, it
        // returns whatever rows were read before it.
        synchronized (getLock()) {
            ArrayList<AreaInfo> listLocation = new ArrayList<AreaInfo>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getSharedDatabase(context).getReadableDatabase();
                if (db != null && db.isOpen()) {
                    //判断表格存在
                    String querySql = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='LocationInfo'";
                    cursor = db.rawQuery(querySql, null);
                    int hasCity = 0;    //表格数量
                    if (cursor != null && cursor.moveToNext()) {
                        int columnIndex = cursor.getColumnIndex("CNT");
                        hasCity = cursor.getInt(columnIndex);
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    // A missing table returns null from inside try; finally still runs and closes
                    // the cursor and database.
                    if (hasCity != 0) { //查询到表格才执行查询动作
                        // Rows are sorted by index letter (column 6) and then full pinyin (column
                        // 4), so areas come out grouped under their index letter.
                        String sql = String.format("select * from LocationInfo order by " + FriendsOpenHelper.locationColumnNames[6] + "," + FriendsOpenHelper.locationColumnNames[4]);
                        cursor = db.rawQuery(sql, null);
                        while (cursor.moveToNext()) {
                            AreaInfo area = fromCursor(cursor);
                            listLocation.add(area);
                        }
                    } else {
                        //表格不存在时返回null
                        return null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return listLocation;
        }
    }

    //根据key搜索匹配的联系人（城市表格中）
    public ArrayList<AreaInfo> searchFuzzy(Context context, String key) {
        // Unlike queryAll, this returns null rather than an empty list when nothing matches,
        // because the list is only created for the first row.
        synchronized (getLock()) {
            ArrayList<AreaInfo> listLocation = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String Sql = "select * from LocationInfo where ("
                    + FriendsOpenHelper.locationColumnNames[2] + " like ? Or "
                    + FriendsOpenHelper.locationColumnNames[3] + " like ? Or "
                    + FriendsOpenHelper.locationColumnNames[4] + " like ? Or "
                    + FriendsOpenHelper.locationColumnNames[5] + " like ?)  order by "
                    + FriendsOpenHelper.locationColumnNames[6] + ", "
                    + FriendsOpenHelper.locationColumnNames[4];
            // Each pattern is key plus "%", a prefix match on name, short name, full pinyin and
            // short pinyin. SQLite LIKE ignores case for ASCII, so "bei" also matches "Beijing". A
            // % or _ inside key acts as a wildcard, and a null key becomes the text "null%".
            String[] selectionArgs = new String[]{key + "%", key + "%", key + "%",
                    key + "%"};
            Log.d(tag, "模糊查找联系人  sql = " + Sql);
            try {
                db = getSharedDatabase(context).getReadableDatabase();
                if (db != null && db.isOpen()) {
                    cursor = db.rawQuery(Sql, selectionArgs);

                    while (cursor.moveToNext()) {
                        AreaInfo locationItem = fromCursor(cursor);
                        if (listLocation == null) {
                            listLocation = new ArrayList<AreaInfo>();
                        }
                        listLocation.add(locationItem);
                    }
                }
            } catch (Exception ex) {
                // A missing table makes rawQuery throw; the exception is printed and null is
                // returned.
                ex.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return listLocation;
        }
    }

    public AreaInfo findByKey(Context context, String key) {
        // Matches short name or full name exactly; when several rows match, the loop keeps the
        // last one read, and null means no match or an error.
        synchronized (getLock()) {
            AreaInfo area = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getSharedDatabase(context).getReadableDatabase();
                if (db != null && db.isOpen()) {
                    String Sql = "select * from LocationInfo where ("
                            + FriendsOpenHelper.locationColumnNames[3] + "=? Or "
                            + FriendsOpenHelper.locationColumnNames[2] + "=?) ";
                    String[] selectionArgs = new String[]{key, key};
                    cursor = db.rawQuery(Sql, selectionArgs);

                    AreaInfo areaItem = null;
                    while (cursor.moveToNext()) {
                        areaItem = fromCursor(cursor);
                        area = areaItem;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return area;
        }
    }

    /**
     * Columns are looked up by name, so the column order of select * doesn't matter; the columns
     * read are 1 through 8, the same ones buildInsertSql writes.
     */
    public AreaInfo fromCursor(Cursor cursor) {
        AreaInfo area = new AreaInfo();
        area.setAreaId(cursor.getInt(cursor.getColumnIndex(FriendsOpenHelper.locationColumnNames[1])));
        area.setName(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.locationColumnNames[2])));
        area.setShortName(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.locationColumnNames[3])));
        area.setFullPinyin(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.locationColumnNames[4])));
        area.setShortPinyin(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.locationColumnNames[5])));
        area.setFirstLetter(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.locationColumnNames[6])));
        area.setVisible(cursor.getInt(cursor.getColumnIndex(FriendsOpenHelper.locationColumnNames[7])));
        area.setZipCode(cursor.getString(cursor.getColumnIndex(FriendsOpenHelper.locationColumnNames[8])));
        return area;
    }

}
