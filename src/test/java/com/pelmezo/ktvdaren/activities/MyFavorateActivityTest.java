/*
 * Tests the favourites screen and MusicCache's removal of works for user 7, each against a
 * LocalServer that tearDown stops. Both tests reset the MusicCache singleton with
 * setPlayList(null) before adding a work, since getInstance gives the same object to every test.
 * The first test deletes a work through the row menu, the menu's dialog and the confirmation
 * popup, in that order. The second calls removeSongs directly and checks both the cache and the
 * file.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** One's favourites: a favourite deleted from its row's menu leaves the list and the store. */
@RunWith(AppTestRunner.class)
public class MyFavorateActivityTest {
    /**
     * Set inside each test rather than in a setUp; tearDown stops it.
     */
    private LocalServer server;

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    @Test
    public void aFavouriteDeletedFromItsMenuIsGone() throws Exception {
        server = Screens.start(7);
        MusicCache cache = MusicCache.getInstance();
        cache.setPlayList(null);
        // work 501 of singer 40, stored under the work's id as the players store it
        SongDetail work = new SongDetail();
        work.setTrackNo(501);
        work.setSongId(40);
        work.setArtist("Blue Sky");
        work.setName("Lin");
        // addSong takes a Context; a bare started Activity serves.
        cache.addSong(Robolectric.buildActivity(Activity.class).setup().get(), work);

        MyFavorateActivity screen = Robolectric.buildActivity(MyFavorateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFavorateActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.my_favorate_listview);
        // Waits for the single row, which may only appear after later looper work.
        LocalServer.deliverUntil(() -> list.getChildCount() == 1);
        // The row's expand button opens a dialog whose list holds that row's menu.
        list.getChildAt(0).findViewById(R.id.my_favorate_item_expand).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.item_menu_list);
        // Idled so the menu list has its rows before getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("删除收藏", menu.getItemAtPosition(0));
        // The first entry, checked above, opens the confirmation popup.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.my_favorate_bttn_delete).performClick();

        shadowOf(Looper.getMainLooper()).idle();
        // The row must be gone from the screen's adapter and from the cache's count alike.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, cache.getSongCount(screen));
    }

    @Test
    public void favouritesRemovedWithNoListLoadedAreNoLongerCachedNorOnDisk() throws Exception {
        server = Screens.start(7);
        MusicCache cache = MusicCache.getInstance();
        cache.setPlayList(null);
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        SongDetail work = new SongDetail();
        work.setTrackNo(502);
        // The file name carries a directory; the cached copy is expected under the cache dir by
        // its last segment, 502.mp3.
        work.setFileName("works/502.mp3");
        cache.addSong(context, work);
        File mp3 = new File(cache.getCacheDir(), "502.mp3");
        mp3.getParentFile().mkdirs();
        mp3.createNewFile();

        cache.removeSongs(context, List.of(work));
        assertFalse(cache.isSongCached(context, 502));
        // The removal must delete the file on disk too, not only the cache entry.
        assertFalse(mp3.exists());
    }
}
