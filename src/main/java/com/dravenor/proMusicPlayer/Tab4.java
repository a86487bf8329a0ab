/*
 * Lists every album in the device's external media store, sorted by album name, and opens an
 * album's song list when it is tapped. onCreateView reads the albums into rows of four strings
 * (name, artist, art path, ID). It passes them to Tab4Adaptor with the app's playlist theme and
 * this fragment as the click listener, and the adaptor calls onItemClicked with the tapped
 * position. The song list is started for a result, and a result code of 200 is passed up to the
 * host activity, which then finishes.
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

public class Tab4 extends Fragment implements OnItemClickInterface {
    public final static String SELECTED_ALBUM_NAME = "com.player.anyplayer.AlbumName";
    public final static String SELECTED_ALBUM_ID_LIST = "com.player.anyplayer.AlbumIDList";
    public final static String SELECTED_ALBUM_ID = "com.player.anyplayer.AlbumID";

    ArrayList<String[]> albumList;
    Cursor cursor;
    /**
     * Replaced with the host activity at the start of onCreateView, before anything here reads it.
     */
    Context context = getActivity();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_view, container, false);
        albumList = new ArrayList<>();
        String[] mProjection = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART};
        // If the query returns null, moveToNext throws a NullPointerException, the catch swallows
        // it, and the list stays empty, so no rows show.
        cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, mProjection, null, null, MediaStore.Audio.Albums.ALBUM);
        try {
            while (cursor.moveToNext()) {
                String[] item = new String[4];
                item[0] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
                item[1] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
                item[2] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
                item[3] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
                albumList.add(item);
            }
        } catch (NullPointerException npe) {
        }

        if (cursor != null)
            cursor.close();
        // The adaptor is given this same list, so the positions onItemClicked receives index the
        // rows it reads.
        Tab4Adaptor adapter = new Tab4Adaptor(recyclerView.getContext(), albumList, ((MyApp) context.getApplicationContext()).getPlayListTheme(), this);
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
    public void onItemClicked(View v, int position) {

        try {
            String[] albumIDList = new String[1];
            albumIDList[0] = albumList.get(position)[3];
            String albumName = albumList.get(position)[0];
            Intent intent = new Intent(context, AlbumSongList.class);
            // Sends the selection text "album_id=?", a one-element array holding the tapped
            // album's ID, and the album name; request code 100 is not checked in onActivityResult.
            intent.putExtra(SELECTED_ALBUM_ID, "album_id=?");
            intent.putExtra(SELECTED_ALBUM_ID_LIST, albumIDList);
            intent.putExtra(SELECTED_ALBUM_NAME, albumName);
            startActivityForResult(intent, 100);
        } catch (NullPointerException npe) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 is acted on, whatever the request code. Its data becomes the result
        // of the parent activity when this activity is embedded in one, otherwise of this
        // activity, and finishing then hands it back to the caller.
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
