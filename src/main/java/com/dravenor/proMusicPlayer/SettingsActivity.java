/*
 * Builds the settings screen, where the user picks language, playlist shade, cover view, album
 * view and one of three accent colours, and keeps them in one private preferences file and in the
 * MyApp application object. loadData restores each control from stored values, and each spinner or
 * colour change is written straight to storage. Each change also bumps applyChanges. Once that
 * counter passes 4, the Apply button and the back key end the screen with result code 400, which
 * asks the caller to restart. Otherwise the back dialog can roll the stored values back to those
 * read at start. A one-time guided tour, drawn with ShowcaseView, walks through the controls on
 * the first visit.
 */
package com.dravenor.proMusicPlayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dravenor.pro.music.player.R;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private Spinner language_selection, playlist_theme_selection, coverview_selection, albumview_selection;
    private RelativeLayout themeGreen, themePink, themeBlue;
    private ImageButton themeGreenTick, themePinkTick, themeBlueTick;
    private Button ApplyButton;
    Context mContext;

    /**
     * Every setting below is stored under its own key in this single private preferences file.
     */
    private final String PREFERENCE_NAME = "com.anyplayertrial.savePreff";
    final String LANGUAGE_CODE_INDEX = "com.anyplayer.languageCodePaidIndex";
    final String PLAYER_THEME_CODE = "com.anyplayer.playerMainThemeCode";
    final String PLAYER_COVER_VIEW_CODE = "com.anyplayer.playerMainCoverView";
    final String INSTRUCTION_SETTINGS_PAGE = "com.anyplayer.instructionSettingPage";
    final String ALBUM_VIEW_SELECTION = "com.anyplayer.albumViewSelectionCode";

    /**
     * Accent colour taken from MyApp at start: 1 green, 2 blue, 3 pink, matching the three tiles
     * and their ticks.
     */
    private int mainThemeCode=1;
    /**
     * Counts every selection callback and colour tap. Spinners also report their first selection
     * once laid out, so the four spinners push this to 4 with no user action, and the checks
     * against 4 mean the user really changed something.
     */
    private int applyChanges=0;
    /**
     * Values as they stood when the screen opened, so cancelActivity can write them back.
     */
    int OldLanguage=0, OldTheme=0, OldCoverView=2, OldAlbumCode=1;
    private int themeCode=0;
    /**
     * Step of the guided tour, advanced on each tap of the showcase.
     */
    private int counter=0;

    private ShowcaseView showcaseView;
    /**
     * True only from the start of the tour until saveInstructionShowedOnce first records it as
     * seen.
     */
    private boolean inInstructions=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainThemeCode=((MyApp)getApplication()).getMainTheme();
        themeCode=((MyApp)getApplication()).getPlayListTheme();

        // The style must be set before setContentView so the inflated layout picks it up.
        setTheme(((MyApp)getApplication()).getStyleID(50));

        setContentView(R.layout.activity_settings);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        getSupportActionBar().setTitle(R.string.action_settings);


        mContext=this;


        language_selection=(Spinner)findViewById(R.id.language_select_spinner);
        playlist_theme_selection=(Spinner)findViewById(R.id.playlist_theme_select_spinner);
        coverview_selection=(Spinner)findViewById(R.id.coverview_select_spinner);
        albumview_selection=(Spinner)findViewById(R.id.albumview_select_spinner);
        themeGreen=(RelativeLayout) findViewById(R.id.selectThemeGreen);
        themeBlue=(RelativeLayout) findViewById(R.id.selectThemeBlue);
        themePink=(RelativeLayout) findViewById(R.id.selectThemePink);
        themeGreenTick=(ImageButton) findViewById(R.id.selectThemeGreen_tick);
        themeBlueTick=(ImageButton) findViewById(R.id.selectThemeBlue_tick);
        themePinkTick=(ImageButton) findViewById(R.id.selectThemePink_tick);
        ApplyButton=(Button) findViewById(R.id.restartPlayerButton);

        // The adapters must be in place before loadData, because setSelection picks an index in
        // each adapter's list.
        addItemsToPlaylistSpinner();
        addItemsToLanguageSpinner();
        addItemsToCoverViewSpinner();
        addItemsToAlbumViewSpinner();

        loadData();

        setButtonAction();

        themeGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMainTheme(1,true);
            }
        });
        themeBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMainTheme(2,true);
            }
        });
        themePink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMainTheme(3,true);
            }
        });

        // Runs last, because the tour points at views that must already be found.
        instruction();
    }


    private void loadData(){
        SharedPreferences someData=getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        OldLanguage=someData.getInt(LANGUAGE_CODE_INDEX, 0);
        // With no stored value the combined code falls back to 10, that is green with playlist
        // shade 0.
        OldTheme=someData.getInt(PLAYER_THEME_CODE, 10);
        OldCoverView=someData.getInt(PLAYER_COVER_VIEW_CODE, 2);
        OldAlbumCode=someData.getInt(ALBUM_VIEW_SELECTION, 1);

        language_selection.setSelection(OldLanguage);
        playlist_theme_selection.setSelection(((MyApp) getApplication()).getPlayListTheme());
        // Cover and album codes are stored from 1, while spinner positions start at 0, so code 2
        // selects the second entry.
        coverview_selection.setSelection(OldCoverView-1);
        albumview_selection.setSelection(OldAlbumCode-1);
        // Passing false only draws the tick, with no write and no count, since nothing has changed
        // yet.
        setMainTheme(mainThemeCode,false);


    }
    private void setButtonAction(){
        ApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Above 4 means at least one real change on top of the spinners' first reports, so
                // the caller is asked to restart.
                if(applyChanges>4){
                    saveInstructionShowedOnce();
                    restartApplication();
                }
                else finish();
            }
        });
    }
    public void restartApplication()
    {
        Intent intent=new Intent();
        // The caller gets result 400 and this extra. If the activity is nested in a parent, the
        // parent's result is set instead, so the code reaches whichever activity started the pair.
        intent.putExtra("restartCode",-1);
        if (getParent() == null) {
            setResult(400, intent);
        } else {
            getParent().setResult(400, intent);
        }
        finish();
    }

    private void setPlayerCoverview(int Code){
        SharedPreferences someData=getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=someData.edit();
        editor.putInt(PLAYER_COVER_VIEW_CODE,Code);
        editor.commit();
        ((MyApp) this.getApplication()).setCoverViewSelection(Code);
    }
    private void setPlayerLanguage(int Code){
        SharedPreferences someData=getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=someData.edit();
        editor.putInt(LANGUAGE_CODE_INDEX,Code);
        editor.commit();
        
    }
    private void setPlayerPrimaryTheme(int Code){
        SharedPreferences someData=getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=someData.edit();
        editor.putInt(PLAYER_THEME_CODE,Code);
        editor.commit();

        ((MyApp) this.getApplication()).setThemeCodeMain(Code);

    }
    private void setPlayListTheme(int Code){
        // Combines the spinner position with the current accent colour. With blue (2) and white at
        // position 1, it stores 2*10+1 = 21.
        int mainCode= ((MyApp) this.getApplication()).getMainTheme();

        // The main theme is read from the application, not from mainThemeCode, so it reflects a
        // colour tap made earlier on this screen only if setPlayerPrimaryTheme updated it there.
        setPlayerPrimaryTheme((mainCode*10)+Code);
    }
    /**
     * Shows the tick on the tile for Code 1, 2 or 3. Any other code leaves the ticks as they are.
     * Only when changeMade is true does it store the new combined theme and count a change.
     */
    private void setMainTheme(int Code,boolean changeMade){
        if(Code==1){
            themeGreenTick.setVisibility(View.VISIBLE);themeBlueTick.setVisibility(View.GONE);themePinkTick.setVisibility(View.GONE);
        }
        else if(Code==2){
            themeGreenTick.setVisibility(View.GONE);themeBlueTick.setVisibility(View.VISIBLE);themePinkTick.setVisibility(View.GONE);
        }
        else if(Code==3){
            themeGreenTick.setVisibility(View.GONE);themeBlueTick.setVisibility(View.GONE);themePinkTick.setVisibility(View.VISIBLE);
        }
        if(changeMade){
            int themeCode = ((MyApp) this.getApplication()).getPlayListTheme();
            // The playlist shade is read back from MyApp and kept in the ones digit. Tapping pink
            // (3) while the shade is 0 stores 30.
            setPlayerPrimaryTheme((Code*10)+themeCode);
            applyChanges++;
        }
    }
    private void setPlayerAlbumview(int Code){
        SharedPreferences someData=getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=someData.edit();
        editor.putInt(ALBUM_VIEW_SELECTION,Code);
        editor.commit();
        ((MyApp) this.getApplication()).setAlbumViewSelection(Code);
    }

    /**
     * List order gives the stored shade: position 0 is black and 1 is white, which the theme == 1
     * check in the song list relies on.
     */
    private void addItemsToPlaylistSpinner() {
        List<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.theme_black));
        list.add(getResources().getString(R.string.theme_white));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        playlist_theme_selection.setAdapter(dataAdapter);
        playlist_theme_selection.setOnItemSelectedListener(this);
    }
    private void addItemsToLanguageSpinner() {

        // The language code stored is just the position in this resource array, so reordering the
        // array changes what stored codes mean.
        String[] items = getResources().getStringArray(R.array.anypla_languages);

        List<String> list = Arrays.asList(items);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        language_selection.setAdapter(dataAdapter);
        language_selection.setOnItemSelectedListener(this);
    }

    private void addItemsToCoverViewSpinner() {
        List<String> list = new ArrayList<String>();

        // These three positions become cover codes 1, 2 and 3 through the +1 in onItemSelected.
        list.add(getResources().getString(R.string.artwork_square));
        list.add(getResources().getString(R.string.artwork_original));
        list.add(getResources().getString(R.string.artwork_visualizer));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        coverview_selection.setAdapter(dataAdapter);
        coverview_selection.setOnItemSelectedListener(this);

    }

    private void addItemsToAlbumViewSpinner() {
        List<String> list = new ArrayList<>();

        // Position 0 becomes album code 1 and position 1 becomes code 2.
        list.add(getResources().getString(R.string.them_album_view_l2));
        list.add(getResources().getString(R.string.them_album_view_l1));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        albumview_selection.setAdapter(dataAdapter);
        albumview_selection.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
    {
        // All four spinners share this listener, so the view id decides which setting the position
        // belongs to.
        Spinner spinner=(Spinner) parent;
        if(spinner.getId()==R.id.language_select_spinner) {
            setPlayerLanguage(pos);
            applyChanges++;
        }
        else if(spinner.getId()==R.id.playlist_theme_select_spinner) {
            setPlayListTheme(pos);
            applyChanges++;
        }
        else if(spinner.getId()==R.id.coverview_select_spinner){
            setPlayerCoverview(pos+1);

            // third entry is the visualizer cover view
            if(pos+1==3 && applyChanges>2){
                Toast.makeText(getApplicationContext(), R.string.artwork_visualizer_warning, Toast.LENGTH_LONG).show();
            }
            applyChanges++;
        }
        else if(spinner.getId()==R.id.albumview_select_spinner){
            setPlayerAlbumview(pos+1);
            applyChanges++;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg) { }

    @Override
    public void onBackPressed() {
        // With real changes pending, back asks whether to restart. Without them, the screen closes
        // and leaves the stored values as they are.
        if(applyChanges>4){
            AlertDialog.Builder nameAlert=new AlertDialog.Builder(mContext);
            nameAlert.setCancelable(true).setTitle(R.string.theme_apply).setPositiveButton(R.string.theme_restart, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    restartApplication();
                }
            })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancel writes the start-up values back, so edits saved on the fly
                            // are undone.
                            cancelActivity();
                        }
                    })
                    .setMessage( R.string.theme_apply_msg );
            AlertDialog alertView=nameAlert.create();
            alertView.show();

        }
        else finish();
    }
    /**
     * Restores all four settings read in loadData. The same setters update MyApp for theme, cover
     * and album, so the running app matches storage again.
     */
    private void cancelActivity(){
        setPlayerLanguage(OldLanguage);
        setPlayerPrimaryTheme(OldTheme);
        setPlayerCoverview(OldCoverView);
        setPlayerAlbumview(OldAlbumCode);
        finish();
    }

    private void instruction(){
        SharedPreferences someData=getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        boolean instructionShowedOnce=someData.getBoolean(INSTRUCTION_SETTINGS_PAGE, false);
        // The tour runs only until its flag has been stored, which happens at its first step.
        if(!instructionShowedOnce) {
            inInstructions=true;
            if(showcaseView!=null){
                showcaseView.hide();
                showcaseView=null;
            }
            showcaseView=new ShowcaseView.Builder(this)
                    .setTarget(new ViewTarget(language_selection))
                    .setStyle(R.style.CustomShowcaseTheme)
                    .setContentTitle(getString(R.string.instruction_head15))
                    .setContentText(getString(R.string.instruction_line15))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps walk the highlight from the language spinner to the playlist
                            // spinner, the blue tile and the cover spinner. The fourth tap hides
                            // it.
                            switch (counter) {
                                case 0:
                                    showcaseView.setShowcase(new ViewTarget(playlist_theme_selection),
                                            true);
                                    showcaseView.setContentTitle(getString(R.string.instruction_head16));
                                    showcaseView.setContentText(getString(R.string.instruction_line16));
                                    // The tour counts as seen as soon as the user passes the first
                                    // step, so leaving early does not bring it back.
                                    saveInstructionShowedOnce();
                                    break;
                                case 1:
                                    showcaseView.setShowcase(new ViewTarget(themeBlue), true);
                                    showcaseView.setContentTitle(getString(R.string.instruction_head17));
                                    showcaseView.setContentText(getString(R.string.instruction_line17));
                                    break;
                                case 2:
                                    showcaseView.setShowcase(new ViewTarget(coverview_selection), true);
                                    showcaseView.setContentTitle(getString(R.string.instruction_head18));
                                    showcaseView.setContentText(getString(R.string.instruction_line18));
                                    showcaseView.setButtonText(getString(R.string.instruction_gotit));
                                    break;
                                case 3:
                                    showcaseView.hide();
                                    // By this step inInstructions is already false from step 0, so
                                    // this call stores nothing.
                                    saveInstructionShowedOnce();
                                    break;
                            }
                            // Counter keeps growing after step 3. Later taps match no case and do
                            // nothing.
                            counter++;
                        }
                    })
                    .build();
        }
    }
    private void saveInstructionShowedOnce(){
        // Guarded by inInstructions, so the flag is written at most once per tour.
        if(inInstructions) {
            SharedPreferences someData=getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=someData.edit();
            editor.putBoolean(INSTRUCTION_SETTINGS_PAGE, true);
            editor.commit();
            inInstructions=false;
            // If settings already changed during the tour, the restart is requested as soon as the
            // tour is marked seen.
            if(applyChanges>4){
                restartApplication();
            }
        }
    }

}
