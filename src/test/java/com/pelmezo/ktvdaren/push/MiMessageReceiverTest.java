/*
 * Feeds push messages through the receiver and calls the push handler's registration, then checks
 * the activity it starts and the alias and topics it sets. setUp clears the handler's static
 * singleton by reflection so each test gets a fresh one. It stores that handler as the
 * application's push registrar, so the receiver and location changes reach it. Both the activity
 * start and the registration go through the main looper, so each step idles it before asserting.
 */
package com.pelmezo.ktvdaren.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelmezo.ktvdaren.activities.MainActivity;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Push messages open the screen they name; registration sets the user's alias and the topics of the user's area. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class MiMessageReceiverTest {
    private Application app;
    private MiMessageReceiver.PushHandler handler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        KtvDarenApplication.application = app;
        // Without this reset, getInstance would return the handler left by a previous test.
        ReflectionHelpers.setStaticField(MiMessageReceiver.PushHandler.class, "instance", null);
        handler = MiMessageReceiver.PushHandler.getInstance(app);
        ReflectionHelpers.setStaticField(KtvDarenApplication.class, "pushRegistrar", handler);
    }

    /** A notification as the push service hands it to the receiver. */
    private void push(String content) {
        // The message is built and filled by reflection. Its content is a bare list of quoted
        // key-value pairs, without braces.
        MiPushMessage message = ReflectionHelpers.callConstructor(MiPushMessage.class);
        ReflectionHelpers.setField(message, "content", content);
        ReflectionHelpers.setField(message, "title", "New song");
        // The intent is shaped like one the push service delivers, with the message under the
        // key_message extra.
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("key_message", message);
        new MiMessageReceiver().onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNotificationOpensTheMainScreenWithWhatItNames() {
        push("\"type\":\"3\",\"musicid\":\"42\"");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(MiMessageReceiver.PUSH_EVENT, open.getAction());
        assertEquals("3", open.getStringExtra("type"));
        assertEquals("42", open.getStringExtra("musicid"));
        assertEquals("New song", open.getStringExtra("msgTitle"));
        // The receiver starts the activity from the application context, so the new-task flag is
        // required.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A type the receiver does not open, a missing type and a malformed fragment each start
        // nothing. getNextStartedActivity returns null here because the first start was already
        // taken off the queue above.
        push("\"type\":\"8\"");
        push("\"musicid\":\"42\"");
        push("type:");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void registrationSetsTheAliasAndTopicsAndTheAreaTopicFollowsTheUser() {
        UserInfoEntity user = new UserInfoEntity();
        user.setUserid(7);
        AccountManager.getInstance().saveAccount(app, user);

        // The alias is the saved user's id, 7, and one fixed topic is set for every user.
        handler.setAccount("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("7"), MiPushClient.getAllAlias(app));
        assertEquals(Arrays.asList("\u6240\u6709\u7528\u6237"), MiPushClient.getAllTopic(app));

        // The first change has no old area. The second names the first area as old, so that topic
        // is dropped and only the new area remains beside the fixed topic. The comparison uses
        // sets, so topic order does not matter.
        LocationBroadcaster.postLocationChange(null, " Hangzhou ");
        shadowOf(Looper.getMainLooper()).idle();
        LocationBroadcaster.postLocationChange("Hangzhou", "Suzhou");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new HashSet<>(Arrays.asList("\u6240\u6709\u7528\u6237", "Suzhou")),
                new HashSet<>(MiPushClient.getAllTopic(app)));
    }
}
