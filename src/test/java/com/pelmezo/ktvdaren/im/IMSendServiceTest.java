/*
 * Tests the chat send queue of IMSendService and the timing values of ImHelper. The first test
 * stores three messages in the IM database and queues their send requests while the service's
 * looper is paused. It then removes one request and collects the ACTION_REQUEST_UPDATE broadcasts,
 * to check that the other two are sent in order and that each message's send state is written back
 * to its row. The second test checks the poll interval and login retry delay for a set of inputs.
 */
package com.pelmezo.ktvdaren.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The chat send queue (IMSendService) and the polling rules of the IM service. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class IMSendServiceTest {

    /** A chat text from user 7 stored as the conversation screen does; with no recipient the client refuses it at once. */
    private static ChatMessage2 stored(Context context, String text) {
        // setMode keeps the row id returned by insertMessage; request() turns it into the queue
        // key, and the test later reads the row back with it.
        ChatMessage2 m = new ChatMessage2(0, 1, null, "7", "", 0, System.currentTimeMillis(), text, 0);
        m.setMode(IMDatabaseHelper.insertMessage(context, m));
        return m;
    }

    private static Bundle request(ChatMessage2 m) {
        // Type 6 and the id as a string are what removeRequests later matches to drop one queued
        // send.
        return IMSendService.buildRequest(6, "" + m.getMode(), m);
    }

    @Test
    public void queuedMessagesAreSentInTurnAndTheirOutcomeIsStoredAndBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application and an account for user 7 are set up before sending, matching the sender
        // id "7" of the stored messages.
        KtvDarenApplication.application = app;
        UserInfoEntity user = new UserInfoEntity();
        user.setUserid(7);
        AccountManager.getInstance().saveAccount(app, user);
        List<String> sent = new ArrayList<>();
        // Each update broadcast is recorded as body:request_result, so the order and outcome of
        // all sends can be compared as one string.
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                Bundle b = i.getExtras();
                sent.add(((ChatMessage2) IMSendService.getRequestData(b)).getBody() + ":" + b.getInt("request_result"));
            }
        }, new IntentFilter(IMSendService.ACTION_REQUEST_UPDATE));

        ChatMessage2 a = stored(app, "a");
        ChatMessage2 b = stored(app, "b");
        ChatMessage2 c = stored(app, "c");
        // With no service created yet, enqueue returns 2 and this request is never sent: a appears
        // only once below.
        assertEquals(2, IMSendService.enqueue(request(a), true)); // no service yet

        ServiceController<IMSendService> service = Robolectric.buildService(IMSendService.class).create();
        // The service's static looper is read by reflection and paused, so the requests pile up
        // and one can be removed before any send runs.
        Looper sendLooper = ReflectionHelpers.getStaticField(IMSendService.class, "looper");
        shadowOf(sendLooper).pause();
        // A request of type 5 returns 0, while each queued type-6 chat send returns 1.
        assertEquals(0, IMSendService.enqueue(IMSendService.buildRequest(5, "x", a), true));
        assertEquals(1, IMSendService.enqueue(request(a), true));
        assertEquals(1, IMSendService.enqueue(request(b), true));
        assertEquals(1, IMSendService.enqueue(request(c), true));
        // the message b is deleted while it waits: only its own send is dropped
        IMSendService.removeRequests(6, "" + b.getMode());
        shadowOf(sendLooper).unPause();

        LocalServer.deliverUntil(() -> sent.size() == 2);
        // Only a and c go out, in queue order, and both report the same request_result.
        assertEquals("[a:65794, c:65794]", sent.toString());
        // A sent message's row gets send state 2, while b's row keeps 0 because its send was
        // dropped before it ran.
        assertEquals(2, IMDatabaseHelper.getMessageById(app, a.getMode()).getSendState());
        assertEquals(0, IMDatabaseHelper.getMessageById(app, b.getMode()).getSendState());
        service.destroy();
    }

    @Test
    public void pollingSlowsDownWhenIdleAndLoginRetriesBackOff() {
        // For example, sleepInterval(true, true, 8) gives 3000 and (true, false, 0) gives 300000.
        // With the first argument false, -1 gives 3000, 4 gives 8000 and 40 gives 55000.
        assertEquals(3000, ImHelper.sleepInterval(true, true, 8));
        assertEquals(300000, ImHelper.sleepInterval(true, false, 0));
        assertEquals(3000, ImHelper.sleepInterval(false, false, -1));
        assertEquals(8000, ImHelper.sleepInterval(false, false, 4));
        assertEquals(55000, ImHelper.sleepInterval(false, false, 40));
        // retryDelay stays at 3000 for 2 and jumps to 180000 at 3.
        assertEquals(3000, ImHelper.retryDelay(2));
        assertEquals(180000, ImHelper.retryDelay(3));
    }
}
