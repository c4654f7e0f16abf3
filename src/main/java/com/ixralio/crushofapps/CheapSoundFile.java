package com.ixralio.crushofapps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an MP3 (MPEG layer III) or PCM WAV file into frames, without decoding it, and writes a
 * run of those frames to a new file of the same format.
 */
public class CheapSoundFile {
	private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
	private static final int[][] SAMPLE_RATES = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};
	private static final int WAV_SAMPLES_PER_FRAME = 1024;

	private boolean mIsWav;
	private byte[] mData;
	private int mSampleRate;
	private int mSamplesPerFrame;
	private int[] mFrameOffsets;
	private int[] mFrameLengths;
	/** The WAV header's format chunk body, copied into written files. */
	private byte[] mWavFormat;

	public static boolean isFilenameSupported(String filename) {
		String name = filename.toLowerCase();
		return name.endsWith(".mp3") || name.endsWith(".wav");
	}

	/**
	 * Returns null for a name whose format isn't supported; throws when the file can't be read
	 * or holds no frame.
	 */
	public static CheapSoundFile create(String fileName) throws IOException {
		if (!isFilenameSupported(fileName)) {
			return null;
		}
		CheapSoundFile soundFile = new CheapSoundFile();
		soundFile.mData = readAll(new File(fileName));
		soundFile.mIsWav = fileName.toLowerCase().endsWith(".wav");
		if (soundFile.mIsWav) {
			soundFile.parseWav();
		} else {
			soundFile.parseMp3();
		}
		if (soundFile.mFrameOffsets.length == 0) {
			throw new IOException("No audio frames in " + fileName);
		}
		return soundFile;
	}

	private static byte[] readAll(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int done = 0;
			while (done < data.length) {
				int read = in.read(data, done, data.length - done);
				if (read < 0) {
					throw new IOException("Unexpected end of " + file);
				}
				done += read;
			}
		} finally {
			in.close();
		}
		return data;
	}

	private int u8(int pos) {
		return mData[pos] & 0xFF;
	}

	private int le16(int pos) {
		return u8(pos) | (u8(pos + 1) << 8);
	}

	private int le32(int pos) {
		return le16(pos) | (le16(pos + 2) << 16);
	}

	private void parseMp3() {
		List<int[]> frames = new ArrayList<int[]>();
		int pos = 0;
		// An ID3v2 tag: 10-byte header, size in 7-bit bytes, and a 10-byte footer when flagged.
		if (mData.length >= 10 && mData[0] == 'I' && mData[1] == 'D' && mData[2] == '3') {
			pos = 10 + ((u8(6) << 21) | (u8(7) << 14) | (u8(8) << 7) | u8(9)) + ((u8(5) & 0x10) != 0 ? 10 : 0);
		}
		while (pos + 4 <= mData.length) {
			int length = parseMp3Frame(pos);
			if (length == 0 || pos + length > mData.length) {
				pos++;
				continue;
			}
			frames.add(new int[] {pos, length});
			pos += length;
		}
		mFrameOffsets = new int[frames.size()];
		mFrameLengths = new int[frames.size()];
		for (int i = 0; i < frames.size(); i++) {
			mFrameOffsets[i] = frames.get(i)[0];
			mFrameLengths[i] = frames.get(i)[1];
		}
	}

	/**
	 * Returns the length of a layer III frame whose header is at pos, or 0 if there is none.
	 * The first frame sets the file's sample rate.
	 */
	private int parseMp3Frame(int pos) {
		if (u8(pos) != 0xFF || (u8(pos + 1) & 0xE0) != 0xE0) {
			return 0;
		}
		int version = (u8(pos + 1) >> 3) & 3;
		int layer = (u8(pos + 1) >> 1) & 3;
		int bitrateIndex = u8(pos + 2) >> 4;
		int sampleRateIndex = (u8(pos + 2) >> 2) & 3;
		if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || sampleRateIndex == 3) {
			return 0;
		}
		boolean mpeg1 = version == 3;
		int bitrate = (mpeg1 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex];
		int sampleRate = SAMPLE_RATES[version][sampleRateIndex];
		int padding = (u8(pos + 2) >> 1) & 1;
		if (mSampleRate == 0) {
			mSampleRate = sampleRate;
			mSamplesPerFrame = mpeg1 ? 1152 : 576;
		}
		return (mpeg1 ? 144000 : 72000) * bitrate / sampleRate + padding;
	}

	private void parseWav() throws IOException {
		if (mData.length < 12 || !tag(0, "RIFF") || !tag(8, "WAVE")) {
			throw new IOException("Not a RIFF WAVE file");
		}
		int dataOffset = -1;
		int dataLength = 0;
		int pos = 12;
		while (pos + 8 <= mData.length) {
			int size = le32(pos + 4);
			if (tag(pos, "fmt ")) {
				if (le16(pos + 8) != 1) {
					throw new IOException("Only PCM WAV files are supported");
				}
				mSampleRate = le32(pos + 12);
				mWavFormat = new byte[size];
				System.arraycopy(mData, pos + 8, mWavFormat, 0, size);
			} else if (tag(pos, "data")) {
				dataOffset = pos + 8;
				dataLength = Math.min(size, mData.length - dataOffset);
			}
			pos += 8 + size + (size & 1);
		}
		if (mWavFormat == null || dataOffset < 0) {
			throw new IOException("WAV file without fmt or data chunk");
		}
		int blockAlign = mWavFormat[12] & 0xFF | (mWavFormat[13] & 0xFF) << 8;
		int frameBytes = WAV_SAMPLES_PER_FRAME * blockAlign;
		int numFrames = (dataLength + frameBytes - 1) / frameBytes;
		mSamplesPerFrame = WAV_SAMPLES_PER_FRAME;
		mFrameOffsets = new int[numFrames];
		mFrameLengths = new int[numFrames];
		for (int i = 0; i < numFrames; i++) {
			mFrameOffsets[i] = dataOffset + i * frameBytes;
			mFrameLengths[i] = Math.min(frameBytes, dataLength - i * frameBytes);
		}
	}

	private boolean tag(int pos, String tag) {
		return new String(mData, pos, 4, java.nio.charset.StandardCharsets.US_ASCII).equals(tag);
	}

	public int getNumFrames() {
		return mFrameOffsets.length;
	}

	public int getSamplesPerFrame() {
		return mSamplesPerFrame;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	/**
	 * Writes numFrames frames from startFrame on; frames past the end are left out. An MP3 gets
	 * the frames as they are, a WAV a new header around their samples.
	 */
	public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
		int end = Math.min(startFrame + numFrames, getNumFrames());
		int length = 0;
		for (int i = startFrame; i < end; i++) {
			length += mFrameLengths[i];
		}
		FileOutputStream out = new FileOutputStream(outputFile);
		try {
			if (mIsWav) {
				byte[] header = new byte[20 + mWavFormat.length + 8];
				java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN);
				buffer.put("RIFF".getBytes()).putInt(header.length - 8 + length).put("WAVE".getBytes());
				buffer.put("fmt ".getBytes()).putInt(mWavFormat.length).put(mWavFormat);
				buffer.put("data".getBytes()).putInt(length);
				out.write(header);
			}
			for (int i = startFrame; i < end; i++) {
				out.write(mData, mFrameOffsets[i], mFrameLengths[i]);
			}
		} finally {
			out.close();
		}
	}
}
