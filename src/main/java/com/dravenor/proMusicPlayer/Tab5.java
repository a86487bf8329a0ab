/*
 * Lists every artist in the external media store, sorted by name, as rows of artist name and ID
 * handed to Tab5Adaptor with the playlist theme. No click listener is passed, because the adaptor
 * starts the artist's song list itself. onActivityResult passes a result code of 200 up to the
 * host activity and finishes it.
 */
package com.dravenor.proMusicPlayer;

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

import java.util.ArrayList;

public class Tab5 extends Fragment {

    /**
     * Tab5Adaptor puts the artist selection text, the artist ID array and the artist name under
     * these three keys.
     */
    public final static String SELECTED_ALBUM_NAME = "com.player.anyplayer.AlbumName";
    public final static String SELECTED_ALBUM_ID_LIST = "com.player.anyplayer.AlbumIDList";
    public final static String SELECTED_ALBUM_ID = "com.player.anyplayer.AlbumID";

    Cursor cursor;
    /**
     * Replaced with the host activity at the start of onCreateView, before any use.
     */
    Context context = getActivity();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_view, container, false);
        ArrayList<String[]> artistList = new ArrayList<>();
        String[] mProjection = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST};
        // If the query returns null, the NullPointerException from moveToNext is caught and the
        // list stays empty.
        cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, mProjection, null, null, MediaStore.Audio.Artists.ARTIST);

        try {
            while (cursor.moveToNext()) {
                String[] item = new String[2];
                item[0] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
                item[1] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
                artistList.add(item);
            }
        } catch (NullPointerException npe) {
        }

        if (cursor != null)
            cursor.close();
        // Tab5Adaptor casts recyclerView.getContext() to Activity when a row is tapped, so that
        // cast only succeeds if the view was inflated with an activity context.
        Tab5Adaptor adapter = new Tab5Adaptor(recyclerView.getContext(), artistList, ((MyApp) context.getApplicationContext()).getPlayListTheme());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());


        recyclerView.setLayoutManager(mLayoutManager);
        return recyclerView;
    }


    @Override
    public void onDestroy() {
        if (cursor != null)
            cursor.close();
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is ignored; a 200 result goes to the parent activity when this one is
        // embedded, otherwise to this activity, which then finishes.
        if (resultCode == 200) {
            if(getActivity().getParent()==null) {
                getActivity().setResult(200, data);
            }else{
                getActivity().getParent().setResult(200, data);
            }
            getActivity().finish();
        }
    }
}
