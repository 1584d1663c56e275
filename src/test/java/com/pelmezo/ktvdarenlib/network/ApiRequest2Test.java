/*
 * Sends ApiRequest2 subclasses built from ApiRequests specs to a signed-in LocalServer, then
 * checks both the request on the wire and what reaches handleSuccess or handleError. Recorder
 * appends every callback argument to got, so the size of that list counts the callbacks that have
 * run, and deliverUntil waits on that size. Replies are delivered asynchronously after dispatch,
 * so no assertion reads got before its deliverUntil has returned.
 */
package com.pelmezo.ktvdarenlib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.CheckInStatsEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** V3 calls: a RequestSpec of ApiRequests sent by ApiRequest2, its JSON reply parsed through the spec's TypeReference. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiRequest2Test {
    private LocalServer server;
    private Context context;
    /**
     * Shared by all Recorders in a case: a success adds one entry, and an error adds two, the
     * error followed by the session flag.
     */
    private final List<Object> got = new ArrayList<>();

    /** Keeps what the request hands to the caller. */
    class Recorder<T extends CodeHolder> extends ApiRequest2<T> {
        Recorder(RequestSpec spec) {
            super(spec);
        }

        Recorder(NetworkManager.CacheMode mode, RequestSpec spec) {
            super(mode, spec);
        }

        public void handleSuccess(T response) {
            got.add(response);
        }

        public void handleError(VolleyError error, boolean isSessionError) {
            got.add(error);
            got.add(isSessionError);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The session s-7 sent below comes from the state that signedIn sets up.
        server = LocalServer.signedIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        NetworkManager.getInstance().release();
        server.stop();
    }

    @Test
    public void getReplyIsParsedIntoTheTypeOfTheSpec() throws Exception {
        server.answers.put("/users/checkinstats", "{\"code\":0,\"result\":1,\"data\":{\"days\":3,\"coins\":5,\"checked_in\":true}}");
        // A GET carries userid and the session as query parameters.
        new Recorder<REntity<CheckInStatsEntity>>(ApiRequests.getCheckinStats(7)).dispatch("t");

        LocalServer.Call call = server.next();
        assertEquals("GET", call.method);
        assertEquals("7", call.query.get("userid"));
        assertEquals("s-7", call.query.get("_sessionid"));
        LocalServer.deliverUntil(() -> got.size() == 1);
        // The spec's TypeReference decides the parsed type, so this cast matches what was built.
        @SuppressWarnings("unchecked")
        CheckInStatsEntity stats = ((REntity<CheckInStatsEntity>) got.get(0)).getData();
        assertEquals(3, stats.getDays());
        assertEquals(5, stats.getCoins());
        assertTrue(stats.isCheckedIn());
    }

    @Test
    public void postSendsTheParamsAndSessionAsAForm() throws Exception {
        server.answers.put("/users/addconfig", "{\"code\":0,\"result\":1,\"data\":\"ok\"}");
        new Recorder<REntity<String>>(ApiRequests.addUserConfig(7, 1, "08:00", "22:00")).dispatch("t");

        LocalServer.Call call = server.next();
        assertEquals("POST", call.method);
        // A POST leaves the query empty and puts both the params and the session into the form
        // body.
        assertTrue(call.query.isEmpty());
        assertEquals("08:00", call.form.get("p_btime"));
        assertEquals("1", call.form.get("p_way"));
        assertEquals("s-7", call.form.get("_sessionid"));
        LocalServer.deliverUntil(() -> got.size() == 1);
        assertEquals("ok", ((REntity<?>) got.get(0)).getData());
    }

    @Test
    public void expiredSessionBadBodyAndServerFaultTakeTheErrorPath() throws Exception {
        assertEquals(AccountManager.AccountState.NORMAL, AccountManager.getInstance().getState());
        // Code 2 is treated as a session error: the flag is true, and the account state turns to
        // EXPIRED.
        server.answers.put("/users/checkin", "{\"code\":2}");
        new Recorder<REntity<Integer>>(ApiRequests.checkin(7)).dispatch("t");
        LocalServer.deliverUntil(() -> got.size() == 2);
        assertEquals(true, got.get(1));
        assertEquals(AccountManager.AccountState.EXPIRED, AccountManager.getInstance().getState());

        // A body that is not JSON gives a ParseError with the flag false, and the constructor
        // without a cache mode shows no toast.
        server.answers.put("/users/checkin", "<html>");
        new Recorder<REntity<Integer>>(ApiRequests.checkin(7)).dispatch("t");
        LocalServer.deliverUntil(() -> got.size() == 4);
        assertTrue(got.get(2) instanceof ParseError);
        assertEquals(false, got.get(3));
        assertFalse(ShadowToast.shownToastCount() > 0);

        // no answer: a 500; this form of the request tells the user
        server.answers.clear();
        new Recorder<REntity<Integer>>(NetworkManager.CacheMode.NO_CACHE, ApiRequests.checkin(7)).dispatch("t");
        LocalServer.deliverUntil(() -> got.size() == 6);
        // The 500 arrives as a ServerError rather than a session error, and the toast shows a
        // fixed failure text.
        assertTrue(got.get(4) instanceof ServerError);
        assertEquals(false, got.get(5));
        assertEquals("\u6570\u636e\u8bf7\u6c42\u5931\u8d25", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
