/*
 * Tests PlaySongAty against a LocalServer and a real MusicService. open starts the server for a
 * viewer, stubs the music-info reply and sets the reply delay to 300. It binds a created
 * MusicService so the player's bind reaches it, fills the intent through putUserExtras and
 * putSongExtras, and starts the player. Started-service intents are read back from Robolectric's
 * queue and server calls through Screens.call or poll, skipping the cover and other unrelated
 * calls. tearDown waits out BackgroundExecutor, clears the proxy property, closes the static
 * database helper and stops the server, in that order.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdarenlib.database.DbHelperManager;
import com.pelmezo.ktvdarenlib.model.OptionItem;
import com.pelmezo.ktvdarenlib.util.BackgroundExecutor;
import com.pelmezo.ktvdarenlib.util.Md5Utils;
import com.pelmezo.ktvdarenlib.util.RequestInfoStore;
import com.pelmezo.ktvdaren.services.MusicService;
import com.pelmezo.ktvdaren.testing.AppHost;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player of a published work: its details and lyric from the server, the hand-over to the music service, liking it
 * (and the like reaching the server's favourites), following its singer, a flower.
 */
@RunWith(AppTestRunner.class)
public class PlaySongAtyTest {
    private LocalServer server;
    /**
     * The open player and its service, set by open or by the test itself.
     */
    private PlaySongAty screen;
    private MusicService service;

    private void open(int viewer, int owner, String info) throws Exception {
        server = Screens.start(viewer);
        server.answers.put("/UserMusicService.aspx", info);
        server.delay = 300;
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaySongAty.class);
        PlaySongAty.putUserExtras(intent, owner, "Lin", null);
        // Work 501, Blue Sky, at the path w.mp3 on loopback port 1.
        PlaySongAty.putSongExtras(intent, 501, "Blue Sky", 10, 2, 4096, 180, ImageSource.parse("http://127.0.0.1:1/w.mp3"), "Android");
        screen = Robolectric.buildActivity(PlaySongAty.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // the favourites sync that a like starts in the resident service re-reads the account from this test's
        // application: it ends before the next test
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(BackgroundExecutor.class, "executor");
        // Waits until the pool has no running and no queued task.
        LocalServer.deliverUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // The lyric test sets a proxy; it is cleared so later tests connect directly.
        System.clearProperty("http.proxyHost");
        DbHelperManager.closeHelper(); // the favourites database's helper is static: the next test has its own files
        Screens.stop(server);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aWorkShowsItsDetailsAndGoesToTheMusicService() throws Exception {
        open(7, 40, "<?xml version=\"1.0\"?><root><tagUserMusicInfo><ListenCount>99</ListenCount><FlowerCount>5</FlowerCount>"
                + "<MusicMessage>for you</MusicMessage><IsAttention>2</IsAttention><IsBlackList>0</IsBlackList>"
                + "<BzPath>501.mp3</BzPath><lyricversion>[lrc:1]</lyricversion></tagUserMusicInfo></root>");
        // Title and singer come from the intent's extras, before any reply.
        assertEquals("Blue Sky", text(R.id.playsong_new_txt_title));
        assertEquals("Lin", text(R.id.playsong_new_txt_singer));
        // the lyric's host is reached through this machine's proxy setting
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port comes from the server's base URL, so the lyric request goes through the local
        // server, which answers the lrc path.
        System.setProperty("http.proxyPort", String.valueOf(new java.net.URL(server.base()).getPort()));
        server.answers.put("/BzMusic/501.lrc", "[00:01.00]Blue sky\n");
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other service starts are passed over; if the queue runs out first, play becomes null and
        // the test fails.
        while (!"com.pelmezo.ktvdaren.musicplayer.action.control.play".equals(play.getAction())) {
            play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
        assertEquals(501, play.getIntExtra("songId", 0));

        LocalServer.Call info = Screens.call(server);
        while (info.query.get("op").startsWith("searchsongcoverurl")) {
            info = Screens.call(server); // the cover call may come first
        }
        assertEquals("searchmusicinfo", info.query.get("op"));
        assertEquals("7", info.query.get("UserID"));
        assertEquals("501", info.query.get("MusicID"));
        // MusicAuthorID is the owner given through putUserExtras.
        assertEquals("40", info.query.get("MusicAuthorID"));
        LocalServer.deliverUntil(() -> "99".equals(text(R.id.playsong_new_txt_listened_count)));
        assertEquals("5", text(R.id.playsong_new_txt_flower_count));
        assertEquals("for you", text(R.id.playsong_new_txt_signature));
        // IsAttention 2 shows as already following.
        assertEquals("关注中", text(R.id.playsong_new_txt_follow));
        LocalServer.deliverUntil(() -> screen.lrcListView.getAdapter() != null);
        ListAdapter lines = ((HeaderViewListAdapter) screen.lrcListView.getAdapter()).getWrappedAdapter();
        // The lyric line is the adapter's last item.
        assertEquals("Blue sky", lines.getItem(lines.getCount() - 1));

        screen.findViewById(R.id.playsong_new_bttn_follow).performClick();
        // Already following, the tap only shows a toast naming Lin.
        assertEquals("您已关注过Lin", Screens.toast());
    }

    /** Hands the music service each command the app started, as Android does. */
    private void toService() {
        // Drains every started service; only MusicService intents reach onStartCommand, with flags
        // 0 and startId 1.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (MusicService.class.getName().equals(i.getComponent().getClassName())) {
                service.onStartCommand(i, 0, 1);
            }
        }
    }

    @Test
    public void aSecondWorkTakesThePlaceOfTheFirst() throws Exception {
        open(7, 40, "<root/>");
        toService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaySongAty.class);
        PlaySongAty.putUserExtras(intent, 41, "Mei", null);
        PlaySongAty.putSongExtras(intent, 502, "Red Rain", 3, 1, 2048, 120, ImageSource.parse("http://127.0.0.1:1/r.mp3"), "Android");
        Robolectric.buildActivity(PlaySongAty.class, intent).setup();
        toService();
        // One item: the second work replaced the first instead of being queued after it.
        assertEquals(1, service.getPlaylist().size());
        assertEquals(502, service.getPlaylist().get(0).getTrackNo());
        AppCleanup.release();
    }

    /** A tap on the heart of the control panel (on a page of the player's pager). */
    private static void like(PlaySongAty player) {
        ((View) ReflectionHelpers.getField(player, "likeButton")).performClick();
    }

    @Test
    public void aLikedWorkPlaysFromTheFavouritesList() throws Exception {
        // Empties the shared favourites so only the two works liked here are listed.
        MusicCache.getInstance().clearAll(RuntimeEnvironment.getApplication());
        open(7, 40, "<root/>");
        like(screen);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaySongAty.class);
        PlaySongAty.putUserExtras(intent, 41, "Mei", null);
        PlaySongAty.putSongExtras(intent, 502, "Red Rain", 3, 1, 2048, 120, ImageSource.parse("http://127.0.0.1:1/r.mp3"), "Android");
        like(Robolectric.buildActivity(PlaySongAty.class, intent).setup().get());

        // the favourites list: the tapped work (not the first) opens in the favourites player
        MyFavorateActivity list = Robolectric.buildActivity(MyFavorateActivity.class).setup().get();
        LocalServer.deliverUntil(() -> list.adapter.getCount() == 2);
        // The list order is not assumed; the row of work 501 is looked up.
        int row = ((SongDetail) list.adapter.getItem(0)).getTrackNo() == 501 ? 0 : 1;
        // ListView positions count header views before the adapter's rows.
        list.listView.performItemClick(null, row + list.listView.getHeaderViewsCount(), 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(501, next.getIntExtra("songId", 0));
        Robolectric.buildActivity(MyFavoratePlaySongActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips starts with no song id, and those with isTop, which counts as true when the extra
        // is absent.
        while (play.getIntExtra("songId", 0) == 0 || play.getBooleanExtra("isTop", true)) {
            play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(501, play.getIntExtra("songId", 0));
        // w.mp3 is work 501's path as open gave it.
        assertEquals("http://127.0.0.1:1/w.mp3", play.getSerializableExtra("songPath").toString());
    }

    @Test
    public void aLikedWorkIsSentToTheServersFavourites() throws Exception {
        server = Screens.start(7);
        AppHost.prepare();
        Robolectric.buildActivity(MainActivity.class).setup(); // binds the resident service, which syncs favourites
        server.answers.put("/UserMusicService.aspx", "<root/>");
        // The sync reply: result 1, diffcount 1.
        server.answers.put("/UserCollection.aspx", "<usercollection><result>1</result><diffcount>1</diffcount></usercollection>");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaySongAty.class);
        PlaySongAty.putUserExtras(intent, 40, "Lin", null);
        PlaySongAty.putSongExtras(intent, 503, "Green Hill", 10, 2, 4096, 180, ImageSource.parse("http://127.0.0.1:1/g.mp3"), "Android");
        screen = Robolectric.buildActivity(PlaySongAty.class, intent).setup().get();
        like(screen);
        LocalServer.Call sync = Screens.call(server);
        while (!"/UserCollection.aspx".equals(sync.path)) {
            sync = Screens.call(server); // the main screen's and the player's own calls
        }
        like(screen); // taken off the favourites again, which the tests share
        assertEquals("addlotcollection", sync.query.get("op"));
        assertEquals("7", sync.query.get("userid"));
        // the operations not yet sent, "work|type", the last this one: the work added
        assertTrue(sync.query.get("operatestr"), sync.query.get("operatestr").endsWith("503|1"));
    }

    @Test
    public void followingTheSingerTellsTheServerAndAFaultSaysSo() throws Exception {
        open(7, 40, "<?xml version=\"1.0\"?><root><tagUserMusicInfo><ListenCount>1</ListenCount>"
                + "<IsAttention>0</IsAttention><IsBlackList>0</IsBlackList></tagUserMusicInfo></root>");
        LocalServer.deliverUntil(() -> "1".equals(text(R.id.playsong_new_txt_listened_count)));
        while (server.poll() != null) {
            // the info and cover calls
        }
        // This reply has a string root element.
        server.answers.put("/AttentionService.aspx", "<?xml version=\"1.0\"?><string><tagResult>1</tagResult></string>");
        screen.findViewById(R.id.playsong_new_bttn_follow).performClick();
        LocalServer.Call follow = Screens.call(server);
        while (!"/AttentionService.aspx".equals(follow.path)) {
            follow = Screens.call(server); // the cover call may come late
        }
        assertEquals("insertattention", follow.query.get("op"));
        assertEquals("7", follow.query.get("AddUserID"));
        assertEquals("40", follow.query.get("AttentionUserID"));
        LocalServer.deliverUntil(() -> "关注中".equals(text(R.id.playsong_new_txt_follow)));
        assertEquals("添加关注成功", Screens.toast());

        // relationState is set back to 0 so the second tap is handled as a new follow and reaches
        // the failing reply.
        screen.relationState = 0;
        // A reply that is not the expected XML must end in the failure toast.
        server.answers.put("/AttentionService.aspx", "<html>");
        screen.findViewById(R.id.playsong_new_bttn_follow).performClick();
        LocalServer.deliverUntil(() -> "添加关注失败".equals(Screens.toast()));
    }

    @Test
    public void aFlowerIsSentSignedWithTheKeptServerKey() throws Exception {
        // (a work whose singer is not known: a flower for a known one also asks the family
        // service, whose host is not on loopback)
        open(7, 0, "<root/>");
        // The reply carries no flower count, so the 2 given in the song extras shows.
        assertEquals("2", text(R.id.playsong_new_txt_flower_count));
        // the signing node that the server gave on an earlier start, kept by the app
        ArrayList<OptionItem> nodes = new ArrayList<>();
        // Node id 3 with key node-key.
        nodes.add(new OptionItem(3, "node-key", 1));
        new RequestInfoStore(RuntimeEnvironment.getApplication()).saveInfoList(nodes);
        while (server.poll() != null) {
            // the info and cover calls
        }
        server.answers.put("/UserMusicService.aspx", "<?xml version=\"1.0\"?><string><tagResult>1</tagResult></string>");
        screen.findViewById(R.id.playsong_new_bttn_flower).performClick();
        LocalServer.Call flower = Screens.call(server);
        while (!"addflowersorshitsnum136".equals(flower.query.get("op"))) {
            flower = Screens.call(server);
        }
        // ki carries the node id, 3.
        assertEquals("3", flower.query.get("ki"));
        assertEquals("501", flower.form.get("SongID"));
        assertEquals("7", flower.form.get("CurUserID"));
        assertEquals("1", flower.form.get("TypeID"));
        // The form fields in order, then EffectTail's value, tcode and the node key, hashed to
        // uppercase MD5 hex; with EffectTail e and tcode t the input is
        // SongID=501&CurUserID=7&TypeID=1&EffectTail=etnode-key.
        assertEquals(Md5Utils.md5Hex("SongID=501&CurUserID=7&TypeID=1&EffectTail=" + flower.form.get("EffectTail")
                + flower.query.get("tcode") + "node-key", "UTF-8").toUpperCase(), flower.query.get("mcode"));
        // sent: the work has one flower more
        LocalServer.deliverUntil(() -> "3".equals(text(R.id.playsong_new_txt_flower_count)));
    }

    @Test
    public void oneCannotFollowOneself() throws Exception {
        open(40, 40, "<root/>");
        // The message button is hidden on one's own work.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.play_song_ibtn_msg).getVisibility());
        screen.findViewById(R.id.playsong_new_bttn_follow).performClick();
        assertEquals("对不起，您不能关注自己！", Screens.toast());
        // an empty reply: the lyric page offers a retry
        LocalServer.deliverUntil(() -> "加载歌词失败，点击重试".equals(lyricHint()));
    }

    @Test
    public void aGuestIsAskedToLogInFirst() throws Exception {
        open(0, 40, "<root/>");
        screen.findViewById(R.id.playsong_new_bttn_follow).performClick();
        assertEquals("请先登录", Screens.toast());
        // After 300 ms of real time, every call seen must be to the music-info path, so the
        // guest's tap sent nothing.
        Thread.sleep(300);
        for (LocalServer.Call call = server.poll(); call != null; call = server.poll()) {
            assertEquals("/UserMusicService.aspx", call.path);
        }
    }

    private String lyricHint() {
        // lyricHintText is private, so it is read by reflection.
        return ((TextView) ReflectionHelpers.getField(screen, "lyricHintText")).getText().toString();
    }
}
