/*
 * Lists the names of all playlists in the MediaStore, sorted by name, and adds the song ID passed
 * in the intent to whichever playlist the user taps. It does this by calling
 * Utilities.writePlaylist with its last flag set to true, the same flag CreatePlayList uses when
 * editing an existing playlist. The query cursor stays open while the activity lives, because a
 * tap looks up its playlist name by row position. The cursor is closed in onDestroy.
 */
package com.dravenor.proMusicPlayer;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravenor.pro.music.player.R;

import java.util.ArrayList;

public class AddToPlaylist extends ListActivity {
	/**
	 * Intent extra key under which the caller passes the ID of the song to add.
	 */
	String SELECTED_SONG_ID_TO_PLAYLIST = "com.player.anyplayer.songToPlaylist";
	/**
	 * Stays -1 when the caller passes no song ID, and is then written as "-1".
	 */
	int songId = -1;
	/**
	 * Kept open after onCreate so that a click can read the row at its position.
	 */
	Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature requested after the content is
		// set throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.playlist_list);
		ArrayList<String> searchResults = new ArrayList<String>();

		Intent intent = getIntent();
		songId = intent.getIntExtra(SELECTED_SONG_ID_TO_PLAYLIST, -1);

		String[] projection = { "name" };
		cursor = getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				projection, null, null, "name");

		// One list entry per cursor row, in cursor order, so a list position is also a valid
		// cursor position in onListItemClick.
		while (cursor.moveToNext()) {
			searchResults.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		}

		ArrayAdapter<String> songList = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                searchResults);

		setListAdapter(songList);
	}

	@Override
	public void onDestroy() {
		// Close the cursor
		cursor.close();
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// Move cursor to the selected item
		if (cursor.moveToPosition(position)) {
			String playListName = cursor.getString(cursor
					.getColumnIndex("name"));
			
			Utilities util = new Utilities();
			ArrayList<String> newEntry = new ArrayList<String>();
			// The ID is turned into a string because writePlaylist takes a list of string IDs.
			newEntry.add(songId+"");
			util.writePlaylist(this, playListName, newEntry, true);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The up arrow just closes the screen without adding anything.
		if(id == android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
