/*
 * Shows the item menu dialog on a bare activity and checks its list, its tap callback and its
 * cancel button. The main looper is idled after each show so the dialog's views are laid out
 * before they are read or clicked.
 */
package com.pelmezo.ktvdaren.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The item menus of the song and audience lists: a tap reports the item and closes, cancel reports nothing. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ItemMenuDialogTest {

    @Test
    public void tapReportsThePositionAndCloses() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> chosen = new ArrayList<>();
        // The listener receives an id and a position, and only the position is kept, so the list
        // shows which row each tap chose.
        ItemMenuDialog menu = new ItemMenuDialog.ItemMenuBuilder(screen, (id, position) -> chosen.add(position))
                .setItems(List.of("分享", "删除", "收藏")).build();
        menu.show();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = menu.findViewById(R.id.item_menu_list);
        assertEquals(3, list.getCount());
        assertEquals("删除", list.getItemAtPosition(1));

        // Clicking row 1 passes position 1 to the listener and dismisses the dialog.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(menu.isShowing());
        assertEquals(List.of(1), chosen);

        // the items may change while it shows; cancel closes without a choice
        menu.setItems(List.of("举报"));
        // display() shows the dialog again with the new items in the same ListView fetched above,
        // which now counts one row. The cancel click closes it without calling the listener, so
        // the list still holds only the earlier 1.
        menu.display();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.item_menu_cancel).performClick();
        assertFalse(menu.isShowing());
        assertEquals(List.of(1), chosen);
    }
}
