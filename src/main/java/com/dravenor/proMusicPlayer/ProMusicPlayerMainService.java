/*
 * Runs music playback as an Android service that both clients bind to and other code starts,
 * owning one MediaPlayer that plays a queue of media-store song ids with shuffle, repeat, a sleep
 * timer and equalizer and bass effects. Bound clients register a reply Messenger, and
 * sendMessageToUI pushes song changes, play/pause state, timer text and queue additions to all of
 * them. Notification buttons and home-screen widgets reach the service through action strings
 * handled in onStartCommand, and media buttons reach it through a RemoteControlClient. Most
 * playback moves call setSongByID to prepare a track and then playIt to take audio focus, apply
 * effects, start playback and refresh widgets, notification and remote metadata. pauseIt and focus
 * loss save the queue and position to shared preferences, which loadFromPref reads back during
 * onCreate; get starts the service and blocks until onCreate publishes sInstance.
 */
package com.dravenor.proMusicPlayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dravenor.pro.music.player.R;
import com.dravenor.proMusicPlayerCus.MediaPlayerCentral;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the player's completion listener in onCreate, so the end of each track arrives in
 * onCompletion, which picks repeat, shuffle or the next queue entry.
 */
public class ProMusicPlayerMainService extends Service implements MediaPlayer.OnCompletionListener{


	/**
	 * Set by showNotification, which loadFromPref runs during onCreate; the async notification
	 * tasks, the close action and onDestroy post or cancel through it.
	 */
	private NotificationManager nm;
	/**
	 * Built by setBigPictureStyleNotification; the two async tasks then change its views in place
	 * and post it again, and on API 26 and up onStartCommand hands it to startForeground.
	 */
	Notification notificationMain;
	/**
	 * Obtained from mpc in onCreate and released and nulled in onDestroy; getMediaPlayer and the
	 * focus listener create it again if it is null.
	 */
	private static MediaPlayer mediaPlayerC;
	/**
	 * Both effects are obtained from mpc in setEQFromMemory and released before the player in
	 * onDestroy.
	 */
	private Equalizer equalizer;
	private BassBoost bassBoost;
	/**
	 * Partial wake lock, acquired by playIt and released by pauseIt and onDestroy, so the CPU
	 * keeps running only while audio plays.
	 */
	private PowerManager.WakeLock mWakeLock;
	private RemoteControlReceiver activityRemoteControlReceiver;
	
	/**
	 * Shared by the placeholder notification posted in onCreate and the real one, so both go to
	 * the channel that createPlayerChannel makes.
	 */
	private static final String NOTIFICATION_CHANNEL_ID = "com.dravenor.promusicplayer.notificatio";
	
	/**
	 * Collapsed and expanded layouts, rebuilt from scratch by setBigPictureStyleNotification and
	 * then changed in place by the async tasks, which therefore rely on a full build having run
	 * first.
	 */
	RemoteViews views;
	RemoteViews expViews;

	/**
	 * The running sleep timer, if any; startTimer cancels the old one before replacing it.
	 */
	PlayerTimer pt;
	/**
	 * Set near the end of onCreate, before sWait is notified, and cleared in onDestroy.
	 */
	public static ProMusicPlayerMainService sInstance;

	/**
	 * Used only as the monitor that get waits on and onCreate notifies.
	 */
	private static final Object[] sWait = new Object[0];
	/**
	 * Looper of the audio-priority HandlerThread, quit in onDestroy.
	 */
	private Looper mLooper;
	
	/**
	 * Only onCreate sets this here; while it is true the widget play, next and previous actions
	 * just redraw the widgets instead of touching the player.
	 */
	public static  boolean FLAG_NO_MEDIA;//set when no media is available
	
	//needed to set the preferences
	private ArrayList<Integer> songsList;
	/**
	 * Position of the current song within songsList; currentSongID is the id stored there, and -1
	 * means no song is set.
	 */
	private int currentSongIndex = 0;
	private int currentSongID = -1;
	
	/**
	 * Slot in shuffleIndexes, not in songsList; getNextShuffleIndex moves it and the value at that
	 * slot is the songsList index to play.
	 */
	private int currentShuffleIndex =0;// using when shuffle is on

	/**
	 * onCompletion checks repeat before shuffle, so with both on the same song is replayed.
	 */
	private boolean isShuffle = false;
	private boolean isRepeat = false;
	/**
	 * Step sizes for receiveMediaFastForward and receiveMediaRewind, which clamp the result to the
	 * track bounds.
	 */
	private int seekForwardTime = 3000; // 3000 milliseconds
	private int seekBackwardTime = 3000; // 3000 milliseconds

	//the code for the preference file
	final String STATE_SONG_ID = "com.anyplayer.songId";
	/**
	 * Keys in the PREFERENCE_NAME file; STATE_CURSOR holds the value from getProgressPercentage,
	 * while STATE_CUR_TIME holds the position in milliseconds, which is the one loadFromPref seeks
	 * to.
	 */
	final String STATE_SONGLIST = "com.anyplayer.songList";
	final String STATE_CURRENT_INDEX = "com.anyplayer.songIdIndex";
	final String STATE_CURSOR = "com.anyplayer.cursorPosition";
	final String STATE_CUR_TIME = "com.anyplayer.cursorTime";
	
	/**
	 * Holds both the saved queue state and the theme codes read by getAndSetPlayListTheme.
	 */
	private final String PREFERENCE_NAME = "com.anyplayertrial.savePreff";
	final String PLAYLIST_THEME_CODE = "com.anyplayer.playlistThemeCode";
	final String PLAYER_THEME_CODE = "com.anyplayer.playerMainThemeCode";
	final String PLAYER_COVER_VIEW_CODE = "com.anyplayer.playerMainCoverView";
	final String ALBUM_VIEW_SELECTION = "com.anyplayer.albumViewSelectionCode";
	
	/**
	 * These equalizer and bass keys are read from the SAVED_BASS file, not from PREFERENCE_NAME.
	 */
	final String STATE_MAN_EQ = "com.anyplayer.equaliser_man_settings";
	final String STATE_EQULISER_ID = "com.anyplayer.equaliserID";
	final String STATE_EQULISER_STATUS = "com.anyplayer.equaliser_switch_status";
	final String STATE_BASS_STATUS = "com.anyplayer.bass_switch_status";
	final String STATE_BASS_LEVEL = "com.anyplayer.bass_level";
	
	private final String SAVED_BASS = "com.anyplayer.saveBass";
	private Utilities playerUtils =  new Utilities();
	/**
	 * Tick interval of PlayerTimer, just under a minute, so the hours-and-minutes text is sent
	 * about once per minute.
	 */
	private final long interval = 59500;//milliseconds interval used for count down
	/**
	 * Last remaining-time text sent to clients; cleared to "" when the timer is stopped, restarted
	 * or finishes while playing.
	 */
	private String timeStampFromService = "";
	
	/**
	 * Set by pauseIt and cleared by playIt; onCompletion does not advance while it is true.
	 */
	boolean mediaPaused = false;
	/**
	 * playIt starts the player only while this is true.
	 */
	boolean mediaPrepared = false;// false while the song set last could not be prepared
	/**
	 * Set whenever the song changes; LoadNotificationDataOnlyAsync refreshes title and artist only
	 * when it is set, then clears it.
	 */
	boolean notifiImgTextNeedChange = false;
	/**
	 * Only stored and returned by setQueueSwap and getQueueSwap.
	 */
	boolean queueSwap = false;
	
	/**
	 * Stays null until registerRemote succeeds; updateRemote returns at once while it is null.
	 */
	private RemoteControlClient sRemote = null;
	/**
	 * Id whose artwork was last sent to the remote client, so artwork loads only when the song
	 * changes.
	 */
	int oldRemoteSongID = -1;
	
    /**
     * Returns the binder of mMessenger, so each bound client talks to IncomingHandler.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // mMessenger is created in onCreate, which the system runs before any bind.
        return mMessenger.getBinder();
    }
    
    /**
     * Reply Messengers of registered clients; IncomingHandler adds and removes them and
     * sendMessageToUI prunes dead ones.
     */
    ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    /**
     * Message codes shared with the client side; arg1 carries the int payload, and timer text
     * travels in a Bundle under "str1".
     */
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_SET_PLAYSONG_VALUE = 3;
    static final int MSG_SET_STRING_VALUE = 4;
    static final int MSG_SET_PLAY_PAUSE_BUTTON = 5;
    static final int MSG_SET_TIMER_VALUE = 6;
    static final int MSG_SET_SONG_ID_TO_LIST = 7;
    static final int MSG_SET_PAUSE_VIZUALIZER = 8;
    
    /**
     * Sends one message of type msgtype to every registered client; only the seven listed types
     * are sent, any other msgtype sends nothing.
     */
    private void sendMessageToUI(int intvaluetosend, String stringvaluetosend, int msgtype) {
    	
    	if(mClients != null){
    		for (int i=mClients.size()-1; i>=0; i--) {
		        try {
		        	if(msgtype == MSG_SET_PLAYSONG_VALUE){//For play song info at service
		        		mClients.get(i).send(Message.obtain(null, MSG_SET_PLAYSONG_VALUE, intvaluetosend, 0));
		        	}else if(msgtype == MSG_SET_PLAY_PAUSE_BUTTON){//For play pause button docking
		        		mClients.get(i).send(Message.obtain(null, MSG_SET_PLAY_PAUSE_BUTTON, intvaluetosend, 0));
		        	}else if(msgtype == MSG_SET_SONG_ID_TO_LIST){//song added to the list
		        		mClients.get(i).send(Message.obtain(null, MSG_SET_SONG_ID_TO_LIST, intvaluetosend, 0));
		        	}else if(msgtype == MSG_SET_TIMER_VALUE){//set timer value
		        		// The timer message is the only one carrying the string value; its arg1 is
		        		// left at 0.
		        		Bundle b = new Bundle();
		        		b.putString("str1", stringvaluetosend);
		                Message msg = Message.obtain(null, MSG_SET_TIMER_VALUE);
		                msg.setData(b);
		        		mClients.get(i).send(msg);
		        	}else if(msgtype == MSG_UNREGISTER_CLIENT){//destory and ubinding
		        		mClients.get(i).send(Message.obtain(null, MSG_UNREGISTER_CLIENT, intvaluetosend, 0));
		        	}else if(msgtype == MSG_REGISTER_CLIENT){//binding to activity
		        		mClients.get(i).send(Message.obtain(null, MSG_REGISTER_CLIENT, intvaluetosend, 0));
		        	}else if(msgtype == MSG_SET_PAUSE_VIZUALIZER){//MSG_SET_PAUSE_VIZUALIZER
		        		mClients.get(i).send(Message.obtain(null, MSG_SET_PAUSE_VIZUALIZER, intvaluetosend, 0));
		        	}
		        	
		        } catch (RemoteException e) {
		            // The client is dead.  Remove it from the list;
		            // we are going through the list from back to front
		            // so this is safe to do inside the loop.
		            mClients.remove(i);
		        }
		    }
    	}
    }
	
    
    /**
     * One id for the placeholder, the full notification, the async reposts and the cancel, so each
     * post replaces the previous one.
     */
    final int NOTIFICATION_ID = 9213882;
    
	
	/**
	 * Stays null until onCreate wraps IncomingHandler in it.
	 */
	Messenger mMessenger =null;
	
	/**
	 * Returns the same text as getCurrentTimerVal.
	 */
	public String getTimeStamp(){
		return timeStampFromService;
	}
	
	public static boolean hasInstance() {
		return sInstance != null;
	}

	/**
	 * Returns the running service, starting it first if needed and blocking the calling thread
	 * until onCreate has set sInstance; an interrupt is swallowed and the loop keeps waiting.
	 */
	public static ProMusicPlayerMainService get(Context context) {
		if (sInstance == null) {
			context.startService(new Intent(context,
					ProMusicPlayerMainService.class));
			// sInstance is checked again under sWait's lock before each wait, so a notifyAll that
			// came before this thread started waiting is not missed, and a spurious wakeup only
			// costs one more pass.
			while (sInstance == null) {
				try {
					synchronized (sWait) {
						if (sInstance == null) sWait.wait();
					}
				} catch (InterruptedException e) {
				}
			}
		}
		return sInstance;
	}
	
	
	/**
	 * The order matters: the player exists before loadFromPref uses it, and sInstance is set
	 * before notifying waiters in get and before loadFromPref, whose notification code uses
	 * sInstance.
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		
		// On API 26 and up a started service must call startForeground soon after it starts, so a
		// bare notification is posted at once, on the player's channel, which it needs there.
		// showNotification later replaces it with the real one under the same NOTIFICATION_ID.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			createPlayerChannel((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
			startForeground(NOTIFICATION_ID, new Notification.Builder(this, NOTIFICATION_CHANNEL_ID).setSmallIcon(R.drawable.icon_top).build());
		}
		
		// The audio-priority thread's looper is handed to IncomingHandler, which does not pass it
		// on, so client registration messages are handled on the main thread.
		HandlerThread thread = new HandlerThread("ProMusicPlayerMainService", Process.THREAD_PRIORITY_AUDIO);
		thread.start();
		
		// Pushes the saved theme codes into MyApp before any notification is built.
		getAndSetPlayListTheme();//user preference only
		
		// The player is created before loadFromPref, because restoring the saved song calls
		// setSongByID and seekToPositionOnly on mediaPlayerC.
		mpc = new MediaPlayerCentral();
		mediaPlayerC = mpc.getMediaPlayer(this);
		mediaPlayerC.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayerC.setOnCompletionListener(this);

		PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AnyplayerWakeLock");
		
		// Checked once at creation; widget actions then decide from this flag whether to drive
		// playback.
		if(!playerUtils.isSongAvailable(getApplicationContext())){
			FLAG_NO_MEDIA = true;
		}
		
		mLooper = thread.getLooper();
		
		
		mMessenger = new Messenger(new IncomingHandler(mLooper));
		
		initWidgets();
		
		// Published before the notifyAll so threads waking in get see it on their recheck.
		sInstance = this;
		
		sendMessageToUI(0, "", MSG_REGISTER_CLIENT);
		
		synchronized (sWait) {
			sWait.notifyAll();
		}
		// Restores the saved queue and position, prepares that song without starting it and posts
		// the notification.
		loadFromPref();
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// The receiver must exist before registerRemote, which registers it and names its class in
		// the media-button intent.
		activityRemoteControlReceiver = new RemoteControlReceiver();
		registerRemote(this, mAudioManager);
		
	}

	/**
	 * Registers the media-button receiver, then builds a RemoteControlClient whose PendingIntent
	 * broadcasts ACTION_MEDIA_BUTTON to that receiver class and advertises play, pause, toggle,
	 * previous and next. The client is kept in sRemote only after registration succeeds, so a
	 * NullPointerException leaves sRemote null and updateRemote does nothing.
	 */
	@SuppressLint("NewApi")
	public void registerRemote(final Context context, AudioManager mAudioManager){
		activityRemoteControlReceiver.registerMediaButton(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				broadcastIntent.setComponent(new ComponentName(context.getPackageName(),
						activityRemoteControlReceiver.getClass().getName()));
				PendingIntent eventReceiver =
						PendingIntent.getBroadcast(context, 0, broadcastIntent, 0);
				

				RemoteControlClient remoteControlClient = new RemoteControlClient(eventReceiver);
				remoteControlClient.setTransportControlFlags(
						RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
						RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
						RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
						RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
						RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
				mAudioManager.registerRemoteControlClient(remoteControlClient);
				
				sRemote = remoteControlClient;
			} catch (NullPointerException ignored) {
			}
		}
	}
	@SuppressLint("NewApi")
	public void updateRemote(Context context, String[] songInfo, int newId) {
        	if (sRemote == null) return;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				try {
					int state;
					try {
						// isPlaying throws IllegalStateException when the player is in a state
						// that does not allow the query; that case is reported as paused.
						state = mediaPlayerC.isPlaying() ?
								RemoteControlClient.PLAYSTATE_PLAYING :
								RemoteControlClient.PLAYSTATE_PAUSED;
					} catch (IllegalStateException ignored) {
						state = RemoteControlClient.PLAYSTATE_PAUSED;
					}
					sRemote.setPlaybackState(state);
					// editMetadata(false) keeps the values already there, so the previous artwork
					// stays until LoadBitmapToRemote supplies the new one.
					RemoteControlClient.MetadataEditor editor = sRemote.editMetadata(false);
					editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, songInfo[1]);
					editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, songInfo[3]);
					editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, songInfo[0]);
					try {
						editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION,
								Long.parseLong(songInfo[4]));
					} catch (NumberFormatException ignored) {
					}
					editor.apply();
					// The id is recorded right after launching the task, so a second update for
					// the same song does not load the artwork again.
					if(oldRemoteSongID!= newId){
						new LoadBitmapToRemote(context,songInfo,newId, sRemote).execute();
						oldRemoteSongID= newId;
					}
				}	catch (NullPointerException ohWell) {
				} catch (IllegalArgumentException ohWell) {
				} catch (IllegalStateException ohWell) {
				}
			}
	}
	
	/**
	 * Fetches the manager, makes sure the channel exists on API 26 and up, then builds and posts
	 * the full notification through updateNotificationStart.
	 */
	private void showNotification() {

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createPlayerChannel(nm);
		}

		updateNotificationStart();

	}

	/**
	 * The player's silent channel, which its notifications need from API 26 on.
	 */
	private void createPlayerChannel(NotificationManager manager) {
		// Called from both onCreate and showNotification; creating a channel whose id already
		// exists does not add a second one.
		NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "AnyPlayerNotifications", NotificationManager.IMPORTANCE_DEFAULT);
		mChannel.enableLights(false);
		// No sound, lights or vibration, since the notification is posted again on every play,
		// pause and seek.
		mChannel.setSound(null, null);
		mChannel.enableVibration(false);

		// Configure the notification channel.
		manager.createNotificationChannel(mChannel);
	}

	/**
	 * Restores the queue written by savePlayingSongInPref. The queue is rebuilt only when both a
	 * song id and a list string were saved. The list is stored as ids joined by ':', for example
	 * "12:40:7". Entries that do not parse as numbers are skipped, so the restored list can be
	 * shorter than the one saved.
	 */
	public void loadFromPref(){
		
		SharedPreferences sPrefs = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		int songId = sPrefs.getInt(STATE_SONG_ID, -1);
		String songListString = sPrefs.getString(STATE_SONGLIST, null);
		// Read even when nothing else was saved, but used only when the queue is restored.
		int songIndex = sPrefs.getInt(STATE_CURRENT_INDEX, 0); 
		
		if (songId != -1 && songListString != null){
			currentSongID = songId;
			String[] items = songListString.split(":");
			
			songsList = new ArrayList<Integer>();
			for (int i = 0; i < items.length; i++) {
				try{
					songsList.add(Integer.parseInt(items[i]));
				}catch(NumberFormatException nfe){continue;}
			}
			// The saved index is not checked here: if it is past the end of the rebuilt list,
			// setCurrentSongID inside setSongByID falls back to index 0, and an empty list throws
			// IndexOutOfBoundsException, which setSongByID catches by rebuilding the queue.
			currentSongIndex = songIndex;
		}
		


		// startForeground inside showNotification posts the notification, and
		// stopForeground(false) then drops foreground status while leaving it shown.
		showNotification();
		stopForeground(false);
		if(songId != -1 && songListString != null){
			
			try{
				int cursorValue = sPrefs.getInt(STATE_CUR_TIME, 0);
				
				// Prepares the saved song without starting it, then seeks to the saved millisecond
				// position so a later play resumes there.
				setSongByID(currentSongID, currentSongIndex);
				seekToPositionOnly(cursorValue);
				
			}catch(IndexOutOfBoundsException iobex){}
		}
		
	}
	
	@SuppressLint("NewApi")
	private Notification setBigPictureStyleNotification(int id, boolean isRestart) {
		boolean playerPlay = isMediaPlayerPlaying();

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			views = new RemoteViews(getPackageName(),R.layout.notification_lollipop);
		}else{
			views = new RemoteViews(getPackageName(),R.layout.notification);
		}
		expViews = new RemoteViews(getPackageName(), R.layout.expandable_notification);
		// Title shown when no song is set.
		String title = "Pro Music Player";
		// Id -1 means no song, so placeholder covers are shown and the expanded artist line is
		// hidden.
		if(id == -1){
			views.setImageViewResource(R.id.noti_cover, R.drawable.empty_thumnail_mini);
			expViews.setImageViewResource(R.id.noti_ex_cover, R.drawable.empty_thumnail_mini);
			expViews.setViewVisibility(R.id.noti_ex_artist, View.GONE);
		}else{
			
			// In this array [0] is the file path, [1] the title and [2] the artist.
			String[] songInfo = returnSongData(id);
			title = songInfo[1];
			views.setTextViewText(R.id.noti_artist, songInfo[2]);
			
			expViews.setViewVisibility(R.id.noti_ex_artist, View.VISIBLE);
			expViews.setTextViewText(R.id.noti_ex_artist, songInfo[2]);
		}
				
		// From Lollipop on the icons are set by resource id; below it each icon is loaded through
		// AppCompatResources, drawn onto a bitmap of its intrinsic size and set as that bitmap.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			if(playerPlay){
				views.setImageViewResource(R.id.noti_play_pause, R.drawable.ic_pause);
				expViews.setImageViewResource(R.id.noti_ex_play_pause, R.drawable.ic_pause);
			}else{
				views.setImageViewResource(R.id.noti_play_pause, R.drawable.ic_play_arrow);
				expViews.setImageViewResource(R.id.noti_ex_play_pause, R.drawable.ic_play_arrow);
			}	
			
			views.setImageViewResource(R.id.noti_next, R.drawable.ic_skip_next);
			expViews.setImageViewResource(R.id.noti_ex_next, R.drawable.ic_skip_next);
			views.setImageViewResource(R.id.noti_prev, R.drawable.ic_skip_previous);
			expViews.setImageViewResource(R.id.noti_ex_prev, R.drawable.ic_skip_previous);
			views.setImageViewResource(R.id.noti_close, R.drawable.ic_close);
			expViews.setImageViewResource(R.id.noti_ex_close, R.drawable.ic_close);
			
		}else{
			
			Drawable btnImg;
			
			if(playerPlay){
				btnImg = AppCompatResources.getDrawable(sInstance,R.drawable.ic_pause);
			}else{
				btnImg = AppCompatResources.getDrawable(sInstance, R.drawable.ic_play_arrow);
			}

			// The bitmap takes the drawable's intrinsic size and setBounds fills the whole canvas,
			// so the icon is drawn at its natural size.
			Bitmap ppmImage = Bitmap.createBitmap(btnImg.getIntrinsicWidth(), btnImg.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas ppmCanvas = new Canvas(ppmImage);
			btnImg.setBounds(0, 0, ppmCanvas.getWidth(), ppmCanvas.getHeight());
			btnImg.draw(ppmCanvas);

			views.setImageViewBitmap(R.id.noti_play_pause,ppmImage);
			expViews.setImageViewBitmap(R.id.noti_ex_play_pause,ppmImage);
			
			btnImg = AppCompatResources.getDrawable(sInstance, R.drawable.ic_skip_next);

			Bitmap nextImage = Bitmap.createBitmap(btnImg.getIntrinsicWidth(), btnImg.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas nextCanvas = new Canvas(nextImage);
			btnImg.setBounds(0, 0, nextCanvas.getWidth(), nextCanvas.getHeight());
			btnImg.draw(nextCanvas);

			views.setImageViewBitmap(R.id.noti_next,nextImage);
			expViews.setImageViewBitmap(R.id.noti_ex_next,nextImage);
			

			btnImg = AppCompatResources.getDrawable(sInstance, R.drawable.ic_skip_previous);

			Bitmap previousImage = Bitmap.createBitmap(btnImg.getIntrinsicWidth(), btnImg.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas previousCanvas = new Canvas(previousImage);
			btnImg.setBounds(0, 0, previousCanvas.getWidth(), previousCanvas.getHeight());
			btnImg.draw(previousCanvas);

			views.setImageViewBitmap(R.id.noti_prev,previousImage);
			expViews.setImageViewBitmap(R.id.noti_ex_prev,previousImage);

			btnImg = AppCompatResources.getDrawable(sInstance, R.drawable.ic_close);

			Bitmap closeImage = Bitmap.createBitmap(btnImg.getIntrinsicWidth(), btnImg.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas closeCanvas = new Canvas(closeImage);
			btnImg.setBounds(0, 0, closeCanvas.getWidth(), closeCanvas.getHeight());
			btnImg.draw(closeCanvas);

			views.setImageViewBitmap(R.id.noti_close,closeImage);
			expViews.setImageViewBitmap(R.id.noti_ex_close,closeImage);
		}
		
		// Theme 0 gives a dark grey background with white and light text; any other theme gives a
		// white background with black and dark grey text.
		if(((MyApp) this.getApplication()).getPlayListTheme() == 0){
			views.setInt(R.id.noti_main, "setBackgroundColor", Color.argb(255, 31, 31, 31));
			expViews.setInt(R.id.noti_ex_main, "setBackgroundColor", Color.argb(255, 31, 31, 31));
			views.setTextColor(R.id.noti_title, getResources().getColor(R.color.white));
			expViews.setTextColor(R.id.noti_ex_title, getResources().getColor(R.color.white));
			views.setTextColor(R.id.noti_artist, getResources().getColor(R.color.background_white));
			expViews.setTextColor(R.id.noti_ex_artist, getResources().getColor(R.color.background_white));
							
		}else{
			views.setInt(R.id.noti_main, "setBackgroundColor", Color.WHITE);
			expViews.setInt(R.id.noti_ex_main, "setBackgroundColor", Color.WHITE);
			views.setTextColor(R.id.noti_title, getResources().getColor(R.color.black));
			expViews.setTextColor(R.id.noti_ex_title, getResources().getColor(R.color.black));
			views.setTextColor(R.id.noti_artist, getResources().getColor(R.color.th_dark_gray));
			expViews.setTextColor(R.id.noti_ex_artist, getResources().getColor(R.color.th_dark_gray));
		}

		// Every button PendingIntent uses request code 0 and flags 0, but the intents differ in
		// action, so each button still gets its own PendingIntent.
		ComponentName serviceComponent = new ComponentName(this, ProMusicPlayerMainService.class);

		Intent pIntent = new Intent(ACTION_PREVIOUS_SONG_NOTIFICATION);
		pIntent.setComponent(serviceComponent);
		
		views.setOnClickPendingIntent(R.id.noti_prev, PendingIntent.getService(this, 0, pIntent, 0));
		expViews.setOnClickPendingIntent(R.id.noti_ex_prev, PendingIntent.getService(this, 0, pIntent, 0));
		
		Intent playIntent = new Intent(ACTION_TOGGLE_PLAYBACK_NOTIFICATION);
		playIntent.setComponent(serviceComponent);
		views.setOnClickPendingIntent(R.id.noti_play_pause, PendingIntent.getService(this, 0, playIntent, 0));
		expViews.setOnClickPendingIntent(R.id.noti_ex_play_pause, PendingIntent.getService(this, 0, playIntent, 0));
		
		Intent nIntent = new Intent(ACTION_NEXT_SONG_NOTIFICATION);
		nIntent.setComponent(serviceComponent);
		views.setOnClickPendingIntent(R.id.noti_next, PendingIntent.getService(this, 0, nIntent, 0));
		expViews.setOnClickPendingIntent(R.id.noti_ex_next, PendingIntent.getService(this, 0, nIntent, 0));
		
		Intent cIntent = new Intent(ACTION_CLOSE_NOTIFICATION);
		cIntent.setComponent(serviceComponent);
		views.setOnClickPendingIntent(R.id.noti_close, PendingIntent.getService(this, 0, cIntent, 0));
		expViews.setOnClickPendingIntent(R.id.noti_ex_close, PendingIntent.getService(this, 0, cIntent, 0));
		
		views.setTextViewText(R.id.noti_title, title);
		expViews.setTextViewText(R.id.noti_ex_title, title);
		

		// Tapping the body of the notification opens MainActivity.
		Intent notifyIntent = new Intent(this, MainActivity.class);
		PendingIntent intent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);

		// Below Lollipop the compat builder gets only the content intent; the icon is then set
		// directly on the field further down.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setContentIntent(intent);
			notificationMain = mBuilder.build();

		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				notificationMain = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID).setContentIntent(intent)
						.setSmallIcon(R.drawable.icon_top).setAutoCancel(true).build();
			}else{
				notificationMain = new Notification.Builder(this).setContentIntent(intent)
						.setSmallIcon(R.drawable.icon_top).setAutoCancel(true).build();
			}
		}
		
		// The custom layouts are attached through the public fields after build, and the expanded
		// one only from Jelly Bean on.
		notificationMain.contentView = views;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			notificationMain.bigContentView = expViews;}

		notificationMain.icon = R.drawable.icon_top;
		// The ongoing flag keeps the user from swiping the notification away, so the close button
		// is the way to dismiss it.
		notificationMain.flags |= Notification.FLAG_ONGOING_EVENT;
				
		return notificationMain;
	}
	

	/**
	 * Action strings for the notification buttons and the widgets; onStartCommand maps each one to
	 * a playback call.
	 */
	public final static String ACTION_PREVIOUS_SONG_NOTIFICATION = "com.dravenor.promusicplayer.action.notiPriviousSong";
	public final static String ACTION_TOGGLE_PLAYBACK_NOTIFICATION = "com.dravenor.promusicplayer.action.notiPlaybak";
	public final static String ACTION_NEXT_SONG_NOTIFICATION = "com.dravenor.promusicplayer.action.notiNextSong";
	public final static String ACTION_CLOSE_NOTIFICATION = "com.dravenor.promusicplayer.action.notifiClose";
	public final static String ACTION_PREVIOUS_SONG_WIDGET = "com.dravenor.promusicplayer.action.widgetPriviousSong";
	public final static String ACTION_TOGGLE_PLAYBACK_WIDGET = "com.dravenor.promusicplayer.action.widgetPlaybak";
	public final static String ACTION_NEXT_SONG_WIDGET = "com.dravenor.promusicplayer.action.widgetNextSong";
	public final static String ACTION_REPEAT_WIDGET = "com.dravenor.promusicplayer.action.widgetRepeat";
	public final static String ACTION_FAVORITE_WIDGET = "com.dravenor.promusicplayer.action.widgetLikeSong";
	
	
	/**
	 * Creates the player through mpc again if it has been released, setting only the music stream
	 * type.
	 */
	public MediaPlayer getMediaPlayer(){
		if(mediaPlayerC == null){
			mediaPlayerC = mpc.getMediaPlayer(this);
			mediaPlayerC.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
		}
		return mediaPlayerC;
	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
		// Saving also pauses a playing track, so low memory stops playback.
		Toast.makeText(getApplicationContext(), R.string.low_memory, Toast.LENGTH_LONG).show();
		savePlayingSongInPref();
	}

	/**
	 * Changes the existing notification views in the background and posts them again, without
	 * rebuilding them; it relies on views, expViews and notificationMain from an earlier
	 * setBigPictureStyleNotification.
	 */
	public class LoadNotificationDataOnlyAsync extends AsyncTask<String, Void, Notification>{
		private boolean isRestart;
		private int songIDAsync;
		
		
		public LoadNotificationDataOnlyAsync(int songIDAsync, boolean isRestart){
			this.songIDAsync = songIDAsync;
			this.isRestart = isRestart;
		}
		
		@Override
		protected Notification doInBackground(String... params) {
			
			// A restart reapplies the theme colours, using the same two palettes as
			// setBigPictureStyleNotification.
			if(isRestart){
				if(((MyApp) sInstance.getApplication()).getPlayListTheme() == 0){
					views.setInt(R.id.noti_main, "setBackgroundColor", Color.argb(255, 31, 31, 31));
					expViews.setInt(R.id.noti_ex_main, "setBackgroundColor", Color.argb(255, 31, 31, 31));
					views.setTextColor(R.id.noti_title, getResources().getColor(R.color.white));
					expViews.setTextColor(R.id.noti_ex_title, getResources().getColor(R.color.white));
					views.setTextColor(R.id.noti_artist, getResources().getColor(R.color.background_white));
					expViews.setTextColor(R.id.noti_ex_artist, getResources().getColor(R.color.background_white));
								
				}else{
					views.setInt(R.id.noti_main, "setBackgroundColor", Color.WHITE);
					expViews.setInt(R.id.noti_ex_main, "setBackgroundColor", Color.WHITE);
					views.setTextColor(R.id.noti_title, getResources().getColor(R.color.black));
					expViews.setTextColor(R.id.noti_ex_title, getResources().getColor(R.color.black));
					views.setTextColor(R.id.noti_artist, getResources().getColor(R.color.th_dark_gray));
					expViews.setTextColor(R.id.noti_ex_artist, getResources().getColor(R.color.th_dark_gray));
				}
			}
			
			// Title and artist are refreshed only after a change of song has set the flag. The
			// flag is cleared once the views are updated.
			if(notifiImgTextNeedChange){
				String[] songInfo = playerUtils.returnSongData(sInstance,songIDAsync);
				views.setTextViewText(R.id.noti_artist, songInfo[2]);
				expViews.setTextViewText(R.id.noti_ex_artist, songInfo[2]);
				views.setTextViewText(R.id.noti_title, songInfo[1]);
				expViews.setTextViewText(R.id.noti_ex_title, songInfo[1]);
			}
			// Only the play/pause icon is refreshed on every run; below Lollipop it is rasterised
			// the same way as in the full build.
			boolean playerPlay = isMediaPlayerPlaying();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				
				if(playerPlay){
					views.setImageViewResource(R.id.noti_play_pause, R.drawable.ic_pause);
					expViews.setImageViewResource(R.id.noti_ex_play_pause, R.drawable.ic_pause);
				}else{
					views.setImageViewResource(R.id.noti_play_pause, R.drawable.ic_play_arrow);
					expViews.setImageViewResource(R.id.noti_ex_play_pause, R.drawable.ic_play_arrow);
				}
				
			}else{
				Drawable btnImg;
				
				if(playerPlay){
					btnImg = AppCompatResources.getDrawable(sInstance,R.drawable.ic_pause);
				}else{
					btnImg = AppCompatResources.getDrawable(sInstance, R.drawable.ic_play_arrow);
				}
				Bitmap ppmImage = Bitmap.createBitmap(btnImg.getIntrinsicWidth(), btnImg.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				Canvas ppmCanvas = new Canvas(ppmImage);
				btnImg.setBounds(0, 0, ppmCanvas.getWidth(), ppmCanvas.getHeight());
				btnImg.draw(ppmCanvas);

				views.setImageViewBitmap(R.id.noti_play_pause,ppmImage);
				expViews.setImageViewBitmap(R.id.noti_ex_play_pause,ppmImage);
			}
			// The changed views are attached again so the notification posted next carries them.
			notificationMain.contentView = views;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				notificationMain.bigContentView = expViews;
			
			if(notifiImgTextNeedChange){
				notifiImgTextNeedChange = false;
			}
			
			
			return notificationMain;
		}

		@Override
		protected void onPostExecute(Notification result) {
			try{
				nm.notify(NOTIFICATION_ID, result);
			}catch(RuntimeException rte){
			}
		}
	}
	
	/**
	 * Decodes the cover for songIDAsync at the small_image_size_one dimension, or 48 px if that is
	 * 0, falls back to a generated default cover, and posts the notification again. It records
	 * oldSongID so loadNotificationImageOnlyAsync skips loading the same cover twice.
	 */
	public class LoadNotificationImageOnlyAsync extends AsyncTask<String, Void, Notification>{
		private int songIDAsync;

		public LoadNotificationImageOnlyAsync(int songIDAsync){
			this.songIDAsync = songIDAsync;
		}
		
		@Override
		protected Notification doInBackground(String... params) {
			
			// getDimension returns pixels as a float, and the cast drops the fraction.
			int imSize = (int) sInstance.getResources().getDimension(R.dimen.small_image_size_one);
			
			if(imSize == 0)
				imSize = 48;
		
			Bitmap albumArt = null;
			try{
				Bitmap imageID = playerUtils.decodedFromID3(sInstance, songIDAsync, imSize, imSize);
				// A null from decodedFromID3 makes createScaledBitmap throw NullPointerException,
				// which leads to the default cover; if that also fails, albumArt stays null.
				albumArt = Bitmap.createScaledBitmap(imageID, imSize, imSize, false);
			}catch(NullPointerException npe){
				
				try{
					albumArt = playerUtils.generateDefaultCover(sInstance, imSize, imSize);
				}catch(RuntimeException rte){
				}
			}catch(RuntimeException rte){
				
				try{
					albumArt = playerUtils.generateDefaultCover(sInstance, imSize, imSize);
				}catch(RuntimeException rte2){
				}
			}
			
			// Set in the background thread as soon as the cover is chosen.
			oldSongID = songIDAsync;
			
			views.setImageViewBitmap(R.id.noti_cover, albumArt);
			expViews.setImageViewBitmap(R.id.noti_ex_cover, albumArt);
			notificationMain.contentView = views;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				notificationMain.bigContentView = expViews;
						
			return notificationMain;
			
		}
		
		@Override
		protected void onPostExecute(Notification result) {
			try{
				nm.notify(NOTIFICATION_ID, result);
			}catch(RuntimeException rte){
			}
		}
		
	}
	
	/**
	 * Sends full remote-control metadata plus artwork: doInBackground starts a fresh editor,
	 * refills the text fields and decodes artwork sized for the screen density, and onPostExecute
	 * adds the bitmap and applies it on the main thread. The editor field carries the editor from
	 * one step to the other.
	 */
	public class LoadBitmapToRemote extends AsyncTask<String, Void, Bitmap>{
		RemoteControlClient.MetadataEditor editor;
		private String[] songInfo;
		private Context context;
		private RemoteControlClient remoteClient;
		private int songId;
		
		public LoadBitmapToRemote(Context context, String[] songInfo, int id, RemoteControlClient remoteClient ){
			this.songInfo = songInfo;
			this.context = context;
			this.remoteClient = remoteClient;
			songId =id;
		}
		@SuppressLint("NewApi")
		@Override
		protected Bitmap doInBackground(String... args) {
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				try {
					int state;
					try {
						state = mediaPlayerC.isPlaying() ?
								RemoteControlClient.PLAYSTATE_PLAYING :
								RemoteControlClient.PLAYSTATE_PAUSED;
					} catch (IllegalStateException ignored) {
						state = RemoteControlClient.PLAYSTATE_PAUSED;
					}
					remoteClient.setPlaybackState(state);
					// editMetadata(true) starts from empty values, so every text field is written
					// again before the artwork.
					editor = remoteClient.editMetadata(true);
					editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, songInfo[1]);
					editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, songInfo[3]);
					editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, songInfo[0]);
					try {
						long duration = Long.parseLong(songInfo[4]);
						editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION,
								duration);
					} catch (NumberFormatException ignored) {
					}
					
					// Size by density, for example 1.0 gives 180*3/2 = 270 px, 1.5 gives 400, 2.0
					// gives 540 and 3.0 or more gives 800; a negative density gives 200.
					float scale = context.getResources().getDisplayMetrics().density;
					int maxThumbSize;
					//Determine a good thumbnail size.
					if (scale >= 0 && scale < 1.5) maxThumbSize = 180*3/2;
					else if(scale >= 1.5 && scale < 2) maxThumbSize = 200*2;
					else if(scale >= 2 && scale < 3) maxThumbSize = 180*3;
					else if(scale >= 3) maxThumbSize = 200*4;
					else maxThumbSize = 200;
			
					Bitmap artwork = playerUtils.decodedFromID3(context, songId, maxThumbSize, maxThumbSize);
					// A recycled result is decoded again, one pixel smaller on each side.
					if (artwork.isRecycled()) artwork = playerUtils.decodedFromID3(context, songId, maxThumbSize - 1, maxThumbSize - 1);
					return artwork;
				}	catch (NullPointerException ohWell) {
				} catch (IllegalArgumentException ohWell) {
					
				} catch (IllegalStateException ohWell) {
				}
			}
			return null;
		}
		@SuppressLint("NewApi")
		@Override
		 protected void onPostExecute(Bitmap artwork) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Only a usable bitmap is applied; with none, the editor started in doInBackground
				// is not applied here.
				if (artwork != null && !artwork.isRecycled()) {
					try{
						editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, artwork);
						editor.apply();
					}catch(IllegalStateException ise){}
				}
			}
		}
	}
	
	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it show up in
	 * the queue.
	 */
	public void setSongList(ArrayList<Integer> songsList){
		this.songsList = songsList;
	}
	public ArrayList<Integer> getSongList(){
		return songsList;
	}
	public int getSongListSize(){
		return songsList.size();
	}
	/**
	 * Creates the queue if there is none, appends the id and tells every client which id was
	 * added.
	 */
	public void addToSongList(int songID){
		if(songsList == null)songsList = new ArrayList<Integer>();
		songsList.add(songID);
		sendMessageToUI(songID, "", MSG_SET_SONG_ID_TO_LIST);
	}
	
	public void setCurrentSongIndex(int index){
		this.currentSongIndex = index;
	}
	
	public int getCurrentSongIndex(){
		return currentSongIndex;
	}
	
	/**
	 * Selects the entry at indexVal, or index 0 when indexVal is past the end; for example, with
	 * [12, 40, 7] and indexVal 5 the song becomes 12 at index 0. An empty list throws
	 * IndexOutOfBoundsException.
	 */
	public void setCurrentSongID(int indexVal){
		if(songsList.size() > indexVal){
			this.currentSongID = songsList.get(indexVal);
			currentSongIndex = indexVal;
		}else{
			this.currentSongID = songsList.get(0);
			currentSongIndex = 0;
		}
		
	}
	
	/**
	 * Besides returning the id, it moves currentSongIndex to position and sets currentSongID; an
	 * empty list gives -1 and leaves the index set to position.
	 */
	public int getSongIDFromIndex(int position){
		currentSongIndex = position;
		currentSongID = -1;
		if(songsList.size() > 0){
			currentSongID = songsList.get(position);
		}
		
		return currentSongID;
	}
	
	public int getCurrentSongID(){
		return currentSongID;
	}
	public void setQueueSwap(boolean queueSwap){
		this.queueSwap = queueSwap;
	}
	
	public boolean getQueueSwap(){
		return queueSwap;
	}
	
	@Override
	public void onDestroy() {
		
		sendMessageToUI(0, "", MSG_UNREGISTER_CLIENT);
		
		// Must come before the release below, since it reads duration and position from the
		// player.
		savePlayingSongInPref();
		if(pt != null)
			pt.cancel();
		
		if(equalizer != null){
			equalizer.release();
			equalizer = null;
		}
		if(bassBoost != null){
			bassBoost.release();
			bassBoost = null;
		}
		// The static field is nulled so getMediaPlayer would have to make a new player.
		mediaPlayerC.release();
		mediaPlayerC = null;
		mpc.releaseMediaPlayer();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
	    }
		
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.abandonAudioFocus(focusChangeListener);
		activityRemoteControlReceiver.unregisterMediaButton(getPackageName(), mAudioManager, sRemote);
		sRemote = null;
		
		stopForeground(true);
		nm.cancel(NOTIFICATION_ID);
		
		sInstance = null;
		
		mLooper.quit();
		super.onDestroy();		
		// Killing its own process ends everything else running in the app's process as well.
		Process.killProcess(Process.myPid());
	}

	
	/**
	 * Persists the queue, the index, the current song and the position so loadFromPref can restore
	 * them. Nothing is written while no song is set (currentSongID is -1). A playing track is
	 * paused first, so saving also stops playback.
	 */
	public void savePlayingSongInPref(){
		
		if(mediaPlayerC != null && currentSongID != -1){
			
			if(mediaPlayerC.isPlaying()){
				pauseIt();
			}
			
			// Duration and position are read after the pause, so the saved spot is where playback
			// stopped.
			long totalDuration = mediaPlayerC.getDuration();
			int currentDuration = mediaPlayerC.getCurrentPosition();
		    
			int progress = playerUtils.getProgressPercentage(currentDuration, totalDuration);
			
			SharedPreferences sPrefs = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor sPrefEditor = sPrefs.edit();
			sPrefEditor.putInt(STATE_SONG_ID, currentSongID);
		
			// Builds the ':'-joined list that loadFromPref splits again. For example, ids 12, 40
			// and 7 become "12:40:7". An empty queue gives "".
			String songIDs= "";
		    for(int i = 0; i < songsList.size(); i++){
		    	if(i == 0){
		    		songIDs = String.valueOf(songsList.get(i));
		    	}else{
		    		songIDs = songIDs+":"+String.valueOf(songsList.get(i));
		    	}
		    }
		    
		    sPrefEditor.putInt(STATE_CURRENT_INDEX, currentSongIndex);
		    sPrefEditor.putString(STATE_SONGLIST, songIDs);
		    sPrefEditor.putInt(STATE_CURSOR, progress);
		    sPrefEditor.putInt(STATE_CUR_TIME, currentDuration);
		    
		    // commit writes synchronously, so the state is stored before callers such as onDestroy
		    // go on to kill the process.
		    sPrefEditor.commit();
		}
	    
	}
	
	@Override 
	public void onCompletion(MediaPlayer mp) { 
		
		String[] songInfo = playerUtils.returnSongData(sInstance, currentSongID);
		String[] songsToWrite = new String[4];
		// Clients are told to pause their visualizer before the next song is chosen.
		sendMessageToUI(0, "", MSG_SET_PAUSE_VIZUALIZER);
		
		if(currentSongID != -1 && !mediaPaused){
			
			songsToWrite[0] = currentSongID+"";
			songsToWrite[1] = songInfo[1];
			songsToWrite[2] = songInfo[2];
			// songInfo[5] is passed to milliSecondsToTimer to format the length.
			songsToWrite[3] = playerUtils.milliSecondsToTimer(songInfo[5]);
			
			if(isRepeat){
				int ID = currentSongID;
				setSongByID(ID, currentSongIndex);
				playIt();
				sendMessageToUI(ID, "", MSG_SET_PLAYSONG_VALUE);
			}else if(isShuffle){
				// Uses the table that createShuffleList builds, which peekNextShuffleIndex builds
				// on demand.
				currentSongIndex = getNextShuffleIndex(1); 
				int ID = songsList.get(currentSongIndex);
				currentSongID = ID;
				
				setSongByID(ID, currentSongIndex);
				playIt();
				sendMessageToUI(ID, "", MSG_SET_PLAYSONG_VALUE);
			}else{
				// After completion the player is not playing, so playNext takes its paused branch
				// and only prepares the next song; the playIt right after starts it.
				playNext();
				playIt();
			}
			new SQLControls().updateLine(getApplicationContext(), 0, songsToWrite);
		}
    }
	
	/**
	 * Prepares the current song again without starting it and tells clients its id.
	 */
	public void setAndSendChangeToUi(){
		setSongByID(currentSongID, currentSongIndex);
		sendMessageToUI(currentSongID, "", MSG_SET_PLAYSONG_VALUE);
	}

	/**
	 * Points the player at songIndex in the queue and prepares it synchronously, but does not
	 * start playback. A song missing from the media store, or an index outside the queue, shows
	 * the error toast and rebuilds the whole queue, which itself picks a random song. A file that
	 * can't be prepared shows its own toast, and playIt then leaves the player stopped.
	 */
	public void setSongByID(int songID, int songIndex){
		// Set first, so the next notification refresh updates title and artist even if preparing
		// fails.
		notifiImgTextNeedChange = true;
		try{
			// This replaces currentSongID with the id stored at songIndex, or at index 0 when
			// songIndex is past the end.
			setCurrentSongID(songIndex);
			
			String[] songInfo = playerUtils.returnSongData(sInstance, songID);
			if(songInfo[0] != null){
			
				try { 
					
					// Cleared before reset, so a failure at any step leaves it false and playIt
					// refuses to start.
					mediaPrepared = false;
					// reset returns the player to the idle state, which setDataSource requires on
					// a player that has played before.
					mediaPlayerC.reset();
					mediaPlayerC.setDataSource(songInfo[0]); 
					// prepare is synchronous and blocks the calling thread until the file is
					// ready.
					mediaPlayerC.prepare();
					mediaPrepared = true;
		
				} catch (IllegalArgumentException e) { 
					e.printStackTrace();  
				} catch (SecurityException e) {
					e.printStackTrace(); 
				} catch (IllegalStateException e) {
					e.printStackTrace();  
				} catch (IOException e) {
					e.printStackTrace();  
				}
				if(!mediaPrepared)
					Toast.makeText(getApplicationContext(), R.string.song_not_prepared, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(), R.string.preference_error, Toast.LENGTH_LONG).show();
				loadFullSongList();
			}
			
		}catch(IndexOutOfBoundsException iobex){
			Toast.makeText(getApplicationContext(), R.string.preference_error, Toast.LENGTH_LONG).show();
			loadFullSongList();
		}
    }


	/**
	 * Remembers that focus was lost while playing, so the next focus gain resumes playback.
	 */
	private boolean lossFocusWhilePlaying = false;
	/**
	 * Marks that focus loss only lowered the volume, so the gain branch restores the volume
	 * instead of reloading state.
	 */
	private boolean lossFocusTransientCanDuck = false;
	/**
	 * Handles audio focus changes: a full or transient loss saves and pauses, a duckable loss
	 * drops the volume to 0.1, and a gain either restores volume or reloads the saved song and
	 * then resumes if playback was interrupted.
	 */
	private AudioManager.OnAudioFocusChangeListener focusChangeListener  = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			switch (focusChange) {

				case AudioManager.AUDIOFOCUS_GAIN:
					// resume playback
					if (mediaPlayerC == null)mediaPlayerC = mpc.getMediaPlayer(sInstance);
					if(!lossFocusTransientCanDuck){
						// Prepares the saved song again at the position stored when focus was lost
						// and posts the notification once more.
						loadFromPref();
					}else{
						lossFocusTransientCanDuck = false;
						mediaPlayerC.setVolume(1.0f, 1.0f);

					}
					// For example, after a phone call took focus mid-song, lossFocusWhilePlaying
					// is true and the player is stopped, so playback restarts and the flag is
					// cleared.
					if(lossFocusWhilePlaying && !mediaPlayerC.isPlaying()){
						playIt();
						lossFocusWhilePlaying = false;
					}
					break;

				// No break here, so a permanent loss is handled exactly like a transient one.
				case AudioManager.AUDIOFOCUS_LOSS:
					// Lost focus for an unbounded amount of time

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// Lost focus for a short time: save state and pause playback
					if(mediaPlayerC.isPlaying()){
						lossFocusWhilePlaying = true;
					}
					// savePlayingSongInPref also pauses a playing track, which is what stops
					// playback on focus loss.
					savePlayingSongInPref();
					sendMessageToUI(1, "", MSG_SET_PLAY_PAUSE_BUTTON);
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					// Lost focus for a short time, but it's ok to keep playing
					// at an attenuated level
					if (mediaPlayerC.isPlaying()){
						lossFocusTransientCanDuck = true;
						mediaPlayerC.setVolume(0.1f, 0.1f);
					}
					break;
			}
		}
	};
	
	/**
	 * Playback starts only when audio focus is granted and the song is prepared, and a denied
	 * request is silently ignored.
	 * The wake lock keeps the CPU running while playing with the screen off. Effects are applied
	 * before start so the first audio already goes through them.
	 */
	public void playIt(){
		
		if(getAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
			if(mediaPlayerC != null && mediaPrepared){
				
				mediaPaused = false;
				if (mWakeLock != null && !mWakeLock.isHeld())
					mWakeLock.acquire();
				
		        setEQFromMemory();
				
				mediaPlayerC.start();
				// After starting, widgets, notification and remote metadata are refreshed from
				// returnSongDataWithAlbum, and clients get -1 as the play/pause value.
				String[] songInfo = playerUtils.returnSongDataWithAlbum(sInstance,currentSongID);
				updateWidgets(songInfo, currentSongID);
				updateOnlyChangesNotification(false);
				updateRemote(this, songInfo, currentSongID);
				sendMessageToUI(-1, "", MSG_SET_PLAY_PAUSE_BUTTON);
				
			}
		}
	}
	
	/**
	 * Pausing also saves the queue and position, so a later restart resumes at this spot, and
	 * releases the wake lock that playIt took.
	 */
	public void pauseIt(){
		if(mediaPlayerC != null){
			mediaPaused = true;
			mediaPlayerC.pause();
			if (mWakeLock != null && mWakeLock.isHeld())
				mWakeLock.release();
			sendMessageToUI(1, "", MSG_SET_PLAY_PAUSE_BUTTON);
			
			String[] songInfo = playerUtils.returnSongDataWithAlbum(sInstance,currentSongID);
			updateWidgets(songInfo, currentSongID);
			updateOnlyChangesNotification(false);
			updateRemote(this, songInfo, currentSongID);
			
			// By now the player is paused, so the isPlaying check in savePlayingSongInPref is
			// false and it does not call pauseIt again.
			savePlayingSongInPref();
		}
	}
	
	/**
	 * An empty queue is first rebuilt from the whole library, which prepares a random song, so a
	 * toggle has something to play.
	 */
	public void playPause(){
		
		if(songsList == null || songsList.isEmpty()){
			loadFullSongList();
		}
		
		if(mediaPlayerC != null){
			
			if(mediaPlayerC.isPlaying()){
				pauseIt();
				updateOnlyChangesNotification(false);
			}else{
				playIt();
			}
		}

	}

	public boolean isPlaying(){
		return mediaPlayerC.isPlaying();
	}
	 
	/**
	 * Seeks and refreshes widgets and notification; seekToPositionOnly below only seeks, for use
	 * while restoring state.
	 */
	public void seekToPosition(int seekTo){
		mediaPlayerC.seekTo(seekTo);
		
		String[] songInfo = playerUtils.returnSongDataWithAlbum(sInstance,currentSongID);
		updateWidgets(songInfo, currentSongID);
		updateOnlyChangesNotification(false);
	}
	
	public void seekToPositionOnly(int seekTo){
		mediaPlayerC.seekTo(seekTo);
	}

	public void setRepeat(boolean repeat) {
		this.isRepeat = repeat;
	}

	public boolean getRepeat() {
		return isRepeat;
	}

	public void setShuffle(boolean shuffle) {
		this.isShuffle = shuffle;
	}

	public boolean getShuffle() {
		return isShuffle;
	}

	/**
	 * Created in onCreate; supplies the player and the equalizer and bass boost used by
	 * setEQFromMemory.
	 */
	MediaPlayerCentral mpc;
	
	/**
	 * Asks for permanent music-stream focus every time playIt runs, with the same listener, and
	 * returns the request result that playIt compares to GRANTED.
	 */
	public int getAudioFocus(){
	
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		return audioManager.requestAudioFocus(focusChangeListener , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
	
	/**
	 * Looks up one media-store row by id and returns [0] file path, [1] title, [2] artist, [3]
	 * album id, [4] album name and [5] duration in ms, with "0" for a missing duration. An unknown
	 * id or a null cursor leaves every entry null, which setSongByID treats as a missing song.
	 */
	public String[] returnSongData(int songID) {
		
		String[] finalString = new String[6];
		
		String songIDs = songID+"";

		String[] projection = {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DURATION
		};

		// songID is an int, so the selection only ever holds digits.
		String selection = MediaStore.Audio.Media._ID +"="+songIDs;
		
		Cursor cursor =  this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, MediaStore.Audio.Media.TITLE);
		try{
			while (cursor.moveToNext()) {
				
				String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				
				if(id.equals(songIDs)){
					
					String songName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					String artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					
					finalString[0] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					finalString[1] = songName;
					finalString[2] = artistName;
					finalString[3] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
					finalString[4] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					
					String durationMil = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					if(durationMil == null || durationMil.trim().isEmpty())durationMil = "0";
					finalString[5] = durationMil;
				}
			}
		}catch(NullPointerException npex){}
		if(cursor != null)cursor.close();
		
		return finalString;
	}	
	
	
	/**
	 * Rebuilds the queue from every media-store row flagged IS_MUSIC, in the order the provider
	 * returns, and writes one line per song with id, title, artist and formatted duration joined
	 * by the separator literal. It then prepares, but does not start, a random song and tells
	 * clients its id; an empty library leaves an empty queue and prepares nothing.
	 */
	public void loadFullSongList() {
		
		ArrayList<String> mySongs = new ArrayList<String>();
		
		String title = null;
		String artist = null;

		String[] projection = {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION};

		String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
		
		Cursor cursor =  this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
		songsList = new ArrayList<Integer>();
		try{
			while (cursor.moveToNext()) {
				String id = cursor
						.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				songsList.add(Integer.parseInt(id));
				title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				String tempDuration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				if(tempDuration == null || tempDuration.trim().isEmpty())tempDuration = "0";
				mySongs.add(id+"&_&=#"+ title + "&_&=#" + artist + "&_&=#" +
						playerUtils.milliSecondsToTimer(tempDuration));//to write to file
			}
		}catch(NullPointerException npex){}
		if(cursor != null)cursor.close();
		
		if(songsList.size() > 0){
			
			// nextInt(size) gives an index from 0 to size-1, for example 0 to 4 for five songs.
			int ran = (new Random()).nextInt(songsList.size());
			int firstSongID = songsList.get(ran);

			setSongByID(firstSongID, ran);
			playerUtils.writeToFile(getApplicationContext(), mySongs);
			sendMessageToUI(firstSongID, "", MSG_SET_PLAYSONG_VALUE);
		}
	}
	
	/**
	 * Linear search returning the first index holding songID, or -1; the stored Integer is
	 * unboxed, so ids are compared by value.
	 */
	public int getSongIndex(int songID) {
		
		for (int i = 0; i < songsList.size(); i++) {
			if (songsList.get(i) == songID) {
				return i;
			}
		}
		return -1;
	}
	
	
	/**
	 * Shuffle always starts the next shuffle song. Otherwise it moves one entry on, wrapping from
	 * the last entry to index 0 (three songs at index 2 go to index 0), and keeps the previous
	 * play state: playing continues with the new song, paused stays paused at its start.
	 */
	public void playNext() {
		notifiImgTextNeedChange = true;
		
		if(isShuffle){
						
			currentSongIndex = getNextShuffleIndex(1);
			int ID = songsList.get(currentSongIndex);
			currentSongID = ID;
			
			setSongByID(ID, currentSongIndex);
			playIt();
			sendMessageToUI(ID, "", MSG_SET_PLAYSONG_VALUE);
			
		}else{
			
			if(songsList == null || songsList.isEmpty()){
				loadFullSongList();
			}
			
			// Read before setSongByID, whose reset stops the player and would make this false.
			boolean nowIsPlaying = isPlaying();
			int songID = -1;
	
	        if (currentSongIndex < (songsList.size() - 1)) {
	        	currentSongIndex = currentSongIndex + 1;
	        	songID = getSongIDFromIndex(currentSongIndex);//return song ID
	        	setSongByID(songID, currentSongIndex);
	        	
	        }else{
	            currentSongIndex = 0;
	            songID = getSongIDFromIndex(currentSongIndex);// play first song
	            if(songID != -1){
	            	setSongByID(songID, currentSongIndex);
	            }
	        }
	        
	        if(nowIsPlaying){
	        	
	        	// songID is -1 only for an empty queue, so there is nothing to play and the player
	        	// is paused.
	        	if(songID == -1){
	        		pauseIt();
	        	}else{
	        		playIt();
	        	}
	        	
	        }else{
	        	mediaPaused = true;
	        	seekToPosition(0);
	        	sendMessageToUI(1, "", MSG_SET_PLAY_PAUSE_BUTTON);
	        	
	        }
	        
	        if(songID != -1){
	        	sendMessageToUI(songID, "", MSG_SET_PLAYSONG_VALUE);
	        	
	        }
		}
	}
	
	/**
	 * Mirrors playNext going backwards: from index 0 it wraps to the last entry (three songs at
	 * index 0 go to index 2), keeping the previous play state; shuffle always starts the previous
	 * shuffle song.
	 */
	public void playPrevious() {
		
		notifiImgTextNeedChange = true;
		
		if(isShuffle){
						
			currentSongIndex = getNextShuffleIndex(-1);
			int ID = songsList.get(currentSongIndex);
			currentSongID = ID;
			
			setSongByID(ID, currentSongIndex);
			playIt();
			sendMessageToUI(ID, "", MSG_SET_PLAYSONG_VALUE);
			
		}else{
			
			if(songsList == null || songsList.isEmpty()){
				loadFullSongList();
			}
			
			boolean nowIsPlaying = isPlaying();
			int songID = -1;
	
	        if (currentSongIndex > 0) {
	            currentSongIndex = currentSongIndex - 1;
	            songID = getSongIDFromIndex(currentSongIndex);
	            setSongByID(songID, currentSongIndex);
	        } else {
	        	
	            currentSongIndex = songsList.size() - 1;
	            songID = getSongIDFromIndex(currentSongIndex);
		        setSongByID(songID, currentSongIndex);
	        }
	        
	        if(nowIsPlaying){
	        	
	        	playIt();
	        	
	        }else{
	        	mediaPaused = true;
	        	seekToPosition(0);
	        	sendMessageToUI(1, "", MSG_SET_PLAY_PAUSE_BUTTON);
	        	
	        }
	        
	        sendMessageToUI(songID, "", MSG_SET_PLAYSONG_VALUE);
		}
		
	}
	
	/**
	 * Lets each of the three widget classes check whether it is placed on the home screen.
	 */
	private void initWidgets(){
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		
		WidgetFourLong.checkEnabled(getApplicationContext(), appWidgetManager);
		WidgetTwoTwo.checkEnabled(getApplicationContext(), appWidgetManager);
		WidgetFourFour.checkEnabled(getApplicationContext(), appWidgetManager);
		
	}
	
	/**
	 * Pushes song data, the play state and FLAG_NO_MEDIA to all three widget types at once.
	 */
	private void updateWidgets(String[] songData, int imageID){
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		boolean isPlayerPlaying = isMediaPlayerPlaying();
		
		WidgetFourLong.updateWidget(getApplicationContext(), appWidgetManager, songData, imageID,FLAG_NO_MEDIA, isPlayerPlaying);
		WidgetTwoTwo.updateWidget(getApplicationContext(), appWidgetManager, songData, imageID,FLAG_NO_MEDIA, isPlayerPlaying);
		WidgetFourFour.updateWidget(getApplicationContext(), appWidgetManager, songData, imageID,FLAG_NO_MEDIA, isPlayerPlaying);
		
	}

	public boolean isMediaPlayerPlaying(){
		return mediaPlayerC.isPlaying();
	}
	
	/**
	 * Static, so it holds for the whole process; saved effect settings are read and applied only
	 * when the player's session id differs from the last one applied.
	 */
	static int previousSessionIDForEQ = -1;
	public void setEQFromMemory() {
		
		// If getAudioSessionId throws, 0 is used as the session id.
		int sessionID = 0;
		try{
			sessionID = mediaPlayerC.getAudioSessionId();
			
		}catch (RuntimeException nfe){}
		
		if(previousSessionIDForEQ != sessionID){
			
			SharedPreferences sPrefs = getSharedPreferences(SAVED_BASS, Context.MODE_PRIVATE);
			int equaliserStatus = sPrefs.getInt(STATE_EQULISER_STATUS, 0);
			
			if(equaliserStatus == 1){
				equalizer = mpc.getEqualiser(sInstance);
				
				if(equalizer != null){
					
					int eqID = sPrefs.getInt(STATE_EQULISER_ID, 0);
					
					// A stored id below the preset count selects that preset; an id equal to the
					// count means manual band levels, and anything else falls back to preset 0.
					if(eqID < equalizer.getNumberOfPresets() && eqID > -1){
						
						equalizer.usePreset((short) eqID);

					}else{
						if(eqID == equalizer.getNumberOfPresets()){

							String manSettings = sPrefs.getString(STATE_MAN_EQ, null);
							if(manSettings != null){
								// For example, with a range of -1500 to 1500 the offset is 1500,
								// so stored "1500:2000" sets band 0 to 0 and band 1 to 500; each
								// stored value's position in the string is its band number.
								short minEQLevel = equalizer.getBandLevelRange()[0];/** lower limit of equalizer level*/
								short maxEQLevel = equalizer.getBandLevelRange()[1];/** Upper limit of equalizer level*/

								int eqLevel = 0;

								if(minEQLevel < 0 && maxEQLevel > 0){
									eqLevel = (maxEQLevel - minEQLevel)/2;
								}else{
									eqLevel = (maxEQLevel + minEQLevel)/2;
								}
								int newLevel = 0;
								String[] tempMan = manSettings.split(":");
								for(short b = 0; b<tempMan.length; b++){
									newLevel = Integer.parseInt(tempMan[b]) - eqLevel;
									equalizer.setBandLevel(b,(short) newLevel);
								}
							}
						}else{
							equalizer.usePreset((short)0);
						}
					}
					equalizer.setEnabled(true);
				}

			}
			int bassStatus = sPrefs.getInt(STATE_BASS_STATUS, 0);
			if(bassStatus == 1){

				bassBoost = mpc.getBassBoost(sInstance);

				if(bassBoost != null){
					// Strength is the saved level cast to short, applied after enabling.
					int bassLevel = sPrefs.getInt(STATE_BASS_LEVEL, 0);
					bassBoost.setEnabled(true);
					bassBoost.setStrength((short) bassLevel);
				}
			}

			previousSessionIDForEQ = sessionID;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			startForeground(NOTIFICATION_ID,  notificationMain);
		}
		if(intent != null){
			String action = intent.getAction();
			//For notification
			if(ACTION_NEXT_SONG_NOTIFICATION.equals(action)){
				playNext();
			}else if(ACTION_PREVIOUS_SONG_NOTIFICATION.equals(action)){
				playPrevious();
			}else if(ACTION_CLOSE_NOTIFICATION.equals(action)){
				// Pauses and saves first, then removes the notification and stops the service,
				// which runs onDestroy.
				pauseIt();
				stopForeground(true);
				nm.cancel(NOTIFICATION_ID);
				stopSelf();
			}else if(ACTION_TOGGLE_PLAYBACK_NOTIFICATION.equals(action)){
				playPause();
			}else if(ACTION_NEXT_SONG_WIDGET.equals(action)){//Widget play next song
				// With no media on the device, widget taps only redraw the widgets.
				if(!FLAG_NO_MEDIA){
					playNext();
				}else{
					String[] songInfo = playerUtils.returnSongDataWithAlbum(sInstance,currentSongID);
					updateWidgets(songInfo, currentSongID);
				}
			}else if(ACTION_PREVIOUS_SONG_WIDGET.equals(action)){//Widget play previous song
				if(!FLAG_NO_MEDIA){
					playPrevious();
				}else{
					String[] songInfo = playerUtils.returnSongDataWithAlbum(sInstance,currentSongID);
					updateWidgets(songInfo, currentSongID);
				}
			}else if(ACTION_TOGGLE_PLAYBACK_WIDGET.equals(action)){//Widget play song
				if(!FLAG_NO_MEDIA){
					playPause();
				}else{
					String[] songInfo = playerUtils.returnSongDataWithAlbum(sInstance,currentSongID);
					updateWidgets(songInfo, currentSongID);
				}
				
			}else if(ACTION_REPEAT_WIDGET.equals(action)){//Widget repeat
				// The repeat and favourite widget actions do something here only when there is no
				// media, and then just redraw the widgets.
				if (FLAG_NO_MEDIA) {// no media
					String[] songInfo = playerUtils.returnSongDataWithAlbum(sInstance, currentSongID);
					updateWidgets(songInfo, currentSongID);
				}
			}else if(ACTION_FAVORITE_WIDGET.equals(action)){//Widget like song
				if(FLAG_NO_MEDIA){// no media
					String[] songInfo = playerUtils.returnSongDataWithAlbum(sInstance,currentSongID);
					updateWidgets(songInfo, currentSongID);
				}
			}
			
		}
		
		// START_NOT_STICKY, so the system does not recreate the service by itself after killing
		// it.
		return START_NOT_STICKY;
	}

	/**
	 * Builds the full notification, posts it through startForeground, then loads the cover if the
	 * song changed; any RuntimeException is dropped.
	 */
	public void updateNotificationStart(){
		try{
			startForeground(NOTIFICATION_ID, setBigPictureStyleNotification(currentSongID, false));
			loadNotificationImageOnlyAsync();
			
		}catch (RuntimeException rte){
		}
	}
	
	/**
	 * Id whose cover the notification shows, set by LoadNotificationImageOnlyAsync.
	 */
	int oldSongID = -1;
	/**
	 * Runs the light text and state refresh, plus a cover reload when the song has changed.
	 */
	public void updateOnlyChangesNotification(boolean isRestart){
		try{
			new LoadNotificationDataOnlyAsync(currentSongID, isRestart).execute();
			loadNotificationImageOnlyAsync();
		}catch (RuntimeException rte){
		}
	}
	
	public void loadNotificationImageOnlyAsync(){
		if(oldSongID != currentSongID)
			new LoadNotificationImageOnlyAsync(currentSongID).execute();
	}
	
	public String getCurrentTimerVal(){
		return timeStampFromService;
	}
	
	/**
	 * Formats remaining time as hours and minutes, with the minute count rounded up by one. For
	 * example, 90,000 ms gives totalMinutes = 1, hours = 0 and minutes = 2, which displays as 0 hours
	 * 2 minutes.
	 */
	public String millsToHrMin(long milliseconds){
		long totalMinutes = (milliseconds / 1000) / 60;
		long hours = totalMinutes / 60;
		long minutes = (totalMinutes%60)+1;
		String hourAndMin = hours+getString(R.string.hour);
		hourAndMin = hourAndMin+" "+minutes+getString(R.string.min);
		return hourAndMin;
	}
	
	/**
	 * Sleep timer: each tick sends the remaining time as hours and minutes to clients, and at the
	 * end a playing track fades out over five seconds and pauses.
	 */
	public class PlayerTimer extends CountDownTimer {
		
	    public PlayerTimer(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }

	    @Override
	    public void onFinish() {
	    	
	    	if(mediaPlayerC != null){
	    		if(mediaPlayerC.isPlaying()){
	    			// 5000 ms makes pauseWhileFadeVol step the volume every 50 ms, one hundred
	    			// steps down to silence.
	    			pauseWhileFadeVol(5000);
	    			
	    			timeStampFromService = "";
	    			sendMessageToUI(0, "", MSG_SET_TIMER_VALUE);
	    			Toast.makeText(getApplicationContext(), R.string.timer_paused, Toast.LENGTH_LONG).show();
	    		}
	    	}
	    }

	    @Override
	    public void onTick(long millisUntilFinished) {
	    	String time = millsToHrMin(millisUntilFinished);
	    	timeStampFromService = time;
			sendMessageToUI(0, time, MSG_SET_TIMER_VALUE);
	    }
	    
	}

	/**
	 * Any running timer is cancelled and clients are cleared first; for example, 1,800,000 ms
	 * ticks about every 59.5 s with decreasing minute counts.
	 */
	public void startTimer(long millisInFuture){
		
		if(pt != null){
			pt.cancel();
			timeStampFromService = "";
            sendMessageToUI(0, "", MSG_SET_TIMER_VALUE);
		}
		pt = new PlayerTimer(millisInFuture, interval);
		pt.start();
	}

	public void stopTimer(){
		
		if(pt != null){
			pt.cancel();
			timeStampFromService ="";
            sendMessageToUI(0, "", MSG_SET_TIMER_VALUE);
		}
	}
	
	/**
	 * Returns, as a string, the id offset entries from the current one without moving, or null
	 * with no queue or shuffle table. Without shuffle an out-of-range result goes straight to the
	 * first or last entry rather than wrapping by the overshoot: four songs at index 3 with offset
	 * +2 give the entry at index 0.
	 */
	public String getSong(int offset){
		
		if(isShuffle){
			
			int tempIndex = peekNextShuffleIndex(offset);
			if(tempIndex == -1)return null;
			try{
				return String.valueOf(songsList.get(tempIndex));
				
			}catch(IndexOutOfBoundsException iobex){
				createShuffleList();
				return String.valueOf(songsList.get(0));
			}
			
		}else{
			
			if(songsList == null || songsList.size() == 0) return null;
			try{
				
				int tempOffset = currentSongIndex + offset;
				
				if(tempOffset <= -1){
					return String.valueOf(songsList.get(songsList.size()-1));
				}else if(tempOffset >= songsList.size()){
					return String.valueOf(songsList.get(0));
				}else{
					return String.valueOf(songsList.get(tempOffset));
				}
				
			}catch(NullPointerException npe){ return null;}
		}
		
	}
	
	/**
	 * Fade position from 0 to 100; updateVolume maps it onto the player volume.
	 */
	private int iVolume;
	private final int INT_VOLUME_MAX = 100;
	private final int INT_VOLUME_MIN = 0;
	private final float FLOAT_VOLUME_MAX = 1;
	private final float FLOAT_VOLUME_MIN = 0;

	/**
	 * A positive duration starts at full volume and lowers one step every duration/100 ms on a
	 * daemon Timer thread; at 0 it pauses, stops the timer and restores full volume for the next
	 * play. Zero or less sets silence at once without pausing.
	 */
	public void pauseWhileFadeVol(int fadeDuration){
		
		if(fadeDuration > 0){
			iVolume = INT_VOLUME_MAX;
		}else{ iVolume = INT_VOLUME_MIN;}
		
		// Applies the starting level before the first tick.
		updateVolume(0);
		
		if (fadeDuration > 0){	
		
			final Timer timer = new Timer(true);
			
			TimerTask timerTask  = new TimerTask(){
			    @Override
			    public void run()
			    {
			    	updateVolume(-1);
			    	if(iVolume == INT_VOLUME_MIN){
	    				if(mediaPlayerC.isPlaying()){
	    					
	    					pauseIt();
	    				}
	    				
			    		timer.cancel();
			    		timer.purge();
	    				mediaPlayerC.setVolume(1,1);
	    			}
			    }
			};
			
			// calculate delay, cannot be zero, set to 1 if zero
			int delay = fadeDuration/100;
			// For example 5000 ms gives 50 ms per step, while 50 ms gives 0, which is raised to 1.
			if (delay == 0) delay = 1;
	
			timer.schedule(timerTask , delay, delay);
		}
	}
	
	/**
	 * Adds change to the 0 to 100 step, clamps it, and sets a logarithmic volume of 1 - ln(100 -
	 * step) / ln(100). For example step 90 gives 0.5, step 50 about 0.15 and step 0 gives 0, while
	 * step 100 takes the log of 0 and gives infinity, which the clamp turns into 1.0.
	 */
	private void updateVolume(int change){

		    //increment or decrement depending on type of fade
		iVolume = iVolume + change;
	
		    // ensure iVolume is within boundaries
	if(iVolume < INT_VOLUME_MIN){
	    iVolume = INT_VOLUME_MIN;
	}
	else if(iVolume > INT_VOLUME_MAX){
	    iVolume = INT_VOLUME_MAX;
	}
	
	// logarithmic volume, setVolume will only accept a float between 0.0 and 1.0
	float volume = 1 - (float)Math.log(INT_VOLUME_MAX - iVolume) / (float)Math.log(INT_VOLUME_MAX);
	
	//ensure float volume is within boundaries
	if(volume < FLOAT_VOLUME_MIN)
	    volume = FLOAT_VOLUME_MIN;
	else if(volume > FLOAT_VOLUME_MAX)
	    volume = FLOAT_VOLUME_MAX;
	
	mediaPlayerC.setVolume(volume, volume);
	 }
	
	/**
	 * Toggles from the media-button path: pauses while playing, otherwise plays.
	 */
	public void receiveMediaPlay(){
		
		if(mediaPlayerC.isPlaying()){
		
			if(mediaPlayerC != null)
				pauseIt();

		}else{
		
			if(mediaPlayerC != null)
				playIt();
		}
	}
	
	/**
	 * Clamps at the track end: position 10,000 ms in an 11,500 ms track seeks to 11,500, not
	 * 13,000.
	 */
	public void receiveMediaFastForward(){


		int currentPosition = mediaPlayerC.getCurrentPosition();

		if(currentPosition + seekForwardTime <= mediaPlayerC.getDuration()){
			mediaPlayerC.seekTo(currentPosition + seekForwardTime);
		}else {
			mediaPlayerC.seekTo(mediaPlayerC.getDuration());
		}
	}

	/**
	 * Clamps at the start: position 2,000 ms seeks to 0 rather than -1,000.
	 */
	public void receiveMediaRewind(){

		int currentPosition = mediaPlayerC.getCurrentPosition();

		if(currentPosition - seekBackwardTime >= 0){
			mediaPlayerC.seekTo(currentPosition - seekBackwardTime);
		}else{
			mediaPlayerC.seekTo(0);
		}
	}
	
	/**
	 * Ignores shuffle and always starts playing; after the last entry it wraps to index 0, and an
	 * index error rebuilds the queue from the whole library.
	 */
	public void receiveMediaNext(){
		try {
			if(currentSongIndex < (songsList.size() - 1)){

				currentSongIndex = currentSongIndex + 1;
				int ID = songsList.get(currentSongIndex);
				currentSongID = ID;

				setSongByID(ID, currentSongIndex);
				playIt();
				sendMessageToUI(ID, "", MSG_SET_PLAYSONG_VALUE);

			}else{

				currentSongIndex = 0;
				int ID = songsList.get(currentSongIndex);
				currentSongID = ID;

				setSongByID(ID, currentSongIndex);
				playIt();
				sendMessageToUI(ID, "", MSG_SET_PLAYSONG_VALUE);
			}
		}catch(IndexOutOfBoundsException iobex){
			Toast.makeText(getApplicationContext(), R.string.preference_error, Toast.LENGTH_LONG).show();
			loadFullSongList();
		}
	}
	
	/**
	 * Ignores shuffle and always starts playing; from index 0 it wraps to the last entry.
	 */
	public void receiveMediaPrevious(){
		if(currentSongIndex > 0){

			currentSongIndex = currentSongIndex - 1;
			int ID = songsList.get(currentSongIndex);
			currentSongID = ID;

			setSongByID(ID, currentSongIndex);
			playIt();
			sendMessageToUI(ID, "", MSG_SET_PLAYSONG_VALUE);

		}else{

			currentSongIndex = (songsList.size() - 1);
			int ID = songsList.get(currentSongIndex);
			currentSongID = ID;

			setSongByID(ID, currentSongIndex);
			playIt();
			sendMessageToUI(ID, "", MSG_SET_PLAYSONG_VALUE);
		}
	}
	
	/**
	 * Copies the saved player theme, cover view and album view codes into MyApp, with defaults 20,
	 * 2 and 1 when nothing was saved.
	 */
	public void getAndSetPlayListTheme() {
		
		SharedPreferences sPrefs = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
				
		int themeCode = sPrefs.getInt(PLAYER_THEME_CODE, 20);
		int coverViewcode = sPrefs.getInt(PLAYER_COVER_VIEW_CODE, 2);
		int albumViewcode = sPrefs.getInt(ALBUM_VIEW_SELECTION, 1);
		
		((MyApp) this.getApplication()).setThemeCodeMain(themeCode);
		((MyApp) this.getApplication()).setCoverViewSelection(coverViewcode);
		((MyApp) this.getApplication()).setAlbumViewSelection(albumViewcode);
	}
	
	/**
	 * Fills shuffleIndexes with each index into songsList once, in a random order. Its length always
	 * equals the queue size at the moment it is built. If songsList is null, nothing is built.
	 */
	public void createShuffleList(){
        
		try{
	        int val;
	        Random random = new Random();
	        int size = songsList.size();
            
            shuffleIndexes = new int[size];
	        for(int n = 0; n < size; n++){
	        	
	            // Inside-out shuffle: slot n takes the value held at a random slot from 0 to n,
	            // which then receives n; for three entries with choices 0, 0, 1 the table goes
	            // [0], [1, 0], [1, 2, 0].
	            val = random.nextInt(n + 1);
	            shuffleIndexes[n] = shuffleIndexes[val];            
	            shuffleIndexes[val] = n;
	        }
	        
        }catch (NullPointerException npe){}
	}
	
	private int[] shuffleIndexes;
	
	/**
	 * Moves the shuffle cursor by offset and returns the songsList index stored there, wrapping
	 * at both ends. From the first slot, -1 goes to the last slot. From the last slot, +1 goes to
	 * slot 0. It returns -1 when no shuffle table exists.
	 */
	public int getNextShuffleIndex(int offset){
		
		if(shuffleIndexes == null || shuffleIndexes.length == 0)return -1;
		try{
			
			int tempOffset = currentShuffleIndex + offset;
			
			if(tempOffset <= -1){
				currentShuffleIndex = shuffleIndexes.length - 1;
				return shuffleIndexes[currentShuffleIndex];
			}else if(tempOffset >= shuffleIndexes.length){
				currentShuffleIndex = 0;
				return shuffleIndexes[currentShuffleIndex];
			}else{
				currentShuffleIndex = tempOffset;
				return shuffleIndexes[currentShuffleIndex];
			}
			
		}catch(NullPointerException npe){ return -1;}
		
	}
	/**
	 * Works like getNextShuffleIndex but only peeks, leaving currentShuffleIndex unchanged. The
	 * table is built first if there is none or the queue size has changed.
	 */
	public int peekNextShuffleIndex(int offset){
		
		// Rebuilt when the queue size has changed, so peeks never go through a table of the wrong
		// length.
		if(shuffleIndexes == null || shuffleIndexes.length != songsList.size()){
			createShuffleList();
		}
		
		if(shuffleIndexes == null || shuffleIndexes.length == 0)return -1;
		try{
			
			int tempOffset = currentShuffleIndex + offset;
			
			if(tempOffset <= -1){
				
				return shuffleIndexes[shuffleIndexes.length - 1];
				
			}else if(tempOffset >= shuffleIndexes.length){
				
				return shuffleIndexes[0];
				
			}else{
				
				return shuffleIndexes[tempOffset];
				
			}
			
		}catch(NullPointerException npe){ return -1;}
		
	}
	
	/**
	 * Handles messages from bound clients: registration adds the reply Messenger, and
	 * unregistration removes it and, when arg1 is 1 and nothing is playing, stops the service.
	 */
	class IncomingHandler extends Handler {
		public IncomingHandler(Looper looper) {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REGISTER_CLIENT:
					mClients.add(msg.replyTo);
					break;
				case MSG_UNREGISTER_CLIENT:
					mClients.remove(msg.replyTo);
					if (msg.arg1 == 1 && !mediaPlayerC.isPlaying()) {
						// stopSelf leads to onDestroy, which saves state and kills the process.
						stopSelf();
					}
					break;
				case MSG_SET_PLAYSONG_VALUE:
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}
	
}
