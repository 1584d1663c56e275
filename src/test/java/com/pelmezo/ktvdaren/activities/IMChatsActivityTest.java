/*
 * Robolectric tests that drive the IM screens against the LocalServer from Screens.start(7). Chats
 * and messages are seeded straight into the chat database through IMDatabaseHelper, the way the IM
 * service or the chat screen stores them. Each test starts with a fresh static open helper and a
 * current user whose encrypted id is e7. received() stores a text from e42 and returns its chat
 * id, which tests pass to the chat screens as intent extras. Background work is awaited with
 * LocalServer.deliverUntil, which polls a condition, and results are read back from the screens'
 * adapters and views. Two tests also start a second LocalServer on port 80 as the IM host and stop
 * it in a finally block.
 */
package com.pelmezo.ktvdaren.activities;

import static com.pelmezo.ktvdaren.activities.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.family.FamilyActivityGroup;
import com.pelmezo.ktvdaren.activities.family.FamilyIMTabActivity;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.model.IMGroupMemberItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.XMLHandler.FriendListHandler;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.database.FriendsDbManager;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.database.ImDbHolder;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory2;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory3;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The IM screens: the chat list opens a chat showing its stored messages; in it a typed message is
 * stored and shown, one that arrives is shown; a family's chat tab holds the family's chat.
 */
@RunWith(com.pelmezo.ktvdaren.testing.AppTestRunner.class)
public class IMChatsActivityTest {
    /**
     * Started anew by start() before each test and stopped by stop() after it.
     */
    private LocalServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = Screens.start(7);
        // the chat database's open helper is static: a fresh one for this test's files
        ReflectionHelpers.setStaticField(ImDbHolder.class, "helper", null);
        // The account's encrypted id becomes e7 and is saved, so screens that load the account see
        // it; e7 is the receiver in received() and the sender in the group and reply tests.
        UserInfoEntity me = AccountManager.getInstance().getCurrentUser(app);
        me.setEncryptuserid("e7");
        AccountManager.getInstance().saveAccount(app, me);
    }

    @After
    public void stop() {
        Screens.stop(server);
    }

    /** A text from friend e42, stored as the IM service stores what arrives; gives its chat's id. */
    private int received(String text) {
        // Sender e42 and receiver e7, in that order; the reply test swaps them for a message the
        // user sends.
        ChatMessage2 m = MessageFactory3.create(1, 0, 1, null, "e42", "e7", System.currentTimeMillis(),
                System.currentTimeMillis(), text, 0);
        ArrayList<ChatMessage> chats = new ArrayList<>();
        // saveMessages fills the chats list with the chats the messages touched; with one message
        // there is one entry, so get(0) is its chat, and an empty list would throw here.
        IMDatabaseHelper.saveMessages(app, new ArrayList<>(List.of(m)), chats, new ArrayList<>());
        return chats.get(0).getId();
    }

    /**
     * The adapter's items must be ChatMessage2, or the cast fails.
     */
    private static String body(ConversationActivity chat, int position) {
        return ((ChatMessage2) chat.messageAdapter.getItem(position)).getBody();
    }

    @Test
    public void chatListOpensTheChatWithItsStoredMessages() throws Exception {
        int session = received("hi");
        IMChatsActivity chats = Robolectric.buildActivity(IMChatsActivity.class).setup().get();
        PullToRefreshListView list = chats.findViewById(R.id.im_chat_list_listview);
        // The list counts its pull-to-refresh headers as items, so exactly one chat row exists
        // when the count is the header count plus one.
        LocalServer.deliverUntil(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);

        // Adapter positions include the headers, so the first chat row sits at position
        // getHeaderViewsCount().
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(IMConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The started intent carries the chat id, its form (1 for a person-to-person chat here)
        // and the friend's id.
        assertEquals(session, chat.getIntExtra("sessionId", 0));
        assertEquals(1, chat.getIntExtra("sessionForm", 0));
        assertEquals("e42", chat.getStringExtra("toNo"));
        IMConversationActivity opened = Robolectric.buildActivity(IMConversationActivity.class, chat).setup().get();
        // The conversation loads its stored messages in the background; the single stored "hi" is
        // expected.
        LocalServer.deliverUntil(() -> opened.messageAdapter.getCount() == 1);
        assertEquals("hi", body(opened, 0));
        // the loader above it asks for older ones: there are none
        View noMore = opened.footerLoadView.findViewById(R.id.list_footer_no_more);
        LocalServer.deliverUntil(() -> noMore.getVisibility() == View.VISIBLE);
    }

    @Test
    public void chatShowsSentAndArrivingMessages() throws Exception {
        int session = received("hi");
        Intent intent = new Intent();
        // Builds the same extras the chat list puts on its intent, so the screen opens on the chat
        // received() made.
        ConversationActivity.putConversationExtras(intent, session, 1, "Amy", "e42", 0);
        IMConversationActivity chat = Robolectric.buildActivity(IMConversationActivity.class, intent).setup().get();
        LocalServer.deliverUntil(() -> chat.messageAdapter.getCount() == 1);
        EditText input = chat.findViewById(R.id.im_conversation_bottommenu_edit_content);
        // Whitespace only is rejected with a toast, and nothing is added to the list.
        input.setText("  ");
        chat.findViewById(R.id.im_conversation_bottommenu_bttn_send).performClick();
        assertEquals("内容不能为空.", toast());
        input.setText("hello\nthere");
        chat.findViewById(R.id.im_conversation_bottommenu_bttn_send).performClick();
        // A send clears the input box at once.
        assertEquals("", input.getText().toString());
        // the sent message follows the stored one
        LocalServer.deliverUntil(() -> chat.messageAdapter.getCount() == 2);
        assertEquals("hi", body(chat, 0));
        // The newline in the typed text is shown as a space.
        assertEquals("hello there", body(chat, 1));

        // the IM service stores what arrives and names the chats it touched
        received("how are you");
        // Storing the message alone does not refresh the screen; the broadcast listing the chat id
        // in chatIds makes it reload that chat.
        app.sendBroadcast(new Intent(IMService.ACTION_CHATS_UPDATE).putExtra("chatIds", new int[] { session }));
        LocalServer.deliverUntil(() -> chat.messageAdapter.getCount() == 3);
        assertEquals("how are you", body(chat, 2));
    }

    @Test
    public void leavingAChatTellsTheImServiceItsScreenLeft() {
        Intent intent = new Intent();
        ConversationActivity.putConversationExtras(intent, received("hi"), 1, "Amy", "e42", 0);
        ActivityController<IMConversationActivity> chat = Robolectric.buildActivity(IMConversationActivity.class, intent).setup();
        // Back and then pause; both may start the IM service with a foreground intent, so only the
        // last one counts.
        chat.get().findViewById(R.id.topbar_btn_back).performClick();
        chat.pause();
        Intent last = null;
        // Drains every started service, keeping the last ACTION_UI_FOREGROUND intent; if none was
        // started, last stays null and the assertion throws.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
            if (IMService.ACTION_UI_FOREGROUND.equals(started.getAction())) {
                last = started;
            }
        }
        // The default is true, so a missing extra fails the test as well.
        assertFalse(last.getBooleanExtra("isIMUIForeground", true));
    }

    @Test
    public void aReplyLandsInTheChatThatASentMessageStarted() {
        // a text to e42, with whom there is no chat yet, stored as the chat screen stores it
        ChatMessage2 sent = MessageFactory3.create(1, 0, 1, null, "e7", "e42", System.currentTimeMillis(),
                System.currentTimeMillis(), "hello", 0);
        // One-slot out-parameter that insertMessageWithIds fills with the chat id it stored the
        // message under.
        int[] chat = new int[1];
        IMDatabaseHelper.insertMessageWithIds(app, sent, chat);
        // The reply from e42 must be filed under the chat the sent message created, not under a
        // new one.
        assertEquals(chat[0], received("hi"));
    }

    @Test
    public void aFamilysChatTabShowsItsConversation() throws Exception {
        // the family's chat, as creating or joining a family stores it
        IMDatabaseHelper.saveContact(app, 6, "f1", "", "Singers",
                MessageFactory2.create(0, 6, "f1", null, 0.0).toJson(), "", System.currentTimeMillis());
        int session = IMDatabaseHelper.getContactsByType(app, 6, "f1").get(0).getChatId();
        Intent intent = new Intent(app, FamilyActivityGroup.class);
        FamilyActivityGroup.startFamilyGroup(intent, "f1", "Singers", false);
        FamilyActivityGroup family = Robolectric.buildActivity(FamilyActivityGroup.class, intent).setup().get();

        // A bare ACTION_UP at (0, 0) is what switches the group to its chat tab; the 300 ms idle
        // lets that switch run.
        family.findViewById(R.id.family_tap_im).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The group's current key becomes 49, the key under which its chat tab activity is then
        // fetched.
        assertEquals(49, family.getCurrentKey());
        FamilyIMTabActivity chat = (FamilyIMTabActivity) family.getTopActivity(49);
        assertEquals(session, chat.getSessionId());
        // The tab's chat has form 6, the type the family contact was stored with.
        assertEquals(6, chat.getSessionForm());
        assertEquals("f1", chat.getIntent().getStringExtra("toNo"));
        assertTrue(chat.getWindow().getDecorView().isShown());
    }

    @Test
    public void aFamilysMessagePreviewLeavesTheCanvasAsItFoundIt() {
        Intent intent = new Intent(app, FamilyActivityGroup.class);
        FamilyActivityGroup.startFamilyGroup(intent, "f1", "Singers", false);
        FamilyActivityGroup family = Robolectric.buildActivity(FamilyActivityGroup.class, intent).setup().get();
        // Drawing must match every canvas save with a restore, so the save count after draw equals
        // the one before.
        View preview = family.findViewById(R.id.family_showview_im_listview); // declared without a mask
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        int saved = canvas.getSaveCount();
        preview.draw(canvas);
        assertEquals(saved, canvas.getSaveCount());
    }

    @Test
    public void aNewChatWithTwoFriendsMakesAGroupAndTellsThem() throws Exception {
        // friends e42 and e43, following each other with the user, as the friend sync stores them
        StringBuilder rows = new StringBuilder("<string>");
        for (String f : new String[] {"e42", "e43"}) {
            for (String[] by : new String[][] {{f, "e7"}, {"e7", f}}) {
                rows.append("<tagFriendInfo><AddUserID>").append(by[0]).append("</AddUserID><AttentionUserID>").append(by[1])
                        .append("</AttentionUserID><UserNo>").append(f).append("</UserNo><UserNick>").append(f)
                        .append("</UserNick><AttentionState>1</AttentionState></tagFriendInfo>");
            }
        }
        // Parses the UTF-8 bytes with FriendListHandler and stores the friends it yields.
        FriendsDbManager.addFriends(app, new XmlParser<FriendListHandler>().parse(new FriendListHandler(),
                (rows + "</string>").getBytes(StandardCharsets.UTF_8)).getFriends());
        // Reply of the main server's IMService.aspx during the sign-in below.
        server.answers.put("/IMService.aspx", "<root><tagFriendInfo><UserNo>7</UserNo><UserNick>me</UserNick></tagFriendInfo></root>");
        LocalServer im = new LocalServer(80); // the IM host, at the address the app names
        // Answers for the group steps: create_group gives group id g9, and join and send report
        // status 1.
        im.answers.put("/create_group", "<root><status>1</status><gid>g9</gid></root>");
        im.answers.put("/join_group", "<root><status>1</status></root>");
        im.answers.put("/send", "<root><status>1</status></root>");
        // Signs in on the IM client singleton; its session is cleared in the finally block so
        // later tests start signed out.
        ImClient.getInstance().init(app); // the IM service signs in
        try {
            IMChatsGroupActivity chats = Robolectric.buildActivity(IMChatsGroupActivity.class).setup().get();
            // The top bar's right button starts the friend picker, which the test builds from the
            // started intent.
            chats.findViewById(R.id.topbar_btn_right1).performClick();
            IMFriendsSearchActivity pick = Robolectric.buildActivity(IMFriendsSearchActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            List<View> friends = new ArrayList<>();
            // Each poll clears the list before collecting, so the count is fresh; it waits for
            // both friends' rows.
            LocalServer.deliverUntil(() -> {
                friends.clear();
                collect(pick.friendListView, v -> v.getId() == R.id.myfriendsearch_listitem, friends);
                return friends.size() == 2;
            });
            friends.get(0).performClick();
            friends.get(1).performClick();
            pick.findViewById(R.id.myfriendsearch_submit).performClick();
            LocalServer.Call send;
            // Skips the IM host's other calls, such as create_group and join_group, until the
            // first /send.
            do {
                send = im.next();
            } while (!"/send".equals(send.path));
            // the two join the new group, which is told of them
            assertEquals("g9", send.form.get("gid"));
            // The message sent to the group carries a JSON member entry for e43.
            assertTrue(send.form.get("msg").contains("\"no\":\"e43\""));
            // and its chat opens
            LocalServer.deliverUntil(() -> !pick.progressDialog.isShowing());
            assertEquals("g9", shadowOf(app).getNextStartedActivity().getStringExtra("toNo"));
        } finally {
            im.stop();
            ReflectionHelpers.setField(ImClient.getInstance(), "session", null);
        }
    }

    @Test
    public void aGroupsMemberPickerKeepsAMembersNameAndSignatureOnceTheAvatarComes() throws Exception {
        // member e42 as the contact sync stores him; his avatar comes from the server
        ChatUser amy = new ChatUser();
        amy.setCircleId("e42");
        amy.setNickname("Amy");
        amy.setSignature("Sing on");
        amy.setAvatar(ImageSource.parse(server.base() + "amy.png"));
        IMDatabaseHelper.saveUserContact(app, amy);
        server.answers.put("/amy.png", "picture");
        LocalServer im = new LocalServer(80); // the IM host, at the address the app names
        // The group has e42 and e7; the test expects one row, the one for e42.
        im.answers.put("/group_user", "<root><status>1</status><table><uid>e42</uid></table>"
                + "<table><uid>e7</uid></table></root>");
        try {
            // "@" typed in the group chat g9 opens the picker
            Intent intent = new Intent(app, IMGroupMemberSearchActivity.class).putExtra("inputtext", "@")
                    .putExtra("curuserno", "e7").putExtra("groupid", "g9");
            IMGroupMemberSearchActivity pick = Robolectric.buildActivity(IMGroupMemberSearchActivity.class, intent)
                    .setup().get();
            // one task at a time, to look at the row as the fetched avatar lands (before a relayout binds it again)
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            List<View> rows = new ArrayList<>();
            // Waits up to 10 seconds for one row whose avatar is a TransitionDrawable, which is
            // how the fetched image lands.
            for (long end = System.currentTimeMillis() + 10000; rows.size() != 1
                    || !(((IMGroupMemberItemView) rows.get(0)).getmFriendImage().getDrawable() instanceof TransitionDrawable);) {
                assertTrue("no avatar came", System.currentTimeMillis() < end);
                // Runs one main-looper task whenever one is queued and sleeps 10 ms when none is,
                // so the row is checked after each task and not only after a relayout.
                if (!main.isIdle() || main.getNextScheduledTaskTime().toMillis() > 0) {
                    main.runOneTask();
                } else {
                    Thread.sleep(10);
                }
                rows.clear();
                collect(pick.contactListView, v -> v instanceof IMGroupMemberItemView, rows);
            }
            View row = rows.get(0);
            // The fetched avatar must not wipe the name and signature bound to the row.
            assertEquals("Amy", ((TextView) row.findViewById(R.id.imgroupmember_listitem_name)).getText().toString());
            assertEquals("Sing on", ((TextView) row.findViewById(R.id.imgroupmember_listitem_signature)).getText().toString());
        } finally {
            im.stop();
        }
    }

    /**
     * Depth-first search: a matching view is added and its children are not searched; any other
     * ViewGroup is searched child by child.
     */
    private static void collect(View v, java.util.function.Predicate<View> row, List<View> into) {
        if (row.test(v)) {
            into.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), row, into);
            }
        }
    }
}
