package it.nordavik.video2;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

/**
 * The folders that hold videos; picking one lists the videos in it.
 */
public class FolderList extends FilterList {
	public static FolderList istanza = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One at a time, so that altAll reaches the open one
		if (istanza != null)
			istanza.finish();
		istanza = this;
		showFolders(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openVideoList(this, "V", "filterFolder", (String) parent.getItemAtPosition(position));
	}

	@Override
	protected void onDestroy() {
		if (istanza == this)
			istanza = null;
		super.onDestroy();
	}
}
