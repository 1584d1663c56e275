/*
 * Tests registration against a loopback server, with no user logged in. Input is checked locally
 * first and only valid input reaches the server. A successful register call is followed by a login
 * with the same credentials; this stores the new user, finishes with RESULT_OK and opens profile
 * setup. A refusal or a failed call leaves the screen open with a toast and nobody logged in.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.util.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Registration: the address and password rules, the register call, then the login that follows it. */
@RunWith(AppTestRunner.class)
public class RegisterActivityTest {
    private LocalServer server;
    private RegisterActivity screen;

    @Before
    public void setUp() throws Exception {
        // Uid 0 leaves the app as a guest, so a stored user can only come from the registration
        // itself.
        server = Screens.start(0);
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    /**
     * Fills both fields and taps register; validation and any network call start from this click.
     */
    private void register(String email, String password) {
        ((EditText) screen.findViewById(R.id.register_email)).setText(email);
        ((EditText) screen.findViewById(R.id.register_password)).setText(password);
        screen.findViewById(R.id.bttn_register_mobilektv).performClick();
    }

    @Test
    public void registeringLogsTheNewUserInAndOpensProfileSetup() throws Exception {
        // Canned replies for the register call, the login that follows it and the bind call after
        // that; only the first two are inspected.
        server.answers.put("/users/reg", "{\"code\":1,\"result\":1}");
        server.answers.put("/users/s_login", "{\"code\":1,\"result\":1,\"data\":{\"userid\":31,"
                + "\"username\":\"amy@mail.cn\",\"session\":\"s-31\",\"sessionexpire\":86400}}");
        server.answers.put("/users/c_bind", "{\"code\":1,\"result\":1,\"data\":[]}");
        // The address is sent trimmed, as the form check below shows.
        register(" amy@mail.cn ", "abc123");

        LocalServer.Call reg = Screens.call(server);
        assertEquals("POST", reg.method);
        assertEquals("amy@mail.cn", reg.form.get("email"));
        // The password never travels in clear: both calls carry the MD5 hex of its UTF-8 bytes.
        assertEquals(Md5Utils.md5Hex("abc123", "UTF-8"), reg.form.get("pwd"));
        // Calls arrive in order, so the second one polled is the login.
        LocalServer.Call login = Screens.call(server);
        assertEquals("/users/s_login", login.path);
        assertEquals("amy@mail.cn", login.form.get("username"));
        assertEquals(Md5Utils.md5Hex("abc123", "UTF-8"), login.form.get("passwd"));
        LocalServer.deliverUntil(screen::isFinishing);

        // The uid comes from the login reply's `data.userid`, 31.
        assertEquals(31, AccountManager.getInstance().getCurrentUid(RuntimeEnvironment.getApplication()));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserInfoSettingAty.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void badInputIsRefusedBeforeAnyCall() throws Exception {
        // Each case below fails a different local rule, so each one shows its own toast.
        register("", "abc123");
        assertEquals("邮箱不能为空！", Screens.toast());
        register("amy@mail", "abc123");
        assertEquals("邮箱格式不正确！", Screens.toast());
        register("amy@qq.com", "abc123");
        assertTrue(Screens.toast().startsWith("为保证您接收到验证邮件"));
        // Four characters is below the six-character minimum.
        register("amy@mail.cn", "ab12");
        assertEquals("密码应由6～20位数字或字母组成，不区分大小写", Screens.toast());
        // Gives any stray request time to reach the server, so an empty `poll` shows that none was
        // sent.
        Thread.sleep(200);
        assertNull(server.poll());
    }

    @Test
    public void aRefusalOrAFaultKeepsTheScreenAndTellsWhy() throws Exception {
        // A reply with result -2 carries the server's own message, and that message is what the
        // toast shows.
        server.answers.put("/users/reg", "{\"code\":1,\"result\":-2,\"msg\":\"该邮箱已被注册\"}");
        register("amy@mail.cn", "abc123");
        LocalServer.deliverUntil(() -> "该邮箱已被注册".equals(Screens.toast()));

        // With no canned reply, the register call fails and the screen falls back to its generic
        // failure toast.
        server.answers.clear();
        register("amy@mail.cn", "abc123");
        LocalServer.deliverUntil(() -> "注册失败 请稍后再试".equals(Screens.toast()));
        assertFalse(screen.isFinishing());
        // Zero means no user is stored, matching the guest start.
        assertEquals(0, AccountManager.getInstance().getCurrentUid(RuntimeEnvironment.getApplication()));
    }
}
