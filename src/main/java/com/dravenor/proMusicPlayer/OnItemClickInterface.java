/*
 * Callback contract reporting which view and list position were clicked.
 */
package com.dravenor.proMusicPlayer;

import android.view.View;

public interface OnItemClickInterface {
	void onItemClicked(View view, int position);

}
