/*
 * Binds Tab1's playlist rows to a RecyclerView, setting the name, a placeholder or image
 * thumbnail, the more-options button and an alternating background. Every click, long-press or
 * more-options press stores its row index in position, which Tab1 reads through getPosition when
 * its long-press menu item is chosen. The row list is a static field that each constructor
 * replaces with the caller's list object. updateValues and removeValue change that list in place
 * and notify the view.
 */
package com.dravenor.proMusicPlayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenor.pro.music.player.R;

import java.util.ArrayList;

public class Tab1Adaptor extends RecyclerView.Adapter<Tab1Adaptor.ViewHolder>{

    /**
     * Static, so creating any adapter replaces the list for all instances; it holds the caller's
     * list object itself.
     */
    private static ArrayList<String[]> itemDetailsArrayList = new ArrayList<String[]>();
    private int theme = 0;
    Context context;
    private OnItemClickInterface mOnItemClickListener;
    /**
     * Index of the last touched row; 0 until a row is touched.
     */
    int position=0;

    public Tab1Adaptor(Context context, ArrayList<String[]> results, int themeIn, OnItemClickInterface mOnItemClickListener) {
        itemDetailsArrayList = results;
        theme = themeIn;
        this.context = context;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener{

        TextView txt_itemName = (TextView) itemView.findViewById(R.id.tab4HeadTxt1);
        ImageButton moreOptionPL = (ImageButton) itemView.findViewById(R.id.moreOptionsButtonPlayList);
        ImageView itemImage = (ImageView) itemView.findViewById(R.id.tab4HeadImageView1);

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.albumsong_title_item, parent, false));
            // The listener goes on the RecyclerView rather than the row, so the ViewHolder created
            // last builds the menu for any row.
            parent.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(
                ContextMenu contextMenu,
                View view,
                ContextMenu.ContextMenuInfo contextMenuInfo) {

            // context must be an Activity here, or this cast fails.
            MenuInflater inflater = ((Activity) context).getMenuInflater();
            inflater.inflate(R.menu.playlist_longpress_menu, contextMenu);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Changes the name at the remembered position, not at a passed index.
     */
    public void updateValues(String value){
        itemDetailsArrayList.get(getPosition())[0] = value;
        notifyDataSetChanged();
    }

    public void addValue(int position, String[] value) {
        itemDetailsArrayList.add(position, value);
        notifyItemInserted(position);
    }
    /**
     * Bound listeners capture their row index, so the later rows are rebound to pick up their
     * shifted indices. For example, after removing row 4, the old row 5 now answers as 4.
     */
    public void removeValue(int position) {
        itemDetailsArrayList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, itemDetailsArrayList.size());
    }


    @Override
    public Tab1Adaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);

    }

    @Override
    public void onBindViewHolder(final Tab1Adaptor.ViewHolder holder, final int position) {

        holder.txt_itemName.setText(itemDetailsArrayList.get(position)[0]);
        // Index 2 chooses the image: "-10" gives a placeholder with the button hidden, "-99" a
        // placeholder with the button shown, and any other value is loaded as an image file path.
        String itemID = itemDetailsArrayList.get(position)[2];
        holder.moreOptionPL.setVisibility(View.VISIBLE);
        if(itemID!=null){
            if(itemID.equals("-10")){
                holder.itemImage.setImageResource(R.drawable.empty_thumnail_mini);
                holder.moreOptionPL.setVisibility(View.GONE);
            }
            else if(itemID.equals("-99")){
                holder.itemImage.setImageResource(R.drawable.empty_thumnail_mini);
                holder.moreOptionPL.setVisibility(View.VISIBLE);
            }
            else {
                Drawable d = Drawable.createFromPath(itemID);
                holder.itemImage.setImageDrawable(d);
            }
        }else {
            holder.itemImage.setImageResource(R.drawable.empty_thumnail_mini);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPosition(position);
                try{
                    mOnItemClickListener.onItemClicked(v, position);
                }catch (NullPointerException ne){}
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setPosition(position);
                // Returning true consumes the long-press on the three fixed rows so no menu opens;
                // false on other rows lets the long-press menu appear.
                if(position==0||position==1||position==2)
                    return true;
                else
                    return false;
            }
        });

        holder.moreOptionPL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setPosition(position);
                try{
                    // Sends the button press down the long-press path so the same menu opens from
                    // the button.
                    view.performLongClick();
                }
                catch (NullPointerException ne){}

            }
        });

        // Theme 1 alternates two colours starting with even rows; otherwise odd rows get the
        // drawable and even rows have their background cleared with resource 0.
        if(theme==1){
            if(position%2==0)
                holder.itemView.setBackgroundResource(R.color.list_white_shade1);
            else
                holder.itemView.setBackgroundResource(R.color.list_white_shade2);
        }
        else{
            if(position%2==1)
                holder.itemView.setBackgroundResource(R.drawable.tab_back_sharp);
            else
                holder.itemView.setBackgroundResource(0);

        }
    }

    @Override
    public int getItemCount() {
        return itemDetailsArrayList.size();
    }
}
