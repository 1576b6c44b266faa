package it.nordavik.video2;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

/**
 * The folders that hold songs; picking one lists the songs in it.
 */
public class FolderMusicList extends FilterList {
	public static FolderMusicList istanza = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One at a time, so that altAll reaches the open one
		if (istanza != null)
			istanza.finish();
		istanza = this;
		showFolders(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openVideoList(this, "M", "filterFolderMusic", (String) parent.getItemAtPosition(position), "AlbumId",
				"ArtistId");
	}

	@Override
	protected void onDestroy() {
		if (istanza == this)
			istanza = null;
		super.onDestroy();
	}
}
