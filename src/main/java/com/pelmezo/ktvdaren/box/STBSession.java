/*
 * Holds the box state of one session id in a singleton: create replaces the instance, destroy
 * clears it and its listeners, and getInstance returns the current one or null. The
 * package-private setters, called by BoxMessageHandler from any thread, each write a volatile
 * field and then call notifyChanged with their change number. notifyChanged picks the matching
 * listeners under the list's lock and posts one Runnable to the main looper, which checks again
 * that each listener is still registered before calling it. The lists are replaced rather than
 * edited here, so a reader keeps a consistent list.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.pelmezo.ktvdarenlib.model.song.MusicTag;
import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.model.song.SongRank;
import com.pelmezo.ktvdarenlib.model.song.SongStats;
import com.pelmezo.protocol.response.DisplayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the room box for the bound session: its song queue, pause and channel state, and on the
 * standalone box the recordings with their upload state. It is created when a bind succeeds and
 * destroyed when the binding is reset. BoxMessageHandler fills it from the box's messages; each
 * change has a number (1 queue, 7 pause, 9 vocal track, 13 volume, 19 microphone volume, 22
 * reverberation, 15 pitch, 50 sound effect, 29 record switch, 46 uploads, 32 room closed, others
 * as the box sends them) and goes, on the main thread, to the listeners whose mask holds that
 * bit.
 */
public class STBSession {

    public interface SessionListener {
        void onSessionChanged(int what);
    }

    /**
     * The change numbers a listener wants, as bits (0..63).
     */
    public static class ChangeMask {
        /**
         * Bit n stands for change number n; the shift uses 1L so numbers up to 63 fit, and Java
         * reduces a long shift to six bits, so 64 would land on bit 0; setBit(46) sets 1L << 46.
         */
        long bits;

        public void setBit(int bit) {
            bits |= 1L << bit;
        }

        public boolean isSet(int bit) {
            return (bits & (1L << bit)) != 0;
        }
    }

    static class Registration {
        final SessionListener listener;
        final ChangeMask mask;

        Registration(SessionListener listener, ChangeMask mask) {
            this.listener = listener;
            this.mask = mask;
        }
    }

    /**
     * Read and written only under the class lock, in getInstance, create and destroy.
     */
    private static STBSession instance;
    /** 0 until fetchDeviceId has been stored with setDeviceType */
    private static int deviceType;

    private final int sessionId;
    /**
     * Bound to the main looper, so onSessionChanged always runs on the UI thread whichever thread
     * changed the state.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by synchronizing on the list itself; each listener appears at most once because
     * addListener first removes any earlier registration.
     */
    private final List<Registration> listeners = new ArrayList<Registration>();

    private volatile List<MusicTag> songList;
    private volatile List<SongStats> items;
    private volatile List<SongRank> uploadTasks;
    private volatile boolean paused;
    private volatile boolean shuffle;
    private volatile boolean recordEnabled;
    private volatile int volume;
    private volatile int progress;
    private volatile int sortOrder;
    private volatile int channel;
    /**
     * Never null, because setTitle maps null to an empty string.
     */
    private volatile String title = "";
    /** the recording whose upload was started last, and its song */
    private volatile String uploadSongName;
    private volatile String pendingName;

    STBSession(int sessionId) {
        this.sessionId = sessionId;
    }

    public static synchronized STBSession getInstance() {
        return instance;
    }

    /**
     * Starts a new session for the bridge session id, replacing any earlier one.
     */
    public static synchronized STBSession create(int sessionId) {
        // Listeners of the replaced session stay on that old object and are not moved, so they
        // must register again on the new one.
        instance = new STBSession(sessionId);
        return instance;
    }

    public static synchronized void destroy() {
        STBSession s = instance;
        // Clearing the old listeners makes any notification it already posted skip every call,
        // because the posted Runnable checks registration again.
        instance = null;
        if (s != null) {
            synchronized (s.listeners) {
                s.listeners.clear();
            }
        }
    }

    public static void addListener(SessionListener listener, STBSession session, ChangeMask mask) {
        if (listener == null || session == null || mask == null) {
            return;
        }
        synchronized (session.listeners) {
            // Adding the same listener again replaces its mask instead of registering it twice.
            removeLocked(session, listener);
            session.listeners.add(new Registration(listener, mask));
        }
    }

    public static void removeListener(STBSession session, SessionListener listener) {
        if (session == null) {
            return;
        }
        synchronized (session.listeners) {
            removeLocked(session, listener);
        }
    }

    private static void removeLocked(STBSession session, SessionListener listener) {
        for (int i = session.listeners.size() - 1; i >= 0; i--) {
            // Listeners match by identity, and the loop runs backwards so a removal does not skip
            // the next entry.
            if (session.listeners.get(i).listener == listener) {
                session.listeners.remove(i);
            }
        }
    }

    public static synchronized int getDeviceType() {
        return deviceType;
    }

    public static synchronized void setDeviceType(int type) {
        deviceType = type;
    }

    /**
     * A positive number that stays the same for this phone, taken from its Android id; 1 when the
     * phone has none.
     */
    public static int fetchDeviceId(Context context) {
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // hashCode may be negative; masking the sign bit turns -5 into 2147483643, and a result of
        // 0, from no id or a masked hash of 0, becomes 1.
        int value = id == null ? 0 : id.hashCode() & 0x7fffffff;
        return value > 0 ? value : 1;
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * Tells the listeners whose mask holds the bit, on the main thread.
     */
    void notifyChanged(final int what) {
        // The targets are copied under the lock so that listeners are later called without holding
        // it and may add or remove listeners inside onSessionChanged.
        final List<SessionListener> targets = new ArrayList<SessionListener>();
        synchronized (listeners) {
            for (Registration r : listeners) {
                if (r.mask.isSet(what)) {
                    targets.add(r.listener);
                }
            }
        }
        // When no listener wants this number, nothing is posted.
        if (targets.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionListener l : targets) {
                    boolean registered;
                    synchronized (listeners) {
                        registered = false;
                        for (Registration r : listeners) {
                            if (r.listener == l) {
                                registered = true;
                                break;
                            }
                        }
                    }
                    // a listener removed after the post is not called any more
                    if (registered) {
                        l.onSessionChanged(what);
                    }
                }
            }
        });
    }

    /** the queue of the room server; null until it has been read */
    public List<MusicTag> getSongList() {
        return songList;
    }

    void setSongList(List<MusicTag> list) {
        songList = list;
        notifyChanged(1);
    }

    /** the queue of the standalone box; null until it has been read */
    public List<SongStats> getItems() {
        return items;
    }

    public int getItemCount() {
        // The volatile field is read once, so a concurrent setItems cannot swap the list between
        // the null check and size.
        List<SongStats> l = items;
        return l == null ? 0 : l.size();
    }

    void setItems(List<SongStats> list) {
        items = list;
        notifyChanged(1);
    }

    /** the box's recordings; the score of each is its upload state */
    public List<SongRank> getUploadTasks() {
        return uploadTasks;
    }

    void setUploadTasks(List<SongRank> list) {
        uploadTasks = list;
        notifyChanged(46);
    }

    public boolean isPaused() {
        return paused;
    }

    void setPaused(boolean paused) {
        this.paused = paused;
        notifyChanged(7);
    }

    /** true while the original vocal track plays, false for the accompaniment */
    public boolean isShuffle() {
        return shuffle;
    }

    void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
        notifyChanged(9);
    }

    public boolean isRecordEnabled() {
        return recordEnabled;
    }

    void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
        notifyChanged(29);
    }

    void setUploadSongName(String fileName) {
        uploadSongName = fileName;
    }

    void setPendingName(String songName) {
        pendingName = songName;
    }

    /** the music volume (13) */
    public int getVolume() {
        return volume;
    }

    void setVolume(int volume) {
        this.volume = volume;
        notifyChanged(13);
    }

    /** the microphone volume (19) */
    public int getProgress() {
        return progress;
    }

    void setProgress(int progress) {
        this.progress = progress;
        notifyChanged(19);
    }

    /** the reverberation level (22) */
    public int getSortOrder() {
        return sortOrder;
    }

    void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        notifyChanged(22);
    }

    /** the pitch shift (15) */
    public int getChannel() {
        return channel;
    }

    void setChannel(int channel) {
        this.channel = channel;
        notifyChanged(15);
    }

    /** the name of the sound effect (50) */
    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title == null ? "" : title;
        notifyChanged(50);
    }

    /**
     * Whether a song of that title is in the room server's queue.
     */
    public boolean isInServerPlaylist(String title) {
        // Only the room server queue is searched, by exact case-sensitive name.
        List<MusicTag> l = songList;
        if (l == null || title == null) {
            return false;
        }
        for (MusicTag t : l) {
            if (title.equals(t.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the song file (its music number) is queued, on either kind of box.
     */
    public boolean isInPlaylist(String fileName) {
        if (fileName == null) {
            return false;
        }
        // The room server queue is compared by MusicTag id with the whole string, extension
        // included.
        List<MusicTag> l = songList;
        if (l != null) {
            for (MusicTag t : l) {
                if (fileName.equals(t.getId())) {
                    return true;
                }
            }
        }
        List<SongStats> s = items;
        if (s != null) {
            // a Song keeps its file name without the extension
            int dot = fileName.lastIndexOf('.');
            // Only the last dot is cut, so "a.b.mp4" is compared as "a.b".
            String name = dot < 0 ? fileName : fileName.substring(0, dot);
            for (SongStats st : s) {
                Song song = st.getSong();
                if (song != null && name.equals(song.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsSong(DisplayInfo info) {
        // The URL is used as the file name, so it matches a queued id as is or a standalone song
        // name without its extension.
        return info != null && isInPlaylist(info.getUrl());
    }

    /**
     * The room server has skipped the current song: the local queue drops its first entry.
     */
    public void playNextLocally() {
        List<MusicTag> l = songList;
        if (l != null && !l.isEmpty()) {
            // A copy of the tail is set through setSongList, so the old list is left untouched and
            // listeners of change 1 are told; a queue of 3 becomes 2, and an empty or null queue
            // stays as it is.
            List<MusicTag> next = new ArrayList<MusicTag>(l.subList(1, l.size()));
            setSongList(next);
        }
    }
}
