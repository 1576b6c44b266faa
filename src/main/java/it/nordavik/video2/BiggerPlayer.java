/*
 * Runs a full-screen landscape player screen that sends commands to the playback services and
 * shows their state. Buttons, media keys and both menus become intents with it.nordavik.video2
 * actions passed to startService, or direct calls on the static istanza fields of VideoService and
 * VideoListService. When no playback service exists yet, the list screen's cursors and filters are
 * first copied into the list service. updateSong refreshes title, artist, album, seek bar and time
 * text on the UI thread. Settings read through DatabaseHelper choose the orientation and whether
 * the banner shows.
 */
package it.nordavik.video2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobfox.sdk.bannerads.Banner;

import java.util.Calendar;
import java.util.Vector;

public class BiggerPlayer extends Activity implements
		PopupMenu.OnMenuItemClickListener {
	/**
	 * Points at the live screen so other code can reach it; onCreate replaces it and onDestroy
	 * clears it only while it still points here.
	 */
	public static BiggerPlayer istanza = null;

	private final int ID_MENU_EXIT = 1;
	private final int ID_MENU_OPTION = 2;
	private final int ID_MENU_SEARCH = 3;
	private final int ID_MENU_SEARCH_FOLDER = 4;
	private final int ID_MENU_HOME = 5;
	private final int ID_MENU_LIST = 6;

	int lastChecked = 0;

	private ImageButton mVideo;
	private ImageButton mStop;
	private ImageButton mPlay;
	private ImageButton mPrevious;
	private ImageButton mNext;
	private ImageButton mPause;
	private ImageButton mRepeat;
	private ImageButton mGoCurrent;
	private TextView songTitle;
	private TextView timeLeft, mAlbum, mArtist;
	String lastId = null;
	private SeekBar seekBar;
	public Banner adView;

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		updateDisplay();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An older player screen that is still registered is finished before this one takes the
		// static reference, so the previous screen closes.
		if (istanza != null)
			istanza.finish();
		super.onCreate(savedInstanceState);

		istanza = this;

		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		String reverse = null;
		if (db != null)
			reverse = db.getValue("ReverseLandscape");
		// Only the stored value S, in any letter case, selects reverse landscape; a missing row,
		// where getValue returns null, or any other value gives normal landscape. Orientation and
		// the no-title feature are set before setContentView, because the window feature must be
		// requested before content is added.
		if (reverse != null && reverse.equalsIgnoreCase("S"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.player_big);

		songTitle = (TextView) findViewById(R.id.songTitle);
		timeLeft = (TextView) findViewById(R.id.timeLeft);
		mPlay = (ImageButton) findViewById(R.id.play);
		mStop = (ImageButton) findViewById(R.id.stop);
		mVideo = (ImageButton) findViewById(R.id.vedi_video);
		mAlbum = (TextView) findViewById(R.id.album);
		mArtist = (TextView) findViewById(R.id.artist);
		mPrevious = (ImageButton) findViewById(R.id.previous);
		mNext = (ImageButton) findViewById(R.id.next);
		mRepeat = (ImageButton) findViewById(R.id.repeat);
		seekBar = (SeekBar) findViewById(R.id.seekBar);

		// updateSong sets the seek bar's max to the track duration in milliseconds, so the
		// progress read when the finger lifts is a position in milliseconds that goes straight to
		// seekTo.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			boolean touch = false;

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is read on the UI thread and held in a final local, because the seek
				// runs on a new background thread that does not touch the view.
				final int progress = seekBar.getProgress();
				touch = true;
				if (VideoService.istanza != null
						&& VideoService.istanza.mPlayer != null && touch) {
					new Thread(new Runnable() {
						public void run() {
							VideoService.istanza.mPlayer.seekTo(progress);
						}
					}).start();
					touch = false;
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				touch = true;
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		// Shows the repeat flag kept by the list service; with no list service the icon stays as
		// the layout defines it.
		if (VideoListService.istanza != null) {
			if (VideoListService.istanza.repeat)
				mRepeat.setImageResource(R.drawable.repeat_big_on);
			else
				mRepeat.setImageResource(R.drawable.repeat_big);
		}
		adView = (Banner) findViewById(R.id.banner);
		adView.setInventoryHash("YOUR_MOBFOX_INVENTORY_HASH");
		adView.setAdspace_height(50);
		adView.setListener(new VideoAdListener(adView, getApplicationContext()));
		adView.load();
		// When this device's ANDROID_ID is in the test list, the banner is hidden and the noAds
		// check below never deletes its row.
		String android_id = Settings.Secure.getString(
				getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Vector<String> devices = new Vector<String>();
		devices.add("YOUR_TEST_DEVICE_ID");
		
		if (devices.contains(android_id))
			adView.setVisibility(View.GONE);
		if (db != null) {
			// noAds holds a day of the month. If it parses to today's day, the banner is hidden.
			// Otherwise the row is deleted and a toast is shown, so the banner stays. For example,
			// stored 14 on the 14th hides the banner, and on the 15th the row is removed. Text
			// that is not a number leaves dayAds at 0, which never equals a day of the month, so
			// the row is removed. On a test device the banner is hidden in every case.
			String noAdsValue = db.getValue("noAds");
			if (noAdsValue != null && !noAdsValue.equals("")) {
				Calendar ca = Calendar.getInstance();
				int day = ca.get(Calendar.DAY_OF_MONTH);
				int dayAds = 0;
				try {
					dayAds = Integer.parseInt(noAdsValue);
				} catch (NumberFormatException e) {
				}
				if (dayAds != day && !devices.contains(android_id)) {
					db.deleteValue("noAds");
					Toast.makeText(this, R.string.clickbanner,
							Toast.LENGTH_LONG).show();
				} else
					adView.setVisibility(View.GONE);
			}
			db.close();
		}
		// Flips the repeat flag on the list service and mirrors it on the icon; nothing happens
		// while no list service exists.
		mRepeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (VideoListService.istanza != null) {
					VideoListService.istanza.repeat = !VideoListService.istanza.repeat;
					if (VideoListService.istanza.repeat)
						mRepeat.setImageResource(R.drawable.repeat_big_on);
					else
						mRepeat.setImageResource(R.drawable.repeat_big);
				}

			}

		});
		mPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With a player that is playing, the button pauses and shows the play icon; in
				// every other case it sends PLAY and shows the pause icon.
				if (VideoService.istanza != null
						&& VideoService.istanza.mPlayer != null
						&& VideoService.istanza.mPlayer.isPlaying()) {
					startService(new Intent("it.nordavik.video2.action.PAUSE"));
					((ImageButton) view).setImageResource(R.drawable.play_big);
				} else {
					// First start with no playback service: the list service is reset to position
					// -1 and given the open list screen's cursors, error files and filters, so
					// PLAY starts from that list. If the list screen or the list service is
					// missing, PLAY is sent without this hand-off.
					if (VideoService.istanza == null
							&& VideoListService.istanza != null
							&& VideoList.istanza != null) {
						VideoListService.istanza.position = -1;
						VideoListService.istanza.videoCursor = VideoList.istanza.videoCursor;
						VideoListService.istanza.musicCursor = VideoList.istanza.musicCursor;
						VideoListService.istanza.errorfiles = VideoList.istanza.errorfiles;
						VideoListService.istanza.filterName = VideoList.istanza.filterName;
						VideoListService.istanza.filterFolder = VideoList.istanza.filterFolder;
						VideoListService.istanza.filterFolderMusic = VideoList.istanza.filterFolderMusic;
						startService(new Intent("it.nordavik.video2.action.PLAY"));
					} else
						startService(new Intent("it.nordavik.video2.action.PLAY"));
					((ImageButton) view).setImageResource(R.drawable.pause_big);
				}

			}

		});
		mPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same hand-off as the play button when no playback service exists.
				if (VideoService.istanza == null
						&& VideoListService.istanza != null
						&& VideoList.istanza != null) {
					VideoListService.istanza.position = -1;
					VideoListService.istanza.videoCursor = VideoList.istanza.videoCursor;
					VideoListService.istanza.musicCursor = VideoList.istanza.musicCursor;
					VideoListService.istanza.errorfiles = VideoList.istanza.errorfiles;
					VideoListService.istanza.filterName = VideoList.istanza.filterName;
					VideoListService.istanza.filterFolder = VideoList.istanza.filterFolder;
					VideoListService.istanza.filterFolderMusic = VideoList.istanza.filterFolderMusic;
					startService(new Intent("it.nordavik.video2.action.PLAY"));
					mPlay.setImageResource(R.drawable.pause_big);
				}
				// playNextSong runs only while a playback service exists; this handler passes
				// true, and the next-button handler passes false.
				if (VideoService.istanza != null)
					VideoService.istanza.playNextSong(null, true);

			}
		});
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (VideoService.istanza == null
						&& VideoListService.istanza != null
						&& VideoList.istanza != null) {
					VideoListService.istanza.position = -1;
					VideoListService.istanza.videoCursor = VideoList.istanza.videoCursor;
					VideoListService.istanza.musicCursor = VideoList.istanza.musicCursor;
					VideoListService.istanza.errorfiles = VideoList.istanza.errorfiles;
					VideoListService.istanza.filterName = VideoList.istanza.filterName;
					VideoListService.istanza.filterFolder = VideoList.istanza.filterFolder;
					VideoListService.istanza.filterFolderMusic = VideoList.istanza.filterFolderMusic;
					startService(new Intent("it.nordavik.video2.action.PLAY"));
					mPlay.setImageResource(R.drawable.pause_big);
				}
				if (VideoService.istanza != null)
					VideoService.istanza.playNextSong(null, false);
			}
		});
		mVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The video screen opens only while the player is playing; otherwise a short toast
				// is shown.
				if (VideoService.istanza != null
						&& VideoService.istanza.mPlayer != null
						&& VideoService.istanza.mPlayer.isPlaying()) {

					Intent myIntent = new Intent(BiggerPlayer.this,
							VideoSurface.class);
					startActivity(myIntent);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.onlyplaying, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends STOP even when no service is running, and resets the icon to play.
				startService(new Intent("it.nordavik.video2.action.STOP"));
				mPlay.setImageResource(R.drawable.play_big);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids come from the private constants; the exit item also gets shortcut 5 on numeric
		// keypads and x on full keyboards.
		menu.add(0, ID_MENU_HOME, 0, R.string.home).setIcon(
				R.drawable.home_menu);
		menu.add(0, ID_MENU_OPTION, 0, R.string.option).setIcon(
				R.drawable.option_menu);
		menu.add(0, ID_MENU_LIST, 0, R.string.golist).setIcon(
				R.drawable.list_menu);

		MenuItem itema = menu.add(0, ID_MENU_EXIT, 0, R.string.exitOption);
		itema.setIcon(R.drawable.quit_menu);
		itema.setShortcut('5', 'x');

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Exit ends playback and every registered screen through altAll, then finishes this one.
		// Unknown ids return false so default handling continues.
		if (item.getItemId() == ID_MENU_EXIT) {
			altAll();
			this.finish();
		} else if (item.getItemId() == ID_MENU_HOME) {
			startActivity(new Intent(this, MainActivity.class));
		}

		else if (item.getItemId() == ID_MENU_OPTION) {
			startActivity(new Intent(this, Option.class));

		} else if (item.getItemId() == ID_MENU_LIST) {
			startActivity(new Intent(this, VideoList.class));

		} else
			return false;
		return true;
	}

	public void updateDisplay() {
		if (VideoListService.istanza != null && VideoService.istanza != null
				&& VideoService.istanza.mPlayer != null
				&& VideoService.istanza.mState == VideoService.State.Playing) {

			mPlay.setImageResource(R.drawable.pause);

		}
	}

	public void updateSong() {
		// Posts to the UI thread so callers on other threads can use it. Any exception while
		// reading the player is printed, and the rest of that refresh is skipped.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (VideoListService.istanza != null
							&& VideoService.istanza != null
							&& VideoService.istanza.mPlayer != null
							&& VideoService.istanza.mState == VideoService.State.Playing) {
						// Music items show artist and album; for video both fields are cleared so
						// text from an earlier song does not stay.
						if (VideoListService.istanza.isMusic()) {
							if (mArtist != null)
								mArtist.setText(VideoListService.istanza
										.getArtist());
							if (mAlbum != null)
								mAlbum.setText(VideoListService.istanza
										.getAlbum());
						} else {
							if (mArtist != null)
								mArtist.setText("");
							if (mAlbum != null)
								mAlbum.setText("");
						}

						String title = VideoListService.istanza.getTitle();
						songTitle.setText(title);
						int tot = VideoService.istanza.mPlayer.getDuration();
						int durata = VideoService.istanza.mPlayer
								.getCurrentPosition();
						if (seekBar != null) {
							seekBar.setMax(tot);
							seekBar.setProgress(durata);
						}
						// Milliseconds are split into hours, minutes and seconds. Hours appear
						// only when nonzero, and minutes and seconds are padded to two digits.
						// Example: 3725000 ms is 3725 s, giving 1, 2 and 5, shown as 1:02:05;
						// 95000 ms gives 01:35.
						int ore, minuti, secondi;
						secondi = (durata / 1000) % 60;
						minuti = ((durata / 1000) / 60) % 60;
						ore = ((durata / 1000) / 60) / 60;
						String d = "";
						if (ore > 0)
							d += ore + ":";

						if (minuti < 10)
							d += "0";
						d += minuti + ":";
						if (secondi < 10)
							d += "0";
						d += secondi;
						String t = d;

						secondi = (tot / 1000) % 60;
						minuti = ((tot / 1000) / 60) % 60;
						ore = ((tot / 1000) / 60) / 60;
						d = "";
						if (ore > 0)
							d += ore + ":";

						if (minuti < 10)
							d += "0";
						d += minuti + ":";
						if (secondi < 10)
							d += "0";
						d += secondi;

						timeLeft.setText(t + "/" + d);

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		lastId = null;
		updateDisplay();
		// Sets the play button from the service state on every resume, since playback can change
		// while the screen is hidden.
		if (VideoService.istanza != null && VideoService.istanza.mPlayer != null
				&& VideoService.istanza.mState == VideoService.State.Playing) {

			mPlay.setImageResource(R.drawable.pause_big);
		} else {
			mPlay.setImageResource(R.drawable.play_big);
		}
		if (VideoListService.istanza != null) {
			if (VideoListService.istanza.repeat)
				mRepeat.setImageResource(R.drawable.repeat_big_on);
			else
				mRepeat.setImageResource(R.drawable.repeat_big);
		}

	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Static, so it works without a screen instance. It stops playback through
	 * processStopRequest(true), stops the list service and finishes each list screen whose static
	 * reference is set. It does not finish the player screen; the menu handlers do that after
	 * calling it.
	 */
	public static void altAll() {
		if (VideoService.istanza != null)
			VideoService.istanza.processStopRequest(true);
		if (VideoListService.istanza != null)
			VideoListService.istanza.stopSelf();
		if (AlbumList.istanza != null)
			AlbumList.istanza.finish();
		if (MainActivity.istanza != null)
			MainActivity.istanza.finish();
		if (ArtistList.istanza != null)
			ArtistList.istanza.finish();
		if (FolderList.istanza != null)
			FolderList.istanza.finish();
		if (PlaylistList.istanza != null)
			PlaylistList.istanza.finish();
		if (VideoList.istanza != null)
			VideoList.istanza.finish();
		if (FolderMusicList.istanza != null)
			FolderMusicList.istanza.finish();

	}

	public void onDestroy() {
		if (adView != null)
			adView.destroyDrawingCache();
		// A newer screen may already have registered itself
		if (istanza == this)
			istanza = null;
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		final int keyCode = event.getKeyCode();

		// Media keys are handled here only while no playback service exists. Keys that are handled
		// return true and are not passed on; every other case goes to the default dispatch. A press
		// comes as key down then key up, and only the down acts.
		if (VideoService.istanza == null) {
			// Handle key press here
			if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
					|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
					|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return result;

				// TOGGLE_PLAYBACK is sent first; the checks below then choose between PAUSE and
				// PLAY the same way the play button does.
				startService(new Intent("it.nordavik.video2.action.TOGGLE_PLAYBACK"));

				if (VideoService.istanza != null
						&& VideoService.istanza.mPlayer != null
						&& VideoService.istanza.mPlayer.isPlaying()) {
					startService(new Intent("it.nordavik.video2.action.PAUSE"));
					mPlay.setImageResource(R.drawable.play_big);
					return result;
				} else {
					if (VideoService.istanza == null
							&& VideoListService.istanza != null
							&& VideoList.istanza != null) {
						VideoListService.istanza.position = -1;
						VideoListService.istanza.videoCursor = VideoList.istanza.videoCursor;
						VideoListService.istanza.musicCursor = VideoList.istanza.musicCursor;
						VideoListService.istanza.errorfiles = VideoList.istanza.errorfiles;
						VideoListService.istanza.filterName = VideoList.istanza.filterName;
						VideoListService.istanza.filterFolder = VideoList.istanza.filterFolder;
						VideoListService.istanza.filterFolderMusic = VideoList.istanza.filterFolderMusic;
						startService(new Intent("it.nordavik.video2.action.PLAY"));
					} else
						startService(new Intent("it.nordavik.video2.action.PLAY"));
					mPlay.setImageResource(R.drawable.pause_big);
					return result;
				}

			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return result;
				startService(new Intent("it.nordavik.video2.action.STOP"));
				return result;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return result;
				startService(new Intent("it.nordavik.video2.action.SKIP"));
				return result;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return result;
				startService(new Intent("it.nordavik.video2.action.REWIND"));
				return result;
			}
		}

		result = super.dispatchKeyEvent(event);
		return result;
	}

	public void showPopup(View v) {

		// The popup is anchored to the given view and reports clicks to onMenuItemClick through
		// this activity.
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		popup.setOnMenuItemClickListener(this);

		// This activity implements OnMenuItemClickListener
		inflater.inflate(R.menu.biggerplayer, popup.getMenu());

		popup.show();

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Same actions as the options menu, matched on resource ids from the biggerplayer menu
		// file.
		if (item.getItemId() == R.id.ID_MENU_EXIT) {
			altAll();
			this.finish();
		} else if (item.getItemId() == R.id.ID_MENU_HOME) {
			startActivity(new Intent(this, MainActivity.class));
		} else if (item.getItemId() == R.id.ID_MENU_OPTION) {
			startActivity(new Intent(this, Option.class));
		} else if (item.getItemId() == R.id.ID_MENU_LIST) {
			startActivity(new Intent(this, VideoList.class));
		} else
			return false;
		return true;
	}

}
