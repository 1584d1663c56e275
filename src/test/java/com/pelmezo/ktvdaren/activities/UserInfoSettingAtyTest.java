/*
 * Tests the profile-settings screen against a LocalServer started by Screens.start for user 7.
 * setUp answers the detail request with DETAIL and delays replies 300 ms so the screen lays out
 * before data arrives. It then checks the detail request and waits for the signature row to fill.
 * Each test swaps in the answer for the update call before clicking, reads the next recorded
 * request with Screens.call and checks its form fields, then waits on a toast or a row's text with
 * deliverUntil. tearDown stops the server through Screens.stop.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Editing one's profile: the details from the server, then nickname and birthday edits sent back. */
@RunWith(AppTestRunner.class)
public class UserInfoSettingAtyTest {
    /**
     * The detail reply for user 7. Its nickname, sex, birthday and introduction are read back from
     * the rows. isHideBirthdayYear starts at 0, so one click on the hide-year toggle sends 1.
     */
    private static final String DETAIL = "<?xml version=\"1.0\"?><root><tagCurUserDetailInfo><UserID>7</UserID>"
            + "<UserNickName>nick7</UserNickName><UserSex>女</UserSex><UserBirthday>1990-05-07</UserBirthday>"
            + "<isHideBirthdayYear>0</isHideBirthdayYear><UserIntroduction>la la</UserIntroduction>"
            + "</tagCurUserDetailInfo></root>";

    private LocalServer server;
    private UserInfoSettingAty screen;

    @Before
    public void setUp() throws Exception {
        server = Screens.start(7);
        server.answers.put("/UserService.aspx", DETAIL);
        // A 300 ms reply delay makes the list lay out its row before the data arrives, the order
        // most tests use. detailsThatComeBeforeTheRowIsBuiltShowInIt covers the opposite order.
        server.delay = 300;
        screen = Robolectric.buildActivity(UserInfoSettingAty.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the list lays its row out before the reply comes
        // The screen's first request is the detail query, which carries op and UserID as query
        // parameters.
        LocalServer.Call detail = Screens.call(server);
        assertEquals("searchcuruserdetailinfo", detail.query.get("op"));
        assertEquals("7", detail.query.get("UserID"));
        // Waits until the introduction reaches the signature row, which serves as the sign that
        // every row the tests read has been filled.
        LocalServer.deliverUntil(() -> "la la".equals(text(R.id.user_signture_txt)));
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The latest dialog is taken to be the one this click opened, so each click must open exactly
     * one dialog.
     */
    private Dialog open(int row) {
        screen.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicking ok either sends the update or, for a nickname the rules reject, only shows a toast.
     */
    private void saveNickname(String nick) {
        Dialog dialog = open(R.id.user_nickname);
        ((EditText) dialog.findViewById(R.id.edit_dialog_input_username)).setText(nick);
        dialog.findViewById(R.id.edit_dialog_username_ok).performClick();
    }

    @Test
    public void theDetailsShowAndANewNicknameIsSavedToTheAccount() throws Exception {
        assertEquals("nick7", text(R.id.user_nickname_txt));
        assertEquals("女", text(R.id.user_sex_txt));
        assertEquals("1990-05-07", text(R.id.user_birthday_txt));

        // A tagResult of 1 is the answer treated as success here.
        server.answers.put("/UserService.aspx", "<?xml version=\"1.0\"?><string><tagResult>1</tagResult></string>");
        // Leading and trailing spaces are trimmed before sending, so " star " goes out as "star"
        // and passes the no-inner-space rule.
        saveNickname(" star ");
        LocalServer.Call update = Screens.call(server);
        assertEquals("newupdatauserinfo", update.form.get("op"));
        // ItemType 0 is used for the nickname and 3 for the birthday below. UserName carries the
        // signed-in account's name for user 7.
        assertEquals("0", update.form.get("ItemType"));
        assertEquals("star", update.form.get("ItemValue"));
        assertEquals("singer7", update.form.get("UserName"));
        LocalServer.deliverUntil(() -> "修改成功.".equals(Screens.toast()));
        // After success, both the stored account and the row show the new nickname.
        assertEquals("star", AccountManager.getInstance().getCurrentNick(RuntimeEnvironment.getApplication()));
        assertEquals("star", text(R.id.user_nickname_txt));
    }

    @Test
    public void nicknamesTheRulesOrTheServerRefuse() throws Exception {
        // Eleven characters break the 10-character limit, all-space input is refused, and an inner
        // space is refused. None of the three reaches the server, which the empty poll confirms.
        saveNickname("abcdefghijk");
        assertEquals("昵称不能超过10个字符.", Screens.toast());
        saveNickname("   ");
        assertEquals("昵称不能为空或空格", Screens.toast());
        saveNickname("a b");
        assertEquals("昵称不能含有空格", Screens.toast());
        assertNull(server.poll());

        // A tagResult of -1 gives the taken-name toast and leaves the stored nickname unchanged.
        server.answers.put("/UserService.aspx", "<?xml version=\"1.0\"?><string><tagResult>-1</tagResult></string>");
        saveNickname("taken");
        LocalServer.deliverUntil(() -> "昵称已存在.".equals(Screens.toast()));
        assertEquals("nick7", AccountManager.getInstance().getCurrentNick(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theBirthdayDialogStartsOnTheStoredDateAndSendsTheHiddenYear() throws Exception {
        server.answers.put("/UserService.aspx", "<?xml version=\"1.0\"?><string><tagResult>1</tagResult></string>");
        // The dialog opens on the stored birthday, so clicking ok without scrolling sends that
        // date unchanged with ItemType 3. Toggling hide-year flips DETAIL's 0 to 1.
        Dialog dialog = open(R.id.user_birthday);
        dialog.findViewById(R.id.layer_dialog_birthday_hideyear).performClick();
        dialog.findViewById(R.id.edit_dialog_birthday_ok).performClick();

        LocalServer.Call update = Screens.call(server);
        assertEquals("3", update.form.get("ItemType"));
        assertEquals("1990-05-07", update.form.get("ItemValue"));
        assertEquals("1", update.form.get("isHideBirthdayYear"));
    }

    @Test
    public void aBirthdaySavedWithoutScrollingIsTheYearTheDialogShows() throws Exception {
        // With the birthday emptied there is no stored date, so saving without scrolling must send
        // the default day the dialog shows in its displayed year.
        server.answers.put("/UserService.aspx", DETAIL.replace("1990-05-07", ""));
        // A second screen is built here. Screens.call consumes its own detail request, and
        // userList becoming non-null marks that the reply has arrived.
        UserInfoSettingAty other = Robolectric.buildActivity(UserInfoSettingAty.class).setup().get();
        Screens.call(server);
        LocalServer.deliverUntil(() -> other.userList != null);
        server.answers.put("/UserService.aspx", "<?xml version=\"1.0\"?><string><tagResult>1</tagResult></string>");
        other.findViewById(R.id.user_birthday).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_birthday_ok).performClick();

        assertEquals("1990-01-01", Screens.call(server).form.get("ItemValue"));
    }

    @Test
    public void detailsThatComeBeforeTheRowIsBuiltShowInIt() throws Exception {
        // Only create runs at first, so the detail reply can arrive before the row view exists.
        // After start, resume and visible lay the list out, the row must still show that earlier
        // data.
        ActivityController<UserInfoSettingAty> first = Robolectric.buildActivity(UserInfoSettingAty.class).create();
        LocalServer.deliverUntil(() -> first.get().userList != null); // not laid out yet
        first.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("女", ((TextView) first.get().findViewById(R.id.user_sex_txt)).getText().toString());
        assertEquals("la la", ((TextView) first.get().findViewById(R.id.user_signture_txt)).getText().toString());
    }
}
