/*
 * Lists the media store's albums, sorted by name, with one text line per row. Only one instance is
 * open at a time, tracked in istanza. A tap stores that album's id as the music filter and opens
 * VideoList with Tipo "M".
 */
package it.nordavik.video2;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

/**
 * The albums of the media store; picking one lists its songs.
 */
public class AlbumList extends FilterList {
	public static AlbumList istanza = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One at a time, so that altAll reaches the open one
		if (istanza != null)
			istanza.finish();
		istanza = this;
		// _ID is queried but not shown: the cursor adapter needs the _id column, and its value
		// reaches onItemClick as id.
		list.setAdapter(new SimpleCursorAdapter(this, R.layout.simple_item_text,
				getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM }, null, null,
						MediaStore.Audio.Albums.ALBUM),
				new String[] { MediaStore.Audio.Albums.ALBUM }, new int[] { R.id.textView1 }));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing ArtistId and filterFolderMusic leaves the album as the only music filter;
		// tapping album 7 stores AlbumId "7".
		openVideoList(this, "M", "AlbumId", "" + id, "ArtistId", "filterFolderMusic");
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced this one, so only its own reference is
		// cleared.
		if (istanza == this)
			istanza = null;
		super.onDestroy();
	}
}
