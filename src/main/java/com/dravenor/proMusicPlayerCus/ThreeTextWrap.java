/*
 * List adapter that mixes ordinary rows and separator headers, both built from String[] entries
 * appended through addItem or addSeparatorItem. Separator positions are recorded when they are
 * added, and getItemViewType checks them so ListView recycles each kind separately across two view
 * types. Each row shows elements 1 to 3 of its array. A separator routes all three into its single
 * TextView, so the element set last, [1], is what appears.
 */
package com.dravenor.proMusicPlayerCus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravenor.pro.music.player.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class ThreeTextWrap extends BaseAdapter{
	
	private ArrayList<String[]> mData = new ArrayList<String[]>();
	/**
	 * Indexes into mData; these hold only because items are only appended and nothing removes or
	 * shifts them.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	private int theme=0;// for dark and white
	private LayoutInflater mInflater;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = 2;

	public ThreeTextWrap(Context context,int theme) {
		mInflater= (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.theme=theme;
		
	}
	
	public void addItem(String[] item) {
		mData.add(item);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live backing list; changes made through it bypass mSeparatorsSet and send no
	 * change notice.
	 */
	public ArrayList<String[]> groupedList(){
		return mData;
	}

	public void addSeparatorItem(String[] item) {

		mData.add(item);
		// Index of the item just appended.
		mSeparatorsSet.add(mData.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, which here is 0 and 1.
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String[] getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView textView, textView2, textView3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);

		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_ITEM:
				convertView = mInflater.inflate(R.layout.player_playlist_item, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.playlistSongTitle);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.playlistSongInfo2);
				holder.textView3 = (TextView) convertView
						.findViewById(R.id.playlistSongInfo3);
				break;
			// All three holder fields point to one TextView, so the shared setText lines below
			// work for both row types.
			case TYPE_SEPARATOR:
				convertView = mInflater.inflate(R.layout.player_playlist_header,
						null);
				holder.textView3 = (TextView) convertView
						.findViewById(R.id.textSeparator);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.textSeparator);
				holder.textView = (TextView) convertView
						.findViewById(R.id.textSeparator);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		
		// Each array needs at least four elements, and [0] is never shown. On separators the three
		// calls overwrite one another, so the order decides the text: [1], set last, stays.
		holder.textView3.setText(mData.get(position)[3]);
		holder.textView2.setText(mData.get(position)[2]);
		holder.textView.setText(mData.get(position)[1]);
		
		// Change background color
		if(theme==1){
			// Theme 1 alternates two light shades, with even positions getting shade1. Other
			// themes give odd rows tab_back_sharp and clear even rows with resource 0. Every
			// branch sets a background, so recycled views lose their old one.
			if(position%2==0){
				convertView.setBackgroundResource(R.color.list_white_shade1);
			}else{
				convertView.setBackgroundResource(R.color.list_white_shade2);
			}
		}else{
			
			if(position%2==1){
				convertView.setBackgroundResource(R.drawable.tab_back_sharp);
			}else{
				convertView.setBackgroundResource(0);
			}
			
		}
		
		return convertView;
	}

}
