/*
 * Keeps one integer type and an image blob per song id in a separate SQLite database.
 * SQLiteOpenHelper creates the table on first use. addImageEntry stores an entry only when
 * checkImageExist finds none for that id, so the first image stored for a song is the one kept.
 * getImageByteArray then turns the stored type into the bytes it returns.
 */
package com.dravenor.proMusicPlayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLControlsNew extends SQLiteOpenHelper {
	// Data base name
	private static final String DATABASE_NAME = "AnyPlayerDetails";
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Table Names
	private static final String DB_TABLE_IMAGE = "anyplayer_images";

	// Common COLUMN names
	private static final String KEY_SONG_ID = "images_song_id";
	private static final String KEY_SONG_IMAGE = "images_data";
	private static final String KEY_IMAGE_TYPE = "images_type";

	// Table Create Statements
	private static final String CREATE_TABLE_IMAGE = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_IMAGE
			+ "("
			+ KEY_SONG_ID
			+ " INTEGER,"
			+ KEY_IMAGE_TYPE
			+ " INTEGER,"
			+ KEY_SONG_IMAGE
			+ " BLOB" + ");";

	public SQLControlsNew(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE_IMAGE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// When DATABASE_VERSION is raised above the stored version, the table and all its images
		// are dropped and the table is recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_IMAGE);
		// create new tables
		onCreate(db);
	}

	public void addImageEntry(int songId, int imageType, byte[] currentImage)
			throws SQLiteException {
		// Only IllegalStateException is caught here, so a SQLiteException from opening the
		// database reaches the caller, as declared.
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_SONG_ID, songId);
			values.put(KEY_IMAGE_TYPE, imageType);
			values.put(KEY_SONG_IMAGE, currentImage);
			// When a row already exists for the id, the new values are discarded rather than
			// replacing it.
			if (!checkImageExist(songId + "")) {
				// insert row
				db.insert(DB_TABLE_IMAGE, null, values);
			}
		} catch (IllegalStateException e) {
		}
	}

	public byte[] getImageByteArray(String songID) {
		byte[] image = null;
		int type = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String[] columns = { KEY_IMAGE_TYPE, KEY_SONG_IMAGE };
			// songID is concatenated into the selection, so it must be numeric text; when several
			// rows match, only the first is read.
			cursor = db.query(DB_TABLE_IMAGE, columns, KEY_SONG_ID + " = "
					+ songID, null, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				type = cursor.getInt(0);
				// Types 20 and 30 return the stored blob, type 10 returns the bytes of the text
				// anyplayer_defaultcover, and any other type or no row returns null.
				if (type == 20 || type == 30)
					image = cursor.getBlob(1);
			}
			cursor.close();

			if (type == 10) {
				image = "anyplayer_defaultcover".getBytes();
			}
		} catch (IllegalStateException e) {
		} catch (SQLException e) {
		} catch (CursorIndexOutOfBoundsException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return image;
	}

	public boolean checkImageExist(String songID) {
		boolean exist = false;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String[] columns = { KEY_IMAGE_TYPE };
			Cursor cursor = db.query(DB_TABLE_IMAGE, columns, KEY_SONG_ID
					+ " = " + songID, null, null, null, null);
			cursor.moveToFirst();
			// An empty result leaves the cursor after the last row, so exist is true only when at
			// least one row matched.
			exist = !cursor.isAfterLast();
			cursor.close();
		} catch (IllegalStateException e) {
		}
		return exist;
	}

}
