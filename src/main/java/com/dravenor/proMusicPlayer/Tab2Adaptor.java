/*
 * Backs the all-songs list with one ordered list of String[] rows, telling header rows from song
 * rows by a set of header positions rather than by their contents. Tab2 fills it with
 * addSeparatorItem and addItem in display order, reads its rows through groupedList and reads the
 * last touched row through getPosition. Binding a song row sets click, long-press and more-options
 * handlers that record the row's position before acting. removeValue keeps the header positions
 * and the song indexes consistent after a row is removed.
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
import java.util.TreeSet;

public class Tab2Adaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Context context;
    private ArrayList<String[]> mData = new  ArrayList<String[]>();
    /**
     * Stores positions, not rows, so removeValue moves the later ones.
     */
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
   
    /**
     * A value of 1 selects two alternating colour shades; any other value uses the striped
     * drawable.
     */
    private int theme = 0;
    private OnItemClickInterface mOnItemClickListener;
    /**
     * Shows the header letter taken from slot 1.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView textSeparator;
        public HeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.player_playlist_header, parent, false));
            textSeparator = (TextView) itemView.findViewById(R.id.textSeparator);
            
        }
    }

    
    /**
     * Inflates the song menu for the list's context menu; the listener is set on the parent view,
     * so it serves the whole list rather than this row alone.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public TextView titleText,artistText,durationText;
        public ImageButton moreOptionsButton;

        public SongViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.player_playlist_item, parent, false));
            titleText = (TextView) itemView.findViewById(R.id.playlistSongTitle);
            artistText = (TextView) itemView.findViewById(R.id.playlistSongInfo2);
            durationText = (TextView) itemView.findViewById(R.id.playlistSongInfo3);
            moreOptionsButton = (ImageButton) itemView.findViewById(R.id.moreOptionsButton);

            parent.setOnCreateContextMenuListener(this);
        }
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // context must be an Activity; Tab2 passes getActivity().
            MenuInflater inflater = ((Activity)context).getMenuInflater();
            inflater.inflate(R.menu.song_longpress_menu, menu);
        }
    }
    
    
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    public Tab2Adaptor(Context context,int themeNo,OnItemClickInterface onItemClick) {
        theme = themeNo;
        this.context = context;
        mOnItemClickListener = onItemClick;
    }
  
    /**
     * Each add refreshes the whole list, and Tab2 calls this once per song.
     */
    public void addItem(String[] data) {
        mData.add(data);
        notifyDataSetChanged();
    }
    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String[]> groupedList(){
    	return mData;
    }

    public void addSeparatorItem(String[] data) {
        mData.add(data);
        // save separator position
        mSeparatorsSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }
    
    public void removeValue(final int position){
    	// Later headers move up one row and later songs one place in the fragment's play list.
    	mData.remove(position);
    	// Headers at or before the removed position keep their index, and only later ones move up.
    	// Example: for header A, apple 0, avocado 1, header B, banana 2, removing row 1 leaves
    	// headers at 0 and 2 and renumbers avocado to 0 and banana to 1, matching Tab2's lists
    	// after it removes index 0.
    	TreeSet<Integer> laterHeaders = new TreeSet<Integer>(mSeparatorsSet.tailSet(position, false));
    	mSeparatorsSet.removeAll(laterHeaders);
    	for (int header : laterHeaders) mSeparatorsSet.add(header - 1);
    	for (int i = position; i < mData.size(); i++)
    		if (!mSeparatorsSet.contains(i)) mData.get(i)[4] = "" + (Integer.parseInt(mData.get(i)[4]) - 1);
    	notifyItemRemoved(position);
    	// Rebinding the rows after the removed one refreshes the positions their click handlers
    	// capture.
    	notifyItemRangeChanged(position, mData.size());
    }
    /**
     * The last row the user touched, read by Tab2 for context-menu actions; it stays 0 until a row
     * is touched.
     */
    int position = 0;
    public int getPosition(){
    	return position;
    }
    public void setPosition(final int position){
    	this.position = position;
    }

    public int getMainListIndex(int position){
    	// Returns -1 for header rows.
    	return !"999999".equals(mData.get(position)[0]) ? Integer.parseInt(mData.get(position)[4]) : -1;	
    }
    @Override
    public int getItemViewType(int position) {
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unknown view types fall back to song rows.
        switch (viewType) {
            case TYPE_ITEM:
                return new SongViewHolder(LayoutInflater.from(parent.getContext()), parent);
           case TYPE_SEPARATOR:         
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()), parent);
          default:
              return new SongViewHolder(LayoutInflater.from(parent.getContext()), parent);
           
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
        case TYPE_SEPARATOR:
        	HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
        	headerHolder.textSeparator.setText(mData.get(position)[1]);
        	
            
        	
            break;
        case TYPE_ITEM:
        	
        	SongViewHolder songHolder = (SongViewHolder)holder;
        	songHolder.durationText.setText(mData.get(position)[3]);
        	songHolder.artistText.setText(mData.get(position)[2]);
        	songHolder.titleText.setText(mData.get(position)[1]);
        	
        	// Each handler captures the position at bind time, so the handlers are replaced on
        	// every bind; a NullPointerException from a missing listener is swallowed.
        	songHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setPosition(position);
					try {
						mOnItemClickListener.onItemClicked(view,
								position);

					} catch (NullPointerException npe) {

					}
				}
			});
        	songHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View view) {
					// Returning false leaves the long press unconsumed, so the context menu still
					// opens, now for this row.
					setPosition(position);
					return false;
				}
			});
        	songHolder.moreOptionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setPosition(position);
					try {
						// Sends a long press from the button so the context menu opens for the row
						// just stored.
						view.performLongClick();

					} catch (NullPointerException npe) {

					}
				}
			});
        	
        	 
            break;
         
      
        default:
            break;
        }
      
        // Every branch sets a background, clearing it with 0 where needed, so a recycled view
        // never keeps another row's shade.
        if (theme == 1) {
			if (position % 2 == 0) {
				holder.itemView
					.setBackgroundResource(R.color.list_white_shade1);
			} else {

				holder.itemView
					.setBackgroundResource(R.color.list_white_shade2);
			}
		} else {
			if (position % 2 == 1) {
				holder.itemView
					.setBackgroundResource(R.drawable.tab_back_sharp);
				
			}else {
				
	            holder.itemView
					.setBackgroundResource(0);
	        }
		}
		
		
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
    
}
