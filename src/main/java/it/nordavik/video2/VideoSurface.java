/*
 * Hosts the playback screen for VideoService. The surface's holder is handed to the running
 * service through the static istanza fields. A MediaController reads duration, position and state
 * directly from the service's player. Play, pause and new items go to the service as intents,
 * while previous and next call playNextSong directly, and each direct use checks the service for
 * null. On first creation the screen asks the service to add a holder, then either plays the item
 * in its extras or resumes.
 */
package it.nordavik.video2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;

/**
 * The video screen: hands its surface to VideoService and plays the item given in the "path" and
 * "title" extras, or the list. Music shows its album art (thumb) over the surface.
 */
public class VideoSurface extends Activity implements SurfaceHolder.Callback, MediaController.MediaPlayerControl {
	public static VideoSurface istanza = null;
	public SurfaceHolder holder = null;
	/**
	 * The view around the surface; VideoService sizes the video to it.
	 */
	public View surfaceContainer;
	public ImageView thumb;
	public MediaController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		istanza = this;
		setContentView(R.layout.videosurface_bgmp);
		surfaceContainer = findViewById(R.id.surface_container);
		thumb = (ImageView) findViewById(R.id.thumbnail);
		((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(this);
		mController = new MediaController(this);
		mController.setMediaPlayer(this);
		mController.setAnchorView(findViewById(R.id.controller_container));
		// setPrevNextListeners takes next first, so playNextSong(null, false) is next and
		// playNextSong(null, true) is previous.
		mController.setPrevNextListeners(new View.OnClickListener() {
			public void onClick(View v) {
				if (VideoService.istanza != null)
					VideoService.istanza.playNextSong(null, false);
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				if (VideoService.istanza != null)
					VideoService.istanza.playNextSong(null, true);
			}
		});
		surfaceContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mController.show();
			}
		});
		// A recreated screen (savedInstanceState non-null) sends none of these intents, so
		// playback isn't restarted.
		if (savedInstanceState == null) {
			startService(new Intent(VideoService.ADD_HOLDER));
			Bundle extras = getIntent().getExtras();
			// With a "path" extra, all extras, title included, go with ACTION_URL; otherwise
			// ACTION_PLAY plays the current list.
			if (extras != null && extras.getString("path") != null)
				startService(new Intent(VideoService.ACTION_URL).putExtras(extras));
			else
				startService(new Intent(VideoService.ACTION_PLAY));
		}
	}

	/**
	 * Gives the service this holder (null: playback goes on without a display).
	 */
	void attach(SurfaceHolder h) {
		// The holder is recorded even when no service is running, so onDestroy knows whether to
		// detach.
		holder = h;
		VideoService service = VideoService.istanza;
		if (service == null)
			return;
		try {
			// Without a player, the holder is only stored on the service.
			if (service.mPlayer != null)
				service.mPlayer.setDisplay(h);
		} catch (RuntimeException e) {
			// A display the player rejects is treated as none: the service gets null, and
			// background becomes true.
			h = null;
		}
		service.holder = h;
		// background is true exactly when no display is attached.
		service.background = h == null;
	}

	public void surfaceCreated(SurfaceHolder h) {
		attach(h);
	}

	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder h) {
		attach(null);
	}

	/**
	 * May be called off the UI thread, so the controller change is posted to it.
	 */
	public void setControllerEnable(final boolean enable) {
		runOnUiThread(new Runnable() {
			public void run() {
				mController.setEnabled(enable);
			}
		});
	}

	/**
	 * Shows the playing item's title and refreshes the controller.
	 */
	public void updateSong() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (VideoService.istanza != null)
					setTitle(VideoService.istanza.title);
				// Calling show() again refreshes the controller's position and buttons; a hidden
				// controller stays hidden.
				if (mController.isShowing())
					mController.show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// surfaceDestroyed may already have detached and nulled holder, in which case nothing is
		// repeated here.
		if (holder != null)
			attach(null);
		mController.hide();
		istanza = null;
		super.onDestroy();
	}

	public void start() {
		startService(new Intent(VideoService.ACTION_PLAY));
	}

	public void pause() {
		startService(new Intent(VideoService.ACTION_PAUSE));
	}

	/**
	 * A missing service, a missing player or a player in the wrong state all throw a
	 * RuntimeException, which is reported as 0.
	 */
	public int getDuration() {
		try {
			return VideoService.istanza.mPlayer.getDuration();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public int getCurrentPosition() {
		try {
			return VideoService.istanza.mPlayer.getCurrentPosition();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public void seekTo(int pos) {
		if (VideoService.istanza != null && VideoService.istanza.mPlayer != null)
			VideoService.istanza.mPlayer.seekTo(pos);
	}

	public boolean isPlaying() {
		// Any state other than State.Playing, or a missing service, reports false.
		return VideoService.istanza != null && VideoService.istanza.mState == VideoService.State.Playing;
	}

	public int getBufferPercentage() {
		return VideoService.istanza == null ? 0 : VideoService.istanza.mCurrentBufferPercentage;
	}

	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	/**
	 * Returns 0 when there is no service or player.
	 */
	public int getAudioSessionId() {
		return VideoService.istanza == null || VideoService.istanza.mPlayer == null ? 0
				: VideoService.istanza.mPlayer.getAudioSessionId();
	}
}
