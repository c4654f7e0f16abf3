package com.ixralio.crushofapps.audiorecorder;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One recording as AudioRecorderDb stores it in t_recordings.
 */
public class RecordItem {
	private long mId = -1;
	private int mQuality;
	private Date mDate;
	private int mDuration;
	private String mFileName;
	private boolean mIsNew;
	private long mFileSize;

	public RecordItem(int quality, Date date, int duration, String fileName, boolean isNew, long fileSize) {
		mQuality = quality;
		mDate = date;
		mDuration = duration;
		mFileName = fileName;
		mIsNew = isNew;
		mFileSize = fileSize;
	}

	public void setId(long id) {
		mId = id;
	}

	public void setDate(Date date) {
		mDate = date;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setFileSize(long fileSize) {
		mFileSize = fileSize;
	}

	/**
	 * The id is left out, so the table's autoincrement assigns it. The start time is written in
	 * the format AudioRecorderDb parses back.
	 */
	public void copyTo(ContentValues values) {
		values.put(AudioRecorderDbOpenHelper.FIELD_QUALITY, mQuality);
		values.put(AudioRecorderDbOpenHelper.FIELD_START_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mDate));
		values.put(AudioRecorderDbOpenHelper.FIELD_DURATION, mDuration);
		values.put(AudioRecorderDbOpenHelper.FIELD_FILE_NAME, mFileName);
		values.put(AudioRecorderDbOpenHelper.FIELD_FILE_SIZE, mFileSize);
		values.put(AudioRecorderDbOpenHelper.FIELD_NEW_ITEM, mIsNew ? 1 : 0);
	}
}
