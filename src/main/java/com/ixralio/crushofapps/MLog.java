package com.ixralio.crushofapps;

import com.ixralio.crushofapps.audiorecorder.MhmLog;

/**
 * The ringtone maker's log calls, handed on to MhmLog so that one switch turns all logs on or off.
 */
public class MLog {
	public static void d(String info) {
		MhmLog.log(info);
	}

	public static void e(String tag, String info) {
		MhmLog.log(tag, info);
	}
}
