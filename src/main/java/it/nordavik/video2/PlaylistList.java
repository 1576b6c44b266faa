package it.nordavik.video2;

import android.app.Activity;
import android.os.Bundle;

/**
 * YouTube playlists search (in progress: see its issue).
 */
public class PlaylistList extends Activity {
	public static PlaylistList istanza = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		istanza = this;
	}

	@Override
	protected void onDestroy() {
		istanza = null;
		super.onDestroy();
	}
}
