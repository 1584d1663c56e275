/*
 * Builds the works activity group for user 7 against a LocalServer and checks both its tabs. Tab
 * 33 loads the first page of songs and draws a row, and tab 34 holds the chorus activity once its
 * tab button is clicked. The main looper clock is advanced before building so the group's
 * elapsed-time reload check passes. Requests are read in order until the song-list request
 * appears, and the server is stopped in tearDown.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** One's works: the works tab asks for the first page and draws its rows, and the chorus tab shows beside it. */
@RunWith(AppTestRunner.class)
public class ZuopinActivityGroupTest {
    private LocalServer server;

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    @Test
    public void theWorksTabLoadsAndDrawsItsRowsAndTheChorusTabIsBesideIt() throws Exception {
        server = Screens.start(7);
        // The reply holds one song with IsStickMusic 1, which its row later labels as the stick
        // song.
        server.answers.put("/UserService.aspx", "<?xml version=\"1.0\"?><root><UserMusicTotal>1</UserMusicTotal>"
                + "<tagGetUserSongs><UserID>7</UserID><SongID>5</SongID><SongName>Blue Sky</SongName>"
                + "<IsStickMusic>1</IsStickMusic></tagGetUserSongs></root>");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZuopinActivityGroup.class)
                .putExtra("UserID", 7).putExtra("WoStatus", 1);
        // a device has been up for a while: the tab reloads when more than a minute has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        ZuopinActivityGroup group = Robolectric.buildActivity(ZuopinActivityGroup.class, intent).setup().get();
        // Lets 300 ms of posted work run so the first tab is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("作品", ((TextView) group.findViewById(R.id.topbar_txt_title)).getText().toString());
        assertTrue(group.getTopActivity(33).getWindow().getDecorView().isShown());

        LocalServer.Call call;
        // Other requests may go out first, so calls are skipped until the song-list op arrives.
        do {
            call = Screens.call(server);
        } while (!"searchusersongslist".equals(call.query.get("op")));
        assertEquals("7", call.query.get("Userid"));
        // The first page starts at record 1 and asks for 30 records.
        assertEquals("1", call.query.get("RecordStart"));
        assertEquals("30", call.query.get("RecordCount"));
        // the work's row is drawn, labelled as the stick song
        ZuopinTabAty works = (ZuopinTabAty) group.getTopActivity(33);
        // Waits until the adapter has produced a row carrying the type label.
        LocalServer.deliverUntil(() -> works.listView.findViewById(R.id.zuopin_item_type) != null);
        assertEquals("主打歌", ((TextView) works.listView.findViewById(R.id.zuopin_item_type)).getText().toString());

        ((ViewGroup) group.findViewById(R.id.tabmenu_tablayout)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(34, group.getCurrentTab());
        assertTrue(group.getTopActivity(34) instanceof ChorusNewTabActivity);
        assertTrue(group.getTopActivity(34).getWindow().getDecorView().isShown());
    }
}
