package com.dravenor.proMusicPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;

import com.dravenor.pro.music.player.R;

/**
 * The songs of a playlist, in play order, or of one of the fixed lists Tab1 passes as ids -1
 * (recently added), -2 (most played) and -3 (top rated).
 */
public class PlaylistSongList extends SongListCommonClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first: it sets context, util and recyclerView, which
		// setListViewOnTab and showSongs use.
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		where = intent.getStringExtra(Tab1.SELECTED_PLAYLIST_ID);
		Album = intent.getStringExtra(Tab1.SELECTED_PLAYLIST_NAME);
		// 20 gives a real playlist's rows the playlist menu; the fixed lists keep the song menu.
		ListViewNumber = (Long.parseLong(where) < 0) ? 1 : 20;
		// Calls this class's override, which picks the source from where and ignores tabNumber.
		setListViewOnTab(ListViewNumber);

		// A playlist has no single album, so the header keeps the default cover.
		setAlbumArt("-1");
		setTitleOfDetailView(Album);
		setFabButtonAction();
	}

	@Override
	public void setListViewOnTab(int tabNumber) {
		long playlistId = Long.parseLong(where);
		if (playlistId == -1) {
			showSongs(getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION},
					MediaStore.Audio.Media.IS_MUSIC + "=1", null,
					MediaStore.Audio.Media.DATE_ADDED + " DESC"), true);
		} else if (playlistId == -2 || playlistId == -3) {
			// Columns 0 id, 1 title, 2 artist, 3 duration (already formatted); table 0 is most
			// played, 1 the rated songs.
			SQLControls sql = new SQLControls();
			// false makes showSongs skip the millisecond conversion, because these durations are
			// already text.
			showSongs(sql.readAllData(context, (playlistId == -2) ? 0 : 1), false);
			// The connection is closed as soon as showSongs has copied and closed the cursor.
			sql.closeDBConnection();
		} else {
			// AUDIO_ID comes first, so playListID holds song ids rather than member row ids, as
			// addToQueue and the remove case need.
			showSongs(getContentResolver().query(
					MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
					new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.TITLE,
							MediaStore.Audio.Playlists.Members.ARTIST, MediaStore.Audio.Playlists.Members.DURATION},
					null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER), true);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = mAdapter.getPosition();

		switch (item.getItemId()) {
			case R.id.playlist_in_play:
				playOne(position);
				return true;
			case R.id.playlist_in_play_all:
				playFrom(position);
				return true;
			case R.id.playlist_in_detail:
				util.songShowDetail(context, playListID.get(position));
				return true;
			case R.id.playlist_in_add_queue:
				addToQueue(playListID.get(position));
				return true;
			case R.id.playlist_in_remove:
				// Takes the song out of this playlist only, then shows what the playlist now holds.
				getContentResolver().delete(
						MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(where)),
						MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?",
						new String[]{String.valueOf(playListID.get(position))});
				// The delete matches on audio id, so a song in the playlist twice leaves every
				// place. Re-querying shows the rows that remain.
				setListViewOnTab(ListViewNumber);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}
}
