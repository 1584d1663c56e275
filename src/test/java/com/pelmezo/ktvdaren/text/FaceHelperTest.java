/*
 * Checks FaceHelper and TextInputFilter on plain views made against the Robolectric application,
 * reading each result back as span ranges or as the text and cursor left in the view. ranges()
 * flattens the spans of one type into start and end pairs, so that each expectation is one int
 * array.
 */
package com.pelmezo.ktvdaren.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmezo.ktvdaren.activities.KongjianActivity;
import com.pelmezo.ktvdaren.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Chat text: face codes and mentions drawn as spans, the input's byte budget, the delete key, the name filter. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class FaceHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pairs come in the order getSpans returns them, ends exclusive. For example, "/wx" at the
     * start of "/wx" gives {0, 3}.
     */
    private static int[] ranges(Spanned text, Class<?> type) {
        Object[] spans = text.getSpans(0, text.length(), type);
        int[] out = new int[spans.length * 2];
        for (int i = 0; i < spans.length; i++) {
            out[2 * i] = text.getSpanStart(spans[i]);
            out[2 * i + 1] = text.getSpanEnd(spans[i]);
        }
        return out;
    }

    @Test
    public void messageRowDrawsFacesAndMentions() {
        TextView row = new TextView(app);
        String body = "hi /wx E40A @Tom[7] @Ann ok";
        // The call returns the new text unchanged.
        assertEquals(body, FaceHelper.applyFaceInput(app, row, "", body, null));
        Spanned shown = (Spanned) row.getText();
        assertEquals(body, shown.toString());
        // "/wx" spans 3 to 6 and "E40A" spans 7 to 11.
        assertArrayEquals(new int[] {3, 6, 7, 11}, ranges(shown, DrawableImageSpan.class));
        // "@name[id] " is a link to the user; a plain "@word " is only drawn
        assertArrayEquals(new int[] {12, 20}, ranges(shown, FriendClickableSpan.class));
        // Both mentions are drawn: "@Tom[7] " from 12 to 20 and "@Ann " from 20 to 25, each with
        // its trailing space.
        assertArrayEquals(new int[] {12, 20, 20, 25}, ranges(shown, TextDrawableSpan.class));

        // a code in other letters matches the pattern but names no face: it stays text, the rest is drawn
        // (a recycled row does not keep the message it showed before)
        row.setText("old message");
        FaceHelper.applyFaceInput(app, row, "old message", "/WX /wx", null);
        assertEquals("/WX /wx", row.getText().toString());
        assertArrayEquals(new int[] {4, 7}, ranges((Spanned) row.getText(), DrawableImageSpan.class));

        // With a null old text, the call returns null.
        assertNull(FaceHelper.applyFaceInput(app, row, null, "x", null));
    }

    @Test
    public void tappingAMentionOpensThatUsersSpace() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The name is the part before "[", and the crypt id is the part inside the brackets. The
        // view is made on a real screen, so the start is recorded on that screen.
        new FriendClickableSpan("@Tom[c7x] ").onClick(new TextView(screen));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(KongjianActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Tom", opened.getStringExtra("UserName"));
        assertEquals("c7x", opened.getStringExtra("UserCryptId"));
        assertEquals(2, opened.getIntExtra("WoStatus", 0));
    }

    @Test
    public void inputKeepsTo300BytesWithoutSplittingAFace() {
        EditText input = new EditText(app);
        // 296 one-byte characters, so the budget leaves 4 bytes of room.
        String typed = "a".repeat(296);
        SpanConfig config = new SpanConfig(input.getTextSize());
        config.setCursorStart(296);
        // "bc/wx" would make 301 bytes: the face is dropped whole, not cut to "/w"
        FaceHelper.applyFaceInput(app, input, typed, typed + "bc/wx", config);
        assertEquals(typed + "bc", input.getText().toString());
        // The cursor lands after the kept "bc": 296 + 2 = 298.
        assertEquals(298, input.getSelectionStart());

        // the text around the cursor already fills the budget: the insertion is refused, the cursor goes to the end
        String full = "中".repeat(99) + "end";
        config.setCursorStart(99);
        FaceHelper.applyFaceInput(app, input, full, "中".repeat(99) + "xy" + "end", config);
        assertEquals(full, input.getText().toString());
        // 102 is the full length: 99 + 3 characters.
        assertEquals(102, input.getSelectionStart());
    }

    @Test
    public void deleteKeyRemovesAWholeFaceOrMention() {
        // the screens delete from length - 1, snapped back to the start of the token it falls in
        assertEquals(2, FaceHelper.snapToTokenStart(app, "hi/wx", 4));
        // Index 10 is the mention's trailing space, and the mention token runs from 3 to 11, so
        // the snap goes back to 3.
        assertEquals(3, FaceHelper.snapToTokenStart(app, "hi @Tom[7] ", 10));
        // Index 7 is the plain "a", outside any token, so it stays where it is.
        assertEquals(7, FaceHelper.snapToTokenStart(app, "hi /wx a", 7));
    }

    @Test
    public void passwordFieldDropsCharsOutsideTheSymbolSet() {
        EditText password = new EditText(app);
        // As an input filter, SYMBOL_CHARS also applies to setText, dropping the space and 中.
        password.setFilters(new android.text.InputFilter[] {TextInputFilter.SYMBOL_CHARS});
        password.setText("ab 中c!_");
        assertEquals("abc!_", password.getText().toString());
        // null is InputFilter's way of accepting the source unchanged, so "_", "@" and "." are all
        // name characters.
        assertNull(TextInputFilter.NAME_CHARS.filter("a_b@c.d", 0, 7, null, 0, 0));
        // "-" and "!" are dropped here, although SYMBOL_CHARS keeps "!".
        assertEquals("ab", TextInputFilter.NAME_CHARS.filter("a-b!", 0, 4, null, 0, 0).toString());
    }
}
