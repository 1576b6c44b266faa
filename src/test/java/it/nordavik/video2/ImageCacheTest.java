/*
 * Robolectric tests of the picture cache as the lists use it. A video's frame is shown once, then
 * read back from its cached PNG. An unreadable video shows the error image and caches nothing. A
 * database upgrade from 1 to 2 empties the cache. A stored album cover appears with no network.
 */
package it.nordavik.video2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    static final String A = "/sdcard/Movies/a.mp4";

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /** Opens the list with this Tipo from the home screen and waits for the picture of a row. */
    static Bitmap picture(String tipo, int row) throws Exception {
        // Taps the home button tagged with the Tipo; row is a child index of the visible list.
        ListView list = AppHost.openFrom(AppHost.launch(), tipo).findViewById(R.id.PhoneVideoList);
        ImageView img = list.getChildAt(row).findViewById(R.id.imgIcon);
        // A bitmap made from the media_cdrom_audio resource doesn't count, so the wait goes on
        // while that placeholder shows.
        AppHost.waitFor(() -> img.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) img.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.media_cdrom_audio);
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    @Test
    public void videoRowShowsItsFrameOnceThenFromTheCache() throws Exception {
        AppHost.addVideo(A, 9000);
        Bitmap frame = Bitmap.createBitmap(80, 76, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // The frame sits at 3,000,000 µs, which is 3 s into the 9 s video.
        ShadowMediaMetadataRetriever.addFrame(A, 3000000, frame);
        Bitmap first = picture("V", 0);
        // The first picture is built in memory rather than decoded from a file, so it has no
        // source path.
        assertNull(shadowOf(first).getCreatedFromPath());
        // With the frames removed, the second picture can only come from the cached file, whose
        // name ends in .png.
        ShadowMediaMetadataRetriever.reset();
        Bitmap again = picture("V", 0);
        assertTrue(shadowOf(again).getCreatedFromPath().endsWith(".png"));
        // The 80x76 red frame comes back as 72x72 both times, and the pixel at (40,40) is still
        // red.
        for (Bitmap b : new Bitmap[] { first, again })
            assertEquals("72x72 " + Color.RED, b.getWidth() + "x" + b.getHeight() + " " + b.getPixel(40, 40));
    }

    @Test
    public void unreadableVideoShowsVideoErrorAndKeepsNothing() throws Exception {
        AppHost.addVideo(A, 9000);
        // No frame was added for A, so no picture can be taken from it.
        assertEquals(R.drawable.video_error, shadowOf(picture("V", 0)).getCreatedFromResId());
        assertFalse(new ImageManager(A).fileExists());
    }

    @Test
    public void upgradeFrom1To2EmptiesTheCache() {
        ImageManager kept = new ImageManager(A);
        kept.saveImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        DatabaseHelper db = new DatabaseHelper(AppHost.app());
        // onUpgrade is called directly rather than through opening a version-1 database.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertFalse(kept.fileExists());
    }

    @Test
    public void keptAlbumCoverIsShownWithoutNetwork() throws Exception {
        AppHost.addSong("/sdcard/Music/s.mp3", "Song", "Art", "Alb", 1, 1, 9000);
        // The key is artist then album ("Art" + "Alb"), matching the song added above.
        new ImageManager("ArtAlb").saveImage(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        // With the mobile network info set to null, no download is possible, so the unchanged
        // 30x20 size shows the cover came from the stored file.
        shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Bitmap cover = picture("M", 0);
        assertEquals("30x20", cover.getWidth() + "x" + cover.getHeight());
    }
}
