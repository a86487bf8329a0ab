/*
 * Binds artist rows, each holding a name and an ID, into list items that show the name. On a tap
 * it starts ArtistSongList for a result through the context it was built with. The theme picks
 * between two styles of alternating row background.
 */
package com.dravenor.proMusicPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenor.pro.music.player.R;

import java.util.ArrayList;

public class Tab5Adaptor extends RecyclerView.Adapter<Tab5Adaptor.ViewHolder> {

    /**
     * Each row is [0] artist name and [1] artist ID; not static, so each instance keeps its own
     * list.
     */
    private ArrayList<String[]> itemDetailsArrayList = new ArrayList<String[]>();
    private int theme = 0;
    Context context;


    public Tab5Adaptor(Context context, ArrayList<String[]> results, int theme) {
        itemDetailsArrayList = results;
        this.theme = theme;
        this.context = context;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.txt_itemName.setText(itemDetailsArrayList.get(position)[0]);

        // Theme 1 alternates white shades, so position 0 gets shade1 and position 1 gets shade2.
        // Otherwise odd rows get tab_back_sharp and even rows are cleared with 0, so a recycled
        // row keeps nothing from its earlier one.
        if (theme == 1) {
            if (position % 2 == 0) {
                holder.itemView.setBackgroundResource(R.color.list_white_shade1);
            } else {
                holder.itemView.setBackgroundResource(R.color.list_white_shade2);
            }

        } else {
            if (position % 2 == 1) {
                holder.itemView.setBackgroundResource(R.drawable.tab_back_sharp);
            } else {
                holder.itemView.setBackgroundResource(0);
            }
        }


    }

    @Override
    public int getItemCount() {
        return itemDetailsArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_itemName;
        ImageView itemImage;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.squre_image_title_item, parent, false));
            txt_itemName = (TextView) itemView.findViewById(R.id.tab5HeadTxt1);

            // The listener is set once per holder, so it reads getAdapterPosition at tap time
            // instead of keeping a bound position, and it stays correct after the holder is
            // recycled.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        String[] artistIDList = new String[1];
                        artistIDList[0] = itemDetailsArrayList.get(getAdapterPosition())[1];
                        String artistName = itemDetailsArrayList.get(getAdapterPosition())[0];
                        Intent intent = new Intent(context, ArtistSongList.class);
                        // Uses Tab5's album-named keys for artist data: "artist_id=?", a
                        // one-element array with the artist ID, and the name. The launch uses
                        // request code 100 through the context cast to Activity, and a
                        // NullPointerException here is swallowed.
                        intent.putExtra(Tab5.SELECTED_ALBUM_ID, "artist_id=?");
                        intent.putExtra(Tab5.SELECTED_ALBUM_ID_LIST, artistIDList);
                        intent.putExtra(Tab5.SELECTED_ALBUM_NAME, artistName);
                        ((Activity) context).startActivityForResult(intent, 100);
                    } catch (NullPointerException npe) {
                    }
                }
            });
        }
    }
}
