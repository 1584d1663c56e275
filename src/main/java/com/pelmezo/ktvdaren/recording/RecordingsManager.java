/*
 * Keeps one account's recordings in memory, together with a per-key task state, the upload tasks,
 * one MixExportThread and one playback player, and stores them in a per-account SQLite file, with
 * an XML file in app-private storage as a fallback. New entries come in through addRecording or
 * addRecordingWithMix, which write a "recordings" row and, when mixing is needed, a "proc_tasks"
 * row. startRecording and startPendingRecording read that task row back into MixerSettings to
 * start a mix, and startUpload and resumeUpload pick a file or server upload task from the
 * configured upload mode. State changes pass through onTaskStateChanged, which updates taskStates,
 * notifies listeners on the main thread, and either writes the row or marks the key dirty for the
 * next saveToDatabase. setAccount closes the database and empties the list, so a load must follow
 * it, and each method reopens the database for the current account when the field is null.
 */
package com.pelmezo.ktvdaren.recording;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.pelmezo.ktvdaren.adapter.ZuopinListAdapter;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.model.ClientConfig;
import com.pelmezo.ktvdarenlib.util.DatabaseHelper;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A process-wide singleton. Most methods that change lists, tasks or the database are synchronized
 * on the instance; the playback methods, the listener registration methods and onTaskStateChanged
 * are not.
 */
public class RecordingsManager {
	/**
	 * Receives the local key, the full combined state int as stored in taskStates, and a step
	 * value; notifyProgress makes sure this runs on the main thread.
	 */
	public static interface TaskProgressListener {
		public void onTaskProgress(String key, int progressState,
				int progressValue);
	}

	/**
	 * In the shown code the position is always -1, sent for the key that stops being the playing
	 * one in playRecording and releasePlayer.
	 */
	public static interface PlaybackListener {
		public void onPlaybackChanged(String key, int position);
	}

	private static RecordingsManager instance;

	/**
	 * Synchronized on the class, so two first calls racing still create one instance; the
	 * constructor reads the current user from AccountManager.
	 */
	public static synchronized RecordingsManager getInstance() {
		if (instance == null)
			instance = new RecordingsManager();
		return instance;
	}

	/**
	 * Zero means no logged-in user was found; startUpload and resumeUpload return false while it
	 * is zero.
	 */
	private int userId;
	/**
	 * Names both the folder under StoragePaths.recordingsDir that holds the database and music
	 * files and the suffix of the XML fallback file; the placeholder "defaultUser" makes the add,
	 * save and load methods switch to the logged-in username first.
	 */
	private String account = "defaultUser";

	/**
	 * Upload tasks keyed by local key, one map per task type; the cancel paths look in both maps
	 * and remove the entry they find, and an owner code of 512 in onTaskStateChanged clears both.
	 */
	private HashMap<String, RecordingUploadTask> serverUploads;
	private HashMap<String, RecordingUploadingTask> fileUploads;
	/**
	 * Created lazily by the add methods; both lists can be null, and the notify loops check for
	 * that.
	 */
	ArrayList<PlaybackListener> playbackListeners;
	ArrayList<TaskProgressListener> progressListeners;
	Mp3StreamPlayer player = null;
	/**
	 * Key of the item the player was started for; it stays set after stopPlayback so the same item
	 * can resume, and releasePlayer clears it.
	 */
	volatile String playingKey = null;
	/**
	 * Set by stopPlayback and cleared by playRecording and resumePlayback; pausedByUser records
	 * whether the stop came from the byUser argument.
	 */
	private volatile boolean paused = false;
	private volatile boolean pausedByUser = false;
	/**
	 * Bound to the main looper; notifyProgress compares the current thread with this looper's
	 * thread and posts callbacks here from other threads.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Opened lazily for the current account and set to null by setAccount and releaseAll, so a
	 * write after an account switch goes to the new account's file.
	 */
	private RecordingsDatabase database;
	/**
	 * The in-memory list the save and load code iterates by index; it is also what
	 * getRecordingList hands out.
	 */
	private ZuopinListAdapter recordingList;
	/**
	 * Maps a local key to a combined state int whose owner part, read with highByte, is compared
	 * against fixed codes such as 256, 512, 1024, 2048, 4096, 8192, 12288 and 20480.
	 */
	private ResourceOwnerTable taskStates;
	/**
	 * Keys whose rows must be rewritten by the next incremental saveToDatabase; consumeDirty
	 * clears an entry as it reads it.
	 */
	private Map<String, Boolean> dirtyKeys;
	private HandlerThread autoSaveThread;
	private AutoSaveHandler autoSaveHandler;

	/**
	 * Plain holder with a getter and setter; nothing else in this class reads it.
	 */
	private ZuopinEntity currentEntity;

	/**
	 * The mix thread; stopRecording and removeRecordings cancel it and join it before dropping the
	 * reference, and startPendingRecording starts a new one only when this one is null or no
	 * longer running.
	 */
	private MixExportThread recorder;

	private RecordingsManager() {
		recorder = null;
		// The collections must exist before setAccount runs below, because setAccount calls
		// recordingList.clearItems().
		recordingList = new ZuopinListAdapter();
		taskStates = new ResourceOwnerTable();
		dirtyKeys = new HashMap<>();
		fileUploads = new HashMap<String, RecordingUploadingTask>();
		serverUploads = new HashMap<String, RecordingUploadTask>();
		UserInfoEntity currentUser = AccountManager.getInstance()
				.getCurrentUser(KtvDarenApplication.application);
		// Without a logged-in user the manager starts on the "defaultUser" placeholder with userId
		// 0, which blocks uploads until an account switch.
		if (null != currentUser) {
			userId = currentUser.getUserid();
			this.setAccount(currentUser.getUsername());
		} else {
			userId = 0;
			setAccount("defaultUser");
		}
	}

	/**
	 * Closing the database here means the next access opens recordingsDir/<new
	 * account>/recordings.db; clearing the adapter means loadRecordingsInfo must run to repopulate
	 * it. Null or empty names map to "defaultUser", and any other name is trimmed.
	 */
	public synchronized void setAccount(String username) {
		if (database != null) {
			database.close();
			database = null;
		}
		recordingList.clearItems();
		Logger2.log("RecordingsManager", "cleared Adapter");
		if (null == username || "".equals(username)) {
			this.account = "defaultUser";
		} else {
			Logger2.log("RecordingsManager", "curAccountNum = " + username + "\\");
			this.account = username.trim();
		}
	}

	/**
	 * If the account is still the default, it switches to the logged-in user. That switch clears
	 * the list, so the item is added after it.
	 */
	public synchronized void addRecording(ZuopinEntity item) {
		// The row is inserted with progress 0 and CONFLICT_REPLACE on the unique key column, so
		// adding an entity whose key already has a row overwrites that row instead of adding a
		// second one.
		if (null == account || "defaultUser".equals(account)) {
			this.setAccount(AccountManager.getInstance().getCurrentUsername(
					KtvDarenApplication.application));
		}
		recordingList.addItem(item);
		if (database == null) {
			database = new RecordingsDatabase(this.account);
		}
		SQLiteDatabase db = database.getWritableDatabase();
		if (db != null) {
			db.insertWithOnConflict("recordings", null,
					RecordingsDatabase.toRecordingValues(0, item.getLocalKey(),
							item, null), SQLiteDatabase.CONFLICT_REPLACE);
			// Once a row has been written, the next saveToDatabase takes the dirty-key pass
			// instead of rewriting every item, even if onCreate had just asked for a full save.
			needsFullSave = false;
		}
	}

	/**
	 * Registers a recording and, when mixer settings are given, queues it for mixing by storing
	 * the settings in proc_tasks.
	 */
	public synchronized void addRecordingWithMix(ZuopinEntity item,
			TDLateMixer.MixerSettings mixerParams) {
		if (null == account || "defaultUser".equals(account)) {
			this.setAccount(AccountManager.getInstance().getCurrentUsername(
					KtvDarenApplication.application));
		}
		// Compared by identity with the item at index 0, so a caller that already put this entity
		// at the head of the list does not get it listed twice.
		if (recordingList.getAllItem(0) != item) {
			recordingList.addItem(item);
		}
		// Without settings nothing is queued: the state goes to combine(0, 0) through
		// onTaskStateChanged, the row is written with that state, and any old proc_tasks row for
		// the key is deleted.
		if (mixerParams == null) {
			int progress = ResourceOwnerTable.combine(0, 0);
			onTaskStateChanged(item.getLocalKey(), progress, 0,
					Integer.valueOf(0));
			if (database == null) {
				database = new RecordingsDatabase(this.account);
			}
			SQLiteDatabase db = database.getWritableDatabase();
			if (db == null) {
				return;
			}
			db.insertWithOnConflict("recordings", null,
					RecordingsDatabase.toRecordingValues(progress,
							item.getLocalKey(), item, null),
					SQLiteDatabase.CONFLICT_REPLACE);
			// recordingColumns[keyIndex] and taskColumns[taskKeyIndex] are both "key", so this
			// where clause matches the task table too.
			db.delete("proc_tasks",
					RecordingsDatabase.recordingColumns[RecordingsDatabase.keyIndex]
							+ "=?",
					new String[] { String.valueOf(item.getLocalKey()) });
		} else {
			// The state is set with acquireAs and not through onTaskStateChanged, so no listener
			// is told; owner 4096 is the code startPendingRecording looks for when it picks a
			// queued item.
			int progress = ResourceOwnerTable.combine(4096, 0);
			taskStates.acquireAs(item.getLocalKey(), progress);
			if (database == null) {
				database = new RecordingsDatabase(this.account);
			}
			SQLiteDatabase db = database.getWritableDatabase();
			if (db == null) {
				return;
			}
			db.beginTransaction();
			try {
				ContentValues recordingValues = RecordingsDatabase
						.toRecordingValues(0, item.getLocalKey(), item, null);
				// toRecordingValues was given progress 0, so the combined state is put over that
				// column before the insert.
				recordingValues
						.put(RecordingsDatabase.recordingColumns[RecordingsDatabase.uploadProgressIndex],
								Integer.valueOf(progress));
				db.insertWithOnConflict("recordings",
						null, recordingValues, SQLiteDatabase.CONFLICT_REPLACE);
				// toTaskValues clears and refills the container it is given, so recordingValues
				// must already be inserted before this call; after it the container holds the task
				// columns.
				db.insertWithOnConflict(
						"proc_tasks",
						null,
						RecordingsDatabase.toTaskValues(item.getLocalKey(),
								mixerParams, recordingValues),
						SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
			} finally {
				// The transaction commits only if setTransactionSuccessful ran; if either insert
				// throws, the exception is swallowed and neither row is written.
				db.endTransaction();
			}
		}
		needsFullSave = false;
	}

	/**
	 * Returns false when no user is logged in, the item is null, or the item has a different
	 * non-zero owner id; an item with user id 0 is claimed for the current user before any upload
	 * state is touched.
	 */
	public synchronized boolean startUpload(ZuopinEntity item) {
		boolean result = false;
		if (this.userId == 0 || item == null)
			return result;
		int uid = item.getUserID();
		if (this.userId != uid && uid != 0)
			return result;
		if (uid == 0) {
			item.setUserID(this.userId);
			item.setUserNickName(AccountManager.getInstance().getCurrentUsername(
					KtvDarenApplication.application));
		}
		String key = item.getLocalKey();
		int uploadState = taskStates.getValue(key);
		// In the state that isSpecialMode reports, no upload starts now: a running mixer working
		// on this same entity gets uploadOnFinished set, and the stored task row gets
		// upload_on_finished = 1 so a mix started later reads it back through taskFromCursor.
		if (ResourceOwnerTable.isSpecialMode(uploadState)) {
			if (recorder != null && recorder.isRunning()
					&& recorder.getWork() == item
					&& recorder.getSettings() != null) {
				recorder.getSettings().uploadOnFinished = true;
			}
			if (database == null) {
				database = new RecordingsDatabase(this.account);
			}
			SQLiteDatabase db = database.getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put(
						RecordingsDatabase.taskColumns[RecordingsDatabase.uploadOnFinishedIndex],
						1);
				db.updateWithOnConflict(
						"proc_tasks",
						values,
						RecordingsDatabase.taskColumns[RecordingsDatabase.taskKeyIndex]
								+ "=?", new String[] { String.valueOf(key) },
						SQLiteDatabase.CONFLICT_REPLACE);
				// The same container is reused, so it is cleared first; otherwise the task column
				// put above would be sent to the recordings table.
				values.clear();
				values.put(
						RecordingsDatabase.recordingColumns[RecordingsDatabase.uploadProgressIndex],
						Integer.valueOf(taskStates.getValue(key)));
				// The chorus branch stores title, visibility and invited ids and leaves the remark
				// column alone; the other branch stores will_public_as_chorus = 0 and the remark.
				if (item.isWillPublishAsChorus()) {
					values.put(
							RecordingsDatabase.recordingColumns[RecordingsDatabase.willPublicChorusIndex],
							1);
					values.put(
							RecordingsDatabase.recordingColumns[RecordingsDatabase.chorusTitleIndex],
							item.getChorusTitle());
					values.put(
							RecordingsDatabase.recordingColumns[RecordingsDatabase.isChorusPublicIndex],
							item.isPublicChorus() ? 1 : 0);
					values.put(
							RecordingsDatabase.recordingColumns[RecordingsDatabase.chorusInvitedIdsIndex],
							item.getInvitedUserIds());
				} else {
					values.put(
							RecordingsDatabase.recordingColumns[RecordingsDatabase.willPublicChorusIndex],
							0);
					values.put(
							RecordingsDatabase.recordingColumns[RecordingsDatabase.uploadRemarkIndex],
							item.getUploadRemark());
				}
				db.updateWithOnConflict(
						"recordings",
						values,
						RecordingsDatabase.recordingColumns[RecordingsDatabase.keyIndex]
								+ "=?", new String[] { String.valueOf(key) },
						SQLiteDatabase.CONFLICT_REPLACE);
				needsFullSave = false;
			} else {
				// Without a database the key is marked dirty, so the next incremental
				// saveToDatabase writes the entity's full values.
				markDirty(key);
			}
		} else {
			// Otherwise the key is acquired and the task type follows getUploadMode: mode 1 starts
			// a RecordingUploadingTask and sets destination 1, modes 2 and 3 start a
			// RecordingUploadTask and set destination 0.
			taskStates.acquire(key);
			int uploadMode = getUploadMode(KtvDarenApplication.application);
			switch (uploadMode) {
			case 1:
				try {
					RecordingUploadingTask l = new RecordingUploadingTask(item);
					fileUploads.put(key, l);
					l.start();
					item.setUploadDestination(1);
				} catch (Exception ex) {
					// A failure creating or starting the file task releases the key again, so the
					// state does not stay acquired with no task behind it.
					ex.printStackTrace();
					taskStates.release(key);
					return result;
				}
				break;
			case 2:
			case 3:
				RecordingUploadTask l = new RecordingUploadTask(item);
				serverUploads.put(key, l);
				l.startUpload();
				item.setUploadDestination(0);
				break;
			}
			// Listeners hear the state that acquire produced only after the task has been put in
			// its map and started.
			notifyProgress(key, taskStates.getValue(key), 0);
			if (database == null) {
				database = new RecordingsDatabase(this.account);
			}
			SQLiteDatabase db = database.getWritableDatabase();
			if (db != null) {
				// The stored row gets the new state and destination, so after a reload
				// resumeUpload with keepDestination can pick the same kind of task.
				ContentValues values = new ContentValues();
				values.put(
						RecordingsDatabase.recordingColumns[RecordingsDatabase.uploadProgressIndex],
						Integer.valueOf(taskStates.getValue(key)));
				values.put(
						RecordingsDatabase.recordingColumns[RecordingsDatabase.uploadDestinationIndex],
						item.getUploadDestination());
				if (item.isWillPublishAsChorus()) {
					values.put(
							RecordingsDatabase.recordingColumns[RecordingsDatabase.willPublicChorusIndex],
							1);
					values.put(
							RecordingsDatabase.recordingColumns[RecordingsDatabase.chorusTitleIndex],
							item.getChorusTitle());
					values.put(
							RecordingsDatabase.recordingColumns[RecordingsDatabase.isChorusPublicIndex],
							item.isPublicChorus() ? 1 : 0);
					values.put(
							RecordingsDatabase.recordingColumns[RecordingsDatabase.chorusInvitedIdsIndex],
							item.getInvitedUserIds());
				} else {
					values.put(
							RecordingsDatabase.recordingColumns[RecordingsDatabase.willPublicChorusIndex],
							0);
					values.put(
							RecordingsDatabase.recordingColumns[RecordingsDatabase.uploadRemarkIndex],
							item.getUploadRemark());
				}
				db.updateWithOnConflict(
						"recordings",
						values,
						RecordingsDatabase.recordingColumns[RecordingsDatabase.keyIndex]
								+ "=?", new String[] { String.valueOf(key) },
						SQLiteDatabase.CONFLICT_REPLACE);
				needsFullSave = false;
			} else {
				markDirty(key);
			}
		}
		result = true;
		return result;

	}

	/**
	 * Looks for a server task first and a file task only if none is found, cancels it and removes
	 * it from its map.
	 */
	public synchronized void cancelUpload(String key) {
		RecordingUploadTask l = serverUploads.get(key);
		if (l != null) {
			l.cancelUpload();
			serverUploads.remove(key);
		} else {
			RecordingUploadingTask f = fileUploads.get(key);
			if (f != null) {
				Logger2.log("RecordingManager", "cancel Task");
				f.cancelUpload();
				fileUploads.remove(key);
			}
		}
		// Only a state whose owner code is 256 changes, to combine(1024, state) through
		// onTaskStateChanged, which notifies listeners and marks the key dirty; any other owner
		// code is left as it is.
		final int state = taskStates.getValue(key);
		switch (ResourceOwnerTable.highByte(state)) {
		case 256:
			onTaskStateChanged(key, ResourceOwnerTable.combine(1024, state),
					0, new Object[] {});
			break;
		}
	}

	/**
	 * Restarts an upload only when the key's owner code is 1024 or 2048, the codes that
	 * cancelUpload and applyMigration produce and that onTaskStateChanged's 2048 branch leaves
	 * behind.
	 */
	public synchronized boolean resumeUpload(ZuopinEntity item,
			boolean keepDestination) {
		boolean result = false;
		if (this.userId == 0)
			return result;
		// The same ownership rule as startUpload: an item with another non-zero user id is
		// refused, and one with id 0 is claimed for the current user. Unlike startUpload, the item
		// itself is not checked for null.
		int uid = item.getUserID();
		if (this.userId != uid && uid != 0)
			return result;
		if (uid == 0) {
			item.setUserID(this.userId);
			item.setUserNickName(AccountManager.getInstance().getCurrentUsername(
					KtvDarenApplication.application));
		}
		String key = item.getLocalKey();
		int state = taskStates.getValue(key);
		// For any other owner code the method returns false without changing state or starting a
		// task.
		switch (ResourceOwnerTable.highByte(state)) {
		case 1024:
		case 2048:
			// The state moves to owner 256 before the task starts, so listeners see the change
			// even if creating a file task then fails and the method returns false.
			onTaskStateChanged(key, ResourceOwnerTable.combine(256, state), 0,
					new Object[] {});
			result = true;
			int uploadMode = getUploadMode(KtvDarenApplication.application);
			switch (uploadMode) {
			case 1:
				try {
					RecordingUploadingTask l = new RecordingUploadingTask(item);
					fileUploads.put(key, l);
					l.start();
					item.setUploadDestination(1);
				} catch (Exception ex) {
					ex.printStackTrace();
					result = false;
					return result;
				}
				break;
			// Mode 2 always resumes through the server task, whatever destination the item
			// recorded.
			case 2:
				RecordingUploadTask l = new RecordingUploadTask(item);
				serverUploads.put(key, l);
				l.startUpload();
				item.setUploadDestination(0);
				break;
			case 3:
				// With keepDestination, mode 3 reuses the saved destination: 0 starts a
				// RecordingUploadTask, 1 a RecordingUploadingTask; any other stored value starts
				// nothing but still returns true.
				if (keepDestination) {
					switch (item.getUploadDestination()) {
					case 0:
						RecordingUploadTask s = new RecordingUploadTask(item);
						serverUploads.put(key, s);
						s.execute();
						item.setUploadDestination(0);
						break;
					case 1:
						try {
							RecordingUploadingTask f = new RecordingUploadingTask(
									item);
							fileUploads.put(key, f);
							f.execute();
							item.setUploadDestination(1);
						} catch (Exception ex) {
							ex.printStackTrace();
							result = false;
							return result;
						}
						break;
					}
				} else {
					try {
						RecordingUploadingTask f = new RecordingUploadingTask(
								item);
						fileUploads.put(key, f);
						f.execute();
						item.setUploadDestination(1);
					} catch (Exception ex) {
						ex.printStackTrace();
						result = false;
						return result;
					}
				}
				break;
			}
			break;
		}
		return result;
	}

	/**
	 * Cancels the file task first and the server task only if no file task exists, releases the
	 * key, and resets both the in-memory state and the stored upload_progress to combine(0, 0).
	 */
	public synchronized void stopUpload(ZuopinEntity item) {
		String key = item.getLocalKey();
		RecordingUploadingTask f = fileUploads.get(key);
		boolean fv = false;
		if (f != null) {
			f.cancelUpload();
			fileUploads.remove(key);
			taskStates.release(key);
		} else {
			RecordingUploadTask s = serverUploads.get(key);
			if (s != null) {
				s.cancelUpload();
				serverUploads.remove(key);
				taskStates.release(key);
				fv = true;
			}
		}
		// Empty extras, so onTaskStateChanged only notifies and marks the key dirty for owner 0.
		onTaskStateChanged(key, ResourceOwnerTable.combine(0, 0), 0,
				new Object[] {});

		// save progress
		if (database == null) {
			// The stored progress is reset directly here; the row is not left for the dirty-key
			// save.
			database = new RecordingsDatabase(this.account);
		}
		SQLiteDatabase db = database.getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put(
					RecordingsDatabase.recordingColumns[RecordingsDatabase.uploadProgressIndex],
					Integer.valueOf(ResourceOwnerTable.combine(0, 0)));
			db.updateWithOnConflict(
					"recordings",
					values,
					RecordingsDatabase.recordingColumns[RecordingsDatabase.keyIndex]
							+ "=?", new String[] { String.valueOf(key) },
					SQLiteDatabase.CONFLICT_REPLACE);
			needsFullSave = false;
		} else {
			markDirty(key);
		}
		// fv is true only when a server upload task was cancelled. For a file task, or when no
		// task existed, a RecordingResultTask deletes the uploaded file.
		if (!fv) {
			new RecordingResultTask(this, item).startTask();
		}
	}

	/**
	 * Only keys that have an entry in taskStates are visited, and cancelUpload changes the state
	 * only for those whose owner code is 256.
	 */
	public synchronized void cancelAllUploads() {
		Iterator<Map.Entry<String, Integer>> i = taskStates.entries();
		while (i.hasNext()) {
			cancelUpload(i.next().getKey());
		}
	}

	/**
	 * Deletes both the recording row and the task row for each non-null item inside one
	 * transaction; any exception rolls back every delete in the batch.
	 */
	private void deleteRecordingsFromDb(List<ZuopinEntity> items, String account) {
		if (items == null || items.size() == 0)
			return;
		if (database == null) {
			// The account argument is used only when a new database object has to be opened here.
			database = new RecordingsDatabase(account);
		}
		SQLiteDatabase db = database.getWritableDatabase();
		if (db == null) {
			markDirty(null);
			return;
		}
		db.beginTransaction();
		try {
			for (int i = items.size(); i-- > 0;) {
				ZuopinEntity item = items.get(i);
				if (item == null)
					continue;
				String key = item.getLocalKey();
				db.delete("recordings",
						RecordingsDatabase.recordingColumns[RecordingsDatabase.keyIndex]
								+ "=?", new String[] { String.valueOf(key) });
				db.delete("proc_tasks",
						RecordingsDatabase.recordingColumns[RecordingsDatabase.keyIndex]
								+ "=?", new String[] { String.valueOf(key) });
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * STB records live in SongFileScanner.mp3Dir and the others in recordingsDir/account. After
	 * the music file, the two companion files named from the base name are removed: "song.mp3"
	 * also removes "song_r.raw" and "song_a.raw".
	 */
	private void deleteMusicFiles(ZuopinEntity item, String account) {
		File parentDir;
		parentDir = item.isSTBRecord() ? SongFileScanner.mp3Dir : new File(
				StoragePaths.recordingsDir, account);
		File musicFile = new File(parentDir, item.getMusicPath());
		musicFile.delete();
		String filename = item.getMusicPath();
		int suffixIdx = filename.lastIndexOf('.');
		// A name with no dot, or with its only dot first (".mp3"), gives suffixIdx <= 0, so only
		// the music file itself is deleted.
		if (suffixIdx <= 0)
			return;
		filename = filename.substring(0, suffixIdx);
		musicFile = new File(parentDir, filename + "_r.raw");
		File accompanyFile = new File(parentDir, filename + "_a.raw");
		accompanyFile.delete();
		musicFile.delete();
	}

	/**
	 * Removes the items from the adapter first, then stops each item's upload task and its mix,
	 * releases its state, and finally deletes database rows and then files, so no task is still
	 * working on a file when it is deleted.
	 */
	public synchronized void removeRecordings(List<ZuopinEntity> items) {
		if (items == null || items.size() == 0)
			return;
		recordingList.removeItems(items);
		final int size = items.size();
		for (int i = 0; i < size; ++i) {
			final ZuopinEntity item = items.get(i);
			if (item == null)
				continue;
			final String key = item.getLocalKey();
			RecordingUploadingTask f = fileUploads.get(key);
			if (f != null) {
				f.cancelUpload();
				fileUploads.remove(key);
			} else {
				RecordingUploadTask s = serverUploads.get(key);
				if (s != null) {
					s.cancelUpload();
					serverUploads.remove(key);
				}
			}
			// If the mixer is working on this item it is cancelled and joined while the manager
			// lock is held, so other synchronized calls wait until the thread has ended.
			if (recorder != null
					&& recorder.getWork().getLocalKey().equals(key)) {
				recorder.cancel();
				try {
					recorder.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				recorder = null;
			}
			taskStates.release(key);
		}
		// An empty or null account falls back to "defaultUser" so the deletes target the same
		// folder that playRecording uses.
		String account = (null == this.account || "".equals(this.account)) ? "defaultUser"
				: this.account;
		deleteRecordingsFromDb(items, account);
		for (int i = 0; i < size; ++i) {
			final ZuopinEntity item = items.get(i);
			if (item == null)
				continue;
			deleteMusicFiles(item, account);
		}
	}

	/**
	 * Writes only the upload_progress column, taken from taskStates; when the database cannot be
	 * opened nothing is written and the key is not marked dirty.
	 */
	public synchronized void saveProgress(ZuopinEntity item) {
		if (item == null)
			return;
		if (database == null) {
			database = new RecordingsDatabase(this.account);
		}
		SQLiteDatabase db = database.getWritableDatabase();
		if (db != null) {
			final String key = item.getLocalKey();
			ContentValues values = new ContentValues();
			values.put(
					RecordingsDatabase.recordingColumns[RecordingsDatabase.uploadProgressIndex],
					Integer.valueOf(taskStates.getValue(key)));
			db.updateWithOnConflict(
					"recordings",
					values,
					RecordingsDatabase.recordingColumns[RecordingsDatabase.keyIndex]
							+ "=?", new String[] { String.valueOf(key) },
					SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * Stores mix progress and output length in the task row; taskFromCursor reads them back as
	 * settings.offset and settings.outFileLength, so the next startRecording or
	 * startPendingRecording hands them to the new MixExportThread.
	 */
	public synchronized void updateTaskProgress(String key, int procProgress,
			int outFileLen) {
		if (database == null) {
			database = new RecordingsDatabase(this.account);
		}
		SQLiteDatabase db = database.getWritableDatabase();
		if (db == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(
				RecordingsDatabase.taskColumns[RecordingsDatabase.procProgressIndex],
				procProgress);
		values.put(
				RecordingsDatabase.taskColumns[RecordingsDatabase.outFileLenIndex],
				outFileLen);
		db.beginTransaction();
		try {
			db.updateWithOnConflict(
					"proc_tasks",
					values,
					RecordingsDatabase.taskColumns[RecordingsDatabase.taskKeyIndex]
							+ "=?", new String[] { String.valueOf(key) },
					SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes only the proc_tasks row; the recording row and its state stay.
	 */
	public synchronized void deleteTask(String key) {
		if (database == null) {
			database = new RecordingsDatabase(this.account);
		}
		SQLiteDatabase db = database.getWritableDatabase();
		if (db != null) {
			db.delete("proc_tasks",
					RecordingsDatabase.recordingColumns[RecordingsDatabase.taskKeyIndex]
							+ "=?", new String[] { String.valueOf(key) });
		}
	}

	/**
	 * Acts only on a running mixer. It cancels and joins first so the thread has ended before its
	 * state changes, then keeps the lowByte part and sets owner 12288 when sync is true or 8192
	 * when it is false.
	 */
	public synchronized void stopRecording(boolean sync) {
		if (recorder != null && recorder.isRunning()) {
			recorder.cancel();
			try {
				recorder.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			final String key = recorder.getWork().getLocalKey();
			int state = taskStates.getValue(key);
			onTaskStateChanged(
					key,
					ResourceOwnerTable.combine(sync ? 12288 : 8192,
							ResourceOwnerTable.lowByte(state)), 0,
					new Object[0]);
			// Must run before recorder is cleared, since it reads the entity from
			// recorder.getWork().
			saveProgress(recorder.getWork());
			recorder = null;
			// With sync the next queued item starts at once; without it the item keeps owner 8192,
			// which startPendingRecording picks first on its next scan.
			if (sync) {
				startPendingRecording();
			}
		}
	}

	public synchronized boolean isRecording() {
		return recorder != null && recorder.isRunning();
	}

	/**
	 * Does nothing while a mixer is running. For example, with owners [4096, 8192, 4096, 0] at
	 * indices 0 to 3, the scan sets pending at index 2 and stops at index 1, so index 1 is the
	 * target; with no 8192 in the list, index 2 would be chosen.
	 */
	public synchronized void startPendingRecording() {
		if (recorder == null || !recorder.isRunning()) {
			ZuopinEntity pending = null;
			ZuopinEntity target;
			int progress = 0;
			// Scan from the end: a stopped task wins, else the first pending one seen.
			int i = recordingList.getAllCount() - 1;
			while (true) {
				if (i < 0) {
					target = pending;
					break;
				}
				target = recordingList.getAllItem(i);
				progress = taskStates.getValue(target.getLocalKey());
				final int owner = ResourceOwnerTable.highByte(progress);
				if (pending == null && owner == 4096) {
					pending = target;
				}
				if (owner == 8192) {
					break;
				}
				i--;
			}
			// With no proc_tasks row, moveToFirst leaves the cursor without a row, the reads in
			// taskFromCursor throw, and it returns null, which sends control to the no-settings
			// branch below.
			if (target != null) {
				if (database == null) {
					database = new RecordingsDatabase(this.account);
				}
				SQLiteDatabase db = database.getWritableDatabase();
				if (db != null) {
					Cursor cur = db.query(
							"proc_tasks",
							null,
							RecordingsDatabase.taskColumns[RecordingsDatabase.taskKeyIndex]
									+ "=?",
							new String[] { String.valueOf(target.getLocalKey()) },
							null, null, null);
					if (cur != null) {
						cur.moveToFirst();
						TDLateMixer.MixerSettings settings = RecordingsDatabase
								.taskFromCursor(cur);
						// The path is always built under recordingsDir/account, so STB records,
						// which are kept in mp3Dir, are checked at this path too.
						String sourcePath = StoragePaths.recordingsDir + "/"
								+ this.account + "/" + target.getMusicPath();
						// With no settings there is nothing to mix: an existing source file resets
						// the state to combine(0, 0), and a missing one gives owner 20480 while
						// keeping the lowByte part.
						if (settings == null) {
							if (new File(sourcePath).exists()) {
								onTaskStateChanged(target.getLocalKey(),
										ResourceOwnerTable.combine(0, 0), 0,
										new Object[0]);
							} else {
								onTaskStateChanged(
										target.getLocalKey(),
										ResourceOwnerTable.combine(20480,
												ResourceOwnerTable
														.lowByte(progress)),
										0, new Object[0]);
							}
							return;
						}
						recorder = new MixExportThread(settings, sourcePath,
								target);
						recorder.start();
					}
				}
			}
		}
	}

	/**
	 * Runs the same task-row lookup and no-settings handling as startPendingRecording for one
	 * given item, then assigns and starts a new MixExportThread in the recorder field.
	 */
	public synchronized void startRecording(ZuopinEntity item) {
		if (database == null) {
			database = new RecordingsDatabase(this.account);
		}
		SQLiteDatabase db = database.getWritableDatabase();
		if (db != null) {
			Cursor cur = db
					.query("proc_tasks",
							null,
							RecordingsDatabase.taskColumns[RecordingsDatabase.taskKeyIndex]
									+ "=?",
							new String[] { String.valueOf(item.getLocalKey()) },
							null, null, null);
			if (cur != null) {
				cur.moveToFirst();
				TDLateMixer.MixerSettings settings = RecordingsDatabase
						.taskFromCursor(cur);
				String sourcePath = StoragePaths.recordingsDir + "/"
						+ this.account + "/" + item.getMusicPath();
				if (settings == null) {
					if (new File(sourcePath).exists()) {
						onTaskStateChanged(item.getLocalKey(),
								ResourceOwnerTable.combine(0, 0), 0,
								new Object[0]);
					} else {
						int progress = taskStates.getValue(item.getLocalKey());
						onTaskStateChanged(
								item.getLocalKey(),
								ResourceOwnerTable.combine(20480,
										ResourceOwnerTable.lowByte(progress)),
								0, new Object[0]);
					}
					return;
				}
				recorder = new MixExportThread(settings, sourcePath, item);
				recorder.start();
			}
		}
	}

	public ZuopinListAdapter getRecordingList() {
		return recordingList;
	}

	/**
	 * Returns without effect when taskStates.update gives -1. Otherwise it notifies listeners and
	 * acts on the owner code: 512 drops both task maps and stores the server id, 2048 cancels any
	 * task for the key, and every code marks the key dirty unless the 512 branch wrote the row
	 * itself.
	 */
	public void onTaskStateChanged(String key, int state, int step,
			Object... extras) {
		if (-1 != taskStates.update(key, state)) {
			Logger2.log("RecordingManager", "" + ResourceOwnerTable.lowByte(state));
			notifyProgress(key, state, step);
			int owner = ResourceOwnerTable.highByte(state);
			if (owner == 512) {
				fileUploads.remove(key);
				serverUploads.remove(key);
				// For 512 the extras are read as extras[0] a Boolean telling whether the work was
				// published as a chorus and extras[1] an Integer id, stored in publish_chorus_id
				// or recording_id together with the state.
				if (extras != null && extras.length > 0) {
					if (database == null) {
						database = new RecordingsDatabase(this.account);
					}
					boolean publishedAsChorus = (Boolean) extras[0];
					SQLiteDatabase db = database.getWritableDatabase();
					if (db != null) {
						ContentValues values = new ContentValues();
						values.put(
								RecordingsDatabase.recordingColumns[RecordingsDatabase.uploadProgressIndex],
								Integer.valueOf(state));
						if (publishedAsChorus) {
							values.put(
									RecordingsDatabase.recordingColumns[RecordingsDatabase.publishChorusIdIndex],
									(Integer) extras[1]);
						} else {
							values.put(
									RecordingsDatabase.recordingColumns[RecordingsDatabase.recordingIdIndex],
									(Integer) extras[1]);
						}
						// The method itself is not synchronized, so this row update takes the
						// manager lock here; the other branches touch the maps and dirtyKeys
						// without it.
						synchronized (RecordingsManager.this) {
							db.updateWithOnConflict(
									"recordings",
									values,
									RecordingsDatabase.recordingColumns[RecordingsDatabase.keyIndex]
											+ "=?",
									new String[] { String.valueOf(key) },
									SQLiteDatabase.CONFLICT_REPLACE);
						}
					} else {
						markDirty(key);
					}
				} else {
					// With no extras the whole list is saved instead, with either a full or a
					// dirty-key pass depending on needsFullSave.
					saveToDatabase();
				}
			} else if (owner == 2048) {
				// Both maps are checked here, unlike the either-or lookups in the cancel methods,
				// so any task for the key is stopped.
				RecordingUploadingTask f = fileUploads.get(key);
				if (f != null) {
					f.cancelUpload();
					fileUploads.remove(key);
				}
				RecordingUploadTask s = serverUploads.get(key);
				if (s != null) {
					s.cancelUpload();
					serverUploads.remove(key);
				}
				markDirty(key);
			} else {
				markDirty(key);
			}
		}
	}

	/**
	 * Returns whatever taskStates holds for the key.
	 */
	public synchronized int getProgress(String key) {
		return taskStates.getValue(key);
	}

	/**
	 * Listeners are called inline on the main thread. From any other thread a ProgressNotifier is
	 * posted to the main looper, which calls the listeners registered when it runs.
	 */
	private void notifyProgress(final String key, final int progressState,
			final int progressValue) {
		// The listener count is read once; the ProgressNotifier gets that count at posting time.
		if (progressListeners == null || progressListeners.size() == 0)
			return;
		int size = progressListeners.size();
		if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
			for (int i = 0; i < size; ++i) {
				progressListeners.get(i).onTaskProgress(key, progressState,
						progressValue);
			}
		} else {
			mainHandler.post(new ProgressNotifier(this, size, key,
					progressState, progressValue));
		}
	}

	/**
	 * Null and listeners already present by equals are ignored, so registering the same listener
	 * twice gives one callback per change.
	 */
	public void addTaskProgressListener(TaskProgressListener l) {
		if (l == null)
			return;
		if (progressListeners == null) {
			progressListeners = new ArrayList<TaskProgressListener>();
		}
		if (!progressListeners.contains(l)) {
			progressListeners.add(l);
		}
	}

	public void clearProgressListeners() {
		if (progressListeners != null) {
			progressListeners.clear();
		}
	}

	private static final String TAG_ROOT = "LocalRecordings";

	private static final String TAG_CHILD = "LocalRecording";

	private static final String ATTR_COUNT = "totalCount";

	private final static String ATTR_PROGRESS = "progress";

	private final static String ATTR_ACCOMPANY_ID = "accompanyId";

	private final static String ATTR_ACCOMPANY_NO = "accompanyNo";

	private final static String ATTR_USER_ID = "userId";
	
	private final static String ATTR_USER_NICKNAME = "userNickName";

	private final static String ATTR_SONG_ID = "songId";

	private final static String ATTR_SONG_NAME = "songName";

	private final static String ATTR_SONG_IS_SHARE = "isShared";

	private final static String ATTR_SONG_TIME = "recordingTime";

	private final static String ATTR_SONG_ORIGIN = "songOrigin";

	private final static String ATTR_SONG_PATH = "songPath";

	private final static String ATTR_MIN_PHOTO_PATH = "minPhotoPath";

	private final static String ATTR_MAX_PHTOTP_PATH = "maxPhtotoPath";

	private final static String ATTR_RECORD_DURATION = "recordDuration";

	private final static String ATTR_ISSTBRECORD = "isSTBRecord";

	private final static String ATTR_UPLOAD_REMARK = "uploadRemark";
	
	private final static String ATTR_DOG_INFO = "dogInfo";

	private static boolean upgraded = false;
	private static boolean needsFullSave = false;

	/**
	 * dirtyKeys is a HashMap, so a null key, as deleteRecordingsFromDb passes, is stored like any
	 * other.
	 */
	private void markDirty(String key) {
		dirtyKeys.put(key, true);
	}

	/**
	 * Returns true once per marking: the entry is removed as it is read, so a second call gives
	 * false until the key is marked again.
	 */
	private boolean consumeDirty(String key) {
		Boolean existing = dirtyKeys.get(key);
		dirtyKeys.remove(key);
		return existing == null ? false : existing;
	}

	/**
	 * Returns false and changes nothing when the file is missing. Otherwise it asks AppCleanup for
	 * a new player, tells listeners the old key ended with -1, then records the new key as playing
	 * and not paused.
	 */
	public boolean playRecording(ZuopinEntity item) {
		boolean result = false;
		String account = (null == this.account || "".equals(this.account)) ? "defaultUser"
				: this.account;
		File parent = item.isSTBRecord() ? SongFileScanner.mp3Dir : new File(
				StoragePaths.recordingsDir, account);
		File path = new File(parent, item.getMusicPath());
		if (path.exists()) {
			player = AppCleanup.startFilePlayback(KtvDarenApplication.application,
					path.getParentFile(), path.getName(), 0,
					0, 0L);
			if (playingKey != null && playbackListeners != null) {
				int count = playbackListeners.size();
				if (count != 0) {
					for (int i = 0; i < count; ++i) {
						playbackListeners.get(i).onPlaybackChanged(playingKey,
								-1);
					}
				}
			}
			player.addListener(new PlayProgressListener(this));
			player.resume();
			playingKey = item.getLocalKey();
			paused = false;
			pausedByUser = false;
			result = true;
		}
		return result;
	}

	/**
	 * Gives the remaining time rather than the elapsed one: duration 200000 and position 50000
	 * return 150000. -1 means the key is not the one playing or there is no player.
	 */
	public int getPlaybackPosition(String key) {
		if (playingKey == null || !key.equals(playingKey) || player == null)
			return -1;
		return player.getDuration() - player.getCurrentPosition();
	}

	/**
	 * Stops the player but keeps both it and playingKey, so isPaused becomes true for that key and
	 * resumePlayback can continue it; returns the key, or null when there is no player.
	 */
	public String stopPlayback(boolean byUser) {
		if (player != null) {
			player.stop();
			paused = true;
			pausedByUser = byUser;
			return playingKey;
		}
		return null;
	}

	/**
	 * Listeners get -1 for the key before it is cleared, so they learn which item stopped.
	 */
	public void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
			if (playbackListeners != null) {
				int count = playbackListeners.size();
				if (count != 0) {
					for (int i = 0; i < count; ++i) {
						playbackListeners.get(i).onPlaybackChanged(playingKey,
								-1);
					}
				}
			}
			playingKey = null;
		}
	}

	/**
	 * Resumes only the key recorded in playingKey; any other key leaves playback as it is.
	 */
	public void resumePlayback(String key) {
		if (player != null && key.equals(playingKey)) {
			player.resume();
			paused = false;
			pausedByUser = false;
		}
	}

	public void addPlaybackListener(PlaybackListener l) {
		if (l == null)
			return;
		if (playbackListeners == null) {
			playbackListeners = new ArrayList<>();
		}
		if (!playbackListeners.contains(l)) {
			playbackListeners.add(l);
		}
	}

	public void clearPlaybackListeners() {
		if (playbackListeners != null) {
			playbackListeners.clear();
		}
	}

	public boolean isPlaying(String key) {
		return playingKey != null && key != null && key.equals(playingKey);
	}

	/**
	 * Paused requires that the key is also the playing key; isPausedByUser additionally requires
	 * that the last stop was made with byUser set.
	 */
	public boolean isPaused(String key) {
		return isPlaying(key) && paused;
	}

	public boolean isPausedByUser(String key) {
		return isPaused(key) && pausedByUser;
	}

	/**
	 * True only when the owner code of the stored state is 512.
	 */
	public boolean isUploadFinished(String key) {
		return ResourceOwnerTable.highByte(getProgress(key)) == 512;
	}

	/**
	 * False in the state isSpecialMode reports; otherwise any owner code except 0 and 512 counts,
	 * so a key with owner 1024 or 8192 also returns true.
	 */
	public boolean isUploading(String key) {
		if (ResourceOwnerTable.isSpecialMode(taskStates.getValue(key)))
			return false;
		int owner = ResourceOwnerTable.highByte(getProgress(key));
		return owner != 0 && owner != 512;
	}

	/**
	 * Returns false only when the database is missing or read-only; every other path, including a
	 * caught exception, returns true, and that result decides whether saveRecordingsInfo falls
	 * back to XML.
	 */
	private boolean saveToDatabase() {
		if (database == null) {
			database = new RecordingsDatabase(this.account);
		}
		SQLiteDatabase db = database.getWritableDatabase();
		if (db == null || db.isReadOnly())
			return false;
		int count = recordingList.getAllCount();
		ContentValues values = new ContentValues();
		db.beginTransaction();
		try {
			// A full pass, requested by onCreate through needsFullSave, inserts or replaces a row
			// for every listed item with its current state, walking from the end of the list.
			if (needsFullSave) {
				for (int i = count; i-- > 0;) {
					ZuopinEntity item = recordingList.getAllItem(i);
					if (item == null)
						continue;
					String key = item.getLocalKey();
					if (key == null || "".equals(key))
						continue;
					values = RecordingsDatabase.toRecordingValues(
							taskStates.getValue(key), key, item, values);
					db.insertWithOnConflict(
							"recordings", null, values,
							SQLiteDatabase.CONFLICT_REPLACE);
				}
				needsFullSave = false;
			} else {
				// The incremental pass writes only keys marked dirty; each row is rebuilt from the
				// entity and its state, so one dirty mark refreshes every column.
				for (int i = 0; i < count; ++i) {
					ZuopinEntity item = recordingList.getAllItem(i);
					if (item == null)
						continue;
					String key = item.getLocalKey();
					if (key == null || "".equals(key))
						continue;
					// The mark is consumed before the write, so a key whose write then fails is
					// not retried by later saves unless it is marked again.
					if (!consumeDirty(key))
						continue;
					values = RecordingsDatabase.toRecordingValues(
							taskStates.getValue(key), key, item, values);
					try {
						db.updateWithOnConflict(
								"recordings",
								values,
								RecordingsDatabase.recordingColumns[RecordingsDatabase.keyIndex]
										+ "=?", new String[] { key },
								SQLiteDatabase.CONFLICT_REPLACE);
					} catch (Exception ex) {
						// The insert runs only when the update throws; an update that matches no
						// row does not throw and leaves the key without a row.
						db.insertWithOnConflict(
								"recordings", null,
								values, SQLiteDatabase.CONFLICT_REPLACE);
					}

				}
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Returns false, asking the caller to use the XML file, only when the database cannot be
	 * opened or was just created. It returns true when the account folder cannot be made and when
	 * the query gives no cursor, leaving the list as it was.
	 */
	private boolean loadFromDatabase() {
		File sd = new File(StoragePaths.recordingsDir, this.account);
		if (!sd.exists()) {
			if (!sd.mkdirs())
				return true;
		}
		if (database == null) {
			database = new RecordingsDatabase(this.account);
		}
		SQLiteDatabase db = database.getWritableDatabase();
		if (db == null)
			return false;
		// needsFullSave is still true right after onCreate, so a fresh database reports failure;
		// loadRecordingsInfo then reads the XML file and copies its items into the new database.
		if (needsFullSave) {
			upgraded = false;
			return false;
		}
		Cursor recordingsCursor = null;
		try {
			// Rows come newest first by rowid, and entityFromCursor reads columns by fixed index,
			// so this query must keep the null projection, which returns every column in table
			// order.
			recordingsCursor = db.query("recordings",
					null, null, null, null, null, "rowid DESC");
			if (recordingsCursor == null) {
				upgraded = false;
				return true;
			}
			// The array is sized by the row count; num counts only rows that produced an entity,
			// since rows with a null or empty key come back as null.
			int limit = recordingsCursor.getCount();
			ZuopinEntity[] items = new ZuopinEntity[limit];
			HashMap<String, Integer> states = new HashMap<>();
			int[] stateHolder = new int[1];
			recordingsCursor.moveToFirst();
			int num = 0;
			while (!recordingsCursor.isAfterLast() && num < limit) {
				ZuopinEntity item = RecordingsDatabase.entityFromCursor(
						recordingsCursor, stateHolder);
				if (item != null) {
					items[num++] = item;
					// Migration runs before the owner check, so a migrated state is what gets
					// registered.
					stateHolder[0] = applyMigration(item, stateHolder[0]);
					if (ResourceOwnerTable.highByte(stateHolder[0]) != 0) {
						states.put(item.getLocalKey(), stateHolder[0]);
					}
				}
				recordingsCursor.moveToNext();
			}
			// States and the list are replaced only after every row was read; an exception while
			// reading skips straight to the catch and leaves both as they were.
			taskStates.clear();
			Integer tmp = null;
			for (int i = 0; i < num; ++i) {
				ZuopinEntity tmpe = items[i];
				if (tmpe == null)
					continue;
				tmp = states.get(tmpe.getLocalKey());
				if (tmp == null)
					continue;
				taskStates.acquireAs(tmpe.getLocalKey(), tmp);
			}
			recordingList.clearItems();
			recordingList.addItemArray(items, num);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (recordingsCursor != null) {
				recordingsCursor.close();
			}
		}
		// onOpen sets upgraded on each open of the database, so applyMigration acts only during
		// the first load after an open.
		upgraded = false;
		return true;
	}

	/**
	 * Within that first load, owner 256 becomes 1024 and owner 16384 becomes 12288, keeping the
	 * lowByte part and marking the key dirty so the next save stores it; for example a row saved
	 * with owner 256 loads with owner 1024, which resumeUpload accepts.
	 */
	private int applyMigration(ZuopinEntity item, int state) {
		final int headByte = ResourceOwnerTable.highByte(state);
		if (upgraded) {
			if (headByte == 256) {
				markDirty(item.getLocalKey());
				state = ResourceOwnerTable.combine(1024,
						ResourceOwnerTable.lowByte(state));
			} else if (headByte == 16384) {
				markDirty(item.getLocalKey());
				state = ResourceOwnerTable.combine(12288,
						ResourceOwnerTable.lowByte(state));
			}
		}
		return state;
	}

	/**
	 * Runs on its own HandlerThread. Message 0 saves without forcing and reschedules itself 60000
	 * ms later; message 1 drops pending saves, quits the thread and forgets the context. The
	 * manager is reached through getInstance, and only the application context is kept.
	 */
	static class AutoSaveHandler extends Handler {
		private HandlerThread thread;
		private Context context;

		public AutoSaveHandler(HandlerThread thread, Context context) {
			super(thread.getLooper());
			this.thread = thread;
			this.context = context.getApplicationContext();
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (this.context != null) {
					RecordingsManager.getInstance().saveRecordingsInfo(
							this.context, false);
				}
				sendEmptyMessageDelayed(0, 60000);
			} else if (1 == msg.what) {
				this.removeMessages(0);
				if (thread != null) {
					thread.quit();
					thread = null;
				}
				context = null;
			}
		}
	}

	/**
	 * The first save happens 60000 ms after the start, and a second call while autoSaveThread is
	 * set starts nothing.
	 */
	public void startAutoSave(Context context) {
		if (autoSaveThread == null) {
			autoSaveThread = new HandlerThread("luyin-infos-auto-save");
			autoSaveThread.start();
			autoSaveHandler = new AutoSaveHandler(autoSaveThread, context);
			autoSaveHandler.sendEmptyMessageDelayed(0, 60000);
		}
	}

	/**
	 * Message 1 is handled on the save thread after messages already queued ahead of it, so a save
	 * in progress ends before the thread quits.
	 */
	public void stopAutoSave() {
		if (autoSaveHandler != null) {
			autoSaveHandler.sendEmptyMessage(1);
			autoSaveHandler = null;
		}
	}

	/**
	 * Listeners are cleared first, so the state changes caused by cancelling uploads and stopping
	 * the mixer reach no listener; the final save runs before the database is closed.
	 */
	public void releaseAll(Context context) {
		clearProgressListeners();
		clearPlaybackListeners();
		cancelAllUploads();
		// With false the stopped item is left with owner 8192, which startPendingRecording picks
		// up next time.
		stopRecording(false);
		stopAutoSave();
		saveRecordingsInfo(context, false);
		if (database != null) {
			database.close();
			database = null;
		}
	}

	public ZuopinEntity getCurrentEntity() {
		return currentEntity;
	}

	public void setCurrentEntity(ZuopinEntity currentEntity) {
		this.currentEntity = currentEntity;
	}

	/**
	 * Reloads the app state into LocationHolder.appState as a side effect and turns the seconds
	 * limit into milliseconds: a limit of 90 gives 90000, and no network config gives 60000.
	 */
	public int getSaveIntervalMillis(Context context) {
		SharedPrefsConfig configer = new SharedPrefsConfig(context);
		LocationHolder.appState = configer.loadAppState();
		final ClientConfig cc = LocationHolder.appState.getNetworkConfig();
		return cc == null ? 60000 : (cc.getMusicTimeLimit() * 1000);
	}

	/**
	 * Only 1, 2 and 3 are taken from the config; a missing config or any other value, such as 5,
	 * gives mode 2.
	 */
	public int getUploadMode(Context context) {
		SharedPrefsConfig configer = new SharedPrefsConfig(context);
		LocationHolder.appState = configer.loadAppState();

		final ClientConfig cc = LocationHolder.appState.getNetworkConfig();
		int mode = 2;
		if (cc != null) {
			final int way = cc.getMusicUpWay();
			if (way == 3 || way == 1 || way == 2) {
				mode = way;
			}
		}
		return mode;
	}

	/**
	 * Everything is stopped and saved under the old account before setAccount changes it. The new
	 * account comes from AccountManager's current user; if there is none, the old account stays
	 * active with its list still loaded.
	 */
	public void switchAccount(Context context, String username) {
		cancelAllUploads();
		stopRecording(false);
		releasePlayer();
		saveRecordingsInfo(context, false);
		UserInfoEntity currentUser = AccountManager.getInstance()
				.getCurrentUser(KtvDarenApplication.application);
		if (null != currentUser) {
			userId = currentUser.getUserid();
			this.setAccount(currentUser.getUsername());
			loadRecordingsInfo(context);
			startPendingRecording();
		}
	}

	/**
	 * XML is written only when saveToDatabase returns false, which means the database is missing
	 * or read-only.
	 */
	public synchronized void saveRecordingsInfo(Context context,
			boolean forceSave) {
		if (null == this.account || "defaultUser".equals(this.account)) {
			Logger2.log("RecordingsManager",
					"serializeRecordsInfo: will call setCurAccountNumber because it is null");
			this.setAccount(AccountManager.getInstance().getCurrentUsername(
					KtvDarenApplication.application));
		}
		if (saveToDatabase())
			return;

		if (context == null)
			return;
		int count = recordingList.getAllCount();
		int saved = getSavedCount(context);
		// Without forceSave the XML is written only when the list size equals the totalCount in
		// the existing file; with no file that count is 0, so an unforced save of three items
		// writes nothing.
		if (count != saved && !forceSave) {
			return;
		}
		/*
		 * fall back to an XML file in the app's private storage
		 */
		XmlSerializer ser = Xml.newSerializer();
		// The document is built in memory and written with writeUTF, which rejects text longer
		// than 65535 encoded bytes with an UTFDataFormatException caught by the IOException
		// handler below.
		StringWriter writer = new StringWriter();
		try {
			ser.setOutput(writer);
			ser.startDocument("UTF-8", true);
			ser.startTag("", TAG_ROOT);
			// The count includes list slots whose item is null, which the loop below skips, and
			// getSavedCount later compares against this number.
			ser.attribute("", ATTR_COUNT, "" + count);
			for (int i = 0; i < count; ++i) {
				ZuopinEntity item = recordingList.getAllItem(i);
				if (item == null)
					continue;
				ser.startTag("", TAG_CHILD);
				// The whole combined state int is stored, so loadRecordingsInfo can migrate it and
				// restore the owner code.
				ser.attribute("", ATTR_PROGRESS,
						"" + taskStates.getValue(item.getLocalKey()));
				ser.attribute("", ATTR_USER_ID, "" + item.getUserID());
				ser.attribute(
						"",
						ATTR_USER_NICKNAME,
						item.getUserNickName() == null ? "" : item
								.getUserNickName());
				ser.attribute("", ATTR_SONG_ID, "" + item.getSongID());
				ser.attribute("", ATTR_ACCOMPANY_ID, "" + item.getAccompanyId());
				ser.attribute(
						"",
						ATTR_ACCOMPANY_NO,
						item.getAccompanyNo() == null ? "" : item
								.getAccompanyNo());

				ser.attribute("", ATTR_SONG_NAME,
						item.getSongName() == null ? "" : item.getSongName());
				ser.attribute("", ATTR_SONG_PATH,
						item.getMusicPath() == null ? "" : item.getMusicPath());
				ser.attribute("", ATTR_SONG_IS_SHARE,
						"" + item.getIsSongShare());
				ser.attribute("", ATTR_SONG_TIME,
						item.getSongRocordTime() == null ? ""
								: item.getSongRocordTime());
				ser.attribute("", ATTR_SONG_ORIGIN,
						item.getSongOrigin() == null ? "" : item
								.getSongOrigin());
				// uploadRemark is written only when present, so a missing remark loads as null.
				if (item.getUploadRemark() != null)
					ser.attribute("", ATTR_UPLOAD_REMARK, item.getUploadRemark());
				// isSTBRecord is written for every item, and dogInfo only for STB records that
				// have it.
				if (item.isSTBRecord()) {
					ser.attribute("", ATTR_ISSTBRECORD, String.valueOf(true));
					String dogInfo = item.getDogInfo();
					if (dogInfo != null)
						ser.attribute("", ATTR_DOG_INFO, dogInfo);
				} else
					ser.attribute("", ATTR_ISSTBRECORD, String.valueOf(false));
				ser.attribute("", ATTR_MIN_PHOTO_PATH,
						item.getMinPhotoPath() == null ? "" : item
								.getMinPhotoPath());
				ser.attribute("", ATTR_MAX_PHTOTP_PATH,
						item.getMaxPhotoPath() == null ? "" : item
								.getMaxPhotoPath());
				ser.attribute("", ATTR_RECORD_DURATION, ""
						+ item.getMusicTime());

				ser.endTag("", TAG_CHILD);
			}
			ser.endTag("", TAG_ROOT);
			ser.endDocument();
			String dbData = writer.toString();
			File dbDir = context.getDir("LocalData", Context.MODE_PRIVATE);
			// The file is "localRecordings" plus the trimmed account name in the private
			// "LocalData" folder; getSavedCount and loadRecordingsInfo build the same name.
			File dbFile = new File(dbDir, SHARE_KEY_PRE + this.account.trim());
			Logger2.log("RecordingsManager",
					"serializeRecordsInfo: will save to account " + this.account);
			DataOutputStream dout = new DataOutputStream(new FileOutputStream(
					dbFile));
			dout.writeUTF(dbData);
			dout.close();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private final static String SHARE_KEY_PRE = "localRecordings";

	/**
	 * Returns the root element's totalCount, or 0 when the file is missing, cannot be read or
	 * parsed, or the attribute is absent or not a number.
	 */
	private int getSavedCount(Context context) {
		int result = 0;
		if (null == this.account || "defaultUser".equals(this.account)) {
			Logger2.log("RecordingsManager",
					"getSavedCount: will call setCurAccountNumber because it is null");
			this.setAccount(AccountManager.getInstance().getCurrentUsername(
					KtvDarenApplication.application));
		}
		File dbDir = context.getDir("LocalData", Context.MODE_PRIVATE);
		File dbFile = new File(dbDir, SHARE_KEY_PRE + this.account.trim());
		if (!dbFile.exists())
			return result;
		DataInputStream din = null;
		try {
			din = new DataInputStream(new FileInputStream(dbFile));
			XmlPullParser xpParser = Xml.newPullParser();
			final String dbData = din.readUTF();
			xpParser.setInput(new StringReader(dbData));
			int eType = xpParser.getEventType();
			while (eType != XmlPullParser.END_DOCUMENT) {
				if (eType == XmlPullParser.START_TAG) {
					if (TAG_ROOT.equals(xpParser.getName())) {
						String countStr = xpParser.getAttributeValue("",
								ATTR_COUNT);
						if (countStr != null) {
							try {
								result = Integer.parseInt(countStr);
							} catch (NumberFormatException e) {
								// an unreadable count is treated as zero
							}
							// The scan stops at the first root element that has a count attribute.
							break;
						}
					}
				}
				eType = xpParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (din != null)
				try {
					din.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return result;
	}

	/**
	 * The XML file is read only when loadFromDatabase returns false; a missing file then empties
	 * both the list and the states.
	 */
	public synchronized void loadRecordingsInfo(Context context) {
		if (null == this.account || "defaultUser".equals(this.account)) {
			this.setAccount(AccountManager.getInstance().getCurrentUsername(
					KtvDarenApplication.application));
		}
		if (loadFromDatabase())
			return;
		if (context == null)
			return;
		Logger2.log("RecordingsManager", "load from sdcard failed, load from internal");

		File dbDir = context.getDir("LocalData", Context.MODE_PRIVATE);
		File dbFile = new File(dbDir, SHARE_KEY_PRE + this.account.trim());
		if (!dbFile.exists()) {
			recordingList.clearItems();
			taskStates.clear();
			return;
		}
		// Used at each item's end tag to check that a non-STB recording's file still exists.
		File sdDir = new File(StoragePaths.recordingsDir, this.account.trim());
		DataInputStream din = null;
		ArrayList<ZuopinEntity> tmpList = new ArrayList<ZuopinEntity>();
		HashMap<String, Integer> states = new HashMap<>();
		try {
			din = new DataInputStream(new FileInputStream(dbFile));
			XmlPullParser xpParser = Xml.newPullParser();
			final String dbData = din.readUTF();
			xpParser.setInput(new StringReader(dbData));
			int eType = xpParser.getEventType();
			String attr = null;
			int progress = 0;
			ZuopinEntity item = null;
			boolean done = false;
			while (eType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eType) {
				case XmlPullParser.START_DOCUMENT:
					eType = xpParser.next();
					break;
				case XmlPullParser.START_TAG:
					final String tag = xpParser.getName();
					if (TAG_ROOT.equals(tag)) {
						eType = xpParser.next();
					} else if (TAG_CHILD.equals(tag)) {
						// All attributes are read inside one try; if any read throws, the
						// remaining setters are skipped and the partly filled item is still judged
						// at its end tag.
						item = new ZuopinEntity();
						try {
							attr = xpParser.getAttributeValue("", ATTR_PROGRESS);
							progress = attr == null ? 0 : Integer
									.parseInt(attr);

							attr = xpParser.getAttributeValue("", ATTR_USER_ID);
							item.setUserID(attr == null ? 0 : Integer
									.parseInt(attr));

							attr = xpParser.getAttributeValue("", ATTR_USER_NICKNAME);
							item.setUserNickName(attr == null ? "" : attr);
							
							attr = xpParser.getAttributeValue("",
									ATTR_ACCOMPANY_ID);
							item.setAccompanyId(attr == null ? 0 : Integer
									.parseInt(attr));

							attr = xpParser.getAttributeValue("",
									ATTR_ACCOMPANY_NO);
							item.setAccompanyNo(attr == null ? "" : attr);

							attr = xpParser.getAttributeValue("", ATTR_SONG_ID);
							item.setSongID(attr == null ? 0 : Integer
									.parseInt(attr));

							attr = xpParser.getAttributeValue("",
									ATTR_SONG_NAME);
							item.setSongName(attr == null ? "" : attr);

							attr = xpParser.getAttributeValue("",
									ATTR_SONG_PATH);
							item.setMusicPath(attr == null ? "" : attr);

							attr = xpParser.getAttributeValue("",
									ATTR_SONG_IS_SHARE);
							// A missing isShared attribute defaults to 1, while the other numeric
							// attributes default to 0.
							item.setIsSongShare(attr == null ? 1
									: Integer.parseInt(attr));

							attr = xpParser
									.getAttributeValue("", ATTR_SONG_TIME);
							item.setSongRocordTime(attr == null ? "" : attr);

							attr = xpParser.getAttributeValue("",
									ATTR_SONG_ORIGIN);
							item.setSongOrigin(attr == null ? "" : attr);

							attr = xpParser.getAttributeValue("",
									ATTR_ISSTBRECORD);
							if (attr.equals(String.valueOf(true))) {
								item.setSTBRecord(true);
								attr = xpParser.getAttributeValue("",
										ATTR_DOG_INFO);
								item.setDogInfo(attr);
							}

							attr = xpParser.getAttributeValue("",
									ATTR_MIN_PHOTO_PATH);
							item.setMinPhotoPath(attr == null ? "" : attr);

							attr = xpParser.getAttributeValue("",
									ATTR_MAX_PHTOTP_PATH);
							item.setMaxPhotoPath(attr == null ? "" : attr);
							attr = xpParser.getAttributeValue("",
									ATTR_RECORD_DURATION);
							item.setMusicTime(attr == null ? 0 : Long
									.parseLong(attr));
							attr = xpParser.getAttributeValue("",
									ATTR_UPLOAD_REMARK);
							item.setUploadRemark(attr);
						} catch (Exception ex) {
						}
						eType = xpParser.next();
					} else {
						eType = xpParser.next();
					}
					break;
				case XmlPullParser.END_TAG:
					final String endTag = xpParser.getName();
					if (TAG_ROOT.equals(endTag)) {
						done = true;
					} else if (TAG_CHILD.equals(endTag) && item != null) {
						// An item is kept when external storage is not mounted, since its file
						// cannot be checked then, or when its file exists; otherwise it is dropped
						// together with its state.
						File tmp = item.isSTBRecord() ? SongFileScanner.mp3Dir
								: sdDir;
						File songFile = new File(tmp, item.getMusicPath());
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)
								|| songFile.exists()) {
							tmpList.add(item);
							// progress still holds the value read at this item's start tag, since
							// no other child start tag comes between them.
							progress = applyMigration(item, progress);
							if (ResourceOwnerTable.highByte(progress) != 0) {
								states.put(item.getLocalKey(), progress);
							}
						}
					}
					eType = xpParser.next();
					break;
				default:
					eType = xpParser.next();
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (din != null)
				try {
					din.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// States are registered only for items that passed the file check, because states was
		// filled only for them.
		taskStates.clear();
		Integer tmp = null;
		for (int i = 0; i < tmpList.size(); ++i) {
			ZuopinEntity tmpe = tmpList.get(i);
			if (tmpe == null)
				continue;
			tmp = states.get(tmpe.getLocalKey());
			if (tmp != null) {
				taskStates.acquireAs(tmpe.getLocalKey(), tmp);
			}
		}

		Logger2.log("RecordingsManager", "loadRecordinginfos: " + tmpList.size()
				+ " items has been loaded");
		recordingList.clearItems();
		recordingList.addItems(tmpList);
		tmpList.clear();
		states.clear();
		// needsFullSave still being true means the database was just created and loadFromDatabase
		// declined, so the items loaded from XML are copied into it; on any thread other than id 1
		// the save waits 500 ms first.
		if (needsFullSave) {
			if (Thread.currentThread().getId() == 1) {
				saveToDatabase();
			} else {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				saveToDatabase();
			}
		}
	}

	/**
	 * A duplicate needs both the same music path and the same STB flag, so the same file name is
	 * accepted once as an STB record and once as an app recording.
	 */
	private boolean hasSameMusic(ZuopinEntity tmpEntity) {
		if (tmpEntity == null || recordingList == null)
			return false;
		final int size = recordingList.getAllCount();
		String songPath;
		for (int i = 0; i < size; ++i) {
			songPath = recordingList.getAllItem(i).getMusicPath();
			boolean isSTBRecord = recordingList.getAllItem(i).isSTBRecord();
			if (songPath != null && songPath.equals(tmpEntity.getMusicPath())
					&& isSTBRecord == tmpEntity.isSTBRecord()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false when the mp3 folder is unavailable, the scan gives null or nothing, or every
	 * scanned song is already listed; new songs are added to the adapter only, and no database row
	 * is written here.
	 */
	public synchronized boolean importStbRecords() {
		if (!SongFileScanner.isMp3DirAvailable())
			return false;
		List<ZuopinEntity> result = SongFileScanner.scanSongs();
		if (result == null)
			return false;
		final int size = result.size();
		if (size == 0)
			return false;
		ArrayList<ZuopinEntity> resultList = new ArrayList<ZuopinEntity>();
		ZuopinEntity tmpEntity;
		for (int i = 0; i < size; ++i) {
			tmpEntity = result.get(i);
			if (tmpEntity != null) {
				if (!hasSameMusic(tmpEntity)) {
					resultList.add(tmpEntity);
				}
			}
		}
		if (resultList.size() > 0) {
			recordingList.addItems(resultList);
			return true;
		}
		return false;
	}

	/**
	 * The schema is kept as parallel arrays of column names and SQL types whose index constants
	 * are also the cursor column positions. ALTER TABLE ADD COLUMN appends at the end, so a new
	 * column must go at the end of its array and be added in index order in onUpgrade.
	 */
	public static class RecordingsDatabase extends DatabaseHelper {
		public static final String[] recordingColumns;
		public static final String[] recordingTypes;
		public static final String[] taskColumns;
		public static final String[] taskTypes;
		public static final int keyIndex;
		public static final int userIdIndex;
		public static final int userNameIndex;
		public static final int titleIndex;
		public static final int recordingIdIndex;
		public static final int recordingPathIndex;
		public static final int accompanyIdIndex;
		public static final int accompanyNoIndex;
		public static final int isSharedIndex;
		public static final int recordingTimeIndex;
		public static final int originIndex;
		public static final int isStbRecordIndex;
		public static final int dogInfoIndex;
		public static final int minPathIndex;
		public static final int maxPathIndex;
		public static final int durationIndex;
		public static final int uploadRemarkIndex;
		public static final int uploadProgressIndex;
		public static final int willPublicChorusIndex;
		public static final int chorusTitleIndex;
		public static final int isChorusPublicIndex;
		public static final int chorusInvitedIdsIndex;
		public static final int publishChorusIdIndex;
		public static final int isChorusIndex;
		public static final int chorusSourceIdIndex;
		public static final int chorusSourceUserIdIndex;
		public static final int amplifyHeadRoomIndex;
		public static final int uploadDestinationIndex;
		public static final int quanpinIndex;
		public static final int jianpinIndex;
		public static final int accompanyTypeIndex;
		public static final String createRecordingsSql;
		public static final int taskKeyIndex;
		public static final int recordVolIndex;
		public static final int reverbOnIndex;
		public static final int taskIsChorusIndex;
		public static final int recordDelayIndex;
		public static final int uploadOnFinishedIndex;
		public static final int procProgressIndex;
		public static final int outFileLenIndex;
		public static final int sampleRateIndex;
		public static final int sampleSizeIndex;
		public static final int channelCountIndex;
		public static final int accompanyVolIndex;
		public static final int reverbSettingIndex;
		public static final int eqSettingIndex;
		public static final String createProcTasksSql;

		static {
			// column is used only by the proc_tasks loop; the recordings loop has its own counter.
			int column = 0;
			// Array sizes and the loop bounds 31/30 and 14/13 below must change together when a
			// column is added, along with the version passed to DatabaseHelper and a new onUpgrade
			// step.
			recordingColumns = new String[31];
			recordingTypes = new String[31];
			taskColumns = new String[14];
			taskTypes = new String[14];
			keyIndex = 0;
			recordingColumns[keyIndex] = "key";
			// The UNIQUE constraint on key is what makes the CONFLICT_REPLACE inserts replace the
			// existing row for a key instead of adding another.
			recordingTypes[keyIndex] = "TEXT UNIQUE";
			userIdIndex = 1;
			recordingColumns[userIdIndex] = "user_id";
			recordingTypes[userIdIndex] = "INTEGER";
			userNameIndex = 2;
			recordingColumns[userNameIndex] = "user_NAME";
			recordingTypes[userNameIndex] = "TEXT";
			titleIndex = 3;
			recordingColumns[titleIndex] = "title";
			recordingTypes[titleIndex] = "TEXT";
			recordingIdIndex = 4;
			recordingColumns[recordingIdIndex] = "recording_id";
			recordingTypes[recordingIdIndex] = "INTEGER";
			recordingPathIndex = 5;
			recordingColumns[recordingPathIndex] = "recording_path";
			recordingTypes[recordingPathIndex] = "TEXT";
			accompanyIdIndex = 6;
			recordingColumns[accompanyIdIndex] = "accompany_id";
			recordingTypes[accompanyIdIndex] = "INTEGER";
			accompanyNoIndex = 7;
			recordingColumns[accompanyNoIndex] = "accompany_no";
			recordingTypes[accompanyNoIndex] = "TEXT";
			isSharedIndex = 8;
			recordingColumns[isSharedIndex] = "is_shared";
			recordingTypes[isSharedIndex] = "INTEGER";
			recordingTimeIndex = 9;
			recordingColumns[recordingTimeIndex] = "recording_time";
			recordingTypes[recordingTimeIndex] = "TEXT";
			originIndex = 10;
			recordingColumns[originIndex] = "origin";
			recordingTypes[originIndex] = "TEXT";
			isStbRecordIndex = 11;
			recordingColumns[isStbRecordIndex] = "is_stb_record";
			recordingTypes[isStbRecordIndex] = "INTEGER";
			dogInfoIndex = 12;
			recordingColumns[dogInfoIndex] = "dog_info";
			recordingTypes[dogInfoIndex] = "TEXT";
			minPathIndex = 13;
			recordingColumns[minPathIndex] = "min_path";
			recordingTypes[minPathIndex] = "TEXT";
			maxPathIndex = 14;
			recordingColumns[maxPathIndex] = "max_path";
			recordingTypes[maxPathIndex] = "TEXT";
			durationIndex = 15;
			recordingColumns[durationIndex] = "duration";
			recordingTypes[durationIndex] = "INTEGER";
			uploadRemarkIndex = 16;
			recordingColumns[uploadRemarkIndex] = "upload_remark";
			recordingTypes[uploadRemarkIndex] = "TEXT";
			uploadProgressIndex = 17;
			recordingColumns[uploadProgressIndex] = "upload_progress";
			recordingTypes[uploadProgressIndex] = "INTEGER";
			willPublicChorusIndex = 18;
			recordingColumns[willPublicChorusIndex] = "will_public_as_chorus";
			recordingTypes[willPublicChorusIndex] = "INTEGER";
			chorusTitleIndex = 19;
			recordingColumns[chorusTitleIndex] = "chorus_title";
			recordingTypes[chorusTitleIndex] = "TEXT";
			isChorusPublicIndex = 20;
			recordingColumns[isChorusPublicIndex] = "is_chorus_public";
			recordingTypes[isChorusPublicIndex] = "INTEGER";
			chorusInvitedIdsIndex = 21;
			recordingColumns[chorusInvitedIdsIndex] = "chorus_invited_user_ids";
			recordingTypes[chorusInvitedIdsIndex] = "TEXT";
			publishChorusIdIndex = 22;
			recordingColumns[publishChorusIdIndex] = "publish_chorus_id";
			recordingTypes[publishChorusIdIndex] = "INTEGER";
			isChorusIndex = 23;
			recordingColumns[isChorusIndex] = "is_chorus";
			recordingTypes[isChorusIndex] = "INTEGER";
			chorusSourceIdIndex = 24;
			recordingColumns[chorusSourceIdIndex] = "chorus_source_id";
			recordingTypes[chorusSourceIdIndex] = "INTEGER";
			chorusSourceUserIdIndex = 25;
			recordingColumns[chorusSourceUserIdIndex] = "chorus_source_userid";
			recordingTypes[chorusSourceUserIdIndex] = "INTEGER";
			amplifyHeadRoomIndex = 26;
			recordingColumns[amplifyHeadRoomIndex] = "amplify_head_room";
			recordingTypes[amplifyHeadRoomIndex] = "TEXT";
			uploadDestinationIndex = 27;
			recordingColumns[uploadDestinationIndex] = "upload_destination";
			recordingTypes[uploadDestinationIndex] = "INTEGER";
			quanpinIndex = 28;
			recordingColumns[quanpinIndex] = "quanpin";
			recordingTypes[quanpinIndex] = "TEXT";
			jianpinIndex = 29;
			recordingColumns[jianpinIndex] = "jianpin";
			recordingTypes[jianpinIndex] = "TEXT";
			accompanyTypeIndex = 30;
			recordingColumns[accompanyTypeIndex] = "accompanyType";
			recordingTypes[accompanyTypeIndex] = "INTEGER";
			// Produces "CREATE TABLE IF NOT EXISTS recordings (key TEXT UNIQUE, user_id INTEGER,
			// ..., accompanyType INTEGER);", with a comma after every column but the last.
			StringBuffer buffer = new StringBuffer();
			buffer.append("CREATE TABLE IF NOT EXISTS ");
			buffer.append("recordings");
			buffer.append(" (");
			for (int i = 0; i < 31; i++) {
				buffer.append(recordingColumns[i]);
				buffer.append(" ");
				buffer.append(recordingTypes[i]);
				if (i < 30) {
					buffer.append(", ");
				}
			}
			createRecordingsSql = buffer.append(");").toString();
			taskKeyIndex = 0;
			taskColumns[taskKeyIndex] = "key";
			taskTypes[taskKeyIndex] = "TEXT UNIQUE";
			recordVolIndex = 1;
			taskColumns[recordVolIndex] = "record_vol";
			taskTypes[recordVolIndex] = "TEXT";
			reverbOnIndex = 2;
			taskColumns[reverbOnIndex] = "is_reverb_on";
			taskTypes[reverbOnIndex] = "INTEGER";
			taskIsChorusIndex = 3;
			taskColumns[taskIsChorusIndex] = "is_chorus";
			taskTypes[taskIsChorusIndex] = "INTEGER";
			recordDelayIndex = 4;
			taskColumns[recordDelayIndex] = "record_delay";
			taskTypes[recordDelayIndex] = "INTEGER";
			uploadOnFinishedIndex = 5;
			taskColumns[uploadOnFinishedIndex] = "upload_on_finished";
			taskTypes[uploadOnFinishedIndex] = "INTEGER";
			procProgressIndex = 6;
			taskColumns[procProgressIndex] = "proc_progress";
			taskTypes[procProgressIndex] = "INTEGER";
			outFileLenIndex = 7;
			taskColumns[outFileLenIndex] = "out_file_len";
			taskTypes[outFileLenIndex] = "INTEGER";
			sampleRateIndex = 8;
			taskColumns[sampleRateIndex] = "samplerate";
			taskTypes[sampleRateIndex] = "INTEGER";
			sampleSizeIndex = 9;
			taskColumns[sampleSizeIndex] = "samplesize";
			taskTypes[sampleSizeIndex] = "INTEGER";
			channelCountIndex = 10;
			taskColumns[channelCountIndex] = "channel_count";
			taskTypes[channelCountIndex] = "INTEGER";
			accompanyVolIndex = 11;
			taskColumns[accompanyVolIndex] = "accompany_vol";
			taskTypes[accompanyVolIndex] = "TEXT";
			reverbSettingIndex = 12;
			taskColumns[reverbSettingIndex] = "reverb_setting";
			taskTypes[reverbSettingIndex] = "TEXT";
			eqSettingIndex = 13;
			taskColumns[eqSettingIndex] = "eq_setting";
			taskTypes[eqSettingIndex] = "TEXT";
			StringBuffer taskBuffer = new StringBuffer();
			taskBuffer.append("CREATE TABLE IF NOT EXISTS ");
			taskBuffer.append("proc_tasks");
			taskBuffer.append(" (");
			for (; column < 14; column++) {
				taskBuffer.append(taskColumns[column]);
				taskBuffer.append(" ");
				taskBuffer.append(taskTypes[column]);
				if (column < 13) {
					taskBuffer.append(", ");
				}
			}
			createProcTasksSql = taskBuffer.append(");").toString();
		}

		/**
		 * Each account gets its own file at recordingsDir/<account>/recordings.db; version 7 is
		 * the version the last onUpgrade step reaches.
		 */
		public RecordingsDatabase(String account) {
			super(new File(StoragePaths.recordingsDir + "/" + account
					+ "/recordings.db"), 7, null);
		}

		/**
		 * Creates both tables in their current form and sets needsFullSave, so the next
		 * loadFromDatabase returns false and the next saveToDatabase rewrites every listed item.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createRecordingsSql);
			db.execSQL(createProcTasksSql);
			RecordingsManager.needsFullSave = true;
		}

		/**
		 * Sets the flag that lets applyMigration rewrite states during the next loadFromDatabase.
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {
			RecordingsManager.upgraded = true;
		}

		/**
		 * Reads the recordings table's CREATE statement from sqlite_master and adds columns whose
		 * names do not appear in it; that text is read once, before any step runs.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			String recordingsSql = null;
			String procTasksSql = null;
			Cursor cursor = null;
			try {
				cursor = db.query("sqlite_master", null,
						"tbl_name='recordings'", null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					recordingsSql = cursor.getString(cursor
							.getColumnIndex("sql"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
			// Without a recordings table no step runs.
			if (recordingsSql == null) {
				return;
			}
			// Each step upgrades one schema version and falls through to the
			// next until newVersion is reached.
			switch (oldVersion) {
			case 1:
				db.beginTransaction();
				try {
					// Version 1 gains columns 18 through 26, the chorus and head-room columns.
					for (int idx = willPublicChorusIndex; idx <= amplifyHeadRoomIndex; idx++) {
						if (recordingsSql.indexOf(recordingColumns[idx]) < 0) {
							db.execSQL("ALTER TABLE recordings ADD COLUMN "
									+ recordingColumns[idx] + " "
									+ recordingTypes[idx]);
						}
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
				if (newVersion == 2) {
					return;
				}
				// fall through
			case 2:
				db.beginTransaction();
				try {
					// Version 2 gets proc_tasks created with the current full column list.
					db.execSQL(createProcTasksSql);
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
				if (newVersion == 3) {
					return;
				}
				// fall through
			case 3:
				// Version 3 rereads the proc_tasks statement and adds the accompany volume, reverb
				// and eq columns (11 through 13); a table created by the step for version 2
				// already has them, so nothing is added.
				try {
					cursor = db.query("sqlite_master", null,
							"tbl_name='proc_tasks'", null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						procTasksSql = cursor.getString(cursor
								.getColumnIndex("sql"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				if (procTasksSql == null) {
					return;
				}
				db.beginTransaction();
				try {
					for (int idx = accompanyVolIndex; idx <= eqSettingIndex; idx++) {
						if (procTasksSql.indexOf(taskColumns[idx]) < 0) {
							db.execSQL("ALTER TABLE proc_tasks ADD COLUMN "
									+ taskColumns[idx] + " " + taskTypes[idx]);
						}
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
				if (newVersion == 4) {
					return;
				}
				// fall through
			case 4:
				db.beginTransaction();
				try {
					// Version 4 gains upload_destination.
					if (recordingsSql.indexOf(recordingColumns[uploadDestinationIndex]) < 0) {
						db.execSQL("ALTER TABLE recordings ADD COLUMN "
								+ recordingColumns[uploadDestinationIndex] + " "
								+ recordingTypes[uploadDestinationIndex]);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
				if (newVersion == 5) {
					return;
				}
				// fall through
			case 5:
				db.beginTransaction();
				try {
					// Version 5 gains quanpin and jianpin.
					for (int idx = quanpinIndex; idx <= jianpinIndex; idx++) {
						if (recordingsSql.indexOf(recordingColumns[idx]) < 0) {
							db.execSQL("ALTER TABLE recordings ADD COLUMN "
									+ recordingColumns[idx] + " "
									+ recordingTypes[idx]);
						}
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
				if (newVersion == 6) {
					return;
				}
				// fall through
			case 6:
				db.beginTransaction();
				try {
					// Version 6 gains accompanyType, the last step, reaching version 7.
					if (recordingsSql.indexOf(recordingColumns[accompanyTypeIndex]) < 0) {
						db.execSQL("ALTER TABLE recordings ADD COLUMN "
								+ recordingColumns[accompanyTypeIndex] + " "
								+ recordingTypes[accompanyTypeIndex]);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					return;
				} finally {
					db.endTransaction();
				}
				break;
			// Any other old version is left unchanged.
			default:
				return;
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
		}

		/**
		 * Clears and refills a given container or creates one, putting every recordings column.
		 * quanpin and jianpin are put only when stored or freshly generated text is non-empty, and
		 * generated text is also set on the entity; head room is stored as text, and a null
		 * picture becomes "".
		 */
		static ContentValues toRecordingValues(int progress, String key,
				ZuopinEntity item, ContentValues values) {
			if (values == null) {
				values = new ContentValues();
			} else {
				values.clear();
			}
			values.put(recordingColumns[keyIndex], key);
			values.put(recordingColumns[userIdIndex],
					Integer.valueOf(item.getUserID()));
			values.put(recordingColumns[userNameIndex], item.getUserNickName());
			values.put(recordingColumns[titleIndex], item.getSongName());
			values.put(recordingColumns[recordingIdIndex],
					Integer.valueOf(item.getSongID()));
			values.put(recordingColumns[recordingPathIndex], item.getMusicPath());
			values.put(recordingColumns[accompanyIdIndex],
					Integer.valueOf(item.getAccompanyId()));
			values.put(recordingColumns[accompanyNoIndex], item.getAccompanyNo());
			values.put(recordingColumns[isSharedIndex],
					Integer.valueOf(item.getIsSongShare()));
			values.put(recordingColumns[recordingTimeIndex],
					item.getSongRocordTime());
			values.put(recordingColumns[originIndex], item.getSongOrigin());
			values.put(recordingColumns[isStbRecordIndex],
					Integer.valueOf(item.isSTBRecord() ? 1 : 0));
			values.put(recordingColumns[dogInfoIndex], item.getDogInfo());
			ImageSource songPic100 = item.getSongPic100();
			values.put(recordingColumns[minPathIndex],
					songPic100 == null ? "" : songPic100.toString());
			ImageSource songPic = item.getSongPic();
			values.put(recordingColumns[maxPathIndex],
					songPic == null ? "" : songPic.toString());
			values.put(recordingColumns[durationIndex],
					Long.valueOf(item.getMusicTime()));
			values.put(recordingColumns[uploadRemarkIndex],
					item.getUploadRemark());
			values.put(recordingColumns[uploadProgressIndex],
					Integer.valueOf(progress));
			values.put(recordingColumns[willPublicChorusIndex],
					Integer.valueOf(item.isWillPublishAsChorus() ? 1 : 0));
			values.put(recordingColumns[chorusTitleIndex], item.getChorusTitle());
			values.put(recordingColumns[isChorusPublicIndex],
					Integer.valueOf(item.isPublicChorus() ? 1 : 0));
			values.put(recordingColumns[chorusInvitedIdsIndex],
					item.getInvitedUserIds());
			values.put(recordingColumns[publishChorusIdIndex],
					Integer.valueOf(item.getPublishChrousId()));
			values.put(recordingColumns[isChorusIndex],
					Integer.valueOf(item.isChorus() ? 1 : 0));
			values.put(recordingColumns[chorusSourceIdIndex],
					Integer.valueOf(item.getChorusSourceId()));
			values.put(recordingColumns[chorusSourceUserIdIndex],
					Integer.valueOf(item.getChorusSourceUserId()));
			values.put(recordingColumns[amplifyHeadRoomIndex],
					"" + item.getAudioAmplifyHeadRoom());
			values.put(recordingColumns[uploadDestinationIndex],
					Integer.valueOf(item.getUploadDestination()));
			String quanpin = item.getQuanpin();
			if (MiscUtils.isEmptyString(quanpin, false)) {
				String generated = item.genarateQuanpin();
				if (!MiscUtils.isEmptyString(generated, false)) {
					item.setQuanpin(generated);
					values.put(recordingColumns[quanpinIndex], generated);
				}
			} else {
				values.put(recordingColumns[quanpinIndex], quanpin);
			}
			String jianpin = item.getJianpin();
			if (MiscUtils.isEmptyString(jianpin, false)) {
				String generated = item.genarateJianpin();
				if (!MiscUtils.isEmptyString(generated, false)) {
					item.setJianpin(generated);
					values.put(recordingColumns[jianpinIndex], generated);
				}
			} else {
				values.put(recordingColumns[jianpinIndex], jianpin);
			}
			values.put(recordingColumns[accompanyTypeIndex],
					Integer.valueOf(item.getAccompanyType()));
			return values;
		}

		/**
		 * Sets stateHolder[0] from upload_progress even when it then returns null for a row with a
		 * null or empty key, and reads every column by fixed index.
		 */
		static ZuopinEntity entityFromCursor(Cursor cursor, int[] stateHolder) {
			stateHolder[0] = 0;
			stateHolder[0] = cursor.getInt(uploadProgressIndex);
			ZuopinEntity item = new ZuopinEntity();
			String key = cursor.getString(keyIndex);
			if (key != null && !"".equals(key)) {
				item.setUserID(cursor.getInt(userIdIndex));
				item.setUserNickName(cursor.getString(userNameIndex));
				item.setSongName(cursor.getString(titleIndex));
				item.setSongID(cursor.getInt(recordingIdIndex));
				item.setMusicPath(cursor.getString(recordingPathIndex));
				item.setAccompanyId(cursor.getInt(accompanyIdIndex));
				item.setAccompanyNo(cursor.getString(accompanyNoIndex));
				item.setIsSongShare(cursor.getInt(isSharedIndex));
				item.setSongRocordTime(cursor.getString(recordingTimeIndex));
				item.setSongOrigin(cursor.getString(originIndex));
				item.setSTBRecord(cursor.getInt(isStbRecordIndex) == 1);
				item.setDogInfo(cursor.getString(dogInfoIndex));
				item.setSongPic100(ImageSource.parse(cursor.getString(minPathIndex)));
				item.setSongPic(ImageSource.parse(cursor.getString(maxPathIndex)));
				item.setMusicTime(cursor.getInt(durationIndex));
				item.setUploadRemark(cursor.getString(uploadRemarkIndex));
				item.setWillPublishAsChorus(cursor.getInt(willPublicChorusIndex) == 1);
				item.setChorusTitle(cursor.getString(chorusTitleIndex));
				item.setIsPublicChorus(cursor.getInt(isChorusPublicIndex) == 1);
				item.setInvitedUserIds(cursor.getString(chorusInvitedIdsIndex));
				item.setPublishChrousId(cursor.getInt(publishChorusIdIndex));
				item.setChorusSourceId(cursor.getInt(chorusSourceIdIndex));
				item.setChorusSourceUserId(cursor.getInt(chorusSourceUserIdIndex));
				item.setIsChorus(cursor.getInt(isChorusIndex) == 1);
				// A null or unparseable head room value becomes -1.0.
				String headRoom = cursor.getString(amplifyHeadRoomIndex);
				if (headRoom == null) {
					item.setAudioAmplifyHeadRoom(-1.0F);
				} else {
					try {
						item.setAudioAmplifyHeadRoom(Float.parseFloat(headRoom));
					} catch (NumberFormatException e) {
						item.setAudioAmplifyHeadRoom(-1.0F);
					}
				}
				try {
					item.setUploadDestination(cursor.getInt(uploadDestinationIndex));
				} catch (Exception e) {
					item.setUploadDestination(0);
				}
				// Empty pinyin columns are regenerated, and the key is marked dirty so the next
				// incremental save stores the generated text.
				String quanpin = cursor.getString(quanpinIndex);
				if (MiscUtils.isEmptyString(quanpin, false)) {
					String generated = item.genarateQuanpin();
					if (!MiscUtils.isEmptyString(generated, false)) {
						item.setQuanpin(generated);
						RecordingsManager.getInstance().markDirty(key);
					}
				} else {
					item.setQuanpin(quanpin);
				}
				String jianpin = cursor.getString(jianpinIndex);
				if (MiscUtils.isEmptyString(jianpin, false)) {
					String generated = item.genarateJianpin();
					if (!MiscUtils.isEmptyString(generated, false)) {
						item.setJianpin(generated);
						RecordingsManager.getInstance().markDirty(key);
					}
				} else {
					item.setJianpin(jianpin);
				}
				item.setAccompanyType(cursor.getInt(accompanyTypeIndex));
			} else {
				item = null;
			}
			return item;
		}

		/**
		 * Any exception, including reading a cursor that has no row, makes it return null, which
		 * the callers treat as no queued mix. Null or unparseable volumes become 1.0 and null
		 * presets become "legacy".
		 */
		static TDLateMixer.MixerSettings taskFromCursor(Cursor cursor) {
			TDLateMixer.MixerSettings settings;
			try {
				settings = new TDLateMixer.MixerSettings();
				settings.name = cursor.getString(taskKeyIndex);
				settings.chorusEnabled = cursor.getInt(taskIsChorusIndex) == 1;
				settings.reverbEnabled = cursor.getInt(reverbOnIndex) == 1;
				// The stored proc_progress comes back as the offset, the value updateTaskProgress
				// keeps current.
				settings.offset = cursor.getInt(procProgressIndex);
				if (cursor.isNull(recordVolIndex)) {
					settings.recordVolume = 1.0F;
				} else {
					try {
						String text = cursor.getString(recordVolIndex);
						if (text == null) {
							settings.recordVolume = 1.0F;
						} else {
							settings.recordVolume = Float.parseFloat(text);
						}
					} catch (Exception e) {
						settings.recordVolume = 1.0F;
					}
				}
				settings.delay = cursor.getInt(recordDelayIndex);
				settings.outFileLength = cursor.getInt(outFileLenIndex);
				settings.channelCount = cursor.getInt(channelCountIndex);
				settings.sampleRate = cursor.getInt(sampleRateIndex);
				settings.bitDepth = cursor.getInt(sampleSizeIndex);
				settings.uploadOnFinished = cursor.getInt(uploadOnFinishedIndex) == 1;
				if (cursor.isNull(accompanyVolIndex)) {
					settings.accompanyVolume = 1.0F;
				} else {
					try {
						String text = cursor.getString(accompanyVolIndex);
						if (text == null) {
							settings.accompanyVolume = 1.0F;
						} else {
							settings.accompanyVolume = Float.parseFloat(text);
						}
					} catch (Exception e) {
						settings.accompanyVolume = 1.0F;
					}
				}
				if (cursor.isNull(reverbSettingIndex)) {
					settings.reverbPreset = "legacy";
				} else {
					try {
						settings.reverbPreset = cursor.getString(reverbSettingIndex);
						if (settings.reverbPreset == null) {
							settings.reverbPreset = "legacy";
						}
					} catch (Exception e) {
						settings.reverbPreset = "legacy";
					}
				}
				if (cursor.isNull(eqSettingIndex)) {
					settings.eqPreset = "legacy";
				} else {
					try {
						settings.eqPreset = cursor.getString(eqSettingIndex);
						if (settings.eqPreset == null) {
							settings.eqPreset = "legacy";
						}
					} catch (Exception e) {
						settings.eqPreset = "legacy";
					}
				}
			} catch (Exception e) {
				settings = null;
			}
			return settings;
		}

		/**
		 * Mirrors taskFromCursor; the record volume is stored as concatenated text such as "0.8",
		 * and both volume columns are read back through getString and parseFloat.
		 */
		static ContentValues toTaskValues(String key,
				TDLateMixer.MixerSettings settings, ContentValues values) {
			if (values == null) {
				values = new ContentValues();
			} else {
				values.clear();
			}
			values.put(taskColumns[taskKeyIndex], key);
			values.put(taskColumns[taskIsChorusIndex],
					Integer.valueOf(settings.chorusEnabled ? 1 : 0));
			values.put(taskColumns[reverbOnIndex],
					Integer.valueOf(settings.reverbEnabled ? 1 : 0));
			values.put(taskColumns[recordDelayIndex],
					Integer.valueOf(settings.delay));
			values.put(taskColumns[recordVolIndex], "" + settings.recordVolume);
			values.put(taskColumns[procProgressIndex],
					Integer.valueOf(settings.offset));
			values.put(taskColumns[uploadOnFinishedIndex],
					Integer.valueOf(settings.uploadOnFinished ? 1 : 0));
			values.put(taskColumns[outFileLenIndex],
					Integer.valueOf(settings.outFileLength));
			values.put(taskColumns[sampleRateIndex],
					Integer.valueOf(settings.sampleRate));
			values.put(taskColumns[sampleSizeIndex],
					Integer.valueOf(settings.bitDepth));
			values.put(taskColumns[channelCountIndex],
					Integer.valueOf(settings.channelCount));
			values.put(taskColumns[accompanyVolIndex],
					Float.valueOf(settings.accompanyVolume));
			values.put(taskColumns[reverbSettingIndex], settings.reverbPreset);
			values.put(taskColumns[eqSettingIndex], settings.eqPreset);
			return values;
		}
	}

}
