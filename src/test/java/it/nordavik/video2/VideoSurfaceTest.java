/*
 * Drives playback from a media list row to VideoService and checks how the VideoSurface screen and
 * the service share one surface holder. Each test seeds a 60-second video, writes the startBack
 * setting, taps the first row of a list, then waits until the service's single instance reports
 * Playing for the expected path. Surface creation and destruction are fired by hand through the
 * shadow's fake holder, so each test decides when the screen's surface exists.
 */
package it.nordavik.video2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.res.Resources;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

@RunWith(RobolectricTestRunner.class)
public class VideoSurfaceTest {
    static final String A = "/sdcard/Movies/a.mp4", S = "/sdcard/Music/s.mp3";

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        AppHost.addVideo(A, 60000);
    }

    /** Opens the list with this Tipo and taps its first row. */
    static void tapFirstRow(String tipo, String startBack) throws Exception {
        // As the tests below show, "S" plays with no surface screen at all and "N" opens
        // VideoSurface.
        new DatabaseHelper(AppHost.app()).putValue("startBack", startBack);
        ListView list = AppHost.openFrom(AppHost.launch(), tipo).findViewById(R.id.PhoneVideoList);
        // In every test here, row 0 is the video A. This holds in the mixed "VM" list too, where
        // the controller's next then reaches the song S.
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    /** The surface's holder; created as Android does once the screen shows. */
    static FakeSurfaceHolder surface(VideoSurface s, boolean created) {
        FakeSurfaceHolder h = shadowOf((SurfaceView) s.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
        // Every registered callback gets the same holder, so the screen and the service see the
        // one object that assertSame checks later.
        for (SurfaceHolder.Callback c : h.getCallbacks())
            if (created) c.surfaceCreated(h); else c.surfaceDestroyed(h);
        return h;
    }

    static VideoService playing(String path) throws Exception {
        // Playback starts asynchronously, and istanza alone is not enough. In the music test the
        // same service instance first plays A, then S, then A again, so the path and state are
        // checked together.
        AppHost.waitFor(() -> VideoService.istanza != null && path.equals(VideoService.istanza.datasource)
                && VideoService.istanza.mState == VideoService.State.Playing);
        return VideoService.istanza;
    }

    @Test
    public void tapOpensTheSurfaceWhichPlaysTheFile() throws Exception {
        tapFirstRow("V", "N");
        // On a device the new screen's surface is made before the service it starts is created.
        VideoSurface s = Robolectric.buildActivity(VideoSurface.class,
                shadowOf(AppHost.app()).getNextStartedActivity()).setup().get();
        FakeSurfaceHolder h = surface(s, true);
        VideoService service = playing(A);
        // The service took the very holder the screen's surface created and is not marked
        // background.
        assertSame(h, service.holder);
        assertFalse(service.background);
    }

    @Test
    public void startBackPlaysWithTheNotificationAndNoSurface() throws Exception {
        tapFirstRow("V", "S");
        VideoService service = playing(A);
        // With "S" no VideoSurface is ever created, so the service has no holder and instead runs
        // in the foreground with an ongoing notification.
        assertNull(VideoSurface.istanza);
        assertNull(service.holder);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void musicShowsItsArtOverTheSurfaceAndVideoHidesIt() throws Exception {
        AppHost.addSong(S, "Song", "Art", "Alb", 1, 1, 60000);
        tapFirstRow("VM", "N");
        VideoSurface s = (VideoSurface) AppHost.deliver();
        surface(s, true);
        playing(A);
        Resources r = Resources.getSystem();
        // The media controller's prev and next buttons are framework views, so their ids are
        // looked up by name in the "android" package rather than through R.
        s.mController.findViewById(r.getIdentifier("next", "id", "android")).performClick();
        playing(S);
        // The thumb shows over the surface while the song plays. It turns INVISIBLE, not GONE,
        // once the video plays again.
        assertEquals(View.VISIBLE, s.thumb.getVisibility());
        s.mController.findViewById(r.getIdentifier("prev", "id", "android")).performClick();
        playing(A);
        assertEquals(View.INVISIBLE, s.thumb.getVisibility());
    }

    @Test
    public void leavingTheScreenKeepsPlaying() throws Exception {
        tapFirstRow("V", "N");
        VideoSurface s = (VideoSurface) AppHost.deliver();
        surface(s, true);
        VideoService service = playing(A);
        assertFalse(service.background);
        // Destroying the surface, as leaving the screen does, clears the holder and marks the
        // service background, while the player keeps going.
        surface(s, false);
        assertTrue(service.mPlayer.isPlaying());
        assertNull(service.holder);
        assertTrue(service.background);
    }
}
