/*
 * Keeps per-account state for the user's collected songs: the database rows reached through
 * MusicCollectedHelper, an optional in-memory playlist, a set of track numbers known to be
 * collected, and the account's storage directories. Add and remove calls update these together,
 * delete cached audio files where a name is given, and post message 21 to BroadCastServer.handler.
 * For a collected track, downloadSong starts a background CacheCopyTask that copies the play-cache
 * file into the account's mp3 directory, and a newer request cancels the pending one with the same
 * key. The single instance is built for the account that is current at first use and is switched
 * with resetForAccount.
 */
package com.pelmezo.ktvdaren.global;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.pelmezo.ktvdaren.favorites.MusicCollectedHelper;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.SongDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

public class MusicCache {
    /**
     * The holder defers building the instance, and with it the account lookup, until getInstance
     * is first called, and class initialisation runs that construction once.
     */
    static class InstanceHolder {
        static MusicCache instance = new MusicCache(AccountManager.getInstance()
                .getCurrentUsername(KtvDarenApplication.application));
    }

    public static MusicCache getInstance() {
        return InstanceHolder.instance;
    }

    public final static String TAG = MusicCache.class.getSimpleName();

    private MusicCache(String accountName) {
        super();
        accountId = accountName;
        playList = null;
        cacheDir = StoragePaths.userMp3Dir(accountName);
        dataDir = StoragePaths.userLargeThemeDir(accountName);
        thumbDir = StoragePaths.userCoverDir(accountName);
        extraDir = StoragePaths.userHeadDir(accountName);
    }

    private String accountId;
    private volatile List<SongDetail> playList;
    private volatile File cacheDir;
    private volatile File dataDir;
    private volatile File thumbDir;
    private volatile File extraDir;
    private volatile boolean paused = false;
    /**
     * Uptime of the last add or remove. It is 0 after a reset, so refreshIfExpired treats the data
     * as stale once the device has been up for more than five minutes.
     */
    private long lastActivityTime;
    /**
     * 已经缓存的（并不意味着下载完成）歌曲ID，避免短时间内对相同的曲目重复地查询数据库。
     */
    private SparseBooleanArray cachedIds = new SparseBooleanArray();
    /**
     * Keyed by cacheKey, so track 42 for account "user1" gives "42_user1".
     */
    private HashMap<String, CacheCopyTask> pendingTasks = new HashMap<String, CacheCopyTask>();

    public synchronized void resetForAccount(Context context, String accountName) {
        // Nothing happens when the account is unchanged; otherwise the previous account's rows,
        // playlist and ID set are dropped and the directories are repointed.
        if (!CacheImageUtil.equalsSafe(accountName, accountId)) {
            MusicCollectedHelper.clearAll(context);
            accountId = accountName;
            if (playList != null) {
                playList.clear();
                playList = null;
            }
            cachedIds.clear();
            cacheDir = StoragePaths.userMp3Dir(accountName);
            dataDir = StoragePaths.userLargeThemeDir(accountName);
            thumbDir = StoragePaths.userCoverDir(accountName);
            extraDir = StoragePaths.userHeadDir(accountName);
            lastActivityTime = 0;
        }
    }

    public synchronized void addSong(Context context, SongDetail song) {
        lastActivityTime = SystemClock.uptimeMillis();
        MusicCollectedHelper.addItem(context, song);
        // Marks the track so that isSongCached can answer from memory without a database query.
        cachedIds.put(song.getTrackNo(), true);
        if (playList != null) {
            // Inserted at the front, so the newest song comes first.
            playList.add(0, song);
        }
        BroadCastServer.handler.sendEmptyMessage(21);
    }

    public synchronized void removeSong(Context context, int trackNo, String fileName) {
        lastActivityTime = SystemClock.uptimeMillis();
        MusicCollectedHelper.removeItem(context, trackNo);
        if (playList != null) {
            int count = playList.size();
            for (int i = 0; i < count; i++) {
                // Removes only the first entry with this track number.
                if (playList.get(i).getTrackNo() == trackNo) {
                    playList.remove(i);
                    break;
                }
            }
        }
        // Derives the base name by cutting at the first dot and then dropping any directory part;
        // "songs/123.mp3" gives "songs/123" and then "123", and both 123.mp3 and 123.temp in
        // cacheDir are deleted. A name with no dot, or whose first dot is at position 0, deletes
        // nothing.
        if (!CacheImageUtil.isBlankString(fileName)) {
            int dotPos = fileName.indexOf('.');
            if (dotPos > 0) {
                String mp3Name = fileName.substring(0, dotPos);
                int index = mp3Name.lastIndexOf('/');
                if (index > 0) {
                    mp3Name = mp3Name.substring(index + 1);
                }
                File mp3File = new File(cacheDir, mp3Name + ".mp3");
                mp3File.delete();
                File tmpFile = new File(cacheDir, mp3Name + ".temp");
                tmpFile.delete();
            }
        }
        cachedIds.delete(trackNo);
        BroadCastServer.handler.sendEmptyMessage(21);
    }

    /**
     * Same as removeSong, except that no cached files are deleted.
     */
    public synchronized void removeSongById(Context context, int trackNo) {
        lastActivityTime = SystemClock.uptimeMillis();
        MusicCollectedHelper.removeItem(context, trackNo);
        if (playList != null) {
            int count = playList.size();
            for (int i = 0; i < count; i++) {
                if (playList.get(i).getTrackNo() == trackNo) {
                    playList.remove(i);
                    break;
                }
            }
        }
        cachedIds.delete(trackNo);
        BroadCastServer.handler.sendEmptyMessage(21);
    }

    public synchronized void removeSongs(Context context, List<SongDetail> songs) {
        if (songs != null) {
            int delcount = songs.size();
            // Track numbers are gathered first so that all database rows are removed in one
            // removeItems call.
            int[] delarray = new int[delcount];
            for (int i = 0; i < delcount; ++i) {
                delarray[i] = songs.get(i).getTrackNo();
            }
            lastActivityTime = SystemClock.uptimeMillis();
            MusicCollectedHelper.removeItems(context, delarray);
            // As in removeSong, files and ID cache entries go with the database rows; the playList
            // is edited only when one is loaded.
            for (int i = 0; i < delcount; i++) {
                if (playList != null) {
                    // Matches by SongDetail equality, not by track number as removeSong does.
                    playList.remove(songs.get(i));
                }
                String fileName = songs.get(i).getFileName();
                if (!CacheImageUtil.isBlankString(fileName)) {
                    int dotPos = fileName.indexOf('.');
                    if (dotPos > 0) {
                        String mp3Name = fileName.substring(0, dotPos);
                        int index = mp3Name.lastIndexOf('/');
                        if (index > 0) {
                            mp3Name = mp3Name.substring(index + 1);
                        }
                        File mp3File = new File(cacheDir, mp3Name + ".mp3");
                        mp3File.delete();
                        File tmpFile = new File(cacheDir, mp3Name + ".temp");
                        tmpFile.delete();
                    }
                }
                cachedIds.delete(delarray[i]);
            }
            BroadCastServer.handler.sendEmptyMessage(21);
        }
    }

    /**
     * Asks MusicCollectedHelper to sync when more than 300000 ms of uptime have passed since the
     * last activity, then restarts the interval. With last activity at 100000 and now at 450000,
     * the gap is 350000, so it syncs.
     */
    public void refreshIfExpired(Context context) {
        long now = SystemClock.uptimeMillis();
        long spent = now - lastActivityTime;
        if (spent > 5 * 60 * 1000) {
            MusicCollectedHelper.notifySync(context, true);
            lastActivityTime = now;
        }
    }

    public void pause() {
        paused = true;
        // Clearing the ID set makes later isSongCached calls consult the database again.
        cachedIds.clear();
    }

    public void resume() {
        paused = false;
        BroadCastServer.handler.sendEmptyMessage(21);
    }

    public boolean isPaused() {
        return paused;
    }

    public synchronized boolean isSongCached(Context context, int trackNo) {
        // SparseBooleanArray returns false for a missing key, so a miss falls through to the
        // database. Only positive answers are remembered, so a track that is not collected is
        // queried every time.
        boolean exist = cachedIds.get(trackNo);
        if (!exist) {
            exist = MusicCollectedHelper.getItem(context, trackNo) != null;
            if (exist) {
                cachedIds.put(trackNo, true);
            }
        }
        return exist;
    }

    public int getSongCount(Context context) {
        return MusicCollectedHelper.count(context);
    }

    public List<SongDetail> getPlayList() {
        return playList;
    }

    public void setPlayList(List<SongDetail> playList) {
        this.playList = playList;
    }

    private String cacheKey(int trackNo, String accountName) {
        return new StringBuilder().append(trackNo).append('_').append(accountName).toString();
    }

    public synchronized CacheCopyTask removeTask(String key) {
        return pendingTasks.remove(key);
    }

    public synchronized void putTask(int trackNo, String accountName, CacheCopyTask task) {
        if (task != null) {
            pendingTasks.put(cacheKey(trackNo, accountName), task);
        }
    }

    /**
     * Does nothing unless the track is collected. The file name is reduced by first dropping the
     * directory and then everything from the first dot, so "a/b/77.mp3" becomes "77.mp3" and then
     * "77".
     */
    public void downloadSong(Context context, int trackNo, String musicFile) {
        if (isSongCached(context, trackNo)) {
            String accountName = AccountManager.getInstance().getCurrentUsername(
                    KtvDarenApplication.application);
            String cacheKey = cacheKey(trackNo, accountName);
            // Any earlier copy for the same track and account is cancelled before the new one is
            // registered.
            CacheCopyTask oldTask = removeTask(cacheKey);
            if (oldTask != null) {
                oldTask.cancelCopy();
            }
            int index = musicFile.lastIndexOf('/');
            if (index > 0) {
                musicFile = musicFile.substring(index + 1);
            }
            index = musicFile.indexOf('.');
            if (index > 0) {
                musicFile = musicFile.substring(0, index);
            }
            // getCacheDir is read at this point, so the copy goes to the mp3 directory of the
            // account active at this call.
            CacheCopyTask newTask = new CacheCopyTask(cacheKey, musicFile, getCacheDir());
            putTask(trackNo, accountName, newTask);
            newTask.start();
        }
    }

    public void switchAccount(Context context, String accountName) {
        resetForAccount(context, accountName);
    }

    public void clearAll(Context context) {
        if (playList != null) {
            playList.clear();
        }
        playList = null;
        cachedIds.clear();
        lastActivityTime = 0;
        MusicCollectedHelper.clearAll(context);
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public File getDataDir() {
        return dataDir;
    }

    public File getThumbDir() {
        return thumbDir;
    }

    public File getExtraDir() {
        return extraDir;
    }

    /**
     * Copies one song's audio from the shared play cache into an account directory off the main
     * thread, always writing a .temp file first.
     */
    public static class CacheCopyTask extends AsyncTask<Void, Integer, Void> {
        private FileInputStream input;
        private FileOutputStream output;
        private File targetDir;
        private String songName;
        private String taskKey;

        public CacheCopyTask(String key, String songName, File targetDir) {
            super();
            this.songName = songName;
            // The task key is used to remove this task from pendingTasks when done.
            this.taskKey = key;
            this.targetDir = targetDir;
        }

        // in background
        @Override
        protected Void doInBackground(Void... dummy) {
            String mp3FileName = songName + ".mp3";
            String tmpFileName = songName + ".temp";
            File mp3File = new File(StoragePaths.playCacheDir, mp3FileName);
            File tmpFile = new File(StoragePaths.playCacheDir, tmpFileName);
            File targetFile = new File(targetDir, mp3FileName);
            File destTmpFile = new File(targetDir, tmpFileName);
            // An existing target .mp3 means the song is already stored, so nothing is copied.
            if (!targetFile.exists()) {
                try {
                    boolean needRename = false;
                    // A complete .mp3 source is preferred. A .temp source is also copied, but it
                    // stays as .temp in the target, because only a complete source is renamed.
                    if (mp3File.exists()) {
                        needRename = true;
                        Log.d(TAG, "mp3File exsit");
                        input = new FileInputStream(mp3File);
                    } else if (tmpFile.exists()) {
                        Log.d(TAG, "tmpFile exsit");
                        input = new FileInputStream(tmpFile);
                    } else {
                        // no file exist
                        Log.d(TAG, "no file exsit");
                        return null;
                    }
                    if ((targetDir.exists() || targetDir.mkdirs())) {
                        output = new FileOutputStream(destTmpFile);
                        // Copies in 100 KB chunks until read returns -1 at the end of the file.
                        byte[] buffer = new byte[100 * 1024];
                        int len = 0;
                        while ((len = input.read(buffer)) > 0) {
                            output.write(buffer, 0, len);
                            output.flush();
                        }
                        Log.d(TAG, "file copied");
                        if (needRename) {
                            destTmpFile.renameTo(targetFile);
                            Log.d(TAG, "renamed");
                        }
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                } finally {
                    // Runs on every path out of the try, errors included, so the task leaves
                    // pendingTasks and its streams are closed.
                    MusicCache.getInstance().removeTask(taskKey);
                    closeStreams();
                }
            }
            return null;
        }

        /**
         * Synchronized because cancelCopy may call it from another thread while the background
         * copy is finishing.
         */
        synchronized void closeStreams() {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e2) {
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void start() {
            // From Honeycomb on, plain execute runs tasks one at a time; the thread pool lets
            // several copies run in parallel.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                execute(new Void[0]);
            }
        }

        public void cancelCopy() {
            // Closing the streams makes a blocked read or write in doInBackground throw, and the
            // empty catch then ends the copy.
            cancel(true);
            closeStreams();
        }
    }
}
