package com.pelmezo.ktvdaren.box;

import static com.pelmezo.ktvdaren.box.ThunderBoxDiangeTabActivityTest.toast;
import static com.pelmezo.ktvdaren.box.ThunderBoxLKWelcomeActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.MainActivity;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdaren.testing.RoomScan;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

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
 * A room TV, scanned from the main screen as "TVIP|address|port|Wi-Fi name": the TV (the stand-in)
 * answers with its standby medias, takes the songs ordered on the box screens and shows its queue;
 * recording on, it lists the song that ended as its recording and takes the request to upload it.
 */
@RunWith(AppTestRunner.class)
public class ThunderTVWelcomActivityTest {
    private LocalServer server;
    private RoomBox tv;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.signedIn();
        ServerUrls.serviceV2Url = server.base();
        tv = RoomBox.start("127.0.0.2");
    }

    @After
    public void tearDown() {
        RoomScan.unbind();
        RoomBox.stop();
        NetworkManager.getInstance().release();
        server.stop();
    }

    /** A TV code without its address ("TVIP" alone) is refused: binding fails and the screen closes. */
    @Test
    public void aTvCodeWithoutItsAddressIsRefused() throws Exception {
        MainActivity main = RoomScan.mainScreen();
        // The prefix alone, with no address parts after it.
        RoomScan.scan(main, "TVIP");
        Intent scanned = shadowOf(app).getNextStartedActivity();
        assertEquals(ThunderTVWelcomActivity.class.getName(), scanned.getComponent().getClassName());
        ThunderTVWelcomActivity welcome = Robolectric.buildActivity(ThunderTVWelcomActivity.class, scanned).setup().get();
        // Nothing is awaited: the screen has already finished once setup returns.
        assertTrue(welcome.isFinishing());
        assertEquals("\u7ed1\u5b9a\u5931\u8d25", toast());
    }

    @Test
    public void scannedTvIsBoundAndTakesSongs() throws Exception {
        server.answers.put("/stb/songs", "{\"total\":2,\"data\":[{\"music_no\":\"M1\",\"music_name\":\"SongA\",\"singer\":\"A\"},"
                + "{\"music_no\":\"M2\",\"music_name\":\"SongB\",\"singer\":\"B\"}]}");
        MainActivity main = RoomScan.mainScreen();
        // The parts are the TVIP marker, the TV's address, port 9113 and the Wi-Fi name.
        RoomScan.scan(main, "TVIP|127.0.0.2|9113|KTV");
        Intent scanned = shadowOf(app).getNextStartedActivity();
        assertEquals(ThunderTVWelcomActivity.class.getName(), scanned.getComponent().getClassName());
        ThunderTVWelcomActivity welcome = Robolectric.buildActivity(ThunderTVWelcomActivity.class, scanned)
                .setup().windowFocusChanged(true).get();
        LocalServer.deliverUntil(welcome::isFinishing);
        assertEquals("\u7ed1\u5b9a\u6210\u529f", toast());
        // Right after binding, the TV is asked for its standby medias with a bare request line
        // ended by a blank line.
        assertEquals("GetStandby_TVMedias\r\n\r\n", tv.heard("GetStandby_TVMedias"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ThunderBoxLKActivityGroup.class.getName(), next.getComponent().getClassName());

        ThunderBoxLKActivityGroup group = Robolectric.buildActivity(ThunderBoxLKActivityGroup.class, next).setup().get();
        ThunderBoxLKDiangeTabActivity songs = (ThunderBoxLKDiangeTabActivity) group.getTabActivity(43);
        // The service's two songs, M1 and M2, fill the list.
        LocalServer.deliverUntil(() -> songs.songAdapter.getCount() == 2);
        int header = songs.listView.getHeaderViewsCount();
        for (int i = 0; i < 2; i++) {
            // Positions are offset by the header rows, and each order waits for the TV's queue to
            // reach i + 1 songs.
            songs.onItemClick(songs.listView, null, header + i, 0);
            int n = i + 1;
            LocalServer.deliverUntil(() -> tv.queue().size() == n);
        }
        group.findViewById(R.id.thunderbox_tab_text2).performClick();
        ThunderBoxLKYiDianTabActivity ordered = (ThunderBoxLKYiDianTabActivity) group.getTabActivity(44);
        LocalServer.deliverUntil(() -> ordered.adapter.getCount() == 2);
        assertEquals(List.of("M1", "M2"), titles(ordered.adapter));
        // The first message heard with "00:" is the order of M1, sent with UserID 0.
        assertEquals("00:nSongNo:M1 UserID:0 ClientID:0", tv.heard("00:"));

        group.findViewById(R.id.thunderbox_tab_text3).performClick();
        ThunderBoxLKYiLuTabActivity recorded = (ThunderBoxLKYiLuTabActivity) group.getTabActivity(45);
        Adapter recordings = ThunderBoxLKWelcomeActivityTest.shown(recorded.findViewById(R.id.leike_yidian_list_listview));
        View recordSwitch = recorded.findViewById(R.id.leike_yilu_switch_record);
        recordSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        recordSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The touch press and release turn recording on, and the session flag is awaited before
        // the skip.
        LocalServer.deliverUntil(() -> STBSession.getInstance().isRecordEnabled());
        group.findViewById(R.id.thunderbox_bottombar_next).performClick();
        // After next, M1 leaves the ordered list and becomes the one recording.
        LocalServer.deliverUntil(() -> ordered.adapter.getCount() == 1 && recordings.getCount() == 1);
        assertEquals(List.of("M2"), tv.queue());
        assertEquals(List.of("M1"), titles(recordings));

        // its upload: the TV takes the request, then the phone asks the server for the upload folder
        recorded.showItemMenu(recorded.findViewById(R.id.mediaselected_item_expand), 0);
        ((ListView) ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.item_menu_list)).performItemClick(null, 0, 0);
        // Here the folder request is awaited first, and the TV's RecordUpload message is checked
        // after it.
        LocalServer.Call folder = ThunderBoxDiangeTabActivityTest.next(server, "/UserMusicService.aspx");
        assertEquals("RecordUpload:0\r\n\r\n", tv.heard("RecordUpload:"));
        assertEquals("getuploadfiletoupyun", folder.query.get("op"));
        assertEquals("7", folder.query.get("UserId"));
    }
}
