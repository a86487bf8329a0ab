/*
 * Shows the albums from the external media store as a grid of tiles sized for the screen.
 * onCreateView picks a tile image size from display density and reads the albums, sorted by name,
 * into rows of name, artist, art path and ID. It hands them to Tab4GridAdaptor along with the
 * playlist theme, that size and this fragment as the listener. Taps come back through
 * onItemClicked, which opens the album's song list for a result, and a result code of 200 is
 * passed up to the host activity, which then finishes.
 */
package com.dravenor.proMusicPlayer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravenor.pro.music.player.R;

import java.util.ArrayList;

public class Tab4Grid extends Fragment implements OnItemClickInterface {
    public final static String SELECTED_ALBUM_NAME = "com.player.anyplayer.AlbumName";
    public final static String SELECTED_ALBUM_ID_LIST = "com.player.anyplayer.AlbumIDList";
    public final static String SELECTED_ALBUM_ID = "com.player.anyplayer.AlbumID";

    ArrayList<String[]> albumList;
    Cursor cursor;
    /**
     * Replaced with the host activity at the start of onCreateView, before any use.
     */
    Context context = getActivity();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_view, container, false);
        albumList = new ArrayList<>();
        // Tile image size chosen by screen density
        int tempSize;
        // Density buckets map to pixel sizes: below 1.5 gives 100, 1.5 up to 2 gives 150, 2 up to
        // 3 gives 200, and 3 or more gives 300. For example, a density of 2.625 lands in the third
        // bucket and gets 200. The final else is reached only by a negative or NaN density and
        // also uses 200.
        final float scale = context.getResources().getDisplayMetrics().density;
        if (scale >= 0.0f && scale < 1.5) {
            tempSize = 100;
        } else if (scale >= 1.5f && scale < 2.0f) {
            tempSize = 150;
        } else if (scale >= 2.0f && scale < 3.0f) {
            tempSize = 200;
        } else if (scale >= 3.0f) {

                tempSize = 300;

        } else {
            tempSize = 200;
        }
        final int imgSize = tempSize;
        String[] mProjection = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,MediaStore.Audio.Albums.ALBUM_ART};
        // If the query returns null, the NullPointerException from moveToNext is caught and the
        // grid stays empty.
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
        // imgSize becomes both the width and the height the adaptor decodes art at, so each tile
        // picture is square.
        Tab4GridAdaptor adapter = new Tab4GridAdaptor(recyclerView.getContext(), albumList, ((MyApp) context.getApplicationContext()).getPlayListTheme(), imgSize, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // The same tile_padding value is applied to all four sides of the RecyclerView.
        int marginInPixels = getResources().getDimensionPixelSize(R.dimen.tile_padding);
        recyclerView.setPadding(marginInPixels, marginInPixels, marginInPixels, marginInPixels);
        int orientation = getActivity().getResources().getConfiguration().orientation;
        // Portrait shows two tiles per row; landscape, or any other orientation value, shows four.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(mLayoutManager);
        } else {
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 4);
            recyclerView.setLayoutManager(mLayoutManager);
        }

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
            // Same extras as the list view: the selection text "album_id=?", a one-element array
            // with the tapped album's ID, and its name, under request code 100.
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
        // The request code is not checked; any result of 200 is copied to the embedding parent
        // activity if there is one, otherwise to this activity, before it finishes.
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
