package it.nordavik.video2;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric opens the screen that the manifest names as the launcher, on a device
 * with a few media files and the stand-ins of stubs/ set up, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures())
            System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppHost.setUp();
        AppHost.addVideo("/sdcard/Movies/Holiday.mp4", 95000);
        AppHost.addVideo("/sdcard/DCIM/Birthday.mp4", 3725000);
        AppHost.addSong("/sdcard/Music/Blue Train/Moment.mp3", "Moment's Notice", "John Coltrane", "Blue Train", 1, 1,
                550000);
        Activity screen = AppHost.launch();
        System.out.println(screen.getClass().getSimpleName() + " shows:\n"
                + AppHost.texts(screen.getWindow().getDecorView()));
    }
}
