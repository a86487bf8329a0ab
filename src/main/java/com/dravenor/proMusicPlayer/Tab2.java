/*
 * Shows every music track in the device's media store as a list sorted by title, with a letter
 * header row before each new first letter, and turns taps and context-menu choices into playing,
 * editing, sharing, deleting and other track actions. setListViewAllSongList fills a Tab2Adaptor
 * with header and song rows. In the same pass it fills two song-only lists, playListID and
 * playListSongNames, whose entries line up with the play-list index kept in slot 4 of each song
 * row. Row positions reach this fragment through onItemClicked or through the position stored in
 * the adapter, and the helpers near the end turn them back into track ids. Playing sends the
 * chosen list back as the host activity's result with code 200 and closes that activity.
 */
package com.dravenor.proMusicPlayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravenor.pro.music.player.R;

import java.util.ArrayList;

public class Tab2 extends Fragment implements OnItemClickInterface{

	/**
	 * Null until the fragment is attached; onCreateView assigns it again, and later methods rely
	 * on that reassignment.
	 */
	private Context context = getActivity();// The context of an application is a handle to the system;
	/**
	 * Same list object the adapter holds, so rows the adapter removes disappear here too; it is
	 * indexed by adapter position.
	 */
	ArrayList<String[]> groupedData;
	Cursor cursor;
	ListView musiclist;
	public  Tab2Adaptor mAdapter;
	/**
	 * Media-store ids of song rows only, in list order; entry i belongs to the song whose slot 4
	 * holds i.
	 */
	ArrayList<Integer> playListID;
	/**
	 * Detail strings for the same songs, kept parallel to playListID and written out by playSong.
	 */
	ArrayList<String> playListSongNames = null;
	Utilities util;



	/**
	 * Builds a new adapter and new song lists on each call, then attaches the adapter;
	 * registerForContextMenu lets a long press on the list open the song menu that
	 * onContextItemSelected handles.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {

		context = getActivity();
		//--- Inflate the layout to use as tab content ---

				RecyclerView myList = (RecyclerView) inflater.inflate(

				R.layout.recycler_view, container, false);

		util = new Utilities();

		setListViewAllSongList();

		
		myList.setAdapter(mAdapter);
		myList.setHasFixedSize(true);
        myList.setLayoutManager(new LinearLayoutManager(getActivity()));
        registerForContextMenu(myList);

		return myList;

	}
	
	
// method to set the list to the all songs details
    public void setListViewAllSongList() {
    	    	
    	// The theme number picks the adapter's row striping.
    	int themeNo = ((MyApp) context.getApplicationContext()).getPlayListTheme();
    	mAdapter = new Tab2Adaptor(context,themeNo,this);
    	
    	ContentResolver cr =  context.getContentResolver();
    	String[] projection = new String[] { 
    		     MediaStore.Audio.Media._ID,
    		     MediaStore.Audio.Media.TITLE,
    		     MediaStore.Audio.Media.ARTIST,
    		     MediaStore.Audio.Media.DURATION,
    		    };
    	
        // Only rows flagged as music are read, ordered by title so titles with the same first
        // letter arrive together. A null cursor makes moveToNext throw a NullPointerException,
        // which the catch below swallows, leaving the lists empty.
        cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
   			     projection, MediaStore.Audio.Media.IS_MUSIC + "=1",
   			     null, MediaStore.Audio.Media.TITLE);
        playListID = new ArrayList<Integer>();
        playListSongNames = new ArrayList<String>();
        String lastSeparatorLetter = "";
        // Counts song rows only, not headers, so its value is the song's index in playListID and
        // playListSongNames.
        int songPlayListIndex = 0;
        try{
        while(cursor.moveToNext())
        {
        	
        	String[] songData = new String[5];
        	String[] separatorData = new String[5];
        	String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
   		   String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
   		   String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
   		   String mediastoreID = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
   		   // A missing duration is formatted as zero time rather than failing.
   		   if(duration == null || duration.trim().isEmpty()){
   			   duration = "0";
 		   }
   		   String finalDuration =  util.milliSecondsToTimer(duration);
   		   
   		   // Rows with a null or blank title get no header, no adapter row and no play-list entry.
   		   if(title != null && !title.trim().isEmpty()){
   			   //get first character as separtor
   			String separatorVal = title.trim().substring(0, 1).toUpperCase();
   			// The first cursor row, if it has a title, opens a header whatever its first character
   			// is.
   			if(cursor.isFirst()){
   				
   				// "999999" in slot 0 marks a header row; getSongId, getPlaylistSongIndex and
   				// getPlaylistSongDetail test for it.
   				separatorData[0] = "999999";
   				separatorData[1] = separatorVal;
   				separatorData[2] = separatorVal;
   				separatorData[3] = separatorVal;
   				separatorData[4] = separatorVal;
   				
   				mAdapter.addSeparatorItem(separatorData);
   			
   				lastSeparatorLetter = separatorVal;
   			}
   			else if(!lastSeparatorLetter.equals(separatorVal) && separatorVal.compareTo("A") >= 0){
   				lastSeparatorLetter = separatorVal;
   				
   				separatorData[0] = "999999";
   				separatorData[1] = separatorVal;
   				separatorData[2] = separatorVal;
   				separatorData[3] = separatorVal;
   				separatorData[4] = separatorVal;
   				
   				mAdapter.addSeparatorItem(separatorData);
   			}
   			 songData[0] = mediastoreID;
   			 songData[1] = title;
   			 songData[2] = artist;
   			 songData[3] = finalDuration;
   			 // Slot 4 holds the song's play-list index, used later to find the song in the two
   			 // parallel lists.
   			 songData[4] = "" + songPlayListIndex;
   			 
   			 songPlayListIndex = songPlayListIndex + 1;
   			 mAdapter.addItem(songData);
     		   playListID.add(Integer.parseInt(mediastoreID));
     		   // Fields are joined with "&_&=#" as id, title, artist, duration;
     		   // getPlaylistSongDetail builds the same format for a single row.
     		   playListSongNames.add(mediastoreID + "&_&=#" + title + "&_&=#" + artist + "&_&=#" + finalDuration);
   			
   		   }// end if
   		   
        }// end while
   	 }catch(NullPointerException e){
   		 
   	 }
        // The cursor is closed once every row has been copied into the adapter and the lists.
        if (cursor != null) {
        	cursor.close();

        }
         // Keeps a reference to the adapter's rows, not a copy.
         groupedData = mAdapter.groupedList();
    }

    /**
     * Acts on the row last stored in the adapter by a click, a long press or a more-options tap;
     * on a header row the id and the index both come back as -1.
     */
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		int mediaStoreSongID =  getSongId(mAdapter.getPosition());
		int playListIndex = getPlaylistSongIndex(mAdapter.getPosition());
		
		switch (item.getItemId()) {
		case R.id.song_list_detail:
			// song detail menu item call this
			util.songShowDetail(context, mediaStoreSongID);
			return true;
		case R.id.song_list_play:
			// play song menu item call this
			ArrayList<Integer> selectedSongs = new ArrayList<Integer>();
			selectedSongs.add(mediaStoreSongID);
			
			ArrayList<String> selectedSongsNames = new ArrayList<String>();
			selectedSongsNames.add( getPlaylistSongDetail(mAdapter.getPosition()));
			playSong(mediaStoreSongID,0,selectedSongs,selectedSongsNames);
			return true;
		case R.id.song_list_play_all:
			// play all song menu item call this
			playSong(mediaStoreSongID,playListIndex,playListID,playListSongNames);
			return true;
		case R.id.song_list_share:
			// share menu item call this
			util.shareSong(context, mediaStoreSongID,getActivity());
			return true;
		case R.id.song_list_edit:
			// edit menu item call this
			String[] songDetails = util.returnSongLocationWithAlbumArtLoc(context,
					mediaStoreSongID);
			// Opens the editor on the track's location; request code 110 makes onActivityResult
			// rebuild the list afterwards, and a failure to start is only logged.
			try {
				Intent intent = new Intent(Intent.ACTION_EDIT,
						Uri.parse(songDetails[0]));
				intent.putExtra("was_get_content_intent", false);
				intent.setClassName("com.dravenor.pro.music.player","com.dravenor.mp3Cutting.AnyPlayerCutterActivity");
				startActivityForResult(intent, 110);
			} catch (Exception e1) {
				Log.e("Ringdroid", "Couldn't start editor");
			}
			return true;
		case R.id.song_list_delete:
			// The adapter position is passed so the row can be dropped after a confirmed delete.
			setDeleteMenu(context,mediaStoreSongID,mAdapter.getPosition());
			return true;
		case R.id.song_list_add_queue:
			// Song add Queue menu item call this
			util.appendToFile(context, mediaStoreSongID);
			// mService play the Music
			ProMusicPlayerMainService mService = ProMusicPlayerMainService.get(context);
			mService.addToSongList(mediaStoreSongID);
			return true;
		case R.id.song_list_add_playlist:
			// song add user playlist menu item call this
			util.songAddToPlaylist(context, mediaStoreSongID);
			return true;
		case R.id.song_list_set_ringtone:
			// Set the song as device ringtone menu item call this
			util.setAsDefaultRingtoneOrNotification(context, mediaStoreSongID);
			return true;
		default:
			break;
		}// switch end
    	 return  false;
	}
    
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Rebuilds the rows from the media store and attaches the new adapter, because
		// setListViewAllSongList replaces mAdapter rather than refreshing the old one.
		if (requestCode == 110) {
			// reload the list after editing
			setListViewAllSongList();
			((RecyclerView) getView()).setAdapter(mAdapter);
		}
	}
    
    
    
	/**
	 * Returns the play request to whatever started this activity: songIndex carries the
	 * media-store id, songList the ids and songListIndex the start index, while the detail strings
	 * go to a file through util.writeToFile. The result goes to the parent activity when there is
	 * one, and the activity then finishes.
	 */
	private void playSong(int mediaStoreSongID, int playListIndex, ArrayList<Integer> playListIDValue, ArrayList<String> playListValues) {
		Intent in = new Intent(context, MainActivity.class);
		in.putExtra("songIndex", mediaStoreSongID);
		in.putExtra("songList", playListIDValue);
		in.putExtra("songListIndex", playListIndex);

		util.writeToFile(context, playListValues);

		if (getActivity().getParent() == null) {
			getActivity().setResult(200, in);
		} else {
			getActivity().getParent().setResult(200, in);
		}
		getActivity().finish();
	}
	
	/**
	 * Header rows map to -1; song rows parse slot 0 as the media-store id.
	 */
	private int getSongId(int position){
		String[] songData  = groupedData.get(position);
		return (songData[0].equals("999999"))?-1:Integer.parseInt(songData[0]);
	}
	
	/**
	 * Header rows map to -1; song rows parse slot 4 as the play-list index.
	 */
	private int getPlaylistSongIndex(int position){
		String[] songData  = groupedData.get(position);
		return (songData[0].equals("999999"))?-1:Integer.parseInt(songData[4]);
	}
	/**
	 * Returns an empty string for header rows.
	 */
	private String getPlaylistSongDetail(int position){
		String[] songData  = groupedData.get(position);
		String finalString = "";
		if(!songData[0].equals("999999")){
			finalString = songData[0]+"&_&=#"+songData[1]+"&_&=#"+songData[2]+"&_&=#"+songData[3];
		}
		return finalString;
	}
	/**
	 * Asks for confirmation first; the row leaves the lists and the adapter only when
	 * util.deleteTrack reports success.
	 */
	public void setDeleteMenu(final Context context,final int index,final int position){
		int[] val = util.getColorCodeForTheme(this.context);
		// The first theme colour value serves as the dialog's style resource.
		AlertDialog.Builder builder = new AlertDialog.Builder(context,val[0]);
		builder.setCancelable(true)
		.setTitle(R.string.msg_r_u_sure_del_song)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (util.deleteTrack(context, index)) {
					// Read before removeValue, which lowers the play-list indexes of later songs.
					// A header row gives -1, so the remove calls below throw
					// IndexOutOfBoundsException, which is swallowed.
					int mainListIndex = mAdapter.getMainListIndex(position);
					try{
					// mainListIndex is an int, so this removes by index, not by the Integer value.
					playListID.remove(mainListIndex);
					}catch(IndexOutOfBoundsException ex){
						
					}
					try{
					playListSongNames.remove(mainListIndex);
					}catch(IndexOutOfBoundsException ex){
						
					}
					try{
					// Also shifts later header positions and song indexes, so they keep matching
					// the shortened parallel lists.
					mAdapter.removeValue(position);
					}catch(IndexOutOfBoundsException ex){
						
					}
				}
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setMessage(R.string.msg_del_device);

		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Taps on header rows give -1 and are ignored.
	 */
	@Override
	public void onItemClicked(View view, int position) {
		int mediaStoreSongID =  getSongId(position);
		int playListIndex = getPlaylistSongIndex(position);
		if(mediaStoreSongID != -1){
			playSong(mediaStoreSongID, playListIndex, playListID,playListSongNames);
		}
		
	}
}
