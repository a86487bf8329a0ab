/*
 * Lists the media store's genres as rows of genre name and ID and hands them to Tab6Adaptor with
 * the playlist theme. No sort order is given, so rows appear in the order the provider returns
 * them. onActivityResult passes a result code of 200 up to the host activity and finishes it, and
 * onDestroy closes the cursor field.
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

public class Tab6 extends Fragment {

    public final static String SELECTED_GENRES_NAME = "com.player.anyplayer.GenresName";
    public final static String SELECTED_GENRES_ID = "com.player.anyplayer.GenresID";

    Cursor cursor;
    /**
     * Replaced with the host activity at the start of onCreateView, before any use.
     */
    Context context = getActivity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_view, container, false);
        ArrayList<String[]> genresNameList = new ArrayList<>();

        String[] mProjection = {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
        // If the query returns null, moveToNext throws a NullPointerException, the catch below
        // swallows it, and no rows show.
        cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, mProjection, null, null, null);

        try {

            while (cursor.moveToNext()) {


                // The ID is read first but stored second, so each row is [0] name and [1] ID.
                String genId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));


                String[] item = new String[2];
                item[0] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
                item[1] = genId;

                genresNameList.add(item);

            }
        } catch (NullPointerException npe) {
        }
        if (cursor != null)
            cursor.close();
        Tab6Adaptor adapter = new Tab6Adaptor(recyclerView.getContext(), genresNameList, ((MyApp) context.getApplicationContext()).getPlayListTheme());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());


        recyclerView.setLayoutManager(mLayoutManager);

        return recyclerView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is ignored; code 200 goes to the embedding parent activity if there is
        // one, otherwise to this activity, which then finishes.
        if (resultCode == 200) {
            if(getActivity().getParent()==null) {
                getActivity().setResult(200, data);
            }else{
                getActivity().getParent().setResult(200, data);
            }
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // onCreateView already closes the cursor once its rows are read; this is a second close on
        // the same field.
        if (cursor != null)
            cursor.close();
        super.onDestroy();
    }
}
