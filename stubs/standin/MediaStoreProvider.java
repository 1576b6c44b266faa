package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's media store (Android's media provider, which Robolectric lacks):
 * authority "media" over an SQLite table of videos and one of songs, with the album and artist
 * tables drawn from the songs. Tests and the start fill it through insert.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " duration INTEGER, date_added INTEGER)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " duration INTEGER, artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER,"
                + " is_music INTEGER DEFAULT 1, date_added INTEGER)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, COUNT(*) AS numsongs"
                + " FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio GROUP BY artist_id");
        return true;
    }

    /** The table a content URI names: external/video/media, external/audio/media, .../albums, .../artists. */
    private static String table(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith("/external/video/media")) return "video";
        if (path.startsWith("/external/audio/media")) return "audio";
        if (path.startsWith("/external/audio/albums")) return "albums";
        if (path.startsWith("/external/audio/artists")) return "artists";
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // Videos and songs share one id sequence, as in the media store's files table.
        row.put("_id", DatabaseUtils.longForQuery(db,
                "SELECT 1 + MAX((SELECT IFNULL(MAX(_id), 0) FROM video), (SELECT IFNULL(MAX(_id), 0) FROM audio))", null));
        if (row.containsKey("artist") && !row.containsKey("artist_key"))
            row.put("artist_key", row.getAsString("artist").toLowerCase());
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
