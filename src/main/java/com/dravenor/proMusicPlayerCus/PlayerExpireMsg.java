/*
 * For users who have not purchased, counts calls in private preferences and at set points shows a
 * dialog instead of toggling playback at once; purchased users always get the toggle directly.
 * showExpireMessage is the entry point: it raises a persisted counter, uses the counter modulo 25
 * to choose the expire dialog, the ads dialog or a plain toggle, then commits the counter. A
 * fromButton of 0 asks for a play/pause toggle; any other value only ever shows dialogs. Both
 * dialogs leave the toggle to their positive button.
 */
package com.dravenor.proMusicPlayerCus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.dravenor.pro.music.player.R;
import com.dravenor.proMusicPlayer.MainActivity;
import com.dravenor.proMusicPlayer.ProMusicPlayerMainService;
import com.dravenor.proMusicPlayer.PurchaseActivity;

public class PlayerExpireMsg {
	
	private final String APP_PNAME="com.dravenor.pro.music.player";// app package name
	
	private final String PREFERENCE_NAME="com.anyplayertrial.savePreff";// preference save name
	
	private String APP_TITLE;// app title
	
	/**
	 * Cycle length for the counter: in each block of 25 calls, one call shows the expire dialog
	 * and one shows the ads dialog.
	 */
	private static final int LAUNCHES_UNTIL_PROMPT=25; // when to prompt
	
	@SuppressLint("CommitPrefEdits")
	public void showExpireMessage(int fromButton,Context mContext){

		if(MainActivity.isPurchased){
			if(fromButton==0){
				ProMusicPlayerMainService.get(mContext).playPause();
				}
		}else{
			APP_TITLE=mContext.getResources().getString(R.string.app_name);
			SharedPreferences prefs=mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
		
		// The counter reads as 0 when absent, so the first call stores 1. Example: call 16 gives
		// 16 % 25 = 16 (expire dialog), call 25 gives 0 (ads dialog), and call 41 gives 16 again.
		long launch_count=prefs.getLong("launch_count_expire", 0)+1;
		
		editor.putLong("launch_count_expire", launch_count);
		long modVal=launch_count % LAUNCHES_UNTIL_PROMPT;
		
		// When a dialog is shown, playback is not toggled here; the dialog's positive button does
		// it.
		if(modVal==16){
			//expire message
			showExpireDialog(fromButton,mContext);
		} else if(modVal==0){
			//unlock ads
			showUnlockWithAds(fromButton,mContext);
		}else{
			if(fromButton==0){
				ProMusicPlayerMainService.get(mContext).playPause();
			}
		}
		
		// Runs on every unpurchased path, after a dialog has only been shown and not yet answered.
		editor.commit();
	}
	}
	
public void showExpireDialog(int fromButton,final Context mContext){
		
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.msg_expire_head);
		builder.setMessage(R.string.msg_expire_content);
		
		// Toggles only when fromButton is 0; the negative button opens PurchaseActivity and leaves
		// playback alone.
		builder.setPositiveButton(R.string.Rate_line4, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(fromButton==0){
					ProMusicPlayerMainService.get(mContext).playPause();
				}
			}
		});
		
	
		builder.setNegativeButton(R.string.con_buypro, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final Intent purchaseMainIntent=new Intent(mContext, PurchaseActivity.class);
				mContext.startActivity(purchaseMainIntent);
			}
		});
		
		builder.create().show();
	}
	public void showUnlockWithAds(int fromButton,final Context mContext){
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.unl_ads_msg_0);
		builder.setTitle(R.string.unl_ads_head);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
					if(fromButton==0){
					ProMusicPlayerMainService.get(mContext).playPause();
					}
					dialog.cancel();
 								}
		});
		// Back or an outside tap dismisses without toggling, since only the positive button calls
		// playPause.
		builder.setCancelable(true);
		
		builder.create().show();
	}
}
