/*
 * Tests NewKongJianTabAty and the screens it leads to (charm, relations, player, comments, shake)
 * against a LocalServer. open starts the server unless the test already did, stubs the user and
 * music replies, and binds a freshly created MusicService so the screen's bind reaches it. It then
 * starts the activity and runs 300 ms of looper time. openShown adds a wait for the profile call
 * and for the flower cell's click listener, which is set once the profile is shown. call reads
 * calls one at a time through Screens.call and returns the first with the given op, keeping the
 * ops it skipped in the caller's list.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.services.MusicService;
import com.pelmezo.ktvdaren.testing.AppHost;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.XMLHandler.XmlParser;
import com.pelmezo.ktvdarenlib.database.FriendDao2;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.family.FamilyProfile;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Someone else's space: their profile by encrypted id, then the first page of their works; their family and room rows; their charm screen. */
@RunWith(AppTestRunner.class)
public class NewKongJianTabAtyTest {
    /**
     * Started by open or by the test itself; tearDown stops it.
     */
    private LocalServer server;

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    private NewKongJianTabAty open(int viewer, Intent intent) throws Exception {
        // A server the test started first, for example one given a delay, is kept with its
        // settings; viewer is then ignored.
        server = server != null ? server : Screens.start(viewer);
        // The profile reply: user 40, encrypted id c40, nickname Lin, not followed. The works
        // reply is an empty root.
        server.answers.put("/UserService.aspx", "<?xml version=\"1.0\"?><root><UserLogin><UserID>40</UserID>"
                + "<EncryptUserID>c40</EncryptUserID><UserNickName>Lin</UserNickName><IsAttention>0</IsAttention>"
                + "</UserLogin></root>");
        server.answers.put("/NewUserMusic.aspx", "<?xml version=\"1.0\"?><root/>");
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Robolectric hands this binder to any bindService for MusicService, so the screen talks
        // to the service built here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(null));
        intent.setClass(RuntimeEnvironment.getApplication(), NewKongJianTabAty.class);
        NewKongJianTabAty screen = Robolectric.buildActivity(NewKongJianTabAty.class, intent).setup().get();
        // 300 ms of main-looper time lets the work the screen posts at start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return screen;
    }

    /** User 40's space seen by user 7, once its profile shows (the ops asked for meanwhile go to others). */
    private NewKongJianTabAty openShown(List<String> others) throws Exception {
        NewKongJianTabAty screen = open(7, new Intent().putExtra("WoStatus", 2).putExtra("UserId", 40)
                .putExtra("UserCryptId", "c40").putExtra("UserName", "lin40"));
        call("searchusercommoninfoencrypt", others);
        // The flower cell gets its click listener once the profile is shown, so this is the wait
        // for the profile itself.
        LocalServer.deliverUntil(screen.findViewById(R.id.kongjian_personal_flower_bg)::hasOnClickListeners);
        return screen;
    }

    /** The next call of op, after at most 10 others; the rest of what the space asks for meanwhile is kept. */
    private LocalServer.Call call(String op, List<String> others) throws InterruptedException {
        // At most ten calls are read; if the op is not among them, the test fails and the message
        // lists the ops seen.
        for (int i = 0; i < 10; i++) {
            LocalServer.Call call = Screens.call(server);
            if (op.equals(call.query.get("op"))) {
                return call;
            }
            // Skipped ops go to the caller's list so later checks can look at them.
            others.add(call.query.get("op"));
        }
        throw new AssertionError("no " + op + " among " + others);
    }

    @Test
    public void anotherUsersSpaceShowsTheirProfileThenAsksForTheirWorks() throws Exception {
        NewKongJianTabAty screen = open(7, new Intent().putExtra("WoStatus", 2).putExtra("UserId", 40)
                .putExtra("UserCryptId", "c40").putExtra("UserName", "lin40"));
        List<String> others = new ArrayList<>();
        LocalServer.Call profile = call("searchusercommoninfoencrypt", others);
        // The profile is asked for by the encrypted id c40, with the viewer, 7, as CurUserID.
        assertEquals("c40", profile.query.get("UserID"));
        assertEquals("7", profile.query.get("CurUserID"));
        LocalServer.Call works = call("getusermusic", others);
        assertEquals("40", works.query.get("uid"));
        // The first page, i=1, of size s=30, for the plain id 40.
        assertEquals("1", works.query.get("i"));
        assertEquals("30", works.query.get("s"));
        // The title uses the reply's nickname Lin, not the UserName extra lin40.
        assertEquals("Lin 空间", ((TextView) screen.findViewById(R.id.wo_kongjian)).getText().toString());
        // the profile is asked for once, not again after each answer
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (LocalServer.Call call = server.poll(); call != null; call = server.poll()) {
            others.add(call.query.get("op"));
        }
        // others also holds the ops skipped by both call lookups, so the check covers the whole
        // run since the start.
        assertFalse(others.toString(), others.contains("newsearchusercommoninfo"));
    }

    @Test
    public void theSpaceShowsTheUsersFamilyAndLiveRoom() throws Exception {
        NewKongJianTabAty screen = open(7, new Intent().putExtra("WoStatus", 2).putExtra("UserId", 40)
                .putExtra("UserCryptId", "c40").putExtra("UserName", "lin40"));
        FamilyProfile family = new FamilyProfile();
        family.setNotice("Moonlight");
        family.setMemberCount(4);
        // showFamilyInfo is called directly with a built profile; no server reply is involved.
        new FamilyInfoTask(screen).showFamilyInfo(family);
        assertEquals("Moonlight", text(screen.familyView, R.id.tv_user_family_name));
        assertEquals("4", text(screen.familyView, R.id.tv_user_family_id));

        // The room is parsed with XmlParser from a RoomInfo element, as a reply would be.
        LiveHomeEntity room = XmlParser.parseXml(LiveHomeEntity.class, "<RoomInfo><UserId>40</UserId>"
                + "<EncryptCreater>c40</EncryptCreater><CreateTime>2024/05/01</CreateTime><MaixuType>0</MaixuType>"
                + "<VisitCount>9</VisitCount><PeopleTotal>6</PeopleTotal><RoomId>r8</RoomId><RoomName>Weekend</RoomName>"
                + "<Rid>8</Rid></RoomInfo>");
        new RoomByUserTask(screen).showRoom(room);
        assertEquals("Weekend", text(screen.myLiveRoomView, R.id.tv_user_live_name));
        // PeopleTotal 6 is the count shown; VisitCount 9 is not checked.
        assertEquals("6", text(screen.myLiveRoomView, R.id.tv_user_live_people_num));
    }

    @Test
    public void theFlowerCellOpensTheCharmScreenWithTheFirstBadgesPicture() throws Exception {
        NewKongJianTabAty screen = openShown(new ArrayList<>());
        View flowers = screen.findViewById(R.id.kongjian_personal_flower_bg);
        // the badge's picture, as the badge hall loaded it before from the same address
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The bitmap goes into NetworkManager's cache under the badge picture's address, so the
        // charm screen can be seen to use that cached copy.
        NetworkManager.getInstance().putBitmap("http://www.karaoke-app.example/sysres/BadgeImg/b12.png", picture);
        // One badge, id 12, whose photo is b12.png.
        server.answers.put("/BadgeService.aspx", "<?xml version=\"1.0\"?><root><tagUserBadgeInfo><BadgeID>12</BadgeID>"
                + "<BadgeName>Star</BadgeName><BadgePhotoUrl>b12.png</BadgePhotoUrl></tagUserBadgeInfo></root>");
        flowers.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The charm screen is opened for the space's owner, 40.
        assertEquals(40, next.getIntExtra("UserID", 0));
        CharmActivity charm = Robolectric.buildActivity(CharmActivity.class, next).setup().get();
        ImageView head = charm.findViewById(R.id.charm_head_image);
        // Compared by reference: the head must show the very bitmap cached above.
        LocalServer.deliverUntil(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap() == picture);
    }

    @Test
    public void theMoreMenuPutsTheUserOnTheBlacklist() throws Exception {
        List<String> others = new ArrayList<>();
        NewKongJianTabAty screen = openShown(others);
        // tagResult 1 is the reply the blacklist request gets.
        server.answers.put("/AttentionService.aspx", "<?xml version=\"1.0\"?><root><tagResult>1</tagResult></root>");
        // the top bar's more button opens its menu as the finger lifts
        screen.findViewById(R.id.wo_gengduo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.otherspacemore_blacklist).performClick();
        // others already holds the ops skipped while opening, and keeps collecting here.
        LocalServer.Call block = call("insertblacklist", others);
        assertEquals("40", block.query.get("UserID"));
        assertEquals("7", block.query.get("OperaterID"));
        LocalServer.deliverUntil(() -> "加入黑名单".equals(Screens.toast()));
    }

    @Test
    public void aFollowFromTheUsersFollowingsMarksTheFollowedRow() throws Exception {
        NewKongJianTabAty screen = openShown(new ArrayList<>());
        // The first reply lists one following, user 41 Mei, whose AttentionID 9041 is the tag of
        // its row.
        server.answers.put("/AttentionService.aspx", "<?xml version=\"1.0\"?><root><Total>1</Total><tagAttentionFans>"
                + "<UserId>41</UserId><AttentionID>9041</AttentionID><AttentionFansId>41</AttentionFansId>"
                + "<AttentionFansNickName>Mei</AttentionFansNickName><UserStatus>1</UserStatus></tagAttentionFans></root>");
        // The fans cell starts RelationActivityGroup, which is built here from the started intent.
        screen.findViewById(R.id.kongjian_personal_fans_bg).performClick();
        RelationActivityGroup group = Robolectric.buildActivity(RelationActivityGroup.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The followings tab is the group's local activity with id 35.
        AttentionFansTabActivity followings = (AttentionFansTabActivity) group.getLocalActivityManager().getActivity("35");
        LocalServer.deliverUntil(() -> followings.listView.findViewWithTag(9041) != null);
        // the reply names the followed user
        server.answers.put("/AttentionService.aspx", "<?xml version=\"1.0\"?><root><tagResult>1</tagResult><tagResultStr>41</tagResultStr></root>");
        // The row's operation button sends the follow for user 41.
        followings.listView.findViewWithTag(9041).findViewById(R.id.attentionfans_item_operation).performClick();
        // Passes once the row's button shows the label compared here.
        LocalServer.deliverUntil(() -> "取消关注".equals(text(followings.listView.findViewWithTag(9041), R.id.attentionfans_item_operation)));
        // then the follow popup closes and checks the day's follow task
        LocalServer.deliverUntil(() -> {
            // Calls before the taskstats one are dropped.
            LocalServer.Call call = server.poll();
            return call != null && "/task/taskstats".equals(call.path);
        });
    }

    @Test
    public void theMessageButtonOffersToInviteAUserWhoIsNoFriend() throws Exception {
        NewKongJianTabAty screen = openShown(new ArrayList<>());
        screen.findViewById(R.id.helpbtn_message).performClick();
        // The invite popup names the profile's nickname, Lin.
        assertEquals("Lin", text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                R.id.friend_inviting_popup_txt_nick));
    }

    @Test
    public void theMessageButtonWaitsForTheProfile() throws Exception {
        server = Screens.start(7);
        // Set before open, which reuses this server, so the profile reply is still pending when
        // the button is tapped.
        server.delay = 2000; // the profile is still on its way
        NewKongJianTabAty screen = open(7, new Intent().putExtra("WoStatus", 2).putExtra("UserId", 40)
                .putExtra("UserCryptId", "c40").putExtra("UserName", "lin40"));
        screen.findViewById(R.id.helpbtn_message).performClick();
        // No popup was shown at all before the profile arrived.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        server.delay = 0;
    }

    @Test
    public void aFriendsNewsInOnesOwnSpaceOpensTheWorkInThePlayer() throws Exception {
        server = Screens.start(7);
        // One news entry: actor 41 Mei, song 503, with the theme picture and the work's path on
        // loopback port 1.
        server.answers.put("/UserMusicService.aspx", "<?xml version=\"1.0\"?><root><Total>1</Total><tagSquareNewsComment>"
                + "<NewsID>503</NewsID><NewsType>0</NewsType><NewsActorID>41</NewsActorID><NewsActorName>Mei</NewsActorName>"
                + "<SongID>503</SongID><SongName>Spring Letter</SongName><ThemePicPath100>http://127.0.0.1:1/theme.png</ThemePicPath100>"
                + "<MusicBasicPath>http://127.0.0.1:1/503.mp3</MusicBasicPath></tagSquareNewsComment></root>");
        // WoStatus 1 with no user extras opens one's own space.
        NewKongJianTabAty screen = open(7, new Intent().putExtra("WoStatus", 1));
        LocalServer.deliverUntil(() -> screen.listAdapter.getCount() > 4); // the rows above the news, then the news
        // the news tab, as the user taps it
        ((ViewGroup) screen.findViewById(R.id.static_tab_layout_box).findViewById(R.id.tab_layout)).getChildAt(2).performClick();
        // The list shows listAdapter wrapped with header views, so positions are counted in
        // listAdapter itself.
        assertEquals(screen.listAdapter, ((HeaderViewListAdapter) screen.listView.getAdapter()).getWrappedAdapter());
        // Position 4 is the news row, after the four rows above it.
        View news = screen.listAdapter.getView(4, null, screen.listView);
        assertEquals("Mei", text(news, R.id.tv_friends_nickname));
        // A tap on the row's data area starts PlaySongAty.
        news.findViewById(R.id.layout_data).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlaySongAty.class.getName(), play.getComponent().getClassName());
        assertEquals(503, play.getIntExtra("songId", 0));
        // songPath is a serializable extra whose string form is the entry's MusicBasicPath.
        assertEquals("http://127.0.0.1:1/503.mp3", play.getSerializableExtra("songPath").toString());
    }

    @Test
    public void theCommentScreensDeleteKeyRemovesTheOnlyCharacter() throws Exception {
        server = Screens.start(7);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinglunBriefActivity.class)
                .putExtra("UserId", "40").putExtra("SongId", "503").putExtra("CurUserID", "7").putExtra("PingLunType", 0);
        PinglunBriefActivity comments = Robolectric.buildActivity(PinglunBriefActivity.class, intent).setup().get();
        comments.contentEdit.setText("a");
        // The caret goes after the only character.
        comments.contentEdit.setSelection(1);
        comments.faceButton.performClick();
        // 600 ms of looper time lets the face panel open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Face 37 of the panel acts as the delete key.
        comments.findViewById(R.id.im_conversation_more_face_37).performClick();
        assertEquals("", comments.contentEdit.getText().toString());
    }

    @Test
    public void aCommentMentioningAFriendKeepsThemAmongTheRecentFriends() throws Exception {
        server = Screens.start(7);
        // Mei, id 41, is a saved friend before the comment screen opens.
        FriendsListHelper.saveFriend(RuntimeEnvironment.getApplication(), 41, "Mei", null, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinglunBriefActivity.class)
                .putExtra("UserId", "40").putExtra("SongId", "503").putExtra("CurUserID", "7").putExtra("PingLunType", 0);
        PinglunBriefActivity comments = Robolectric.buildActivity(PinglunBriefActivity.class, intent).setup().get();
        comments.findViewById(R.id.pinglun_brief_friends).performClick();
        // The friend picker was started for a result; the result is fed back with parallel name
        // and id arrays.
        Intent pick = shadowOf(comments).getNextStartedActivityForResult().intent;
        shadowOf(comments).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("NameList", new String[] {"Mei"}).putExtra("IdList", new String[] {"41"}));
        comments.findViewById(R.id.pinglun_brief_sendMsg).performClick();
        List<Integer> recent = new ArrayList<>();
        // The recent friends are read from FriendDao2 after the send.
        for (ChatUser friend : new FriendDao2(comments).loadRecent(comments)) {
            recent.add(friend.getUserId());
        }
        assertTrue(recent.toString(), recent.contains(41));
    }

    @Test
    public void theShakeScreenOfAGuestClosesItsLoadingDialog() throws Exception {
        // Viewer 0 is a guest.
        server = Screens.start(0);
        AppHost.prepare(); // the phone's accelerometer
        ShakeSongNewActivity shake = Robolectric.buildActivity(ShakeSongNewActivity.class).setup().get();
        // Passes once loadingDialog has been set back to null.
        LocalServer.deliverUntil(() -> shake.loadingDialog == null);
    }

    private static String text(View row, int id) {
        // Throws NullPointerException if row has no view with that id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
