/*
 * Works on three tables through the helper that DbHelperManager supplies: MusicCollected for the
 * songs, MusicImage for the images of each track and MusicOperation for a queue of recorded
 * changes. insertItem, deleteItems and updateItem each change a song and, in the same transaction,
 * append an operation row with code 1, 2 or 3. queryRecords hands that queue back oldest first,
 * applyRecords replays entries with those codes, and deleteByName removes finished entries by id.
 * Deleting only sets the mark, and clear later removes marked rows. importDbFile swaps in a
 * downloaded database file, but only while the queue is empty.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ImageSet;
import com.pelmezo.ktvdarenlib.model.Placement;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.util.PinyinUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * This class reads and writes the collected-song list, its images and the log of changes made to
 * it. Every public database method holds getLock() for its whole run and opens and closes its own
 * handle. In MusicCollected, column 4 holds the track number used as the lookup key. Column 1 is
 * the mark: 0 for a listed row, 1 for a row marked deleted.
 */
public class MusicCollectedDb extends DbHelperManager {

    /**
     * Tag for every log line of this class, including each SQL statement logged before it runs.
     */
    private static String logTag = "MusicCollectedDataOperateLOG";

    /**
     * The name goes to DbHelperManager, which supplies the getDbName(), getHelper(context) and
     * getLock() used below.
     */
    public MusicCollectedDb (Context context, String dbName){
        super(context, dbName);
    }

    /**
     * 恢复下载的数据
     */
    public boolean importDbFile(Context context, File dbFile){
        // The steps run in a fixed order under the lock: count the pending operations, rename the
        // current file to a free name(n).db, move the download into place, then sweep old copies
        // and side files. False means bad input or a failed move.
        synchronized (getLock()) {
            String dbName = getDbName();
            // A null or missing file, or a null or blank stored name, returns false before any
            // database or file is touched.
            if (dbFile == null || !dbFile.exists() || (dbName == null || dbName.trim().equals(""))) {
                return false;
            }

            SQLiteDatabase readDb = null;
            Cursor opCursor = null;
            // If the count query fails, opCount stays 0 and the restore goes ahead.
            int opCount = 0;
            try {
                // This handle is closed in the finally block before any file below is renamed.
                readDb = getHelper(context).getReadableDatabase();
                if (readDb != null && readDb.isOpen()) {
                    // A database without a MusicOperation table makes this query throw. The catch
                    // leaves opCount at 0, so such a database is replaced.
                    opCursor = readDb.rawQuery("select count(*) from MusicOperation", null);
                    if (opCursor != null) {
                        if (opCursor.moveToNext()) {
                            opCount = opCursor.getInt(0);
                        }
                        // Closed here as soon as the count is read; the isClosed check in finally
                        // keeps it from being closed twice.
                        if (!opCursor.isClosed()) {
                            opCursor.close();
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (opCursor != null && !opCursor.isClosed()) {
                    opCursor.close();
                }
                if (readDb != null && readDb.isOpen()) {
                    readDb.close();
                }
            }

            // Any row left in MusicOperation blocks the restore, so those recorded changes are not
            // overwritten. The method still returns true, so the result alone does not tell a
            // skipped restore from a completed one.
            if (opCount > 0) {
                // 还有操作记录未完成，放弃操作
                Log.d(logTag, "还有操作记录未完成，放弃操作");
                return true;
            }

            // The folder is taken from context.getDatabasePath, as is the file renamed below.
            // Both must point at the same directory for the rename, the
            // move and the cleanup to act on the same files.
            File dbFolder = context.getDatabasePath(dbName).getParentFile();
            // The folder is created when missing, so the moves below have a destination.
            if (!dbFolder.exists()) {
                dbFolder.mkdirs();
            }

            // 旧数据库先改名为第一个未被占用的 name(n).db
            File targetFile = context.getDatabasePath(dbName);
            File backupFile = null;
            // With no current file, no backup is made and the download is moved straight to the
            // target name.
            if (targetFile != null && targetFile.exists()) {
                // Example: with music(0).db and music(1).db present, v stops at 2 and the backup
                // is music(2).db.
                int v = 0;
                // replace removes every ".db" in the name, not just the suffix. "music.db" gives
                // the base "music", so the first free backup name is "music(0).db".
                File logFile = new File(dbFolder, dbName.replace(".db", "") + "(" + v + ").db");
                while (logFile.exists()) {
                    v++;
                    logFile = new File(dbFolder, dbName.replace(".db", "") + "(" +v + ").db");
                }
                // If this rename fails, backupFile stays null, so a failed move below has nothing
                // to put back.
                if (targetFile.renameTo(logFile)) {
                    backupFile = logFile;
                }
            }
            // The downloaded file is moved into place only after the old one has been renamed
            // away. If the move fails, the old file is put back and false is returned.
            if (!dbFile.renameTo(new File(dbFolder, dbName))) {
                if (backupFile != null) {
                    // The backup goes back to the exact path the move tried to fill; the result of
                    // this rename is not checked.
                    backupFile.renameTo(targetFile);
                }
                // The downloaded file stays where it was, since its rename did not happen.
                return false;
            }

            // listFiles gives null on an I/O error, which skips the sweep. The new file itself,
            // named exactly dbName, matches none of the three rules below and survives.
            File[] dbFiles = dbFolder.listFiles();
            if (dbFiles != null) {
                // Each entry is checked against three name patterns in turn, and the first one
                // that matches deletes it.
                for (int i = 0; i < dbFiles.length; i++) {
                    if (dbFiles[i] != null && dbFiles[i].exists()) {
                        // This sweep also matches the backup just made under name(n).db, so no
                        // earlier copy survives the restore. For "music.db" it removes
                        // "music(0).db", "music(1).db" and so on.
                        if (dbFiles[i].getName().startsWith(dbName.replace(".db", "") + "(") &&
                                dbFiles[i].getName().endsWith(").db")) {
                            Log.d(logTag, "delete filename = " + dbFiles[i].getName());
                            if (dbFiles[i].exists()) {
                                dbFiles[i].delete();
                            }
                        }
                        else if (dbFiles[i].getName().startsWith(dbName.replace(".db", "") + "_") &&
                                dbFiles[i].getName().endsWith(".db")) {
                            // Second rule, for "music.db": a name such as "music_old.db", which
                            // starts with "music_" and ends in ".db".
                            Log.d(logTag, "delete cache filename = " + dbFiles[i].getName());
                            if (dbFiles[i].exists()) {
                                dbFiles[i].delete();
                            }
                        }
                        else if (dbFiles[i].getName().startsWith(dbName + "-")) {
                            // Third rule: names that start with the full name and a dash, such as
                            // "music.db-journal", SQLite's side file for that database name.
                            Log.d(logTag, "delete relevance filename = " + dbFiles[i].getName());
                            if (dbFiles[i].exists()) {
                                dbFiles[i].delete();
                            }
                        }
                    }
                }
            }
            // Failed deletions in the sweep do not change this result.
            return true;
        }
    }

    /**
     * 从下载列表插入已点列表数据
     */
    public boolean insertItems(Context context, ArrayList<SongDetail> songs){
        // Writes each song with getInsertCollectedSql and toInsertArgs in one transaction. Returns
        // false for a null or empty list, or when an SQLException is caught.
        synchronized (getLock()) {
            if (songs == null || songs.size() <= 0) {
                return false;
            }

            SQLiteDatabase wt = null;
            boolean error = false;
            try {
                // SQLiteException extends SQLException, so a failure to open is caught below too;
                // other runtime exceptions pass through finally to the caller.
                wt = getHelper(context).getWritableDatabase();
                if (wt != null && wt.isOpen()) {
                    // One transaction covers the whole list, so a failure on any song rolls back
                    // the ones before it.
                    wt.beginTransaction();
                    // Songs are written in list order, so when two clash on a unique key, the
                    // later one wins.
                    for (int i = 0; i < songs.size(); i++) {
                        // With INSERT OR REPLACE, a song that clashes with an existing row on a
                        // unique key replaces that row instead of failing. No MusicOperation row
                        // is written here.
                        wt.execSQL(getInsertCollectedSql(), toInsertArgs(songs.get(i)));
                    }
                    wt.setTransactionSuccessful();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
                error = true;
            }
            finally {
                if (wt != null && wt.isOpen()) {
                    // endTransaction commits only if setTransactionSuccessful ran; after an
                    // exception it rolls back.
                    wt.endTransaction();
                    wt.close();
                }
            }
            // This returns true also when no open writable database was obtained, since error is
            // set only in the catch.
            return !error;
        }
    }

    /**
     * 执行操作记录
     */
    public boolean applyRecords(Context context, ArrayList<Placement> operations){
        // Replays a list of Placement entries in one transaction and in list order, so a later
        // entry for the same track can overwrite an earlier one. Returns false for a null or empty
        // list or on an SQLException.
        synchronized (getLock()) {
            if (operations == null || operations.size() <= 0) {
                return false;
            }

            SQLiteDatabase wt = null;
            Cursor wtCursor = null;
            boolean error = false;
            try {
                wt = getHelper(context).getWritableDatabase();
                if (wt != null && wt.isOpen()) {
                    // Replaying writes no new MusicOperation rows, unlike insertCollected,
                    // deleteItems and updateItem.
                    wt.beginTransaction();
                    // Example: for the entries [code 2 for track 5, code 7 for track 6], track 5
                    // is marked, the second entry is ignored and true is returned.
                    for (int i = 0; i < operations.size(); i++) {
                        // Codes match those written below: 1 by insertCollected, 2 by
                        // deleteItems, 3 by updateItem. Codes 1 and 3 write the
                        // attached detail back with insert-or-replace. Code 2 marks the row whose
                        // track number equals the slot. Any other code is skipped.
                        switch (operations.get(i).getColumn()) {
                            case 1:
                            case 3:
                                // Operations read by readOperation carry no detail. Codes 1 and 3
                                // do nothing unless the caller attaches a SongDetail first.
                                if (operations.get(i).getDetail() != null) {
                                    wt.execSQL(getInsertCollectedSql(), toInsertArgs(operations.get(i).getDetail()));
                                }
                                break;
                            case 2: {
                                // getSlot() carries the track number, as readOperation sets it
                                // from operation column 3.
                                String operaSql = "select * from MusicCollected where " +
                                        MusicCollectedOpenHelper.columnNames[4] + "=?";
                                Log.d(logTag, "sql = " + operaSql);
                                wtCursor = wt.rawQuery(operaSql, new String[] {String.valueOf(operations.get(i).getSlot())});
                                // A slot with no matching row is skipped silently and, unlike in
                                // deleteItems, does not make the result false.
                                if (wtCursor != null && wtCursor.moveToNext()) {
                                    // This is the same mark update as in deleteItems, so a
                                    // replayed delete also leaves the row for clear to remove.
                                    wt.execSQL("update MusicCollected set " +
                                            MusicCollectedOpenHelper.columnNames[1] + "=? where " +
                                            MusicCollectedOpenHelper.columnNames[4] + "=?",
                                            new Object[]{1, operations.get(i).getSlot()});
                                }
                                break;
                            }
                        }
                    }
                    // Committed even when entries were skipped; only an SQLException makes the
                    // result false.
                    wt.setTransactionSuccessful();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
                error = true;
            }
            finally {
                if (wtCursor != null && !wtCursor.isClosed()) {
                    wtCursor.close();
                }
                if (wt != null && wt.isOpen()) {
                    wt.endTransaction();
                    wt.close();
                }
            }
            return !error;
        }
    }

    /**
     * 插入一首已点歌曲并记录插入操作
     */
    public boolean insertItem(Context context, SongDetail detail){
        // Inserts or replaces one song and queues a code 1 operation for its track number. Returns
        // false for a null detail or on an SQLException.
        synchronized (getLock()) {
            if (detail == null) {
                return false;
            }

            SQLiteDatabase wt = null;
            boolean error = false;
            try {
                wt = getHelper(context).getWritableDatabase();
                if (wt != null && wt.isOpen()) {
                    // beginTransaction runs only once an open handle exists, and endTransaction in
                    // finally is guarded by the same isOpen check.
                    wt.beginTransaction();
                    // The song row and its code 1 operation row are committed together or not at
                    // all.
                    wt.execSQL(getInsertCollectedSql(), toInsertArgs(detail));
                    // If the song row replaced an existing one, the queue still gets code 1, not
                    // 3.
                    wt.execSQL(getInsertOperationSql(), operationArgs(1, detail.getTrackNo()));
                    wt.setTransactionSuccessful();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
                error = true;
            }
            finally {
                if (wt != null && wt.isOpen()) {
                    wt.endTransaction();
                    wt.close();
                }
            }
            return !error;
        }
    }

    /**
     * 删除整个已点列表被标志的歌曲
     */
    public boolean clear(Context context){
        // Takes no input and commits the delete in one transaction; returns false only on an
        // SQLException.
        synchronized (getLock()) {
            SQLiteDatabase wt = null;
            boolean error = false;
            try {
                wt = getHelper(context).getWritableDatabase();
                if (wt != null && wt.isOpen()) {
                    wt.beginTransaction();
                    String markSql = "delete from MusicCollected where " +
                            MusicCollectedOpenHelper.columnNames[1] + "=?";
                    Log.d(logTag, "sql = " + markSql);
                    // This physically removes the rows that deleteItems or a code 2
                    // replay marked. Nothing is logged to MusicOperation.
                    wt.execSQL(markSql, new Object[]{1});
                    wt.setTransactionSuccessful();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
                error = true;
            }
            finally {
                if (wt != null && wt.isOpen()) {
                    wt.endTransaction();
                    wt.close();
                }
            }
            // True also when no row was marked, since nothing checks how many rows were removed.
            return !error;
        }
    }

    /**
     * 删除已点列表中指定歌曲
     */
    public boolean deleteItems(Context context, int[] trackNos){
        // Marks the row of each listed track number as deleted and queues a code 2 operation for
        // it, all in one transaction.
        synchronized (getLock()) {
            // A null or empty array returns false before the database is opened.
            if (trackNos == null || (trackNos != null && trackNos.length == 0)) {
                return false;
            }

            SQLiteDatabase wt = null;
            Cursor wtCursor = null;
            boolean error = false;
            try {
                wt = getHelper(context).getWritableDatabase();
                if (wt != null && wt.isOpen()) {
                    wt.beginTransaction();
                    // A number repeated in the array is marked twice and gets two code 2 rows.
                    for (int i = 0; i < trackNos.length; i++) {
                        String markSql = "select * from MusicCollected where " +
                                MusicCollectedOpenHelper.columnNames[4] + "=?";
                        Log.d(logTag, "sql = " + markSql);
                        // The lookup ignores the mark. A row that is already marked is marked
                        // again and gets another code 2 operation row.
                        wtCursor = wt.rawQuery(markSql, new String[] {String.valueOf(trackNos[i])});
                        if (wtCursor != null && wtCursor.moveToNext()) {
                            wt.execSQL("update MusicCollected set " +
                                            MusicCollectedOpenHelper.columnNames[1] + "=? where " +
                                            MusicCollectedOpenHelper.columnNames[4] + "=?",
                                    new Object[] {1, trackNos[i]});
                            // Example: for {5, 9} with only track 5 present, track 5 is marked,
                            // one code 2 row is queued and false is returned.
                            wt.execSQL(getInsertOperationSql(), operationArgs(2, trackNos[i]));
                        } else {
                            // A track number with no row sets the result to false, but the loop
                            // goes on and the transaction is still committed. Marks made for the
                            // other track numbers in the array are kept.
                            error = true;
                        }
                    }
                    wt.setTransactionSuccessful();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
                error = true;
            }
            finally {
                if (wtCursor != null && !wtCursor.isClosed()) {
                    wtCursor.close();
                }
                if (wt != null && wt.isOpen()) {
                    wt.endTransaction();
                    wt.close();
                }
            }
            return !error;
        }
    }

    /**
     * Rewrites every column except the track number for the row with detail's track number, and
     * queues a code 3 operation. Returns false for a null detail, a missing row or an
     * SQLException.
     */
    public boolean updateItem(Context context, SongDetail detail){
        synchronized (getLock()) {
            if (detail == null) {
                return false;
            }

            SQLiteDatabase wt = null;
            Cursor wtCursor = null;
            boolean error = false;
            try {
                wt = getHelper(context).getWritableDatabase();
                if (wt != null && wt.isOpen()) {
                    wt.beginTransaction();

                    String operaSql = "select * from MusicCollected where " +
                            MusicCollectedOpenHelper.columnNames[4] + "=?";
                    Log.d(logTag, "sql = " + operaSql);
                    // The track number binds as its decimal text, e.g. 42 as "42".
                    wtCursor = wt.rawQuery(operaSql, new String[] {String.valueOf(detail.getTrackNo())});
                    // The existence check ignores the mark, so a marked row is updated too and
                    // stays marked.
                    if (wtCursor != null && wtCursor.moveToNext()) {
                        // 数据库已经存在该歌曲，执行更新操作并记录该条数据的操作
                        wt.execSQL(getUpdateCollectedSql(), toUpdateArgs(detail));
                        // The update and its code 3 row commit or roll back together.
                        wt.execSQL(getInsertOperationSql(), operationArgs(3, detail.getTrackNo()));
                    }
                    else {
                        // With no row for this track number, nothing is written and false is
                        // returned, though the empty transaction is still committed.
                        error = true;
                    }
                    wt.setTransactionSuccessful();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
                error = true;
            }
            finally {
                if (wtCursor != null && !wtCursor.isClosed()) {
                    wtCursor.close();
                }
                if (wt != null && wt.isOpen()) {
                    wt.endTransaction();
                    wt.close();
                }
            }
            return !error;
        }
    }

    /**
     * Columns 2 to 33 are listed in order. toInsertArgs must fill its 32 slots in the same order,
     * with slot k going to columnNames[k + 2]; slot 2, the track number, lands in column 4.
     * Columns 0 and 1 are left out. When a conflicting row is replaced, the new row takes those
     * two values from the table definition, so an earlier deletion mark is not carried over.
     */
    public String getInsertCollectedSql(){
        // Built fresh on each call; the column list and the 32 placeholders must stay equal in
        // number.
        String sql = "INSERT OR REPLACE INTO MusicCollected ("
                + MusicCollectedOpenHelper.columnNames[2] + ","
                + MusicCollectedOpenHelper.columnNames[3] + ","
                + MusicCollectedOpenHelper.columnNames[4] + ","
                + MusicCollectedOpenHelper.columnNames[5] + ","
                + MusicCollectedOpenHelper.columnNames[6] + ","
                + MusicCollectedOpenHelper.columnNames[7] + ","
                + MusicCollectedOpenHelper.columnNames[8] + ","
                + MusicCollectedOpenHelper.columnNames[9] + ","
                + MusicCollectedOpenHelper.columnNames[10] + ","
                + MusicCollectedOpenHelper.columnNames[11] + ","
                + MusicCollectedOpenHelper.columnNames[12] + ","
                + MusicCollectedOpenHelper.columnNames[13] + ","
                + MusicCollectedOpenHelper.columnNames[14] + ","
                + MusicCollectedOpenHelper.columnNames[15] + ","
                + MusicCollectedOpenHelper.columnNames[16] + ","
                + MusicCollectedOpenHelper.columnNames[17] + ","
                + MusicCollectedOpenHelper.columnNames[18] + ","
                + MusicCollectedOpenHelper.columnNames[19] + ","
                + MusicCollectedOpenHelper.columnNames[20] + ","
                + MusicCollectedOpenHelper.columnNames[21] + ","
                + MusicCollectedOpenHelper.columnNames[22] + ","
                + MusicCollectedOpenHelper.columnNames[23] + ","
                + MusicCollectedOpenHelper.columnNames[24] + ","
                + MusicCollectedOpenHelper.columnNames[25] + ","
                + MusicCollectedOpenHelper.columnNames[26] + ","
                + MusicCollectedOpenHelper.columnNames[27] + ","
                + MusicCollectedOpenHelper.columnNames[28] + ","
                + MusicCollectedOpenHelper.columnNames[29] + ","
                + MusicCollectedOpenHelper.columnNames[30] + ","
                + MusicCollectedOpenHelper.columnNames[31] + ","
                + MusicCollectedOpenHelper.columnNames[32] + ","
                + MusicCollectedOpenHelper.columnNames[33]
                + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        return sql;
    }

    /**
     * There are 31 SET placeholders and one for the WHERE clause, 32 in all. toUpdateArgs fills
     * them in this order, ending with the track number. Column 4 is not in SET, so a row's track
     * number never changes here.
     */
    public String getUpdateCollectedSql(){
        String musicCollected = "MusicCollected";
        String updateTime = MusicCollectedOpenHelper.columnNames[2];
        String category = MusicCollectedOpenHelper.columnNames[3];
        String artist = MusicCollectedOpenHelper.columnNames[5];
        String artistPhonetic = MusicCollectedOpenHelper.columnNames[6];
        String artistAbbr = MusicCollectedOpenHelper.columnNames[7];
        String version = MusicCollectedOpenHelper.columnNames[8];
        String rank = MusicCollectedOpenHelper.columnNames[9];
        String duration = MusicCollectedOpenHelper.columnNames[10];
        String timestamp = MusicCollectedOpenHelper.columnNames[11];
        String folder = MusicCollectedOpenHelper.columnNames[12];
        String fileName = MusicCollectedOpenHelper.columnNames[13];
        String explicit = MusicCollectedOpenHelper.columnNames[14];
        String caption = MusicCollectedOpenHelper.columnNames[15];
        String rating = MusicCollectedOpenHelper.columnNames[16];
        String tag = MusicCollectedOpenHelper.columnNames[17];
        String note = MusicCollectedOpenHelper.columnNames[18];
        String remark = MusicCollectedOpenHelper.columnNames[19];
        String songid = MusicCollectedOpenHelper.columnNames[20];
        String name = MusicCollectedOpenHelper.columnNames[21];
        String namePhonetic = MusicCollectedOpenHelper.columnNames[22];
        String nameAbbr = MusicCollectedOpenHelper.columnNames[23];
        String coverFolder = MusicCollectedOpenHelper.columnNames[24];
        String coverName = MusicCollectedOpenHelper.columnNames[25];
        String level = MusicCollectedOpenHelper.columnNames[26];
        String bitrate = MusicCollectedOpenHelper.columnNames[27];
        String sort = MusicCollectedOpenHelper.columnNames[28];
        String genre = MusicCollectedOpenHelper.columnNames[29];
        String genrePhonetic = MusicCollectedOpenHelper.columnNames[30];
        String genreAbbr = MusicCollectedOpenHelper.columnNames[31];
        String photoFolder = MusicCollectedOpenHelper.columnNames[32];
        String photoName = MusicCollectedOpenHelper.columnNames[33];
        String trackNo = MusicCollectedOpenHelper.columnNames[4];
        // 32 placeholders in all: 31 in SET, in column order 2, 3 and then 5 to 33, and 1 in
        // WHERE.
        String sql = "UPDATE " + musicCollected + " SET " + updateTime + "=?, " + category + "=?, " +
                artist + "=?, " + artistPhonetic + "=?, " + artistAbbr + "=?, " +
                version + "=?, " + rank + "=?, " + duration + "=?, " + timestamp + "=?, " +
                folder + "=?, " + fileName + "=?, " + explicit + "=?, " + caption + "=?, " +
                rating + "=?, " + tag + "=?, " + note + "=?, " + remark + "=?, " + songid + "=?, " +
                name + "=?, " + namePhonetic + "=?, " + nameAbbr + "=?, " + coverFolder + "=?, " +
                coverName + "=?, " + level + "=?, " + bitrate + "=?, " + sort + "=?, " +
                genre + "=?, " + genrePhonetic + "=?, " + genreAbbr + "=?, " +
                photoFolder + "=?, " + photoName + "=? WHERE " + trackNo + "=?";
        // Unlike getInsertCollectedSql, this logs the statement each time it is built.
        Log.d(logTag, "sql = " + sql);
        return sql;
    }

    /**
     * Returns null for a null detail. The pinyin and abbreviation columns are derived here from
     * artist, name and genre, so every write refreshes them from the current text.
     */
    public Object[] toInsertArgs(SongDetail detail){
        Object values[] = new Object[32];
        if (detail == null) {
            return null;
        }
        // Column 2 gets the time of writing, and queryCollected orders by it newest first. An
        // update or a re-insert therefore moves the song to the top of the list.
        values[0] = currentTime();
        // Slots 1 and 2 go to columns 3 and 4: the category, then the track number that serves as
        // the lookup key.
        values[1] = detail.getCategory();
        values[2] = detail.getTrackNo();
        values[3] = detail.getArtist();
        // Slots 3 to 5 go to columns 5 to 7, which queryItems searches: the artist text, its
        // pinyin and its pinyin abbreviation from PinyinUtil.
        values[4] = PinyinUtil.toPinyin(detail.getArtist());
        values[5] = PinyinUtil.toPinyinAbbr(detail.getArtist());
        values[6] = detail.getVersion();
        values[7] = detail.getRank();
        values[8] = detail.getDuration();
        values[9] = detail.getTimestamp();
        values[10] = detail.getFolder();
        values[11] = detail.getFileName();
        values[12] = detail.getExplicit();
        values[13] = detail.getCaption();
        values[14] = detail.getRating();
        values[15] = detail.getTag();
        values[16] = detail.getNote();
        values[17] = detail.getRemark();
        values[18] = detail.getSongId();
        values[19] = detail.getName();
        // Slots 19 to 21 go to columns 21 to 23: the name and its two pinyin forms, which
        // queryItems also searches.
        values[20] = PinyinUtil.toPinyin(detail.getName());
        values[21] = PinyinUtil.toPinyinAbbr(detail.getName());
        // getCoverPath goes to column 24, which readCollected reads back through setCoverPath.
        values[22] = detail.getCoverPath();
        values[23] = detail.getCoverName();
        values[24] = detail.getLevel();
        values[25] = detail.getBitrate();
        values[26] = detail.getSort();
        values[27] = detail.getGenre();
        // Slots 27 to 29 go to columns 29 to 31: the genre and its pinyin forms, the last group
        // that queryItems searches.
        values[28] = PinyinUtil.toPinyin(detail.getGenre());
        values[29] = PinyinUtil.toPinyinAbbr(detail.getGenre());
        values[30] = detail.getPhotoFolder();
        // Slots 30 and 31 go to the last two columns, 32 and 33, which readCollected reads back as
        // the photo folder and name.
        values[31] = detail.getPhotoName();
        return values;
    }

    /**
     * The values are the same as in toInsertArgs, except that the track number moves from slot 2
     * to slot 31, where it binds the WHERE clause.
     */
    public Object[] toUpdateArgs(SongDetail detail){
        Object values[] = new Object[32];
        if (detail == null) {
            return null;
        }
        values[0] = currentTime();
        values[1] = detail.getCategory();
        // From here on, each value sits one slot lower than in toInsertArgs: slot k here is slot k
        // + 1 there, up to slot 30, and slot k names column k + 3.
        values[2] = detail.getArtist();
        values[3] = PinyinUtil.toPinyin(detail.getArtist());
        values[4] = PinyinUtil.toPinyinAbbr(detail.getArtist());
        values[5] = detail.getVersion();
        values[6] = detail.getRank();
        values[7] = detail.getDuration();
        values[8] = detail.getTimestamp();
        values[9] = detail.getFolder();
        values[10] = detail.getFileName();
        values[11] = detail.getExplicit();
        values[12] = detail.getCaption();
        values[13] = detail.getRating();
        values[14] = detail.getTag();
        values[15] = detail.getNote();
        values[16] = detail.getRemark();
        values[17] = detail.getSongId();
        values[18] = detail.getName();
        values[19] = PinyinUtil.toPinyin(detail.getName());
        values[20] = PinyinUtil.toPinyinAbbr(detail.getName());
        values[21] = detail.getCoverPath();
        values[22] = detail.getCoverName();
        values[23] = detail.getLevel();
        values[24] = detail.getBitrate();
        values[25] = detail.getSort();
        values[26] = detail.getGenre();
        values[27] = PinyinUtil.toPinyin(detail.getGenre());
        values[28] = PinyinUtil.toPinyinAbbr(detail.getGenre());
        values[29] = detail.getPhotoFolder();
        values[30] = detail.getPhotoName();
        values[31] = detail.getTrackNo();
        return values;
    }

    /**
     * 统计已点列表数目
     */
    public int countItems(Context context){
        // Counts only listed rows, so the result can be lower than the table's row count until
        // clear removes the marked rows.
        synchronized (getLock()) {
            SQLiteDatabase readDb = null;
            Cursor readCursor = null;
            int count = 0;
            try {
                readDb = getHelper(context).getReadableDatabase();
                if (readDb != null && readDb.isOpen()) {
                    // Only rows whose mark is 0 are counted. Any error is swallowed and reported
                    // as 0.
                    String collectedSql = "select count(*) from MusicCollected where " +
                            MusicCollectedOpenHelper.columnNames[1] + "=?";
                    // The mark binds as the text "0", the same as in queryItems and queryItem.
                    readCursor = readDb.rawQuery(collectedSql, new String[] {"0"});
                    if (readCursor != null && readCursor.moveToNext()) {
                        count = readCursor.getInt(0);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                // The cursor is closed before the database handle, since it reads through that
                // handle.
                if (readCursor != null) {
                    if (!readCursor.isClosed()) {
                        readCursor.close();
                    }
                }
                if (readDb != null && readDb.isOpen()) {
                    readDb.close();
                }
            }
            return count;
        }
    }

    /**
     * 按点歌顺序从已点列表中查询数据
     */
    public ArrayList<SongDetail> queryItems(Context context, String constraint){
        // Reads rows through readCollected into SongDetail objects. Callers must handle null,
        // which stands for no table, no match or a caught exception.
        synchronized (getLock()) {
            SQLiteDatabase readDb = null;
            Cursor readCursor = null;
            // Holds COUNT(*) from sqlite_master: 1 when MusicCollected exists, 0 when it does not.
            int count = 0;
            ArrayList<SongDetail> songs = null;
            try {
                readDb = getHelper(context).getReadableDatabase();
                if (readDb != null && readDb.isOpen()) {
                    // The table's existence is checked first, so a missing table gives null
                    // instead of an exception.
                    readCursor = readDb.rawQuery("SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MusicCollected'", null);
                    if (readCursor != null) {
                        // COUNT(*) yields exactly one row, so this loop runs once.
                        while (readCursor.moveToNext()) {
                            count = readCursor.getInt(readCursor.getColumnIndex("CNT"));
                        }
                        // The first cursor is closed before readCursor is reused for the list
                        // query; finally then closes the second one.
                        if (!readCursor.isClosed()) {
                            readCursor.close();
                        }

                        if (count != 0) {
                            String baseSql = "select * from MusicCollected";
                            // A null constraint is treated like an empty one, so no filter is
                            // applied.
                            if (constraint == null) {
                                constraint = "";
                            }
                            // Both branches require mark 0, so rows marked by deleteItems or by a
                            // code 2 replay never appear.
                            String deleteCondi = "";
                            String orderCondi = "";
                            String args[] = null;
                            // Whitespace-only input counts as no filter. A non-blank constraint is
                            // used untrimmed, so leading spaces take part in the match.
                            if (!constraint.trim().equals("")) {
                                // 带查询
                                deleteCondi = " where (" + MusicCollectedOpenHelper.columnNames[5] + " like ? or " +
                                        MusicCollectedOpenHelper.columnNames[6] + " like ? or " +
                                        MusicCollectedOpenHelper.columnNames[7] + " like ? or " +
                                        MusicCollectedOpenHelper.columnNames[21] + " like ? or " +
                                        MusicCollectedOpenHelper.columnNames[22] + " like ? or " +
                                        MusicCollectedOpenHelper.columnNames[23] + " like ? or " +
                                        MusicCollectedOpenHelper.columnNames[29] + " like ? or " +
                                        MusicCollectedOpenHelper.columnNames[30] + " like ? or " +
                                        MusicCollectedOpenHelper.columnNames[31] + " like ?) and " +
                                        MusicCollectedOpenHelper.columnNames[1] + "=?";
                                // Each pattern is the constraint plus '%'. That makes a prefix
                                // match on artist, name and genre text and on the pinyin columns
                                // derived from them. Any '%' or '_' in the constraint itself acts
                                // as a wildcard.
                                args = new String[] {constraint + "%", constraint + "%", constraint + "%", constraint + "%", constraint + "%", constraint + "%",
                                        constraint + "%", constraint + "%", constraint + "%", "0"};
                            }
                            else {
                                // 不带查询
                                deleteCondi = " where " + MusicCollectedOpenHelper.columnNames[1] + "=?";
                                // With no constraint, the mark is the only bound value.
                                args = new String[] {"0"};
                            }
                            orderCondi = " order by " + MusicCollectedOpenHelper.columnNames[2];
                            // String.format gets no arguments, so it returns the text unchanged as
                            // long as no '%' appears in it. The time strings from currentTime sort
                            // in time order as text while they share one zone offset.
                            String sql = String.format(baseSql + deleteCondi + orderCondi) + " desc";
                            Log.d(logTag, "sql = " + sql);
                            // Example: the constraint "li" binds "li%" to all nine columns, so a
                            // listed row whose artist pinyin starts with "li" matches. SQLite's
                            // LIKE ignores ASCII case by default, so "LI" matches too.
                            readCursor = readDb.rawQuery(sql, args);
                            while (readCursor.moveToNext()) {
                                SongDetail detail = readCollected(readCursor);
                                // The list is created on the first row only. No matching rows, or
                                // a missing table, gives null rather than an empty list.
                                if (songs == null) {
                                    songs = new ArrayList<SongDetail>();
                                }
                                songs.add(detail);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (readCursor != null) {
                    if (!readCursor.isClosed()) {
                        readCursor.close();
                    }
                }
                if (readDb != null && readDb.isOpen()) {
                    readDb.close();
                }
            }
            return songs;
        }
    }

    /**
     * 从已点列表中查找指定歌曲
     */
    public SongDetail queryItem(Context context, int trackNo){
        // Looks up one listed song by track number. A marked row is not found here, although
        // deleteItems and updateItem still find it.
        synchronized (getLock()) {
            SQLiteDatabase readDb = null;
            Cursor readCursor = null;
            SongDetail song = null;
            String findSql = "select * from MusicCollected where " +
                    MusicCollectedOpenHelper.columnNames[4] + "=? and " +
                    MusicCollectedOpenHelper.columnNames[1] + "=?";
            Log.d(logTag, "sql = " + findSql);
            String args[] = new String[] {trackNo + "", "0"};
            try {
                readDb = getHelper(context).getReadableDatabase();
                if (readDb != null && readDb.isOpen()) {
                    // No order is given, so which of several matching rows comes last is up to
                    // SQLite.
                    readCursor = readDb.rawQuery(findSql, args);
                    // If several unmarked rows share the track number, the last one read is
                    // returned. No row gives null.
                    while (readCursor.moveToNext()) {
                        song = readCollected(readCursor);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (readCursor != null) {
                    if (!readCursor.isClosed()) {
                        readCursor.close();
                    }
                }
                if (readDb != null && readDb.isOpen()) {
                    readDb.close();
                }
            }
            return song;
        }
    }

    /**
     * 读取游标中列表信息
     */
    public SongDetail readCollected(Cursor readCursor){
        // This reads the cursor's current row without moving it. The pinyin columns (6, 7, 22, 23,
        // 30, 31), the time in column 2 and the mark in column 1 are not read back.
        SongDetail song = new SongDetail();
        // Columns are found by name with getColumnIndex, so any select * on MusicCollected works
        // whatever the column order.
        song.setCategory(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[3])));
        song.setTrackNo(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[4])));
        song.setArtist(readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[5])));
        song.setVersion(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[8])));
        song.setRank(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[9])));
        song.setDuration(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[10])));
        song.setTimestamp(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[11])));
        song.setFolder(readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[12])));
        song.setFileName(readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[13])));
        song.setExplicit(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[14])));
        song.setCaption(readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[15])));
        song.setRating(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[16])));
        song.setTag(readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[17])));
        song.setNote(readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[18])));
        song.setRemark(readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[19])));
        song.setSongId(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[20])));
        song.setName(readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[21])));
        song.setCoverPath(readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[24])));
        song.setCoverName(readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[25])));
        song.setLevel(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[26])));
        song.setBitrate(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[27])));
        song.setSort(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[28])));
        song.setGenre(readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[29])));
        song.setPhotoFolder(readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[32])));
        song.setPhotoName(readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.columnNames[33])));
        return song;
    }

    public ArrayList<ImageSet> queryCategories(Context context, int trackNo){
        // Reads MusicImage rows into ImageSet objects through readImage, newest first. Returns
        // null rather than an empty list when the table is missing, nothing matches or a read
        // fails.
        synchronized (getLock()) {
            SQLiteDatabase readDb = null;
            Cursor readCursor = null;
            int count = 0;
            ArrayList<ImageSet> images = null;
            try {
                readDb = getHelper(context).getReadableDatabase();
                if (readDb != null && readDb.isOpen()) {
                    // The same sqlite_master check as in queryItems, here for MusicImage.
                    readCursor = readDb.rawQuery("SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MusicImage'", null);
                    if (readCursor != null) {
                        while (readCursor.moveToNext()) {
                            count = readCursor.getInt(readCursor.getColumnIndex("CNT"));
                        }
                        if (!readCursor.isClosed()) {
                            readCursor.close();
                        }

                        if (count != 0) {
                            String baseSql = "select * from MusicImage";
                            String selectCondi = "";
                            String orderCondi = "";
                            String args[] = null;
                            // A track number of 0 or less drops the filter and returns images of
                            // every track.
                            if (trackNo > 0) {
                                // imageColumnNames[2] holds the track number, written from slot 0
                                // of imageToArgs.
                                selectCondi = " where " + MusicCollectedOpenHelper.imageColumnNames[2] + "=? ";
                                args = new String[] {trackNo + ""};
                            }
                            // Newest first, by the time written in imageToArgs.
                            orderCondi = " order by " + MusicCollectedOpenHelper.imageColumnNames[1];
                            // With trackNo 7 this gives "select * from MusicImage where <image
                            // column 2>=? order by <image column 1> desc", bound to {"7"}; with 0,
                            // there is no where clause and args stay null.
                            String sql = String.format(baseSql + selectCondi + orderCondi) + " desc";
                            Log.d(logTag, "sql = " + sql);
                            readCursor = readDb.rawQuery(sql, args);
                            while (readCursor.moveToNext()) {
                                ImageSet image = readImage(readCursor);
                                if (images == null) {
                                    images = new ArrayList<ImageSet>();
                                }
                                images.add(image);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (readCursor != null) {
                    if (!readCursor.isClosed()) {
                        readCursor.close();
                    }
                }
                if (readDb != null && readDb.isOpen()) {
                    readDb.close();
                }
            }
            return images;
        }
    }

    /**
     * ImageSource.create gets the folder first and the file name second, the same order in which
     * imageToArgs reads getFolderUrl and getFileName.
     */
    public ImageSet readImage(Cursor readCursor){
        ImageSet image = new ImageSet();
        // Only the primary image is restored, from image columns 3 and 4.
        image.setPrimaryImage(ImageSource.create(readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.imageColumnNames[3])),
                readCursor.getString(readCursor.getColumnIndex(MusicCollectedOpenHelper.imageColumnNames[4]))));
        return image;
    }

    public boolean setCategoryFlag(Context context, int trackNo, int limit){
        // Keeps only the newest limit images of one track, using a single DELETE; returns false
        // only on an SQLException.
        synchronized (getLock()) {
            SQLiteDatabase wt = null;
            boolean error = false;
            try {
                wt = getHelper(context).getWritableDatabase();
                if (wt != null && wt.isOpen()) {
                    wt.beginTransaction();

                    // 只保留该歌曲最新的 limit 张图片
                    String imageSql = "delete from MusicImage where " +
                            MusicCollectedOpenHelper.imageColumnNames[2] + "=? and (" +
                            MusicCollectedOpenHelper.imageColumnNames[0] + " not in ( select " +
                            MusicCollectedOpenHelper.imageColumnNames[0] + " from MusicImage where " +
                            MusicCollectedOpenHelper.imageColumnNames[2] + "=? order by " +
                            MusicCollectedOpenHelper.imageColumnNames[1] + " desc limit ? ))";
                    Log.d(logTag, "sql = " + imageSql);
                    // Images are ranked per track by imageColumnNames[1], newest first. With 5
                    // images and limit 3, the 2 oldest are deleted. A limit of 0 deletes all of
                    // them. A negative limit means no limit in SQLite, so nothing is deleted.
                    // Images sharing the same time string at the cut-off are kept or dropped in no
                    // fixed order.
                    wt.execSQL(imageSql, new Object[] {trackNo, trackNo, limit});
                    wt.setTransactionSuccessful();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
                error = true;
            }
            finally {
                if (wt != null && wt.isOpen()) {
                    wt.endTransaction();
                    wt.close();
                }
            }
            return !error;
        }
    }

    public boolean saveCategories(Context context, int trackNo, ArrayList<ImageSet> images){
        // Adds one MusicImage row per ImageSet for the given track, all in one transaction.
        // Returns false for a null or empty list or on an SQLException.
        synchronized (getLock()) {
            if (images == null || images.size() <= 0) {
                return false;
            }

            SQLiteDatabase wt = null;
            boolean error = false;
            try {
                wt = getHelper(context).getWritableDatabase();
                if (wt != null && wt.isOpen()) {
                    wt.beginTransaction();
                    // Images are inserted in list order, each with the same trackNo.
                    for (int i = 0; i < images.size(); i++) {
                        // Images saved in one call can share the same millisecond time, so their
                        // order among themselves in queryImages and trimImages is not fixed.
                        wt.execSQL(getInsertImageSql(), imageToArgs(trackNo, images.get(i)));
                    }
                    wt.setTransactionSuccessful();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
                error = true;
            }
            finally {
                if (wt != null && wt.isOpen()) {
                    wt.endTransaction();
                    wt.close();
                }
            }
            return !error;
        }
    }

    public String getInsertImageSql(){
        // Column 0 is not listed, so its value comes from the table definition. With OR REPLACE, a
        // row that clashes on a unique key of MusicImage is replaced.
        String sql = "INSERT OR REPLACE INTO MusicImage ("
                + MusicCollectedOpenHelper.imageColumnNames[2] + ","
                + MusicCollectedOpenHelper.imageColumnNames[3] + ","
                + MusicCollectedOpenHelper.imageColumnNames[4] + ","
                + MusicCollectedOpenHelper.imageColumnNames[1]
                + ") VALUES (?,?,?,?)";
        return sql;
    }

    /**
     * Slots follow getInsertImageSql: track number, folder, file name, then time for column 1.
     * With no primary image, folder and file name bind as null.
     */
    public Object[] imageToArgs(int trackNo, ImageSet image){
        Object values[] = new Object[4];
        values[0] = trackNo;
        // image must not be null, since getPrimaryImage is called on it without a check.
        ImageSource source = image.getPrimaryImage();
        if (source != null) {
            values[1] = source.getFolderUrl();
            values[2] = source.getFileName();
        }
        values[3] = currentTime();
        return values;
    }

    /**
     * 统计所有操作记录的数目
     */
    public int countOperations(Context context){
        // Counts the queued change rows with the same query that importDbFile uses to decide
        // whether to restore.
        synchronized (getLock()) {
            SQLiteDatabase readDb = null;
            Cursor readCursor = null;
            int opCount = 0;
            try {
                readDb = getHelper(context).getReadableDatabase();
                if (readDb != null && readDb.isOpen()) {
                    // Any error gives 0, the same as an empty table.
                    readCursor = readDb.rawQuery("select count(*) from MusicOperation", null);
                    if (readCursor != null && readCursor.moveToNext()) {
                        opCount = readCursor.getInt(0);
                        if (!readCursor.isClosed()) {
                            readCursor.close();
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (readCursor != null) {
                    if (!readCursor.isClosed()) {
                        readCursor.close();
                    }
                }
                if (readDb != null && readDb.isOpen()) {
                    readDb.close();
                }
            }
            return opCount;
        }
    }

    public ArrayList<Placement> queryRecords(Context context){
        // Lists every MusicOperation row as a Placement through readOperation. A caller can replay
        // them with applyRecords and remove them by id with deleteByName.
        synchronized (getLock()) {
            SQLiteDatabase readDb = null;
            Cursor readCursor = null;
            int count = 0;
            ArrayList<Placement> operations = null;
            try {
                readDb = getHelper(context).getReadableDatabase();
                if (readDb != null && readDb.isOpen()) {
                    // The same existence check as in queryItems, here for MusicOperation.
                    readCursor = readDb.rawQuery("SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MusicOperation'", null);
                    if (readCursor != null) {
                        while (readCursor.moveToNext()) {
                            count = readCursor.getInt(readCursor.getColumnIndex("CNT"));
                        }
                        if (!readCursor.isClosed()) {
                            readCursor.close();
                        }

                        if (count != 0) {
                            // 找出所有需要更新的操作记录
                            String baseSql = "select * from MusicOperation";
                            String orderCondi = "";
                            String args[] = null;
                            // Ascending order puts the oldest first, so replaying the list in
                            // order repeats the changes in the order they were recorded. Returns
                            // null when the table is missing or empty.
                            orderCondi = " order by " + MusicCollectedOpenHelper.operationColumnNames[1];
                            // Unlike the song and image lists, no desc is appended here.
                            String sql = String.format(baseSql + orderCondi);
                            Log.d(logTag, "sql = " + sql);
                            // args stays null, since this query has no placeholders.
                            readCursor = readDb.rawQuery(sql, args);
                            while (readCursor.moveToNext()) {
                                Placement operation = readOperation(readCursor);
                                if (operations == null) {
                                    operations = new ArrayList<Placement>();
                                }
                                operations.add(operation);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (readCursor != null) {
                    if (!readCursor.isClosed()) {
                        readCursor.close();
                    }
                }
                if (readDb != null && readDb.isOpen()) {
                    readDb.close();
                }
            }
            return operations;
        }
    }

    public Placement readOperation(Cursor readCursor){
        // The time in operationColumnNames[1] is not read; it only orders the list in
        // queryRecords.
        Placement operation = new Placement();
        // row carries the operation id that deleteByName expects. column is the operation code
        // and slot the track number. detail is left null for the caller to fill.
        operation.setRow(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.operationColumnNames[0])));
        operation.setColumn(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.operationColumnNames[2])));
        operation.setSlot(readCursor.getInt(readCursor.getColumnIndex(MusicCollectedOpenHelper.operationColumnNames[3])));
        operation.setDetail(null);
        return operation;
    }

    /**
     * 清楚指定的操作记录
     */
    public boolean deleteByName(Context context, String ids){
        // Removes queued operation rows by id in one transaction; returns false only on an
        // SQLException.
        synchronized (getLock()) {
            SQLiteDatabase wt = null;
            Cursor wtCursor = null;
            boolean error = false;
            try {
                wt = getHelper(context).getWritableDatabase();
                if (wt != null && wt.isOpen()) {
                    wt.beginTransaction();
                    // 待删除的操作
                    if (ids == null) {
                        ids = "";
                    }
                    // ids is a comma-separated list such as "4,7,9". Tokens are not trimmed, so
                    // "4, 7" passes " 7" as the second id. Null or empty ids delete nothing and
                    // return true.
                    StringTokenizer stringToken = new StringTokenizer(ids, ",");
                    String[] params = null;
                    if (stringToken != null && stringToken.countTokens() > 0) {
                        // countTokens is taken before any token is read, so the array fits every
                        // token, and the guard in the loop keeps the index inside it.
                        params = new String[stringToken.countTokens()];
                        int count = 0;
                        while (stringToken.hasMoreElements()) {
                            if (count >= params.length) {
                                break;
                            }
                            // nextElement returns Object, so each token is cast back to String.
                            params[count++] = (String)stringToken.nextElement();
                        }
                    }

                    if (params != null && params.length > 0) {
                        for (int i = 0; i < params.length; i++) {
                            String operaSql = "select * from MusicOperation where " +
                                    MusicCollectedOpenHelper.operationColumnNames[0] + "=?";
                            Log.d(logTag, "sql = " + operaSql);
                            // The id binds as the token's text and is compared with operation
                            // column 0.
                            wtCursor = wt.rawQuery(operaSql, new String[] {params[i]});
                            // An id with no matching row is skipped without affecting the result.
                            if (wtCursor != null && wtCursor.moveToNext()) {
                                // 该操作记录已完成
                                String deleteSql = "delete from MusicOperation where " +
                                        MusicCollectedOpenHelper.operationColumnNames[0] + "=?";
                                Log.d(logTag, "sql = " + deleteSql);
                                // Example: ids "4,7,9" with rows 4 and 9 present deletes those two
                                // and returns true.
                                wt.execSQL(deleteSql, new Object[] {params[i]});
                            }
                        }
                    }
                    // Committed even when no id matched.
                    wt.setTransactionSuccessful();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
                error = true;
            }
            finally {
                if (wtCursor != null && !wtCursor.isClosed()) {
                    wtCursor.close();
                }
                if (wt != null && wt.isOpen()) {
                    wt.endTransaction();
                    wt.close();
                }
            }
            return !error;
        }
    }

    public String getInsertOperationSql(){
        // This is a plain INSERT, so every call adds a row. Repeated changes to one song leave
        // several operation rows.
        String sql = "INSERT INTO MusicOperation ("
                + MusicCollectedOpenHelper.operationColumnNames[2] + ","
                + MusicCollectedOpenHelper.operationColumnNames[3] + ","
                + MusicCollectedOpenHelper.operationColumnNames[1]
                + ") VALUES (?,?,?)";
        return sql;
    }

    /**
     * The order matches getInsertOperationSql: code, track number, time.
     */
    public Object[] operationArgs(int column, int trackNo){
        // Example: operationArgs(2, 15) gives {2, 15, currentTime()}, a delete queued for track
        // 15.
        return new Object[] {column, trackNo, currentTime()};
    }

    /**
     * Used for MusicCollected column 2, MusicImage column 1 and MusicOperation column 1, the
     * columns by which each list is ordered.
     */
    public static String currentTime(){
        // This gives local time with milliseconds and an RFC 822 zone offset such as +0800.
        // SimpleDateFormat is not thread-safe, so building one per call keeps this static method
        // usable outside the lock.
        String timeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
        return dateFormat.format(new Date());
    }
}
