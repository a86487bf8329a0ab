package com.dravenor.proMusicPlayer;

// SKELETON
public class PlaylistEdit extends CreatePlayList {
}
