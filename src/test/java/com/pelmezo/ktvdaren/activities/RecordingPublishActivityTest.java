/*
 * Tests how RecordingPublishActivity publishes a recording, with a LocalServer from Screens.start
 * serving canned replies for user 7. setUp builds a ZuopinEntity for accompaniment 88 and puts in
 * the blacklist and recommended-users replies. It then deletes the kept recommend list, hands the
 * entity to RecordingsManager and builds the screen. Each test fills the remark box, clicks
 * publish, and checks the entity's fields, the latest toast, whether the screen is finishing and
 * the intents it started. The recommend dialog and the friend picker are built from those recorded
 * intents, so each test drives the screens in the order a user would.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Publishing a recording: as a work with a remark, or as a chorus that must be public or invite friends picked in the friend picker. */
@RunWith(AppTestRunner.class)
public class RecordingPublishActivityTest {
    /**
     * Started in every setUp and stopped in tearDown; answers maps a request path to the reply
     * body, and a later put replaces an earlier one.
     */
    private LocalServer server;
    /**
     * The entity handed to the screen; tests read the publish results back from this same object
     * after clicking publish.
     */
    private ZuopinEntity work;
    private RecordingPublishActivity screen;

    @Before
    public void setUp() throws Exception {
        // User 7 is both the logged-in user here and the work's author, so 7 counts as one's own
        // id in the recommend and invite checks.
        server = Screens.start(7);
        work = new ZuopinEntity();
        // 88 must come back as the accompanyMusicID extra of the recommend dialog's intent.
        work.setAccompanyId(88);
        work.setUserID(7);
        work.setSongName("Blue Sky");
        // user 9, who made the accompaniment's other take, is on the blacklist
        server.answers.put("/AttentionService.aspx", "<?xml version=\"1.0\"?><root><Total>1</Total>"
                + "<tagSearchBlackList><BlackUserID>9</BlackUserID></tagSearchBlackList></root>");
        // With 9 blacklisted, only user 5 is left for the dialog; the no-dialog test swaps in 7
        // and 9, so nobody remains.
        recommend(5, 9);
        // the list kept from an earlier load: an unchanged reply recommends nobody
        new File(StoragePaths.offlineDataDir, "recmdFriends.xml").delete();
        // Must be set before the activity is built, because the screen takes the entity out of
        // RecordingsManager as it is created.
        RecordingsManager.getInstance().setCurrentEntity(work);
        screen = Robolectric.buildActivity(RecordingPublishActivity.class).setup().get();
    }

    /** The accompaniment's recommended users, as getnewusermusicbybzno answers. */
    private void recommend(int... users) {
        // Total carries the count: recommend(5, 9) gives Total 2 and two GetUserMusicByBzno
        // blocks, with nicknames n5 and n9 and Encrypt u5 and u9.
        StringBuilder reply = new StringBuilder("<?xml version=\"1.0\"?><root><Total>" + users.length + "</Total>");
        for (int user : users) {
            reply.append("<GetUserMusicByBzno><UserId>").append(user).append("</UserId><UserNick>n").append(user)
                    .append("</UserNick><Encrypt>u").append(user).append("</Encrypt></GetUserMusicByBzno>");
        }
        // Replacing the same path lets a test's own recommend call override the one made in setUp.
        server.answers.put("/UserMusicService.aspx", reply + "</root>");
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    private void publish(String words) {
        ((EditText) screen.findViewById(R.id.recording_publish_edit_ps)).setText(words);
        screen.findViewById(R.id.recording_publish_bttn_publish).performClick();
    }

    @Test
    public void aWorkGoesToTheUploadQueueWithItsRemark() throws Exception {
        // Null shows that the screen took the entity out of RecordingsManager when it was created.
        assertNull(RecordingsManager.getInstance().getCurrentEntity());
        // Leading and trailing spaces are here to show that the stored remark is trimmed.
        publish("  for my mum ");
        assertFalse(work.isWillPublishAsChorus());
        assertEquals("for my mum", work.getUploadRemark());
        assertEquals("已加入到上传队列，您可以到录音界面查看和管理本地录音", Screens.toast());
        assertTrue(screen.isFinishing());
        Intent recommend = shadowOf(screen).getNextStartedActivity();
        assertEquals(FriendsRecmdDialogAty.class.getName(), recommend.getComponent().getClassName());
        assertEquals(88, recommend.getIntExtra("accompanyMusicID", 0));

        // with no list kept from before, the dialog loads the users itself and leaves out the blocked one
        LocalServer.deliverUntil(() -> screen.isLoaded);
        new File(StoragePaths.offlineDataDir, "recmdFriends.xml").delete();
        FriendsRecmdDialogAty dialog = Robolectric.buildActivity(FriendsRecmdDialogAty.class, recommend).setup().get();
        // deliverUntil serves queued calls to the server until the predicate holds, so the
        // dialog's user request is answered here.
        LocalServer.deliverUntil(() -> dialog.adapter.getCount() > 0);
        // One row: of 5 and 9, the blacklisted 9 is dropped.
        assertEquals(1, dialog.adapter.getCount());
        assertEquals(5, dialog.friends.get(0).getUserId());
    }

    @Test
    public void aFollowThatFailsIsToldAndTheDialogCloses() throws Exception {
        // An empty remark still publishes, because the type radio is left at its default.
        publish("");
        Intent recommend = shadowOf(screen).getNextStartedActivity();
        LocalServer.deliverUntil(() -> screen.isLoaded);
        new File(StoragePaths.offlineDataDir, "recmdFriends.xml").delete();
        FriendsRecmdDialogAty dialog = Robolectric.buildActivity(FriendsRecmdDialogAty.class, recommend).setup().get();
        LocalServer.deliverUntil(() -> dialog.adapter.getCount() > 0);
        // the server turns the follow down
        server.answers.put("/AttentionService.aspx", "<?xml version=\"1.0\"?><root><tagResult>0</tagResult></root>");
        // Row 0 is user 5 (nickname n5), so the failure toast names n5.
        dialog.friendGridView.performItemClick(dialog.adapter.getView(0, null, dialog.friendGridView), 0, 0);
        dialog.findViewById(R.id.btn_finish).performClick();
        LocalServer.deliverUntil(dialog::isFinishing);
        assertEquals("关注n5失败", Screens.toast());
    }

    @Test
    public void aWorkWithNobodyLeftToRecommendOpensNoDialog() throws Exception {
        // 7 is the current user and 9 is blacklisted, so both are filtered out.
        recommend(7, 9);
        // setUp's screen already took the entity, so it is handed over again before the second
        // screen is built.
        RecordingsManager.getInstance().setCurrentEntity(work);
        screen = Robolectric.buildActivity(RecordingPublishActivity.class).setup().get();
        // Publish waits until defaultFlag clears, so the check for no started activity follows the
        // screen's own load.
        LocalServer.deliverUntil(() -> !screen.defaultFlag);
        publish("");
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aRecreatedScreenStillPublishesTheWork() {
        RecordingsManager.getInstance().setCurrentEntity(work);
        // e.g. after a rotation
        screen = Robolectric.buildActivity(RecordingPublishActivity.class).setup().recreate().get();
        publish("for my mum");
        assertEquals("已加入到上传队列，您可以到录音界面查看和管理本地录音", Screens.toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aChorusNeedsToBePublicOrToInviteSomeoneElse() {
        ((RadioGroup) screen.findViewById(R.id.recording_publish_radio_type)).check(R.id.recording_publish_radio_type_chorus);
        publish("sing with me");
        assertEquals("亲，您必须选择公开或者邀请至少一名好友才能发起合唱哦", Screens.toast());
        assertFalse(screen.isFinishing());

        // the friend picker hands back ids; one's own id is left out of the invitation
        screen.findViewById(R.id.recording_publish_chorus_bttn_invite_friends).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker's ids are 5, 7 and 9; 7 is the author's own id and is dropped, which gives
        // "5,9". User 9 stays, although the recommend list blocks that user.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("IdList", new String[] {"5", "7", "9"}));
        publish("sing with me");
        assertTrue(work.isWillPublishAsChorus());
        assertEquals("5,9", work.getInvitedUserIds());
        // For a chorus, the remark text becomes the chorus title.
        assertEquals("sing with me", work.getChorusTitle());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFriendPickerHandsBackTheFriendTapped() {
        // following someone stores them as a friend, as the follow screens do
        FriendsListHelper.saveFriend(screen, 5, "Amy", null, null, null);
        FriendsListHelper.setRefreshPending(true);
        ((RadioGroup) screen.findViewById(R.id.recording_publish_radio_type)).check(R.id.recording_publish_radio_type_chorus);
        screen.findViewById(R.id.recording_publish_chorus_bttn_invite_friends).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker is built from the intent the screen started for a result, so its result can
        // be fed back to the screen.
        FriendsSearchTabActivity picker = Robolectric.buildActivity(FriendsSearchTabActivity.class, pick).setup().get();
        // Idling runs the picker's posted loading, so its list rows exist before the lookup by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The row is found by its tag, the user id 5.
        picker.listView.findViewWithTag(5).performClick();
        // Leaving with the back button sets the result, whose NameList holds the tapped friend's
        // name.
        picker.findViewById(R.id.topbar_btn_back).performClick();
        ShadowActivity picked = shadowOf(picker);
        assertEquals("Amy", picked.getResultIntent().getStringArrayExtra("NameList")[0]);
        shadowOf(screen).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
        publish("sing with me");
        // Only the tapped friend is invited.
        assertEquals("5", work.getInvitedUserIds());
        // the friend invited stays a friend, now first among the recent contacts
        FriendsListHelper.setRefreshPending(true);
        assertEquals(5, FriendsListHelper.getFriendsList(screen).get(0).getUserId());
    }
}
