package it.nordavik.video2;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

/**
 * The artists of the media store with their album and song counts; picking one lists their songs.
 */
public class ArtistList extends FilterList {
	public static ArtistList istanza = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One at a time, so that altAll reaches the open one
		if (istanza != null)
			istanza.finish();
		istanza = this;
		String[] columns = { MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
				MediaStore.Audio.Artists.NUMBER_OF_TRACKS };
		list.setAdapter(new SimpleCursorAdapter(this, R.layout.listitem_artist,
				getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Artists._ID, columns[0], columns[1], columns[2] }, null, null,
						MediaStore.Audio.Artists.ARTIST),
				columns, new int[] { R.id.textView1, R.id.Albums, R.id.Songs }));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openVideoList(this, "M", "ArtistId", "" + id, "AlbumId", "filterFolderMusic");
	}

	@Override
	protected void onDestroy() {
		if (istanza == this)
			istanza = null;
		super.onDestroy();
	}
}
