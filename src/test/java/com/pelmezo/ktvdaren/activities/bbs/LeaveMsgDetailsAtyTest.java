/*
 * Tests posting a reply on a BBS floor screen against a signed-in LocalServer. openOwnFloor builds
 * the screen from the extras for floor 2 of topic 10 and answers its first remark-list request
 * with an empty list. It then waits until the screen sets loadingMore. sendReply types into the
 * reply box, clicks send and skips requests with an empty form, returning the one that posts the
 * reply. The first test expects a confirmed reply to be listed, and the second expects an HTML
 * error answer to leave the list empty and the text in the box.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A BBS floor's replies: a reply posted there is sent and added to the floor's list with its text. */
@RunWith(AppTestRunner.class)
public class LeaveMsgDetailsAtyTest {
    private LocalServer server;

    @After
    public void tearDown() {
        NetworkManager.getInstance().release();
        server.stop();
    }

    @Test
    public void aPostedReplyIsListedWithItsText() throws Exception {
        // The service URL is pointed at the signed-in server before any screen is built.
        server = LocalServer.signedIn();
        ServerUrls.serviceV2Url = server.base();
        Application app = RuntimeEnvironment.getApplication();
        UserInfoEntity me = AccountManager.getInstance().getCurrentUser(app);
        // The stored account gets the same nickname and encrypted id that openOwnFloor gives the
        // floor's host, so the floor is the user's own.
        me.setUsernick("nick7");
        me.setEncryptuserid("e7");
        AccountManager.getInstance().saveAccount(app, me);
        LeaveMsgDetailsAty screen = openOwnFloor(app);

        // A tagResult of 0 is the answer under which the reply gets listed.
        server.answers.put("/bbsService.aspx", "<string><tagResult>0</tagResult></string>");
        LocalServer.Call sent = sendReply(screen, "nice song");
        assertEquals("insert_bbs_remark", sent.form.get("op"));
        assertEquals("nice song", sent.form.get("remark_content"));
        PullToRefreshListView list = screen.findViewById(R.id.lv_bbs_leave_msgs);
        // Waits until the reply row appears, then checks that its content view holds the sent
        // text.
        LocalServer.deliverUntil(() -> list.findViewById(R.id.leave_msg_item_content) != null);
        assertEquals("nice song", ((TextView) list.findViewById(R.id.leave_msg_item_content)).getText().toString());
    }

    @Test
    public void aReplyTheServerDoesNotConfirmIsNotListed() throws Exception {
        server = LocalServer.signedIn();
        ServerUrls.serviceV2Url = server.base();
        Application app = RuntimeEnvironment.getApplication();
        LeaveMsgDetailsAty screen = openOwnFloor(app);

        // An HTML error page instead of the XML result makes the post fail.
        server.answers.put("/bbsService.aspx", "<html><body>Server Error</body></html>");
        sendReply(screen, "nice song");
        LocalServer.deliverUntil(() -> ShadowToast.getLatestToast() != null
                && "留言失败".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        // No message is added, and the typed text stays in the box for another try.
        assertEquals(0, screen.messages.size());
        assertEquals("nice song", ((EditText) screen.findViewById(R.id.et_bbs_reply)).getText().toString());
    }

    /** One's own floor 2 of topic 10, as the topic screen opens it, once its empty reply list has loaded. */
    private LeaveMsgDetailsAty openOwnFloor(Application app) throws Exception {
        // The first page is empty with a total of 0, so the list starts with no replies.
        server.answers.put("/bbsService.aspx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><total>0</total></root>");
        Bundle floor = new Bundle();
        // The host's encrypted id and nickname match the values the first test saves to the
        // account.
        floor.putString("floor_host_crypted_id", "e7");
        floor.putInt("detail_id", 10);
        floor.putString("post_title", "Rules");
        floor.putInt("floorNum", 2);
        floor.putString("nickName", "nick7");
        floor.putString("content", "first");
        floor.putString("replyTime", "2015/01/02 10:00:00");
        floor.putString("replyComeFrom", "本回复来自Songs：Rules");
        LeaveMsgDetailsAty screen = Robolectric.buildActivity(LeaveMsgDetailsAty.class,
                new Intent(app, LeaveMsgDetailsAty.class).putExtras(floor)).setup().get();
        // The screen's first request is the remark list for this floor.
        assertEquals("get_bbs_remark", server.next().query.get("op"));
        // The helper returns only after loadingMore is true, so a send that follows comes after
        // the first load.
        LocalServer.deliverUntil(() -> screen.loadingMore);
        return screen;
    }

    /** Types the reply, sends it, and returns the request that posts it. */
    private LocalServer.Call sendReply(LeaveMsgDetailsAty screen, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.et_bbs_reply)).setText(text);
        screen.findViewById(R.id.btn_bbs_msg_send).performClick();
        LocalServer.Call sent = server.next();
        // List-page requests carry an empty form, so they are skipped until the post, whose form
        // holds the reply.
        while (sent.form.isEmpty()) { // a page of the list may load first, as the list scrolls
            sent = server.next();
        }
        return sent;
    }
}
