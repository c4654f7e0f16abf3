/*
 * Checks the sound-file reader through its static factory: which file names it accepts, how it
 * splits MP3 and WAV input into frames with their sample rate and frame size, how writeFile copies
 * a run of frames, and that unreadable input is refused. TestAudio builds each input in a JUnit
 * temporary folder, and the test reads written output back through the same factory.
 */
package com.ixralio.crushofapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheapSoundFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void supportsMp3AndWavNamesOnly() {
		// The extension match ignores case and the directory part of the path.
		assertTrue(CheapSoundFile.isFilenameSupported("/sdcard/Song.MP3"));
		assertTrue(CheapSoundFile.isFilenameSupported("a.wav"));
		assertFalse(CheapSoundFile.isFilenameSupported("a.ogg"));
	}

	@Test
	public void mp3SkipsTagReadsFramesAndWritesASlice() throws IOException {
		File in = new File(folder.getRoot(), "in.mp3");
		TestAudio.writeMp3(in, 3);
		CheapSoundFile sound = CheapSoundFile.create(in.getPath());
		assertEquals(3, sound.getNumFrames());
		assertEquals(44100, sound.getSampleRate());
		assertEquals(1152, sound.getSamplesPerFrame());

		File out = new File(folder.getRoot(), "out.mp3");
		// This asks for 5 frames starting at frame 1, but the 3-frame file has only frames 1 and 2
		// left, so the output holds just those 2.
		sound.writeFile(out, 1, 5);
		byte[] source = Files.readAllBytes(in.toPath());
		// The expected bytes skip the 15-byte ID3 tag (a 10-byte header plus a 5-byte body) and
		// frame 0, so the tag is not carried into the output.
		assertArrayEquals(Arrays.copyOfRange(source, 15 + TestAudio.MP3_FRAME_LENGTH, source.length), Files.readAllBytes(out.toPath()));
		assertEquals(2, CheapSoundFile.create(out.getPath()).getNumFrames());
	}

	@Test
	public void wavReadsBlocksAndWritesAValidFile() throws IOException {
		File in = new File(folder.getRoot(), "in.wav");
		TestAudio.writeWav(in, 3);
		CheapSoundFile sound = CheapSoundFile.create(in.getPath());
		assertEquals(3, sound.getNumFrames());
		assertEquals(8000, sound.getSampleRate());
		assertEquals(1024, sound.getSamplesPerFrame());

		File out = new File(folder.getRoot(), "out.wav");
		sound.writeFile(out, 1, 1);
		byte[] source = Files.readAllBytes(in.toPath());
		byte[] slice = Files.readAllBytes(out.toPath());
		// Each WAV frame is 1024 16-bit samples, which is 2048 bytes after the 44-byte header, so
		// frame 1 spans bytes 2092 to 4140; the output puts its own 44-byte header before that
		// copy.
		assertArrayEquals(Arrays.copyOfRange(source, 44 + 2048, 44 + 4096), Arrays.copyOfRange(slice, 44, slice.length));
		CheapSoundFile read = CheapSoundFile.create(out.getPath());
		assertEquals(1, read.getNumFrames());
		assertEquals(8000, read.getSampleRate());
	}

	@Test
	public void unreadableFilesAreRefused() throws IOException {
		// A name without a supported extension yields null even when no such file exists, while a
		// supported name that is missing or holds 100 zero bytes throws IOException.
		assertNull(CheapSoundFile.create("song.ogg"));
		File junk = new File(folder.getRoot(), "junk.mp3");
		FileOutputStream out = new FileOutputStream(junk);
		out.write(new byte[100]);
		out.close();
		for (String path : new String[] {junk.getPath(), new File(folder.getRoot(), "missing.wav").getPath()}) {
			try {
				CheapSoundFile.create(path);
				fail(path);
			} catch (IOException expected) {
			}
		}
	}
}
