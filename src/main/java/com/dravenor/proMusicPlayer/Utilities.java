package com.dravenor.proMusicPlayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

// SKELETON
public class Utilities {
	public String[] returnSongData(Context context, int songId) { return new String[6]; }
	public String[] returnSongDataWithAlbum(Context context, int songId) { return new String[5]; }
	public String[] returnSongLocationWithAlbumArtLoc(Context context, int songId) { return new String[2]; }
	public boolean isSongAvailable(Context context) { return false; }
	public String milliSecondsToTimer(String milliseconds) { return ""; }
	public int getProgressPercentage(long currentDuration, long totalDuration) { return 0; }
	public Bitmap decodedFromID3(Context context, int songId, int width, int height) { return null; }
	public Bitmap generateDefaultCover(Context context, int width, int height) { return null; }
	public Bitmap getRoundedBitmapFromID3(Context context, int songId, int width) { return null; }
	public Bitmap squareCropped(Context context, Bitmap bitmap, int width, int height) { return null; }
	public Bitmap createScaledBitmap(Context context, Bitmap bitmap, int width, int height) { return null; }
	public Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) { return null; }
	public void writeToFile(Context context, ArrayList<String> songs) { }
	public ArrayList<String> readFromFile(Context context) { return new ArrayList<String>(); }
	public void appendToFile(Context context, int songId) { }
	public void writePlaylist(Context context, String name, ArrayList<String> songIds, boolean toExisting) { }
	public void renamePlaylist(Context context, String playlistId, String newName) { }
	public void deletePlaylist(Context context, String playlistId) { }
	public void songAddToPlaylist(Context context, int songId) { }
	public void songShowDetail(Context context, int songId) { }
	public boolean deleteTrack(Context context, int songId) { return false; }
	public void setAsDefaultRingtoneOrNotification(Context context, int songId) { }
	public void ShareSong(Context context, int songId, Activity activity) { }
	public int[] getColorCodeForTheme(Context context) { return new int[3]; }
}
