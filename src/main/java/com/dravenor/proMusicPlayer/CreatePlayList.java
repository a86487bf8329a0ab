/*
 * Shows every track flagged as music, sorted by title, as a checkable list, and saves the checked
 * song IDs as a playlist. Each row becomes a SelectedListModel holding {title, artist, id}, and
 * InteractiveArrayAdapter's checkboxes update its selected flag. Pressing save collects the IDs of
 * checked rows. In "edit" mode the playlist name comes from the intent and Utilities.writePlaylist
 * gets flag true. Otherwise a dialog asks for a name and the flag is false. After writing, result
 * code 300 is set on this activity, or on its parent when embedded, and the screen finishes.
 */
package com.dravenor.proMusicPlayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravenor.pro.music.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreatePlayList extends AppCompatActivity {
	public ListView mainListViewPLCreate;
	Cursor cursor;
	public ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();

	String conditionID = "";
	String albumName = "";
	Utilities util;
	Context context;
	
	RelativeLayout songListViewHeader;
	LinearLayout songListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		int mainTheme, playListTheme;
		mainTheme = ((MyApp) getApplication()).getMainTheme();
		playListTheme = ((MyApp) getApplication()).getPlayListTheme();
		// The style is applied before setContentView so that the inflated layout and toolbar pick
		// it up.
		setTheme(((MyApp)getApplication()).getStyleID(50));
		setContentView(R.layout.activity_create_play_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0f);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		context = this;

		util = new Utilities();

		mainListViewPLCreate = (ListView) findViewById(R.id.mainListViewPLCreate);

		Intent intent = getIntent();
		conditionID = intent.getStringExtra("com.anyplayer.LIST_CONDITION_ID");
		// The caller must pass this extra: a missing one gives null and equals throws here.
		if (conditionID.equals("edit")) {
			albumName = intent.getStringExtra("com.anyplayer.LIST_ALBUM_NAME");
		}

		String[] projection = { MediaStore.Audio.Media._ID, // 0
				MediaStore.Audio.AudioColumns.TITLE, // 1
				MediaStore.Audio.AudioColumns.ARTIST, // 2
		};

		cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection, MediaStore.Audio.Media.IS_MUSIC+"=1", null, MediaStore.Audio.AudioColumns.TITLE);

		// Final so the save listener can read it; each name array is ordered title, artist, ID,
		// and index 2 is read back when saving.
		final List<SelectedListModel> listOfSelectedSongs = new ArrayList<SelectedListModel>();

		while (cursor.moveToNext()) {
			listOfSelectedSongs.add(get(new String[] {
					cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE)),
					cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST)),
					cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)), }));
		}
		// Closed at once, since every row is already copied into the models.
		cursor.close();

		InteractiveArrayAdapter adapter = new InteractiveArrayAdapter(this,
				listOfSelectedSongs, playListTheme, mainTheme);
		mainListViewPLCreate.setAdapter(adapter);

		// The save row and its button both save the picked songs.
		View.OnClickListener saveListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> itemsSelected = new ArrayList<String>();
				// For example, with five songs and rows 1 and 3 checked, itemsSelected ends up
				// with those two ID strings in list order.
				for (int i = 0; i < listOfSelectedSongs.size(); i++) {
					if (listOfSelectedSongs.get(i).isSelected()) {
						itemsSelected.add(listOfSelectedSongs.get(i).getName()[2]);
					}
				}
				// With nothing checked, only a toast is shown and nothing is written.
				if (itemsSelected.size() > 0) {
					// Edit mode already knows the name, so it skips the name dialog.
					if (conditionID.equals("edit")) {
						savePlaylist(context, albumName, itemsSelected);
					} else {
						popUp(itemsSelected, context);
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.select_one_song, Toast.LENGTH_LONG).show();
				}
			}
		};
		findViewById(R.id.CreateNewSave).setOnClickListener(saveListener);
		findViewById(R.id.createNewImageButton1).setOnClickListener(saveListener);
	}

	/**
	 * Asks for a new playlist name and saves the selected IDs under it when Save is pressed; the
	 * edit field's look follows the theme colour code.
	 */
	private void popUp(final ArrayList<String> selected,
			final Context mContext) {

		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.save_pop_up, null);
		
		int[] colorCodeForTheme = util.getColorCodeForTheme(context);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setView(promptsView);
		
		//change alert edittext colour
		final EditText userInput = (EditText) promptsView.findViewById(R.id.save_playlist_name);
		// Index 2 of the colour code selects a green, blue or pink field; any other value keeps
		// the default background.
		if (colorCodeForTheme[2] == 1) {
			userInput.setBackgroundResource(R.drawable.trans_green_edit_text_holo_light);
		} else if (colorCodeForTheme[2] == 2) {
			userInput.setBackgroundResource(R.drawable.trans_blue_edit_text_holo_light);
		} else if (colorCodeForTheme[2] == 3) {
			userInput.setBackgroundResource(R.drawable.trans_pink_edit_text_holo_light);
		}

		alertDialogBuilder
		.setCancelable(true)
		.setTitle(R.string.msg_pl_name)
		.setPositiveButton(R.string.save,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String playListName = userInput.getText().toString().trim();
				// The trimmed text is never null, so pressing Save always reaches the write in
				// savePlaylist.
				savePlaylist(mContext, playListName, selected);
			}
		})
		.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		alertDialog.show();

		// Focus and the soft keyboard are requested after show(), so the user can type the name
		// straight away.
		userInput.requestFocus(); //focus set text field
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(userInput, 0);
	}

	/**
	 * Writes the selected song IDs to the named playlist, with the flag true in edit mode and
	 * false otherwise, then reports code 300 and closes; a null name does nothing and the screen
	 * stays open.
	 */
	private void savePlaylist(Context context, String playListName,
			ArrayList<String> selectedSongs) {
		if (playListName != null) {
			Utilities util = new Utilities();
			if (conditionID.equals("edit")) {
				util.writePlaylist(context, playListName, selectedSongs, true);
			} else {
				util.writePlaylist(context, playListName, selectedSongs, false);
			}
			Intent intent = new Intent();
			// When hosted inside a parent activity, the result goes to the parent so that the
			// launcher receives code 300.
			if (getParent() == null) {
				setResult(300, intent);
			} else {
				getParent().setResult(300, intent);
			}
			finish();
		}
	}

	private SelectedListModel get(String[] dd) {
		return new SelectedListModel(dd);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if(id == android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
