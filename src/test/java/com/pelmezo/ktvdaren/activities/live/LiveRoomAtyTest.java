/*
 * Tests LiveRoomAty with a LocalServer serving all three service URLs, user 7 (encrypted id e7)
 * saved as the account, and a set device id. The AsyncTask executor is replaced, so every
 * background task lands in held instead of running. The first one is the room's entry and is never
 * run; runHeld runs the later ones when a test asks. Tests open the room with a LiveHomeEntity
 * extra, then call room methods, click views or send broadcasts, and wait for replies with
 * deliverUntil. Servers on ports 9001 and 80 stand for fixed hosts and are stopped in finally
 * blocks.
 */
package com.pelmezo.ktvdaren.activities.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdaren.model.live.LiveRoomPrivateChatCommonItemView;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;
import com.pelmezo.ktvdarenlib.model.live.WhisperMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory3;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.model.live.RoomActionMessage;
import com.pelmezo.ktvdarenlib.model.live.RoomSessionInfo;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone live room: its gift panel, its mic queue tab and the room's broadcasts. Entering the
 * room talks to the chat and room services, which are not here: the entry task is held back.
 */
@RunWith(AppTestRunner.class)
public class LiveRoomAtyTest {
    private LocalServer server;
    private Application app;
    /** background tasks the room starts; none is run */
    private final List<Runnable> held = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        // All three URLs point at the one local server, so each room request reaches its answers
        // map.
        ServerUrls.serviceV2Url = server.base();
        ServerUrls.serviceV3Url = server.base();
        ServerUrls.serviceV3SecureUrl = server.base();
        // init comes after the URLs are set; tearDown releases the manager before stopping the
        // server.
        NetworkManager.init();
        UserInfoEntity user = new UserInfoEntity();
        user.setUserid(7);
        user.setEncryptuserid("e7");
        AccountManager.getInstance().saveAccount(app, user);
        // From here on, AsyncTask work runs only when a test takes it out of held.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    @After
    public void tearDown() {
        NetworkManager.getInstance().release();
        server.stop();
    }

    private LiveRoomAty open(String roomId) {
        LiveHomeEntity room = new LiveHomeEntity();
        room.setRoomid(roomId);
        room.setRoomname("Room");
        room.setEncryptCreater("h1");
        // The room travels under the extraTopEntity extra; open(null) leaves it without a room id.
        return Robolectric.buildActivity(LiveRoomAty.class, new Intent(app, LiveRoomAty.class)
                .putExtra("extraTopEntity", room)).setup().get();
    }

    private static String toast() {
        // Reads the text of the latest toast's view, which must be a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void roomWithoutItsIdClosesAtOnce() {
        LiveRoomAty room = open(null);
        assertTrue(room.isFinishing());
        assertEquals("\u83b7\u53d6\u623f\u95f4\u4fe1\u606f\u5931\u8d25\uff0c\u7a0d\u540e\u518d\u6765\u8bd5\u8bd5\u5427...", toast());
        // With no room id, the screen closes before any background task is started.
        assertTrue(held.isEmpty());
    }

    @Test
    public void giftPanelListsTheGiftsFlowerFirstAndTheBalance() throws Exception {
        server.answers.put("/gifts/get_gifts", "{\"code\":0,\"result\":1,\"data\":[{\"id\":5,\"name\":\"Rose\",\"price\":10},"
                + "{\"id\":6,\"name\":\"Car\",\"price\":500}]}");
        server.answers.put("/gifts/getuserpoint", "{\"code\":0,\"result\":1,\"data\":{\"kdot\":100}}");
        LiveRoomAty room = open("g1");
        room.findViewById(R.id.live_room_btn_gift).performClick();
        assertTrue(room.isPresentShowing());
        // The gifts request comes first, with t=2, and the points request follows carrying uid 7.
        LocalServer.Call call = server.next();
        assertEquals("/gifts/get_gifts", call.path);
        assertEquals("2", call.query.get("t"));
        LocalServer.deliverUntil(() -> room.presentLoaded);
        assertEquals(7, Integer.parseInt(server.next().query.get("uid")));
        assertEquals(3, room.presentGoods.size());
        // The panel holds one item more than the server sent: item 0 has id 1000001 and price 0,
        // ahead of the two gifts.
        assertEquals(1000001, room.presentGoods.get(0).getId());
        assertEquals(0, room.presentGoods.get(0).getPrice());
        // The kdot of 100 from getuserpoint is kept in the static roomSessionCount.
        assertEquals(100, LiveRoomAty.roomSessionCount);
        // All three items fit on one pager page.
        assertEquals(1, room.presentPagerAdapter.getCount());

        // Nobody sings: a gift can be neither chosen nor sent.
        room.findViewById(R.id.live_room_present_send).performClick();
        assertEquals("\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u793c\u7269", toast());
        GridView page = (GridView) ((ViewGroup) room.findViewById(R.id.live_room_present_pager)).getChildAt(0);
        // Index 1 is the server's first gift, after the extra item at 0; with no singer, choosing
        // it is refused with a toast.
        page.performItemClick(page.getAdapter().getView(1, null, page), 1, 1);
        assertEquals("\u5f53\u524d\u6ca1\u6709\u4eba\u8868\u6f14\uff0c\u4e0d\u80fd\u8d60\u9001\u793c\u7269\u54e6", toast());
    }

    @Test
    public void aGiftToTheSingerOnTheMicIsNotedWithTheGiftsId() throws Exception {
        // Fixed ports: the queue host is 9001 and the room host is 80, both on this machine.
        LocalServer queue = new LocalServer(9001); // the mic queue, at the address the app names
        LocalServer rooms = new LocalServer(80); // the room service's gift note, likewise
        try {
            // One queue entry, user e9 in state 2 with session s1; the mic tab then shows a count
            // of 1.
            queue.answers.put("/paimai/list", "{\"code\":1,\"total\":1,\"list\":[{\"userid\":\"e9\",\"sessionid\":\"s1\",\"state\":2}]}");
            rooms.answers.put("/insertsendgift", "<string><tagResult>0</tagResult></string>");
            server.answers.put("/gifts/get_gifts", "{\"code\":0,\"result\":1,\"data\":[{\"id\":5,\"name\":\"Rose\",\"price\":10}]}");
            server.answers.put("/gifts/getuserpoint", "{\"code\":0,\"result\":1,\"data\":{\"kdot\":100}}");
            // The answer for the receiver's number lookup.
            server.answers.put("/AgreementService.aspx", "<decrypt>9</decrypt>");
            server.answers.put("/gifts/buy", "{\"code\":0,\"result\":5,\"msg\":\"ok\"}");
            LiveRoomAty room = open("g1");
            // the entry's sessions and tabs: the mic tab, two pages away, loads the queue too
            room.chatSession = IMDatabaseHelper.saveContact(app, 7, "g1", null, null, null, null, 0.0);
            room.songSession = IMDatabaseHelper.saveContact(app, 8, "g1", null, null, null, null, 0.0);
            room.addChatFragment();
            room.addSongFragment();
            room.addMicFragment();
            // The adapter must be told of the new fragments; idling then creates them, and runHeld
            // runs their tasks, including the queue load.
            room.pagerAdapter.notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idle();
            runHeld();
            assertEquals("g1", queue.next().query.get("roomid"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("\u9ea6\u5e8f(1)", ((TextView) room.findViewById(R.id.live_room_tab_mic)).getText().toString());

            room.findViewById(R.id.live_room_btn_gift).performClick();
            LocalServer.deliverUntil(() -> room.presentLoaded);
            // The balance tip carries the 100 from getuserpoint.
            assertEquals("K\u5e01\u4f59\u989d\uff1a100", room.presentTipView.getText().toString());
            GridView page = (GridView) ((ViewGroup) room.findViewById(R.id.live_room_present_pager)).getChildAt(0);
            // Index 1 is Rose (id 5) after the extra item at 0.
            page.performItemClick(page.getAdapter().getView(1, null, page), 1, 1);
            room.findViewById(R.id.live_room_present_send).performClick();
            runHeld(); // the receiver's number
            // The selected gift clears once the buy reply is handled.
            LocalServer.deliverUntil(() -> room.selectedGift == null); // bought
            runHeld(); // the note of the gift in the room
            LocalServer.Call note = rooms.next();
            // The room host may get other calls first, so calls are skipped until the gift note
            // arrives. It carries giftid 5 and the singer e9 from the queue.
            while (!"/insertsendgift".equals(note.path)) {
                note = rooms.next();
            }
            assertEquals("5", note.form.get("giftid"));
            assertEquals("e9", note.form.get("touserid"));
        } finally {
            queue.stop();
            rooms.stop();
        }
    }

    /** Runs the background tasks begun since the room's entry (which stays held). */
    private void runHeld() {
        // Index 0, the entry, is never taken. Tasks run in the order they were begun, and tasks
        // added while running are picked up because the size is checked again.
        while (held.size() > 1) {
            held.remove(1).run();
        }
        // Idling delivers the results the tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWhisperToARoomAdminNamesThemAdmin() {
        LiveRoomAty room = open("g1");
        // the room: admin e9 among its members; e9's card is in the contacts
        MessageGroup members = new MessageGroup();
        UserSummary admin = new UserSummary();
        admin.setId("e9");
        members.addItem(admin);
        room.roomManager.setRoomInfo(members);
        // e9 is given to setRoomInfo as a member and to setBlacklist as the room's list; the title
        // below then marks e9.
        room.roomManager.setBlacklist(new ArrayList<>(java.util.Arrays.asList("e9")));
        ChatUser nine = new ChatUser();
        nine.setCircleId("e9");
        nine.setNickname("Nine");
        IMDatabaseHelper.saveUserContact(app, nine);
        // a whisper from e8 to e9, its sender's name filled in as the row's avatar load does
        ChatMessage2 whisper = MessageFactory3.create(5, 0, 1, null, "e8", "e9", 0, 0,
                "{\"whisper\":1,\"gid\":\"g1\",\"msg\":\"hi\"}", 1);
        ChatUser eight = new ChatUser();
        eight.setNickname("Eight");
        whisper.setOwner(eight);
        LiveRoomPrivateChatCommonItemView row = (LiveRoomPrivateChatCommonItemView) LayoutInflater.from(room)
                .inflate(R.layout.live_private_chat_common_item_view, null, false);
        // The row gets the room's lookup of e8, one's own id e7, the room name and the mic users.
        row.bindMessage((WhisperMessage) whisper, 0, room.findUser("e8"), "e7", room.getRoomName(), room.getMicUsers());
        // The names come from the owner's nickname, Eight, and from Nine's saved contact card.
        assertEquals("Eight \u5bf9 Nine(\u7ba1\u7406\u5458) \u8bf4\uff1a",
                ((TextView) row.findViewById(R.id.tv_live_private_chat_common_title)).getText().toString());
    }

    @Test
    public void theSingersStreamPlaysWithItsVideoIdle() {
        LiveRoomAty room = open("g1");
        // the room's stream server, as the room service gives it on entry
        LiveRoomAty.RtmpConfig config = new LiveRoomAty.RtmpConfig();
        config.setHost("127.0.0.1");
        config.setPort(1935);
        room.rtmpConfig = config;
        RoomSessionInfo singer = new RoomSessionInfo();
        singer.setUserId("e9");
        room.onMicStatusChanged(2, singer);
        // The player's start is the newest task in held, and it runs on its own here.
        held.get(held.size() - 1).run(); // the player's start, the last task begun
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("e9", room.getCurrentSongId());
        assertTrue(room.player != null);
        // the stream has no picture (yet): the room's images show instead of the video
        assertEquals(View.INVISIBLE, room.findViewById(R.id.live_room_surfaceview).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.live_room_top_isImgs).getVisibility());
    }

    @Test
    public void roomBroadcastsRenameTheRoomAndAKickPutsTheUserOut() {
        LiveRoomAty room = open("g1");
        // With the entry held, the test registers the room's receiver itself before sending
        // broadcasts.
        room.registerRoomReceiver();
        // The mic tab shows the count passed in, 3.
        room.onCountChanged(3);
        assertEquals("\u9ea6\u5e8f(3)", ((TextView) room.findViewById(R.id.live_room_tab_mic)).getText().toString());

        app.sendBroadcast(new Intent(BroadcastActions.settings).putExtra("title", "New name"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New name", room.getRoomName());
        assertEquals("New name", room.topView.getTvRoomName().getText().toString());

        // a kick for someone else, or in another room, leaves the user in
        app.sendBroadcast(new Intent(BroadcastActions.userActivity).putExtra("roomid", "g2")
                .putExtra("userActivityType", RoomActionMessage.ACTION_KICK).putExtra("uid", "e7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.exitTask == null);
        app.sendBroadcast(new Intent(BroadcastActions.userActivity).putExtra("roomid", "g1")
                .putExtra("userActivityType", RoomActionMessage.ACTION_KICK).putExtra("uid", "e7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u60a8\u5df2\u88ab\u8bf7\u51fa\u623f\u95f4", toast());
        assertTrue(room.exiting);
        // Being kicked also sends an EXPELLED_ACTION broadcast, which the application's shadow
        // records.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> LiveRoomAty.EXPELLED_ACTION.equals(i.getAction())));
    }
}
