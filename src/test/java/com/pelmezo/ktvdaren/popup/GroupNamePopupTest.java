/*
 * Drives the group name popup inside a bare activity and checks its input filter and its two
 * buttons. An anonymous subclass records each onSubmit and onCancel call in one list, so the order
 * of the callbacks can be asserted at the end.
 */
package com.pelmezo.ktvdaren.popup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The name prompt for renaming a group or family: at most 30 UTF-8 bytes, the name trimmed on submit. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class GroupNamePopupTest {

    @Test
    public void refusesAnEditPastTheByteLimit() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        GroupNamePopup popup = new GroupNamePopup(screen) {
            @Override
            public void onSubmit(String name) {
                events.add("submit " + name);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        };
        EditText name = popup.nameEdit;
        // Each of these two characters is three bytes in UTF-8, so the field now holds 6 of its 30
        // bytes. Nine more characters make 6 + 27 = 33 bytes and are refused. Eight make exactly
        // 30 and are kept, so the limit is inclusive.
        name.getText().append("家族");
        // 6 + 27 bytes: the paste is undone and the user told
        name.getText().append("一二三四五六七八九");
        assertEquals("家族", name.getText().toString());
        // After a refused edit the cursor sits at the end of the kept text, index 2.
        assertEquals(2, name.getSelectionStart());
        assertEquals("输入的字符超过限制", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // 6 + 24 bytes fit
        name.getText().append("一二三四五六七八");
        assertEquals("家族一二三四五六七八", name.getText().toString());

        // setText replaces the whole field, and the spaces around the name are cut before onSubmit
        // sees it. The cancel click after the submit is still reported, after the submit.
        name.setText(" 歌友会 ");
        name.getRootView().findViewById(R.id.update_groupname_submit).performClick();
        name.getRootView().findViewById(R.id.update_groupname_cancel).performClick();
        assertEquals(List.of("submit 歌友会", "cancel"), events);
    }
}
