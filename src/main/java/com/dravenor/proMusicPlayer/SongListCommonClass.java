package com.dravenor.proMusicPlayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenor.pro.music.player.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the song list screens (album, artist, genre, folder, playlist, queue): a header picture
 * and title over the songs. A tap plays the list from that song, the button plays it all, and the
 * chosen list goes back to the caller with result 200.
 */
public class SongListCommonClass extends AppCompatActivity implements OnItemClickInterface {
	/** Selection and its arguments for list 1 ("album_id=?" or "artist_id=?"); the genre id for list 2. */
	String where;
	/**
	 * Holds the arguments for the "?" placeholders in where, in order.
	 */
	String[] whereVal;
	String Album;
	/** Album of the listed songs, set by list 1; stays "" when there are none. */
	String AlbumID = "";
	/**
	 * Passed to the adapter with the rows. Set it before showSongs runs.
	 */
	int ListViewNumber;
	ArrayList<String> folderSong;
	/**
	 * playListID, playListSongNames and SongListArray stay index-aligned: entry i of each is the
	 * same row. removeRow and showSongs keep them so.
	 */
	ArrayList<Integer> playListID;
	/** One "id&_&=#title&_&=#artist&_&=#duration" line per song, for the play list file. */
	ArrayList<String> playListSongNames;
	ArrayList<HashMap<String, String>> SongListArray;
	SongListCommonAdaptor mAdapter;
	Context context;
	RecyclerView recyclerView;
	Utilities util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the inflated views take the theme.
		setTheme(((MyApp) getApplication()).getStyleID(50));
		setContentView(R.layout.activity_song_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		context = this;
		util = new Utilities();
		recyclerView = (RecyclerView) findViewById(R.id.songListRecyclerView);
		// Without this registration, long presses open no menu and onContextItemSelected never
		// runs.
		registerForContextMenu(recyclerView);
	}

	/**
	 * 1: the music matching where/whereVal; 2: the members of genre where. Both by title.
	 */
	public void setListViewOnTab(int tabNumber) {
		Cursor cursor;
		if (tabNumber == 1) {
			cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
							MediaStore.Audio.Media.ALBUM_ID},
					where, whereVal, MediaStore.Audio.Media.TITLE);
			// The rows are sorted by title, so the album comes from the first song by title. With
			// no rows, AlbumID stays "".
			if (cursor != null && cursor.moveToFirst()) {
				AlbumID = cursor.getString(4);
			}
		} else {
			// Throws NumberFormatException when where is not a numeric genre id.
			cursor = getContentResolver().query(
					MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(where)),
					new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID, MediaStore.Audio.Genres.Members.TITLE,
							MediaStore.Audio.Genres.Members.ARTIST, MediaStore.Audio.Genres.Members.DURATION},
					null, null, MediaStore.Audio.Genres.Members.TITLE);
		}
		showSongs(cursor, true);
	}

	/**
	 * Lists the cursor's rows (columns 0 id, 1 title, 2 artist, 3 duration, in milliseconds when
	 * durationInMs) and closes it.
	 */
	void showSongs(Cursor cursor, boolean durationInMs) {
		// New lists on each call, so reloading replaces the rows instead of adding to them.
		playListID = new ArrayList<Integer>();
		playListSongNames = new ArrayList<String>();
		SongListArray = new ArrayList<HashMap<String, String>>();
		if (cursor != null) {
			// Rewinds, because list 1 has already moved to the first row. Without this, the loop
			// would start at the second row.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String title = cursor.getString(1);
				String artist = cursor.getString(2);
				String duration = cursor.getString(3);
				if (durationInMs) {
					// Empty or null durations become "0" so milliSecondsToTimer can parse them,
					// e.g. "" → "0:00".
					if (duration == null || duration.trim().isEmpty()) {
						duration = "0";
					}
					duration = util.milliSecondsToTimer(duration);
				}
				HashMap<String, String> song = new HashMap<String, String>();
				song.put("song_title", title);
				song.put("song_artist", artist);
				song.put("song_duration", duration);
				SongListArray.add(song);
				// Ids must fit in an int. Otherwise parseInt throws and the screen does not load.
				playListID.add(Integer.parseInt(id));
				// Example: id 42, "Song", "Band", 205000 ms gives "42&_&=#Song&_&=#Band&_&=#3:25".
				// A null title is written as "null".
				playListSongNames.add(id + "&_&=#" + title + "&_&=#" + artist + "&_&=#" + duration);
			}
			cursor.close();
		}
		mAdapter = new SongListCommonAdaptor(context, SongListArray,
				((MyApp) context.getApplicationContext()).getPlayListTheme(), this, ListViewNumber);
		recyclerView.setAdapter(mAdapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
	}

	/**
	 * "-1" shows the default cover; an album id shows that album's picture, or the default when it
	 * has none.
	 */
	public void setAlbumArt(String albumId) {
		ImageView header = (ImageView) findViewById(R.id.songListHeaderImage);
		header.setImageResource(R.drawable.empty_thumnail_mini);
		if (!albumId.equals("-1")) {
			String albumArt = null;
			Cursor cursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Audio.Albums.ALBUM_ART},
					MediaStore.Audio.Albums._ID + "=?", new String[]{albumId}, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					albumArt = cursor.getString(0);
				}
				cursor.close();
			}
			if (albumArt != null) {
				new LoadBitmapBG(header).execute(albumArt);
			}
		}
	}

	public void setTitleOfDetailView(String title) {
		((TextView) findViewById(R.id.songListTitle)).setText(title);
	}

	/**
	 * The button plays the whole list from its first song.
	 */
	public void setFabButtonAction() {
		FloatingActionButton button = (FloatingActionButton) findViewById(R.id.fab);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Guards an empty list, where playFrom(0) would throw IndexOutOfBoundsException.
				if (!playListID.isEmpty()) {
					playFrom(0);
				}
			}
		});
	}

	@Override
	public void onItemClicked(View view, int position) {
		playFrom(position);
	}

	void playFrom(int position) {
		// The index is the row's place in the whole list, so playback goes on with the songs after
		// it.
		playSong(playListID.get(position), position, playListID, playListSongNames);
	}

	/**
	 * Plays the row's song alone.
	 */
	void playOne(int position) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(playListID.get(position));
		ArrayList<String> names = new ArrayList<String>();
		names.add(playListSongNames.get(position));
		// A one-song list, so the index is always 0.
		playSong(playListID.get(position), 0, ids, names);
	}

	/**
	 * Writes the names to the play list file (when given) and returns the list to the caller with
	 * result 200, then closes.
	 */
	public void playSong(Integer songId, Integer index, ArrayList<Integer> ids, ArrayList<String> names) {
		Intent in = new Intent(context, MainActivity.class);
		// "songIndex" carries the song id. The position goes in "songListIndex".
		in.putExtra("songIndex", songId.intValue());
		in.putExtra("songList", ids);
		in.putExtra("songListIndex", index.intValue());

		// With null names, the play list file is left as it was.
		if (names != null) {
			util.writeToFile(context, names);
		}

		// When this activity is hosted inside a parent activity, the result is set on the parent
		// so it reaches the caller.
		if (getParent() == null) {
			setResult(200, in);
		} else {
			getParent().setResult(200, in);
		}
		finish();
	}

	void addToQueue(int songId) {
		// The song is added to both the saved file and the running service's list, so they keep
		// the same order.
		util.appendToFile(context, songId);
		ProMusicPlayerMainService.get(context).addToSongList(songId);
	}

	/**
	 * Takes the row out of the lists and the screen.
	 */
	void removeRow(int position) {
		// Removed from both lists and the adapter, so the three stay index-aligned.
		playListID.remove(position);
		playListSongNames.remove(position);
		mAdapter.removeValue(position);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The adapter keeps the row last long-pressed or opened through its button.
		int position = mAdapter.getPosition();
		// Read before the switch, so position must be a valid row even for items that don't use
		// the id.
		int songId = playListID.get(position);

		switch (item.getItemId()) {
			case R.id.song_list_detail:
				util.songShowDetail(context, songId);
				return true;
			case R.id.song_list_play:
				playOne(position);
				return true;
			case R.id.song_list_play_all:
				playFrom(position);
				return true;
			case R.id.song_list_share:
				util.shareSong(context, songId, this);
				return true;
			case R.id.song_list_edit:
				String[] songDetails = util.returnSongLocationWithAlbumArtLoc(context, songId);
				try {
					Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(songDetails[0]));
					intent.putExtra("was_get_content_intent", false);
					// The editor is named explicitly, so no other app can take the ACTION_EDIT.
					// Its result comes back with request code 110.
					intent.setClassName("com.dravenor.pro.music.player", "com.dravenor.mp3Cutting.AnyPlayerCutterActivity");
					startActivityForResult(intent, 110);
				} catch (Exception e1) {
					// Any failure is only logged, and the item still counts as handled.
					Log.e("Ringdroid", "Couldn't start editor");
				}
				return true;
			case R.id.song_list_delete:
				setDeleteMenu(songId, position);
				return true;
			case R.id.song_list_add_queue:
				addToQueue(songId);
				return true;
			case R.id.song_list_add_playlist:
				util.songAddToPlaylist(context, songId);
				return true;
			case R.id.song_list_set_ringtone:
				util.setAsDefaultRingtoneOrNotification(context, songId);
				return true;
			default:
				// Unknown items return false so other handlers can take them.
				return false;
		}
	}

	/**
	 * Asks before deleting the song from the device; the row goes when the delete succeeds.
	 */
	public void setDeleteMenu(final int songId, final int position) {
		int[] val = util.getColorCodeForTheme(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context, val[0]);
		builder.setCancelable(true)
				.setTitle(R.string.msg_r_u_sure_del_song)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row goes only when deleteTrack reports success. On failure the list
						// stays unchanged.
						if (util.deleteTrack(context, songId)) {
							removeRow(position);
						}
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setMessage(R.string.msg_del_device);

		builder.create().show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
