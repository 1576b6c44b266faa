/*
 * Launches the app's first screen through AppHost and checks that it is MainActivity and that its
 * texts hold "Videos" and "Music" on consecutive lines.
 */
package it.nordavik.video2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    @Test
    public void launcherFromManifestIsTheHomeScreen() throws Exception {
        Activity home = AppHost.launch();
        assertEquals(MainActivity.class, home.getClass());
        String shown = AppHost.texts(home.getWindow().getDecorView());
        // The whole text dump is the failure message, so a failed run shows what the screen held.
        assertTrue(shown, shown.contains("Videos\nMusic\n"));
    }
}
