package com.dravenor.proMusicPlayer;

// SKELETON
public class PlaylistSongList extends SongListCommonClass {
}
