package it.nordavik.video2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The home screen: opens the lists and the screens that filter them.
 */
public class MainActivity extends Activity {
	public static MainActivity istanza = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One at a time, so that altAll reaches the open one
		if (istanza != null)
			istanza.finish();
		istanza = this;
		setContentView(R.layout.main);
	}

	/**
	 * A list button: its tag is the Tipo; the filters chosen elsewhere are cleared.
	 */
	public void openList(View v) {
		FilterList.openVideoList(this, (String) v.getTag(), null, null, "filterFolder", "filterFolderMusic",
				"AlbumId", "ArtistId", "YoutubePlaylistId");
	}

	/**
	 * A filter button: its tag names the screen to open.
	 */
	public void openScreen(View v) {
		startActivity(new Intent().setClassName(this, getPackageName() + "." + v.getTag()));
	}

	@Override
	protected void onDestroy() {
		if (istanza == this)
			istanza = null;
		super.onDestroy();
	}
}
