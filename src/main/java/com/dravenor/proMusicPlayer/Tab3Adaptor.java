/*
 * Shows one row per folder from Tab3's header maps and, on a tap, opens FolderSongList with that
 * folder's song group. mData and folderList are parallel lists built by Tab3, so a row's position
 * indexes both. Rows alternate backgrounds by theme in the same way as Tab2Adaptor.
 */
package com.dravenor.proMusicPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravenor.pro.music.player.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Tab3Adaptor extends RecyclerView.Adapter<Tab3Adaptor.ViewHolder> {
	Context context;
    /**
     * Header maps with "folderName" and "folder" keys; its size is the row count.
     */
    private ArrayList<HashMap<String, String>> mData = new  ArrayList<HashMap<String, String>>();
    /**
     * Song groups holding the name in slot 0, the path in slot 1, then the song details, in the
     * same order as mData.
     */
    private ArrayList<ArrayList<String>> folderList = new  ArrayList<ArrayList<String>>();
    
    private int theme = 0;

    public Tab3Adaptor(Context context, ArrayList<HashMap<String, String>> listValues,ArrayList<ArrayList<String>> folderListValue,int theme) {
        this.theme = theme;
        this.mData = listValues;
        this.folderList = folderListValue;
        this.context = context;
    }
  
   

    
         
    
    
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView folderNameText,folderPathText;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.player_playlist_image_item, parent, false));
            folderNameText = (TextView) itemView.findViewById(R.id.tab3HeadTxt1);
            folderPathText = (TextView) itemView.findViewById(R.id.tab3HeadTxt2);
            // The handler reads getAdapterPosition at tap time, so it is set once per holder
            // rather than on each bind.
            itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try{
						String folderName = mData.get(getAdapterPosition()).get("folder");
						int gotoArrayPosition = -1;
						// Checks that the group at the same index has this header's path; when no
						// group's path matches, nothing is opened.
						if(folderName.equals(folderList.get(getAdapterPosition()).get(1))){
							gotoArrayPosition = getAdapterPosition();

						}else{
							for (int i=0; i<folderList.size();i++){
								if(folderName.equals(folderList.get(i).get(1))){
									gotoArrayPosition = getAdapterPosition();
									break;
								}
							}
						}
						if(gotoArrayPosition != -1){
							folderName = folderList.get(gotoArrayPosition).get(0);
							Intent in = new Intent(context, FolderSongList.class);
							in.putExtra(Tab3.SELECTED_FOLDER_NAME, folderName);
							// The whole group goes as the extra, including the name and path in
							// its first two slots. The activity, not the fragment, starts it with
							// request code 100, and any NullPointerException here is swallowed.
							in.putStringArrayListExtra(Tab3.SELECTED_FOLDER_SONG_LIST, folderList.get(gotoArrayPosition));

							((Activity)context).startActivityForResult(in,100);
						}
						
					} catch (NullPointerException npe) {
					}
				}
			});

        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

			holder.folderPathText.setText(mData.get(position).get("folder"));
			holder.folderNameText.setText(mData.get(position).get("folderName"));
		

        // Every branch sets the background, so recycled rows do not keep an old shade.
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
