/*
 * Tests that values set on the Option settings screen persist and later change the list
 * thumbnails, background start, random order, the renotify alarm interval and the car screen
 * orientation. set builds a fresh Option activity, clicks the view tagged with the key or types
 * text into it, then takes the activity through pause, stop and destroy. A later Option build
 * shows those values. playFirst launches home, opens the video list and plays its first row, and
 * alarms reads what the shadow AlarmManager has scheduled.
 */
package it.nordavik.video2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionTest {
    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        // Three 60-second videos, so a random next still has rows left to draw from.
        for (int i = 1; i <= 3; i++)
            AppHost.addVideo("/sdcard/Movies/V" + i + ".mp4", 60000);
    }

    static View setting(Activity option, String key) {
        // Each setting is the view inside the layout whose tag equals the setting's key.
        return option.findViewById(R.id.layout).findViewWithTag(key);
    }

    /** Opens the settings screen, ticks the box or types the text, and leaves the screen. */
    static void set(String key, String typed) {
        ActivityController<Option> c = Robolectric.buildActivity(Option.class).setup();
        View v = setting(c.get(), key);
        // A null typed value means the setting is a checkbox to toggle; any other value is typed
        // into an EditText.
        if (typed == null)
            v.performClick();
        else
            ((EditText) v).setText(typed);
        // The screen goes through its whole exit lifecycle; the test then reads the values back
        // from a new instance.
        c.pause().stop().destroy();
    }

    /** Opens the video list from home and taps its first row; returns the list. */
    static Activity playFirst() throws Exception {
        Activity list = AppHost.openFrom(AppHost.launch(), "V");
        shadowOf((ListView) list.findViewById(R.id.PhoneVideoList)).performItemClick(0);
        AppHost.waitFor(() -> VideoService.istanza != null && VideoService.istanza.mState == VideoService.State.Playing);
        return list;
    }

    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void settingsChangeTheListPlaybackAlarmAndCarMode() throws Exception {
        // Each key is clicked once, so each box flips from its starting state.
        for (String key : new String[] { "noThumb", "startBack", "random", "ReverseLandscape" })
            set(key, null);
        set("repeatEvery", "30");
        Option option = Robolectric.buildActivity(Option.class).setup().get();
        assertTrue(((CheckBox) setting(option, "random")).isChecked());
        // resume was never clicked, so it must still be unchecked.
        assertFalse(((CheckBox) setting(option, "resume")).isChecked());
        assertEquals("30", ((EditText) setting(option, "repeatEvery")).getText().toString());

        Activity list = playFirst();
        ListView lv = list.findViewById(R.id.PhoneVideoList);
        // With noThumb set, a row built by the adapter has no imgIcon view.
        assertNull(lv.getAdapter().getView(0, null, lv).findViewById(R.id.imgIcon));
        // With startBack set, playback never opens a VideoSurface.
        for (Activity a : AppHost.activities)
            assertFalse(a instanceof VideoSurface);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        // The "30" typed for repeatEvery becomes 30 × 1000 = 30000 ms between alarms, and each
        // alarm targets RenotifySong.
        assertEquals(30000, alarm.getIntervalMs());
        assertEquals(RenotifySong.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        list.findViewById(R.id.next).performClick();
        // In random mode, after the first row and one next, the random vector holds two entries.
        assertEquals(2, VideoListService.istanza.randomVector.size());
        list.findViewById(R.id.go_to_car).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, AppHost.deliver().getRequestedOrientation());
    }

    @Test
    public void nonNumberForRepeatEveryLeavesTheAlarmOff() throws Exception {
        set("startBack", null);
        set("repeatEvery", "x");
        // Text that is not a number leaves no renotify alarm scheduled once playback starts.
        playFirst();
        assertTrue(alarms().isEmpty());
    }
}
