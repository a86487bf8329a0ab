/*
 * Shows the playlist tab as a RecyclerView: three fixed rows (recently added, most played, top
 * rated) followed by the playlists read from MediaStore. Each row is a String[4] of name, date
 * added, a marker ("-10" for fixed rows, "-99" for stored ones) and the playlist id. A tap opens
 * PlaylistSongList with an id and a name. The long-press menu's delete, rename and edit act on the
 * position the adapter last remembered. Results from child screens are either passed up to the
 * host activity, which then closes, or cause the list to be read again.
 */
package com.dravenor.proMusicPlayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.dravenor.pro.music.player.R;
import com.github.amlcurran.showcaseview.ShowcaseView;

import java.util.ArrayList;

public class Tab1 extends Fragment implements OnItemClickInterface {

    /**
     * At construction the fragment has no activity yet, so onCreateView assigns this again before
     * anything uses it.
     */
    Context context = getActivity();
    Utilities util;
    Cursor cursor;
    Tab1Adaptor adapter;
    /**
     * Row layout is {name, date added, marker, playlist id}; the adapter holds this same list
     * object.
     */
    ArrayList<String[]> playlistRows;
    /**
     * Keys under which openEdit and onItemClicked pass the chosen playlist's id and name.
     */
    public static final String SELECTED_PLAYLIST_ID = "com.player.anyplayer.PlaylistID";
    public static final String SELECTED_PLAYLIST_NAME = "com.player.anyplayer.PlaylistName";
    private ShowcaseView showcaseView;
    private final String PREFERENCE_NAME = "com.anyplayertrial.savePreff";
    final String INSTRUCTION_PLAYLIST_PAGE = "com.anyplayer.instructionPlayListPage";
    final String INSTRUCTION_SETTINGS_PAGE = "com.anyplayer.instructionSettingPage";

    private int counter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before setListViewPlaylist, which queries through context's content
        // resolver.
        context = getActivity();

        RecyclerView rv = (RecyclerView) inflater.inflate(
                R.layout.recycler_view, container, false);

        util = new Utilities();

        // Must run before the adapter is built, since playlistRows is passed in as its data.
        setListViewPlaylist();

        adapter = new Tab1Adaptor(rv.getContext(), playlistRows, ((MyApp) context.getApplicationContext()).getPlayListTheme(), this);
        rv.setAdapter(adapter);
        rv.setHasFixedSize(true);

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        return rv;
    }

    public void createNewPlayList() {

        Intent localIntent = new Intent(getActivity(),
                CreatePlayList.class);
        localIntent.putExtra("com.anyplayer.LIST_CONDITION_ID", "create");
        // onActivityResult checks only the result code, so request code 0 here and 100 elsewhere
        // are handled alike.
        startActivityForResult(localIntent, 0);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // adapter.getPosition() is the row whose click, long-press or more-options button last set
        // it, which is the row the menu was opened for.
        switch (item.getItemId()) {
            case R.id.playlist_delete:
                setDeleteMenu(context, adapter.getPosition());
                return true;
            case R.id.playlist_rename:
                popUpRename(context, adapter.getPosition());
                return true;
            case R.id.playlist_edit:
                openEdit(adapter.getPosition());
                return true;
            default:
                return false;
        }
    }


    /**
     * Index 3 is the playlist id and index 0 its name; a NullPointerException is swallowed and
     * nothing opens.
     */
    public void openEdit(int position) {
        try {
            String plID = playlistRows.get(position)[3];
            String plName = playlistRows.get(position)[0];
            Intent i = new Intent(context, PlaylistEdit.class);

            i.putExtra(SELECTED_PLAYLIST_ID, plID);
            i.putExtra(SELECTED_PLAYLIST_NAME, plName);

            startActivityForResult(i, 100);
        } catch (NullPointerException npe) {
        }
    }//end  *****************openEdit*************

    public void onItemClicked(View v, int position) {
        try {

            String plID;
            String plName;

            // Positions 0 to 2 are the fixed rows, which have no stored id, so they map to ids -1,
            // -2 and -3. Position 3 onward is a MediaStore playlist, so position 3 is the first
            // one the cursor returned.
            if (position == 0) {
                plID = "-1";
                plName = getString(R.string.recent_add);
            } else if (position == 1) {
                plID = "-2";
                plName = getString(R.string.most_played);

            } else if (position == 2) {

                plID = "-3";
                plName = getString(R.string.top_rated);
            } else {
                plID = playlistRows.get(position)[3];
                plName = playlistRows.get(position)[0];
            }


            Intent i = new Intent(context, PlaylistSongList.class);
            i.putExtra(Tab1.SELECTED_PLAYLIST_ID, plID);
            i.putExtra(Tab1.SELECTED_PLAYLIST_NAME, plName);
            startActivityForResult(i, 100);
        } catch (NullPointerException npe) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes 200 and 400 from child screens are passed up to the hosting activity (or
        // its parent) and that activity then closes; 300 stays here.
        if (resultCode == 200) {
            // When the fragment's activity is nested in a parent activity, the result is set on
            // the parent instead.
            if (getActivity().getParent() == null) {
                getActivity().setResult(200, data);
            } else {
                getActivity().getParent().setResult(200, data);
            }

            getActivity().finish();
        } else if (resultCode == 400) {
            if (getActivity().getParent() == null) {
                getActivity().setResult(400, data);
            } else {
                getActivity().getParent().setResult(400, data);
            }
            getActivity().finish();
        } else if (resultCode == 300) {
            // CreatePlayList saved a playlist: read the playlists again
            setListViewPlaylist();
            // setListViewPlaylist built a new list object, so a new adapter is attached to show
            // it.
            adapter = new Tab1Adaptor(context, playlistRows, ((MyApp) context.getApplicationContext()).getPlayListTheme(), this);
            ((RecyclerView) getView()).setAdapter(adapter);
        }
    }


    /********************************
     * setListViewPlaylist*************************
     *********************************************
     */

    public void setListViewPlaylist() {

        // Rebuilt from scratch each time, so the three fixed rows are never repeated.
        playlistRows = new ArrayList<>();
        String playlistName;

        // Marker "-10" makes the adapter hide the more-options button on these rows.
        playlistRows.add(new String[]{getString(R.string.recent_add), "", "-10", ""});
        playlistRows.add(new String[]{getString(R.string.most_played), "", "-10", ""});

        playlistRows.add(new String[]{getString(R.string.top_rated), "", "-10", ""});

        String[] projection = new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATE_ADDED};


        // No selection and no sort order, so every playlist comes back in the provider's default
        // order.
        cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                projection, null, null,
                null);


        try {

            // If the query returned null, the NullPointerException is caught and the list keeps
            // only the three fixed rows.
            while (cursor.moveToNext()) {
                playlistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));

                String[] values = {playlistName,
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.DATE_ADDED)),
                        "-99", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID))};

                playlistRows.add(values);
            }

        } catch (NullPointerException e) {
        }
        // Closed once reading ends; onDestroy also closes it if the field is still set.
        if (cursor != null) {
            cursor.close();
        }
    }
    ///End of setListViewPlaylist********************************************

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    /*******************************************
     * setDeleteMenu********************************************
     **********************************************/
    public void setDeleteMenu(final Context context, final int position) {
        // colours[0] is passed to the dialog builder as its theme.
        int[] colours = util.getColorCodeForTheme(context);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                context, colours[0]);

        // positive button
        alertDialog.setCancelable(true).setTitle(R.string.msg_r_u_sure_del_song)

                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // position was captured when the menu item was chosen, so the row
                                // deleted is the one shown then.
                                deletePlaylist(context, position);

                            }
                        })

                        // negative button
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        }).setMessage(R.string.msg_del_pl);

        alertDialog.create().show();
    }

    public void deletePlaylist(Context context, int position) {
        try {
            // The id is read before removeValue, which shifts later rows down. Since the adapter
            // holds the same list object as playlistRows, removing through the adapter keeps both
            // in step.
            String plID = playlistRows.get(position)[3];
            new Utilities().deletePlaylist(context, plID);

            adapter.removeValue(position);
        } catch (NullPointerException npe) {
        }
    }


    /************************************
     * popUpRename*************************************************
     ***************************************************/
    private void popUpRename(Context context, int position) {

        try {
            // Uses the fragment's context field rather than the context parameter.
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this.context);
            View myView;

            myView = layoutInflaterAndroid.inflate(R.layout.save_pop_up, null);

            int[] colours = util.getColorCodeForTheme(this.context);

            AlertDialog.Builder alertDialogBuilderUserInput =
                    new AlertDialog.Builder(this.context);
            alertDialogBuilderUserInput.setView(myView);


            final EditText userInput = (EditText) myView
                    .findViewById(R.id.save_playlist_name);
            // albumID holds the playlist id from index 3; the text box starts with the current
            // name from index 0.
            final String albumID = playlistRows.get(position)[3];
            userInput.setText((playlistRows.get(position)[0]));
            // positive button
            alertDialogBuilderUserInput.setCancelable(true).setTitle(R.string.msg_pl_name)

                    .setPositiveButton(R.string.save,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new Utilities().renamePlaylist(Tab1.this.context, albumID, userInput.getText().toString());
                                    // updateValues writes to the adapter's remembered position,
                                    // not to position.
                                    adapter.updateValues(userInput.getText().toString());
                                }
                            })

                            // negative button
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.cancel();
                                }
                            });


            AlertDialog alertDialog = alertDialogBuilderUserInput.create();
            // Clearing these window flags lets the EditText in the dialog take focus and bring up
            // the soft keyboard.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.show();


        } catch (NullPointerException np) {
        }

    }

    /**
     * Records with commit() that the playlist page instruction has been seen.
     */
    private void setSharedPreff() {
        SharedPreferences.Editor  editor = getActivity().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(INSTRUCTION_PLAYLIST_PAGE, true);
        editor.commit();
    }
}
