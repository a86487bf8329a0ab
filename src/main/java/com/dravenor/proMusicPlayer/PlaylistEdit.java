package com.dravenor.proMusicPlayer;

import android.content.Intent;
import android.os.Bundle;

/**
 * CreatePlayList in its "edit" mode: the picked songs are added to the playlist Tab1 passed.
 */
public class PlaylistEdit extends CreatePlayList {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These extras are set on the incoming intent before super.onCreate, so they are already
		// there while CreatePlayList sets up.
		Intent intent = getIntent();
		intent.putExtra("com.anyplayer.LIST_CONDITION_ID", "edit");
		intent.putExtra("com.anyplayer.LIST_ALBUM_NAME", intent.getStringExtra(Tab1.SELECTED_PLAYLIST_NAME));
		super.onCreate(savedInstanceState);
	}
}
