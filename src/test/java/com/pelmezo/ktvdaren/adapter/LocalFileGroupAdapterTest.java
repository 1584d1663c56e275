/*
 * Tests the scan result list of LocalAccompanyScanResultActivity, fed through
 * LocalScanner.setScanResult with one folder and its four files. The files are song a.mp3 linked
 * both ways to lyric a.lrc, song b.mp3, and c.mp3 marked imported. tap clicks a row by its adapter
 * index. selected lists the adapter's selected file names and appends "[import]" while the bottom
 * bar is visible. The rows follow the result order: folder 0, a.mp3 1, a.lrc 2, b.mp3 3, c.mp3 4.
 */
package com.pelmezo.ktvdaren.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.LocalAccompanyScanResultActivity;
import com.pelmezo.ktvdaren.recording.scan.AudioItem;
import com.pelmezo.ktvdaren.recording.scan.DirectoryItem;
import com.pelmezo.ktvdaren.recording.scan.FileItem;
import com.pelmezo.ktvdaren.recording.scan.LocalScanner;
import com.pelmezo.ktvdaren.recording.scan.LyricItem;
import com.pelmezo.ktvdaren.recording.scan.ScanItem;
import com.pelmezo.ktvdaren.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The scan result screen: a folder row selects its files, a song brings its lyric, imported files stay out. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class LocalFileGroupAdapterTest {
    private ListView list;
    private View importBar;

    private void tap(int row) {
        // Header rows come first, so the list position adds the header count; getChildAt counts
        // only shown children, hence the subtraction of the first visible position.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, row);
        // Idling lets the click's UI updates, such as the bottom bar, take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String selected() {
        StringBuilder names = new StringBuilder();
        // With header views the ListView wraps the adapter, so the LocalFileGroupAdapter is taken
        // from the HeaderViewListAdapter.
        for (FileItem item : ((LocalFileGroupAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getSelectedItems()) {
            names.append(item.getFile().getName()).append(' ');
        }
        return names.toString().trim() + (importBar.getVisibility() == View.VISIBLE ? " [import]" : "");
    }

    @Test
    public void folderAndSongRowsSelectWhatBelongsToThem() {
        DirectoryItem folder = new DirectoryItem(new File("/sdcard/music"));
        AudioItem song = new AudioItem(new File("/sdcard/music/a.mp3"));
        LyricItem lyric = new LyricItem(new File("/sdcard/music/a.lrc"));
        song.setLyric(lyric);
        // The link goes both ways, so selecting either file can reach the other.
        lyric.setAudio(song);
        AudioItem other = new AudioItem(new File("/sdcard/music/b.mp3"));
        AudioItem done = new AudioItem(new File("/sdcard/music/c.mp3"));
        done.setImported(true);
        List<ScanItem> result = new ArrayList<>();
        result.add(folder);
        for (FileItem f : new FileItem[] {song, lyric, other, done}) {
            folder.addChild(f);
            result.add(f);
        }
        // The result is set before the screen is built, since the screen takes its rows from
        // LocalScanner.
        LocalScanner.setScanResult(result);
        LocalAccompanyScanResultActivity screen = Robolectric.buildActivity(LocalAccompanyScanResultActivity.class).setup().get();
        list = screen.findViewById(R.id.local_accompany_result_listview);
        importBar = screen.findViewById(R.id.local_accompany_result_bottombar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", selected());

        tap(0);
        // A folder tap selects its children except the imported c.mp3, and shows the import bar; a
        // second tap clears all.
        assertEquals("a.mp3 a.lrc b.mp3 [import]", selected());
        tap(0);
        assertEquals("", selected());

        tap(1);
        // Tapping the song row also selects its lyric.
        assertEquals("a.mp3 a.lrc [import]", selected());
        tap(4);
        // The imported c.mp3 (row 4) cannot be selected, so the selection stays as it was.
        assertEquals("a.mp3 a.lrc [import]", selected());
    }
}
