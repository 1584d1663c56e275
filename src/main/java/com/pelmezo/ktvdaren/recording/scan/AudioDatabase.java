/*
 * Keeps the songs of the local "audios" table in one shared in-memory list and imports scanned
 * files into that table. loadAudios fills the list, and the lookups hasAudioFile, hasLyricFile and
 * findAudioForLyric read only that list. importItems first pairs scanned audio and lyric items
 * into pending operations, then runs them in one transaction and marks the items that were applied
 * as imported. importItems never adds to the list, deleteAudio removes from it, and clearCache
 * drops it, so the lookups only see what the last successful load read in.
 */
package com.pelmezo.ktvdaren.recording.scan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.PinyinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** All audio related database operations, caching are also implemented. */
public class AudioDatabase {

	/**
	 * Holder idiom: the JVM creates the instance when getInstance first touches this class, with
	 * no explicit locking.
	 */
	static class SingletonHolder {
		static AudioDatabase instance = new AudioDatabase();
	}

	/** Obtain the unique instance of this class. */
	public static AudioDatabase getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Stays null until a loadAudios call reads at least one row; the lookups treat null as
	 * "nothing known".
	 */
	private List<SongInfo> cache;

	private AudioDatabase() {
	}

	/**
	 * COLUMNS[0] is the column readRecord reads as the song id, so rows come back with the highest
	 * id first.
	 */
	private static final String query = "SELECT * FROM audios ORDER BY " + LocalDbHelper.COLUMNS[0] + " DESC";

	/**
	 * Load all audio infos from the database. Database query will be performed
	 * only if the cache doesn't exist or the reload mark is set true. It is
	 * suggested to use background thread to perform database operations.
	 */
	public List<SongInfo> loadAudios(Context context, boolean reload) {
		// Returns the same list object, so every caller shares it and sees later removals by
		// deleteAudio.
		if (cache != null && !reload)
			return cache;
		LocalDbHelper helper = new LocalDbHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			List<SongInfo> result = new ArrayList<SongInfo>();
			db = helper.getReadableDatabase();
			if (null == db)
				return null;
			cursor = db.rawQuery(query, null);
			if (null == cursor)
				return null;
			// An empty table returns null and leaves any earlier cache in place.
			if (cursor.getCount() == 0)
				return null;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SongInfo info = readRecord(cursor);
				// readRecord returns null for a row it cannot read, and such rows are skipped
				// instead of failing the whole load.
				if (info != null)
					result.add(info);
				cursor.moveToNext();
			}
			cache = result;
			return cache;
		} catch (Exception e) {
			// Any failure returns null and leaves cache unchanged, because cache is assigned only
			// after every row has been read.
			return null;
		} finally {
			// The cursor and database are closed on every exit, including the early null returns.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/** Test whether audio file already exists in the cache. */
	public boolean hasAudioFile(File file) {
		// Matches on the exact File.getPath string, so "music/a.mp3" and "./music/a.mp3" do not
		// match.
		String path = file.getPath();
		List<SongInfo> result = cache;
		if (result == null)
			return false;
		int limit = result.size();
		for (int i = 0; i < limit; i++) {
			SongInfo record = result.get(i);
			String target = record.getFilePath();
			if (path.equals(target))
				return true;
		}
		return false;
	}

	/** Test whether lyric file already exists in the cache. */
	public boolean hasLyricFile(File file) {
		String path = file.getPath();
		List<SongInfo> result = cache;
		if (result == null)
			return false;
		int limit = result.size();
		for (int i = 0; i < limit; i++) {
			SongInfo record = result.get(i);
			String target = record.getLyricPath();
			if (path.equals(target))
				return true;
		}
		return false;
	}

	/** Find an audio info in the cache for the given lyric item. */
	public SongInfo findAudioForLyric(LyricItem lyric) {
		String base = lyric.getBaseName();
		List<SongInfo> result = cache;
		if (result == null)
			return null;
		int limit = result.size();
		for (int i = 0; i < limit; i++) {
			SongInfo record = result.get(i);
			String target = record.getTitle();
			// Exact, case-sensitive match of the lyric's base name against the stored title, and
			// the first hit in cache order wins; for example "Song.lrc" has base "Song" and
			// matches a record titled "Song" but not one titled "song".
			if (base.equals(target))
				return record;
		}
		return null;
	}

	private static SongInfo readRecord(Cursor cursor) {
		try {
			// Columns are looked up by name; a missing column makes the read throw, and this row
			// then yields null.
			int songId = cursor.getInt(cursor.getColumnIndex(LocalDbHelper.COLUMNS[0]));
			String filePath = cursor.getString(cursor.getColumnIndex(LocalDbHelper.COLUMNS[1]));
			int audioFormat = cursor.getInt(cursor.getColumnIndex(LocalDbHelper.COLUMNS[2]));
			String title = cursor.getString(cursor.getColumnIndex(LocalDbHelper.COLUMNS[3]));
			String fullPinyin = cursor.getString(cursor.getColumnIndex(LocalDbHelper.COLUMNS[4]));
			String pinyinInitials = cursor.getString(cursor.getColumnIndex(LocalDbHelper.COLUMNS[5]));
			String lyricPath = cursor.getString(cursor.getColumnIndex(LocalDbHelper.COLUMNS[6]));
			int lyricFormat = cursor.getInt(cursor.getColumnIndex(LocalDbHelper.COLUMNS[7]));
			SongInfo info = new SongInfo();
			info.setSongId(songId);
			info.setFilePath(filePath);
			info.setFormat(audioFormat);
			info.setTitle(title);
			info.setPinyinInitials(pinyinInitials);
			info.setFullPinyin(fullPinyin);
			info.setLyricFormat(lyricFormat);
			info.setLyricPath(lyricPath);
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private ContentValues toValues(SongInfo record) {
		// COLUMNS[0], the id, is left out; only the descriptive columns are written.
		ContentValues result = new ContentValues();
		result.put(LocalDbHelper.COLUMNS[1], record.getFilePath());
		result.put(LocalDbHelper.COLUMNS[2], record.getFormat());
		String title = record.getTitle();
		result.put(LocalDbHelper.COLUMNS[3], title);
		String abbr = record.getPinyinInitials();
		// Missing pinyin is derived from the title, upper-cased, and also written back into the
		// record so the caller's object matches the row.
		if (MiscUtils.isEmptyString(abbr, false)) {
			abbr = PinyinUtil.toPinyinAbbr(title).toUpperCase();
			record.setPinyinInitials(abbr);
		}
		result.put(LocalDbHelper.COLUMNS[5], abbr);
		String full = record.getFullPinyin();
		if (MiscUtils.isEmptyString(full, false)) {
			full = PinyinUtil.toPinyin(title).toUpperCase();
			record.setFullPinyin(full);
		}
		result.put(LocalDbHelper.COLUMNS[4], full);

		result.put(LocalDbHelper.COLUMNS[7], record.getLyricFormat());
		// Audio-only records leave out the lyric path column entirely.
		if(!MiscUtils.isEmptyString(record.getLyricPath(), false))
			result.put(LocalDbHelper.COLUMNS[6], record.getLyricPath());
		return result;
	}

	/**
	 * Only the two lyric columns are written, so an update never changes the title, path or format
	 * of the audio.
	 */
	private ContentValues toUpdateValues(SongInfo record) {
		ContentValues result = new ContentValues();
		result.put(LocalDbHelper.COLUMNS[7], record.getLyricFormat());
		result.put(LocalDbHelper.COLUMNS[6], record.getLyricPath());
		return result;
	}

	/**
	 * action is 0 for a paired audio and lyric insert, 1 for an audio-only insert, 2 for attaching
	 * a lyric to the existing record in info, and -1 while unset; applyItem sets applied.
	 */
	class PendingOp {
		int action = -1;
		AudioItem audio;
		LyricItem lyric;
		SongInfo info;
		boolean applied;
	}

	/**
	 * For all scanned audio and lyric items, invoke this to import into ktv
	 * database. Returns the count of total audio files and actual count of lyric
	 * files imported to the database.
	 */
	public int[] importItems(Context context, List<FileItem> items) {
		if (items == null || items.size() == 0)
			return null;
		SQLiteDatabase db = null;
		int totalAudios = 0;
		int totalLyrics = 0;
		db = new LocalDbHelper(context).getWritableDatabase();
		if (null == db)
			return null;
		// first of all, applying pairing algorithm
		List<PendingOp> ops = new ArrayList<AudioDatabase.PendingOp>();
		{
			// A working copy, so a partner can be removed once its pair has taken it; the pending
			// flag is cleared on each item taken so it cannot be paired twice.
			List<FileItem> unprocessed = new LinkedList<FileItem>(items);
			while (unprocessed.size() > 0) {
				FileItem item = unprocessed.remove(0);
				item.setPending(false);
				PendingOp op = null;
				if (item instanceof AudioItem) {
					AudioItem audio = (AudioItem) item;
					op = new PendingOp();
					op.audio = audio;
					LyricItem lyric = audio.getLyric();
					// An audio takes its lyric only if that lyric is still pending; for [a.mp3
					// with a.lrc pending, a.lrc, b.mp3] this gives action 0 for a.mp3+a.lrc and
					// action 1 for b.mp3, and a.lrc is never visited on its own.
					if (lyric == null || !lyric.isPending()) {
						op.action = 1;
					} else {
						op.lyric = lyric;
						op.action = 0;
						unprocessed.remove(lyric);
						lyric.setPending(false);
					}
				} else if (item instanceof LyricItem) {
					LyricItem lyric = (LyricItem) item;
					AudioItem audio = lyric.getAudio();
					if (audio != null && audio.isPending()) {
						op = new PendingOp();
						op.lyric = lyric;
						op.audio = audio;
						op.action = 0;
						unprocessed.remove(audio);
						audio.setPending(false);
					} else {
						// A lyric without a pending audio falls back to a title match in the
						// cache; with no match no op is made, and the lyric is not counted or
						// marked.
						SongInfo result = findAudioForLyric(lyric);
						if (result != null) {
							op = new PendingOp();
							op.action = 2;
							op.lyric = lyric;
							op.info = result;
						}
					}
				}
				if (op != null)
					ops.add(op);
			}
		}
		if (ops.size() == 0)
			return new int[] { 0, 0 };
		// second, updating database
		db.beginTransaction();
		try {
			int limit = ops.size();
			for (int i = 0; i < limit; i++) {
				PendingOp op = ops.get(i);
				// An exception here skips setTransactionSuccessful, so endTransaction rolls back
				// every insert and the method returns null.
				applyItem(db, op);
			}
			db.setTransactionSuccessful();
			for (int i = 0; i < limit; i++) {
				PendingOp op = ops.get(i);
				if (op.applied) {
					markImported(op);
					// Only applied ops count; applied ops with actions [0, 1, 2] give {2, 2}.
					switch (op.action) {
					case 0:
						totalAudios++;
						totalLyrics++;
						break;
					case 1:
						totalAudios++;
						break;
					case 2:
						totalLyrics++;
						break;
					}
				}
			}
		} catch (Exception e) {
			return null;
		} finally {
			db.endTransaction();
			db.close();
		}
		return new int[] { totalAudios, totalLyrics };
	}

	private void applyItem(SQLiteDatabase db, PendingOp op) {
		switch (op.action) {
		case 0:
			File file = op.audio.getFile();
			File lyric = op.lyric.getFile();
			// An op whose files no longer exist on disk is skipped and stays not applied, so its
			// items are not marked imported.
			if (!(file.exists() && lyric.exists())) {
				break;
			}
			SongInfo record = new SongInfo();
			// The audio's base name becomes the title that findAudioForLyric later compares
			// against lyric base names.
			record.setTitle(op.audio.getBaseName());
			record.setFilePath(file.getPath());
			record.setFormat(op.audio.getFormat());
			record.setLyricFormat(op.lyric.getFormat());
			record.setLyricPath(lyric.getPath());
			db.insert("audios", null, toValues(record));
			op.applied = true;
			break;
		case 1:
			File audioOnlyFile = op.audio.getFile();
			if (!audioOnlyFile.exists()) {
				break;
			}
			SongInfo audioOnlyRecord = new SongInfo();
			audioOnlyRecord.setTitle(op.audio.getBaseName());
			audioOnlyRecord.setFilePath(audioOnlyFile.getPath());
			audioOnlyRecord.setFormat(op.audio.getFormat());
			db.insert("audios", null, toValues(audioOnlyRecord));
			op.applied = true;
			break;
		case 2:
			File newLyric = op.lyric.getFile();
			if (!newLyric.exists())
				break;
			SongInfo existingRecord = op.info;
			// This changes the SongInfo held in the cache directly, so the cached copy takes the
			// new lyric path before the update commits.
			existingRecord.setLyricFormat(op.lyric.getFormat());
			existingRecord.setLyricPath(newLyric.getPath());
			db.update("audios", toUpdateValues(existingRecord), LocalDbHelper.COLUMNS[0] + "=" + existingRecord.getSongId(), null);
			op.applied = true;
			break;
		}
	}

	private void markImported(PendingOp op) {
		// Paired ops mark both items; action 2 marks only the lyric, since it has no audio item.
		if (op.audio != null)
			op.audio.setImported(true);
		if (op.lyric != null)
			op.lyric.setImported(true);
	}

	/** Delete an audio record specified from the local database. */
	public boolean deleteAudio(Context context, SongInfo record) {
		SQLiteDatabase db = null;
		db = new LocalDbHelper(context).getWritableDatabase();
		if (null == db)
			return false;
		db.beginTransaction();
		try {
			// The row is matched by id only; the cache entry is removed with List.remove(Object),
			// which depends on SongInfo's equals.
			db.delete("audios", LocalDbHelper.COLUMNS[0] + "=" + record.getSongId(), null);
			db.setTransactionSuccessful();
			if (cache != null)
				cache.remove(record);
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}
		return true;
	}

	/** Update audio record. */
	public boolean updateAudio(Context context, SongInfo record) {
		SQLiteDatabase db = null;
		db = new LocalDbHelper(context).getWritableDatabase();
		if (null == db)
			return false;
		db.beginTransaction();
		try {
			// Like toUpdateValues everywhere else, only the lyric format and path reach the
			// database.
			db.update("audios", toUpdateValues(record), LocalDbHelper.COLUMNS[0] + "=" + record.getSongId(), null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}
		return true;
	}

	/** Clear loaded audio cache (memory). */
	public void clearCache() {
		// Until the next loadAudios, the lookups return false or null.
		cache = null;
	}
}
