/*
 * Holds one found audio file's name and absolute path; ScanActivity fills it during a scan, and
 * ScanResultsAdapter displays it.
 */
package com.ixralio.crushofapps;

import android.content.ContentValues;

public class ResultItem {

	private String mAudioFileName = null;
	private String mAudioFilePath = null;
	
	public String getAudioFileName() {
		return mAudioFileName;
	}
	
	public String getAudioFilePath() {
		return mAudioFilePath;
	}
	
	public void setAudioFileName(String fileName) {
		mAudioFileName = fileName;
	}
	
	public void setAudioFilePath(String filePath) {
		mAudioFilePath = filePath;
	}

	public void copyTo(ContentValues resultItem) {
	}
}
