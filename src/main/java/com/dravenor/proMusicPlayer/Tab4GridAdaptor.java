/*
 * Binds album rows (name, artist, art path, ID) into grid tiles. Each tile's picture is decoded in
 * the background at the square size given to the constructor. Taps reach the listener with the
 * position bound at that time. The theme gives every tile the same background and a matching
 * translucent strip behind its text.
 */
package com.dravenor.proMusicPlayer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenor.pro.music.player.R;

import java.util.ArrayList;

public class Tab4GridAdaptor extends RecyclerView.Adapter<Tab4GridAdaptor.ViewHolder> {

    /**
     * Static, so all instances share one list, and each constructor swaps in its own results for
     * every adaptor.
     */
    private static ArrayList<String[]> itemDetailsArrayList = new ArrayList<String[]>();
    private int theme = 0;
    /**
     * Pixel side used for both the width and the height of decoded art; the constructor always
     * overwrites this 200 default.
     */
    private int imgSize = 200;
    private OnItemClickInterface mOnItemClickListener;

    Context context;

    public Tab4GridAdaptor(Context context, ArrayList<String[]> results, int theme, int imgSize, OnItemClickInterface mListener) {
        itemDetailsArrayList = results;
        this.theme = theme;
        this.imgSize = imgSize;
        this.context = context;
        this.mOnItemClickListener = mListener;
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
        // A null path or "-10" shows the empty thumbnail; any other path decodes in the background
        // at imgSize by imgSize. A decode still under way for the tile's earlier album is
        // cancelled, so it can't set that album's art here.
        if (holder.loadTask != null) holder.loadTask.cancel(false);
        if (albumArt != null) {
            if (albumArt.equals("-10")) {
                holder.itemImage.setImageResource(R.drawable.empty_thumnail_mini);
            } else {
                // The context and imgSize are passed twice, as width and height, so a 200 size
                // decodes a 200 by 200 picture.
                LoadBitmapToGridTile mLoadBitmapToGridTileTask = new LoadBitmapToGridTile(holder.itemImage, context, imgSize, imgSize);
                String image[] = {albumArt};
                mLoadBitmapToGridTileTask.execute(image);
                holder.loadTask = mLoadBitmapToGridTileTask;
            }
        } else {
            holder.itemImage.setImageResource(R.drawable.empty_thumnail_mini);
        }

        // Set again on every bind, so a recycled tile reports the position of its new album. A
        // NullPointerException from a null listener is swallowed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mOnItemClickListener.onItemClicked(v, position);
                } catch (NullPointerException npe) {
                }
            }
        });

        // Tiles don't alternate. Theme 1 gives white shade1 with a light strip behind the text,
        // and any other theme gives the tab_back_sharp drawable with a dark strip.
        if (theme == 1) {
            holder.itemView.setBackgroundResource(R.color.list_white_shade1);
            holder.txt_back.setBackgroundResource(R.color.light_transparent);

        } else {
            holder.itemView.setBackgroundResource(R.drawable.tab_back_sharp);
            holder.txt_back.setBackgroundResource(R.color.dark_transparent);

        }

    }

    @Override
    public int getItemCount() {
        return itemDetailsArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Initialisers run after super returns, so itemView is already the inflated grid_item
         * layout.
         */
        TextView txt_itemName = (TextView) itemView.findViewById(R.id.grid_text1);
        TextView txt_itemDescription = (TextView) itemView.findViewById(R.id.grid_text2);
        ImageView itemImage = (ImageView) itemView.findViewById(R.id.grid_picture);
        LinearLayout txt_back = (LinearLayout) itemView.findViewById(R.id.grid_text_back);
        /**
         * Decode started for the tile's last album; the next bind cancels it.
         */
        LoadBitmapToGridTile loadTask;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.grid_item, parent, false));

        }
    }


}
