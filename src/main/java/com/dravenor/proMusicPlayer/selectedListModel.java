package com.dravenor.proMusicPlayer;

// SKELETON
public class selectedListModel {
	private String[] name;
	private boolean selected;
	public selectedListModel(String[] name) { this.name = name; }
	public String[] getName() { return name; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
