package it.nordavik.video2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.TreeSet;

/**
 * The list screens that choose what VideoList shows: a pick stores the filter, Tipo and doSearch,
 * then opens VideoList.
 */
abstract class FilterList extends Activity implements AdapterView.OnItemClickListener {
	ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ListView(this);
		list.setId(R.id.listView1);
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	/**
	 * Stores key=value (when key is given) after deleting the cleared keys, then opens VideoList
	 * with that Tipo and a new search.
	 */
	static void openVideoList(Activity from, String tipo, String key, String value, String... cleared) {
		DatabaseHelper db = new DatabaseHelper(from.getApplicationContext());
		for (String k : cleared)
			db.deleteValue(k);
		if (key != null)
			db.putValue(key, value);
		db.putValue("Tipo", tipo);
		db.putValue("doSearch", "S");
		db.close();
		from.startActivity(new Intent(from, VideoList.class));
	}

	/**
	 * Lists the folders that hold the files of a media table.
	 */
	void showFolders(Uri media) {
		TreeSet<String> folders = new TreeSet<String>();
		Cursor c = getContentResolver().query(media, new String[] { "_data" }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				String path = c.getString(0);
				if (path != null && path.lastIndexOf('/') > 0)
					folders.add(path.substring(0, path.lastIndexOf('/')));
			}
			c.close();
		}
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_item_text, folders.toArray(new String[0])));
	}
}
