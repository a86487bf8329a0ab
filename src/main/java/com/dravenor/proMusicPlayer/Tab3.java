/*
 * Lists each folder that holds at least one existing music file and lets the user open it.
 * onCreateView reads every music row from the media store, keeps only files still on disk and
 * sorts them by folder path, ignoring case. It then walks them once, starting a new group whenever
 * the folder changes. Each group becomes a header map in folderListHeader and a string list in
 * folderList at the same index, and Tab3Adaptor relies on that when a folder is tapped. A result
 * with code 200 is passed up as the host activity's result, and that activity then finishes.
 */
package com.dravenor.proMusicPlayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravenor.pro.music.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Tab3 extends Fragment {
	/**
	 * Intent extra keys that Tab3Adaptor uses when opening a folder.
	 */
	public final static String SELECTED_FOLDER_SONG_LIST = "com.player.anyplayer.FolderSongs";
	public final static String SELECTED_FOLDER_NAME = "com.player.anyplayer.FolderName";
	
	List<SelectedListModel> songsList = new ArrayList<SelectedListModel>();
	Cursor cursor;
	/**
	 * Null at construction; onCreateView sets it from the attached activity.
	 */
	Context context = getActivity();// The context of an application is a handle to the system;
	/**
	 * Each group holds the folder name, the folder path, then one detail string per song.
	 */
	ArrayList<ArrayList<String>> folderList = null;
	ArrayList<HashMap<String, String>> folderListHeader = null;
	

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		// Inflate the layout to use as tab content
		RecyclerView myList = (RecyclerView) inflater.inflate(
				R.layout.recycler_view, container, false);
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { MediaStore.Audio.Media.DATA,MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION };

		cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection, MediaStore.Audio.Media.IS_MUSIC + "=1", null,
				MediaStore.Audio.Media.DATA);

		ArrayList<String[]> songPathList = new ArrayList<String[]>();
		Utilities utilities = new Utilities();

		// A null cursor makes moveToNext throw a NullPointerException, which is caught below, so
		// the list ends up empty.
		try {
			while (cursor.moveToNext()) {
				String[] songData = new String[5];
				String songPath = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				// Null paths and files missing on disk are skipped.
				if (songPath == null) continue;
				File pathParent = new File(songPath);

				if (pathParent.exists()) {
					// Slot 0 holds the containing folder, which the grouping below uses as its
					// key.
					songData[0] = pathParent.getParent();
					songData[1] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
					songData[2] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					songData[3] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					if(duration == null || duration.trim().isEmpty()){
						duration = "0";
					}
					songData[4] = utilities.milliSecondsToTimer(duration);
					songPathList.add(songData);
				}
			}
		} catch (NullPointerException e) {

		}
		if (cursor != null) {
			cursor.close();
		}
		
		folderList = new ArrayList<ArrayList<String>>();
		folderListHeader = new ArrayList<HashMap<String, String>>();
        
		if(songPathList.size() > 0){
			//sort by folder path
			Collections.sort(songPathList, new Comparator<String[]>() {
	            @Override
	            public int compare(String[] lhs, String[] rhs) {
	                // Sorting puts the songs of one folder next to each other, which the single
	                // pass below needs.
	                return lhs[0].toLowerCase().compareTo(rhs[0].toLowerCase());
	            }
	        });
			String lastFolder = "";
			ArrayList<String> separateList = null;
			for(int i=0; i < songPathList.size(); i++){
				String currentFolder = songPathList.get(i)[0];
				// Song details join id and title with "#&_&" and the remaining fields with
				// "&_&=#".
				String songDetails = songPathList.get(i)[1]+"#&_&"+songPathList.get(i)[2]+"&_&=#"
						+songPathList.get(i)[3]+"&_&=#"+songPathList.get(i)[4];
				if(!currentFolder.equals(lastFolder)){
					// The last path segment becomes the display name, so "/sdcard/Music/Live"
					// gives "Live"; an empty split keeps the full path.
					String[] miniPart = currentFolder.split("/");
					String folderName = currentFolder;
					if(miniPart.length >0){
						folderName = miniPart[miniPart.length-1];
					}
					// A group is stored only when the next folder begins, or at the last song.
					if(separateList != null){
						//adding the previous folder's list
						folderList.add(separateList);
					}
					lastFolder = currentFolder;
					separateList = new ArrayList<String>();
					separateList.add(folderName);
					separateList.add(currentFolder);
					separateList.add(songDetails);
					
					HashMap<String,String> songData = new HashMap<String,String>();
					songData.put("folderName",folderName);
					songData.put("folder",currentFolder);

					folderListHeader.add(songData);

				}else{
					separateList.add(songDetails);
				}
				//if last element
				if(i == songPathList.size()-1){
					// Stores the final group, since no later folder change would; with a single
					// song, the group just created is stored here.
					folderList.add(separateList);
				}
			}
		}
		
		int themeNo = ((MyApp) context.getApplicationContext()).getPlayListTheme();
		// The header and group lists are passed by reference and read together by index.
		myList.setAdapter(new Tab3Adaptor(myList.getContext(),folderListHeader,folderList,themeNo));
		myList.setHasFixedSize(true);
		myList.setLayoutManager(new LinearLayoutManager(getActivity()));
		return myList;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 200 is the play result that Tab2 also sets; other results are ignored.
		if (resultCode == 200) {						
			if (getActivity().getParent() == null) {
				getActivity().setResult(200, data);
			} else {
				getActivity().getParent().setResult(200, data);
			}
			getActivity().finish();
		}
	}

}
