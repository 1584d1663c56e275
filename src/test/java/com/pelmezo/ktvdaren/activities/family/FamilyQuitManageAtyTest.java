/*
 * Tests the family info screen and the album and member screens it opens, with the app's v2
 * service URL aimed at a LocalServer. open builds the info screen for family f1 with a given
 * MemberRole, and the role decides which buttons show here and on the album's top bar. A tap on
 * the info screen only records an intent. The test takes that intent from the shadow application
 * and builds the next activity from it by hand. Each screen's requests are read with next and its
 * replies delivered with deliverUntil or by idling the main looper.
 */
package com.pelmezo.ktvdaren.activities.family;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A family's info page (its number, the member's rights) and the family album and member list it opens. */
@RunWith(AppTestRunner.class)
public class FamilyQuitManageAtyTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        // Set before NetworkManager.init so every request of these screens reaches server.
        ServerUrls.serviceV2Url = server.base();
        NetworkManager.init();
    }

    @After
    public void tearDown() {
        NetworkManager.getInstance().release();
        server.stop();
    }

    private FamilyQuitManageAty open(FamilyAlbumAty.MemberRole role) {
        // f1 is the value later seen as val in the number lookup and as famid in the album
        // request, so the id is carried on from this intent.
        Intent intent = new Intent(app, FamilyQuitManageAty.class).putExtra("family_id", "f1")
                .putExtra("albumname", "Fam").putExtra("Level", role);
        return Robolectric.buildActivity(FamilyQuitManageAty.class, intent).setup().get();
    }

    @Test
    public void familyShowsItsNumberAndOpensItsAlbum() throws Exception {
        // The family number comes back as the text of a decrypt element.
        server.answers.put("/AgreementService.aspx", "<string><decrypt>1234</decrypt></string>");
        FamilyQuitManageAty info = open(FamilyAlbumAty.MemberRole.COMMON_MEMBER);
        LocalServer.Call call = server.next();
        // The lookup is sent as query parameters: op getdecrypt with the family id as val.
        assertEquals("getdecrypt", call.query.get("op"));
        assertEquals("f1", call.query.get("val"));
        // The decrypt text becomes the shown number once the reply is delivered.
        LocalServer.deliverUntil(() -> "1234".equals(info.familyNumberView.getText().toString()));
        // A common member is offered the quit button.
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_quit_family).getVisibility());

        info.findViewById(R.id.layout_family_album).performClick();
        // Robolectric does not launch the started activity, so the album screen is built from the
        // recorded intent.
        Intent album = shadowOf(app).getNextStartedActivity();
        // The album answer is registered before the album screen is built, so it is in place when
        // the screen asks.
        server.answers.put("/FamilyService.aspx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><Total>2</Total>"
                + "<tagfamilymusic><MusicId>31</MusicId><MusicName>SongA</MusicName><UserNick>ann</UserNick></tagfamilymusic>"
                + "<tagfamilymusic><MusicId>32</MusicId><MusicName>SongB</MusicName><UserNick>bo</UserNick></tagfamilymusic></root>");
        FamilyAlbumActivity songs = Robolectric.buildActivity(FamilyAlbumActivity.class, album).setup().get();
        assertEquals(View.VISIBLE, songs.findViewById(R.id.topbar_btn_right1).getVisibility());
        // The album's first request is only seen after the main looper has run 300 ms, so next is
        // called after idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        call = server.next();
        assertEquals("getfamilymusic", call.query.get("op"));
        assertEquals("f1", call.query.get("famid"));
        // Album pages are counted from 1.
        assertEquals("1", call.query.get("p"));
        // The two tagfamilymusic entries become two rows of the album adapter.
        LocalServer.deliverUntil(() -> songs.albumAdapter.getDataCount() == 2);
    }

    @Test
    public void guestMayNeitherChatNorQuitNorAddSongs() throws Exception {
        FamilyQuitManageAty info = open(FamilyAlbumAty.MemberRole.PASSAGER);
        assertEquals(View.GONE, info.findViewById(R.id.btn_quit_family).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.layout_family_chat).getVisibility());
        // the number stays empty when the service fails
        server.next();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("", info.familyNumberView.getText().toString());

        info.findViewById(R.id.layout_family_album).performClick();
        FamilyAlbumActivity songs = Robolectric.buildActivity(FamilyAlbumActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // For a guest the album's right top-bar button is INVISIBLE, not GONE as on the info
        // screen.
        assertEquals(View.INVISIBLE, songs.findViewById(R.id.topbar_btn_right1).getVisibility());
    }

    @Test
    public void membersListShowsEachMembersName() throws Exception {
        // A second server on port 80 answers the member list, which is not sent to serviceV2Url.
        LocalServer im = new LocalServer(80); // the IM host, at the address the app names
        // Status 1 with a single table row whose uid is e42 is the group's list.
        im.answers.put("/group_user", "<root><status>1</status><list><table><uid>e42</uid></table></list></root>");
        // The IMService lookup turns the row's member into user number 42 with nick Amy.
        server.answers.put("/IMService.aspx", "<root><tagFriendInfo><UserNo>42</UserNo><UserNick>Amy</UserNick></tagFriendInfo></root>");
        try {
            open(FamilyAlbumAty.MemberRole.COMMON_MEMBER).findViewById(R.id.layout_family_mumber).performClick();
            FamilyMembersActivity members = Robolectric.buildActivity(FamilyMembersActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // the group's list has only ids: the row finds its member's user
            LocalServer.deliverUntil(() -> members.findViewById(R.id.familymembers_item_name) != null
                    && "Amy".equals(((TextView) members.findViewById(R.id.familymembers_item_name)).getText().toString()));
        } finally {
            // Stopped in finally so port 80 is free for later tests even when the wait fails.
            im.stop();
        }
    }
}
