/*
 * Drives the song cutter end to end under Robolectric. A three-second MP3 from TestSongs is
 * scanned, and the library's Songs tab opens the cutter through the song menu. The test then sets
 * the start and end seek bars and presses save. It checks that an end before the start is refused
 * and writes nothing, that 1 s to 2 s writes exactly that second's frames, and that a second cut
 * overwrites the file and keeps a single MediaStore row. Last, the cutter's result goes back to
 * the library and its Songs rows are counted.
 */
package com.dravenor.mp3Cutting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravenor.TestSongs;
import com.dravenor.pro.music.player.R;
import com.dravenor.proMusicPlayer.PlayListActivity;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import device.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnyPlayerCutterActivityTest {

    @Rule public final Device device = new Device();
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesTheFramesOfTheChosenSecondAsANewSong() throws Exception {
        // Three seconds give round(3 * 44100 / 1152) = round(114.84) = 115 frames, and no picture
        // is embedded.
        File song = TestSongs.make(folder.getRoot(), "song.mp3", "Song", "Artist", "Album", "Pop", 3, false);
        device.scan(folder.getRoot());
        // "Edit" in the song menu of the library's Songs tab (row 0 is the "S" header).
        PlayListActivity library = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        ((TabLayout) library.findViewById(R.id.tabs)).getTabAt(1).select();
        device.idle();
        RecyclerView songs = (RecyclerView) library.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        songs.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // The started intent is kept in edit so that both cutters below can be built from it and
        // RESULT_OK can later be handed back to the library.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(4);
        Intent edit = shadowOf(library).getNextStartedActivityForResult().intent;
        Activity cutter = Robolectric.buildActivity(AnyPlayerCutterActivity.class, edit).setup().get();
        assertEquals("song.mp3", ((TextView) cutter.findViewById(R.id.cutter_file_name)).getText().toString());
        // The seek bars count whole seconds: progress 1 is shown as "End: 0:01" below.
        assertEquals("Length: 0:03", ((TextView) cutter.findViewById(R.id.cutter_length)).getText().toString());
        SeekBar start = (SeekBar) cutter.findViewById(R.id.cutter_start);
        SeekBar end = (SeekBar) cutter.findViewById(R.id.cutter_end);
        File cut = new File(folder.getRoot(), "song-cut.mp3");

        // an end before the start saves nothing
        start.setProgress(2);
        end.setProgress(1);
        assertEquals("End: 0:01", ((TextView) cutter.findViewById(R.id.cutter_end_text)).getText().toString());
        // A refused save shows a toast, creates no file, inserts no row and leaves the screen
        // open.
        cutter.findViewById(R.id.cutter_save).performClick();
        assertEquals("The end must be after the start", ShadowToast.getTextOfLatestToast());
        assertFalse(cut.exists());
        assertEquals(0, songsAt(cutter, cut).getCount());
        assertFalse(cutter.isFinishing());

        // 1 s to 2 s keeps frames 39 to 76 (1152 samples at 44.1 kHz each): exactly the original's bytes
        start.setProgress(1);
        end.setProgress(2);
        cutter.findViewById(R.id.cutter_save).performClick();
        byte[] original = Files.readAllBytes(song.toPath());
        int from = new Mp3File(song.getPath()).getStartOffset();
        // Byte 2 of each frame header holds the padding bit in bit 1, so each frame is 417 or 418
        // bytes. The expected slice is the frames whose first sample falls in 44100..88199: frame
        // 38 starts at 43776 and frame 39 at 44928, while frame 76 starts at 87552 and frame 77 at
        // 88704.
        for (int i = 0; i < 39; i++) from += 417 + ((original[from + 2] >> 1) & 1); // TestSongs: 417 bytes + padding bit
        int to = from;
        for (int i = 0; i < 38; i++) to += 417 + ((original[to + 2] >> 1) & 1);
        // The whole cut file equals the slice, so it holds no ID3 tag. Its title, artist and album
        // exist only in the MediaStore row checked next.
        assertArrayEquals(Arrays.copyOfRange(original, from, to), Files.readAllBytes(cut.toPath()));
        Cursor row = songsAt(cutter, cut);
        assertTrue(row.moveToFirst());
        assertEquals("Song (cut)", row.getString(0));
        assertEquals("Artist", row.getString(1));
        assertEquals("Album", row.getString(2));
        // 38 frames * 1152 samples * 1000 / 44100 = 992 ms after integer division.
        assertEquals(38 * 1152 * 1000 / 44100, row.getLong(3));
        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
        assertTrue(cutter.isFinishing());
        // cutting the song again, 0 s to 1 s, overwrites the file and keeps its one row
        cutter = Robolectric.buildActivity(AnyPlayerCutterActivity.class, edit).setup().get();
        ((SeekBar) cutter.findViewById(R.id.cutter_end)).setProgress(1);
        // The start bar is left at 0, so frames 0 to 38 are kept: 39 * 1152 * 1000 / 44100 = 1018
        // ms.
        cutter.findViewById(R.id.cutter_save).performClick();
        row = songsAt(cutter, cut);
        // A count of 1 shows that the row for the same path was updated rather than added a second
        // time.
        assertEquals(1, row.getCount());
        assertTrue(row.moveToFirst());
        assertEquals(39 * 1152 * 1000 / 44100, row.getLong(3));
        // back in the library, the Songs tab lists the new song
        shadowOf(library).receiveResult(edit, Activity.RESULT_OK, null);
        songs = (RecyclerView) library.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        // Both titles start with S, so the list is one "S" header plus "Song" and "Song (cut)".
        assertEquals(3, songs.getAdapter().getItemCount());
    }

    /**
     * Columns are in the order the callers read them (title, artist, album, duration). The filter
     * on DATA and IS_MUSIC selects only the row for this exact path.
     */
    private Cursor songsAt(Activity activity, File file) {
        return activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION },
                MediaStore.Audio.Media.DATA + "=? AND " + MediaStore.Audio.Media.IS_MUSIC + "=1",
                new String[] { file.getPath() }, null);
    }
}
