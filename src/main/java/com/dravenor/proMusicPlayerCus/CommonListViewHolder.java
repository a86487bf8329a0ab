/*
 * Adapts a list of song maps to rows of the player_playlist_item layout, filling title, artist and
 * duration from the keys song_title, song_artist and song_duration. Rows are recycled through the
 * ViewHolder stored as each view's tag, and backgrounds alternate by position according to the
 * theme value passed in.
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
import java.util.HashMap;

public class CommonListViewHolder extends BaseAdapter {

	/**
	 * Replaced by the caller's list in the constructor, so changes the caller makes to that list
	 * show up once the adapter is refreshed.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<>();
	private LayoutInflater mInflater;
	private int theme=0;

	public CommonListViewHolder(Context context, ArrayList<HashMap<String, String>> mData1,int theme) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.theme=theme;
		mData = mData1;
	}

	public int getCount() {
		return mData.size();
	}

	public HashMap<String, String> getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not stay with an item when the list
		// changes.
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;
		// Only a new row is inflated and searched; a recycled row reuses the holder in its tag.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.player_playlist_item, null);
			holder.textView = (TextView) view.findViewById(R.id.playlistSongTitle);
			holder.textView2 = (TextView) view.findViewById(R.id.playlistSongInfo2);
			holder.textView3 = (TextView) view.findViewById(R.id.playlistSongInfo3);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.textView3.setText(mData.get(position).get("song_duration"));
		holder.textView2.setText(mData.get(position).get("song_artist"));
		holder.textView.setText(mData.get(position).get("song_title"));
		// The background is set on every call because recycled rows keep the one from their last
		// position. Theme 1 alternates two white shades; other themes clear the background on even
		// rows and use tab_back_sharp on odd ones.
		if(theme==1){
			if (position % 2 == 0) {
				view.setBackgroundResource(R.color.list_white_shade1);
			} else
				view.setBackgroundResource(R.color.list_white_shade2);
		}else{
			if (position % 2 != 1)
				view.setBackgroundResource(0);
			else
				view.setBackgroundResource(R.drawable.tab_back_sharp);
		}

		return view;
	}

	public static class ViewHolder {
		public TextView textView;
		public TextView textView2;
		public TextView textView3;
	}
}
