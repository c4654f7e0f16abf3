package com.ixralio.crushofapps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Test helper: writes small audio files and registers a media store over TableProvider. */
public class TestAudio {

	/** MPEG1 layer III, 128 kbps, 44100 Hz, mono, no padding: 417 bytes a frame. */
	public static final int MP3_FRAME_LENGTH = 417;

	/** Writes a 10-byte ID3v2 tag with 5 bytes of body, then the frames, each filled with its index. */
	public static void writeMp3(File file, int frames) throws IOException {
		ByteBuffer data = ByteBuffer.allocate(15 + frames * MP3_FRAME_LENGTH);
		data.put(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 5, 1, 2, 3, 4, 5});
		for (int i = 0; i < frames; i++) {
			byte[] frame = new byte[MP3_FRAME_LENGTH];
			java.util.Arrays.fill(frame, (byte) i);
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			frame[3] = (byte) 0xC4;
			data.put(frame);
		}
		write(file, data.array());
	}

	/** Writes mono 16-bit PCM at 8000 Hz: the frames of 1024 samples, each sample its frame's index. */
	public static void writeWav(File file, int frames) throws IOException {
		ByteBuffer data = ByteBuffer.allocate(44 + frames * 2048).order(ByteOrder.LITTLE_ENDIAN);
		data.put("RIFF".getBytes()).putInt(36 + frames * 2048).put("WAVE".getBytes());
		data.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
				.putShort((short) 2).putShort((short) 16);
		data.put("data".getBytes()).putInt(frames * 2048);
		for (int i = 0; i < frames * 1024; i++) {
			data.putShort((short) (i / 1024));
		}
		write(file, data.array());
	}

	private static void write(File file, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	/** Registers the "media" authority with the internal and external audio tables. */
	public static TableProvider registerMedia() {
		String columns = " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, album TEXT, _size INTEGER,"
				+ " mime_type TEXT, duration INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER,"
				+ " is_music INTEGER)";
		return TableProvider.register("media", "CREATE TABLE internal" + columns, "CREATE TABLE external" + columns);
	}
}
