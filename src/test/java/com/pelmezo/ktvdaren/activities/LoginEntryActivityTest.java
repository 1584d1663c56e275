/*
 * Drives the sign-in screen against a local server. A helper opens it with EXTRA_LOGIN_MODE set to
 * 1, fills both fields and presses login; the tests then read the requests the server received and
 * the toasts and results on screen. A successful sign-in posts the trimmed name and an MD5 of the
 * password, then makes a call carrying the new user number, and leaves the account saved with
 * state NORMAL. Blank fields are refused before any request, and error replies keep the screen
 * open. The last test goes through the account list, whose failed stored sign-in reopens this
 * screen with the name filled in.
 */
package com.pelmezo.ktvdaren.activities;

import static com.pelmezo.ktvdaren.activities.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.util.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The sign-in screen: name and password to s_login, the account saved, the screen closed; its error replies. */
@RunWith(com.pelmezo.ktvdaren.testing.AppTestRunner.class)
public class LoginEntryActivityTest {
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = Screens.start(0);
    }

    @After
    public void stop() {
        Screens.stop(server);
    }

    /**
     * Fills the fields and clicks without waiting for a reply. Callers wait themselves, so one
     * test can start several sign-ins.
     */
    private LoginEntryActivity signIn(String user, String password) {
        Intent intent = new Intent().putExtra(LoginEntryActivity.EXTRA_LOGIN_MODE, 1);
        LoginEntryActivity activity = Robolectric.buildActivity(LoginEntryActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_edit_username)).setText(user);
        ((EditText) activity.findViewById(R.id.login_edit_password)).setText(password);
        activity.findViewById(R.id.login_bttn_login).performClick();
        return activity;
    }

    @Test
    public void signingInSavesTheAccountAndReturnsOk() throws Exception {
        // A result of 1 with user 42 and a session is the success reply. c_bind also gets an
        // answer, since a call follows the sign-in.
        server.answers.put("/users/s_login", "{\"code\":1,\"result\":1,\"data\":{\"userid\":42,\"username\":\"amy\","
                + "\"usernick\":\"Amy\",\"session\":\"s-42\",\"skey\":\"k\",\"sessionexpire\":2592000}}");
        server.answers.put("/users/c_bind", "{\"code\":1,\"result\":1,\"data\":[]}");
        LoginEntryActivity activity = signIn(" amy ", "secret");

        // The first call is a POST to s_login. The name " amy " arrives trimmed to amy, and the
        // password is sent as the MD5 hex of its UTF-8 bytes.
        LocalServer.Call login = server.next();
        assertEquals("POST", login.method);
        assertEquals("amy", login.form.get("username"));
        assertEquals(Md5Utils.md5Hex("secret", "UTF-8"), login.form.get("passwd"));
        LocalServer.deliverUntil(activity::isFinishing);
        // The call after sign-in carries userno 42, the id from the login reply.
        assertEquals("42", server.next().query.get("userno"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(42, AccountManager.getInstance().getCurrentUid(activity));
        assertEquals(AccountManager.AccountState.NORMAL, AccountManager.getInstance().getState());
        // The expected toast is built with getGreeting and the nick Amy, not written out as a
        // fixed text.
        assertEquals(AccountManager.getGreeting(false, "Amy"), toast());
    }

    @Test
    public void emptyFieldsWrongPasswordAndServerFaultKeepTheScreen() throws Exception {
        // A blank name and a blank password each get their own toast. poll returning null shows
        // that no request reached the server.
        signIn("", "secret");
        assertEquals("用户名不能为空", toast());
        signIn("amy", "");
        assertEquals("密码不能为空", toast());
        assertNull(server.poll());

        // A result of -6 gives the wrong-name-or-password toast, and the screen stays open.
        server.answers.put("/users/s_login", "{\"code\":1,\"result\":-6}");
        LoginEntryActivity activity = signIn("amy", "bad");
        LocalServer.deliverUntil(() -> "登录失败，用户名或密码错误".equals(toast()));
        assertFalse(activity.isFinishing());

        // With every answer removed, sign-in takes the server-fault path: a different toast, the
        // screen stays open, and the account stays GUEST.
        server.answers.clear();
        activity = signIn("amy", "secret");
        LocalServer.deliverUntil(() -> "登录失败，请稍候再试".equals(toast()));
        assertFalse(activity.isFinishing());
        assertEquals(AccountManager.AccountState.GUEST, AccountManager.getInstance().getState());
    }

    @Test
    public void aStoredAccountThatFailsToSignInReopensSignInWithItsNameAndReturnsOk() throws Exception {
        UserInfoEntity amy = new UserInfoEntity();
        amy.setUserid(42);
        amy.setUsername("amy");
        amy.setPwd("old");
        AccountManager.getInstance().saveAccount(RuntimeEnvironment.getApplication(), amy);
        UserInfoEntity bob = new UserInfoEntity();
        bob.setUserid(43);
        bob.setUsername("bob");
        bob.setPwd("pw");
        // Two saved accounts give the account list two data rows.
        AccountManager.getInstance().saveAccount(RuntimeEnvironment.getApplication(), bob);
        // the account list in its binding mode; amy's stored password is refused
        server.answers.put("/users/s_login", "{\"code\":1,\"result\":-6}");
        ManageUserAccountActivity accounts = Robolectric.buildActivity(ManageUserAccountActivity.class,
                new Intent().putExtra("mode", 1)).setup().get();
        ListView list = accounts.findViewById(R.id.edit_listview_manage);
        // Headers plus one selects the row that the next assertion shows to be amy's. The stored
        // password "old" is refused by the -6 reply.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        assertEquals("amy", server.next().form.get("username"));
        // The refused sign-in makes the account list start the sign-in screen for a result.
        LocalServer.deliverUntil(() -> shadowOf(accounts).peekNextStartedActivityForResult() != null);

        Intent again = shadowOf(accounts).getNextStartedActivityForResult().intent;
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class, again).setup().get();
        // The reopened screen has the refused account's name already filled in.
        assertEquals("amy", ((EditText) login.findViewById(R.id.login_edit_username)).getText().toString());
        server.answers.put("/users/s_login", "{\"code\":1,\"result\":1,\"data\":{\"userid\":42,\"username\":\"amy\","
                + "\"session\":\"s-42\",\"skey\":\"k\",\"sessionexpire\":2592000}}");
        server.answers.put("/users/c_bind", "{\"code\":1,\"result\":1,\"data\":[]}");
        ((EditText) login.findViewById(R.id.login_edit_password)).setText("new");
        login.findViewById(R.id.login_bttn_login).performClick();
        // A new password and a success reply close the reopened screen with RESULT_OK.
        LocalServer.deliverUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
