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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheapSoundFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void supportsMp3AndWavNamesOnly() {
		assertTrue(CheapSoundFile.isFilenameSupported("/sdcard/Song.MP3"));
		assertTrue(CheapSoundFile.isFilenameSupported("a.wav"));
		assertFalse(CheapSoundFile.isFilenameSupported("a.ogg"));
	}

	@Test
	public void mp3SkipsTagReadsFramesAndWritesASlice() throws IOException {
		File in = new File(folder.getRoot(), "in.mp3");
		TestAudio.writeMp3(in, 100, 210, 37);
		CheapSoundFile sound = CheapSoundFile.create(in.getPath());
		assertEquals(3, sound.getNumFrames());
		assertEquals(44100, sound.getSampleRate());
		assertEquals(1152, sound.getSamplesPerFrame());
		assertEquals(1, sound.getChannels());
		assertArrayEquals(new int[] {100, 210, 37}, sound.getFrameGains());

		File out = new File(folder.getRoot(), "out.mp3");
		sound.writeFile(out, 1, 5);
		assertEquals(2 * TestAudio.MP3_FRAME_LENGTH, out.length());
		assertArrayEquals(new int[] {210, 37}, CheapSoundFile.create(out.getPath()).getFrameGains());
	}

	@Test
	public void wavReadsBlockPeaksAndWritesAValidFile() throws IOException {
		File in = new File(folder.getRoot(), "in.wav");
		TestAudio.writeWav(in, 1000, 20000, 300);
		CheapSoundFile sound = CheapSoundFile.create(in.getPath());
		assertEquals(3, sound.getNumFrames());
		assertEquals(8000, sound.getSampleRate());
		assertEquals(1024, sound.getSamplesPerFrame());
		assertArrayEquals(new int[] {1000, 20000, 300}, sound.getFrameGains());

		File out = new File(folder.getRoot(), "out.wav");
		sound.writeFile(out, 1, 1);
		assertEquals(44 + 2048, out.length());
		CheapSoundFile slice = CheapSoundFile.create(out.getPath());
		assertArrayEquals(new int[] {20000}, slice.getFrameGains());
		assertEquals(8000, slice.getSampleRate());
	}

	@Test
	public void unreadableFilesAreRefused() throws IOException {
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
