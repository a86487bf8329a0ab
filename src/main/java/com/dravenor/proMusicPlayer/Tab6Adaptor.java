/*
 * Shows a list of string arrays as RecyclerView rows, each row displaying element 0 as its label
 * on a striped background chosen by the theme value. Tapping a row reads that row's elements 0 and
 * 1 at tap time and starts GenresSongList for a result with request code 100, passing both as
 * extras under the Tab6 keys.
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

public class Tab6Adaptor extends RecyclerView.Adapter<Tab6Adaptor.ViewHolder> {

    Context context;
    /**
     * Each entry holds the label at index 0 and the id sent on tap at index 1; the constructor
     * replaces this empty default with the caller's list reference.
     */
    private ArrayList<String[]> itemDetailsArrayList = new ArrayList<>();
    private int theme = 0;

    public Tab6Adaptor(Context context, ArrayList<String[]> results, int theme) {
        itemDetailsArrayList = results;
        this.theme = theme;
        this.context = context;
    }

    @Override
    public Tab6Adaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Tab6Adaptor.ViewHolder(LayoutInflater.from(parent.getContext()),parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.txt_itemName.setText(itemDetailsArrayList.get(position)[0]);


        // Theme 1 alternates two white shades, e.g. position 4 gets shade1 and position 5 gets
        // shade2; any other theme puts tab_back_sharp on odd rows only.
        if(theme==1){
            if(position%2==0){
                holder.itemView.setBackgroundResource(R.color.list_white_shade1); //even
            }else{
                holder.itemView.setBackgroundResource(R.color.list_white_shade2); //odd
            }
        }else{
            if(position%2==1) {
                holder.itemView.setBackgroundResource(R.drawable.tab_back_sharp);
            }else{
                // Resource 0 clears the background, which matters because a recycled view may
                // still carry the drawable from an odd row.
                holder.itemView.setBackgroundResource(0);
            }
        }

    }



    //total number of cells
    @Override
    public int getItemCount() {
        return itemDetailsArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_itemName;
        ImageView itemImage;


        public ViewHolder (LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.squre_image_title_item, parent, false));
            txt_itemName = itemView.findViewById(R.id.tab5HeadTxt1);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // getAdapterPosition is read at click time, so the row's current entry is
                        // used even after the list has shifted.
                        String genresId = itemDetailsArrayList.get(getAdapterPosition())[1];
                        String genresName = itemDetailsArrayList.get(getAdapterPosition())[0];

                        Intent intent = new Intent(context, GenresSongList.class);
                        intent.putExtra(Tab6.SELECTED_GENRES_ID, genresId);
                        intent.putExtra(Tab6.SELECTED_GENRES_NAME, genresName);
                        ((Activity) context).startActivityForResult(intent,100);
                    }catch (NullPointerException e){
                    }//end of [Catch]
                }//end of [Override] Void
            });//end of [OnClick Listener]

        }
    }



}
