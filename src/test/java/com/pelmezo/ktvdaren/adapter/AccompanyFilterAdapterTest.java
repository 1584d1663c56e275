/*
 * Tests AccompanyFilterAdapter's search over AccompanyDownloadManager's shared task list, and the
 * delay its Filter puts between keyword changes. shown either feeds a keyword to the filter or
 * tells the adapter its list changed. It then reads the shown ids back in row order as one string.
 * A track added to the shared list after the adapter was built shows once notifyDataSetChanged is
 * called, and it is still filtered by the current keyword.
 */
package com.pelmezo.ktvdaren.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.Filter;

import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/** The search box over the downloaded accompaniments: a prefix of the pinyin key, title, singer or file. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class AccompanyFilterAdapterTest {
    private AccompanyFilterAdapter adapter;

    private static AccompanyTrack track(int id, String caption, String singer, String sortKey) {
        AccompanyTrack t = new AccompanyTrack();
        t.setBzId(id);
        t.setCaption(caption);
        t.setSingerName(singer);
        t.setSortKey(sortKey);
        return t;
    }

    /** Types keyword (null: the list was changed) and gives the ids shown (Robolectric filters at once). */
    private String shown(String keyword) {
        if (keyword == null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.getFilter().filter(keyword);
        }
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row's id is the track's bz id, so tracks 1, 2 and 3 read as "123".
            ids.append(adapter.getItemId(i));
        }
        return ids.toString();
    }

    @Test
    public void searchNarrowsByPrefixAndWidensAgain() {
        List<AccompanyTrack> tasks = AccompanyDownloadManager.getInstance().getTasks();
        // The list is shared, so it is cleared here and again at the end to keep tracks from other
        // tests out.
        tasks.clear();
        tasks.add(track(1, "红日", "李克勤", "HR"));
        tasks.add(track(2, "Hello", "Adele", "HELLO"));
        tasks.add(track(3, "月亮代表我的心", "邓丽君", "YLDBWDX"));
        adapter = new AccompanyFilterAdapter(RuntimeEnvironment.getApplication());
        assertEquals("123", shown(null));

        // "h" matches the sort keys HR and HELLO regardless of case, "he" only HELLO, and "邓" the
        // start of track 3's singer; "x" matches nothing.
        assertEquals("12", shown("h"));
        assertEquals("2", shown("he"));
        assertEquals("3", shown("邓"));
        assertEquals("", shown("x"));
        // the box cleared: every track again
        assertEquals("123", shown(""));

        // a track downloaded meanwhile shows under the current keyword
        shown("y");
        // Under the keyword "y", adding track 4 and notifying gives "34", as YLDBWDX and YLX both
        // start with Y.
        tasks.add(track(4, "夜来香", "邓丽君", "YLX"));
        assertEquals("34", shown(null));
        tasks.clear();
    }

    @Test
    public void aShorterKeywordIsShownAfterAPause() throws Exception {
        adapter = new AccompanyFilterAdapter(RuntimeEnvironment.getApplication());
        // The delay lives in Filter's private mDelayer, so it is read by reflection.
        Field field = Filter.class.getDeclaredField("mDelayer");
        field.setAccessible(true);
        Filter.Delayer delayer = (Filter.Delayer) field.get(adapter.getFilter());
        // Trace: the first "h" gives 0, lengthening it to "he" gives 0, and going back to the
        // shorter "h" gives 200 ms.
        assertEquals(0, delayer.getPostingDelay("h"));
        assertEquals(0, delayer.getPostingDelay("he"));
        assertEquals(200, delayer.getPostingDelay("h"));
        // an empty box (or the first filter, with none) is not held back and does not throw on the main thread
        assertEquals(0, delayer.getPostingDelay(""));
        assertEquals(0, delayer.getPostingDelay(null));
    }
}
