/*
 * Tests play control from several sources: media-button broadcasts that reach the service through
 * the manifest receiver, the video list's on-screen buttons, key events dispatched to the list and
 * car screens, and audio focus changes. setUp stores startBack "S", adds three 60-second videos a,
 * b and c, clicks the home screen's "Videos" view and keeps the VideoList it opens along with its
 * rows. Most tests start row 0, drive one source, and then wait for VideoService.istanza and
 * VideoListService.istanza to reach the expected state. playing(pos) ties the list position to the
 * title, so position 1 must play b.mp4.
 */
package it.nordavik.video2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Headset and Bluetooth buttons (MusicIntentReceiver), and the VideoList screen's own controls and keys. */
@RunWith(RobolectricTestRunner.class)
public class MediaKeysTest {
	Application app;
	VideoList list;
	/**
	 * The list's row view; tests click row 0 through it and read back its selection.
	 */
	ListView rows;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		app = RuntimeEnvironment.getApplication();
		new DatabaseHelper(app).putValue("startBack", "S");
		for (String n : new String[] { "a", "b", "c" })
			AppHost.addVideo("/sdcard/" + n + ".mp4", 60000);
		ArrayList<View> videos = new ArrayList<>();
		// The home screen's Videos button is found by its text and clicked, rather than opened
		// through openFrom.
		AppHost.launch().getWindow().getDecorView().findViewsWithText(videos, "Videos", View.FIND_VIEWS_WITH_TEXT);
		videos.get(0).performClick();
		list = (VideoList) AppHost.deliver();
		rows = list.findViewById(R.id.PhoneVideoList);
	}

	/** Waits until the list plays row pos. */
	void playing(int pos) throws Exception {
		// Waits until the service is playing and the list position equals pos, then checks the
		// title; pos 2 expects "c.mp4".
		AppHost.waitFor(() -> VideoService.istanza != null && VideoService.istanza.mState == VideoService.State.Playing
				&& VideoListService.istanza.position == pos);
		assertEquals("abc".charAt(pos) + ".mp4", VideoService.istanza.title);
	}

	void state(VideoService.State s) throws Exception {
		AppHost.waitFor(() -> VideoService.istanza.mState == s);
	}

	void press(int key, int action) {
		// Sent as an app-wide broadcast, so the event reaches whichever receiver is registered for
		// ACTION_MEDIA_BUTTON.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
	}

	void press(int key) {
		// A lone key-down event, with no matching key-up.
		press(key, KeyEvent.ACTION_DOWN);
	}

	void startRow0() throws Exception {
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		playing(0);
	}

	void click(int id) {
		list.findViewById(id).performClick();
	}

	int icon(int id) {
		// Reads which drawable resource the button's image was created from, so the tests can
		// check icon swaps.
		return shadowOf(((ImageButton) list.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playPauseKeysReachTheServiceThroughTheManifestReceiver() throws Exception {
		startRow0();
		// The first receiver that matches ACTION_MEDIA_BUTTON must be MusicIntentReceiver.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON)).get(0) instanceof MusicIntentReceiver);
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		state(VideoService.State.Paused);
		// The headset hook works as a play/pause toggle, so here it resumes.
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		state(VideoService.State.Playing);
		press(KeyEvent.KEYCODE_MEDIA_PAUSE);
		state(VideoService.State.Paused);
		press(KeyEvent.KEYCODE_MEDIA_PLAY);
		state(VideoService.State.Playing);
		press(KeyEvent.KEYCODE_MEDIA_STOP);
		// Stop ends the player service, and exactly one service stays in AppHost's record.
		AppHost.waitFor(() -> VideoService.istanza == null && AppHost.services.size() == 1);
	}

	@Test
	public void nextAndPreviousKeysMoveInTheList() throws Exception {
		startRow0();
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		playing(1);
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		playing(0);
	}

	@Test
	public void keyReleaseAloneDoesNothing() throws Exception {
		startRow0();
		// Only a key-up is sent; the main looper is idled so that any reaction would have run
		// before the checks.
		press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		// The release started no service, and row 0 keeps playing.
		assertNull(shadowOf(app).peekNextStartedService());
		playing(0);
	}

	@Test
	public void listControls() throws Exception {
		// With nothing playing, Play starts row 0; a second press pauses, and the button shows the
		// play icon.
		click(R.id.play);
		playing(0);
		click(R.id.play);
		state(VideoService.State.Paused);
		assertEquals(R.drawable.play, icon(R.id.play));
		click(R.id.next);
		playing(1);
		click(R.id.previous);
		playing(0);
		// Repeat flips the list service's repeat flag and swaps in the repeat_on icon.
		click(R.id.repeat);
		assertTrue(VideoListService.istanza.repeat);
		assertEquals(R.drawable.repeat_on, icon(R.id.repeat));
		// After the selection moves to row 2, go_current must bring it back to row 0, the row that
		// is playing.
		rows.setSelection(2);
		click(R.id.go_current);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows.getSelectedItemPosition());
		click(R.id.go_to_car);
		assertTrue(AppHost.deliver() instanceof BiggerPlayer);
		// Stop clears the player service and resets the play icon.
		click(R.id.stop);
		AppHost.waitFor(() -> VideoService.istanza == null);
		assertEquals(R.drawable.play, icon(R.id.play));
	}

	/** A press as Android dispatches it, key down then key up; returns how many service requests it sent. */
	int keyPress(Activity screen, int key) {
		// The started-service record is cleared first, so the count covers this one press only.
		shadowOf(app).clearStartedServices();
		// Both key down and key up are dispatched, so a screen that acted on each would count two
		// requests.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		return shadowOf(app).getAllStartedServices().size();
	}

	@Test
	public void hardwareKeysActOncePerPressOnlyWithoutService() throws Exception {
		click(R.id.go_to_car);
		BiggerPlayer car = (BiggerPlayer) AppHost.deliver();
		// On both screens, with nothing playing, stop, next and previous each send exactly one
		// service request per press.
		for (Activity screen : new Activity[] { list, car })
			for (int key : new int[] { KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS })
				assertEquals(1, keyPress(screen, key));
		assertEquals(1, keyPress(list, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		playing(0);
		// Once playback runs, next pressed on the list sends no service request.
		assertEquals(0, keyPress(list, KeyEvent.KEYCODE_MEDIA_NEXT));
		click(R.id.stop);
		AppHost.waitFor(() -> VideoService.istanza == null);
		// the car screen asks to toggle, then to play
		assertEquals(2, keyPress(car, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		playing(0);
	}

	@Test
	public void audioFocusLossPausesAndItsReturnResumesOnlyWhatItPaused() throws Exception {
		startRow0();
		// The listener comes from the last audio focus request the service made, so the test can
		// deliver focus changes by hand.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		// A transient loss pauses playback, and the gain that follows resumes it.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		state(VideoService.State.Paused);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		state(VideoService.State.Playing);
		// This pause comes from the user, not from a focus loss.
		press(KeyEvent.KEYCODE_MEDIA_PAUSE);
		state(VideoService.State.Paused);
		// After the user's pause, a duckable loss followed by a gain must leave playback paused,
		// because focus loss did not cause the pause.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		AppHost.deliver();
		assertEquals(VideoService.State.Paused, VideoService.istanza.mState);
	}
}
