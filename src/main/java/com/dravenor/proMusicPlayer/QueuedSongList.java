/*
 * Shows the saved play queue as a list, offers per-song actions from a context menu, and saves the
 * whole queue as a named playlist. onCreate fills the list through setListViewOnTab, which reads
 * the queue lines and builds two things: the row data for the adapter and playListID, the song ids
 * in row order. The context menu handler and the save button both read playListID, so it must be
 * filled before either runs. The menu handler uses the adapter's clicked position as an index into
 * playListID to get the song id.
 */
package com.dravenor.proMusicPlayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dravenor.pro.music.player.R;

import java.util.ArrayList;
import java.util.HashMap;

/* Song Queue implementation class */
public class QueuedSongList extends SongListCommonClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field is set before setListViewOnTab runs because that method passes ListViewNumber,
		// not its argument, to the adapter.
		ListViewNumber = 30;
		setListViewOnTab(ListViewNumber);
		setAlbumArt("-1");
		setTitleOfDetailView(getString(R.string.cur_queue));
		setFabButtonAction();
	}

	@Override
	public void setListViewOnTab(int number) {
		// playListID is rebuilt on every call, so ids from an earlier read never remain.
		playListID = new ArrayList<Integer>();
		playListSongNames = util.readFromFile(context);

		ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < playListSongNames.size(); i++) {
			// Each line holds up to four fields joined by "&_&=#": id, title, artist and duration.
			// For example, "12&_&=#Title&_&=#Artist" gives id 12, that title and artist, and an
			// empty duration.
			String[] dataPart = playListSongNames.get(i).split("&_&=#");
			HashMap<String, String> song = new HashMap<String, String>();
			if (dataPart.length > 0)
				try {
					// A non-numeric id adds nothing to playListID, while the row for that line is
					// still added below.
					playListID.add(Integer.parseInt(dataPart[0]));
				} catch (NumberFormatException e) {
				}
			if (dataPart.length > 1)
				song.put("song_title", dataPart[1]);
			else
				song.put("song_title", "");
			if (dataPart.length > 2)
				song.put("song_artist", dataPart[2]);
			else
				song.put("song_artist", "");

			if (dataPart.length > 3)
				song.put("song_duration", dataPart[3]);
			else
				song.put("song_duration", "");
			songsList.add(song);
		}
		// The adapter gets the application's playlist theme and this activity, and its getPosition
		// is used in onContextItemSelected as the index of the clicked row.
		mAdapter = new SongListCommonAdaptor(
				context,
				songsList,
				((MyApp) context.getApplicationContext()).getPlayListTheme(),
				this, ListViewNumber);
		recyclerView.setAdapter(mAdapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
	}

	@Override
	public void setFabButtonAction() {
		FloatingActionButton button = (FloatingActionButton) findViewById(R.id.fab);
		button.setImageResource(R.drawable.ic_save);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<String> selected = new ArrayList<String>();
				// Saving does nothing before the list has been loaded; an empty queue still opens
				// the dialog, with no ids.
				if (playListID != null) {
					for (int i = 0; i < playListID.size(); i++)
						selected.add(String.valueOf(playListID.get(i)));
					popUpSave(selected);
				}
			}
		});
	}
	// this is used when getting click from the popup menu
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The adapter position indexes playListID, so both must list songs in the same order for
		// the right id to be picked.
		int trueClickedSongID = playListID.get(mAdapter.getPosition());
		switch (item.getItemId()) {
		case R.id.queue_detail:
			util.songShowDetail(context, trueClickedSongID);
			return true;
		case R.id.queue_add_playlist:
			util.songAddToPlaylist(context, trueClickedSongID);
			return true;
		case R.id.queue_play:
			// Plays only the clicked song, as a one-item list starting at index 0.
			ArrayList<Integer> selectedSongs = new ArrayList<Integer>();
			selectedSongs.add(trueClickedSongID);
			playSong(trueClickedSongID, 0, selectedSongs, null);
			return true;
		case R.id.queue_play_all:
			// Plays the whole queue, starting at the clicked song's position.
			playSong(trueClickedSongID, mAdapter.getPosition(), playListID, null);
			return true;
		case R.id.queue_edit:
			String[] songDetails = util.returnSongLocationWithAlbumArtLoc(context,
					trueClickedSongID);
				
				try {
					// The first element of the returned array is used as the edit URI. Any
					// exception while building or starting the intent, including a null or empty
					// result, is only logged, and the item is still reported as handled.
					Intent editor = new Intent(Intent.ACTION_EDIT,
							Uri.parse(songDetails[0]));
					editor.putExtra("was_get_content_intent", false);
					editor.setClassName("com.dravenor.pro.music.player",
							"com.dravenor.mp3Cutting.AnyPlayerCutterActivity");
					startActivityForResult(editor, 1);
				} catch (Exception e) {
					Log.e("AnyPlayer", "Couldn't start editor");
				}
			
			return true;
		case R.id.queue_set_ringtone:
			util.setAsDefaultRingtoneOrNotification(context, trueClickedSongID);
			return true;
		case R.id.queue_share:
			util.shareSong(context, trueClickedSongID, this);
			return true;
		default:
			return false;
		}
	}
	private void popUpSave(final ArrayList<String> selected) {
		final LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.save_pop_up, null);

		// The third theme code picks the input box background: 1, 2 and 3 each select their own
		// drawable, and any other value keeps the layout's default.
		int colorCodes[] = util.getColorCodeForTheme(context);

		// build the dialog
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(textEntryView);
		final EditText userInput = (EditText) textEntryView
				.findViewById(R.id.save_playlist_name);
		// store the userEditText in the playlist name
		// change the colour of the edit text
		if (colorCodes[2] == 1)
			userInput
					.setBackgroundResource(R.drawable.trans_green_edit_text_holo_light);
		else if (colorCodes[2] == 2)
			userInput
					.setBackgroundResource(R.drawable.trans_blue_edit_text_holo_light);
		else if (colorCodes[2] == 3)
			userInput
					.setBackgroundResource(R.drawable.trans_pink_edit_text_holo_light);

		builder
				.setCancelable(true)
				.setTitle(R.string.msg_pl_name)
				.setPositiveButton(R.string.save,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The trimmed name is saved with the queue's ids in row order; an
								// empty name is passed on as it is.
								String name = userInput.getText().toString()
										.trim();
								new Utilities().writePlaylist(context, name,
										selected, false);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// Focus and the soft keyboard are requested after show() so the input is already on screen
		// when typing starts.
		userInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(userInput, 0);
	}

}
