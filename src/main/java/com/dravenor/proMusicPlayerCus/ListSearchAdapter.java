/*
 * Shows song search results as list rows and narrows them by a typed query. Each row is a string
 * map keyed by IDSearch, titleSearch, artistSearch, albumSearch and durationNotSearch. The full
 * list is kept in data and the visible subset in filteredData, and both start as the same list.
 * The Filter builds a new subset from data, and getView, getCount and the list helpers all read
 * filteredData, so positions refer to the filtered rows. The theme number given at construction
 * picks text colours and row backgrounds.
 */
package com.dravenor.proMusicPlayerCus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravenor.pro.music.player.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListSearchAdapter extends BaseAdapter implements Filterable {
	
	/**
	 * Full, unfiltered result list; the filter searches this, never filteredData.
	 */
	private ArrayList<HashMap<String, String>> data;
	private ArrayList<HashMap<String, String>> filteredData;
	
	private int theme = 0;

	private Context context;
	
	/**
	 * Row most recently bound by getView; each bind overwrites it.
	 */
	HashMap<String, String> storedata; 

	public ListSearchAdapter(ArrayList<HashMap<String, String>> songsResults,int theme, Context context) {
		this.context = context;
		data = songsResults;
		filteredData = data;
		this.theme = theme;
	}
	
 	/**
 	 * After this getCount reports zero, so the list shows no rows.
 	 */
 	public void clearAll(){
 		data = null;
 		filteredData= null;
 	}

	public int getCount() {
		return filteredData == null ? 0 : filteredData.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean onLoadClass(Class c) {
		return false;
	}
	
	//Get selected song details
	public HashMap<String, String> getSelectedSongDetail(int pos){
			return filteredData.get(pos);
	}
		
	//Get list of song ID in list
	public ArrayList<Integer> getSongList(){
		// Follows filteredData order, so index i here is the song shown at row i.
		ArrayList<Integer> songList = new ArrayList<Integer>();
		for(int r=0;r<filteredData.size();r++){
			songList.add(Integer.parseInt(filteredData.get(r).get("IDSearch")));
		}	
		return  songList;	
	}
	
	//Get list of "ID&_&=#title&_&=#artist&_&=#duration" entries in list
	public ArrayList<String> getSongNameList(){
		ArrayList<String> songList = new ArrayList<String>();
		for(int r=0;r<filteredData.size();r++){
					// Joins ID, title, artist and duration in that order with the &_&=# separator.
					songList.add(filteredData.get(r).get("IDSearch")+"&_&=#"+filteredData.get(r).get("titleSearch")+"&_&=#"+filteredData.get(r).get("artistSearch")+"&_&=#"+filteredData.get(r).get("durationNotSearch"));
		}
		return songList;	
	}
	
	public View getView(final int position, View vi, ViewGroup parent) {
		if (vi == null)
			vi = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.player_search_item, null);

		// Binding is skipped when there are no rows or the row map is empty, but the background
		// below is still set.
		if(!filteredData.isEmpty()){
		if(!filteredData.get(position).isEmpty()){
		final TextView title = (TextView) vi.findViewById(R.id.song_name);
		TextView artist = (TextView) vi.findViewById(R.id.song_artist);
		TextView album = (TextView) vi.findViewById(R.id.song_album);
		final ImageButton morebuttonPro = (ImageButton) vi.findViewById(R.id.moreOptionsButtonSearch);
		
		storedata=filteredData.get(position);
		
		title.setText(storedata.get("titleSearch"));
		artist.setText(storedata.get("artistSearch"));
		album.setText(storedata.get("albumSearch"));

		// A tap on the more-options button is replayed as a long click on that same button, so it
		// triggers whatever long-click handling that button has.
		morebuttonPro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					v.performLongClick();
				} catch (NullPointerException e) {
				}
			}
		});		
		
		// Theme 1 uses dark text and theme 0 light text; any other theme value leaves the recycled
		// view's colours as they were.
		if(theme == 1){
			title.setTextColor(context.getResources().getColor(R.color.black));
			artist.setTextColor(context.getResources().getColor(R.color.half_black));
			album.setTextColor(context.getResources().getColor(R.color.half_black));
		}
		if(theme == 0){
			title.setTextColor(context.getResources().getColor(R.color.text_white_shade1));
			artist.setTextColor(context.getResources().getColor(R.color.text_white_shade2));
			album.setTextColor(context.getResources().getColor(R.color.text_white_shade2));
		}
		}}
		// Every row gets a background in both branches, since a recycled view would otherwise keep
		// another row's stripe; theme 1 alternates two shades, other themes draw tab_back_sharp on
		// odd rows and clear even rows with 0.
		if(theme == 1){
			if(position%2 == 0){
				vi.setBackgroundResource(R.color.list_white_shade1);
			}else{
				vi.setBackgroundResource(R.color.list_white_shade2);
			}
		}else{
			if(position%2 == 1){
				vi.setBackgroundResource(R.drawable.tab_back_sharp);
			}else{
				vi.setBackgroundResource(0);
			}
		}
	return vi;
	}
	
	public Filter getFilter() {
		Filter filter = new Filter() {
		@SuppressLint("DefaultLocale")
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Android runs this off the UI thread; an empty or null query restores the full list.
			if (TextUtils.isEmpty(constraint)) {
	            results.values = data;
	            results.count = data.size();
	        } else {
	        	ArrayList<HashMap<String, String>> matches = new ArrayList<HashMap<String, String>>();
	        	// Both sides are lowercased, so the query "bea" matches the title "Beat It"
	        	// because "beat it" contains "bea".
	        	String s = constraint.toString().toLowerCase();
	        		for (int index = 0; index < data.size(); index++) {
	        	// The else-if chain adds a row at most once, checking title, then artist, then
	        	// album.
	        	if(data.get(index).get("titleSearch").toLowerCase().contains(s)){
	        		matches.add(data.get(index));
	        	}else if(data.get(index).get("artistSearch").toLowerCase().contains(s)){
	        		matches.add(data.get(index));
	        	}else if(data.get(index).get("albumSearch").toLowerCase().contains(s)){
	        		matches.add(data.get(index));
	        	}
	        		}
	        	results.values = matches;
	            results.count = matches.size();
	               }
			return results;
		}
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread; with zero matches the adapter is marked invalid rather than
			// changed.
			filteredData = (ArrayList<HashMap<String, String>>) results.values;
		 	if (results.count > 0) {
	            notifyDataSetChanged();
	        } else {
	            notifyDataSetInvalidated();
	        }
						}
				};		
				return filter;
			   }
}
