/*
 * Builds a song list by walking a directory tree from a fixed storage path, and from a second path
 * when external storage reports mounted or read-only. Each file whose name ends in .mp3 becomes a
 * map with its path, title and artist. Title and artist come from the last 128 bytes of the file
 * when these start with "TAG", otherwise from the file name. getPlayList resets the shared
 * songsList before AddToPlayList fills it, so AddToPlayList needs getPlayList to have run first or
 * songsList is null.
 */
package com.dravenor.proMusicPlayer;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SongsManager {
    /**
     * Replaced by a new list on every getPlayList call and appended to by AddToPlayList, one map
     * per matching file.
     */
    private ArrayList<HashMap<String, String>> songsList;

    @SuppressLint("SdCardPath")
    final String MEDIA_PATH1 = "/mnt/sdcard/";
    final String MEDIA_PATH2 = "/mnt/ext_card/";

    /**
     * True for the mounted and mounted read-only states and false for any other state; getPlayList
     * uses it to decide whether the second path is scanned too.
     */
    public boolean extStorageAvailable() {
        String cardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(cardState)){
            return true;
        }else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(cardState)){
            return true;
        }
        return false;
    }

    /**
     * Result slots 0, 1 and 3 come from fixed slices of the trailing block when it starts with
     * "TAG". Otherwise, or on any exception, slots 0 and 1 both become the file name without its
     * last four characters, so "track.mp3" gives "track". Slots that are not set stay null.
     */
    public String[] mp3Info(File f) {                                           //function to get tag from mp3
        String[] res = new String[4];
        FileInputStream file = null;
        try {
            file = new FileInputStream(f);
            file.skip((int) f.length() - 128);
            byte[] bytes = new byte[128];
            file.read(bytes);
            // ID3v1 text is ISO-8859-1: one byte a character, so the offsets below hold.
            String id3 = new String(bytes, "ISO-8859-1");
            if (id3.substring(0, 3).equals("TAG")) {
                res[0] = id3.substring(3, 32);
                res[1] = id3.substring(33, 62);
                res[3] = id3.substring(63, 91);
            } else {
                String fileName = f.getName();
                res[0] = fileName.substring(0, fileName.length()-4);
                res[1] = fileName.substring(0, fileName.length()-4);
            }
            file.close();
        } catch (Exception E) {
            String fileName = f.getName();
            res[0] = fileName.substring(0, fileName.length()-4);
            res[1] = fileName.substring(0, fileName.length()-4);
        } finally {
            try {
                if (file != null) file.close();
            } catch (Exception E) {
            }
        }
        return res;
    }

    /**
     * The list starts empty on each call, so scanning twice does not double the entries.
     */
    public ArrayList<HashMap<String, String>> getPlayList() {                    //used to read MP3 files and
        songsList = new ArrayList<>();                                          //creat a arrayList
        AddToPlayList(new File(MEDIA_PATH1));
        if (extStorageAvailable()){
            AddToPlayList(new File(MEDIA_PATH2));
        }
        return songsList;
    }

    List<SelectedListModel> playList;

    public List<SelectedListModel> getPlayList2() {
        playList = new ArrayList<>();
        File dir = new File(MEDIA_PATH1);
        if (extStorageAvailable()){
            dir = new File(MEDIA_PATH2);
        }
        return playList;
    }

    @SuppressLint("DefaultLocale")
    public boolean AddToPlayList(File root) {                                   //function to add MP3 files to play list
        System.out.println(root.getAbsoluteFile());                         //array list and tag
        if (root.isDirectory()) {
            String[] children = root.list();
            // list() gives null for directories that cannot be read
            if (children != null) {
                for (String child : children) {
                    AddToPlayList(new File(root, child));
                }
            }
        } else {
            String fName = root.getAbsoluteFile().toString();
            if (fName.toUpperCase().endsWith(".MP3")) {
                HashMap<String, String> song = new HashMap<>();
                String[] id3 = mp3Info(root);
                song.put("songPath", fName);
                song.put("songTitle", id3[0]);
                song.put("artist", id3[1]);
                if (id3[1].isEmpty()) {
                    song.put("artist", id3[2]);
                }
                songsList.add(song);
            }
        }
        return true;
    }

    /**
     * Matches names ending in .mp3 in any letter case.
     */
    class FileExtensionFilter implements FilenameFilter {                       //function to get MP3 files list
        @Override
        public boolean accept(File dir, String name) {                          //from directory
            return name.toUpperCase().endsWith(".MP3");
        }
    }

}
