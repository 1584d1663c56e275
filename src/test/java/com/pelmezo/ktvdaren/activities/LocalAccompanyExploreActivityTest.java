/*
 * Robolectric tests of importing local accompaniments from shadow external storage, which each
 * test mounts, with a "music" folder inside. explore() opens the file explorer and waits for its
 * first listing, and tap() clicks a row by file name through the list, as a user would. The tests
 * write mp3 files of 2048 zero bytes and a one-line lyric. They check what the local list, the
 * scan toasts and LocalScanner's static scan result then hold.
 */
package com.pelmezo.ktvdaren.activities;

import static com.pelmezo.ktvdaren.activities.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.recording.scan.LocalScanner;
import com.pelmezo.ktvdaren.recording.scan.SongInfo;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Importing local accompaniments: a folder's mp3 and its lyric picked and imported show in the local list; a scan. */
@RunWith(com.pelmezo.ktvdaren.testing.AppTestRunner.class)
public class LocalAccompanyExploreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The "music" folder on the mounted storage, made before each test.
     */
    private File music;

    @Before
    public void sdcard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        music = new File(Environment.getExternalStorageDirectory(), "music");
        music.mkdirs();
        // The scanner's pair mode is static, so each test sets the same value.
        LocalScanner.setPairMode(0);
    }

    private LocalAccompanyExploreActivity explore() throws Exception {
        LocalAccompanyExploreActivity explore = Robolectric.buildActivity(LocalAccompanyExploreActivity.class).setup().get();
        // Waits for the listing to hold more than one row.
        LocalServer.deliverUntil(() -> explore.adapter.getCount() > 1);
        return explore;
    }

    /** Taps the row that shows a file or folder of this name. */
    private static void tap(LocalAccompanyExploreActivity explore, String name) {
        ListView list = explore.listView;
        for (int i = 0; i < explore.adapter.getCount(); i++) {
            File file = explore.adapter.getItemAt(i).getFile();
            if (file != null && file.getName().equals(name)) {
                // performItemClick counts header views and the adapter does not, so the header
                // count is added.
                int position = i + list.getHeaderViewsCount();
                list.performItemClick(explore.adapter.getView(i, null, list), position, 0);
                return;
            }
        }
        // Rows without a file are skipped; a name with no row fails the test here.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void pickedSongAndLyricAreImportedIntoTheLocalList() throws Exception {
        Files.write(new File(music, "Song A.mp3").toPath(), new byte[2048]);
        Files.write(new File(music, "Song A.lrc").toPath(), "[00:01.00]la".getBytes("UTF-8"));
        LocalAccompanyActivity local = Robolectric.buildActivity(LocalAccompanyActivity.class).setup().get();
        // Nothing has been imported yet, so the local list is empty.
        assertEquals(0, local.adapter.getCount());
        // The right text button starts the explorer; Robolectric does not launch it, so explore()
        // builds it.
        local.findViewById(R.id.topbar_txtbtn_right).performClick();
        assertEquals(LocalAccompanyExploreActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        LocalAccompanyExploreActivity explore = explore();
        tap(explore, "music");
        // Once the folder opens, the listing has three rows.
        LocalServer.deliverUntil(() -> explore.adapter.getCount() == 3);
        // picking the song picks its lyric beside it too
        tap(explore, "Song A.mp3");
        // Picking the mp3 also selects its lyric of the same base name, so two items are selected
        // and the import bar shows.
        assertEquals(2, explore.adapter.getSelectedCount());
        assertEquals(View.VISIBLE, explore.bottomBar.getVisibility());
        explore.findViewById(R.id.local_accompany_explore_bottom_import).performClick();

        // The toast reports one mp3 accompaniment and one lrc lyric imported.
        LocalServer.deliverUntil(() -> "成功导入1首mp3伴奏和1首lrc歌词".equals(toast()));
        assertEquals(1, local.adapter.getCount());
        SongInfo song = local.adapter.getItemAt(0);
        // The imported song carries the path of its picked lyric.
        assertTrue(song.getLyricPath().endsWith("Song A.lrc"));
    }

    @Test
    public void scanningAFolderOpensItsResultsOrSaysNothingWasFound() throws Exception {
        LocalAccompanyExploreActivity explore = explore();
        tap(explore, "music");
        // Waits until the explorer has entered the music folder, so the scan covers it.
        LocalServer.deliverUntil(() -> explore.currentDir.equals(music));
        explore.findViewById(R.id.topbar_txtbtn_right).performClick();
        // The folder holds no accompaniment yet, so the scan only shows a toast.
        LocalServer.deliverUntil(() -> "没有扫描到可用伴奏文件！".equals(toast()));

        Files.write(new File(music, "Song B.mp3").toPath(), new byte[2048]);
        explore.findViewById(R.id.topbar_txtbtn_right).performClick();
        // peekNextStartedActivity waits without taking the intent, which getNextStartedActivity
        // then takes.
        LocalServer.deliverUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalAccompanyScanResultActivity.class.getName(), next.getComponent().getClassName());
        // The scanner's static result holds the new file.
        assertTrue(LocalScanner.getScanResult().stream().anyMatch(i -> "Song B.mp3".equals(i.getFile().getName())));
    }

    @Test
    public void scanResultsStayWhenTheirScreenIsRecreated() throws Exception {
        Files.write(new File(music, "Song B.mp3").toPath(), new byte[2048]);
        LocalAccompanyExploreActivity explore = explore();
        tap(explore, "music");
        LocalServer.deliverUntil(() -> explore.currentDir.equals(music));
        explore.findViewById(R.id.topbar_txtbtn_right).performClick();
        LocalServer.deliverUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Builds the result screen from the intent the scan started.
        ActivityController<LocalAccompanyScanResultActivity> results = Robolectric
                .buildActivity(LocalAccompanyScanResultActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ListView list = results.get().findViewById(R.id.local_accompany_result_listview);
        int rows = list.getAdapter().getCount();
        // e.g. after a rotation
        results.recreate();
        // recreate() gives a new activity, so its list is looked up again.
        list = results.get().findViewById(R.id.local_accompany_result_listview);
        assertEquals(rows, list.getAdapter().getCount());
    }
}
