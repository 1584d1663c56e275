/*
 * Opens a badge's detail screen with the extras the badge hall passes, lets the local server
 * answer the badge query, and checks the request sent and the fields shown. The reply gives an
 * owner count of 345 and a rarity of 7, which must appear as three lit stars, one dark star and an
 * empty fifth, each star inside the visible part of the screen once laid out.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A badge's details, opened from the badge hall: what it is, how many own it, its rarity in stars. */
@RunWith(AppTestRunner.class)
public class DetailMedalActivityTest {
    private LocalServer server;

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    @Test
    public void anOwnedBadgeShowsItsOwnerCountAndRarityStars() throws Exception {
        server = Screens.start(7);
        // BadgeCount 345 feeds the owner count and BadgeRarity 7 the stars checked below.
        server.answers.put("/BadgeService.aspx", "<?xml version=\"1.0\"?><root><tagUserBadgeInfo><BadgeID>12</BadgeID>"
                + "<BadgeName>Star</BadgeName><BadgeIntroduce>sang a hundred songs</BadgeIntroduce>"
                + "<BadgePhotoUrl>b12.png</BadgePhotoUrl><BadgeCount>345</BadgeCount><BadgeObject>everyone</BadgeObject>"
                + "<BadgeRarity>7</BadgeRarity><AddTime>2014-05-01 12:30:00</AddTime><BadgeGetWays>sing</BadgeGetWays>"
                + "</tagUserBadgeInfo></root>");
        // the extras that the badge hall (NewBadgesAty) gives a tapped badge
        Bundle b = new Bundle();
        b.putBoolean("ownBadge", true);
        b.putInt("badgeid", 12);
        b.putInt("userid", 7);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailMedalActivity.class).putExtras(b);
        DetailMedalActivity screen = Robolectric.buildActivity(DetailMedalActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Fetches the request the screen sent, so its query can be checked against the badge id in
        // the extras.
        LocalServer.Call call = Screens.call(server);
        assertEquals("searchuserbadgeinfo", call.query.get("op"));
        assertEquals("12", call.query.get("BadgeID"));
        TextView description = screen.findViewById(R.id.medal_introduction);
        // The description appears only once the reply has been applied, so after this wait the
        // other fields are set too.
        LocalServer.deliverUntil(() -> "sang a hundred songs".equals(description.getText().toString()));

        assertEquals("345", ((TextView) screen.findViewById(R.id.medal_count)).getText().toString());
        int[] stars = {R.id.xingxing_image1, R.id.xingxing_image2, R.id.xingxing_image3, R.id.xingxing_image4,
                R.id.xingxing_image5};
        // For rarity 7 the first three stars are lit, the fourth is dark and the fifth has no
        // drawable, written here as 0.
        int[] shown = {R.drawable.starlight, R.drawable.starlight, R.drawable.starlight, R.drawable.starlightdark, 0};
        for (int i = 0; i < stars.length; i++) {
            ImageView star = screen.findViewById(stars[i]);
            // A missing drawable maps to 0; otherwise the resource the drawable was created from
            // is compared.
            assertEquals("star " + i, shown[i], star.getDrawable() == null ? 0
                    : shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        // laid out on the screen, the stars lie in the part of the list that shows
        shadowOf(Looper.getMainLooper()).idle();
        // Only the four stars that carry a drawable are checked for visibility.
        for (int i = 0; i < 4; i++) {
            // getGlobalVisibleRect returns true when any part of the view lies on screen.
            assertTrue("star " + i + " shows", screen.findViewById(stars[i]).getGlobalVisibleRect(new Rect()));
        }
    }
}
