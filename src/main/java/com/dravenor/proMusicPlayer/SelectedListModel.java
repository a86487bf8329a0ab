package com.dravenor.proMusicPlayer;

/**
 * One pickable song of CreatePlayList: name holds 0 = title, 1 = artist, 2 = song id.
 */
public class SelectedListModel {

	private String[] name;
	/**
	 * Starts false, so every song begins unpicked.
	 */
	private boolean selected;

	/**
	 * The array is kept, not copied, so later changes to it show through getName.
	 */
	public SelectedListModel(String[] name) {
		this.name = name;
	}

	public String[] getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
