package com.ixralio.crushofapps.audiorecorder;

import android.util.Log;

/**
 * 
 * Standard package for log. If not need log, just set "IS_LOG_OPENED" to false, then ALL LOG will disappear.
 */
public class MhmLog {
	private static final String DEFAULT_TAG = "MHM_AudioRecorder";
	/**
	 * With this false both methods do nothing. The one-argument form uses DEFAULT_TAG.
	 */
	private static final boolean IS_LOG_OPENED = false;
	
	public static void log(String info) {
		if (IS_LOG_OPENED)
			log(DEFAULT_TAG, info);
	}
	
	public static void log(String tag, String info) {
		if (IS_LOG_OPENED)
			Log.i(tag, info);
	}
}
