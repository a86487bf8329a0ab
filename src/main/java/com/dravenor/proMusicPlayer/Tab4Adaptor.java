/*
 * Binds album rows, each a string array of name, artist, art path and ID, into list items with a
 * rounded thumbnail. Taps are reported to the given listener along with the bound position. Art
 * loads per row in the background, and row backgrounds alternate by position in one of two styles
 * chosen by the theme.
 */
package com.dravenor.proMusicPlayer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravenor.pro.music.player.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class Tab4Adaptor extends RecyclerView.Adapter<Tab4Adaptor.ViewHolder> {

    /**
     * Static, so every instance shares this one list; each constructor replaces it, and all
     * adaptors then read the list most recently passed in.
     */
    private static ArrayList<String[]> itemDetailsArrayList = new ArrayList<String[]>();
    private int theme = 0;
    /**
     * Last clicked position, written by the click listener through setPosition and read by
     * getPosition; it is 0 until a row is clicked.
     */
    int position = 0;
    private OnItemClickInterface mOnItemClickListener;
    Context context;

    public Tab4Adaptor(Context context, ArrayList<String[]> results, int theme, OnItemClickInterface mListener) {
        itemDetailsArrayList = results;
        this.theme = theme;
        this.context = context;
        this.mOnItemClickListener = mListener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.txt_itemName.setText(itemDetailsArrayList.get(position)[0]);
        holder.txt_itemDescription.setText(itemDetailsArrayList.get(position)[1]);

        String albumArt = itemDetailsArrayList.get(position)[2];
        // Album art falls back to the empty thumbnail when the path is null or the value is "-10";
        // otherwise it loads in the background. A load still under way for the row's earlier
        // album is cancelled, so it can't set that album's art here.
        if (holder.loadTask != null) holder.loadTask.cancel(false);
        if (albumArt != null) {
            if (albumArt.equals("-10")) {
                holder.itemImage.setImageResource(R.drawable.empty_thumnail_mini);
            } else {
                LoadBitmapMini mLoadBitmapTask = new LoadBitmapMini(holder.itemImage);
                String image[] = {albumArt};
                mLoadBitmapTask.execute(image);
                holder.loadTask = mLoadBitmapTask;
            }
        } else {
            holder.itemImage.setImageResource(R.drawable.empty_thumnail_mini);
        }

        // The listener keeps the position from this bind rather than looking it up at click time.
        // It is recorded with setPosition before the callback, and a NullPointerException from a
        // null listener is swallowed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPosition(position);
                try {
                    mOnItemClickListener.onItemClicked(v, position);
                } catch (NullPointerException npe) {
                }
            }
        });

        // Theme 1 alternates two white shades, with even rows getting shade1; any other theme
        // gives odd rows the tab_back_sharp drawable and clears even rows with 0, so position 3
        // gets tab_back_sharp. Every branch sets a background, so a recycled row never keeps its
        // earlier one.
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
        /**
         * Field initialisers run after the super constructor call, so itemView is already the
         * inflated albumsong_title_item layout when these lookups run.
         */
        TextView txt_itemName = (TextView) itemView.findViewById(R.id.tab4HeadTxt1);
        TextView txt_itemDescription = (TextView) itemView.findViewById(R.id.tab4HeadTxt2);
        RoundedImageView itemImage = (RoundedImageView) itemView.findViewById(R.id.tab4HeadImageView1);
        /**
         * Load started for the album this holder last showed; the next onBindViewHolder cancels it
         * before setting new art.
         */
        LoadBitmapMini loadTask;


        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.albumsong_title_item, parent, false));

        }
    }
}
