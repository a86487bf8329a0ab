package com.dravenor.proMusicPlayer;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

// SKELETON
public class SongListCommonClass extends AppCompatActivity implements OnItemClickInterface {
	String where;
	String[] whereVal;
	String Album;
	String AlbumID = "";
	int ListViewNumber;
	ArrayList<String> folderSong;
	ArrayList<Integer> playListID;
	ArrayList<String> playListSongNames;
	ArrayList<HashMap<String, String>> SongListArray;
	SongListCommonAdaptor mAdapter;
	Context context;
	RecyclerView recyclerView;
	Utilities util;
	public void setListViewOnTab(int tabNumber) { }
	public void setAlbumArt(String albumId) { }
	public void setTitleOfDetailView(String title) { }
	public void setFabButtonAction() { }
	public void playSong(Integer songId, Integer index, ArrayList<Integer> ids, ArrayList<String> names) { }
	@Override public void onItemClicked(View view, int position) { }
}
