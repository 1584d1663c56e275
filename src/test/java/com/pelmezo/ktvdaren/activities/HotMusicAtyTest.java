package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The square's first tab, the hot ranking, and its offline copy. */
@RunWith(AppTestRunner.class)
public class HotMusicAtyTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start(7);
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    private static HotMusicFragment ranking(ActivityController<GuangchangCustomActivityGroup> square) {
        HotMusicAty hot = (HotMusicAty) square.get().getTabActivity(35);
        return (HotMusicFragment) hot.getSupportFragmentManager().findFragmentById(R.id.hot_music_root_container);
    }

    @Test
    public void rankingLoadedOnceShowsFromTheCacheWhenTheNetworkFails() throws Exception {
        server.answers.put("/gifts/get_musicrank", "{\"code\":0,\"data\":[{\"musicid\":501,\"userid\":101,"
                + "\"nick\":\"Lin\",\"musicname\":\"Moon Road\"},{\"musicid\":502,\"userid\":102,\"musicname\":\"Sea Wind\"}]}");
        ActivityController<GuangchangCustomActivityGroup> square = Robolectric.buildActivity(GuangchangCustomActivityGroup.class).setup();
        HotMusicFragment first = ranking(square);
        LocalServer.deliverUntil(() -> first.loadState == HotMusicFragment.LOAD_SUCCESS);
        assertEquals(2, first.adapter.itemCount());
        square.pause().stop().destroy();

        // the next start has no network: the list written by the first load shows
        server.answers.remove("/gifts/get_musicrank");
        HotMusicFragment next = ranking(Robolectric.buildActivity(GuangchangCustomActivityGroup.class).setup());
        LocalServer.deliverUntil(() -> next.loadState == HotMusicFragment.LOAD_FAILED && next.adapter.itemCount() == 2);
        assertEquals(1, next.adapter.getCount());
    }
}
