/*
 * Tests PhotoAlbumAllActivity2 on user 7's own photos against a LocalServer that gives one canned
 * PhotoService reply built with photo(). Each test waits for the adapter to hold the expected
 * number of items and idles the looper so the rows are laid out. It then acts on a photo cell
 * through that cell's parent view.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** One's albums, as the own space's head picture opens them: a photo opens the viewer, which counts the photos. */
@RunWith(AppTestRunner.class)
public class PhotoAlbumAllActivity2Test {
    private LocalServer server;

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    @Test
    public void aPhotoOpensTheViewerCountingThePhotos() throws Exception {
        server = Screens.start(7);
        // One album plus two photos makes the three items waited for below.
        server.answers.put("/PhotoService.aspx", "<?xml version=\"1.0\"?><root><AlbumCount>1</AlbumCount><PhotoCount>2</PhotoCount>"
                + "<tagAlbums><AlbumId>5</AlbumId><albumrownum>1</albumrownum><UserID>7</UserID><AlbumName>Trip</AlbumName>"
                + "<AlbumType>1</AlbumType><PictureCount>0</PictureCount><VisibleType>1</VisibleType></tagAlbums>"
                + photo(11, 1) + photo(12, 2) + "</root>");
        PhotoAlbumAllActivity2 screen = Robolectric.buildActivity(PhotoAlbumAllActivity2.class, new Intent()
                .putExtra("userid", 7).putExtra("phototype", 1).putExtra("albumname", "相册")).setup().get();
        LocalServer.deliverUntil(() -> screen.adapter.getDataSize() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        ((View) screen.findViewById(R.id.photoalbum_listitem_photo_1).getParent()).performClick(); // the first photo
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NewPhotoAlbumActivity viewer = Robolectric.buildActivity(NewPhotoAlbumActivity.class, next).setup().get();
        // The padded title counts only the two photos, not the album item.
        assertEquals(" 1 /  2", ((TextView) viewer.findViewById(R.id.tv_image_viewer_title)).getText().toString());
    }

    @Test
    public void aSelectedPhotoMarksOnlyItselfWhenTheListIsShownAgain() throws Exception {
        server = Screens.start(7);
        server.answers.put("/PhotoService.aspx", "<?xml version=\"1.0\"?><root><AlbumCount>0</AlbumCount><PhotoCount>2</PhotoCount>"
                + photo(11, 1) + photo(12, 1) + "</root>"); // two photos the reply numbers alike
        PhotoAlbumAllActivity2 screen = Robolectric.buildActivity(PhotoAlbumAllActivity2.class, new Intent()
                .putExtra("userid", 7).putExtra("phototype", 1).putExtra("albumname", "相册")).setup().get();
        LocalServer.deliverUntil(() -> screen.adapter.getDataSize() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        ((View) screen.findViewById(R.id.photoalbum_listitem_photo_0).getParent()).performLongClick(); // selects photo 11
        // Rebinds the rows, so the marks shown come from the adapter's state rather than from the
        // click alone.
        screen.adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photoalbum_listitem_photo_0_selected).getVisibility());
        // Photo 12 shares photo 11's row number, yet stays unmarked.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.photoalbum_listitem_photo_1_selected).getVisibility());
    }

    /**
     * One tagPhotoInfo element. id fills PhotoID, the name p plus id, and both picture paths on
     * loopback port 1; row fills photorownum.
     */
    private static String photo(int id, int row) {
        return "<tagPhotoInfo><PhotoID>" + id + "</PhotoID><UserID>7</UserID><photorownum>" + row + "</photorownum>"
                + "<PhotoName>p" + id + "</PhotoName><ThemePicPath200>http://127.0.0.1:1/" + id + ".png</ThemePicPath200>"
                + "<ThemePicPath1280>http://127.0.0.1:1/" + id + ".png</ThemePicPath1280></tagPhotoInfo>";
    }
}
