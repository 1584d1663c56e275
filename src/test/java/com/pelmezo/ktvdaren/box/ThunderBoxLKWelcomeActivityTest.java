package com.pelmezo.ktvdaren.box;

import static com.pelmezo.ktvdaren.box.ThunderBoxDiangeTabActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.MainActivity;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdaren.testing.RoomScan;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.RoomBox;

/**
 * A standalone room box, scanned from the main screen as "address&Wi-Fi name" while the phone is
 * on that Wi-Fi: the box (the stand-in) takes the login, the box screens order its songs, show its
 * queue and play it.
 */
@RunWith(AppTestRunner.class)
public class ThunderBoxLKWelcomeActivityTest {
    private LocalServer server;
    private RoomBox box;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The signed-in account is user 7, the id that the login and the upload-folder request
        // below are checked for.
        server = LocalServer.signedIn();
        ServerUrls.serviceV2Url = server.base();
        box = RoomBox.start("127.0.0.2");
    }

    @After
    public void tearDown() {
        // The scanned binding is undone first, then the box and the network manager are stopped.
        RoomScan.unbind();
        RoomBox.stop();
        NetworkManager.getInstance().release();
        server.stop();
    }

    @Test
    public void scannedBoxIsBoundAndTakesSongsFromItsScreens() throws Exception {
        // The box's song list as the service returns it: two songs, M1 and M2.
        server.answers.put("/stb/songs", "{\"total\":2,\"data\":[{\"music_no\":\"M1\",\"music_name\":\"SongA\",\"singer\":\"A\"},"
                + "{\"music_no\":\"M2\",\"music_name\":\"SongB\",\"singer\":\"B\"}]}");
        MainActivity main = RoomScan.mainScreen();
        // The code is the box address and the Wi-Fi name joined by "&".
        RoomScan.scan(main, "127.0.0.2&KTV");
        Intent scanned = shadowOf(app).getNextStartedActivity();
        assertEquals(ThunderBoxLKWelcomeActivity.class.getName(), scanned.getComponent().getClassName());
        // The screen also gets window focus; the wait below then runs until it finishes itself
        // after binding.
        ThunderBoxLKWelcomeActivity welcome = Robolectric.buildActivity(ThunderBoxLKWelcomeActivity.class, scanned)
                .setup().windowFocusChanged(true).get();
        LocalServer.deliverUntil(welcome::isFinishing);
        assertEquals("\u7ed1\u5b9a\u6210\u529f", toast());
        // The login is a set of CRLF-ended header lines with the user's id and nickname first, and
        // only that prefix is checked; the heard text is also the assertion message, so a failure
        // shows what the box received.
        assertTrue(box.heard("LOGIN:"), box.heard("LOGIN:").startsWith("LOGIN:\r\nID:7\r\nNickName:nick7\r\n"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ThunderBoxLKActivityGroup.class.getName(), next.getComponent().getClassName());
        // The main screen's box button becomes visible once the room is bound.
        LocalServer.deliverUntil(() -> main.findViewById(R.id.leftmenubar_bttn_box_lk).getVisibility() == View.VISIBLE);

        ThunderBoxLKActivityGroup group = Robolectric.buildActivity(ThunderBoxLKActivityGroup.class, next).setup().get();
        // Tab 43 is the song list; tabs 44 and 45 below are the ordered and recorded songs.
        ThunderBoxLKDiangeTabActivity songs = (ThunderBoxLKDiangeTabActivity) group.getTabActivity(43);
        LocalServer.deliverUntil(() -> songs.songAdapter.getCount() == 2);
        int header = songs.listView.getHeaderViewsCount();
        // Each tap waits until the box's queue has i + 1 songs, so the two orders reach the box in
        // turn, M1 then M2.
        for (int i = 0; i < 2; i++) {
            songs.onItemClick(songs.listView, null, header + i, 0);
            // A fresh copy of i + 1, because the lambda needs an effectively final value.
            int n = i + 1;
            LocalServer.deliverUntil(() -> box.queue().size() == n);
        }
        // the ordered songs, as the box has them (it knows them by number)
        group.findViewById(R.id.thunderbox_tab_text2).performClick();
        ThunderBoxLKYiDianTabActivity ordered = (ThunderBoxLKYiDianTabActivity) group.getTabActivity(44);
        LocalServer.deliverUntil(() -> ordered.adapter.getCount() == 2);
        assertEquals(List.of("M1", "M2"), titles(ordered.adapter));
        // heard returns what the box received starting with the given prefix; here the order of M2
        // carries user 7 and client 0.
        assertEquals("00:nSongNo:M2 UserID:7 ClientID:0", box.heard("00:nSongNo:M2"));

        // recording on, the first song ends: the box lists its recording
        group.findViewById(R.id.thunderbox_tab_text3).performClick();
        ThunderBoxLKYiLuTabActivity recorded = (ThunderBoxLKYiLuTabActivity) group.getTabActivity(45);
        Adapter recordings = shown(recorded.findViewById(R.id.leike_yidian_list_listview));
        View recordSwitch = recorded.findViewById(R.id.leike_yilu_switch_record);
        // A press and a release at (1, 1) are dispatched as touch events to turn the switch on.
        recordSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        recordSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        LocalServer.deliverUntil(() -> STBSession.getInstance().isRecordEnabled());
        // Next ends the first song; with recording on, the box moves M1 into its recordings and
        // keeps M2 queued.
        group.findViewById(R.id.thunderbox_bottombar_next).performClick();
        LocalServer.deliverUntil(() -> ordered.adapter.getCount() == 1 && recordings.getCount() == 1);
        assertEquals(List.of("M2"), box.queue());
        assertEquals(List.of("M2"), titles(ordered.adapter));
        assertEquals(List.of("M1"), titles(recordings));

        // The play-status button pauses, which the box hears as "07:Pause:1".
        group.findViewById(R.id.thunderbox_bottombar_playstatus).performClick();
        LocalServer.deliverUntil(() -> STBSession.getInstance().isPaused());
        assertEquals("07:Pause:1 ClientID:0", box.heard("07:"));

        // its upload: the box takes the request, then the phone asks the server for the upload folder
        recorded.showItemMenu(recorded.findViewById(R.id.mediaselected_item_expand), 0);
        ListView menu = ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.item_menu_list);
        menu.performItemClick(null, 0, 0);
        // The box's message is awaited first, and only then is the folder request looked for on
        // the server.
        LocalServer.deliverUntil(() -> box.heard("RecordUpload:") != null);
        assertEquals("RecordUpload:0\r\n\r\n", box.heard("RecordUpload:"));
        LocalServer.Call folder = ThunderBoxDiangeTabActivityTest.next(server, "/UserMusicService.aspx");
        assertEquals("getuploadfiletoupyun", folder.query.get("op"));
        assertEquals("7", folder.query.get("UserId"));
    }

    /** The adapter of a list, without its header and footer rows. */
    static Adapter shown(ListView list) {
        // A list with headers or footers wraps its adapter in a HeaderViewListAdapter; unwrapping
        // it gives positions from 0 over the real rows only.
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Builds every row with a throwaway FrameLayout parent and reads its name text; for these
     * lists the name is the song number, such as M1, so the result can be compared with the box's
     * queue.
     */
    static List<String> titles(Adapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, new FrameLayout(RuntimeEnvironment.getApplication()));
            titles.add(((TextView) row.findViewById(R.id.mediaselected_item_name)).getText().toString());
        }
        return titles;
    }
}
