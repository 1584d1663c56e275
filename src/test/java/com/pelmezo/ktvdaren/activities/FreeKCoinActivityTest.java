/*
 * Opens the free K-coin screen with the local server answering the check-in stats, the balance and
 * the task list, then waits for all three to show. A check-in tap disables the button and posts to
 * /users/checkin; the reply's result picks the outcome: 1 adds the data to the balance, 2 means
 * already checked in, and 0 is a failure. The success path also shows a coin toast and sends the
 * CHECKED_IN_ACTION broadcast that other screens receive.
 */
package com.pelmezo.ktvdaren.activities;

import static com.pelmezo.ktvdaren.activities.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Free K-coins: the check-in stats, balance and coin tasks shown; a check-in and its replies. */
@RunWith(com.pelmezo.ktvdaren.testing.AppTestRunner.class)
public class FreeKCoinActivityTest {
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = Screens.start(7);
        // Every test starts from the screen already loaded, with the balance at 30 and the button
        // enabled.
        open();
    }

    @After
    public void stop() {
        Screens.stop(server);
    }

    private FreeKCoinActivity activity;
    private Button checkin;

    private void open() throws Exception {
        // Three days in a row, 5 coins for today, and not checked in yet, which is what leaves the
        // button enabled.
        server.answers.put("/users/checkinstats", "{\"code\":0,\"result\":1,\"data\":{\"days\":3,\"coins\":5,\"checked_in\":false}}");
        server.answers.put("/gifts/getuserpoint", "{\"code\":0,\"result\":1,\"data\":{\"kdot\":30}}");
        // Two tasks are answered, but only the 10-point task is shown: the wait below expects one
        // row, and the first test finds "share" at position 0.
        server.answers.put("/task/tasklist", "{\"code\":0,\"result\":1,\"data\":[{\"desc\":\"share\",\"kpoint\":10},"
                + "{\"desc\":\"sing\",\"kpoint\":0}]}");
        activity = Robolectric.buildActivity(FreeKCoinActivity.class).setup().get();
        checkin = activity.findViewById(R.id.free_kcoin_bttn_checkin);
        TextView balance = activity.findViewById(R.id.free_kcoin_txt_balance);
        // The wait covers all three replies: the task list filled, the balance label built from
        // kdot 30, and the button enabled by the stats.
        LocalServer.deliverUntil(() -> activity.taskAdapter.getCount() == 1 && "K币余额：30".equals(balance.getText().toString())
                && checkin.isEnabled());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void checkingInAddsTheRewardToTheBalance() throws Exception {
        assertEquals("连续签到第3天", text(R.id.free_kcoin_txt_days));
        assertEquals("今日签到可领5K币", text(R.id.free_kcoin_txt_coins));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.free_kcoin_layout_result).getVisibility());
        assertEquals("share", ((com.pelmezo.ktvdarenlib.model.TaskInfoEntity) activity.taskAdapter.getItem(0)).getDesc());

        // Result 1 with data 5 is a successful check-in worth 5 coins.
        server.answers.put("/users/checkin", "{\"code\":0,\"result\":1,\"data\":5}");
        checkin.performClick();
        // The button is disabled as soon as it is tapped, before any reply arrives, so a second
        // tap cannot send a second request.
        assertFalse(checkin.isEnabled());
        LocalServer.deliverUntil(() -> "已签到".equals(checkin.getText().toString()));
        // The reward is added to the balance on screen: 30 + 5 = 35.
        assertEquals("K币余额：35", text(R.id.free_kcoin_txt_balance));
        assertEquals("今日签到已领5K币", text(R.id.free_kcoin_txt_coins));
        assertFalse(checkin.isEnabled());
        // The reward toast uses its own layout, so its text is read from the txt_kcoin view, not
        // from the toast's plain text.
        assertEquals("+5K币", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_kcoin)).getText().toString());
        assertTrue(shadowOf((Application) org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> RecommendTabActivity.CHECKED_IN_ACTION.equals(i.getAction())));
    }

    @Test
    public void failedAndRepeatedCheckInsTellTheUser() throws Exception {
        checkInFailsWith("{\"code\":0,\"result\":0,\"data\":0}");

        // Result 2 means already checked in: the button takes the checked-in label while the
        // balance stays at 30.
        server.answers.put("/users/checkin", "{\"code\":0,\"result\":2,\"data\":5}");
        checkin.performClick();
        LocalServer.deliverUntil(() -> "您今天已经签到，不可重复领取！".equals(toast()));
        assertEquals("已签到", checkin.getText().toString());
        assertEquals("K币余额：30", text(R.id.free_kcoin_txt_balance));
    }

    @Test
    public void aFailedCheckInWithoutDataTellsTheUser() throws Exception {
        // A failed reply with no data field must take the same path as one with data 0.
        checkInFailsWith("{\"code\":0,\"result\":0}");
    }

    /** A check-in answered with this failed reply tells the user and leaves the button to try again. */
    private void checkInFailsWith(String reply) throws Exception {
        server.answers.put("/users/checkin", reply);
        checkin.performClick();
        // After the failure toast the button is enabled again and keeps its original label, so the
        // user can retry.
        LocalServer.deliverUntil(() -> "签到失败，请重试！".equals(toast()));
        assertTrue(checkin.isEnabled());
        assertEquals("签到", checkin.getText().toString());
    }
}
