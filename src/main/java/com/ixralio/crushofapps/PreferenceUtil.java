/*
 * Provides static getters and setters over one private SharedPreferences file. Each call opens the
 * file by name on its own, so any Context from the app sees the same values. Setters write with
 * commit, which is synchronous; the returned success flag is ignored. Each getter supplies its own
 * default for a key that was never written: true for the three flags, "/" for the browse directory
 * and 0 for the enter count.
 */
package com.ixralio.crushofapps;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	/**
	 * Every accessor opens this file; renaming it leaves old saved values behind, and all getters
	 * fall back to their defaults.
	 */
	public static final String Preference_File_Name = "ringtonemaker_preference";

	/**
	 * Stored key names; renaming one makes its previously saved value unreadable, and the getter
	 * then returns its default.
	 */
	public static final String Field_Ignore_List = "Ignore_List";
	public static final String Field_Enter_Count = "Enter_Count";
	public static final String Field_Show_Notification = "show_notification";
	public static final String Field_Browse_Directory = "browse_directory";

	public static final String Field_Prompt_Rate = "Prompt_Rate";
	public static final String Field_Prompt_Tip = "Prompt_Tip";

	public static void setShowNotification(Context c, boolean show) {
		SharedPreferences preference = c.getSharedPreferences(
				Preference_File_Name, Context.MODE_PRIVATE);
		// commit blocks the calling thread until the write finishes.
		preference.edit().putBoolean(Field_Show_Notification, show).commit();
	}

	public static boolean getShowNotification(Context c) {
		SharedPreferences preference = c.getSharedPreferences(
				Preference_File_Name, Context.MODE_PRIVATE);
		// Defaults to true, so notifications are on until setShowNotification(c, false) is stored.
		return preference.getBoolean(Field_Show_Notification, true);
	}

	public static void setBrowseDirectory(Context c, String browseDirectory) {
		SharedPreferences preference = c.getSharedPreferences(
				Preference_File_Name, Context.MODE_PRIVATE);
		preference.edit().putString(Field_Browse_Directory, browseDirectory)
				.commit();
	}

	public static String getBrowseDirectory(Context c) {
		SharedPreferences preference = c.getSharedPreferences(
				Preference_File_Name, Context.MODE_PRIVATE);
		// Defaults to the filesystem root "/" when no directory has been saved.
		return preference.getString(Field_Browse_Directory, "/");
	}

	public static void setEnterCount(Context c, int count) {
		SharedPreferences preference = c.getSharedPreferences(
				Preference_File_Name, Context.MODE_PRIVATE);
		// Stores the value as given; counting up is left to the caller, which reads with
		// getEnterCount and writes back count + 1.
		preference.edit().putInt(Field_Enter_Count, count).commit();
	}

	public static int getEnterCount(Context c) {
		SharedPreferences preference = c.getSharedPreferences(
				Preference_File_Name, Context.MODE_PRIVATE);
		// Returns 0 before the first setEnterCount.
		return preference.getInt(Field_Enter_Count, 0);
	}

	public static void setPromptRate(Context c, boolean promptRate) {
		SharedPreferences preference = c.getSharedPreferences(
				Preference_File_Name, Context.MODE_PRIVATE);
		preference.edit().putBoolean(Field_Prompt_Rate, promptRate).commit();
	}

	public static boolean getPromptRate(Context c) {
		SharedPreferences preference = c.getSharedPreferences(
				Preference_File_Name, Context.MODE_PRIVATE);
		// Both prompt flags default to true, so prompts show until a caller stores false.
		return preference.getBoolean(Field_Prompt_Rate, true);
	}

	public static void setPromptTip(Context c, boolean promptTip) {
		SharedPreferences preference = c.getSharedPreferences(
				Preference_File_Name, Context.MODE_PRIVATE);
		preference.edit().putBoolean(Field_Prompt_Tip, promptTip).commit();
	}

	public static boolean getPromptTip(Context c) {
		SharedPreferences preference = c.getSharedPreferences(
				Preference_File_Name, Context.MODE_PRIVATE);
		return preference.getBoolean(Field_Prompt_Tip, true);
	}
}
