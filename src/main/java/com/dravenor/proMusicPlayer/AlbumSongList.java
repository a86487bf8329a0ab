/*
 * Opens a song list for one album, using the album ID, ID list and name from the intent. It fills
 * inherited query fields and shows list number 1. Header art and title are set before the floating
 * button action is wired.
 */
package com.dravenor.proMusicPlayer;

import android.content.Intent;
import android.os.Bundle;

public class AlbumSongList extends SongListCommonClass{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//getting Album Name List View Action
		Intent intent = getIntent();
		where = intent.getStringExtra("com.player.anyplayer.AlbumID");
		whereVal = intent.getStringArrayExtra("com.player.anyplayer.AlbumIDList");
		Album = intent.getStringExtra("com.player.anyplayer.AlbumName");
		ListViewNumber = 1;
		// The where and whereVal fields must be set before this call, which builds the list.
		setListViewOnTab(ListViewNumber);
		
		if (AlbumID != "") {
			setAlbumArt(AlbumID);
			setTitleOfDetailView(Album);
		}
		setFabButtonAction();
	}
}
