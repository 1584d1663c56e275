/*
 * Keeps one process-wide registry of accompaniment download tasks, keyed by getBzId. addTask,
 * resumeTask, pauseTask and resetTask start or stop AccompanyDownloadTask workers, record each
 * task's packed state word in taskStates and its packed progress in progressTracker, and send
 * changes to listeners on the main looper. Rows live in an SQLite table inside
 * StoragePaths.hiddenAccompanyDir. Some calls write their row at once; others only markDirty and
 * leave the row to writeDirtyTasks, which runs from saveTasks, destroy, or every 5 seconds on the
 * thread created by startAutoSave. loadTasks rebuilds state from the table after checking files on
 * disk. The static serialNumber, needsFullRewrite and tasksLoaded are shared with the helper's
 * onCreate and onOpen callbacks.
 */
package com.pelmezo.ktvdarenlib.download;

import static com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager.AccompanyDbHelper.ColumnName.*;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.DatabaseHelper;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// TODO: it needs to be redesigned

public class AccompanyDownloadManager implements StorageUtils.SizeSource {
    private static final String TAG = "AccompanyDownloadManager";

    /**
     * Created by the first addStatusListener call and null until then, so every notify path checks
     * for null before using it.
     */
    ArrayList<StatusListener> statusListeners;
    /**
     * Only notified from the main-thread runnable in removeTasks; unlike the other two adders,
     * addChangeListener does not reject null.
     */
    List<TaskChangeListener> changeListeners;
    List<ProgressListener> progressListeners;

    /**
     * Gets the full packed state word, not only its high byte. It is called directly when the
     * notifying thread is the main thread; otherwise the notification is posted to the main
     * looper.
     */
    public static interface StatusListener {
        void onStatusChanged(int taskId, int state, int progress);
    }

    /**
     * Fired after removeTasks has removed tracks from the shared list, on the main thread.
     */
    public static interface TaskChangeListener {
        void onTasksChanged();
    }

    /**
     * progress is the packed value produced by IntValueStore.packBytes from the overall, audio and
     * lyric progress passed to updateProgress.
     */
    public static interface ProgressListener {
        void onProgress(int taskId, int progress);
    }

    /**
     * Next value for the serial_no_ column. onOpen sets it to the last serial plus one, and each
     * insert increases it. Loading sorts by it descending, so the row inserted last comes first.
     */
    private static int serialNumber = 0;

    /**
     * Set by onCreate when the table has just been made. While set, writeDirtyTasks inserts every
     * task and readTasksFromDatabase reads nothing. Both a direct insert in addTask and a full
     * rewrite clear it.
     */
    private static boolean needsFullRewrite = false;

    /**
     * Set by onOpen and cleared at the end of readTasksFromDatabase. While it is set,
     * validateTaskStatus turns code 256 into 1024 and keeps the low byte.
     */
    private static boolean tasksLoaded = false;

    /**
     * The instance is built when this holder class is first initialized, which happens on the
     * first getInstance call.
     */
    static class SingletonHolder {
        static AccompanyDownloadManager instance = new AccompanyDownloadManager();
    }

    /**
     * The list the UI sees. getTasks hands out this same object, and removeTasks changes it from
     * the main thread. getSize locks on the list itself rather than on the manager.
     */
    List<AccompanyTrack> tasks;
    /**
     * Filled by readTasksFromDatabase. Only the first slots, as many as rows were kept, are set;
     * the rest stay null.
     */
    AccompanyTrack[] loadedTasks = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily at each place the database is used, and closed in destroy.
     */
    private AccompanyDbHelper dbHelper;

    public static AccompanyDownloadManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Registering as a size source lets StorageUtils call getSize; destroy unregisters.
     */
    private AccompanyDownloadManager() {
        tasks = new ArrayList<>();
        StorageUtils.addListener(this);
    }

    public List<AccompanyTrack> getTasks() {
        return tasks;
    }

    /**
     * TargetApi covers executeOnExecutor; the SDK_INT check below keeps older platforms on plain
     * execute.
     */
    @TargetApi(11)
    public synchronized void addTask(AccompanyTrack task)
    {
        Log.d(TAG, "start append download task at " + SystemClock.uptimeMillis());

        // Without ready storage the call returns silently and no task is created.
        if (!isStorageReady()) {
            return;
        }

        // This id keys taskStates, progressTracker, workers and dirtyTasks, and it is also the
        // table's primary key.
        int taskId = task.getBzId();
        // The rest of the work runs only when acquire does not return -2; otherwise nothing
        // changes apart from the two log lines.
        if (-2 != taskStates.acquire(taskId))
        {
            if (tasks == null) {
                return;
            }

            // On the main thread the insert runs inline, before the worker starts; from another
            // thread it is posted and may run later.
            runOnMainThread(new InsertItemRunnable(this, task, taskId));

            // Storing the worker by id lets pauseTask, removeTasks and updateTaskStatus find it
            // and cancel or drop it.
            AccompanyDownloadTask worker = new AccompanyDownloadTask(task);
            workers.put(taskId, worker);
            try {
                // THREAD_POOL_EXECUTOR lets several downloads run in parallel instead of in the
                // serial default queue.
                if (Build.VERSION.SDK_INT >= 11) {
                    worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    worker.execute(new Void[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Listeners receive whatever state acquire stored, with progress 0.
            notifyStatusListeners(taskId, taskStates.getFlags(taskId), 0);

            if (dbHelper == null) {
                dbHelper = new AccompanyDbHelper();
            }
            // When no database can be opened, the task is only marked dirty and the method
            // returns, so the clickMusic request below is not sent.
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (null == database) {
                markDirty(taskId);
                return;
            }

            // toContentValues never sets SERIAL_NO, so it is added here. Progress is stored as 0.
            ContentValues values = dbHelper.toContentValues(task,
                    taskStates.getFlags(taskId), 0, null);

            values.put(AccompanyDbHelper.columns[SERIAL_NO.ordinal()][0], serialNumber);
            // Because accompany_id is the primary key, CONFLICT_REPLACE replaces an older row for
            // the same id. The new serial makes it sort first on the next load.
            database.insertWithOnConflict(AccompanyDbHelper.tableName, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            ++serialNumber;
            // A direct insert clears the flag, so the next writeDirtyTasks only handles dirty rows
            // instead of rewriting everything.
            needsFullRewrite = false;

            String fileName = task.getFileName();
            int uid = AccountManager.getInstance().getCurrentUid(AppContextHolder.appContext);
            // The request is built from the track's file name and the current uid, and
            // dispatch(null) fires it without waiting for a result.
            new EmptyItemCallback(this, ApiRequests.clickMusic(fileName, uid)).dispatch(null);
        }
        Log.d(TAG, "finish append download task at " + SystemClock.uptimeMillis());
    }

    /**
     * Chooses by the high byte of the current state. Code 0 goes through addTask. Codes 1024 and
     * 2048 restart a worker with combine(256, oldState). Any other code leaves the task alone.
     */
    public synchronized void resumeTask(AccompanyTrack task) {
        int taskId = task.getBzId();

        int oldState = taskStates.getFlags(taskId);
        switch (DownloadStateFlags.highByte(oldState)) {
            case 0:
                addTask(task);
                break;

            case 1024:
            case 2048:
                // combine takes the old word as its second argument, so whatever part of it
                // combine keeps carries over into the resumed state.
                int newState = DownloadStateFlags.combine(256, oldState);
                updateTaskStatus(taskId, newState, 0);

                // The worker receives the new state word and is started with plain execute.
                AccompanyDownloadTask worker = new AccompanyDownloadTask(task, newState);
                workers.put(taskId, worker);
                worker.execute(new Void[0]);
                break;

            default:
                break;
        }
    }

    /**
     * The worker is cancelled and forgotten before the state changes. Code 0 gets state
     * combine(1024, 0) through acquireWithValue plus a notification. Code 256 moves to 1024
     * through updateTaskStatus, which also notifies and marks the task dirty. Other codes keep
     * their state.
     */
    public synchronized void pauseTask(int taskId) {
        AccompanyDownloadTask worker = workers.get(taskId);
        if (null != worker) {
            worker.cancelDownload();
            workers.remove(taskId);
        }
        int oldState = taskStates.getFlags(taskId);
        switch (DownloadStateFlags.highByte(oldState)) {
            case 0:
                int newState = DownloadStateFlags.combine(1024, 0);
                taskStates.acquireWithValue(taskId, newState);
                notifyStatusListeners(taskId, newState, 0);
                break;

            case 256:
                updateTaskStatus(taskId, DownloadStateFlags.combine(1024, oldState), 0);

            default:
                break;
        }
    }

    /**
     * Visits each id in taskStates by index, with the count read once at the start.
     */
    public synchronized void pauseAllTasks() {
        int count = taskStates.size();
        for (int i = 0; i < count; i++) {
            pauseTask(taskStates.keyAt(i));
        }
    }

    /**
     * Deletes whichever local files are being replaced, stores the new versions, sets state
     * combine(256, 0) and progress 0, updates the row, and starts a fresh worker. The extension is
     * cut before the directory, so a path of "/music/song.mp3" becomes "/music/song" and then
     * "song", which names song.mp3 and song.<lyric type name>.
     */
    public void resetTask(AccompanyTrack task, int audioVersion,
            int lyricVersion, int lyricFormat) {
        synchronized (this) {
            String strFileName = task.getPath();
            int pos = strFileName.lastIndexOf('.');
            // The test 0 < pos leaves a separator at index 0 in place.
            if (0 < pos) {
                strFileName = strFileName.substring(0, pos);
            }
            pos = strFileName.lastIndexOf('/');
            if (0 < pos) {
                strFileName = strFileName.substring(pos + 1);
            }
            // Called for its side effect of renaming accompanyDir to the hidden directory when
            // needed; the result is ignored.
            isStorageReady();
            File audioF = new File(StoragePaths.hiddenAccompanyDir, strFileName
                    + ".mp3");
            // This file name is built before setLyricType, so the lyric file deleted below is the
            // one for the previous format.
            File lyricF = new File(StoragePaths.hiddenAccompanyDir, strFileName
                    + "." + task.getLyricTypeName());
            // A version of 0 or less means that file is kept and its version is not changed.
            if (0 < audioVersion) {
                audioF.delete();
                task.setVersion(audioVersion);
            }
            if (0 < lyricVersion) {
                lyricF.delete();
                task.setLyricVersion(lyricVersion);
                task.setLyricType(lyricFormat);
            }

            int taskId = task.getBzId();
            int newState = DownloadStateFlags.combine(256, 0);
            updateTaskStatus(taskId, newState, 0);
            // Resetting progress also marks the task dirty, so the next save rewrites the whole
            // row as well.
            updateProgress(taskId, 0, 0, 0);

            if (dbHelper == null) {
                dbHelper = new AccompanyDbHelper();
            }
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (null == database) {
                markDirty(taskId);
            } else {
                // Only the changed version columns are set here, and update_info, which holds the
                // packed progress, is reset to 0.
                ContentValues values = new ContentValues();
                if (0 < lyricVersion) {
                    values.put(AccompanyDbHelper.columns[LYRIC_VERSION.ordinal()][0],
                            lyricVersion);
                    values.put(AccompanyDbHelper.columns[LYRIC_FORMAT.ordinal()][0],
                            lyricFormat);
                }

                if (0 < audioVersion) {
                    values.put(AccompanyDbHelper.columns[AUDIO_VERSION.ordinal()][0],
                            audioVersion);
                }
                values.put(AccompanyDbHelper.columns[UPDATE_INFO.ordinal()][0], 0);
                // The monitor is already held, and Java monitors are reentrant, so this inner
                // block does not wait.
                synchronized (this) {
                    // taskId is an int, so the concatenated WHERE clause is a plain numeric
                    // comparison on the primary key.
                    database.updateWithOnConflict(AccompanyDbHelper.tableName,
                            values,
                            AccompanyDbHelper.columns[ACCOMPANY_ID.ordinal()][0] + "=" + taskId,
                            null,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            }

            AccompanyDownloadTask worker = new AccompanyDownloadTask(task, newState);
            workers.put(taskId, worker);
            worker.execute(new Void[0]);
        }
    }

    /**
     * A linear scan that skips null entries and returns the first track whose getBzId matches. It
     * returns null for a null or empty list.
     */
    public synchronized AccompanyTrack getTaskById(int taskId)
    {
        if (tasks == null) {
            return null;
        }

        int count = tasks.size();
        if (count == 0) {
            return null;
        }

        AccompanyTrack task = null;
        for (int i = 0; i < count; i++) {
            task = tasks.get(i);
            if (task == null) {
                continue;
            }
            if (task.getBzId() == taskId) {
                return task;
            }
        }
        return null;
    }

    // ==========================================================================================//
    // Task states and progress trackers                                                         //
    // ==========================================================================================//

    // single file based download task exclusion and progress tracking
    private DownloadStateFlags taskStates = new DownloadStateFlags();
    /**
     * Holds the packed progress per id, which is saved in the update_info column.
     * downloadMissingFiles uses whether an id has a value at all.
     */
    private IntValueStore progressTracker = new IntValueStore();

    // bzid to AccompanyDownloadTask
    private SparseArray<AccompanyDownloadTask> workers = new SparseArray<AccompanyDownloadTask>();

    /**
     * Ids whose row must be rewritten. writeDirtyTasks consumes a flag only for ids still in
     * tasks, so flags for other ids stay set.
     */
    private SparseBooleanArray dirtyTasks = new SparseBooleanArray();

    /**
     * Acts only when updateValue does not return -1. Code 512 drops the worker reference and
     * writes the state column at once. Code 2048 cancels the worker and marks the row dirty. Every
     * other code only marks it dirty. progress is passed to listeners only and is not stored.
     */
    public void updateTaskStatus(int taskId, int newState, int progress)
    {
        boolean stateChanged;

        stateChanged = (-1 != taskStates.updateValue(taskId, newState));
        if (stateChanged) {
            notifyStatusListeners(taskId, newState, progress);

            int status = DownloadStateFlags.highByte(newState);
            switch (status)
            {
                case 512:
                    // For code 512 the worker is removed from the map but not cancelled.
                    AccompanyDownloadTask worker = workers.get(taskId);

                    if (null != worker) {
                        workers.remove(taskId);
                    }
                    if (dbHelper == null) {
                        dbHelper = new AccompanyDbHelper();
                    }
                    SQLiteDatabase database = dbHelper.getWritableDatabase();
                    if (null == database) {
                        markDirty(taskId);
                    } else {
                        ContentValues values = new ContentValues();
                        // Only the state column is updated here; the rest of the row is left as it
                        // was.
                        values.put(AccompanyDbHelper.columns[DOWNLOAD_PROGRESS.ordinal()][0],
                                newState);
                        synchronized (this) {
                            database.updateWithOnConflict(AccompanyDbHelper.tableName, values,
                                    AccompanyDbHelper.columns[ACCOMPANY_ID.ordinal()][0] + "="
                                    + taskId,
                                    null, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    }
                    break;

                case 2048:
                    AccompanyDownloadTask cancelledWorker = workers.get(taskId);
                    if (null != cancelledWorker) {
                        cancelledWorker.cancelDownload();
                        workers.remove(taskId);
                    }
                    markDirty(taskId);
                    break;

                default:
                    markDirty(taskId);
                    break;
            }
        }
    }

    /**
     * The listener count is read before posting, and that count travels with the posted runnable.
     */
    private void notifyStatusListeners(int taskId, int newState, int progress) {
        if (statusListeners == null) {
            return;
        }
        if (statusListeners.size() == 0) {
            return;
        }

        int size = statusListeners.size();

        // Calls listeners inline only when already on the main looper's thread, so listeners
        // always run there.
        if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
            for (int i = 0; i < size; i++) {
                statusListeners.get(i).onStatusChanged(taskId, newState, progress);
            }
        } else {
            mainHandler.post(new NotifyStatusRunnable(this, size, taskId, newState, progress));
        }
    }

    /**
     * Returns the whole packed word; callers apply highByte and lowByte themselves.
     */
    public synchronized int getTaskStatus(int taskId) {
        return taskStates.getFlags(taskId);
    }

    // ==========================================================================================//
    // Listeners for task status                                                                 //
    // ==========================================================================================//

    // TODO: make all listeners WeakRefernece protected
    public void addStatusListener(StatusListener l) {
        // Null is ignored but duplicates are not, so a listener added twice is called twice.
        if (l == null) {
            return;
        }
        if (statusListeners == null) {
            statusListeners = new ArrayList<StatusListener>();
        }
        statusListeners.add(l);
    }

    public void removeStatusListener(StatusListener l) {
        if (statusListeners != null) {
            statusListeners.remove(l);
        }
    }

    public void addChangeListener(TaskChangeListener l) {
        if (changeListeners == null) {
            changeListeners = new ArrayList<TaskChangeListener>();
        }
        changeListeners.add(l);
    }

    public void removeChangeListener(TaskChangeListener l) {
        if (changeListeners != null) {
            changeListeners.remove(l);
        }
    }

    /**
     * Null is ignored; duplicates are kept, as with status listeners.
     */
    public void addProgressListener(ProgressListener l) {
        if (l == null) {
            return;
        }
        if (progressListeners == null) {
            progressListeners = new ArrayList<ProgressListener>();
        }
        progressListeners.add(l);
    }

    public void removeProgressListener(ProgressListener l) {
        if (progressListeners != null) {
            if (null != l) {
                progressListeners.remove(l);
            }
        }
    }

    /**
     * Every call marks the task dirty, so progress reaches the table on the next save rather than
     * at once. The packed value is what both the tracker and listeners receive.
     */
    void updateProgress(int taskId, int progressAll, int progressAudio, int progressLyric) {
        int mergedProgress = IntValueStore.packBytes(progressAll, progressAudio, progressLyric);
        progressTracker.put(taskId, mergedProgress);
        markDirty(taskId);
        if (progressListeners == null) {
            return;
        }
        if (progressListeners.size() == 0) {
            return;
        }

        // As with status, listeners run inline on the main thread; from other threads a runnable
        // carrying the id and packed value is posted.
        if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
            int size = progressListeners.size();
            for (int i = 0; i < size; i++) {
                progressListeners.get(i).onProgress(taskId, mergedProgress);
            }
        } else {
            mainHandler.post(new NotifyPairRunnable(this, taskId, mergedProgress));
        }
    }

    /**
     * Returns the packed form; for an id never stored, it returns whatever IntValueStore.get gives
     * for a missing key.
     */
    public int getProgress(int taskId) {
        return progressTracker.get(taskId);
    }

    /**
     * Returns without doing anything for a null track or an empty file name. A version check is
     * sent only when the id has no stored progress. The current audio and lyric versions and the
     * id go to AccompanyVersionCallback with the request.
     */
    public void downloadMissingFiles(AccompanyTrack track) {
        if (null == track) {
            return;
        }

        String url = track.getFileName();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        int taskId = track.getBzId();

        if (!progressTracker.hasValue(taskId)) {
            int version = track.getVersion();
            int lyricVersion = track.getLyricVersion();
            new AccompanyVersionCallback(this, ApiRequests.checkMusic(url), version, lyricVersion, taskId)
                    .dispatch(null);
        }
    }

    // TODO: maybe SQLiteStatement is a better choice?
    public void markDirty(int taskId) {
        // Only sets a flag; nothing reaches the table until writeDirtyTasks runs.
        dirtyTasks.put(taskId, true);
    }

    // returns the dirty flag and clears it
    private boolean consumeDirty(int taskId) {
        // Reads the flag, then deletes it, so each dirty mark leads to at most one write.
        boolean dirty = dirtyTasks.get(taskId);
        dirtyTasks.delete(taskId);
        return dirty;
    }

    // ==========================================================================================//
    // Auto save                                                                                 //
    // ==========================================================================================//

    public synchronized void saveTasks() {
        writeDirtyTasks();
    }

    public synchronized void loadTasks() {
        readTasksFromDatabase();
    }

    /**
     * Checks the stored state against files in the hidden directory. Here the directory is cut
     * before the extension: "/x/song.mp3" becomes "song.mp3" and then "song". For code 512 both
     * the lyric file and the mp3 must exist; for other codes one is enough. Otherwise the result
     * is combine(1024, 0). Without mounted storage the file checks are skipped. When storage is
     * mounted but not ready, the state returns unchanged.
     */
    private int validateTaskStatus(AccompanyTrack task, int taskStatus) {
        String strFileName = task.getPath();
        int pos = strFileName.lastIndexOf('/');
        if (0 < pos) {
            try {
                strFileName = strFileName.substring(pos + 1);
            } catch (IndexOutOfBoundsException e) {
                return taskStatus;
            }
        }
        pos = strFileName.lastIndexOf('.');
        if (0 < pos) {
            strFileName = strFileName.substring(0, pos);
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!isStorageReady()) {
                return taskStatus;
            }

            // A code-512 state with either file missing comes back as combine(1024, 0).
            if (DownloadStateFlags.highByte(taskStatus) == 512) {
                if (!new File(StoragePaths.hiddenAccompanyDir, strFileName + "."
                        + task.getLyricTypeName()).exists()
                        || !new File(StoragePaths.hiddenAccompanyDir,
                        strFileName + ".mp3").exists()) {
                    int newState = DownloadStateFlags.combine(1024, 0);
                    return newState;
                }
            } else {
                // For other codes, the state is rewritten only when both files are missing.
                if (!new File(StoragePaths.hiddenAccompanyDir, strFileName + "."
                        + task.getLyricTypeName()).exists()
                        && !new File(StoragePaths.hiddenAccompanyDir,
                        strFileName + ".mp3").exists()) {
                    int newState = DownloadStateFlags.combine(1024, 0);
                    return newState;
                }
            }
        }
        // This step runs only when the file checks did not return early. For example, code 256
        // with low byte 40 becomes combine(1024, 40).
        if (tasksLoaded
                && DownloadStateFlags.highByte(taskStatus) == 256) {
            int progress = DownloadStateFlags.lowByte(taskStatus);
            taskStatus = DownloadStateFlags.combine(1024, progress);
        }
        return taskStatus;
    }

    // TODO: to speed up, the id to file name should be one to one mapping
    private boolean writeDirtyTasks() {
        if (!isStorageReady()) {
            return false;
        }

        if (tasks == null) {
            return false;
        }

        int taskCount = tasks.size();
        if (taskCount == 0) {
            return false;
        }

        if (dbHelper == null) {
            dbHelper = new AccompanyDbHelper();
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (database == null || database.isReadOnly() || !database.isOpen()
                || database.isDbLockedByCurrentThread()) {
            return false;
        }
        AccompanyTrack task = null;
        // One ContentValues is reused for every row; toContentValues clears it before filling it
        // again.
        ContentValues cv = new ContentValues();
        // An exception skips setTransactionSuccessful, so endTransaction rolls back every row
        // written in this pass.
        database.beginTransaction();
        try {
            if (needsFullRewrite) {
                serialNumber = 0;
                // The list is walked from last to first so index 0 gets the highest serial and
                // loads first. With three tasks, index 2 gets 0, index 1 gets 1 and index 0 gets
                // 2.
                for (int i = taskCount - 1; i >= 0; --i) {
                    task = tasks.get(i);
                    if (task == null) {
                        continue;
                    }
                    int taskId = task.getBzId();
                    int taskStatus = taskStates.getFlags(taskId);
                    int merged = progressTracker.get(taskId);
                    cv = dbHelper.toContentValues(task, taskStatus, merged, cv);
                    cv.put(AccompanyDbHelper.columns[SERIAL_NO.ordinal()][0],
                            serialNumber);
                    database.insertWithOnConflict(AccompanyDbHelper.tableName, null, cv,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    serialNumber++;
                }
                needsFullRewrite = false;
            } else if ((dirtyTasks != null) && (0 < dirtyTasks.size())) {
                Log.d(TAG, "serializing... dirty count = " + dirtyTasks.size());
                for (int i = 0; i < taskCount; ++i) {
                    task = tasks.get(i);
                    if (task == null) {
                        continue;
                    }
                    int taskId = task.getBzId();
                    // TODO: make this operation transparent
                    if (consumeDirty(taskId)) {
                        int taskStatus = taskStates.getFlags(taskId);
                        int merged = progressTracker.get(taskId);
                        cv = dbHelper.toContentValues(task, taskStatus, merged, cv);
                        try {
                            // An update that throws falls back to an insert, which gets a new
                            // serial.
                            database.updateWithOnConflict(AccompanyDbHelper.tableName, cv,
                                    AccompanyDbHelper.columns[ACCOMPANY_ID.ordinal()][0] + "="
                                            + taskId,
                                    null, SQLiteDatabase.CONFLICT_REPLACE);
                        } catch (Exception e) {
                            cv.put(AccompanyDbHelper.columns[SERIAL_NO.ordinal()][0],
                                    serialNumber);
                            database.insertWithOnConflict(AccompanyDbHelper.tableName, null, cv,
                                    SQLiteDatabase.CONFLICT_REPLACE);
                            serialNumber++;
                        }
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Loads rows newest first, validates each against the disk, and restores state and progress
     * for kept tasks. It then posts a refresh with the number of rows read and the number kept. It
     * returns false without ready storage, without a database, or when the table is new.
     */
    private boolean readTasksFromDatabase() {
        if (!isStorageReady()) {
            return false;
        }

        if (dbHelper == null) {
            dbHelper = new AccompanyDbHelper();
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (database == null) {
            return false;
        }
        // A table that has just been created has nothing to load.
        if (needsFullRewrite) {
            tasksLoaded = false;
            return false;
        }

        Cursor cursor = null;
        try {
            // fromCursor reads columns by ColumnName ordinal, so selecting all columns depends on
            // the table's column order matching the enum.
            cursor = database.query(AccompanyDbHelper.tableName, // table
                    null, // columns
                    null,
                    null,
                    null, // group by
                    null, // having
                    AccompanyDbHelper.columns[SERIAL_NO.ordinal()][0] + " DESC");
            if (cursor != null) {
                AccompanyTrack task;
                int taskCount = cursor.getCount();
                int index = 0;
                // One-element arrays serve as out parameters, so fromCursor can return the state
                // and packed progress along with the track.
                int[] status = new int[1], updateInfo = new int[1];

                loadedTasks = new AccompanyTrack[taskCount];
                cursor.moveToFirst();
                while (!cursor.isAfterLast() && index < taskCount) {
                    task = dbHelper.fromCursor(cursor, status, updateInfo);
                    if (task != null) {
                        // The state is checked against files before it is trusted.
                        status[0] = validateTaskStatus(task, status[0]);
                        if (DownloadStateFlags.highByte(status[0]) != 0) {
                            // When acquireWithValue returns -2, updateValue stores the loaded
                            // state instead.
                            if (-2 == taskStates.acquireWithValue(task.getBzId(), status[0])) {
                                taskStates.updateValue(task.getBzId(), status[0]);
                            }
                            // A stored packed progress of 0 is not restored, so the id stays
                            // without a value and downloadMissingFiles may check it again.
                            if (updateInfo[0] != 0) {
                                progressTracker.put(task.getBzId(), updateInfo[0]);
                            }
                            // index counts the kept tasks, so only the leading slots of
                            // loadedTasks are filled.
                            loadedTasks[index++] = task;
                        }
                    }
                    cursor.moveToNext();
                }
                if (loadedTasks != null) {
                    // The runnable receives the total row count and the kept count.
                    mainHandler.post(new RefreshListRunnable(this, taskCount, index));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Clearing the flag limits the 256-to-1024 rewrite to a read that follows onOpen.
        tasksLoaded = false;
        return true;
    }

    /**
     * Runs on the thread given to it. What 0 saves and schedules itself again, forming the
     * periodic loop. What 1 stops the loop and quits the thread. What 2 saves once.
     */
    static class AutoSaveHandler extends Handler {
        /**
         * Delay in milliseconds between periodic saves.
         */
        static final int DIRTY_TASK_WRITE_INTERVAL = 5000;
        private HandlerThread thread;
        private Context context;

        public AutoSaveHandler(HandlerThread thread, Context context) {
            super(thread.getLooper());
            this.thread = thread;
            // Only the application context is kept. It works as a running flag: what 1 sets it to
            // null, which stops what 0 from writing.
            this.context = context.getApplicationContext();
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (context != null) {
                    // Writes take the manager's monitor, the same lock the public synchronized
                    // methods hold, so they never overlap a state change.
                    synchronized (AccompanyDownloadManager.getInstance()) {
                        AccompanyDownloadManager.getInstance().writeDirtyTasks();
                    }
                }
                // Rescheduling after each run keeps the loop going until what 1 removes the
                // pending message.
                sendEmptyMessageDelayed(0, DIRTY_TASK_WRITE_INTERVAL);
            } else if (1 == msg.what) {
                removeMessages(0);
                if (null != thread) {
                    // Quitting ends the looper, so no further messages are handled on this thread.
                    thread.quit();
                    thread = null;
                }
                context = null;
            } else if (2 == msg.what) {
                synchronized (AccompanyDownloadManager.getInstance()) {
                    AccompanyDownloadManager.getInstance().writeDirtyTasks();
                }
            }

        }
    }

    private HandlerThread autoSaveThread;
    private AutoSaveHandler autoSaveHandler;

    /**
     * Each call starts a new thread and handler; the first save happens 5 seconds later.
     */
    public void startAutoSave(Context c) {
        autoSaveThread = new HandlerThread("accompany-downloads-auto-save");
        autoSaveThread.start();
        autoSaveHandler = new AutoSaveHandler(autoSaveThread, c);
        autoSaveHandler.sendEmptyMessageDelayed(0, AutoSaveHandler.DIRTY_TASK_WRITE_INTERVAL);
    }

    /**
     * Sends the stop message to the handler's own thread and drops the handler reference; the
     * thread then quits itself.
     */
    public void stopAutoSave() {
        if (autoSaveHandler != null) {
            autoSaveHandler.sendEmptyMessage(1);
            autoSaveHandler = null;
        }
    }

    // ==========================================================================================//
    // User file size buffering                                                                  //
    // ==========================================================================================//

    @Override
    public long getSize() {
        if (tasks == null) {
            return 0L;
        }

        long size, untouchedSize = 0L;
        AccompanyTrack task = null;
        // Locks the list rather than the manager, so it does not wait on the manager's
        // synchronized methods.
        synchronized (tasks) {
            int count = tasks.size();
            for (int i = 0; i < count; ++i) {
                task = tasks.get(i);
                int taskId = task.getBzId();
                int taskState = taskStates.getFlags(taskId);
                int stateCode = DownloadStateFlags.highByte(taskState);
                if (stateCode == 2048
                        || stateCode == 256
                        || stateCode == 1024) {
                    size = task.getPlayCount() + task.getLikeCount();
                    if (0 == size) {
                        // assume 7 MiB when no size is known
                        size = 7340032L;
                    }
                    long blockSize = StorageUtils.getBlockSize();
                    int progress = 100 - DownloadStateFlags.lowByte(taskState);
                    untouchedSize += ((size + (2L * blockSize)) * progress / 100);
                }
            }
        }
        return untouchedSize;
    }

    public synchronized void destroy()
    {
        // Pausing first cancels the workers and marks changed states dirty, so the write below can
        // save them before the database is closed.
        pauseAllTasks();
        stopAutoSave();
        // A final synchronous save, since the auto-save loop was just told to stop.
        writeDirtyTasks();
        if (null != statusListeners) {
            statusListeners.clear();
        }
        if (null != progressListeners) {
            progressListeners.clear();
        }
        if(null != dirtyTasks){
            dirtyTasks.clear();
        }
        if (null != dbHelper){
            dbHelper.close();
        }
        // Unregistering stops StorageUtils from calling getSize on this instance.
        StorageUtils.removeListener(this);
        tasks.clear();
    }

    // ==========================================================================================//
    // Database                                                                                  //
    // ==========================================================================================//

    public static class AccompanyDbHelper extends DatabaseHelper {
        /**
         * Each ordinal is both an index into columns and the cursor column index fromCursor reads.
         * COLUMN_COUNT only sizes the array. A new column needs an entry before it and an upgrade
         * step.
         */
        enum ColumnName {
            SERIAL_NO,
            ACCOMPANY_ID,
            ACCOMPANY_TITLE,
            SINGER_ID,
            SINGER_NAME,
            ACCOMPANY_URL,
            LEFT_CHANNEL,
            RIGHT_CHANNEL,
            AUDIO_SIZE,
            AUDIO_VERSION,
            LYRIC_SIZE,
            LYRIC_VERSION,
            LYRIC_FORMAT,
            DOWNLOAD_PROGRESS,
            UPDATE_INFO,
            QUANPIN,
            JIANPIN,
            ARTIST_PIC,
            ARTIST_JIANPIN,
            COLUMN_COUNT
        }

        /**
         * Sized by COLUMN_COUNT, so columns holds every column before it and none for COLUMN_COUNT
         * itself.
         */
        final static String[][] columns = new String[ColumnName.COLUMN_COUNT.ordinal()][];

        static {
            columns[SERIAL_NO.ordinal()] = new String[] {
                    "serial_no_", "INTEGER"
            };
            // The primary key on the id is what lets CONFLICT_REPLACE inserts replace an existing
            // task row.
            columns[ACCOMPANY_ID.ordinal()] = new String[] {
                    "accompany_id", "INTEGER PRIMARY KEY"
            };
            columns[ACCOMPANY_TITLE.ordinal()] = new String[] {
                    "accompany_title", "TEXT"
            };
            columns[SINGER_ID.ordinal()] = new String[] {
                    "singer_id", "INTEGER"
            };
            columns[SINGER_NAME.ordinal()] = new String[] {
                    "singer_name", "TEXT"
            };
            columns[ACCOMPANY_URL.ordinal()] = new String[] {
                    "accompany_url", "TEXT"
            };
            columns[LEFT_CHANNEL.ordinal()] = new String[] {
                    "left_channel", "INTEGER"
            };
            columns[RIGHT_CHANNEL.ordinal()] = new String[] {
                    "right_channel", "INTEGER"
            };
            columns[AUDIO_SIZE.ordinal()] = new String[] {
                    "audio_size", "INTEGER"
            };
            columns[AUDIO_VERSION.ordinal()] = new String[] {
                    "audio_version", "INTEGER"
            };
            columns[LYRIC_SIZE.ordinal()] = new String[] {
                    "lyric_size", "INTEGER"
            };
            columns[LYRIC_VERSION.ordinal()] = new String[] {
                    "lyric_version", "INTEGER"
            };
            columns[LYRIC_FORMAT.ordinal()] = new String[] {
                    "lyric_format", "INTEGER"
            };
            columns[DOWNLOAD_PROGRESS.ordinal()] = new String[] {
                    "download_progress", "INTEGER"
            };
            columns[UPDATE_INFO.ordinal()] = new String[] {
                    "update_info", "INTEGER"
            };
            columns[QUANPIN.ordinal()] = new String[] {
                    "quanpin", "TEXT"
            };
            columns[JIANPIN.ordinal()] = new String[] {
                    "jianpin", "TEXT"
            };
            columns[ARTIST_PIC.ordinal()] = new String[] {
                    "artist_pic", "TEXT"
            };
            columns[ARTIST_JIANPIN.ordinal()] = new String[] {
                    "artist_jianpin", "TEXT"
            };
        }

        final static String tableName = "accompanies";
        final static String createTableSql;

        static {
            // Produces "CREATE TABLE IF NOT EXISTS accompanies (serial_no_ INTEGER, accompany_id
            // INTEGER PRIMARY KEY, …, artist_jianpin TEXT);", with ", " between columns and none
            // after the last.
            StringBuffer buffer = new StringBuffer();

            buffer.append("CREATE TABLE IF NOT EXISTS ");
            buffer.append(tableName);
            buffer.append(" (");
            int size = columns.length;
            for (int i = 0; i < size; ++i) {
                buffer.append(columns[i][0]);
                buffer.append(" ");
                buffer.append(columns[i][1]);
                if (i < (size - 1)) {
                    buffer.append(", ");
                }
            }
            buffer.append(");");
            createTableSql = buffer.toString();
        }

        public AccompanyDbHelper() {
            // Opens accompany_tasks.db inside the hidden accompaniment directory at schema version
            // 3.
            super(new File(StoragePaths.hiddenAccompanyDir, "accompany_tasks.db"), 3, null);
        }

        /**
         * Clears and reuses values when given, or makes a new one. state goes to download_progress
         * and progress to update_info. SERIAL_NO is left for callers. It also writes generated
         * keys back into the track when the track's own are empty.
         */
        ContentValues toContentValues(AccompanyTrack track, int state, int progress,
                ContentValues values) {
            if (values == null) {
                values = new ContentValues();
            } else {
                values.clear();
            }
            values.put(columns[ACCOMPANY_ID.ordinal()][0], track.getBzId());
            values.put(columns[ACCOMPANY_TITLE.ordinal()][0], track.getCaption());
            values.put(columns[SINGER_ID.ordinal()][0], track.getSingerId());
            values.put(columns[SINGER_NAME.ordinal()][0], track.getSingerName());
            values.put(columns[ACCOMPANY_URL.ordinal()][0], track.getPath());
            values.put(columns[LEFT_CHANNEL.ordinal()][0], track.getZTrack());
            values.put(columns[RIGHT_CHANNEL.ordinal()][0], track.getYTrack());
            // audio_size is filled from getPlayCount and lyric_size from getLikeCount; getSize
            // adds these two values back together.
            values.put(columns[AUDIO_SIZE.ordinal()][0], track.getPlayCount());
            values.put(columns[AUDIO_VERSION.ordinal()][0], track.getVersion());
            values.put(columns[LYRIC_SIZE.ordinal()][0], track.getLikeCount());
            values.put(columns[LYRIC_VERSION.ordinal()][0], track.getLyricVersion());
            values.put(columns[LYRIC_FORMAT.ordinal()][0], track.getLyricType());
            values.put(columns[DOWNLOAD_PROGRESS.ordinal()][0], state);
            values.put(columns[UPDATE_INFO.ordinal()][0], progress);

            String quanpin = track.getLyricFile();
            // An empty getLyricFile is replaced by getCaptionSortKey, and that value is stored in
            // both the track and the quanpin column.
            if (MiscUtils.isEmptyString(quanpin, false)) {
                quanpin = track.getCaptionSortKey();
                track.setLyricFile(quanpin);
                values.put(columns[QUANPIN.ordinal()][0], quanpin);
            } else {
                values.put(columns[QUANPIN.ordinal()][0], quanpin);
            }
            String jianpin = track.getTslFile();
            // The same fallback for jianpin: getCaptionKey fills both the track's TslFile and the
            // column.
            if (MiscUtils.isEmptyString(jianpin, false)) {
                jianpin = track.getCaptionKey();
                track.setTslFile(jianpin);
                values.put(columns[JIANPIN.ordinal()][0], jianpin);
            } else {
                values.put(columns[JIANPIN.ordinal()][0], jianpin);
            }
            ImageSource imgSource = track.getResource();
            // artist_pic is set only when the track has a resource. A replacing insert then leaves
            // it NULL, and an update leaves the old value.
            if (imgSource != null) {
                values.put(columns[ARTIST_PIC.ordinal()][0], imgSource.toString());
            }
            String sortKey = track.getSortKey();
            // The same fallback for artist_jianpin, using getSingerKey.
            if (MiscUtils.isEmptyString(sortKey, false)) {
                sortKey = track.getSingerKey();
                track.setSortKey(sortKey);
                values.put(columns[ARTIST_JIANPIN.ordinal()][0], sortKey);
            } else {
                values.put(columns[ARTIST_JIANPIN.ordinal()][0], sortKey);
            }
            return values;
        }

        /**
         * Returns a track only for a row with a nonzero state code, a nonzero id, and non-null
         * title and url. Any exception also gives null. status and updateInfo are set before any
         * of these checks, so the caller sees them even when null is returned. Missing sort keys
         * are regenerated, and the id is marked dirty so the next save stores them.
         */
        AccompanyTrack fromCursor(Cursor cursor, int[] status, int[] updateInfo) {
            AccompanyTrack track = null;
            updateInfo[0] = 0;

            try {
                int pos;
                // A status of 0 tells the caller the row was skipped for its state code.
                status[0] = 0; // default value
                int taskStatus = cursor.getInt(ColumnName.DOWNLOAD_PROGRESS.ordinal());
                if (DownloadStateFlags.highByte(taskStatus) != 0) {
                    status[0] = taskStatus;
                    updateInfo[0] = cursor.getInt(ColumnName.UPDATE_INFO.ordinal());
                    track = new AccompanyTrack();
                    pos = cursor.getInt(ColumnName.ACCOMPANY_ID.ordinal());
                    // pos holds the id here. An id of 0 rejects the row.
                    if (pos != 0) {
                        track.setBzId(pos);
                        String title = cursor.getString(ColumnName.ACCOMPANY_TITLE.ordinal());
                        if (title != null) {
                            track.setCaption(title);
                            track.setSingerId(cursor.getInt(ColumnName.SINGER_ID.ordinal()));
                            String singer = cursor.getString(ColumnName.SINGER_NAME.ordinal());
                            // A null singer name becomes an empty string, while a null title or
                            // url rejects the whole row.
                            if (singer == null) {
                                singer = "";
                            }
                            track.setSingerName(singer);

                            String url = cursor.getString(ColumnName.ACCOMPANY_URL.ordinal());
                            if (url != null) {
                                track.setPath(url);
                                track.setZTrack(cursor.getInt(ColumnName.LEFT_CHANNEL.ordinal()));
                                track.setYTrack(cursor.getInt(ColumnName.RIGHT_CHANNEL.ordinal()));
                                track.setPlayCount(cursor.getInt(ColumnName.AUDIO_SIZE.ordinal()));
                                track.setLikeCount(cursor.getInt(ColumnName.LYRIC_SIZE.ordinal()));
                                track.setVersion(cursor.getInt(ColumnName.AUDIO_VERSION.ordinal()));
                                track.setLyricVersion(cursor.getInt(
                                        ColumnName.LYRIC_VERSION.ordinal()));
                                track.setLyricType(cursor.getInt(
                                        ColumnName.LYRIC_FORMAT.ordinal()));

                                String quanpin = cursor.getString(ColumnName.QUANPIN.ordinal());
                                String jianpin = null;
                                // When the stored value is empty, the key is regenerated from the
                                // track. The row is marked dirty only if the regenerated key is
                                // not empty.
                                if (MiscUtils.isEmptyString(quanpin, true)) {
                                    quanpin = track.getCaptionSortKey();
                                    if (!MiscUtils.isEmptyString(quanpin, false)) {
                                        track.setLyricFile(quanpin);
                                        getInstance().markDirty(pos);
                                    }
                                } else {
                                    track.setLyricFile(quanpin);
                                }
                                jianpin = cursor.getString(ColumnName.JIANPIN.ordinal());
                                if (MiscUtils.isEmptyString(jianpin, true)) {
                                    jianpin = track.getCaptionKey();
                                    if (!MiscUtils.isEmptyString(jianpin, false)) {
                                        track.setTslFile(jianpin);
                                        getInstance().markDirty(pos);
                                    }
                                } else {
                                    track.setTslFile(jianpin);
                                }
                                String iconURI = cursor.getString(ColumnName.ARTIST_PIC.ordinal());
                                if (!MiscUtils.isEmptyString(iconURI, true)) {
                                    // A non-empty stored string is parsed back into the track's
                                    // ImageSource.
                                    track.setResource(ImageSource.parse(iconURI));
                                }

                                String sortKey = cursor.getString(ColumnName.ARTIST_JIANPIN
                                        .ordinal());
                                if (MiscUtils.isEmptyString(sortKey, true)) {
                                    sortKey = track.getSingerKey();
                                    if (!MiscUtils.isEmptyString(sortKey, false)) {
                                        track.setSortKey(sortKey);
                                        getInstance().markDirty(pos);
                                    }
                                } else {
                                    track.setSortKey(sortKey);
                                }
                            } else {
                                track = null;
                            }
                        } else {
                            track = null;
                        }
                    } else {
                        track = null;
                    }
                }
            } catch (Exception e) {
                track = null;
            }
            return track;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A newly created table has no rows for the current tasks, so the next save must
            // insert all of them.
            db.execSQL(createTableSql);
            needsFullRewrite = true;
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            Cursor cursor = null;
            try {
                try {
                    cursor = db.query(tableName, // table
                            null, // columns
                            null,
                            null,
                            null, // group by
                            null, // having
                            columns[ColumnName.SERIAL_NO.ordinal()][0]);
                    if ((cursor != null) && cursor.moveToLast()) {
                        serialNumber = cursor.getInt(ColumnName.SERIAL_NO.ordinal()) + 1;
                    } else {
                        serialNumber = 0;
                    }
                    // Setting this allows the read that follows to turn code 256 states into 1024.
                    tasksLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Cursor cursor = null;
            String ddlSql = null;
            try {
                cursor = db.query("sqlite_master", null, "tbl_name='" + tableName + "'",
                        null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // With no matching row, moveToFirst is false and getString throws. The catch
                    // leaves ddlSql null, so no columns are added.
                    ddlSql = cursor.getString(cursor.getColumnIndex("sql"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (ddlSql != null) {
                switch (oldVersion) {
                    case 1: {
                        try {
                            for (int i = ColumnName.QUANPIN.ordinal(); i <= ColumnName.ARTIST_PIC
                                    .ordinal(); ++i) {
                                // This is a plain text search, so a name that appears anywhere in
                                // the CREATE statement, even inside another column's name, counts
                                // as present.
                                if (ddlSql.indexOf(columns[i][0]) < 0) {
                                    db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
                                            + columns[i][0] + " " + columns[i][1]);
                                }
                            }
                        } catch (Exception e) {
                        }
                        // The missing break is deliberate: an upgrade from 1 to 3 runs both steps
                        // in order.
                        if (newVersion == 2) {
                            break;
                        }
                    }

                    case 2: {
                        try {
                            int i = ColumnName.ARTIST_JIANPIN.ordinal();
                            if (ddlSql.indexOf(columns[i][0]) < 0) {
                                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
                                        + columns[i][0] + " " + columns[i][1]);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Returns false when external storage is not mounted. When the visible accompaniment directory
     * exists and the hidden one does not, it renames the first into the second and returns whether
     * the rename worked. In every other case, including when neither directory exists, it returns
     * true.
     */
    public boolean isStorageReady() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        if (StoragePaths.accompanyDir.exists()){
            if (!StoragePaths.hiddenAccompanyDir.exists()) {
                return StoragePaths.accompanyDir.renameTo(StoragePaths.hiddenAccompanyDir);
            }
        }
        return true;
    }

    /**
     * Removes the tracks from the shared list on the main thread. Then, for each track, it cancels
     * the worker, releases the state, notifies code 0, deletes the row, and deletes the mp3 and
     * lyric files.
     */
    public synchronized void removeTasks(List<AccompanyTrack> tracks) {
        if (!isStorageReady() || tracks == null) {
            return;
        }
        // the list the downloads tab shows is changed on the main thread, as an insert is
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // removeAll compares with equals, so it removes whichever list entries
                // AccompanyTrack.equals matches.
                tasks.removeAll(tracks);
                if (changeListeners != null) {
                    for (TaskChangeListener l : changeListeners) {
                        l.onTasksChanged();
                    }
                }
            }
        });
        for (int i = 0, size = tracks.size(); i < size; i++) {
            AccompanyTrack task = tracks.get(i);
            int taskId = task.getBzId();
            AccompanyDownloadTask worker = workers.get(taskId);
            if (null != worker) {
                worker.cancelDownload();
                workers.remove(taskId);
            }
            // Releasing the id lets a later addTask acquire it again.
            taskStates.release(taskId);
            // Listeners get the state word combine(0, 0) with progress 0.
            notifyStatusListeners(taskId, DownloadStateFlags.combine(0, 0),
                    0);

            if (dbHelper == null) {
                dbHelper = new AccompanyDbHelper();
            }
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (null == database) {
                markDirty(taskId);
                return;
            }
            database.delete(AccompanyDbHelper.tableName,
                    AccompanyDbHelper.columns[ACCOMPANY_ID.ordinal()][0] + "=" + taskId,
                    null);

            // The base name is derived as in resetTask: extension first, then directory.
            String strFileName = task.getPath();
            int pos = strFileName.lastIndexOf('.');
            if (0 < pos) {
                strFileName = strFileName.substring(0, pos);
            }
            pos = strFileName.lastIndexOf('/');
            if (0 < pos) {
                strFileName = strFileName.substring(pos + 1);
            }

            File audioF = new File(StoragePaths.hiddenAccompanyDir, strFileName
                    + ".mp3");
            File lyricF = new File(StoragePaths.hiddenAccompanyDir, strFileName
                    + "."
                    + task.getLyricTypeName());
            audioF.delete();
            lyricF.delete();
        }
    }

    /**
     * Same scan as getTaskById, but without skipping null entries.
     */
    public AccompanyTrack findTaskById(int trackId) {
        synchronized (this) {
            if (tasks != null) {
                AccompanyTrack task = null;
                int i, size = tasks.size();

                for (i = 0; i < size; ++i) {
                    task = tasks.get(i);
                    if (task.getBzId() == trackId) {
                        return task;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Inline on the main thread, so the runnable finishes before the caller goes on; from any
     * other thread it is posted and runs later on the main looper.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
