/*
 * Drives the topic-posting screen through Robolectric against a LocalServer whose base address
 * replaces the app's v2 service URL. setUp writes a device id, points the URL at the server,
 * initialises NetworkManager and opens the screen for section 3 and user 7. tearDown releases the
 * manager and then stops the server. Each test fills the two fields and taps the post button
 * through post. It then reads what reached the server with next or poll, and waits with
 * deliverUntil for the screen's reaction, which it checks through the latest toast.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Posting a topic to a BBS section. */
@RunWith(AppTestRunner.class)
public class StartPostTopicAtyTest {
    private LocalServer server;
    private StartPostTopicAty screen;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // A fixed device id is written so every test starts from the same settings.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        // The URL is replaced before NetworkManager.init and before the screen is built, so every
        // request the screen makes reaches server.
        ServerUrls.serviceV2Url = server.base();
        NetworkManager.init();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartPostTopicAty.class)
                .putExtra("sectionid", 3).putExtra("uid", 7).putExtra("title", "Songs");
        // setup() runs the screen through create, start and resume, so its views exist and respond
        // to clicks when a test begins.
        screen = Robolectric.buildActivity(StartPostTopicAty.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        NetworkManager.getInstance().release();
        server.stop();
    }

    /**
     * Only the click does the checking and sending; setting the text alone sends nothing.
     */
    private void post(String title, String content) {
        ((EditText) screen.findViewById(R.id.et_bbs_title)).setText(title);
        ((EditText) screen.findViewById(R.id.et_bbs_content)).setText(content);
        screen.findViewById(R.id.btn_bbs_post).performClick();
    }

    private static String toast() {
        // Reads the most recent toast's text view; it throws when no toast was shown yet, which is
        // why the last test checks for null first.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void postedTopicGoesToItsSectionAndTheScreenCloses() throws Exception {
        // Answers are keyed by path; a tagResult of 0 is the accepted case that makes the screen
        // close.
        server.answers.put("/bbsService.aspx", "<string><tagResult>0</tagResult></string>");
        post("Hello", "First post");
        // The assertions below fix the request: a POST whose form fields op, sectionid, uid, title
        // and content carry insert_bbs, the intent's 3 and 7, and the typed text.
        LocalServer.Call call = server.next();
        assertEquals("POST", call.method);
        assertEquals("insert_bbs", call.form.get("op"));
        assertEquals("3", call.form.get("sectionid"));
        assertEquals("7", call.form.get("uid"));
        assertEquals("Hello", call.form.get("title"));
        assertEquals("First post", call.form.get("content"));
        // Replies are delivered until the screen finishes, so the toast checked next is the one
        // shown as it closed.
        LocalServer.deliverUntil(screen::isFinishing);
        assertEquals("\u53d1\u5e16\u6210\u529f", toast());
    }

    @Test
    public void emptyFieldsRepeatedTapsAndRefusedPostsKeepTheDraft() throws Exception {
        // An empty title is refused on the device with its own toast, before any request.
        post("", "text");
        assertEquals("\u6807\u9898\u4e0d\u53ef\u4e3a\u7a7a", toast());
        // a tap within 1.5 s of the last one is dropped
        post("Hello", "text");
        // The pause gives a request time to be recorded had one been sent; poll then returns null
        // because the tap was dropped.
        Thread.sleep(200);
        assertNull(server.poll());

        // Setting pendingId to 0 lets the next tap pass the 1.5 s check without waiting.
        screen.pendingId = 0;
        post("Hello", "");
        assertEquals("\u5185\u5bb9\u4e0d\u53ef\u4e3a\u7a7a", toast());
        assertNull(server.poll());

        screen.pendingId = 0;
        // A tagResult of -1 is a refused post.
        server.answers.put("/bbsService.aspx", "<string><tagResult>-1</tagResult></string>");
        post("Hello", "text");
        server.next();
        // After the failure toast the screen stays open and the title keeps the typed text, so the
        // draft is not lost.
        LocalServer.deliverUntil(() -> "\u53d1\u5e16\u5931\u8d25".equals(toast()));
        assertFalse(screen.isFinishing());
        assertEquals("Hello", ((EditText) screen.findViewById(R.id.et_bbs_title)).getText().toString());
    }

    @Test
    public void anAnswerWithoutAResultIsAFailedPost() throws Exception {
        // A reply with no tagResult at all must end the same way as a refusal.
        server.answers.put("/bbsService.aspx", "<html><body>Server Error</body></html>");
        post("Hello", "text");
        server.next();
        // The null check comes first because toast() would throw while no toast exists.
        LocalServer.deliverUntil(() -> ShadowToast.getLatestToast() != null && "\u53d1\u5e16\u5931\u8d25".equals(toast()));
        assertFalse(screen.isFinishing());
    }
}
