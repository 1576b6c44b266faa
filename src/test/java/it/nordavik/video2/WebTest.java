/*
 * Exercises the screens that fetch from the web against WebServices. These are the video search
 * list with its paging and a name search, the playlist search that opens a playlist's videos, and
 * the pictures on song rows. setUp stores "piano" as the default search. Loaded images are told
 * apart by the colour WebServices paints for each URL.
 */
package it.nordavik.video2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebServices;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        new DatabaseHelper(RuntimeEnvironment.getApplication()).putValue("YoutubeSearch", "piano");
    }

    static void tap(ListView list, int position) {
        // ListView only has children for visible rows, so the row is scrolled in and the main
        // looper idled to lay it out first.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter position is turned into a child index. For example, position 50 with first
        // visible position 45 gives child 5.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    static Bitmap image(View row) {
        // The view is either an ImageView itself, such as VideoSurface's thumb, or a list row
        // holding imgIcon.
        ImageView v = row instanceof ImageView ? (ImageView) row : (ImageView) row.findViewById(R.id.imgIcon);
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    static boolean shows(View row, String url) {
        Bitmap b = image(row);
        // WebServices paints every pixel in one colour derived from the URL, so a single pixel
        // tells which URL's image was loaded. A missing drawable, or one that is not a bitmap,
        // gives false.
        return b != null && b.getPixel(1, 1) == WebServices.colour(url);
    }

    @Test
    public void youtubeListSearchesPagesAndPlays() throws Exception {
        VideoList screen = (VideoList) AppHost.openFrom(AppHost.launch(), "Y");
        ListView list = screen.findViewById(R.id.PhoneVideoList);
        // no name search: the YoutubeSearch setting runs, 60 piano videos, 50 and "next" a page
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 51
                && shows(list.getChildAt(0), "http://i.ytimg.com/vi/jp01/default.jpg"));
        // Each row starts with its number on the page, then the title and author.
        assertTrue(AppHost.texts(list.getChildAt(0)).startsWith("1 - Jazz piano lesson 1\nKeys Academy\n"));
        // Position 50 is the row after the 50 videos, the one that loads the next page.
        tap(list, 50);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 12);
        list.setSelection(0);
        AppHost.waitFor(() -> list.getChildCount() > 1);
        assertEquals("Previous\n", AppHost.texts(list.getChildAt(0)));
        // Numbering starts again at 1 on the new page, under a "Previous" row that the tap at 0
        // below uses to go back.
        assertTrue(AppHost.texts(list.getChildAt(1)).startsWith("1 - Classical piano etude 21\n"));
        tap(list, 0);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 51);

        // a name search replaces it
        PopupMenu menu = new PopupMenu(screen, list);
        menu.inflate(R.menu.videolist);
        screen.onMenuItemClick(menu.getMenu().findItem(R.id.ID_MENU_SEARCH));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("guitar");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> list.getAdapter().getCount() == 13);

        // a row plays its stream
        String stream = "rtsp://r1.c.youtube.com/bg02/0/0/0/video.3gp";
        // The stream must be made playable before the tap, because the assertion below expects the
        // service's datasource to be exactly this URL.
        AppHost.playable(stream, 90000);
        tap(list, 1);
        AppHost.waitFor(() -> VideoService.istanza != null && VideoService.istanza.mState == VideoService.State.Playing);
        assertEquals(stream, VideoService.istanza.datasource);
    }

    @Test
    public void playlistSearchOpensAPlaylist() throws Exception {
        PlaylistList screen = (PlaylistList) AppHost.openFrom(AppHost.launch(), "PlaylistList");
        ListView list = screen.findViewById(R.id.listView1);
        // Two rows are expected, and the second row's image is its playlist's first video
        // thumbnail, so the wait covers both the feed and the images.
        AppHost.waitFor(() -> list.getChildCount() == 2 && shows(list.getChildAt(1), "http://i.ytimg.com/vi/cp05/default.jpg"));
        // Each playlist shows its title, author and video count. The count is the number of video
        // ids its catalog row lists.
        assertEquals("Jazz piano for beginners\nKeys Academy\n12\nClassical piano favourites\nEtude Hall\n5\n",
                AppHost.texts(list));
        screen.search.setText("guitar");
        // The search runs from the keyboard action on the field, with no button involved.
        screen.search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitFor(() -> list.getChildCount() == 1);
        tap(list, 0);
        ListView videos = AppHost.deliver().findViewById(R.id.PhoneVideoList);
        // The list screen opened by the tap loads the 9 videos of that playlist.
        AppHost.waitFor(() -> videos.getAdapter().getCount() == 9);
        assertTrue(AppHost.texts(videos.getChildAt(0)).startsWith("1 - Blues guitar riff 1\nSix Strings\n"));
    }

    @Test
    public void songsShowAlbumCoverElseArtistPictureElseCdrom() throws Exception {
        AppHost.addSong("/sdcard/Music/1.mp3", "Moment's Notice", "John Coltrane", "Blue Train", 1, 1, 550000);
        AppHost.addSong("/sdcard/Music/2.mp3", "Little Girl Blue", "Nina Simone", "Little Girl Blue", 2, 2, 200000);
        AppHost.addSong("/sdcard/Music/3.mp3", "Demo", "The Unknowns", "Demo", 3, 3, 100000);
        VideoList screen = (VideoList) AppHost.openFrom(AppHost.launch(), "M");
        ListView list = screen.findViewById(R.id.PhoneVideoList);
        String cover = "http://userserve-ak.last.fm/serve/174s/blue-train.png";
        // The album cover comes in the 174s ("large") size and the artist picture in the 64s
        // ("medium") size, as the SIZES table maps them.
        AppHost.waitFor(() -> shows(list.getChildAt(0), cover)
                && shows(list.getChildAt(1), "http://userserve-ak.last.fm/serve/64s/nina-simone.png"));
        // The third row may be off-screen, so it is scrolled in. The comparison is by identity
        // with the screen's cdrom bitmap.
        list.setSelection(2);
        AppHost.waitFor(() -> image(list.getChildAt(2 - list.getFirstVisiblePosition())) == screen.cdrom);

        // the video surface shows the playing song's cover
        screen.findViewById(R.id.play).performClick();
        AppHost.waitFor(() -> VideoSurface.istanza != null && shows(VideoSurface.istanza.thumb, cover));
    }
}
