/*
 * Opens the song list for one genre, taking the genre ID into where and its name from the intent,
 * and shows list number 2.
 */
package com.dravenor.proMusicPlayer;

import android.content.Intent;
import android.os.Bundle;

public class GenresSongList extends SongListCommonClass{
	String genresName = "";
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		where = intent.getStringExtra("com.player.anyplayer.GenresID");
		genresName = intent.getStringExtra("com.player.anyplayer.GenresName");
		ListViewNumber = 2;

		setListViewOnTab(ListViewNumber);
		
		// A null or empty genre name leaves the header art and title unset.
		if(genresName != null && !genresName.equals("")){
			setAlbumArt("-1");
			setTitleOfDetailView(genresName);
		}
		setFabButtonAction();
	}
}
