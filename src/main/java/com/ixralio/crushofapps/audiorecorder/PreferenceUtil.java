/*
 * Static accessors over one private SharedPreferences file: each opens it by name, and each setter
 * commits synchronously. The service reads the quality and volume when a recording starts and
 * writes the finished recording's path; the activity reads that path and keeps the launch count
 * and the rate-prompt flag here. Every getter supplies its own default for a key that was never
 * written.
 */
package com.ixralio.crushofapps.audiorecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * All preferences are stored in Preference_File_Name, includes :
 * 1) Selected quality for recording.
 * 2) Enter count and prompt rate settings.
 * 3) Prompt tips.
 * 4) Recording volume.
 * 5) Full path of the last recording.
 */
public class PreferenceUtil {
	/**
	 * Shared by every accessor; changing it makes all previously stored values unreachable.
	 */
	public static final String Preference_File_Name = "basic_preference";
	public static final String Field_Quality_Selected = "Quality_Selected";
	public static final String Field_Enter_Count = "Enter_Count";
	public static final String Field_Prompt_Rate = "Prompt_Rate";
	public static final String Field_Prompt_Rate_Chance_Count = "Prompt_Rate_Chance_Count";
	public static final String Field_Prompt_Tip = "Prompt_Tip";
	public static final String Field_Record_Volume = "Record_Volume";
	public static final String Field_Record_Full_Path = "Record_Full_Path";

	/**
	 * commit writes before returning, so a value set here is seen by a later get, from the
	 * activity or the service.
	 */
	public static void setQualitySelected(Context context, int selected) {
		// Every accessor opens the same file.
		SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
		settings.edit().putInt(Field_Quality_Selected, selected).commit();
	}
	/**
	 * Default index 2 when nothing was chosen; startRecording passes it to
	 * RecordQuality.getQualityPair and also stores it in the RecordItem.
	 */
	public static int getQualitySelected(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
		return settings.getInt(Field_Quality_Selected, 2);
	}
	
	/**
	 * showPromptIfNeed writes the value it read plus one on each launch with usable storage.
	 */
	public static void setEnterCount(Context context, int count) {
		SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
		settings.edit().putInt(Field_Enter_Count, count).commit();
	}
	public static int getEnterCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
		return settings.getInt(Field_Enter_Count, 0);
	}
	
	public static void setPromptRate(Context context, boolean isTrue) {
		SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
		settings.edit().putBoolean(Field_Prompt_Rate, isTrue).commit();
	}
	/**
	 * Defaults to true, so the rate prompt stays allowed until the Never button stores false.
	 */
	public static boolean getPromptRate(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
		return settings.getBoolean(Field_Prompt_Rate, true);
	}
	
	public static void setPromptTip(Context context, boolean isTrue) {
		SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
		settings.edit().putBoolean(Field_Prompt_Tip, isTrue).commit();
	}
	/**
	 * Defaults to true when never written.
	 */
	public static boolean getPromptTip(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
		return settings.getBoolean(Field_Prompt_Tip, true);
	}
	
	public static void setRecordVolume(Context context, int volume) {
		SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
		settings.edit().putInt(Field_Record_Volume, volume).commit();
	}
	/**
	 * Default 0; startRecording passes it to the recorder's start as the volume argument.
	 */
	public static int getRecordVolume(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
		return settings.getInt(Field_Record_Volume, 0);
	}
	
	/**
	 * Written by saveRecordItem only when the finished file exists.
	 */
	public static void setRecordFullPath(Context context, String fullpath) {
		SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
		settings.edit().putString(Field_Record_Full_Path, fullpath).commit();
	}
	/**
	 * Used by Discard to delete the file and by Done to scan and edit it.
	 */
	public static String getRecordFullPath(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
		return settings.getString(Field_Record_Full_Path, "");
	}
	
	/**
	 * Stored beside the other rate-prompt fields, with default 0 in the getter below.
	 */
	public static void setPromptRateChanceCount(Context context, int count) {
		SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
		settings.edit().putInt(Field_Prompt_Rate_Chance_Count, count).commit();
	}
	public static int getPromptRateChanceCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
		return settings.getInt(Field_Prompt_Rate_Chance_Count, 0);
	}
}
