/*
 * Stores play counts and favourite star ratings in two tables of a private SQLite database, keyed
 * by song id. Every read and write goes through openTable first, which reopens the shared dbGlob
 * handle when it is closed and creates the needed table. Calls may therefore follow
 * closeDBConnection in any order. SQLite errors, a null handle and a closed database are caught
 * and become a null cursor, false, zero or no change.
 */
package com.dravenor.proMusicPlayer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class SQLControls {
	/**
	 * Handle shared by all methods of this instance. It is null until the first openTable call and
	 * is reopened there after closeDBConnection.
	 */
	SQLiteDatabase dbGlob = null;

	/**
	 * table selects the tables: 0 = most played, 1 = favourites, 2 = both. It opens a handle in
	 * dbGlob only when this instance has none open.
	 */
	public void openTable(Context con, int table) {
		try {
			// While the handle is open it is reused, so repeated calls only run the CREATE TABLE
			// IF NOT EXISTS statements, which leave existing rows alone.
			if (dbGlob == null || !dbGlob.isOpen())
				dbGlob = con.openOrCreateDatabase("AnyPlayerPlayList",
						Context.MODE_PRIVATE, null);
			if (table == 0) {
				dbGlob.execSQL("CREATE TABLE IF NOT EXISTS MostPlayedSongsTrial"
						+ "(song_id INTEGER PRIMARY KEY,"
						+ "song_title TEXT,"
						+ " song_artist TEXT,"
						+ " song_duration VARCHAR,"
						+ " song_played INTEGER);");
			} else if (table == 1) {
				dbGlob.execSQL("CREATE TABLE IF NOT EXISTS FavoriteSongsTrial"
						+ "(fsong_id INTEGER PRIMARY KEY,"
						+ "fsong_title TEXT, fsong_artist TEXT, fsong_duration VARCHAR, fsong_stars INTEGER);");
			} else if (table == 2) {
				// Mode 2 creates both tables because deleteLine queries each of them.
				dbGlob.execSQL("CREATE TABLE IF NOT EXISTS MostPlayedSongsTrial"
						+ "(song_id INTEGER PRIMARY KEY,"
						+ "song_title TEXT,"
						+ " song_artist TEXT,"
						+ " song_duration VARCHAR,"
						+ " song_played INTEGER);");
				dbGlob.execSQL("CREATE TABLE IF NOT EXISTS FavoriteSongsTrial"
						+ "(fsong_id INTEGER PRIMARY KEY,"
						+ "fsong_title TEXT, fsong_artist TEXT, fsong_duration VARCHAR, fsong_stars INTEGER);");
			}
		} catch (SQLiteException e) {
		} catch (NullPointerException e) {
		} catch (IllegalStateException e) {
		}

	}

	/*
	 * readAllData: columns 0=song id | 1=song title | 2=song artist | 3=song
	 * duration | 4=song repeat or fav star
	 */
	public Cursor readAllData(Context context, int table) {
		openTable(context, table);
		Cursor c = null;
		// Only rows with a play count or star count above zero are returned, highest first, with
		// ties ordered by title. The caller owns the cursor and must close it.
		try {
			// Any other table value returns null, and so does a failed query.
			if (table == 0)
				c = dbGlob
						.rawQuery(
								"SELECT * FROM MostPlayedSongsTrial WHERE song_played>0 ORDER BY song_played DESC, song_title ASC",
								null);
			else if (table == 1)
				c = dbGlob
						.rawQuery(
								"SELECT * FROM FavoriteSongsTrial WHERE fsong_stars>0 ORDER BY fsong_stars DESC, fsong_title",
								null);
		} catch (SQLiteException ex) {
		} catch (NullPointerException e) {
		} catch (IllegalStateException e) {
		}
		return c;
	}

	public Cursor readOneLine(Context con, int table, int strID) {
		openTable(con, table);
		Cursor cl = null;
		try {
			// At most one row comes back because the id is the primary key. Any table other than 0
			// or 1 gives null, and the caller closes the cursor.
			if (table == 0)
				cl = dbGlob
						.rawQuery(
								"SELECT * FROM MostPlayedSongsTrial WHERE song_id='"
										+ strID + "'", null);
			else if (table == 1)
				cl = dbGlob
						.rawQuery(
								"SELECT * FROM FavoriteSongsTrial WHERE fsong_id='"
										+ strID + "'", null);
		} catch (SQLiteException ex) {
		} catch (NullPointerException e) {
		} catch (IllegalStateException e) {
		}
		return cl;
	}

	/*
	 * updateLine: String[] data0=song id data1=song title data2= song artist
	 * data3 = song duration data4=song repeat or fav star TODO what happen when
	 * update if star value is 0 or less
	 */
	public void updateLine(Context con, int table, String[] data) {
		openTable(con, table);
		Cursor c = null;
		try {
			if (table == 0)
				c = dbGlob.rawQuery(
						"SELECT song_id, song_played FROM MostPlayedSongsTrial WHERE song_id='"
								+ data[0] + "'", null);
			else if (table == 1)
				c = dbGlob.rawQuery(
						"SELECT fsong_id, fsong_stars FROM FavoriteSongsTrial WHERE fsong_id='"
								+ data[0] + "'", null);

			// A found row is changed in place, and a missing one is inserted instead.
			if (c.moveToFirst()) {
				if (table == 0) {
					// The stored play count is read as text and incremented, so a stored 4 becomes
					// 5; data[4] is not used for this table.
					String tes = String.valueOf(Integer.parseInt(c.getString(1)) + 1);
					dbGlob.execSQL("UPDATE MostPlayedSongsTrial SET song_played='"
							+ tes + "' WHERE song_id='" + data[0] + "'");
				} else if (table == 1) {
					// Stars are written only when data[4] differs from the stored value, so an
					// unchanged rating causes no write.
					if (Integer.parseInt(data[4]) != Integer.parseInt(c
							.getString(1))) {
						dbGlob.execSQL("UPDATE FavoriteSongsTrial SET fsong_stars='"
								+ data[4] + "' WHERE fsong_id='" + data[0] + "'");
					}
				}
			} else {
				// A new row starts with a play count of 1 for table 0, or with data[4] stars for
				// table 1.
				insertLine(con, table, data);
			}

		} catch (SQLiteException ex) {
		} catch (NullPointerException e) {
		} catch (IllegalStateException e) {
		} finally {
			// The lookup cursor is closed both after a successful update and after a swallowed
			// exception.
			if (c != null) c.close();
		}
	}

	public void closeDBConnection() {
		try {
			// After closing, the next openTable call sees the handle is not open and reopens it. A
			// call before any open is absorbed by the NullPointerException catch.
			dbGlob.close();
		} catch (SQLiteException ex) {
		} catch (NullPointerException e) {
		} catch (IllegalStateException e) {
		}
	}

	public boolean deleteLine(Context con, int caseID) {
		// return type true == lookup and delete ran | false == database error
		boolean combinedState = false;
		boolean ms = false;
		boolean fs = false;
		openTable(con, 2);
		try {
			Cursor c = dbGlob
					.rawQuery(
							"SELECT song_id, song_played FROM MostPlayedSongsTrial WHERE song_id='"
									+ caseID + "'", null);
			// Each table is checked on its own, and a delete runs only on a table that holds the
			// id.
			ms = c.moveToFirst();
			c.close();
			Cursor c1 = dbGlob
					.rawQuery(
							"SELECT fsong_id, fsong_stars FROM FavoriteSongsTrial WHERE fsong_id='"
									+ caseID + "'", null);
			fs = c1.moveToFirst();
			c1.close();
			if (ms)
				dbGlob.execSQL("DELETE FROM MostPlayedSongsTrial WHERE song_id='"
						+ caseID + "'");
			if (fs)
				dbGlob.execSQL("DELETE FROM FavoriteSongsTrial WHERE fsong_id='"
						+ caseID + "'");
			// This is reached even when neither table held the id, so true does not mean a row was
			// removed.
			combinedState = true;
		} catch (SQLiteException ex) {
		} catch (NullPointerException e) {
		} catch (IllegalStateException e) {
		}
		return combinedState;
	}

	public void insertLine(Context con, int table, String[] data) {
		openTable(con, table);
		// New play-count rows always start at 1, whatever data[4] holds.
		String tes = "1";
		// Inserting an id that already exists violates the primary key; the resulting
		// SQLiteException is caught and the stored row stays as it was.
		try {
			// values are bound so titles with quotes don't break the statement
			if (table == 0)
				dbGlob.execSQL("INSERT INTO MostPlayedSongsTrial VALUES(?,?,?,?,?);",
						new Object[] { data[0], data[1], data[2], data[3], tes });
			else if (table == 1)
				dbGlob.execSQL("INSERT INTO FavoriteSongsTrial VALUES(?,?,?,?,?);",
						new Object[] { data[0], data[1], data[2], data[3], data[4] });
		} catch (SQLiteException ex) {
		} catch (NullPointerException e) {
		} catch (IllegalStateException e) {
		}
	}

	public int numberOfStars(Context con, int table, int songID) {
		int stars = 0;
		try {
			Cursor c = readOneLine(con, table, songID);
			if (c != null) {
				if (c.moveToFirst()) {
					// Column 4 is fsong_stars in table 1 but song_played in table 0, so for table
					// 0 this returns the play count. No row or a failed lookup gives 0.
					stars = Integer.parseInt(c.getString(4));
				}
				c.close();
			}
		} catch (SQLiteException ex) {
		} catch (NullPointerException e) {
		} catch (IllegalStateException e) {
		}
		return stars;
	}

}
