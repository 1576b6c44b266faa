/*
 * Tests screen behaviour outside the playlist rules: name and folder search on the video list, the
 * car screen and its orientation, the UpdateSong broadcast, the ad banner's daily hiding, the rate
 * prompt, and fullscreen on the YouTube surface. Each test resets the app through AppHost and
 * keeps a DatabaseHelper for reading and writing settings. menu reaches a screen's popup by
 * clicking the last view in the row that holds the play button, then calls the popup's listener
 * with the chosen item. search uses menu to open a dialog, types into it, and returns the list's
 * text. fullscreen hands the web chrome client a container holding a focused VideoView, and hidden
 * counts each call of the exit callback passed with it.
 */
package it.nordavik.video2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	DatabaseHelper db;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		db = new DatabaseHelper(AppHost.app());
	}

	/** Clicks the screen's menu button and picks an item of the popup it shows. */
	static void menu(Activity a, int item) {
		// The menu button is taken to be the last child of the row that holds the play button.
		ViewGroup row = (ViewGroup) a.findViewById(R.id.play).getParent();
		row.getChildAt(row.getChildCount() - 1).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The item goes straight to the popup's listener instead of being clicked in a shown menu.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	static String search(VideoList list, int item, String text) throws Exception {
		menu(list, item);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		// Confirming runs the search, and AppHost.deliver runs before the list's text is read.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.deliver();
		return AppHost.texts(list.videolist);
	}

	@Test
	public void listShowsVideosAndSearchesByNameAndFolder() throws Exception {
		AppHost.addVideo("/sdcard/Movies/beta.mp4", 3725000);
		AppHost.addVideo("/sdcard/Clips/alpha.mp4", 65000);
		VideoList list = (VideoList) AppHost.openFrom(AppHost.launch(), "V");
		// Durations in milliseconds show as mm:ss or h:mm:ss: 65000 is 01:05 and 3725000 is
		// 1:02:05. alpha is listed first although it was added second.
		String all = "1 - alpha.mp4\n01:05\n2 - beta.mp4\n1:02:05\n";
		assertEquals(all, AppHost.texts(list.videolist));
		assertEquals("1 - beta.mp4\n1:02:05\n", search(list, R.id.ID_MENU_SEARCH, "bet"));
		// the folder search keeps the name searched before
		assertEquals("", search(list, R.id.ID_MENU_SEARCH_FOLDER, "Clips"));
		// Clearing the name leaves only the folder filter, which matches alpha in Clips.
		assertEquals("1 - alpha.mp4\n01:05\n", search(list, R.id.ID_MENU_SEARCH, ""));
		// Clearing the folder as well brings back the full list.
		assertEquals(all, search(list, R.id.ID_MENU_SEARCH_FOLDER, ""));
	}

	@Test
	public void carModeAndUpdateShowWhatPlaysAndExitStopsAll() throws Exception {
		AppHost.addSong("/sdcard/Music/song.mp3", "Song", "Artist", "Album", 1, 1, 3725000);
		db.putValue("startBack", "S");
		Activity home = AppHost.launch();
		VideoList list = (VideoList) AppHost.openFrom(home, "M");
		list.videolist.performItemClick(list.videolist.getChildAt(0), 0, 0);
		AppHost.waitFor(() -> VideoService.istanza != null && VideoService.istanza.mState == VideoService.State.Playing);
		list.findViewById(R.id.go_to_car).performClick();
		BiggerPlayer car = (BiggerPlayer) AppHost.deliver();
		// Without ReverseLandscape, the car screen asks for plain landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, car.getRequestedOrientation());
		TextView title = list.findViewById(R.id.songTitle);
		// The list's title stays empty until an update arrives.
		assertEquals("", title.getText().toString());
		// Sending UpdateSong fills in the list title and the car screen's title, artist, album and
		// elapsed/total time.
		AppHost.app().sendBroadcast(new Intent(AppHost.app(), UpdateSong.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 - Song", title.getText().toString());
		assertTrue(AppHost.texts(car.getWindow().getDecorView()).contains("Song\nArtist\nAlbum\n00:00/1:02:05\n"));

		db.putValue("ReverseLandscape", "S");
		// With ReverseLandscape stored, a new car screen asks for reverse landscape and the old
		// one finishes.
		list.findViewById(R.id.go_to_car).performClick();
		BiggerPlayer reverse = (BiggerPlayer) AppHost.deliver();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, reverse.getRequestedOrientation());
		assertTrue(car.isFinishing());
		// the finished screen is destroyed after the new one registered itself
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(car);
		// Destroying the old car screen must not clear BiggerPlayer.istanza, which now points at
		// the new screen.
		assertSame(reverse, BiggerPlayer.istanza);

		// Exit from the car screen's menu stops the player, leaves no service, and finishes home,
		// the list and the car screen.
		menu(reverse, R.id.ID_MENU_EXIT);
		AppHost.deliver();
		assertNull(VideoService.istanza);
		assertTrue(AppHost.services.isEmpty());
		assertTrue(home.isFinishing() && list.isFinishing() && reverse.isFinishing());
	}

	@Test
	public void bannerClickHidesAdsForTheDay() throws Exception {
		Activity home = AppHost.launch();
		VideoList list = (VideoList) AppHost.openFrom(home, "V");
		View ad = list.findViewById(R.id.banner);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("Ad", ((TextView) ad).getText().toString());
		// Clicking the banner hides it and stores today's day of the month in noAds; a list opened
		// afterwards has no banner.
		ad.performClick();
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals("" + day, db.getValue("noAds"));
		assertNull(AppHost.openFrom(home, "V").findViewById(R.id.banner));

		// day % 28 + 1 never equals today: day 5 gives 6, day 28 gives 1, day 31 gives 4.
		db.putValue("noAds", "" + (day % 28 + 1));
		ShadowToast.reset();
		list.findViewById(R.id.go_to_car).performClick();
		Activity car = AppHost.deliver();
		// A stored day other than today brings the banner back on the car screen, clears noAds and
		// shows the clickbanner toast.
		assertEquals(View.VISIBLE, car.findViewById(R.id.banner).getVisibility());
		assertNull(db.getValue("noAds"));
		assertEquals(car.getString(R.string.clickbanner), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ratePromptAfterSevenDaysAndTenLaunches() throws Exception {
		// first_launch is set seven days and one minute in the past: (7 × 24 × 60 + 1) × 60000 ms.
		AppHost.app().getSharedPreferences("apprate", 0).edit()
				.putLong("first_launch", System.currentTimeMillis() - (7 * 24 * 60 + 1) * 60000L).commit();
		Activity home = AppHost.launch();
		// The first nine list openings after launch show no dialog; the tenth shows the rate
		// prompt.
		for (int i = 1; i < 10; i++) {
			AppHost.openFrom(home, "V");
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		AppHost.openFrom(home, "V");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(home.getString(R.string.rate_title), shadowOf(d).getTitle().toString());
		// Once shown, the prompt does not come back on the next opening.
		ShadowAlertDialog.reset();
		AppHost.openFrom(home, "V");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void youtubeSurfaceLoadsTheVideoIdGivenAndComesBackFromFullscreen() throws Exception {
		// The path extra is the video id placed in the embed URL the web view loads.
		AppHost.app().startActivity(new Intent(AppHost.app(), YoutubeSurface.class).putExtra("path", "Ab_12")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		Activity surface = AppHost.deliver();
		WebView web = surface.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("//www.youtube.com/embed/Ab_12?"));

		// the user leaves fullscreen, then a fullscreen video fails
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		VideoView video = fullscreen(surface, chrome);
		// Leaving fullscreen makes the main layout visible again.
		chrome.onHideCustomView();
		assertEquals(View.VISIBLE, surface.findViewById(R.id.mainLayout).getVisibility());
		video = fullscreen(surface, chrome);
		// A video error in fullscreen also restores the main layout, and by then the callback has
		// run twice across the two exits.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		assertEquals(View.VISIBLE, surface.findViewById(R.id.mainLayout).getVisibility());
		assertEquals(2, hidden[0]);
	}

	/**
	 * An array so that the callback lambda can increment it; it counts calls of the fullscreen
	 * exit callback.
	 */
	final int[] hidden = { 0 };

	/** Shows fullscreen as the web view does: a container whose focused child is the video. */
	VideoView fullscreen(Activity surface, WebChromeClient chrome) {
		FrameLayout container = new FrameLayout(surface);
		VideoView video = new VideoView(surface);
		container.addView(video);
		video.requestFocus();
		chrome.onShowCustomView(container, () -> hidden[0]++);
		// While fullscreen lasts, the main layout is no longer in the activity's view tree.
		assertNull(surface.findViewById(R.id.mainLayout));
		return video;
	}
}
