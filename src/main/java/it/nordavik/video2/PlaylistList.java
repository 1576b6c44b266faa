/*
 * Shows a search box above a list of YouTube playlists. SearchTask runs the search off the UI
 * thread: once on creation with the stored YoutubeSearch text, then on each editor action. Each
 * result cursor replaces the adapter's. Row thumbnails load asynchronously through VideoList's
 * thumbnail task. A tap reads the playlist id from the cursor row and opens VideoList with Tipo
 * "Y".
 */
package it.nordavik.video2;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * YouTube playlists: a search box, first holding the YoutubeSearch setting, searched off the UI
 * thread; picking a playlist lists its videos in VideoList.
 */
public class PlaylistList extends Activity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	public static PlaylistList istanza = null;
	EditText search;
	SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		istanza = this;
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		String text = db.getValue("YoutubeSearch");
		db.close();
		search = new EditText(this);
		search.setSingleLine();
		search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search.setText(text == null ? "" : text);
		search.setOnEditorActionListener(this);
		// The adapter starts with no cursor, and flag 0 disables auto-requery; _display_name,
		// artist, _count and Thumb fill the title, artist, size and icon views.
		adapter = new SimpleCursorAdapter(this, R.layout.listitem_music, null,
				new String[] { "_display_name", "artist", "_count", "Thumb" },
				new int[] { R.id.txtTitle, R.id.artist, R.id.txtSize, R.id.imgIcon }, 0) {
			// Because ids are row positions, onItemClick ignores its id argument and reads the
			// real id from the cursor at that position.
			@Override
			public long getItemId(int position) {
				// the _id column holds the playlist ids, which are not numbers
				return position;
			}

			// The Thumb column's text arrives as url; clearing the image first stops a recycled
			// row from showing the previous row's picture while the task loads.
			@Override
			public void setViewImage(ImageView v, String url) {
				v.setImageBitmap(null);
				VideoList.ThumbnailURLHolder holder = new VideoList.ThumbnailURLHolder();
				holder.url = url;
				holder.thumbnail = v;
				new VideoList.ThumbnailURLTask(holder).execute();
			}
		};
		ListView list = new ListView(this);
		list.setId(R.id.listView1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(search);
		// Height 0 with weight 1 gives the list all the space below the search box.
		layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		// The first search runs straight away with the stored text, which may be empty.
		new SearchTask().execute(search.getText().toString());
	}

	/**
	 * Every editor action starts a search, not only IME_ACTION_SEARCH; returning true marks the
	 * action as handled.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		new SearchTask().execute(search.getText().toString());
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor c = adapter.getCursor();
		// The adapter moves this same cursor when it binds rows, so it is positioned explicitly
		// before the read.
		c.moveToPosition(position);
		FilterList.openVideoList(this, "Y", "YoutubePlaylistId", c.getString(c.getColumnIndex("_id")));
	}

	private class SearchTask extends AsyncTask<String, Void, Cursor> {
		@Override
		protected Cursor doInBackground(String... text) {
			return new Youtube(getApplicationContext()).searchPlaylist(text[0], 1);
		}

		@Override
		protected void onPostExecute(Cursor c) {
			// A null result keeps the current list; changeCursor closes the cursor it replaces.
			if (c != null)
				adapter.changeCursor(c);
		}
	}

	@Override
	protected void onDestroy() {
		istanza = null;
		super.onDestroy();
	}
}
