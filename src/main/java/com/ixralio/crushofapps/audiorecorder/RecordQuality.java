package com.ixralio.crushofapps.audiorecorder;

/**
 * Sample rate and MP3 bit rate for each entry of quality_select_array, in the same order.
 */
public class RecordQuality {

	public static class QualityPair {
		public int mSampleRate;
		public int mBitRate;

		public QualityPair(int sampleRate, int bitRate) {
			mSampleRate = sampleRate;
			mBitRate = bitRate;
		}
	}

	private static final int[][] QUALITIES = {
		{8000, 16}, {11025, 24}, {16000, 32}, {22050, 64}, {32000, 96}, {44100, 128}, {44100, 192}
	};

	public static QualityPair getQualityPair(int index) {
		return new QualityPair(QUALITIES[index][0], QUALITIES[index][1]);
	}
}
