/*
 * Grid adapter that binds String[] entries (name, description, image path) to recycled grid_item
 * views. Thumbnails load asynchronously through LoadBitmapToGridTile at imgSize square. The
 * ViewHolder keeps the pending load so that rebinding a recycled view can cancel it. A theme of 1
 * gives light backgrounds; any other value gives dark ones.
 */
package com.dravenor.proMusicPlayerCus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenor.pro.music.player.R;
import com.dravenor.proMusicPlayer.LoadBitmapToGridTile;

import java.util.ArrayList;

public class SquareImageViewAdapter extends BaseAdapter{

	private LayoutInflater l_Inflater;
	/**
	 * Each adapter keeps its own list.
	 */
	private ArrayList<String[]> itemDetailsArrayList=new ArrayList<>();
	private int theme=0;
	private int imgSize=200;
	private Context mContext;
	
	/**
	 * Every entry needs at least three elements: [0] name, [1] description, [2] image path, which
	 * may be null.
	 */
	public  SquareImageViewAdapter(Context context, ArrayList<String[]> results,int theme, int imgSize){
		// The caller's list is stored by reference, not copied, so the caller's later changes to
		// it are what the adapter reads.
		itemDetailsArrayList = results;
		l_Inflater = LayoutInflater.from(context);
		this.theme=theme;
		this.mContext=context;
		this.imgSize=imgSize;
	}
	
	@Override
	public int getCount() {
		return itemDetailsArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemDetailsArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, so ids follow list order rather than the entries themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// New views get a holder stored in their tag; recycled views reuse it and skip the
		// findViewById lookups.
		if(convertView==null){
			convertView=l_Inflater.inflate(R.layout.grid_item, null);
			
			holder=new ViewHolder();
			
			holder.txt_itemName=(TextView) convertView.findViewById(R.id.grid_text1);
			holder.txt_itemDescription=(TextView) convertView.findViewById(R.id.grid_text2);
			holder.itemImage=(ImageView) convertView.findViewById(R.id.grid_picture);
			holder.txt_back=(LinearLayout) convertView.findViewById(R.id.grid_text_back);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.txt_itemName.setText(itemDetailsArrayList.get(position)[0]);
		holder.txt_itemDescription.setText(itemDetailsArrayList.get(position)[1]);
		
		String myPath=itemDetailsArrayList.get(position)[2];
		
		// null or "-10" shows the empty thumbnail. A load still under way for the view's earlier
		// item is cancelled, so it can't set that item's image here.
		if(holder.loadTask!=null) holder.loadTask.cancel(false);
		if(myPath!=null){
			if(myPath.equals("-10")){
				holder.itemImage.setImageResource(R.drawable.empty_thumnail_mini);
			}else{
				LoadBitmapToGridTile loadBitmapToGridTile=new LoadBitmapToGridTile(holder.itemImage,mContext,imgSize,imgSize);
				loadBitmapToGridTile.execute(myPath);
				// Kept in the holder so the next bind of this view can cancel it before the image
				// view is reused.
				holder.loadTask=loadBitmapToGridTile;
			}
		} else{
			holder.itemImage.setImageResource(R.drawable.empty_thumnail_mini);
		}
		
		
		// Both branches set both backgrounds, because a recycled view still carries the ones from
		// its last item.
		if(theme==1){
			convertView.setBackgroundResource(R.color.list_white_shade1);
			holder.txt_back.setBackgroundResource(R.color.light_transparent);
		}else{
			convertView.setBackgroundResource(R.drawable.tab_back_sharp);
			holder.txt_back.setBackgroundResource(R.color.dark_transparent);
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView txt_itemName;
		TextView txt_itemDescription;
		ImageView itemImage;
		LinearLayout txt_back;
		LoadBitmapToGridTile loadTask;
	}

}
