/*
 * Shows the songs of one folder from a string list passed in the intent instead of querying the
 * media store. It does this by overriding setListViewOnTab, which builds the adapter rows, song
 * IDs and name strings from that list. The rest of onCreate sets the header art, title and
 * floating button as the other song lists do.
 */
package com.dravenor.proMusicPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderSongList extends SongListCommonClass {
	String folderName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		folderName = intent.getStringExtra("com.player.anyplayer.FolderName");
		folderSong = intent.getStringArrayListExtra("com.player.anyplayer.FolderSongs");
		ListViewNumber = 10;

		setListViewOnTab(ListViewNumber);
		
		setAlbumArt("-1");
		
		setTitleOfDetailView(folderName);
		
		setFabButtonAction();
	}
	
	@Override
	public void setListViewOnTab(int tabNumber) {
		playListID = new ArrayList<Integer>();
		playListSongNames = new ArrayList<String>();
		SongListArray = new ArrayList<HashMap<String, String>>();

		// The first two entries are skipped. Each later entry must hold "#&_&", or idSplit[1]
		// throws.
		for (int i = 2; i < folderSong.size(); i++) {
			// For example, "42#&_&Song&_&=#Band&_&=#180000" gives ID 42, title Song, artist Band
			// and duration 180000. The stored name is then "42&_&=#Song&_&=#Band&_&=#180000".
			String[] idSplit = folderSong.get(i).split("#&_&");
			String title = idSplit[1].split("&_&=#")[0];
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("song_title", title);
			String[] fields = idSplit[1].split("&_&=#");
			// Artist and duration are optional: when they are missing, the map simply lacks those
			// keys.
			if (fields.length > 1) {
				String artist = fields[1];
				map.put("song_artist", artist);
			}
			if (fields.length > 2) {
				String duration = fields[2];
				map.put("song_duration", duration);
			}
			SongListArray.add(map);
			// The part before the separator must be an integer, or parseInt throws
			// NumberFormatException.
			playListID.add(Integer.parseInt(idSplit[0]));
			playListSongNames.add(idSplit[0] + "&_&=#" + idSplit[1]);
		}

		mAdapter = new SongListCommonAdaptor(context, SongListArray, ((MyApp) context.getApplicationContext()).getPlayListTheme(), this, ListViewNumber);
		recyclerView.setAdapter(mAdapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		
		
	}
}
