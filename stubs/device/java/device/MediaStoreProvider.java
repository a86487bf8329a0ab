// Stands in for Android's MediaStore content provider (MediaProvider, authority "media"): the
// external audio media, albums, artists, genres, genre members, playlists and playlist members
// the app reads and writes, kept in an in-memory SQLite database under MediaStore's column names.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
	private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5, ARTIST_ID = 6,
			GENRES = 7, GENRE_ID = 8, GENRE_MEMBERS = 9, PLAYLISTS = 10, PLAYLIST_ID = 11,
			PLAYLIST_MEMBERS = 12, PLAYLIST_MEMBER_ID = 13;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String[] paths = {"audio/media", "audio/media/#", "audio/albums", "audio/albums/#", "audio/artists",
				"audio/artists/#", "audio/genres", "audio/genres/#", "audio/genres/#/members", "audio/playlists",
				"audio/playlists/#", "audio/playlists/#/members", "audio/playlists/#/members/#"};
		// Only the external volume is matched, so URIs under the internal volume give no match and
		// are refused like any other unknown path.
		for (int i = 0; i < paths.length; i++) MATCHER.addURI("media", "external/" + paths[i], i + 1);
	}
	// Tables read by query and written by insert/update/delete, per match code (genre members are read only).
	private static final String[] READ = {null, "audio", "audio", "album_view", "album_view", "artist_view",
			"artist_view", "genre_view", "genre_view", "genre_members", "playlists", "playlists",
			"playlist_members", "playlist_members"};
	private static final String[] WRITE = {null, "audio", "audio", "albums", "albums", "artists", "artists",
			"genres", "genres", null, "playlists", "playlists", "playlist_map", "playlist_map"};
	private static final String SONG_COLUMNS = "audio._data AS _data, audio.title AS title, audio.artist AS artist,"
			+ " audio.artist_id AS artist_id, audio.album AS album, audio.album_id AS album_id,"
			+ " audio.duration AS duration, audio.is_music AS is_music, audio.date_added AS date_added,"
			+ " audio.genre AS genre, audio.genre_id AS genre_id";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// The database lives only in memory, so everything entered is lost when the provider is
		// shut down, whereas the platform's provider keeps its tables on disk.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, artist TEXT,"
				+ " artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER, is_music INTEGER DEFAULT 1,"
				+ " date_added INTEGER, genre TEXT, genre_id INTEGER, is_ringtone INTEGER DEFAULT 0,"
				+ " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, artist TEXT, album_art TEXT)");
		db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT)");
		db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date_added INTEGER,"
				+ " date_modified INTEGER)");
		db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
				+ " audio_id INTEGER, play_order INTEGER)");
		// Albums, artists and genres show while they have songs, as MediaStore's do.
		db.execSQL("CREATE VIEW album_view AS SELECT albums._id AS _id, albums.album AS album, albums.artist AS artist,"
				+ " albums.album_art AS album_art, COUNT(audio._id) AS numsongs FROM albums"
				+ " JOIN audio ON audio.album_id = albums._id GROUP BY albums._id");
		db.execSQL("CREATE VIEW artist_view AS SELECT artists._id AS _id, artists.artist AS artist,"
				+ " COUNT(DISTINCT audio.album_id) AS number_of_albums, COUNT(audio._id) AS number_of_tracks"
				+ " FROM artists JOIN audio ON audio.artist_id = artists._id GROUP BY artists._id");
		db.execSQL("CREATE VIEW genre_view AS SELECT _id, name FROM genres"
				+ " WHERE EXISTS (SELECT 1 FROM audio WHERE audio.genre_id = genres._id)");
		db.execSQL("CREATE VIEW genre_members AS SELECT audio._id AS _id, audio._id AS audio_id, " + SONG_COLUMNS
				+ " FROM audio");
		db.execSQL("CREATE VIEW playlist_members AS SELECT playlist_map._id AS _id, playlist_map.audio_id AS audio_id,"
				+ " playlist_map.playlist_id AS playlist_id, playlist_map.play_order AS play_order, " + SONG_COLUMNS
				+ " FROM playlist_map JOIN audio ON audio._id = playlist_map.audio_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = MATCHER.match(uri);
		// An unmatched URI gives a null cursor here rather than an error.
		if (match < 0) return null;
		Cursor cursor = db.query(READ[match], projection, where(match, selection), args(uri, match, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		// Only songs, playlists and playlist members can be inserted, and any other URI gives
		// null.
		if (match != MEDIA && match != PLAYLISTS && match != PLAYLIST_MEMBERS) return null;
		values = new ContentValues(values);
		if (match == MEDIA) derive(values);
		if (match == PLAYLIST_MEMBERS) values.put("playlist_id", uri.getPathSegments().get(3));
		if (match != PLAYLIST_MEMBERS && !values.containsKey("date_added"))
			values.put("date_added", System.currentTimeMillis() / 1000);
		long id = db.insert(WRITE[match], null, values);
		if (id < 0) return null;
		Uri row = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		if (match < 0 || WRITE[match] == null) return 0;
		values = new ContentValues(values);
		if (match == MEDIA || match == MEDIA_ID) derive(values);
		int count = db.update(WRITE[match], values, where(match, selection), args(uri, match, selectionArgs));
		if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		if (match < 0 || WRITE[match] == null) return 0;
		int count = db.delete(WRITE[match], where(match, selection), args(uri, match, selectionArgs));
		// Like MediaStore, deleting a song takes it out of playlists; deleting a playlist drops its members.
		db.execSQL("DELETE FROM playlist_map WHERE audio_id NOT IN (SELECT _id FROM audio)"
				+ " OR playlist_id NOT IN (SELECT _id FROM playlists)");
		if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given for any URI, whereas the platform's provider names a directory or
		// item type for its audio URIs.
		return null;
	}

	/** The ids in the URI as a selection on their columns, followed by the caller's selection. */
	private static String where(int match, String selection) {
		String ids = match == GENRE_MEMBERS ? "genre_id = ?" : match == PLAYLIST_MEMBERS ? "playlist_id = ?"
				: match == PLAYLIST_MEMBER_ID ? "playlist_id = ? AND _id = ?"
				: match == MEDIA_ID || match == ALBUM_ID || match == ARTIST_ID || match == GENRE_ID
				|| match == PLAYLIST_ID ? "_id = ?" : null;
		return ids == null ? selection : DatabaseUtils.concatenateWhere(ids, selection);
	}

	private static String[] args(Uri uri, int match, String[] selectionArgs) {
		String id = uri.getLastPathSegment();
		String list = uri.getPathSegments().size() > 3 ? uri.getPathSegments().get(3) : null;
		String[] ids = match == PLAYLIST_MEMBER_ID ? new String[]{list, id}
				: match == GENRE_MEMBERS || match == PLAYLIST_MEMBERS ? new String[]{list}
				: where(match, null) != null ? new String[]{id} : null;
		return ids == null ? selectionArgs : selectionArgs == null ? ids : DatabaseUtils.appendSelectionArgs(ids, selectionArgs);
	}

	/** Fills artist_id, album_id and genre_id from the names, adding new artists, albums and genres. */
	private void derive(ContentValues values) {
		if (values.containsKey("artist")) values.put("artist_id", idOf("artists", "artist", values.getAsString("artist"), null));
		if (values.containsKey("album")) values.put("album_id", idOf("albums", "album", values.getAsString("album"), values.getAsString("artist")));
		if (values.containsKey("genre")) values.put("genre_id", idOf("genres", "name", values.getAsString("genre"), null));
	}

	/**
	 * Albums are found by their name alone, so two albums with the same title by different artists
	 * share one row and the artist stored is the first one seen, whereas the platform's provider
	 * keeps such albums apart.
	 */
	private synchronized long idOf(String table, String column, String name, String artist) {
		if (name == null) return 0;
		Cursor c = db.query(table, new String[]{"_id"}, column + " = ?", new String[]{name}, null, null, null);
		try {
			if (c.moveToFirst()) return c.getLong(0);
		} finally {
			c.close();
		}
		ContentValues row = new ContentValues();
		row.put(column, name);
		if (table.equals("albums")) row.put("artist", artist);
		return db.insert(table, null, row);
	}
}
