/*
 * Tests the playback rules held by VideoListService and VideoService, driven through the list
 * screen: next, previous and repeat with wrap-around and skipped error rows, random draws with
 * history, resume of position and seek, the foreground notification and renotify alarm, player
 * errors, and DatabaseHelper's store and upgrades. setUp builds two videos and two songs of 60
 * seconds each, with both songs in one album. open stores startBack "S" and any setting pairs
 * before opening the list. press clicks a control, waits for playback, advances the clock one
 * second and refreshes the list display, so each press returns a string such as "3 - Cee 00:01".
 * exit picks the Exit menu item to end a run between two openings.
 */
package it.nordavik.video2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Playlist rules (VideoListService), the player service's notification and errors, and the settings store. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {
	/**
	 * Settings store shared by the tests; storeOfVersion replaces it with a helper over a rebuilt
	 * file.
	 */
	DatabaseHelper db;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		db = new DatabaseHelper(AppHost.app());
		AppHost.addVideo("/sdcard/v/a.mp4", 60000);
		AppHost.addVideo("/sdcard/v/b.mp4", 60000);
		// The two songs differ in title, artist and one numeric field, and share the album Alb.
		AppHost.addSong("/sdcard/m/c.mp3", "Cee", "Art A", "Alb", 1, 1, 60000);
		AppHost.addSong("/sdcard/m/d.mp3", "Dee", "Art B", "Alb", 1, 2, 60000);
	}

	/** Opens a list from the home screen (Tipo "VM": videos then songs), playing in the background. */
	VideoList open(String tipo, String... settings) throws Exception {
		db.putValue("startBack", "S");
		// Settings come as key, value pairs; an odd count would index past the end of the array
		// and throw.
		for (int i = 0; i < settings.length; i += 2)
			db.putValue(settings[i], settings[i + 1]);
		return (VideoList) AppHost.openFrom(AppHost.launch(), tipo);
	}

	/** Clicks a control, waits for playback, lets a second pass and returns the "N - title" and time the list shows. */
	static String press(VideoList list, int id) throws Exception {
		list.findViewById(id).performClick();
		AppHost.waitFor(() -> VideoService.istanza != null && VideoService.istanza.mState == VideoService.State.Playing);
		// One second of main-looper time passes, so a fresh start shows 00:01.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.updateSong(); // as the service does each second
		return ((TextView) list.findViewById(R.id.songTitle)).getText() + " "
				+ ((TextView) list.findViewById(R.id.timeLeft)).getText();
	}

	static void exit(VideoList list) throws Exception {
		// A PopupMenu is inflated only to get a real Exit MenuItem, which is passed straight to
		// the list's handler.
		PopupMenu menu = new PopupMenu(list, list.findViewById(R.id.play));
		menu.inflate(R.menu.videolist);
		list.onMenuItemClick(menu.getMenu().findItem(R.id.ID_MENU_EXIT));
		AppHost.deliver();
	}

	@Test
	public void nextPreviousRepeatWrapAndFailedFilesOverVideosThenSongs() throws Exception {
		// The combined order is a.mp4, b.mp4, Cee, Dee, numbered 1 to 4.
		VideoList list = open("VM");
		assertEquals("1 - a.mp4 00:01", press(list, R.id.play));
		assertEquals("2 - b.mp4 00:01", press(list, R.id.next));
		assertEquals("3 - Cee 00:01", press(list, R.id.next));
		list.findViewById(R.id.repeat).performClick();
		// With repeat on, both next and previous replay row 3.
		assertEquals("3 - Cee 00:01", press(list, R.id.next));
		assertEquals("3 - Cee 00:01", press(list, R.id.previous));
		list.findViewById(R.id.repeat).performClick();
		assertEquals("4 - Dee 00:01", press(list, R.id.next));
		// Next from the last row wraps to row 1, and previous from row 1 wraps to row 4.
		assertEquals("1 - a.mp4 00:01", press(list, R.id.next));
		assertEquals("4 - Dee 00:01", press(list, R.id.previous));
		// errorfiles holds zero-based rows to skip: with row 0 marked, next from Dee passes over
		// a.mp4 and plays b.mp4.
		list.errorfiles.add(0);
		assertEquals("2 - b.mp4 00:01", press(list, R.id.next));
		list.errorfiles.add(1);
		list.errorfiles.add(2);
		list.errorfiles.add(3);
		// With all four rows marked, next from b.mp4 still lands on a.mp4.
		assertEquals("1 - a.mp4 00:01", press(list, R.id.next));
	}

	@Test
	public void randomDrawsEachOnceGoesBackAndSkipsTheLastRunsPlayed() throws Exception {
		// Songs only, so the four draws cover the whole list.
		AppHost.addSong("/sdcard/m/e.mp3", "Eee", "Art C", "Alb", 1, 3, 60000);
		AppHost.addSong("/sdcard/m/f.mp3", "Fee", "Art D", "Alb", 1, 4, 60000);
		// Random order plus noplay_last_played, over four songs, so the four draws must all
		// differ.
		VideoList list = open("M", "random", "S", "noplay_last_played", "S");
		List<String> drawn = new ArrayList<>();
		for (int i = 0; i < 4; i++)
			drawn.add(press(list, i == 0 ? R.id.play : R.id.next));
		assertEquals(drawn.toString(), 4, new HashSet<>(drawn).size());
		// Previous walks back through the draw history, and next after that replays draw 2 instead
		// of drawing anew.
		assertEquals(drawn.get(2), press(list, R.id.previous));
		assertEquals(drawn.get(1), press(list, R.id.previous));
		assertEquals(drawn.get(2), press(list, R.id.next));
		exit(list);

		// The history (drawn 0 and 1) was kept in the played table: the next run draws the others first.
		list = open("M");
		Set<String> next = new HashSet<>(List.of(press(list, R.id.play), press(list, R.id.next)));
		// Its first two draws are exactly the two songs that the first run did not reach.
		assertEquals(new HashSet<>(drawn.subList(2, 4)), next);
	}

	@Test
	public void resumeRestoresThePositionAndSeekSavedAtStopOnce() throws Exception {
		// With resume on, b.mp4 plays for about four seconds before stop saves the position and
		// seek.
		VideoList list = open("VM", "resume", "S");
		press(list, R.id.play);
		assertEquals("2 - b.mp4 00:01", press(list, R.id.next));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		list.findViewById(R.id.stop).performClick();
		AppHost.deliver();
		// Play resumes b.mp4 at the four seconds saved plus the one second of press, giving 00:05,
		// and seekTo is removed once used.
		assertEquals("2 - b.mp4 00:05", press(list, R.id.play));
		assertNull(db.getValue("seekTo"));
		assertEquals("3 - Cee 00:01", press(list, R.id.next));
		// Cee has run 00:01 plus one more second, so about two seconds are saved at exit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		exit(list);

		list = open("VM");
		// The new run resumes Cee at the two seconds saved plus one, giving 00:03, and the saved
		// position key is gone.
		assertEquals("3 - Cee 00:03", press(list, R.id.play));
		assertNull(db.getValue("position"));
	}

	@Test
	public void foregroundNotificationRenotifyAlarmAndThirdErrorStops() throws Exception {
		VideoList list = open("VM", "repeatEvery", "30");
		press(list, R.id.play);
		VideoService service = VideoService.istanza;
		// The foreground notification names the file that is playing and carries the ongoing flag.
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals("a.mp4", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(30000, alarm.getIntervalMs());
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// All notifications are cancelled first, so the count after the alarm fires shows that it
		// posts one again.
		nm.cancelAll();
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(nm).size());
		// Stop cancels the alarm and leaves no notification behind.
		list.findViewById(R.id.stop).performClick();
		AppHost.deliver();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf(nm).size());

		press(list, R.id.play);
		service = VideoService.istanza;
		// Each of the first two player errors moves on to the next row (1, then 2) and plays it;
		// next is a copy because the lambda needs an effectively final value.
		for (int i = 1; i < 3; i++) {
			int next = i;
			shadowOf(service.mPlayer).invokeErrorListener(1, 0);
			AppHost.waitFor(() -> VideoListService.istanza.position == next && VideoService.istanza.mState == VideoService.State.Playing);
		}
		// The third error makes the service stop itself, release its player and clear istanza.
		shadowOf(service.mPlayer).invokeErrorListener(1, 0);
		AppHost.deliver();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(service.mPlayer);
		assertNull(VideoService.istanza);
	}

	@Test
	public void aFileThatCannotBeOpenedIsSkippedAsAnError() throws Exception {
		// The shadow player throws IOException when given b.mp4's data source.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/v/b.mp4"), new IOException("unreadable"));
		VideoList list = open("VM");
		assertEquals("1 - a.mp4 00:01", press(list, R.id.play));
		// as on a device, preparing a player with no data source throws
		shadowOf(VideoService.istanza.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Next must skip the unreadable b.mp4 as an error and play row 3.
		assertEquals("3 - Cee 00:01", press(list, R.id.next));
	}

	@Test
	public void stopAfterFindingNothingToPlayEndsTheRenotifyAlarmAndTheAudioFocus() throws Exception {
		// A name filter that matches nothing leaves the list empty while repeatEvery is set.
		VideoList list = open("VM", "repeatEvery", "30", "filterName", "no such title");
		list.findViewById(R.id.play).performClick();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
		// Play still schedules one renotify alarm even though there is no row to play.
		AppHost.waitFor(() -> alarms.getScheduledAlarms().size() == 1);
		VideoService service = VideoService.istanza;
		list.findViewById(R.id.stop).performClick();
		AppHost.deliver();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// Stop removes the alarm and abandons audio focus, with the service as the listener.
		assertSame(service, shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE))
				.getLastAbandonedAudioFocusListener());
	}

	@Test
	public void settingsStoreReplacesKeepsOnePlayedRowAndUpgrades() throws Exception {
		db.putValue("Tipo", "V");
		db.putValue("Tipo", "M");
		// A second putValue for the same key replaces the first.
		assertEquals("M", db.getValue("Tipo"));
		assertNull(db.getValue("filterName"));
		db.addPlayed(7);
		db.addPlayed(7);
		// Adding the same played index twice keeps a single row.
		assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "played"));

		// A version-2 store keeps its random value and gains a working played table.
		db = storeOfVersion(2);
		assertEquals("N", db.getValue("random"));
		assertTrue(db.addPlayed(7) >= 0 && db.isPlayed(7));
		// from 3 the stored setting stays, and each default missing is added
		db = storeOfVersion(3);
		assertEquals("N", db.getValue("random"));
		assertEquals("S", db.getValue("startBack"));
		assertEquals("S", db.getValue("noplay_last_played"));
	}

	/** A store left by an older install: settings with random off, no played table. */
	DatabaseHelper storeOfVersion(int version) {
		// The open helper is closed before its file is deleted and rebuilt by hand.
		db.close();
		AppHost.app().deleteDatabase("mydatabase.db");
		SQLiteDatabase old = AppHost.app().openOrCreateDatabase("mydatabase.db", 0, null);
		old.execSQL("create table impostazioni (key text primary key, value text)");
		old.execSQL("insert into impostazioni values ('random', 'N')");
		// The new helper finds this SQLite version when it opens the file.
		old.setVersion(version);
		old.close();
		// The test then calls this helper's methods, which open the old file and upgrade it.
		return new DatabaseHelper(AppHost.app());
	}
}
