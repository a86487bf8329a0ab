package com.dravenor;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Writes small real MP3 files for the tests: silent MPEG-1 Layer III frames (128 kbps, 44.1 kHz)
 * and an ID3v2.4 tag written with mp3agic, optionally with a 16x16 red PNG as embedded picture.
 */
public class TestSongs {
	public static final byte[] PICTURE = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mM4oaFBEmIY1TCqYfhqAAB8MxgQ+iSj5QAAAABJRU5ErkJggg==");

	public static File make(File dir, String fileName, String title, String artist, String album, String genre,
			int seconds, boolean withPicture) throws Exception {
		dir.mkdirs();
		File raw = new File(dir, fileName + ".raw");
		OutputStream out = new FileOutputStream(raw);
		// 1152 samples a frame: 38.28 frames a second of 417.96 bytes, so every few frames gets a padding byte.
		int frames = (int) Math.round(seconds * 44100 / 1152.0);
		int rest = 0;
		for (int i = 0; i < frames; i++) {
			// 18432000 / 44100 is 417 remainder 42300. Each frame adds 42300, and a byte is padded
			// once it passes 44100: frame 1 leaves 42300 unpadded, frame 2 reaches 84600, is
			// padded and keeps 40500.
			rest += 18432000 % 44100;
			boolean pad = rest >= 44100;
			if (pad) rest -= 44100;
			byte[] frame = new byte[pad ? 418 : 417];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			// The two values differ only in bit 1, the bit the cutter test reads back as padding.
			frame[2] = (byte) (pad ? 0x92 : 0x90);
			frame[3] = (byte) 0xC0; // mono; the all-zero side info and data decode to silence
			out.write(frame);
		}
		out.close();
		// The tagged copy is saved under the final name and the frames-only file is then deleted.
		Mp3File mp3 = new Mp3File(raw.getPath());
		ID3v24Tag tag = new ID3v24Tag();
		// A null field is left out of the tag.
		if (title != null) tag.setTitle(title);
		if (artist != null) tag.setArtist(artist);
		if (album != null) tag.setAlbum(album);
		if (genre != null) tag.setGenreDescription(genre);
		if (withPicture) tag.setAlbumImage(PICTURE, "image/png");
		mp3.setId3v2Tag(tag);
		File file = new File(dir, fileName);
		mp3.save(file.getPath());
		raw.delete();
		return file;
	}
}
