/*
 * Checks ServiceRequest end to end against a LocalServer whose address is set as the V2 service
 * URL. Each test sets a reply, or none to get a 500, and starts a request. It then reads the
 * recorded Call to check method, path, query and form pairs, and runs the main looper with
 * deliverUntil until the callback has fired. setUp puts the context, device id and signed-in user
 * 7 in place before any request, since the tests expect the session id and device id drawn from
 * them; tearDown releases NetworkManager and then stops the server.
 */
package com.pelmezo.ktvdarenlib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.provider.Settings;

import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** V2 service calls: the address and parameters ServiceRequest composes, and the reply's way to the caller. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceRequestTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // A new server on a free port for each test, so tests share neither answers nor recorded
        // calls.
        server = new LocalServer();
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        ServerUrls.serviceV2Url = server.base();
        // the device id that goes with each call (Robolectric's device has none)
        Settings.Secure.putString(AppContextHolder.appContext.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        NetworkManager.init();
        UserInfoEntity user = new UserInfoEntity();
        user.setUserid(7);
        user.setSession("s-7");
        // User 7 with session "s-7" is what the tests later expect as _sessionid.
        AccountManager.getInstance().saveAccount(AppContextHolder.appContext, user);
    }

    @After
    public void tearDown() {
        NetworkManager.getInstance().release();
        server.stop();
    }

    @Test
    public void v2CallCarriesOpAndSessionAndItsXmlReplyBecomesTheEntity() throws Exception {
        // The key carries the leading slash, as LocalServer records paths; the XML reply holds
        // result -1 and a text, and both must come through ResultStrHandler.
        server.answers.put("/AttentionService.aspx", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<string><tagResult>-1</tagResult><tagResultStr>\u5df2\u5728\u9ed1\u540d\u5355</tagResultStr></string>");
        final CodeName[] parsed = new CodeName[1];
        final List<String> events = new ArrayList<>();
        // The three-argument form takes page, op and an &-joined parameter string, and reaches the
        // server through ServerUrls.serviceV2Url.
        new ServiceRequest("AttentionService.aspx", "insertblacklist", "UserID=7&OperaterID=9").execute(new AbstractTask() {
            public void onParse(byte[] data) {
                // parsed off the main thread, before delivery
                events.add("parse main=" + (Looper.myLooper() == Looper.getMainLooper()));
                // Kept for the asserts after delivery; getResult gives the CodeName whose code and
                // name are checked.
                parsed[0] = new XmlParser<ResultStrHandler>().parse(new ResultStrHandler(), data).getResult();
            }

            public void onResponse(byte[] data) {
                events.add("response main=" + (Looper.myLooper() == Looper.getMainLooper()) + " " + (data != null));
            }

            public void onTimeout() {
                events.add("timeout");
            }
        });

        // The request is checked before any callback can fire, because the main looper has not run
        // yet.
        LocalServer.Call call = server.next();
        assertEquals("GET", call.method);
        assertEquals("/AttentionService.aspx", call.path);
        // Besides op and the caller's own pairs, the query carries _sessionid from the signed-in
        // user and a _ver of "71".
        assertEquals("insertblacklist", call.query.get("op"));
        assertEquals("7", call.query.get("UserID"));
        assertEquals("9", call.query.get("OperaterID"));
        assertEquals("s-7", call.query.get("_sessionid"));
        assertEquals("71", call.query.get("_ver"));
        LocalServer.deliverUntil(() -> events.size() == 2);
        // The expected order shows onParse runs first and off the main thread, then onResponse on
        // the main thread with non-null data, and onTimeout never.
        assertEquals("[parse main=false, response main=true true]", events.toString());
        assertEquals(-1, parsed[0].getCode());
        assertEquals("\u5df2\u5728\u9ed1\u540d\u5355", parsed[0].getName());
    }

    @Test
    public void formPostAndFailedReplyGoBackWithTheCallersArgs() throws Exception {
        // no answer for the path: the server fails with 500
        final List<Object> got = new ArrayList<>();
        // With false and an explicit base address, the request goes out as a POST; the trailing
        // "tag" and 3 are handed back to the callback untouched.
        new ServiceRequest(false, server.base(), "PushService.aspx", "pushmsg", "UserID=7&msg=\u4f60\u597d", "tag", 3)
                .execute(new AbstractCallback() {
                    public void onParse(byte[] data, Object... args) {
                        got.add("parse");
                    }

                    public void onResponse(byte[] data, Object... args) {
                        got.add(data);
                        got.add(args);
                    }

                    public void onTimeout(Object... args) {
                        got.add("timeout");
                    }
                });

        LocalServer.Call call = server.next();
        assertEquals("POST", call.method);
        // op stays in the query while the caller's pairs and _sessionid move into the form body,
        // decoded from UTF-8.
        assertEquals("pushmsg", call.query.get("op"));
        assertFalse(call.query.containsKey("UserID"));
        assertEquals("\u4f60\u597d", call.form.get("msg"));
        assertEquals("s-7", call.form.get("_sessionid"));
        // On the 500 reply onParse is not called, so the two entries are onResponse's data and
        // args.
        LocalServer.deliverUntil(() -> got.size() == 2);
        // A failed reply reaches onResponse with null data.
        assertNull(got.get(0));
        assertArrayEquals(new Object[] {"tag", 3}, (Object[]) got.get(1));
    }

    @Test
    public void textListenerGetsTheUtf8ReplyOrTheError() throws Exception {
        // Chinese text, which the listener must receive decoded as UTF-8.
        server.answers.put("/AgreementService.aspx", "\u6b22\u8fce");
        final List<String> got = new ArrayList<>();
        RequestListener<String> listener = new RequestListener<String>() {
            public void onComplete(String response) {
                got.add(response);
            }

            public void onError(String name, Throwable e) {
                // The error name begins with the full request address: base, page and
                // "?op=getwelcomepicx".
                got.add("error " + name.startsWith(server.base() + "AgreementService.aspx?op=getwelcomepicx"));
            }
        };
        new ServiceRequest("AgreementService.aspx", "getwelcomepic", "").execute(listener);
        LocalServer.deliverUntil(() -> got.size() == 1);
        // Answers are keyed by path alone, so clearing them is what makes the second call, to the
        // same page, fail with 500.
        server.answers.clear();
        new ServiceRequest("AgreementService.aspx", "getwelcomepicx", "").execute(listener);
        LocalServer.deliverUntil(() -> got.size() == 2);
        assertEquals("[\u6b22\u8fce, error true]", got.toString());
        // next() gives the first recorded call, the getwelcomepic one, which carries the device id
        // "d1" from setUp as duid.
        assertEquals("d1", server.next().query.get("duid"));
    }
}
