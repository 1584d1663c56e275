package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The KTV shops of the sidebar: the shops of the area are listed, and a tapped shop opens its page. */
@RunWith(AppTestRunner.class)
public class KtvshopsActivityTest {
    private LocalServer server;

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    @Test
    public void aTappedShopOpensItsPage() throws Exception {
        server = Screens.start(7);
        server.answers.put("/KtvService.aspx", "<?xml version=\"1.0\"?><root><total>1</total><tagGetKtvInfo>"
                + "<StoreID>31</StoreID><StoreName>Star KTV</StoreName><StoreOtherInfo>Road 1</StoreOtherInfo>"
                + "<RowNum>1</RowNum></tagGetKtvInfo></root>");
        KtvshopsActivity shops = Robolectric.buildActivity(KtvshopsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KtvshopsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("getktvinfobyarea", Screens.call(server).query.get("op"));
        PullToRefreshListView list = shops.findViewById(R.id.ktvshops_listview);
        LocalServer.deliverUntil(() -> list.findViewWithTag(31) != null);

        list.findViewWithTag(31).performClick();
        Intent page = shadowOf(shops).getNextStartedActivity();
        assertEquals(KtvshopActivityGroup.class.getName(), page.getComponent().getClassName());
        assertEquals(31, page.getIntExtra("ktvshop_id", 0));
        assertEquals("Star KTV", page.getStringExtra("ktvshop_name"));
    }
}
