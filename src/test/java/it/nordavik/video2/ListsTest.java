/*
 * Robolectric tests of the list screens opened from the home screen: video, music and combined
 * lists, the filter screens that pick an album, artist or folder, the row highlight, and the Home
 * and Exit menu items. setUp builds one library before home is launched: two videos in two
 * folders, and three songs spread over two song folders, two artists and three albums. The helpers
 * open a filter screen, click one of its rows and read back every title the resulting list shows
 * as one "N - title;" string, so each assertion compares a single string per list.
 */
package it.nordavik.video2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Home screen launched in setUp; the helpers open every other screen from it, and the exit
     * test replaces it with the screen the Home menu item returns to.
     */
    Activity home;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        // The videos sit in different folders so the video folder screen has two rows; the songs
        // split into folders A and B, artists Ann and Bob, and albums Alpha, Beta and Gamma.
        AppHost.addVideo("/sdcard/Movies/Holiday.mp4", 95000);
        AppHost.addVideo("/sdcard/Movies2/Party.mp4", 65000);
        AppHost.addSong("/sdcard/Music/A/One.mp3", "One", "Ann", "Alpha", 1, 1, 1000);
        AppHost.addSong("/sdcard/Music/A/Two.mp3", "Two", "Ann", "Beta", 2, 1, 1000);
        AppHost.addSong("/sdcard/Music/B/Three.mp3", "Three", "Bob", "Gamma", 3, 2, 1000);
        home = AppHost.launch();
    }

    /** Picks a row of the filter screen opened from home; returns the list that opens. */
    Activity pick(String screen, int row) throws Exception {
        // Opens the named filter screen from home, clicks the given row of its listView1, and
        // takes the activity that click starts.
        shadowOf((ListView) AppHost.openFrom(home, screen).findViewById(R.id.listView1)).performItemClick(row);
        return AppHost.deliver();
    }

    /**
     * Builds each row through the adapter with no recycled view, so every row counts whether laid
     * out or not; the video list gives "1 - Holiday.mp4;2 - Party.mp4;".
     */
    static String titles(Activity list) {
        ListView lv = list.findViewById(R.id.PhoneVideoList);
        String s = "";
        for (int i = 0; i < lv.getCount(); i++)
            s += ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.txtTitle)).getText() + ";";
        return s;
    }

    @Test
    public void listButtonsShowTheirKind() throws Exception {
        assertEquals("1 - Holiday.mp4;2 - Party.mp4;", titles(AppHost.openFrom(home, "V")));
        assertEquals("1 - One;2 - Two;3 - Three;", titles(AppHost.openFrom(home, "M")));
        Activity all = AppHost.openFrom(home, "VM");
        // The combined list numbers the videos first and then the songs, in one sequence.
        assertEquals("1 - Holiday.mp4;2 - Party.mp4;3 - One;4 - Two;5 - Three;", titles(all));
        // Each list opened while nothing plays replaced the list service; a row still plays.
        shadowOf((ListView) all.findViewById(R.id.PhoneVideoList)).performItemClick(2);
        // Row index 2 is the third row, which is the first song, so the service must report "One".
        AppHost.waitFor(() -> VideoService.istanza != null && VideoService.istanza.mState == VideoService.State.Playing);
        assertEquals("One", VideoService.istanza.title);
    }

    @Test
    public void picksListTheirSongsOrVideosAndClearTheOtherFilters() throws Exception {
        // While something plays, a list opened without a new search shows the playing list.
        new DatabaseHelper(AppHost.app()).putValue("startBack", "S");
        // Starts playback so that the filtered lists below are opened while something plays.
        shadowOf((ListView) AppHost.openFrom(home, "VM").findViewById(R.id.PhoneVideoList)).performItemClick(0);
        AppHost.waitFor(() -> VideoService.istanza != null && VideoService.istanza.mState == VideoService.State.Playing);
        // Row 1 of the album screen yields only "Two", row 0 of the artist screen yields Ann's two
        // songs, and row 1 of the song folder screen yields the one song in folder B.
        assertEquals("1 - Two;", titles(pick("AlbumList", 1)));
        assertEquals("1 - One;2 - Two;", titles(pick("ArtistList", 0)));
        assertEquals("1 - Three;", titles(pick("FolderMusicList", 1)));
        // After those picks, the plain music list must show all three songs again, so no pick's
        // filter carries over.
        assertEquals("1 - One;2 - Two;3 - Three;", titles(AppHost.openFrom(home, "M")));
        // Row 0 of the video folder screen keeps only the video in /sdcard/Movies.
        assertEquals("1 - Holiday.mp4;", titles(pick("FolderList", 0)));
    }

    @Test
    public void updateDisplayThreadHighlightsTheServiceRow() throws Exception {
        VideoList list = (VideoList) AppHost.openFrom(home, "V");
        // The list service's position is set by hand, so the highlight has to follow that field
        // and not a click.
        VideoListService.istanza.position = 1;
        list.updateDisplayThread();
        // Row views are looked up by their position, as a string key, in the adapter's
        // mHashedItems.
        View row = list.vladapeter.mHashedItems.get("1");
        // The colour is polled with waitFor, not asserted at once, until the row background is a
        // ColorDrawable of exactly this value.
        AppHost.waitFor(() -> row.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) row.getBackground()).getColor() == Color.argb(0x9b, 0x77, 0x8d, 0xff));
    }

    @Test
    public void exitClosesTheScreensOpenedBeforeAndAgain() throws Exception {
        ((VideoList) pick("AlbumList", 0)).onMenuItemClick(new RoboMenuItem(R.id.ID_MENU_HOME));
        // Home from the first list's menu returns to a home screen, which then serves as the base
        // for the second pick.
        home = AppHost.deliver();
        ((VideoList) pick("AlbumList", 0)).onMenuItemClick(new RoboMenuItem(R.id.ID_MENU_EXIT));
        // After Exit, every recorded activity must be finishing; VideoList screens are exempt from
        // this check.
        for (Activity a : AppHost.activities)
            assertTrue(a + " open", a.isFinishing() || a instanceof VideoList);
    }
}
