/*
 * Shows a list of songs in a RecyclerView. Each row is a string map read for its title, artist and
 * duration. Every tap, long press or more-options tap stores the row index in position, so the
 * activity can read it back through getPosition once a context menu item is picked. The
 * more-options button starts a long press on its own view. The menu itself comes from the holder
 * registered on the parent list, with listViewNumber choosing which menu to inflate. Theme 1
 * stripes rows in two white shades, and any other theme marks odd rows with a drawable.
 */
package com.dravenor.proMusicPlayer;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravenor.pro.music.player.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SongListCommonAdaptor extends RecyclerView.Adapter<SongListCommonAdaptor.ViewHolder> {

    /**
     * Holds the caller's own list, since the constructor assigns it without copying, so
     * removeValue also shrinks the caller's list.
     */
    private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();

    private int theme=0;

    private OnItemClickInterface mOnItemClickListener;

    Context context;

    /**
     * Index of the row last tapped, long-pressed or opened through its more-options button, read
     * by the activity when a menu item is chosen.
     */
    int position=0;

    /**
     * Picks the context menu: 20 and 30 get their own menus, and any other value gets the general
     * song menu.
     */
    private int ListViewNumber;

    public SongListCommonAdaptor(Context context, ArrayList<HashMap<String, String>> data,int theme,OnItemClickInterface listener,
                                 int listViewNumber) {
        this.theme=theme;
        mData=data;
        this.context=context;
        mOnItemClickListener=listener;
        ListViewNumber=listViewNumber;
    }

    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()),parent);
    }

    public void removeValue(int index) {
        mData.remove(index);
        notifyItemRemoved(index);
        // The rows after the removed one must be rebound, because each click listener holds the
        // index it was bound with, and those indexes all move down by one.
        notifyItemRangeChanged(index,mData.size());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.durationText.setText(mData.get(position).get("song_duration"));
        holder.artistText.setText(mData.get(position).get("song_artist"));
        holder.titleText.setText(mData.get(position).get("song_title"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index comes from this bind, so it stays right only until the list shifts
                // without a rebind.
                setPosition(position);
                try{
                    mOnItemClickListener.onItemClicked(view,position);
                }catch(NullPointerException ne){
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                setPosition(position);
                // Returning false lets the long press go on to open the context menu after the
                // index is stored.
                return false;
            }
        });
        holder.moreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPosition(position);
                try {
                    // Opening the menu through a long press reuses the same context menu path as
                    // pressing and holding the row.
                    view.performLongClick();
                }catch(NullPointerException e){

                }
            }
        });

        // Position parity gives the stripes. Row 0 gets the first white shade and row 1 the
        // second, and so on.
        if(theme==1){
            if (position % 2 == 0) {
                holder.itemView.setBackgroundResource(R.color.list_white_shade1);
            } else {
                holder.itemView.setBackgroundResource(R.color.list_white_shade2);
            }
        }
        else {
            if (position % 2 == 1) {
                holder.itemView.setBackgroundResource(R.drawable.tab_back_sharp);
            } else {
                // Resource 0 clears the background, so a recycled view that held the odd-row
                // drawable does not keep it on an even row.
                holder.itemView.setBackgroundResource(0);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public TextView titleText;
        public TextView artistText;
        public TextView durationText;
        public ImageButton moreOptionsButton;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.player_playlist_item, parent, false));
            titleText = (TextView) itemView.findViewById(R.id.playlistSongTitle);
            artistText = (TextView) itemView.findViewById(R.id.playlistSongInfo2);
            durationText = (TextView) itemView.findViewById(R.id.playlistSongInfo3);
            moreOptionsButton=(ImageButton) itemView.findViewById(R.id.moreOptionsButton);
            // The listener is set on the parent list, not the row, so the menu appears for any
            // row, and getPosition tells which one was picked.
            parent.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // The context given to the adapter must be an Activity, or this cast fails when a menu
            // opens.
            MenuInflater inflater = ((Activity)context).getMenuInflater();
            // 20: playlist contents, 30: play queue
            if(ListViewNumber==20){
                inflater.inflate(R.menu.playlist_in_longpress_menu, menu);
            }
            else if(ListViewNumber==30){
                inflater.inflate(R.menu.queue_longpress_menu, menu);
            }
            else {
                inflater.inflate(R.menu.song_longpress_menu, menu);
            }
        }


    }
}
