package com.dravenor.mp3Cutting;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenor.pro.music.player.R;
import com.dravenor.proMusicPlayer.MyApp;
import com.dravenor.proMusicPlayer.Utilities;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Cuts a stretch of an MP3 into a new file beside it. Started by the song menus' "edit" item with
 * the song's file path as data; Save keeps the whole MPEG audio frames that start between the
 * chosen start and end, adds the new file to MediaStore and returns RESULT_OK.
 */
public class AnyPlayerCutterActivity extends AppCompatActivity {

	// Bitrates in kbit/s by bitrate index: MPEG-1 Layer I, II, III; MPEG-2/2.5 Layer I; MPEG-2/2.5
	// Layer II and III.
	private static final int[][] BITRATES = {
			{ 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
			{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };
	// MPEG-1 sample rates by index; MPEG-2 halves them, MPEG-2.5 quarters them.
	private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };

	String path;
	Utilities util;
	SeekBar startBar, endBar;
	TextView startText, endText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(((MyApp) getApplication()).getStyleID(50));
		setContentView(R.layout.activity_cutter);

		util = new Utilities();
		// The data is Uri.parse of a plain file path, so its string is that path.
		path = getIntent().getData().toString();
		long lengthMs = 0;
		try {
			lengthMs = walkFrames(path, 0, Long.MAX_VALUE, null);
		} catch (IOException e) {
			Log.e("AnyPlayer", "Couldn't read " + path);
		}

		((TextView) findViewById(R.id.cutter_file_name)).setText(new File(path).getName());
		((TextView) findViewById(R.id.cutter_length)).setText(getString(R.string.cutter_length,
				util.milliSecondsToTimer(String.valueOf(lengthMs))));
		startText = (TextView) findViewById(R.id.cutter_start_text);
		endText = (TextView) findViewById(R.id.cutter_end_text);
		startBar = (SeekBar) findViewById(R.id.cutter_start);
		endBar = (SeekBar) findViewById(R.id.cutter_end);

		// Both bars count whole seconds; the part kept is the whole song until the user moves them.
		SeekBar.OnSeekBarChangeListener showTimes = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				showTimes();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		startBar.setMax((int) (lengthMs / 1000));
		endBar.setMax((int) (lengthMs / 1000));
		endBar.setProgress(endBar.getMax());
		startBar.setOnSeekBarChangeListener(showTimes);
		endBar.setOnSeekBarChangeListener(showTimes);
		showTimes();

		findViewById(R.id.cutter_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	void showTimes() {
		startText.setText(getString(R.string.cutter_start,
				util.milliSecondsToTimer(String.valueOf(startBar.getProgress() * 1000L))));
		endText.setText(getString(R.string.cutter_end,
				util.milliSecondsToTimer(String.valueOf(endBar.getProgress() * 1000L))));
	}

	// Writes the chosen part as "name-cut.mp3" beside the song and adds it to MediaStore (or updates
	// its row) with the song's title (marked as cut), artist and album.
	void save() {
		long startMs = startBar.getProgress() * 1000L;
		long endMs = endBar.getProgress() * 1000L;
		if (endMs <= startMs) {
			Toast.makeText(getApplicationContext(), R.string.cutter_end_not_after_start,
					Toast.LENGTH_LONG).show();
			return;
		}
		String newPath = path.replaceFirst("\\.[^./]*$", "") + "-cut.mp3";
		long durationMs;
		try {
			FileOutputStream out = new FileOutputStream(newPath);
			try {
				durationMs = walkFrames(path, startMs, endMs, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("AnyPlayer", "Couldn't write " + newPath);
			return;
		}

		ContentValues values = new ContentValues();
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.ALBUM },
				MediaStore.Audio.Media.DATA + "=?", new String[] { path }, null);
		if (cursor.moveToFirst()) {
			values.put(MediaStore.Audio.Media.TITLE, cursor.getString(0) + " (cut)");
			values.put(MediaStore.Audio.Media.ARTIST, cursor.getString(1));
			values.put(MediaStore.Audio.Media.ALBUM, cursor.getString(2));
		}
		cursor.close();
		values.put(MediaStore.Audio.Media.DATA, newPath);
		values.put(MediaStore.Audio.Media.DURATION, durationMs);
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		// a file cut before keeps its one row
		if (getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
				MediaStore.Audio.Media.DATA + "=?", new String[] { newPath }) == 0)
			getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Walks the MPEG audio frames of the file (after an ID3v2 tag at its start) by their 4-byte
	 * headers and writes to out, unless it is null, each whole frame whose start time is in
	 * [startMs, endMs). Returns the length in milliseconds of those frames.
	 */
	static long walkFrames(String path, long startMs, long endMs, OutputStream out)
			throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}

		int pos = 0;
		if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// The tag's size follows its 10-byte header as four 7-bit bytes.
			pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7
					| (data[9] & 0x7F));
		}
		long samples = 0, keptSamples = 0;
		int sampleRate = SAMPLE_RATES[0];
		while (pos + 4 <= data.length) {
			int version = (data[pos + 1] >> 3) & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5, 1: reserved
			int layer = 4 - ((data[pos + 1] >> 1) & 3); // 1, 2 or 3; 4: reserved
			int bitrateIndex = (data[pos + 2] >> 4) & 15;
			int rateIndex = (data[pos + 2] >> 2) & 3;
			if ((data[pos] & 0xFF) != 0xFF || (data[pos + 1] & 0xE0) != 0xE0 || version == 1
					|| layer == 4 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
				// Not a frame header: look for the next sync.
				pos++;
				continue;
			}
			boolean mpeg1 = version == 3;
			int bitrate = BITRATES[mpeg1 ? layer - 1 : layer == 1 ? 3 : 4][bitrateIndex] * 1000;
			sampleRate = SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
			int padding = (data[pos + 2] >> 1) & 1;
			int frameSamples = layer == 1 ? 384 : layer == 3 && !mpeg1 ? 576 : 1152;
			int frameLength = layer == 1 ? (12 * bitrate / sampleRate + padding) * 4
					: frameSamples / 8 * bitrate / sampleRate + padding;
			if (pos + frameLength > data.length) {
				break;
			}
			long time = samples * 1000 / sampleRate;
			if (time >= startMs && time < endMs) {
				if (out != null) {
					out.write(data, pos, frameLength);
				}
				keptSamples += frameSamples;
			}
			samples += frameSamples;
			pos += frameLength;
		}
		return keptSamples * 1000 / sampleRate;
	}
}
