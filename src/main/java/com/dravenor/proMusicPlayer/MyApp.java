/*
 * Holds app-wide settings in memory: a two-digit theme code and cover/album view selections. Maps
 * the theme code to style or color resource IDs, measures time since first install, and passes
 * song cover images to an SQLControlsNew helper created in onCreate.
 */
package com.dravenor.proMusicPlayer;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dravenor.pro.music.player.R;

public class MyApp extends Application{
	
	
	/**
	 * Two-digit code where the tens digit picks the main color theme and the units digit the
	 * playlist variant; the default 20 gives main 2 and list 0.
	 */
	private int ThemeCode = 20 ;
	
	
	private int CoverViewSelection = 2;
	private int AlbumViewSelection = 1;
	
	
	
	
	SQLControlsNew SQLHelper;

	
	@Override
	public void onCreate() {
		super.onCreate();
		SQLHelper = new SQLControlsNew(this.getApplicationContext());
		

	}
	
	
	
	public int getPlayListTheme(){
		return ThemeCode%10;
	}
	
	public int getMainTheme(){
		// Strips the units digit, then divides by ten, e.g. (20 - 0)/10 = 2 and (37 - 7)/10 = 3.
		return (ThemeCode - (ThemeCode % 10))/10;
	}
	
	
	
	
	public void setThemeCodeMain(int ThemeCode){
		this.ThemeCode = ThemeCode;
	}
	
	
	public int getCoverViewSelection() {
		return CoverViewSelection;
	}



	public void setCoverViewSelection(int coverViewSelection) {
		CoverViewSelection = coverViewSelection;
	}



	public int getAlbumViewSelection() {
		return AlbumViewSelection;
	}



	public void setAlbumViewSelection(int albumViewSelection) {
		AlbumViewSelection = albumViewSelection;
	}







	/**
	 * Returns the action bar color resource when colorOrTheme is 100, otherwise the style
	 * resource. List theme 0 picks the dark style and any other value the light one; main themes
	 * outside 1 to 3 keep the green dark defaults, so code 20 yields the blue dark style.
	 */
	public int getStyleID(int colorOrTheme){

		int MainTheme = getMainTheme();
		int ListTheme = getPlayListTheme();
		
		
		int style_id = R.style.EQPageTheme_green_dark;
		int color_id = R.color.actionbar_green;
		
		
		if(MainTheme == 1){//Green
			if(ListTheme == 0){
				style_id  = R.style.EQPageTheme_green_dark;
				color_id = R.color.actionbar_green;
			}else{
				style_id  = R.style.EQPageTheme_green;
				color_id = R.color.actionbar_green;
			}
		}else if(MainTheme == 2){//BLue
			if(ListTheme == 0){
				style_id  = R.style.EQPageTheme_blue_dark;
				color_id = R.color.actionbar_blue;
			}else{
				style_id  = R.style.EQPageTheme_blue;
				color_id = R.color.actionbar_blue;
			}
		}else if(MainTheme == 3){ //Pink
			if(ListTheme == 0){
				style_id  = R.style.EQPageTheme_pink_dark;
				color_id = R.color.actionbar_pink;
			}else{
				style_id  = R.style.EQPageTheme_pink;
				color_id = R.color.actionbar_pink;
			}
		}
		if(colorOrTheme == 100){
			return color_id;
		}
		return style_id;
	}

	
	public boolean chkExpiry(){
		boolean expired = false;
		
		long installed;
		long currentTime = System.currentTimeMillis();
		
		try {
		    PackageInfo packageInfo = getPackageManager().getPackageInfo("com.dravenor.pro.music.player",0);
		     installed = packageInfo.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			// Falling back to the current time makes the difference zero, so a failed lookup never
			// reports expiry.
			installed = currentTime;
			e.printStackTrace();
		}
		
		// Counts elapsed time in blocks of one million milliseconds to match the threshold below.
		long diff = (currentTime - installed)/ 1000000;
		
		
		if( diff > 2592 ){//2592 * 1000000 ms = 30 days
			expired = true;
		}
		
		return expired;
		
	}
	
	


	//-----------------------------------   Access DB  ------------------------------------
	
	public void addBitmapToDB( String songId , int imageType , byte [] image){
		
		// Only type 20 stores image bytes; type 10 stores a null image, and other types store
		// nothing. songId must parse as an int or parseInt throws.
		if( imageType == 20){
		
			SQLHelper.addImageEntry(Integer.parseInt( songId), imageType, image );

			
		}else if(imageType == 10){
			SQLHelper.addImageEntry(Integer.parseInt( songId), imageType, null );

		
		}
		
	}


	/**
	 * Passes songId to the helper as a string, whereas addBitmapToDB parses it to an int first.
	 */
	public byte [] getBitmapFromDB ( String songId ){	
		
		return SQLHelper.getImageByteArray(songId);
		
	}


}
