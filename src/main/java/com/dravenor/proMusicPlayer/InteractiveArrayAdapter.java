/*
 * Binds SelectedListModel rows into checkbox list items, showing name elements 0 and 1 and keeping
 * each model's selected flag in step with its checkbox. Recycled views reuse a ViewHolder. On
 * every bind the checkbox tag is pointed at the current row's model, so the one listener created
 * per view always writes to the row being shown. Row backgrounds alternate by position according
 * to the list theme, and the checkbox drawable follows the main theme.
 */
package com.dravenor.proMusicPlayer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dravenor.pro.music.player.R;

import java.util.List;

public class InteractiveArrayAdapter extends ArrayAdapter<SelectedListModel> {

	private final List<SelectedListModel> list;
	private final Activity context;
	private int theme = 0;
	private int mainTheme = 1;

	public InteractiveArrayAdapter(Activity context,
			List<SelectedListModel> list, int theme, int mainTheme) {
		super(context, R.layout.select_item_with_check, list);
		this.context = context;
		this.list = list;
		this.theme = theme;
		this.mainTheme = mainTheme;
	}

	/**
	 * Caches the child views of an item layout so that recycled views skip findViewById.
	 */
	static class ViewHolder {
		protected TextView text;
		protected TextView text2;
		protected CheckBox checkbox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.select_item_with_check, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) view.findViewById(R.id.label);
			viewHolder.text2 = (TextView) view.findViewById(R.id.label2);
			viewHolder.checkbox = (CheckBox) view
					.findViewById(R.id.select_item_check);
			viewHolder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							SelectedListModel element = (SelectedListModel) viewHolder.checkbox
									.getTag();
							// Writes to whatever model the tag holds at that moment, not the row
							// that first created the view.
							element.setSelected(buttonView.isChecked());
						}
					});
			view.setTag(viewHolder);
			viewHolder.checkbox.setTag(list.get(position));
		} else {
			view = convertView;
			((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.text.setText(list.get(position).getName()[0]);
		holder.text2.setText(list.get(position).getName()[1]);
		holder.checkbox.setChecked(list.get(position).isSelected());

		// Theme 1 alternates two white shades, even rows then odd. Other themes give odd rows a
		// tab background and clear it on even rows, since a recycled view may still carry one.
		if (theme == 1) {
			if (position % 2 == 0) {
				view.setBackgroundResource(R.color.list_white_shade1);
			} else {
				view.setBackgroundResource(R.color.list_white_shade2);
			}
		} else {
			if (position % 2 == 1) {
				view.setBackgroundResource(R.drawable.tab_back_sharp);
			} else {
				view.setBackgroundResource(0);
			}
		}
		// Main theme 1, 2 or 3 picks the green, blue or pink checkbox; any other value leaves the
		// checkbox drawable unchanged.
		if (mainTheme == 1) {
			holder.checkbox
					.setButtonDrawable(R.drawable.trans_green_btn_check_holo_light);
		} else if (mainTheme == 2) {
			holder.checkbox
					.setButtonDrawable(R.drawable.trans_blue_btn_check_holo_light);
		} else if (mainTheme == 3) {
			holder.checkbox
					.setButtonDrawable(R.drawable.trans_pink_btn_check_holo_light);
		}
		return view;
	}
}
