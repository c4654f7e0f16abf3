// Stand-in for the maker's shared library com.torridex.commonlib, which no registry serves:
// the helpers the app calls.
package com.torridex.commonlib.utils;

import android.content.Context;

import java.io.File;

public class MhmUtils {

	/** 65 seconds give "01:05"; minutes go past 59 rather than into hours. */
	public static String formatTime2String(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/** The app's directory on external storage, created when missing, ending in '/'. */
	public static String getDataStorageDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
