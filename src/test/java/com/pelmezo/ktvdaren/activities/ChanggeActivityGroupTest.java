/*
 * Exercises the sing tab's ChanggeActivityGroup and the screens it opens under Robolectric,
 * against a LocalServer from Screens that answers by request path. open runs the group through
 * setup and drains the main looper. Tests then reach a tab's activity with getTopActivity and wait
 * on adapters with LocalServer.deliverUntil. Download tests prepare mounted external storage,
 * files under StoragePaths.hiddenAccompanyDir and rows in the accompanies table, and end by
 * clearing AccompanyDownloadManager's tasks. stop clears the proxy host that downloadFromItsClass
 * sets and stops the server.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.AccompanyItemView2;
import com.pelmezo.ktvdaren.model.AccompanyTypeItemView;
import com.pelmezo.ktvdaren.model.NewAccompanyItemView;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.download.DownloadStateFlags;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The sing tab: its song-pick window loads the classes and opens one; the downloads tab, where a
 * downloaded accompaniment is sung or deleted; the group's window stack on a search and back.
 */
@RunWith(com.pelmezo.ktvdaren.testing.AppTestRunner.class)
public class ChanggeActivityGroupTest {
    /**
     * Replaced by the tests that need Screens.start(7), and always stopped in stop.
     */
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = Screens.start(0);
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        Screens.stop(server);
    }

    /**
     * One banner class, 3, and two normal classes, 5 and 6. The pick test expects a single adapter
     * row, and image1 of that row opens class 6.
     */
    static final String CLASSES = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root>"
            + "<bannerclass><bzclass><classid>3</classid><classname>Hot</classname><classdirtype>1</classdirtype></bzclass></bannerclass>"
            + "<normalclass><bzclass><classid>5</classid><classname>Love</classname><classdirtype>1</classdirtype>"
            + "<showstyle>2</showstyle></bzclass><bzclass><classid>6</classid><classname>Kids</classname>"
            + "<classdirtype>2</classdirtype></bzclass></normalclass></root>";

    private ChanggeActivityGroup open(Intent intent) {
        // setup drives the activity through create, start and resume. idle then runs what those
        // steps posted to the main looper.
        ChanggeActivityGroup group = Robolectric.buildActivity(ChanggeActivityGroup.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return group;
    }

    @Test
    public void songPickWindowLoadsTheClassesAndOpensOne() throws Exception {
        server.answers.put("/NewBzClass.aspx", CLASSES);
        // With target extras the back button is shown. searchOpensInTheSameWindowAndBackReturns
        // opens the group without them and expects it hidden.
        ChanggeActivityGroup group = open(new Intent().putExtra("target", 1).putExtra("targetStr", "For Amy"));
        assertEquals(View.VISIBLE, group.findViewById(R.id.changge_menubar_back).getVisibility());

        // The top activity of the stack keyed 7 is the song-pick window, and it is given its
        // parent group and the target extras.
        DiangeTabActivityStyle2 pick = (DiangeTabActivityStyle2) group.getTopActivity(7);
        assertSame(group, pick.getParentGroup());
        assertEquals(1, pick.target);
        assertEquals("For Amy", pick.targetStr);
        // the classes are asked for 200 ms after the window opens
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // server.next returns the next request the local server got, here the class query.
        assertEquals("gettopclassinfo", server.next().query.get("op"));
        // Waits until the parsed answer has filled the adapter with one row.
        LocalServer.deliverUntil(() -> pick.classAdapter.getCount() == 1);

        ListView list = pick.listView;
        View row = pick.classAdapter.getView(0, null, list);
        row.findViewById(R.id.accompany_class_item_image1).performClick();
        // The start is read from the application's shadow, which records the intent of the class
        // screen.
        Intent next = shadowOf((android.app.Application) org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FenleidiangeTabActivity.class.getName(), next.getComponent().getClassName());
        // Class 6 is the second normal class in CLASSES, and targetStr is carried on to its
        // screen.
        assertEquals(6, next.getIntExtra("class_id", 0));
        assertEquals("For Amy", next.getStringExtra("targetStr"));

        // the class's own screen: a row of three cells, the second tapped opens the second
        server.answers.put("/NewBzClass.aspx", "<bzclassinfo><bzclassdata><title>Kids</title>"
                + "<bzclass><classid>11</classid><classname>Cartoon</classname><classdirtype>1</classdirtype></bzclass>"
                + "<bzclass><classid>12</classid><classname>School</classname><classdirtype>1</classdirtype></bzclass>"
                + "<bzclass><classid>13</classid><classname>Games</classname><classdirtype>1</classdirtype></bzclass>"
                + "</bzclassdata></bzclassinfo>");
        FenleidiangeTabActivity classes = Robolectric.buildActivity(FenleidiangeTabActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The class_id from the intent is sent as the classid query parameter.
        assertEquals("6", server.next().query.get("classid"));
        LocalServer.deliverUntil(() -> classes.adapter.getCount() == 1);
        ((AccompanyTypeItemView) classes.adapter.getView(0, null, null)).getTypeImage(1).performClick();
        next = shadowOf(classes).getNextStartedActivity();
        assertEquals(AccompanyListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("class_id", 0));
        assertEquals("School", next.getStringExtra("class_title"));
    }

    @Test
    public void aFinishedDownloadStaysDoneAfterARestart() throws Exception {
        // what the last run left: the accompaniment done in the tasks database, and the files its download wrote
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.hiddenAccompanyDir.mkdirs();
        for (String name : new String[] {"501.mp3", "501.lrc"}) {
            Files.write(new File(StoragePaths.hiddenAccompanyDir, name).toPath(), new byte[] {1});
        }
        ContentValues row = new ContentValues();
        row.put("accompany_id", 501);
        row.put("accompany_title", "Red Sun");
        row.put("accompany_url", "/music/501.mp3");
        row.put("lyric_format", 1);
        // Its progress has the high part 512, the same value downloadFromItsClass waits for at the
        // end of a download.
        row.put("download_progress", DownloadStateFlags.combine(512, 100));
        AccompanyDownloadManager.AccompanyDbHelper db = new AccompanyDownloadManager.AccompanyDbHelper();
        db.getWritableDatabase().insert("accompanies", null, row);
        // Closed before the group opens, so the manager reads the row through its own connection.
        db.close();
        // the restart: the app's first read of that database in a new process
        ReflectionHelpers.setStaticField(AccompanyDownloadManager.class, "needsFullRewrite", false);

        ChanggeActivityGroup group = open(new Intent());
        group.findViewById(R.id.changge_tab_yidian).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The top activity of stack 8 is the downloads tab.
        YidianTabActivity done = (YidianTabActivity) group.getTopActivity(8);
        LocalServer.deliverUntil(() -> done.adapter.getCount() == 1);
        TextView state = done.adapter.getView(0, null, null).findViewById(R.id.new_accompany_item_state_button);
        // The row shows the downloaded label, so the state stored before the restart was kept.
        assertEquals(group.getString(R.string.accompany_item_state_downloaded), state.getText().toString());
        // Clears the tasks that the manager loaded from the database, so later tests start without
        // them.
        AccompanyDownloadManager.getInstance().getTasks().clear();
    }

    /** Taps the first row of the given kind that the list shows. */
    private static View tap(ListView list, Class<? extends View> kind) {
        // Only rows laid out as the list's children are searched, so the list must already have
        // been laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (kind.isInstance(row)) {
                int position = list.getPositionForView(row);
                // performItemClick goes through the list's OnItemClickListener with the adapter
                // position and the id at that position.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return row;
            }
        }
        throw new AssertionError("no row of " + kind.getSimpleName());
    }

    /** Taps accompaniment 302 on its class page and waits until its download has ended. */
    private void downloadFromItsClass() throws Exception {
        Screens.stop(server);
        // Restarts the local server with 7 in place of the 0 used by start.
        server = Screens.start(7);
        // the phone's storage, with room; the accompaniment host is reached through this machine's proxy setting
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 2^18 (262144) blocks as the total, free and available counts, so storage
        // reports room for the download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // With the proxy set to the local server's port, every plain-HTTP host the download asks
        // for reaches the local server.
        System.setProperty("http.proxyPort", String.valueOf(new java.net.URL(server.base()).getPort()));
        server.answers.put("/BzMusic/302.mp3", "mp3");
        server.answers.put("/BzMusic/302.lrc", "[00:01.00]la\n");
        // A class list with one accompaniment, 302, whose mp3 and lyric are answered above.
        server.answers.put("/NewBzClass.aspx", "<?xml version=\"1.0\"?><tagAccompannysOrSingerOrClass><BzMusicTotal>1</BzMusicTotal>"
                + "<tagAccompannys><BzSongID>302</BzSongID><BzSongName>Sea Wind</BzSongName><SingerName1>Blue</SingerName1>"
                + "<BzSongPath>302.mp3</BzSongPath><lyricversion>[lrc:1]</lyricversion><bzversion>1</bzversion></tagAccompannys>"
                + "</tagAccompannysOrSingerOrClass>");
        AccompanyListActivity songs = Robolectric.buildActivity(AccompanyListActivity.class,
                new Intent().putExtra("class_id", 12).putExtra("class_title", "Old songs")).setup().get();
        LocalServer.deliverUntil(() -> songs.adapter.getCount() == 1);
        tap(songs.listView, AccompanyItemView2.class);
        // Polls until the high part of task 302's status reads 512.
        LocalServer.deliverUntil(() -> DownloadStateFlags.highByte(AccompanyDownloadManager.getInstance().getTaskStatus(302)) == 512);
    }

    @Test
    public void anAccompanimentDownloadedFromItsClassIsSungOrDeletedInTheDownloadsTab() throws Exception {
        downloadFromItsClass();
        File mp3 = new File(StoragePaths.hiddenAccompanyDir, "302.mp3");
        File lyric = new File(StoragePaths.hiddenAccompanyDir, "302.lrc");
        // The file holds exactly the body the server answered.
        assertEquals("mp3", new String(Files.readAllBytes(mp3.toPath())));

        // in the downloads tab it is ready to sing, and a tap opens the recording screen with its files
        ChanggeActivityGroup group = open(new Intent());
        group.findViewById(R.id.changge_tab_yidian).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        YidianTabActivity done = (YidianTabActivity) group.getTopActivity(8);
        LocalServer.deliverUntil(() -> done.adapter.getCount() == 1);
        // A tap on the downloaded row opens RecordingAty with that row's mp3 and lyric files as
        // extras.
        View row = tap(done.listView, NewAccompanyItemView.class);
        Intent sing = shadowOf(done).getNextStartedActivity();
        assertEquals(RecordingAty.class.getName(), sing.getComponent().getClassName());
        assertEquals(mp3, sing.getSerializableExtra("accompanyFile"));
        assertEquals(lyric, sing.getSerializableExtra("lyricFile"));

        // a long press picks it for deleting; confirmed, its files go
        int position = done.listView.getPositionForView(row);
        // The long press is sent straight to the listener, with the position also used as the id.
        done.listView.getOnItemLongClickListener().onItemLongClick(done.listView, row, position, position);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bottom_menu_bttn_delete).performClick();
        // The confirm popup is the latest one, opened by the delete button of the menu before it.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bottom_delete_confirm_popup_bttn_delete).performClick();
        // The files and then the row go after the confirmation, so both are awaited instead of
        // read at once.
        LocalServer.deliverUntil(() -> !mp3.exists() && !lyric.exists());
        LocalServer.deliverUntil(() -> done.adapter.getCount() == 0);
    }

    @Test
    public void aDownloadLeftHalfDoneIsFetchedWholeWhenTheServerSendsTheWholeFile() throws Exception {
        // the first byte of the mp3 from an earlier try; the test's server answers a range with the whole file
        StoragePaths.hiddenAccompanyDir.mkdirs();
        File mp3 = new File(StoragePaths.hiddenAccompanyDir, "302.mp3");
        // One byte, "m", from an earlier try.
        Files.write(mp3.toPath(), "m".getBytes());
        downloadFromItsClass();
        // The file is exactly "mp3", not "m" followed by the whole file: the whole answer replaced
        // the partial file.
        assertEquals("mp3", new String(Files.readAllBytes(mp3.toPath())));
        // Removes the tasks the download added, so later tests start without them.
        AccompanyDownloadManager.getInstance().removeTasks(new java.util.ArrayList<>(AccompanyDownloadManager.getInstance().getTasks()));
    }

    /** A download paused while the auto-save fires: the save waits for the pause and then writes it. */
    @Test
    public void theAutoSaveWaitsForAPauseInProgress() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.hiddenAccompanyDir.mkdirs();
        ContentValues row = new ContentValues();
        row.put("accompany_id", 501);
        row.put("accompany_title", "Red Sun");
        row.put("accompany_url", "/music/501.mp3");
        // The stored progress is combine(256, 10), the value the row keeps while the save is held
        // back.
        row.put("download_progress", DownloadStateFlags.combine(256, 10));
        AccompanyDownloadManager.AccompanyDbHelper db = new AccompanyDownloadManager.AccompanyDbHelper();
        db.getWritableDatabase().insert("accompanies", null, row);
        AccompanyDownloadManager manager = AccompanyDownloadManager.getInstance();
        AccompanyTrack track = new AccompanyTrack();
        track.setBzId(501);
        track.setCaption("Red Sun");
        track.setPath("/music/501.mp3");
        manager.getTasks().add(track);
        manager.pauseTask(501);
        manager.startAutoSave(org.robolectric.RuntimeEnvironment.getApplication());
        // Reads the progress currently saved for 501 through a fresh query each time.
        java.util.function.IntSupplier saved = () -> {
            try (android.database.Cursor c = db.getWritableDatabase().rawQuery(
                    "SELECT download_progress FROM accompanies WHERE accompany_id = 501", null)) {
                c.moveToFirst();
                return c.getInt(0);
            }
        };
        // While the test holds the manager's monitor, the assertion inside expects the row still
        // at its old value, even though 5 s of system clock pass and the save comes due.
        synchronized (manager) {
            // the pause (on another thread) has set the state; the auto-save comes due meanwhile
            manager.updateTaskStatus(501, DownloadStateFlags.combine(1024, 40), 0);
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(5));
            // A real one-second sleep gives the auto-save thread time to write, if it were not
            // waiting.
            Thread.sleep(1000);
            assertEquals(DownloadStateFlags.combine(256, 10), saved.getAsInt());
        }
        // After the monitor is released, polls for up to 5 s until the new status appears in the
        // row.
        long end = System.currentTimeMillis() + 5000;
        while (saved.getAsInt() != DownloadStateFlags.combine(1024, 40) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Stopped before the last read, so nothing writes the row after it.
        manager.stopAutoSave();
        assertEquals(DownloadStateFlags.combine(1024, 40), saved.getAsInt());
        db.close();
        manager.removeTasks(new java.util.ArrayList<>(manager.getTasks()));
    }

    /** The downloads tab's a cappella entry asks for a song title; an emoji typed after a word goes whole. */
    @Test
    public void songTitleDropsATypedEmojiWhole() throws Exception {
        Screens.stop(server);
        server = Screens.start(7);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18);
        ChanggeActivityGroup group = open(new Intent());
        group.findViewById(R.id.changge_tab_yidian).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        YidianTabActivity done = (YidianTabActivity) group.getTopActivity(8);
        // The last header row of the downloads list, which the click below selects.
        int position = done.listView.getHeaderViewsCount() - 1;
        done.listView.getOnItemClickListener().onItemClick(done.listView, null, position, position);
        TextView title = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.input_song_title_edit);
        title.setText("Sea\uD83D\uDE00");
        // The emoji's surrogate pair is removed whole, so no lone surrogate is left: "Sea" plus
        // the pair becomes "Sea".
        assertEquals("Sea", title.getText().toString());
        title.setText("\uD83D\uDE00");
        assertEquals("", title.getText().toString());
        title.setText("Sea\uD83D\uDE00\uD83D\uDE00b");
        // Two pairs between two words are both dropped, which joins the words into "Seab".
        assertEquals("Seab", title.getText().toString());
    }

    /** The recordings tab's search box: emptied, it is filtered at once (Robolectric's filter skips the delayer, so it is asked here). */
    @Test
    public void recordingsSearchEmptiedIsNotHeldBack() throws Exception {
        ChanggeActivityGroup group = open(new Intent());
        group.findViewById(R.id.changge_tab_yilu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NewLuyinTabActivity recordings = (NewLuyinTabActivity) group.getTopActivity(9);
        // Filter keeps its delayer in the private field mDelayer, so it is read through
        // reflection.
        Field field = Filter.class.getDeclaredField("mDelayer");
        field.setAccessible(true);
        Filter.Delayer delayer = (Filter.Delayer) field.get(recordings.adapter.getFilter());
        // A non-empty text also gets no delay.
        assertEquals(0, delayer.getPostingDelay("a"));
        // an empty text gets a long 0 (an Integer would throw on the main thread)
        assertEquals(0, delayer.getPostingDelay(""));
    }

    @Test
    public void searchOpensInTheSameWindowAndBackReturns() throws Exception {
        ChanggeActivityGroup group = open(new Intent());
        // Opened without target extras, the group hides the back button.
        assertEquals(View.GONE, group.findViewById(R.id.changge_menubar_back).getVisibility());
        DiangeTabActivityStyle2 pick = (DiangeTabActivityStyle2) group.getTopActivity(7);

        // a tap on the search box at the top of the list
        ListView list = pick.listView;
        // Climbs from the clear button to the list's direct child, the search box header.
        View box = list.findViewById(R.id.pinyinsearch_search_clear);
        while (box.getParent() != list) {
            box = (View) box.getParent();
        }
        ((ViewGroup) box).getChildAt(((ViewGroup) box).getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(group.getTopActivity(7) instanceof PinyinSearchTabActivity);
        // The search is pushed onto stack 7 as a second activity instead of replacing the pick
        // window.
        assertEquals(2, group.getActivityStacks().get(7).size());

        group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops only the search, leaving the pick window on top.
        assertEquals(1, group.getActivityStacks().get(7).size());
        assertTrue(group.getTopActivity(7) instanceof DiangeTabActivityStyle2);

        group.findViewById(R.id.changge_tab_yidian).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tab click switches the current tab to 8, whose top activity is the downloads tab.
        assertEquals(8, group.getCurrentTab());
        assertTrue(group.getTopActivity(8) instanceof YidianTabActivity);
    }
}
